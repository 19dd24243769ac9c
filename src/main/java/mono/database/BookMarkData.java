/*
 * Stores and queries page bookmarks in the bookmark table, keyed by user, book and page. Each
 * public method opens the database through DatabaseHelper, runs its statements and closes the
 * helper again. add works as a toggle, using Select_Where to test for an existing row. Two readers
 * return a book's bookmarked pages as int arrays, one sorted by page and one newest first.
 */
package mono.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class BookMarkData {
	// Database fields
	private SQLiteDatabase sqLiteDatabase;
    private DatabaseHelper databaseHelper;
    public static final String TABLE_NAME = "bookmark";
    public static final String COLUMN_BOOKMARK_ID = "bookmark_id";
    public static final String COLUMN_USER_ID= "user_id";
    public static final String COLUMN_BOOK_ID = "book_id";
    public static final String COLUMN_BOOK_PAGE = "book_page";
    
	  
	public BookMarkData(Context context)
	{
	    databaseHelper = new DatabaseHelper(context);
	}
	  
	/**
	 * Gets a writable handle from the helper; each query method calls this first, because close()
	 * shuts that handle.
	 */
	public void open() throws SQLException
	{
		sqLiteDatabase = databaseHelper.getWritableDatabase();
	}
	  
	public void close()
	{
	    databaseHelper.close();
	}
	
	/**
	 * With no matching row this inserts one, and bookmark_id is assigned by AUTOINCREMENT; with a
	 * match it deletes every row for that user, book and page. Calling it twice with the same
	 * values leaves no bookmark.
	 */
	public void add(int user_id,int book_id,int book_page)
	{
		String[] Data = Select_Where(user_id, book_id, book_page);
		if(Data == null )
		{
			open();
			ContentValues values = new ContentValues();
			values.put(COLUMN_USER_ID, user_id);
			values.put(COLUMN_BOOK_ID, book_id);
			values.put(COLUMN_BOOK_PAGE, book_page);
			sqLiteDatabase.insert(TABLE_NAME, null, values);
			close();
		}else{
			open();
			sqLiteDatabase.execSQL("DELETE FROM "+TABLE_NAME+
					" WHERE user_id = '"+user_id+"' AND book_id = '"+book_id+"' AND book_page = '"+book_page+"'");
			close();
		}
	}
	
	
	/**
	 * Returns the first matching row as four strings in column order (bookmark_id, user_id,
	 * book_id, book_page), or null when no row matches or the query throws.
	 */
	public String[] Select_Where(int userID,int bookID,int bookPage)
	{
		open();
		String[] arrData = null;
		
		try {
			Cursor mCursor = sqLiteDatabase.rawQuery(
					"SELECT * FROM "+TABLE_NAME+
					" WHERE user_id = '"+userID+"' AND book_id = '"+bookID+"' AND book_page = '"+bookPage+"'", null); 
			  
			if (mCursor != null && mCursor.moveToFirst()) 
			{
				arrData = new String[mCursor.getColumnCount()];
				arrData[0] = mCursor.getString(0); 
				arrData[1] = mCursor.getString(1); 
				arrData[2] = mCursor.getString(2); 
				arrData[3] = mCursor.getString(3); 
			}
			mCursor.close();
			close();
		} catch (Exception e) {
			arrData = null;
		}
		
		return arrData;
	}
	
	
	/**
	 * Newest bookmark comes first because bookmark_id grows with each insert; returns an empty
	 * array when there are none.
	 */
	public int[] SelectBOOKMARKDESC(int userid,int bookid)
	{
		int[] Page = new int[0];
		
		open();
		Cursor mCursor = sqLiteDatabase.rawQuery(
						"SELECT "+COLUMN_BOOK_PAGE+
						" FROM "+TABLE_NAME+
						" WHERE "+COLUMN_USER_ID+" = '"+userid+"' AND "+COLUMN_BOOK_ID+" = '"+bookid+"'"+
						" ORDER BY "+COLUMN_BOOKMARK_ID+" DESC", null); 
		  
		if (mCursor != null && mCursor.moveToFirst()) 
		{
			Page = new int[mCursor.getCount()];
			int i =0;
			do {
				Page[i] = Integer.parseInt(mCursor.getString(0));
			i++;
			} while (mCursor.moveToNext());
		}
		
		close();
			
		return Page;
	}
	
	/**
	 * Same lookup sorted by page number, e.g. bookmarks added on pages 9 then 3 give {3, 9}.
	 */
	public int[] SelectBOOKMARK(int userid,int bookid)
	{
		int[] Page = new int[0];
		
		open();
		Cursor mCursor = sqLiteDatabase.rawQuery(
						"SELECT "+COLUMN_BOOK_PAGE+
						" FROM "+TABLE_NAME+
						" WHERE "+COLUMN_USER_ID+" = '"+userid+"' AND "+COLUMN_BOOK_ID+" = '"+bookid+"'"+
						" ORDER BY "+COLUMN_BOOK_PAGE+" ASC", null); 
		  
		if (mCursor != null && mCursor.moveToFirst()) 
		{
			Page = new int[mCursor.getCount()];
			int i =0;
			do {
				Page[i] = Integer.parseInt(mCursor.getString(0));
			i++;
			} while (mCursor.moveToNext());
		}
		
		close();
			
		return Page;
	}
	
	
	public void DeleteBOOKMARK(int userid,int bookid)
	{
		open();
		sqLiteDatabase.execSQL("DELETE FROM "+TABLE_NAME+
						" WHERE "+COLUMN_USER_ID+" = '"+userid+"' AND "+COLUMN_BOOK_ID+" = '"+bookid+"'");
			
		
		close();
	}
	
	/**
	 * Empties the bookmark table for every user and book.
	 */
	public void deleteAll()
	{
		open();
		sqLiteDatabase.delete(TABLE_NAME, null, null);
		close();
	}
  
}
