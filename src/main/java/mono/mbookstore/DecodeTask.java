/*
 * Decodes in two passes in the background. The first pass reads only the image bounds.
 * ImageLoader.calculateInSampleSize turns those bounds and the target size into a sample factor.
 * The second pass decodes the reduced bitmap, and onPostExecute sets it on the UI thread.
 */
package mono.mbookstore;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Decodes a drawable resource sampled to about width x height off the UI thread and shows it in
 * the ImageView, if that view is still alive.
 */
public class DecodeTask extends AsyncTask<Void, Void, Bitmap> {

	private final Resources resources;
	/**
	 * Held weakly so a pending task does not keep a closed screen's view in memory. If the view is
	 * gone, the bitmap is not set.
	 */
	private final WeakReference<ImageView> imageViewReference;
	private final int resId, width, height;

	public DecodeTask(Context context, ImageView imageView, int resId,
			int width, int height, boolean sampled) {
		this.resources = context.getResources();
		this.imageViewReference = new WeakReference<ImageView>(imageView);
		this.resId = resId;
		this.width = width;
		this.height = height;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(resources, resId, options);
		options.inSampleSize = ImageLoader.calculateInSampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(resources, resId, options);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		ImageView imageView = imageViewReference.get();
		if (imageView != null && bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
