package utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Downloads the profile picture in the constructor and saves it as the PNG ActionBar reads.
 * Never throws: a failure only leaves the old picture (or none).
 */
public class Download_ImageProfile
{
	public Download_ImageProfile(Context mContext, String imageUrl)
	{
		try
		{
			HttpURLConnection conn = CustomHttpClient.open(imageUrl, 15 * 1000);
			Bitmap bitmap;
			try
			{
				InputStream is = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			}
			finally
			{
				conn.disconnect();
			}
			if (bitmap != null)
			{
				FileOutputStream os = new FileOutputStream(Utils.ImageProfile(mContext));
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
				os.close();
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}
}
