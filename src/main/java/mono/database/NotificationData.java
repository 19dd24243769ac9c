/*
 * Keeps notifications in the notification table with a read flag, and serves listing them,
 * counting unread ones and marking them read. Each method opens the shared DatabaseHelper itself
 * and closes it on its normal path. Rows arrive through add() from a key/value map with read set
 * to 0. Delete_WhereDateInterval prunes rows whose notify_time, held in milliseconds since the
 * epoch, is ten or more days back.
 */
package mono.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Map;

public class NotificationData {
    public static final String TABLE_NAME = "notification";
    public static final String COLUMN_ID = "notify_id";
    public static final String COLUMN_TITLE = "notify_title";
    public static final String COLUMN_BODY = "notify_body";
    public static final String COLUMN_READ = "notify_read";
    public static final String COLUMN_BOOK = "book_id";
    public static final String COLUMN_FROM = "notify_from";
    public static final String COLUMN_TIME = "notify_time";
    public static final String COLUMN_URL = "notify_url";
    public static final String COLUMN_DATA1 = "notify_data1";
    public static final String COLUMN_DATA2 = "notify_data2";

    private DatabaseHelper databaseHelper;
    private SQLiteDatabase sqLiteDatabase;
    private static final String TAG = "SQL debug";

    public NotificationData(Context mContext) {
        databaseHelper = new DatabaseHelper(mContext);
    }

    public void open() throws SQLException {
        sqLiteDatabase = databaseHelper.getWritableDatabase();
    }

    public void close() {
        databaseHelper.close();
    }

    /**
     * The map must hold id, title, body, book_id, from, time and url. A missing key makes toString
     * throw, and id must parse as an int. Read starts at 0 so the row counts as unread, and both
     * data columns start empty.
     */
    public void add(Map map) {
        open();
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, Integer.parseInt(map.get("id").toString()));
        values.put(COLUMN_TITLE, map.get("title").toString());
        values.put(COLUMN_BODY, map.get("body").toString());
        values.put(COLUMN_READ, 0);
        values.put(COLUMN_BOOK, map.get("book_id").toString());
        values.put(COLUMN_FROM, map.get("from").toString());
        values.put(COLUMN_TIME, map.get("time").toString());
        values.put(COLUMN_URL, map.get("url").toString());
        values.put(COLUMN_DATA1, "");
        values.put(COLUMN_DATA2, "");
        sqLiteDatabase.insert(TABLE_NAME, null, values);
        close();
    }

    public String[][] Select_All() {
        open();
        try {
            String[][] arrData = null;
            // Returns at most the 20 rows with the highest notify_time. Columns are read by name,
            // so slots 0–9 follow the order below whatever the table's column order.
            String sql = "SELECT * FROM " + TABLE_NAME + " ORDER BY " + COLUMN_TIME + " DESC LIMIT 20 ";
            Log.d(TAG, "SQL : " + sql);
            Cursor mCursor = sqLiteDatabase.rawQuery(sql, null);
            if (mCursor != null) {
                if (mCursor.moveToFirst()) {
                    arrData = new String[mCursor.getCount()][mCursor.getColumnCount()];
                    int i = 0;
                    do {
                        arrData[i][0] = mCursor.getString(mCursor.getColumnIndex(COLUMN_ID));
                        arrData[i][1] = mCursor.getString(mCursor.getColumnIndex(COLUMN_TITLE));
                        arrData[i][2] = mCursor.getString(mCursor.getColumnIndex(COLUMN_BODY));
                        arrData[i][3] = mCursor.getString(mCursor.getColumnIndex(COLUMN_READ));
                        arrData[i][4] = mCursor.getString(mCursor.getColumnIndex(COLUMN_BOOK));
                        arrData[i][5] = mCursor.getString(mCursor.getColumnIndex(COLUMN_FROM));
                        arrData[i][6] = mCursor.getString(mCursor.getColumnIndex(COLUMN_TIME));
                        arrData[i][7] = mCursor.getString(mCursor.getColumnIndex(COLUMN_URL));
                        arrData[i][8] = mCursor.getString(mCursor.getColumnIndex(COLUMN_DATA1));
                        arrData[i][9] = mCursor.getString(mCursor.getColumnIndex(COLUMN_DATA2));
                        i++;
                    } while (mCursor.moveToNext());
                }
            }
            mCursor.close();
            close();

            return arrData;
        } catch (Exception e) {
        }
        return null;
    }

    public void deleteAll() {
        open();
        String sql = "DELETE FROM " + TABLE_NAME;
        Log.d(TAG, "SQL : " + sql);
        sqLiteDatabase.execSQL(sql);
        close();
    }

    /**
     * Counts rows whose read flag is 0 by loading them into an array and taking its length; for
     * example, three unread rows give 3. With none, arrData stays null, reading its length throws
     * and the catch returns 0.
     */
    public int Select_UnRead() {

        open();
        try {
            String[][] arrData = null;
            int count = 0;
            String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_READ + " = 0";
            Log.d(TAG, "SQL : " + sql);
            Cursor mCursor = sqLiteDatabase.rawQuery(sql, null);
            if (mCursor != null) {
                if (mCursor.moveToFirst()) {
                    arrData = new String[mCursor.getCount()][mCursor.getColumnCount()];
                    int i = 0;
                    do {
                        arrData[i][0] = mCursor.getString(mCursor.getColumnIndex(COLUMN_READ));
                        i++;
                    } while (mCursor.moveToNext());
                }
                count = arrData.length;
            }
            mCursor.close();
            close();

            return count;
        } catch (Exception e) {
        }

        return 0;
    }


    /**
     * Sets Status only on rows still at 0, so UpdateStatus(1) marks every unread notification
     * read. Rows already non-zero are not touched.
     */
    public void UpdateStatus(int Status) {

        open();
        ContentValues values = new ContentValues();
        values.put(COLUMN_READ, Status);
        sqLiteDatabase.update(TABLE_NAME, values, COLUMN_READ + " = 0", null);
        close();
    }

    /**
     * Changes the read flag of the rows with this notify_id, whatever their current value.
     */
    public void UpdateStatusWhereId(int Status, int id) {

        open();
        ContentValues values = new ContentValues();
        values.put(COLUMN_READ, Status);
        sqLiteDatabase.update(TABLE_NAME, values, COLUMN_ID + " = " + id, null);
        close();
    }

    /**
     * Only slots 0 and 1 of each row are filled, with notify_id and notify_time, and the rest stay
     * null. The catch closes the helper so a failed query does not leave it open.
     */
    public String[][] Select_WhereId(int id) {
        open();
        try {
            String[][] arrData = null;
            String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_ID + " = " + id;
            Log.d(TAG, "SQL : " + sql);
            Cursor mCursor = sqLiteDatabase.rawQuery(sql, null);
            if (mCursor != null) {
                if (mCursor.moveToFirst()) {
                    arrData = new String[mCursor.getCount()][mCursor.getColumnCount()];
                    int i = 0;
                    do {
                        arrData[i][0] = mCursor.getString(mCursor.getColumnIndex(COLUMN_ID));
                        arrData[i][1] = mCursor.getString(mCursor.getColumnIndex(COLUMN_TIME));
                        i++;
                    } while (mCursor.moveToNext());
                }
            }
            mCursor.close();
            close();

            return arrData;
        } catch (Exception e) {
            close();
        }

        return null;
    }

    public void Delete_WhereDateInterval() {
        open();
        try {
            // notify_time divided by 1000 is read as Unix seconds and reduced to a YYYY-MM-DD day,
            // then compared as text with the current UTC date minus ten days. Because of <=, a
            // notification from exactly ten days ago is deleted too, while one from nine days ago
            // stays.
            String sql = "DELETE  FROM " + TABLE_NAME + " WHERE strftime('%Y-%m-%d', " + COLUMN_TIME + " / 1000, 'unixepoch') <=  date('now','-10 day')";
            Log.d(TAG, "SQL : " + sql);
            sqLiteDatabase.execSQL(sql);
            close();
        } catch (Exception e) {
            close();
        }
    }
}
