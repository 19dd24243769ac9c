/*
 * Static helpers for the bookstore: page keys, bitmap decoding and PDF page rendering, stream
 * copying, per-book folders under the app's files directory, a circular avatar crop, email checks,
 * the profile-picture path, and network and package checks. Book folders live at
 * filesDir/app_name/ followed by the hash of the book id string. decodeBitmapFromFile does a
 * bounds-only pass first, then samples large images down with ImageLoader.calculateInSampleSize.
 */
package utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;

import com.artifex.mupdfdemo.MuPDFCore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import mono.mbookstore.ImageLoader;
import mono.mbookstore.R;

public class Utils
{
	/**
	 * Name of a page file inside the book folder; also the memory-cache key. Never change it once
	 * files exist.
	 */
	public static String getKey(int BookID, int PageNumber)
	{
		// E.g. book 12, page 3 gives 12_3.
		return BookID + "_" + PageNumber;
	}

	/**
	 * Memory-cache key of an online page; the "#" keeps it apart from getKey(int, int).
	 */
	public static String getKey(String Path, int PageNumber)
	{
		return Path + "#" + PageNumber;
	}

	public static Bitmap decodeBitmap(File file)
	{
		return BitmapFactory.decodeFile(file.getPath());
	}

	public static Bitmap decodeBitmapFromFile(File file, int reqWidth, int reqHeight)
	{
		Options options = new Options();
		// The first pass reads only the dimensions and returns no pixels, so the sample size can
		// be chosen before the real decode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		options.inSampleSize = ImageLoader.calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}

	/** Renders one page fitted into width x height; the core is shared by several threads. */
	public static Bitmap decodeBitmapFromFilePDF(MuPDFCore core, int page, int width, int height)
	{
		synchronized (core)
		{
			PointF size = core.getPageSize(page);
			// Fits the page inside the box and keeps its aspect ratio: a 600x800 page in a 300x300
			// box gives scale 0.375 and 225x300. A width or height of 0 or less renders at page
			// size.
			float scale = (width > 0 && height > 0) ? Math.min(width / size.x, height / size.y) : 1;
			// Each side is at least 1 pixel, so a tiny scale never asks drawPage for a zero size.
			int w = Math.max(1, (int) (size.x * scale));
			int h = Math.max(1, (int) (size.y * scale));
			return core.drawPage(page, w, h, 0, 0, w, h, 0);
		}
	}

	public static void CopyStream(InputStream is, OutputStream os) throws IOException
	{
		// Copies in 8 KB chunks until read returns -1; neither stream is closed here.
		byte[] buffer = new byte[8192];
		int count;
		while ((count = is.read(buffer)) != -1)
		{
			os.write(buffer, 0, count);
		}
	}

	private static File BookDir(Context mContext, int BookID)
	{
		File AppPath = new File(mContext.getFilesDir(), mContext.getResources()
				.getString(R.string.app_name));
		// The folder name is the decimal hashCode of the id string: book 12 gives "12".hashCode()
		// = 49*31+50 = 1569.
		return new File(AppPath, String.valueOf(String.valueOf(BookID).hashCode()));
	}

	public static boolean CheckFile(Context mContext, int BookID)
	{
		String[] children = BookDir(mContext, BookID).list();
		// list returns null for a missing folder, so an absent folder and an empty one both count
		// as not downloaded.
		return children != null && children.length > 0;
	}

	public static long getFolderSize(Context mContext, int BookID)
	{
		long size = 0;
		// Sums only the files directly inside the folder; a missing folder gives 0.
		File[] files = BookDir(mContext, BookID).listFiles();
		if (files != null)
		{
			for (File file : files)
				size += file.length();
		}
		return size;
	}

	public static void deleteFolder(Context mContext, int BookID)
	{
		FileCache.DeleteFile(mContext, BookID);
	}

	/** Copy of data without row index; empty (not null) when the last row goes. */
	public static String[][] remove(String[][] data, int index)
	{
		// index must be in range and data non-empty: otherwise no row is skipped and the loop
		// writes past the result, or the array length is -1, and either way it throws.
		String[][] result = new String[data.length - 1][];
		for (int i = 0, j = 0; i < data.length; i++)
		{
			if (i != index)
				result[j++] = data[i];
		}
		return result;
	}

	public static Bitmap getRoundedShape(Bitmap bitmap)
	{
		// The side is the shorter edge. The circle drawn first acts as a mask, and SRC_IN keeps
		// only bitmap pixels inside it. The bitmap is centered, so the longer edge is cropped
		// evenly: 200x300 gives 200x200 with the image shifted up by 50.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f,
				(size - bitmap.getHeight()) / 2f, paint);
		return output;
	}

	public static Bitmap BitmapFromFile(File file, int width, int height)
	{
		if (file == null || !file.exists())
			return null;
		return decodeBitmapFromFile(file, width, height);
	}

	public static Bitmap getRound(Context mContext)
	{
		return getRoundedShape(BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.user));
	}

	public static boolean isEmailValid(String email)
	{
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/** The profile picture read by ActionBar: <filesDir>/<app_name>/ImageProfile.png. */
	static File ImageProfile(Context mContext)
	{
		File AppPath = new File(mContext.getFilesDir(), mContext.getResources()
				.getString(R.string.app_name));
		// Creates the folder so that callers can open the file for writing directly.
		if (!AppPath.exists()) AppPath.mkdirs();
		return new File(AppPath, "ImageProfile.png");
	}

	public static void Delete_Image_Profile(Context mContext)
	{
		ImageProfile(mContext).delete();
	}

	public static boolean checkLineInstalled(Context mContext)
	{
		try
		{
			// Asks for the chat app's package; NameNotFoundException means it is not installed.
			mContext.getPackageManager().getPackageInfo("jp.naver.line.android", 0);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	public static boolean isConnectInternet(Context mContext)
	{
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service or no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
