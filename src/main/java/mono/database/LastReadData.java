/*
 * Stores the last page read for each user and book in the lastread table, and each method opens
 * the shared DatabaseHelper and then closes it. add() looks the pair up through Select_LastRead.
 * On null it inserts a new row; otherwise it overwrites only the page.
 */
package mono.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class LastReadData {

    public static final String TABLE_NAME = "lastread";
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_BOOK_ID = "book_id";
    public static final String COLUMN_BOOK_PAGE = "book_page";

    private DatabaseHelper databaseHelper;
    private SQLiteDatabase sqLiteDatabase;

    public LastReadData(Context mContext) {
        databaseHelper = new DatabaseHelper(mContext);
    }

    public void open() throws SQLException {
        sqLiteDatabase = databaseHelper.getWritableDatabase();
    }

    public void close() {
        databaseHelper.close();
    }

    /**
     * Select_LastRead also returns null when its query throws, so a failed lookup leads to an
     * insert rather than an update.
     */
    public void add(int user_id, int book_id, int book_page) {
        String[] Data = Select_LastRead(user_id, book_id);
        if (Data == null) {
            open();
            ContentValues values = new ContentValues();
            values.put(COLUMN_USER_ID, user_id);
            values.put(COLUMN_BOOK_ID, book_id);
            values.put(COLUMN_BOOK_PAGE, book_page);
            sqLiteDatabase.insert(TABLE_NAME, null, values);
            close();
            Log.d("add","user_id "+user_id);
            Log.d("add","book_id "+book_id);
            Log.d("add","book_page "+book_page);
        } else {
            open();
            ContentValues values = new ContentValues();
            values.put(COLUMN_BOOK_PAGE, book_page);
            // Matches user and book only, so the new page replaces the page in every row of that
            // pair.
            sqLiteDatabase.update(TABLE_NAME, values, COLUMN_USER_ID + " = " + user_id + " AND " + COLUMN_BOOK_ID + " = " + book_id, null);
            close();
            Log.d("update","user_id "+user_id);
            Log.d("update","book_id "+book_id);
            Log.d("update","book_page "+book_page);
        }
    }

    public String[] Select_LastRead(int user_id, int book_id) {
        String[] arrData = null;
        // open() sits outside the try, so a failure to open reaches the caller instead of becoming
        // null.
        open();
        try{
            // The first three columns are copied by position, so the table's column order decides
            // what slots 0–2 hold.
            Cursor mCursor = sqLiteDatabase.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE user_id = '" + user_id + "' AND book_id = '" + book_id + "'", null);
            if (mCursor != null) {
                if (mCursor.moveToFirst()) {
                    arrData = new String[mCursor.getColumnCount()];
                    arrData[0] = mCursor.getString(0);
                    arrData[1] = mCursor.getString(1);
                    arrData[2] = mCursor.getString(2);
                    Log.d("Select_Where","0 "+mCursor.getString(0));
                    Log.d("Select_Where","1 "+mCursor.getString(1));
                    Log.d("Select_Where","2 "+mCursor.getString(2));
                }
            }
            mCursor.close();
            close();
        }catch (Exception e){
            return null;
        }

        return arrData;
    }

    public void deleteLastRead(int user_id, int Book_id) {
        open();
        // execSQL reports no row count, so the caller cannot tell whether any row existed.
        sqLiteDatabase.execSQL("DELETE FROM "+TABLE_NAME+" WHERE "+COLUMN_USER_ID+" = '"+user_id + "' AND "+COLUMN_BOOK_ID+" = '"+Book_id+"'");
        close();
    }
}
