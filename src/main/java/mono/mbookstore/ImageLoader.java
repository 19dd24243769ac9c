/*
 * Loads book page images into ImageViews on background threads, either from files on the device or
 * from URLs built from a base path. The two public Display methods show a cached bitmap at once or
 * queue a task and show a placeholder; a worker task decodes the image, may join two pages side by
 * side, and posts the result back through the handler. Thumbnails (CacheMemory true) are
 * registered in imageViews and kept in memoryCache, and a worker drops its result when that view
 * has since been given a different key. Full pages are recoloured for the reading mode held by the
 * InitialParams application object.
 */
package mono.mbookstore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mono.global.InitialParams;

import uk.co.senab.photoview.PhotoView;

import utils.FileCache;
import utils.MemoryCache;
import utils.Utils;

public class ImageLoader {

	/**
	 * One worker for full pages, so they are decoded one at a time in the order they were queued.
	 */
	ExecutorService executorService = Executors.newFixedThreadPool(1);
	/**
	 * Two workers for thumbnails, which run apart from the full-page worker.
	 */
	ExecutorService executorServiceThumb = Executors.newFixedThreadPool(2);
	MemoryCache memoryCache = new MemoryCache();
	FileCache fileCache;
	/**
	 * Maps each view to the key of the image it last asked for; the UI thread writes it and the
	 * workers read it, hence the synchronized wrapper, and the weak keys let views that are gone
	 * drop out of the map.
	 */
	Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * Number of the last page, which is never joined to a following page; it stays 0 until
	 * setTotalPage is called.
	 */
	private int TotalPage;
	/**
	 * Built with no Looper argument, so posted results run on the thread that created this loader,
	 * which must have a Looper (the UI thread in practice).
	 */
	private Handler handler = new Handler();
	private boolean DoubleMode = true;
	Context context;
	private InitialParams initialParams;

	public ImageLoader(Context context) {
		this.context = context;
		fileCache = new FileCache();
		// The application object must be an InitialParams, otherwise this cast throws.
		initialParams = (InitialParams) context.getApplicationContext();
	}

	/**
	 * Shows page position of book bookID from local files: a cached bitmap is set at once,
	 * otherwise a load is queued and a placeholder is shown until the worker posts the real image.
	 */
	public void DisplayContentOffline(ImageView imageView, int bookID,
			int position, Boolean CacheMemory, int height, int width,
			boolean Landscape) {

		Bitmap bitmap = null;

		// Only cached requests register the view, and these are the ones a worker later checks for
		// reuse.
		if (CacheMemory) {
			imageViews.put(imageView, Utils.getKey(bookID, position));
			bitmap = memoryCache.get(Utils.getKey(bookID, position));
		}
		
		// A full page is asked for with width or height 0 and gets the reading-mode colours; a
		// sized request (both non-zero) is a thumbnail and keeps its colours.
		Boolean changMode = true;
		if (width != 0 && height != 0) {
			changMode = false;
		}

		if (bitmap != null) {
			imageView.setImageBitmap(ConvertMode(bitmap, changMode));
			// Scales the view height to the bitmap aspect ratio at the view's current width, e.g.
			// a 600x900 bitmap in a 300-pixel-wide view gives 900 / (600 / 300.0) = 450.
			imageView.getLayoutParams().height = (int) (bitmap.getHeight() / ((float) bitmap
					.getWidth() / imageView.getWidth()));
			if(context instanceof Read_Activity){
				Read_Activity.setWidthListView(context);
			}
		} else {
			// The task is queued before the placeholder is set, and the placeholder only shows
			// until the worker's posted result replaces it.
			queueImage(bookID, position, imageView, CacheMemory, height, width,
					changMode,Landscape);
			
			if (changMode) {
				// The background matches the reading mode: 1 is white, 2 and 3 are black, and any
				// other value leaves it unchanged.
				switch (initialParams.getReadMode()) {
				case 1:
					imageView.setBackgroundColor(context.getResources()
							.getColor(R.color.white));
					break;
				case 2:
					imageView.setBackgroundColor(context.getResources()
							.getColor(R.color.black));
					break;
				case 3:
					imageView.setBackgroundColor(context.getResources()
							.getColor(R.color.black));
					break;

				default:
					break;
				}
				imageView.setScaleType(ScaleType.CENTER);
				imageView.setImageResource(R.drawable.book_page);
			} else {
				imageView.setImageResource(R.drawable.book_thumb);
			}
		}
	}

	private void queueImage(int BookID, int position, ImageView imageView,
			Boolean CacheMemory, int height, int width, boolean changMode,boolean Landscape) {
		ImageToLoad p = new ImageToLoad(BookID, position, imageView,
				CacheMemory, height, width,Landscape);
		// Thumbnails go to the two-thread pool and full pages to the single-thread pool.
		if (CacheMemory)
			executorServiceThumb.submit(new ImagesLoader(p, changMode));
		else
			executorService.submit(new ImagesLoader(p, changMode));
	}

	public boolean getDoubleMode() {
		return DoubleMode;
	}

	public void setDoubleMode(boolean doubleMode) {
		DoubleMode = doubleMode;
	}

	public void setTotalPage(int totalPage) {
		TotalPage = totalPage;
	}

	/**
	 * Thumbnails are decoded with the requested width and height; full pages use the other Utils
	 * decoder with no size.
	 */
	private Bitmap getBitmap(ImageToLoad p) {
		
		if (p.cacheMemory) {
			return Utils.decodeBitmapFromFile(
					fileCache.MakeFile(context, p.bookID, p.position), p.width,
					p.height);
		} else {
			return Utils.decodeBitmap((fileCache.MakeFile(context, p.bookID,
					p.position)));
		}
		
	}

	/**
	 * Mode 2 gives sepia and mode 3 a negative; the filters work on a copy, so a bitmap held in
	 * memoryCache keeps its colours and is converted again each time it is shown.
	 */
	public Bitmap ConvertMode(Bitmap rBitmap, Boolean changMode) {
		
		int typeMode = initialParams.getReadMode();
		
		if (changMode) {
			if (typeMode == 2) {
				rBitmap = ConvertToSepia(rBitmap);
			} else if (typeMode == 3) {
				rBitmap = ConvertToNegative(rBitmap);
			}
		}
		
		return rBitmap;
	}

	public Bitmap ConvertToNegative(Bitmap rBitmap) {

		ColorMatrix matrixA = new ColorMatrix();
		// Each colour channel becomes 255 minus its value, e.g. red 40 becomes 215, while alpha
		// keeps its value.
		matrixA.set(new float[] { -1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0,
				-1, 0, 255, 0, 0, 0, 1, 0 });
		ColorMatrixColorFilter filterA = new ColorMatrixColorFilter(matrixA);

		// Canvas needs a mutable bitmap, so the filter is drawn onto an ARGB_8888 copy, which also
		// draws over its own pixels.
		rBitmap = rBitmap.copy(Bitmap.Config.ARGB_8888, true);
		Paint paintA = new Paint();
		paintA.setColorFilter(filterA);
		Canvas canvasA = new Canvas(rBitmap);
		canvasA.drawBitmap(rBitmap, 0, 0, paintA);

		return rBitmap;
	}

	private Bitmap ConvertToSepia(Bitmap rBitmap) {

		ColorMatrix matrixA = new ColorMatrix();
		matrixA.setSaturation(0);

		ColorMatrix matrixB = new ColorMatrix();
		matrixB.setScale(1, 0.95f, 0.82f, 1);
		// The concatenation applies the grey conversion first and then scales green by 0.95 and
		// blue by 0.82, e.g. a grey of 200 becomes (200, 190, 164).
		matrixA.setConcat(matrixB, matrixA);

		ColorMatrixColorFilter filterA = new ColorMatrixColorFilter(matrixA);

		rBitmap = rBitmap.copy(Bitmap.Config.ARGB_8888, true);
		Paint paintA = new Paint();
		paintA.setColorFilter(filterA);
		Canvas canvasA = new Canvas(rBitmap);
		canvasA.drawBitmap(rBitmap, 0, 0, paintA);

		return rBitmap;
	}

	/**
	 * Builds the image URL from the base path, picks .jpg or .png, then downloads and decodes; it
	 * returns null when the download or the decode fails.
	 */
	private Bitmap getBitmapOnline(ImageToLoadOnline p) {
		
		String Path = p.path;
		// Names starting with "p" use a four-digit page name, e.g. position 7 gives path +
		// "/page0007_i1" and 1234 gives "/page1234_i1"; other names use path + "/" + position.
		if (p.name.substring(0, 1).equals("p")) {
			String txtPosition;
			if (p.position < 10) {
				txtPosition = "000" + p.position;
			} else if (p.position < 100) {
				txtPosition = "00" + p.position;
			} else if (p.position < 1000) {
				txtPosition = "0" + p.position;
			} else {
				txtPosition = p.position + "";
			}
			Path += "/page" + txtPosition + "_i1";
		} else {
			Path += "/" + p.position;
		}
		
		// fall back to .png when the .jpg reports no content length
		String TypeImage = ".jpg";
		int lenghtOfFile = 0;
		try {
			URL url = new URL(Path + ".jpg");
			URLConnection conexion = url.openConnection();
			conexion.connect();
			// getContentLength returns -1 when the server sends no length, which selects .png
			// below; when the connection fails the length stays 0 and .jpg is kept.
			lenghtOfFile = conexion.getContentLength();

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (lenghtOfFile < 0)
			TypeImage = ".png";
		Path += TypeImage;
		
		Log.e("TAG", p.position + " " + Path + " " + lenghtOfFile);

		Bitmap bitmap = null;

		if (p.width != 0 && p.height != 0) {

			Options options = new Options();
			InputStream is = null;
			
			try {
				// The first pass reads only the image bounds, so the sample size can be chosen
				// before the full pixels are decoded.
				options.inJustDecodeBounds = true;
				is = (InputStream) new URL(Path).getContent();
				BitmapFactory.decodeStream(is, null, options);
				options.inSampleSize = calculateInSampleSize(options, p.width,
						p.height);
				options.inJustDecodeBounds = false;
			} catch (Exception e1) {
				e1.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// The first pass used up its stream, so the URL is opened again for the real decode
			// with the chosen inSampleSize.
			try {
				is = (InputStream) new URL(Path).getContent();
				bitmap = BitmapFactory.decodeStream(is, null, options);
			} catch (Exception e1) {
				e1.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {

			// With no target size the image is decoded at full resolution.
			try {
				InputStream is = (InputStream) new URL(Path).getContent();
				bitmap = BitmapFactory.decodeStream(is);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		return bitmap;
	}

	/**
	 * True when the view now stands for another image or has no key at all, so a finished load
	 * must not be shown in it.
	 */
	boolean imageViewReused(ImageToLoad p) {
		String tag = imageViews.get(p.imageView);
		if (tag == null || !tag.equals(Utils.getKey(p.bookID, p.position)))
			return true;
		return false;
	}

	boolean imageViewReusedOnline(ImageToLoadOnline p) {
		String tag = imageViews.get(p.imageView);
		if (tag == null || !tag.equals(Utils.getKey(p.path, p.position)))
			return true;
		return false;
	}

	/**
	 * Does the same as DisplayContentOffline for pages read from URLs, keyed by base path and
	 * position instead of book ID.
	 */
	public void DisplayContentOnline(ImageView imageView, String path,
			String name, int position, Boolean CacheMemory, int height,
			int width, boolean Landscape) {

		Bitmap bitmap = null;

		if (CacheMemory) {
			imageViews.put(imageView, Utils.getKey(path, position));
			bitmap = memoryCache.get(Utils.getKey(path, position));
		}

		Boolean changMode = true;
		if (width != 0 && height != 0) {
			changMode = false;
		}
		
		if (bitmap != null) {
			imageView.setImageBitmap(ConvertMode(bitmap, changMode));
			imageView.getLayoutParams().height = (int) (bitmap.getHeight() / ((float) bitmap
					.getWidth() / imageView.getWidth()));
			if (context instanceof ReadOnline_Activity) {
				ReadOnline_Activity.setWidthListView(context);
			} else if (context instanceof ReadOnlinePDF_Activity) {
				ReadOnlinePDF_Activity.setWidthListView(context);
			}
		} else {
			queueImageOnline(path, name, position, imageView, CacheMemory,
					height, width, changMode,Landscape);
			
			if (changMode) {
				switch (initialParams.getReadMode()) {
				case 1:
					imageView.setBackgroundColor(context.getResources()
							.getColor(R.color.white));
					break;
				case 2:
					imageView.setBackgroundColor(context.getResources()
							.getColor(R.color.black));
					break;
				case 3:
					imageView.setBackgroundColor(context.getResources()
							.getColor(R.color.black));
					break;

				default:
					break;
				}
				imageView.setScaleType(ScaleType.CENTER);
				imageView.setImageResource(R.drawable.book_page);
			} else {
				imageView.setImageResource(R.drawable.book_thumb);
			}

		}
	}

	private void queueImageOnline(String path, String name, int position,
			ImageView imageView, Boolean CacheMemory, int height, int width,
			boolean changMode,boolean Landscape) {
		ImageToLoadOnline p = new ImageToLoadOnline(path, name, position,
				imageView, CacheMemory, height, width,Landscape);
		if (CacheMemory)
			executorServiceThumb.submit(new ImagesLoaderOnline(p, changMode));
		else
			executorService.submit(new ImagesLoaderOnline(p, changMode));
	}

	/**
	 * Divides the shorter side by its requested size and truncates, e.g. a 1200x1800 image asked
	 * for at 300x400 gives 1200 / 300 = 4; when both sides fit the result is 1, and a quotient
	 * below 1 truncates to 0, which BitmapFactory treats like 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {

		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			if (width > height) {
				inSampleSize = (int) ((float) (height) / reqHeight);
			} else {
				inSampleSize = (int) ((float) (width) / reqWidth);
			}
		}
		return inSampleSize;
	}

	/**
	 * Worker for local pages that decodes, caches, may join two pages and posts the result to the
	 * view on the UI thread.
	 */
	private class ImagesLoader implements Runnable {
		ImageToLoad imageToLoad;
		boolean changMode;

		public ImagesLoader(ImageToLoad imageToLoad, boolean changMode) {
			this.imageToLoad = imageToLoad;
			this.changMode = changMode;
		}

		@Override
		public void run() {

			// Full pages always load; thumbnails are skipped when the view was reused before the
			// work began.
			if (!imageToLoad.cacheMemory || !imageViewReused(imageToLoad)) {
				Bitmap bitmap = getBitmap(imageToLoad);
				if (imageToLoad.cacheMemory) {
					// The bitmap is cached before the reuse check, so a thumbnail decoded for a
					// reused view can still be shown later from the cache; joined bitmaps are
					// never cached, as joining only happens for full pages.
					memoryCache.put(
							Utils.getKey(imageToLoad.bookID,
									imageToLoad.position), bitmap);
					if (imageViewReused(imageToLoad))
						return;
				}
				
				// double page mode: join this page and the next one side by side
				if ((DoubleMode) && (!imageToLoad.cacheMemory)
						&& (imageToLoad.position != 1)
						&& (imageToLoad.position != TotalPage)) {
					
					Bitmap bitmap1 = bitmap;
					imageToLoad.PageRight();
					Bitmap bitmap2 = getBitmap(imageToLoad);
					// The joined bitmap takes the left page's height and config; a taller right
					// page is clipped at the bottom. When only the right page cannot be read, the
					// left page is shown alone.
					if (bitmap1 != null && bitmap2 != null) {
						bitmap = Bitmap.createBitmap(bitmap1.getWidth()
								+ bitmap2.getWidth(), bitmap1.getHeight(),
								bitmap1.getConfig());
						Canvas canvas = new Canvas(bitmap);
						canvas.drawBitmap(bitmap1, new Matrix(), null);
						canvas.drawBitmap(bitmap2, bitmap1.getWidth(), 0f, null);
					}
					
				}
				
				// A page that cannot be read keeps its placeholder.
				if (bitmap == null)
					return;
				final Bitmap finalBitmap = bitmap;
				// View changes must run on the UI thread, so the result goes through the handler.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (imageToLoad.cacheMemory) {
							if (context instanceof Read_Activity) {
								Read_Activity.setWidthListView(context);
							}
							imageToLoad.imageView
									.setScaleType(ScaleType.FIT_CENTER);
							imageToLoad.imageView
									.setImageBitmap(ConvertMode(finalBitmap,
											changMode));
							// Thumbnail views get their height from the bitmap aspect ratio, as in
							// DisplayContentOffline; full pages keep their layout height.
							imageToLoad.imageView
									.getLayoutParams().height = (int) (finalBitmap
									.getHeight() / ((float) finalBitmap
									.getWidth() / imageToLoad.imageView
									.getWidth()));
						} else {
							imageToLoad.imageView
									.setScaleType(ScaleType.FIT_CENTER);
							imageToLoad.imageView
									.setImageBitmap(ConvertMode(finalBitmap,
											changMode));
							
						}
						
						// A landscape request expects the view to be a PhotoView, since it is cast
						// without a check before being zoomed to its medium scale.
						if(imageToLoad.Landscape){
							PhotoView p = (PhotoView)imageToLoad.imageView;
							p.setScale(p.getMediumScale());
						}
						
					}
				});
			}
		}
	}

	/**
	 * Holds one local load request: which book page, which view, whether it is a cached thumbnail,
	 * the target size and the landscape flag.
	 */
	private class ImageToLoad {
		int bookID;
		int position;
		ImageView imageView;
		Boolean cacheMemory;
		int height;
		int width;
		Boolean Landscape;
		
		public ImageToLoad(int bookID, int position, ImageView imageView,
				Boolean cacheMemory, int height, int width,boolean Landscape) {
			this.bookID = bookID;
			this.position = position;
			this.imageView = imageView;
			this.cacheMemory = cacheMemory;
			this.height = height;
			this.width = width;
			this.Landscape = Landscape;
		}

		/**
		 * Moves this request to the next page; the double-page join reads the right page through
		 * this same object.
		 */
		public void PageRight() {
			position = position + 1;
		}
	}

	/**
	 * Worker for online pages; it follows the same steps as ImagesLoader but fetches through
	 * getBitmapOnline and checks reuse by path key.
	 */
	private class ImagesLoaderOnline implements Runnable {
		ImageToLoadOnline imageToLoadOnline;
		boolean changMode;

		public ImagesLoaderOnline(ImageToLoadOnline imageToLoadOnline,
				Boolean changMode) {
			this.imageToLoadOnline = imageToLoadOnline;
			this.changMode = changMode;
		}

		@Override
		public void run() {
			// Full pages always load; thumbnails are skipped when their view was already given
			// another key.
			if (!imageToLoadOnline.cacheMemory
					|| !imageViewReusedOnline(imageToLoadOnline)) {
				Bitmap bitmap = getBitmapOnline(imageToLoadOnline);

				if (imageToLoadOnline.cacheMemory) {
					memoryCache.put(Utils.getKey(imageToLoadOnline.path,
							imageToLoadOnline.position), bitmap);
					if (imageViewReusedOnline(imageToLoadOnline))
						return;
				}

				Log.e("DoubleMode", imageToLoadOnline.position + " "
						+ TotalPage);

				// double page mode: join this page and the next one side by side
				if ((DoubleMode) && (!imageToLoadOnline.cacheMemory)
						&& (imageToLoadOnline.position != 1)
						&& (imageToLoadOnline.position != TotalPage)) {
					Bitmap bitmap1 = bitmap;
					// After this call the task's position points to the next page, which is what
					// getBitmapOnline then fetches. When only the right page fails to load, the
					// left page is shown alone.
					imageToLoadOnline.PageRight();
					Bitmap bitmap2 = getBitmapOnline(imageToLoadOnline);
					if (bitmap1 != null && bitmap2 != null) {
						bitmap = Bitmap.createBitmap(bitmap1.getWidth()
								+ bitmap2.getWidth(), bitmap1.getHeight(),
								bitmap1.getConfig());
						Canvas canvas = new Canvas(bitmap);
						canvas.drawBitmap(bitmap1, new Matrix(), null);
						canvas.drawBitmap(bitmap2, bitmap1.getWidth(), 0f, null);
					}
				}

				// A page that failed to load keeps its placeholder.
				if (bitmap == null)
					return;
				final Bitmap finalBitmap = bitmap;
				// Unlike the local worker, every result here, full page or thumbnail, sets the
				// list width and resizes the view height to the bitmap aspect ratio.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (context instanceof ReadOnline_Activity) {
							ReadOnline_Activity.setWidthListView(context);
						} else if (context instanceof ReadOnlinePDF_Activity) {
							ReadOnlinePDF_Activity.setWidthListView(context);
						}
						imageToLoadOnline.imageView
								.setScaleType(ScaleType.FIT_CENTER);
						imageToLoadOnline.imageView.setImageBitmap(ConvertMode(
								finalBitmap, changMode));
						imageToLoadOnline.imageView
								.getLayoutParams().height = (int) (finalBitmap
								.getHeight() / ((float) finalBitmap.getWidth() / imageToLoadOnline.imageView
								.getWidth()));
						
						if(imageToLoadOnline.Landscape){
							 PhotoView p = (PhotoView)imageToLoadOnline.imageView;
							 p.setScale(p.getMediumScale());
						 }
						
					}
				});
			}
		}
	}

	/**
	 * Holds one online load request: base path, name (its first letter selects the URL format),
	 * page position, view, cache flag, target size and landscape flag.
	 */
	private class ImageToLoadOnline {
		String path;
		String name;
		int position;
		ImageView imageView;
		Boolean cacheMemory;
		int height;
		int width;
		Boolean Landscape;

		public ImageToLoadOnline(String path, String name, int position,
				ImageView imageView, Boolean cacheMemory, int height,
				int width,boolean Landscape) {
			this.path = path;
			this.name = name;
			this.position = position;
			this.height = height;
			this.width = width;
			this.imageView = imageView;
			this.cacheMemory = cacheMemory;
			this.Landscape = Landscape;
		}

		public void PageRight() {
			position = position + 1;
		}

	}

}
