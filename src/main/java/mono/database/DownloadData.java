/*
 * Keeps one row per user and book in the download table, holding the book's name, page count, sale
 * value, thumbnail, status, date, device id (MAC column), file type and downloaded size. Apart
 * from open(), close(), DeleteBook and UpdateBook, each method opens the shared DatabaseHelper
 * itself and closes it on its normal path. DeleteBook and UpdateBook must therefore be called
 * between an explicit open() and close(). add() looks for an existing row through Select_Where,
 * then inserts or updates. The Select_ methods copy cursor rows into String arrays and return null
 * when nothing matches or a step throws.
 */
package mono.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.TelephonyManager;

import java.text.DecimalFormat;

import utils.FileCache;
import utils.Utils;

public class DownloadData {

    public static final String TABLE_NAME = "download";
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_BOOK_ID = "book_id";
    public static final String COLUMN_BOOK_Name = "book_name";
    public static final String COLUMN_BOOK_PAGE = "book_page";
    public static final String COLUMN_BOOK_SALE = "book_sale";
    public static final String COLUMN_BOOK_THUMB = "thumb_image";
    public static final String COLUMN_STATUS = "download_status";
    public static final String COLUMN_DATE = "download_date";
    public static final String COLUMN_MAC = "mac_address";
    public static final String COLUMN_FILETYPE = "file_type";
    public static final String COLUMN_DOWNLOAD = "file_download";

    private DatabaseHelper databaseHelper;
    private SQLiteDatabase sqLiteDatabase;
    /**
     * Used only for the file helpers: FileCache.ClearCache in add(), and Utils.CheckFile and
     * Utils.getFolderSize in Select_Storage.
     */
    Context context;

    public DownloadData(Context context) {
        this.context = context;
        databaseHelper = new DatabaseHelper(context);
    }

    public void open() throws SQLException {
        sqLiteDatabase = databaseHelper.getWritableDatabase();
    }

    public void close() {
        databaseHelper.close();
    }

    /**
     * Upserts the row for this user and book. A new pair gets all eleven columns. An existing pair
     * keeps its name, page count, sale value and thumbnail, and only its status, date, MAC, file
     * type and size are overwritten. Select_Where opens and closes the database on its own, so
     * each branch opens again before writing.
     */
    public void add(int user_id, int book_id, String book_name, int book_page, String book_sale, String thumb_image, int status, String date, String mac_address, String file_type, int file_size) {
        String[] Data = Select_Where(user_id, book_id);
        if (Data == null) {
            open();
            ContentValues values = new ContentValues();
            values.put(COLUMN_USER_ID, user_id);
            values.put(COLUMN_BOOK_ID, book_id);
            values.put(COLUMN_BOOK_Name, book_name);
            values.put(COLUMN_BOOK_PAGE, book_page);
            values.put(COLUMN_BOOK_SALE, book_sale);
            values.put(COLUMN_BOOK_THUMB, thumb_image);
            values.put(COLUMN_STATUS, status);
            values.put(COLUMN_DATE, date);
            values.put(COLUMN_MAC, mac_address);
            values.put(COLUMN_FILETYPE, file_type);
            values.put(COLUMN_DOWNLOAD, file_size);
            sqLiteDatabase.insert(TABLE_NAME, null, values);
            close();
        } else {
            open();
            ContentValues values = new ContentValues();
            values.put(COLUMN_STATUS, status);
            values.put(COLUMN_DATE, date);
            values.put(COLUMN_MAC, mac_address);
            values.put(COLUMN_FILETYPE, file_type);
            values.put(COLUMN_DOWNLOAD, file_size);
            // The type is read from the stored row before the update below. When it differs from
            // the new one, FileCache.ClearCache is called for the book.
            if (!getFileType(user_id, book_id).equals(file_type)) {
                FileCache.ClearCache(context, book_id);
            }
            // getFileType opened and closed the helper itself, which leaves sqLiteDatabase on a
            // closed handle, so the connection is reopened before the update.
            close();
            open();
            // Matches on user and book only, so every row of that pair is rewritten whatever MAC
            // it holds.
            sqLiteDatabase.update(TABLE_NAME, values, "user_id = " + user_id + " AND book_id = " + book_id, null);
            close();
        }
    }

    /**
     * Returns the first matching row as strings, or null when there is no row or any exception
     * occurs; slots 9 and 10 hold the file type and the downloaded file size.
     */
    public String[] Select_Where(int user, int id) {
        try {
            open();
            // The row is copied by position into slots 0–10, so the table needs at least eleven
            // columns, otherwise the catch yields null.
            Cursor mCursor = sqLiteDatabase.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE user_id = '" + user + "' AND book_id = '" + id + "'", null);
            String[] arrData = null;
            if (mCursor != null) {
                if (mCursor.moveToFirst()) {
                    arrData = new String[mCursor.getColumnCount()];
                    arrData[0] = mCursor.getString(0);
                    arrData[1] = mCursor.getString(1);
                    arrData[2] = mCursor.getString(2);
                    arrData[3] = mCursor.getString(3);
                    arrData[4] = mCursor.getString(4);
                    arrData[5] = mCursor.getString(5);
                    arrData[6] = mCursor.getString(6);
                    arrData[7] = mCursor.getString(7);
                    arrData[8] = mCursor.getString(8);
                    arrData[9] = mCursor.getString(9);
                    arrData[10] = mCursor.getString(10);
                }
            }
            mCursor.close();
            close();

            return arrData;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Lists every download row of the user, whatever its status. isDevice is 'True' when the row's
     * MAC equals the given one, and sorting it descending puts this device's rows first, each
     * group newest date first. For example, with rows from devices A and B queried with A, all A
     * rows come before any B row. Rows have ten slots, of which 0–8 are filled with book id, name,
     * thumbnail, page count, status, isDevice, sale value, file type and size.
     */
    public String[][] Select_Shelf(int user, String MAC) {
        try {
            open();
            String[][] arrData = null;
            String SQL = "SELECT " + TABLE_NAME + "." + COLUMN_BOOK_ID + "," + TABLE_NAME + "." + COLUMN_BOOK_Name + "," + TABLE_NAME + "." + COLUMN_BOOK_THUMB + "," + TABLE_NAME + "." + COLUMN_BOOK_PAGE + "," + TABLE_NAME + "." + COLUMN_STATUS + "," + TABLE_NAME + "." + COLUMN_MAC
                    + ",CASE WHEN " + COLUMN_MAC + " = ? THEN 'True' ELSE 'False' end isDevice"
                    + "," + TABLE_NAME + "." + COLUMN_BOOK_SALE + ", " + TABLE_NAME + "." + COLUMN_FILETYPE + ", " + TABLE_NAME + "." + COLUMN_DOWNLOAD + " FROM " + TABLE_NAME + " WHERE " + COLUMN_USER_ID + " = '" + user + "'"
                    + " ORDER BY isDevice DESC"
                    + ", " + COLUMN_DATE + " DESC";
            Cursor mCursor = sqLiteDatabase.rawQuery(SQL, new String[]{String.valueOf(MAC)});
            if (mCursor != null) {
                if (mCursor.moveToFirst()) {
                    arrData = new String[mCursor.getCount()][mCursor.getColumnCount()];
                    int i = 0;
                    do {
                        arrData[i][0] = mCursor.getString(mCursor.getColumnIndex(COLUMN_BOOK_ID));
                        arrData[i][1] = mCursor.getString(mCursor.getColumnIndex(COLUMN_BOOK_Name));
                        arrData[i][2] = mCursor.getString(mCursor.getColumnIndex(COLUMN_BOOK_THUMB));
                        arrData[i][3] = mCursor.getString(mCursor.getColumnIndex(COLUMN_BOOK_PAGE));
                        arrData[i][4] = mCursor.getString(mCursor.getColumnIndex(COLUMN_STATUS));
                        // Capitalised 'True'/'False' here, while the storage and history queries
                        // return lower case, so string comparisons by callers must match the case.
                        arrData[i][5] = mCursor.getString(mCursor.getColumnIndex("isDevice"));
                        arrData[i][6] = mCursor.getString(mCursor.getColumnIndex(COLUMN_BOOK_SALE));
                        arrData[i][7] = mCursor.getString(mCursor.getColumnIndex(COLUMN_FILETYPE));
                        arrData[i][8] = mCursor.getString(mCursor.getColumnIndex(COLUMN_DOWNLOAD));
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

    /**
     * Lists the user's status-1 rows, newest first, and keeps only books for which Utils.CheckFile
     * reports a file. Kept rows are packed from index 0, so a missing file leaves no gap. Slots
     * 0–6 hold book id, name, thumbnail, page count, date, size and a constant "0", and slots 7–8
     * of the nine-wide rows stay null.
     */
    public String[][] Select_Storage(int user, String MAC) {
        try {
            open();
            String[][] arrData = null, newArrData = null;
            String SQL = "SELECT " + TABLE_NAME + "." + COLUMN_BOOK_ID + "," + TABLE_NAME + "." + COLUMN_BOOK_Name + "," + TABLE_NAME + "." + COLUMN_BOOK_PAGE + "," + TABLE_NAME + "." + COLUMN_BOOK_THUMB + "," + TABLE_NAME + "." + COLUMN_DATE + "," + TABLE_NAME + "." + COLUMN_MAC
                    + ", CASE WHEN(" + TABLE_NAME + "." + COLUMN_MAC + " == ?) THEN 'true' ELSE 'false' END as isDevice FROM " + TABLE_NAME + " WHERE " + COLUMN_STATUS + " = 1"
                    + " AND " + COLUMN_USER_ID + " = " + user + " ORDER BY " + COLUMN_DATE + " DESC";
            Cursor mCursor = sqLiteDatabase.rawQuery(SQL, new String[]{String.valueOf(MAC)});
            if (mCursor != null) {
                if (mCursor.moveToFirst()) {
                    arrData = new String[mCursor.getCount()][mCursor.getColumnCount() + 2];
                    int i = 0;
                    do {
                        if (Utils.CheckFile(context, Integer.parseInt(mCursor.getString(mCursor.getColumnIndex(COLUMN_BOOK_ID))))) {
                            arrData[i][0] = mCursor.getString(mCursor.getColumnIndex(COLUMN_BOOK_ID));
                            arrData[i][1] = mCursor.getString(mCursor.getColumnIndex(COLUMN_BOOK_Name));
                            arrData[i][2] = mCursor.getString(mCursor.getColumnIndex(COLUMN_BOOK_THUMB));
                            arrData[i][3] = mCursor.getString(mCursor.getColumnIndex(COLUMN_BOOK_PAGE));
                            arrData[i][4] = mCursor.getString(mCursor.getColumnIndex(COLUMN_DATE));
                            float size = Utils.getFolderSize(context, Integer.parseInt(mCursor.getString(mCursor.getColumnIndex(COLUMN_BOOK_ID))));
                            DecimalFormat df = new DecimalFormat();
                            df.setMaximumFractionDigits(2);
                            // Divides the folder size by 1024 twice and formats it in the default
                            // locale with at most two fraction digits. For example, 3670016 gives
                            // 3.5 and 1000000 gives 0.95.
                            arrData[i][5] = df.format((size / 1024) / 1024);
                            arrData[i][6] = "0";
                            i++;
                        }
                    } while (mCursor.moveToNext());
                }
                // Trim the result to the rows whose files exist on the device
                for (int i = 0; i < arrData.length; i++) {
                    // newArrData is reallocated at each filled row, so its final length is the
                    // last filled index plus one. Because kept rows are packed, that equals the
                    // kept count; for example, three kept rows out of five give length 3.
                    if(arrData[i][0] != null){
                        newArrData = new String[i + 1][arrData[i].length];
                    }
                }
                // If no row was kept, newArrData is still null, this loop throws and the catch
                // returns null.
                for (int i = 0; i < newArrData.length; i++) {
                    if(arrData[i][0] != null){
                        for (int j = 0; j < arrData[i].length; j++) {
                            newArrData[i][j] = arrData[i][j];
                        }
                    }
                }
            }
            mCursor.close();
            close();

            return newArrData;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Selects the user's status-1 rows whose date is at or after fromDate, newest first, with MAC
     * and fromDate bound in that order. The cut-off is a plain >= on the stored value, so fromDate
     * must use the same format as COLUMN_DATE. Slots are book id, name, thumbnail, isDevice
     * ('true'/'false'), page count and sale value.
     */
    public String[][] Select_OderHistory(int user, String MAC, String fromDate) {
        try {
            open();
            String[][] arrData = null;
            String SQL = "SELECT " + TABLE_NAME + "." + COLUMN_BOOK_ID + "," + TABLE_NAME + "." + COLUMN_BOOK_Name + "," + TABLE_NAME + "." + COLUMN_BOOK_PAGE + "," + TABLE_NAME + "." + COLUMN_BOOK_THUMB
                    + ",CASE WHEN(" + TABLE_NAME + "." + COLUMN_MAC + " == ?) THEN 'true' ELSE 'false' END as isDevice"
                    + ", " + TABLE_NAME + "." + COLUMN_BOOK_SALE + " FROM " + TABLE_NAME + " WHERE " + COLUMN_STATUS + " = 1"
                    + " AND " + COLUMN_USER_ID + " = " + user + " AND " + COLUMN_DATE + " >= ? ORDER BY " + COLUMN_DATE + " DESC";
            Cursor mCursor = sqLiteDatabase.rawQuery(SQL, new String[]{String.valueOf(MAC), fromDate});
            if (mCursor != null) {
                if (mCursor.moveToFirst()) {
                    arrData = new String[mCursor.getCount()][mCursor.getColumnCount()];
                    int i = 0;
                    do {
                        arrData[i][0] = mCursor.getString(mCursor.getColumnIndex(COLUMN_BOOK_ID));
                        arrData[i][1] = mCursor.getString(mCursor.getColumnIndex(COLUMN_BOOK_Name));
                        arrData[i][2] = mCursor.getString(mCursor.getColumnIndex(COLUMN_BOOK_THUMB));
                        arrData[i][3] = mCursor.getString(mCursor.getColumnIndex("isDevice"));
                        arrData[i][4] = mCursor.getString(mCursor.getColumnIndex(COLUMN_BOOK_PAGE));
                        arrData[i][5] = mCursor.getString(mCursor.getColumnIndex(COLUMN_BOOK_SALE));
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

    /**
     * Removes the rows of every user and device.
     */
    public void deleteAll() {
        open();
        sqLiteDatabase.delete(TABLE_NAME, null, null);
        close();
    }

    /**
     * Uses sqLiteDatabase without opening or closing it, and returns the number of rows removed
     * for the pair on any device.
     */
    public int DeleteBook(int user, int book) {
        return sqLiteDatabase.delete(TABLE_NAME, COLUMN_USER_ID + " = " + user + " AND " + COLUMN_BOOK_ID + " = " + book, null);
    }

    /**
     * Also relies on the caller having opened the database. Sets the status, plus the date when
     * Date is non-null, only on the row whose MAC matches. A row stored from another device is
     * left alone, and the returned count is then 0.
     */
    public int UpdateBook(int user, int book, int Status, String MAC, String Date) {

        ContentValues values = new ContentValues();
        values.put(COLUMN_STATUS, Status);
        if (Date != null) {
            values.put(COLUMN_DATE, Date);
            return sqLiteDatabase.update(TABLE_NAME, values, COLUMN_USER_ID + " = " + user + " AND " + COLUMN_BOOK_ID + " = " + book + " AND " + COLUMN_MAC + " = ?", new String[]{String.valueOf(MAC)});
        } else {
            return sqLiteDatabase.update(TABLE_NAME, values, COLUMN_USER_ID + " = " + user + " AND " + COLUMN_BOOK_ID + " = " + book + " AND " + COLUMN_MAC + " = ?", new String[]{String.valueOf(MAC)});
        }
    }

    /**
     * Sets status 0 on the current user's row for the book on this device, which drops it from
     * Select_Storage and Select_OderHistory because both select only status 1. The user id comes
     * from the "mBookStore" preferences, and a missing user_id makes parseInt throw. Only the row
     * whose MAC column equals the TelephonyManager device id is changed.
     */
    public void deleteStorage(Context mContext, int book_id) {
        open();
        ContentValues values = new ContentValues();
        values.put(COLUMN_STATUS, "0");
        int user_id = Integer.parseInt(mContext.getSharedPreferences("mBookStore", Context.MODE_PRIVATE).getString("user_id", null));
        String IMEI = String.valueOf(((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
        sqLiteDatabase.update(TABLE_NAME, values, COLUMN_USER_ID + " = " + user_id + " AND " + COLUMN_BOOK_ID + " = " + book_id + " AND " + COLUMN_MAC + " = ?", new String[]{IMEI});
        close();
    }

    /**
     * Returns the file_type of the first matching row, or null when there is none or the query
     * throws.
     */
    public String getFileType(int user_id, int book_id) {

        try{
            open();
            Cursor mCursor = sqLiteDatabase.rawQuery("SELECT " + COLUMN_FILETYPE + " FROM " + TABLE_NAME + " WHERE user_id = '" + user_id + "' AND book_id = '" + book_id + "'", null);
            String fileType = null;
            if (mCursor != null) {
                if (mCursor.moveToFirst()) {
                        fileType = mCursor.getString(0);

                }
            }
            mCursor.close();
            close();

            return fileType;
        }catch (Exception e){
        }
        return null;
    }
}
