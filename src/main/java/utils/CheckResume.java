/*
 * Answers resume and size questions for a book's pages. Book counts pages already stored through
 * FileCache. FileSize and FileSizeInDevice read a URL's Content-Length from its server.
 * FileInDevice builds one page's on-device path. The constructor writes a static field, so Book
 * uses the most recently built instance's context.
 */
package utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mono.mbookstore.R;

public class CheckResume {
static Context context;
static FileCache fileCache;
static ExecutorService executorService=Executors.newFixedThreadPool(1);
static Handler handler;
	public CheckResume(Context context) {
		this.context=context;
	}
	/**
	 * Stops at the first missing page and returns how many pages come before it. With pages 1 and
	 * 2 stored and page 3 missing, the result is 2; with all present it is total_page, and with
	 * total_page 0 it is 0.
	 */
	public int Book(int bookID,int total_page){
		fileCache=new FileCache();
	 int Page=1;
		for(int index=Page;index<=total_page;index++){
			if(fileCache.GetFile(context, bookID, index)==false){
				return (Page-1);
			}
			Page++;
		}
		return (Page-1);
	}
	public int FileSize(String full_path){
		int lenghtOfFile=0;
		// Only the literal text "null" is skipped. That case and any IOException give 0, while
		// getContentLength gives -1 when no length is sent.
		if(!full_path.equals("null")){
		try {
			URL imageUrl = new URL(full_path);
			HttpURLConnection conn = (HttpURLConnection)imageUrl.openConnection();
					conn.setConnectTimeout(30000);
					conn.setReadTimeout(30000);
					conn.setInstanceFollowRedirects(true);
					 lenghtOfFile=conn.getContentLength();
		} catch (IOException e) {
			e.printStackTrace();
		}
		}
		return lenghtOfFile;
	}
	/**
	 * Same lookup as FileSize, with the URL logged first.
	 */
	public int FileSizeInDevice(String full_path){
		Log.d("FileSize","full_path "+full_path);
		int lenghtOfFile=0;
		if(!full_path.equals("null")){
		try {
			URL imageUrl = new URL(full_path);
			HttpURLConnection conn = (HttpURLConnection)imageUrl.openConnection();
					conn.setConnectTimeout(30000);
					conn.setReadTimeout(30000);
					conn.setInstanceFollowRedirects(true);
					 lenghtOfFile=conn.getContentLength();
		} catch (IOException e) {
			e.printStackTrace();
		}
		}
		return lenghtOfFile;
	}
	public String FileInDevice(Context context,int bookID,int page){
		ContextWrapper cw = new ContextWrapper(context);
	    // The path is files dir, then app_name, then the hash code of the book id's decimal text,
	    // then Utils.getKey. If the folder or the file is missing, the result is the text "null".
	    File cacheDir= new File(cw.getFilesDir(), context.getResources().getString(R.string.app_name));
	    File f = new File(cacheDir,String.valueOf(String.valueOf(bookID).hashCode()));
	    if(!f.exists()){
			return "null";	
	    }
	    String filename=Utils.getKey(bookID, page);
	    File file=new File(f, filename);
Log.d("file",""+file);
	    if(!file.exists()){
	    	return "null";
	    }
		return file.toString();
	}
}
