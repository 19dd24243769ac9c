/*
 * Creates and versions the local SQLite database holding download, bookmark, last-read and
 * notification tables. The SQLiteOpenHelper base calls onCreate when the database file is first
 * made and onUpgrade when the stored version is older than DATABASE_VERSION. BookMarkData gets its
 * handles through this class.
 */
package mono.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	  /**
	   * Raising this number makes the next open run onUpgrade, which drops and recreates every
	   * table, so all stored rows are lost.
	   */
	  private static final int DATABASE_VERSION = 5;
	  private static final String DATABASE_NAME = "mBookStore";

	  
	   /**
	    * At most one download row per user, book and device address, enforced by the composite
	    * primary key.
	    */
	   private static final String download_CREATE = 
			   "CREATE TABLE download("+
				"user_id INTEGER, "+
				"book_id INTEGER, "+
				"book_name TEXT, "+
				"book_page INTEGER, "+
				"book_sale TEXT, "+
				"thumb_image TEXT, "+
				"download_status INTEGER, "+
				"download_date DATETIME, "+
				"mac_address TEXT, "+
				"file_type TEXT DEFAULT 'picture', "+
				"file_download TEXT DEFAULT 'false', "+
				"PRIMARY KEY(user_id, book_id, mac_address)"+
				")";
	   
	   /**
	    * bookmark_id auto-increments, so BookMarkData can order bookmarks by insertion.
	    */
	   private static final String bookmark_CREATE = 
			   "CREATE TABLE bookmark("+
					   BookMarkData.COLUMN_BOOKMARK_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+
					   BookMarkData.COLUMN_USER_ID + " INTEGER, " +
					   BookMarkData.COLUMN_BOOK_ID + " INTEGER, "+
					   BookMarkData.COLUMN_BOOK_PAGE + " INTEGER"+
					   ")";
	   
	   private static final String lastRead_CREATE = 
			   "CREATE TABLE lastread("+
					   "user_id INTEGER, "+
					   "book_id INTEGER, "+
					   "book_page INTEGER"+
					   ")";
	   
	   private static final String notification_CREATE = 
			   "CREATE TABLE notification("+
					   "notify_id INTEGER , "+
					   "notify_title TEXT, "+
					   "notify_body TEXT, "+
					   "notify_read INTEGER, "+
					   "book_id TEXT, "+
					   "notify_from TEXT, "+
					   "notify_time TEXT, "+
					   "notify_url TEXT, "+
					   "notify_data1 TEXT, "+
					   "notify_data2 TEXT"+
					   ")";

	  public DatabaseHelper(Context context) {
		    super(context, DATABASE_NAME, null, DATABASE_VERSION);
		    
		  }

	  	@Override
		  public void onCreate(SQLiteDatabase db) {
			db.execSQL(download_CREATE);
			db.execSQL(bookmark_CREATE);
			db.execSQL(lastRead_CREATE);
			db.execSQL(notification_CREATE);
		  }

		  /**
		   * Ignores both version numbers: it drops all four tables and recreates them, discarding
		   * existing data on any upgrade.
		   */
		  @Override
		  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				db.execSQL("DROP TABLE IF EXISTS bookmark");
				db.execSQL("DROP TABLE IF EXISTS lastread");
				db.execSQL("DROP TABLE IF EXISTS download");
				db.execSQL("DROP TABLE IF EXISTS notification");
				db.execSQL(bookmark_CREATE);
				db.execSQL(lastRead_CREATE);
				db.execSQL(download_CREATE);
				db.execSQL(notification_CREATE);
				
		  }
		  

}
