/*
 * Maps a book ID and page number to a page file inside an app-named folder under the app's
 * internal files directory, or under its cache directory for MakeFileCache. Each book gets a
 * subfolder named by the hash code of its ID's decimal string, and each page file is named by
 * Utils.getKey. MakeFile and MakeFileCache create the folders as needed, while GetFile and
 * getFileSizeInDevice only read. DeleteFile and both ClearCache methods delete page files before
 * their folders, and getFileSize reads a remote file's length.
 */
package utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import mono.mbookstore.R;

public class FileCache
{
	public File MakeFile(Context mContext, int BookID, int PageNumber)
	{
		ContextWrapper cw = new ContextWrapper(mContext);
		File AppPath = new File(cw.getFilesDir(), mContext.getResources()
				.getString(R.string.app_name));
		if (!AppPath.exists()) AppPath.mkdir();
		// Book folder name, e.g. BookID 12 gives "12".hashCode() = 49*31 + 50 = 1569, so the
		// folder is "1569".
		File BookDir = new File(AppPath, String
				.valueOf(String.valueOf(BookID).hashCode()));
		if (!BookDir.exists()) BookDir.mkdir();
		String Key = Utils.getKey(BookID, PageNumber);
		// Only a path is built here; the page file itself is not created, so the caller must write
		// it.
		File mFile = new File(BookDir, Key);
		return mFile;
		
	}

	/**
	 * Same layout as MakeFile but rooted in getCacheDir; the deletion methods in this class only
	 * look under getFilesDir.
	 */
	public File MakeFileCache(Context mContext, int BookID, int PageNumber)
	{
		ContextWrapper cw = new ContextWrapper(mContext);
		File AppPath = new File(cw.getCacheDir(), mContext.getResources()
				.getString(R.string.app_name));
		if (!AppPath.exists()) AppPath.mkdir();
		File BookDir = new File(AppPath, String
				.valueOf(String.valueOf(BookID).hashCode()));
		if (!BookDir.exists()) BookDir.mkdir();
		String Key = Utils.getKey(BookID, PageNumber);
		File mFile = new File(BookDir, Key);
		return mFile;
		
	}
	
	/**
	 * Creates no folders; true only when both the book folder and the page file exist.
	 */
	public Boolean GetFile(Context mContext, int BookID, int PageNumber)
	{
		ContextWrapper cw = new ContextWrapper(mContext);
		File AppPath = new File(cw.getFilesDir(), mContext.getResources()
				.getString(R.string.app_name));
		
		File BookDir = new File(AppPath, String
				.valueOf(String.valueOf(BookID).hashCode()));
		if (BookDir.exists())
		{
			String Key = Utils.getKey(BookID, PageNumber);
			File mFile = new File(BookDir, Key);
			if (mFile.exists())
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Children are removed first because File.delete does not remove a non-empty directory; only
	 * one level is removed, and the result is false whatever happens.
	 */
	public static  Boolean DeleteFile(Context mContext, int BookID)
	{
		ContextWrapper cw = new ContextWrapper(mContext);
		File AppPath = new File(cw.getFilesDir(), mContext.getResources()
				.getString(R.string.app_name));
		File BookDir = new File(AppPath, String
				.valueOf(String.valueOf(BookID).hashCode()));
		if (BookDir.exists())
		{
			String[] children = BookDir.list();
			for (int i = 0; i < children.length; i++)
			{
				new File(BookDir, children[i]).delete();
			}
			BookDir.delete();
		}
		return false;
	}
	
	/**
	 * Empties and removes every book subfolder, leaving plain files directly in the app folder;
	 * returns false in every case.
	 */
	public Boolean ClearCache(Context mContext)
	{
		Log.e("-----------------------","ClearCache context");
		ContextWrapper cw = new ContextWrapper(mContext);
		File AppPath = new File(cw.getFilesDir(), mContext.getResources()
				.getString(R.string.app_name));
		if (AppPath.exists())
		{
			String[] children = AppPath.list();
			for (int i = 0; i < children.length; i++)
			{
				File BookDir = (new File(AppPath, children[i]));
				if (BookDir.isDirectory())
				{
					String[] BookChild = BookDir.list();
					for (int b = 0; b < BookChild.length; b++)
						new File(BookDir, BookChild[b]).delete();
					
					BookDir.delete();
					Log.e("ClearCache","Delete");
				}
			}
		}
		return false;
	}

	public static Boolean ClearCache(Context mContext, int BookID)
	{
		Log.e("-----------------------","ClearCache context BookID "+BookID);
		ContextWrapper cw = new ContextWrapper(mContext);
		File AppPath = new File(cw.getFilesDir(), mContext.getResources()
				.getString(R.string.app_name));
		if (AppPath.exists())
		{
			String[] children = AppPath.list();
			for (int i = 0; i < children.length; i++)
			{
				// Only the folder whose name equals the book ID's hash string is removed, as
				// DeleteFile does.
				if (children[i].equals(String.valueOf(String.valueOf(BookID)
						.hashCode())))
				{
					File BookDir = (new File(AppPath, children[i]));
					if (BookDir.isDirectory())
					{
						String[] BookChild = BookDir.list();
						for (int b = 0; b < BookChild.length; b++)
							new File(BookDir, BookChild[b]).delete();
						
						BookDir.delete();
					}
				}
			}
		}
		return false;
	}
	
	
	public static int getFileSize(String BookPath)
	{
		int  lenghtOfFile = 0;
		// The literal text "null" marks a book with no URL and skips the network call, giving 0.
		if(!  BookPath.equals("null") )
		{
			try
			{
				URL imageUrl = new URL(BookPath);

				HttpURLConnection conn = (HttpURLConnection)imageUrl.openConnection();
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				conn.setInstanceFollowRedirects(true);
				// getContentLength connects and returns the Content-Length header, or -1 when it
				// is absent; an IOException leaves the result 0.
				lenghtOfFile = conn.getContentLength();
				return lenghtOfFile;


			}
			catch (IOException e)
			{
				e.printStackTrace();
				
			}
			
		}
		return lenghtOfFile;
	}

	public static int getFileSizeInDevice(Context mContext, int BookID, int PageNumber)
	{
		int  lenghtOfFile = 0;
		ContextWrapper cw = new ContextWrapper(mContext);
		File AppPath = new File(cw.getFilesDir(), mContext.getResources()
				.getString(R.string.app_name));
		
		File BookDir = new File(AppPath, String
				.valueOf(String.valueOf(BookID).hashCode()));
		if (BookDir.exists())
		{
			String Key = Utils.getKey(BookID, PageNumber);
			File mFile = new File(BookDir, Key);
			if (mFile.exists())
			{
				// Size in bytes of the page file on the device; 0 when the folder or file is
				// missing.
				lenghtOfFile=(int)mFile.length();
				return lenghtOfFile;
			}
		}
		return 0;
	}
}
