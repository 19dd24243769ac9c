/*
 * Loads book page images into ImageViews on background threads, either offline from a PDF core or
 * a cached file, or online by downloading from a URL, and optionally recolors full pages for the
 * reading mode. Each Display method first checks the memory cache when cacheMemory is set. On a
 * miss it queues a task and shows a placeholder. Tasks decode the bitmap, cache it and post it to
 * the UI thread through the handler. When cacheMemory is set, the imageViews map records the
 * latest key per view, so a task for a recycled view drops its result.
 */
package mono.mbookstore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.artifex.mupdfdemo.MuPDFCore;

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

import utils.FileCache;
import utils.MemoryCache;
import utils.Utils;

public class ImageLoaderPDF {
	MemoryCache memoryCache = new MemoryCache();
	FileCache fileCache;
	/**
	 * Synchronized because the UI thread writes it and worker threads read it; weak keys let views
	 * that are gone be collected without manual removal.
	 */
	Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	ExecutorService executorService;
	ExecutorService executorServiceThumb;
	/**
	 * The no-argument Handler binds to the looper of the constructing thread, so this object must
	 * be built on the UI thread for posted updates to run there.
	 */
	private Handler handler = new Handler();// handler to display images in UI
	Context context;
	private InitialParams initialParams;
    private MuPDFCore muPDFCore;

	public ImageLoaderPDF(Context context, MuPDFCore _muPDFCore) {
		// One thread for full pages, so they decode one at a time in submission order; thumbnails
		// (cacheMemory requests) get two threads.
		executorService = Executors.newFixedThreadPool(1);
        executorServiceThumb = Executors.newFixedThreadPool(2);

		this.context = context;
		fileCache = new FileCache();
		// Requires the application object to be an InitialParams, otherwise this cast throws
		// ClassCastException.
		initialParams = (InitialParams)context.getApplicationContext();
        muPDFCore = _muPDFCore;
	}

	public void DisplayContentOffline(ImageView imageView, int bookID, int position, Boolean cacheMemory, int height, int width) {
		Bitmap bitmap = null;
		
		// Only cacheMemory requests are registered and looked up, so non-cached pages are always
		// decoded again.
		if (cacheMemory) {
			imageViews.put(imageView, Utils.getKey(bookID, position));
			bitmap = memoryCache.get(Utils.getKey(bookID, position));
		}

		// Recoloring applies only when a dimension is zero; sized thumbnails keep their colors and
		// get the thumbnail placeholder.
		Boolean changMode = true;
		if (width != 0 && height != 0) {
			changMode = false;
		} 

		if (bitmap != null) {
			imageView.setImageBitmap(ConvertMode(bitmap, changMode));
			
			// Keeps the aspect ratio at the view's current width: a 600x900 bitmap in a 300-wide
			// view gives 900 / (600 / 300) = 450. A view with width 0 gets height 0, since the
			// float division yields Infinity.
			imageView.getLayoutParams().height = (int) ( (float) bitmap.getHeight() / ( (float) bitmap.getWidth() / imageView.getWidth() ) );
			if (context instanceof ReadOffline_Activity)
				ReadOffline_Activity.setWidthListView(context);
		} else {
			queueImage(bookID, position, imageView, cacheMemory, height, width, changMode);
			
			if (changMode) {
				// Background by read mode: 1 is white, 2 and 3 are black, any other mode leaves it
				// unchanged.
				switch (initialParams.getReadMode()) {
				case 1:
					imageView.setBackgroundColor(context.getResources().getColor(R.color.white));
					
					break;
				case 2:
					imageView.setBackgroundColor(context.getResources().getColor(R.color.black));
					
					break;
				case 3:
					imageView.setBackgroundColor(context.getResources().getColor(R.color.black));
					
					break;
					
				default:
					break;
				}
				
				// CENTER keeps the placeholder drawable unscaled; the loader switches to
				// FIT_CENTER when the real page arrives.
				imageView.setScaleType(ScaleType.CENTER);
				imageView.setImageResource(R.drawable.book_page);
			} else
				imageView.setImageResource(R.drawable.book_thumb);
		}
	}

	/**
	 * The cacheMemory flag picks the pool, so thumbnails never wait behind full-page decodes.
	 */
	private  void queueImage(int BookID, int position, ImageView imageView, Boolean cacheMemory, int height, int width, boolean changMode) {
		ImageToLoad imageToLoad = new ImageToLoad(BookID, position, imageView, cacheMemory, height, width);
		if (cacheMemory) {
			executorServiceThumb.submit(new ImagesLoader(imageToLoad, changMode));
		} else {
			executorService.submit(new ImagesLoader(imageToLoad, changMode));
		}
	}

	private Bitmap getBitmap(ImageToLoad imageToLoad) {
		Bitmap sampleBitmap = null;
		
		// Cached requests render the page through the PDF core at the requested size; the others
		// decode the file the file cache maps to this book and position.
		if (imageToLoad.cacheMemory)
			sampleBitmap = Utils.decodeBitmapFromFilePDF(muPDFCore, imageToLoad.position, imageToLoad.width, imageToLoad.height);
		else
			sampleBitmap = Utils.decodeBitmap(fileCache.MakeFile(context, imageToLoad.bookID, imageToLoad.position));
		
		return sampleBitmap;
	}

	/**
	 * Returns the same instance when changMode is false or the mode is not 2 or 3, so callers must
	 * not assume a copy.
	 */
	public Bitmap ConvertMode(Bitmap sampleBitmap, Boolean changMode) {
		Bitmap rBitmap = sampleBitmap;

		int mode = initialParams.getReadMode();

		if (changMode) {
			if (mode == 2) {
				rBitmap = ConvertToSepia(sampleBitmap);
			} else if (mode == 3) {
				rBitmap = ConvertToNegative(sampleBitmap);
			} 
		}
		return rBitmap;
	}

	public Bitmap ConvertToNegative(Bitmap sampleBitmap) {
		ColorMatrix ma = new ColorMatrix();

		// Each color channel becomes 255 minus its value and alpha is kept, so red 200 becomes 55.
		ma.set(new float[] { -1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0,
				255, 0, 0, 0, 1, 0 });

		ColorFilter cf = new ColorMatrixColorFilter(ma);

		// A mutable copy is needed for the Canvas, and it leaves the source bitmap, possibly the
		// cached one, unrecolored.
		Bitmap rBitmap = sampleBitmap.copy(Bitmap.Config.ARGB_8888, true);
		Paint paint = new Paint();
		paint.setColorFilter(cf);
		Canvas myCanvas = new Canvas(rBitmap);

		// Drawing the bitmap onto itself through the filter replaces its pixels with the filtered
		// ones.
		myCanvas.drawBitmap(rBitmap, 0, 0, paint);
		return rBitmap;
	}

	private Bitmap ConvertToSepia(Bitmap sampleBitmap) {
		ColorMatrix ma = new ColorMatrix();
		// Saturation 0 turns the image to grayscale before the tint.
		ma.setSaturation(0);

		// Tint the grayscale image towards a warm sepia tone
		ColorMatrix replaceColor = new ColorMatrix();
		replaceColor.setScale(1f, 0.95f, 0.82f, 1f);

		// setConcat(replaceColor, ma) applies the grayscale first, then the scale: gray 200
		// becomes red 200, green 190, blue 164.
		ma.setConcat(replaceColor, ma);

		ColorFilter cf = new ColorMatrixColorFilter(ma);

		Bitmap rBitmap = sampleBitmap.copy(Bitmap.Config.ARGB_8888, true);
		Paint paint = new Paint();
		paint.setColorFilter(cf);
		Canvas myCanvas = new Canvas(rBitmap);

		myCanvas.drawBitmap(rBitmap, 0, 0, paint);
		return rBitmap;
	}
	
	private Bitmap getBitmapOnline(ImageToLoadOnline imageToLoadOnline) {
		Bitmap sampleBitmap = null;
		String url = "";
		int lenghtOfFile = 0;
		
		// Names starting with "p" use a zero-padded page file name; an empty name throws
		// StringIndexOutOfBoundsException here.
		if (imageToLoadOnline.name.substring(0, 1).equals("p")) {
			String pagePos;
			// Pads the position to four digits: 7 becomes "0007", 42 becomes "0042", 1234 stays
			// "1234".
			if ((imageToLoadOnline.position) < 10)
				pagePos = "000" + imageToLoadOnline.position;
			else if ((imageToLoadOnline.position) < 100)
				pagePos = "00" + imageToLoadOnline.position;
			else if ((imageToLoadOnline.position) < 1000)
				pagePos = "0" + imageToLoadOnline.position;
			else 
				pagePos = "" + imageToLoadOnline.position;
			
			url = imageToLoadOnline.path + "/" + "page" + pagePos + "_i1";
			// Probe the .jpg version; an unknown length means the page is a .png
			try {
				URL urlAux = new URL(url + ".jpg");
				URLConnection conexion = urlAux.openConnection();
				conexion.connect();
				lenghtOfFile = conexion.getContentLength();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
			
			// If the probe throws, the length stays 0 and .jpg is chosen.
			if (lenghtOfFile < 0)
				url += ".png";
			else
				url += ".jpg";
		} else {
			// Other names use the bare position as the file name, probed the same way.
			url = imageToLoadOnline.path + "/" + imageToLoadOnline.position;
			try {
				URL urlAux = new URL(url + ".jpg");
				URLConnection conexion = urlAux.openConnection();
				conexion.connect();
				lenghtOfFile = conexion.getContentLength();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
			

			if (lenghtOfFile < 0)
				url += ".png";
			else
				url += ".jpg";
		}
		
		Log.e("TAG", "" + imageToLoadOnline.position + " " + url + " "+lenghtOfFile);
		
		
		// With both dimensions given, the image is fetched twice: once to read its bounds, then
		// again to decode with a sample size, because the first stream has been consumed.
		if (imageToLoadOnline.width != 0 && imageToLoadOnline.height != 0) {
			// decode image size
			BitmapFactory.Options options = new BitmapFactory.Options();
			InputStream is = null;

			try {
				// With inJustDecodeBounds set, decodeStream only fills outWidth and outHeight and
				// returns no bitmap.
				options.inJustDecodeBounds = true;
				is = (InputStream) new URL(url).getContent();
				BitmapFactory.decodeStream(is, null, options);

				options.inSampleSize = calculateInSampleSize(options, imageToLoadOnline.width, imageToLoadOnline.height);

				options.inJustDecodeBounds = false;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// decode with inSampleSize
			try {
				is = (InputStream) new URL(url).getContent();
				sampleBitmap = BitmapFactory.decodeStream(is, null, options);
			} catch (Exception e) {
				e.printStackTrace();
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
			// Without a size, the image decodes at full resolution.
			try {
				InputStream is = (InputStream) new URL(url).getContent();
				sampleBitmap = BitmapFactory.decodeStream(is);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sampleBitmap;
	}

	/**
	 * True when the view has no registered key or now shows another book and position; tasks use
	 * it to drop stale work.
	 */
	boolean imageViewReused(ImageToLoad imageToLoad) {
		String tag = imageViews.get(imageToLoad.imageView);
		return tag == null || !tag.equals(Utils.getKey(imageToLoad.bookID, imageToLoad.position));
	}
	
	boolean imageViewReusedOnline(ImageToLoadOnline imageToLoadOnline) {
		String tag = imageViews.get(imageToLoadOnline.imageView);
		// Same check for online requests, keyed by path instead of book ID.
		return tag == null || !tag.equals(Utils.getKey(imageToLoadOnline.path, imageToLoadOnline.position));
	}

	public void DisplayContentOnline(ImageView imageView, String path, String name, int position, Boolean cacheMemory, int height, int width) {
		Bitmap bitmap = null;
		
		if (cacheMemory) {
			imageViews.put(imageView, Utils.getKey(path, position));
			bitmap = memoryCache.get(Utils.getKey(path, position));
		}

		Boolean changMode = true;
		if (width != 0 && height != 0) {
			changMode = false;
		}
		
		// Unlike the offline path, a cache hit here does not resize the view's height.
		if (bitmap != null) {
			imageView.setImageBitmap(ConvertMode(bitmap, changMode));
		} else {
			queueImageOnline(path, name, position, imageView, cacheMemory, height, width, changMode);
			
			if (changMode) {
				switch (initialParams.getReadMode()) {
				case 1:
					imageView.setBackgroundColor(context.getResources().getColor(R.color.white));
					
					break;
				case 2:
					imageView.setBackgroundColor(context.getResources().getColor(R.color.black));
					
					break;
				case 3:
					imageView.setBackgroundColor(context.getResources().getColor(R.color.black));
					
					break;
					
				default:
					break;
				}
				
				imageView.setScaleType(ScaleType.CENTER);
				imageView.setImageResource(R.drawable.book_page);
			} else
				imageView.setImageResource(R.drawable.book_thumb);
		}
	}

	private void queueImageOnline(String path, String name, int position, ImageView imageView, Boolean cacheMemory, int height, int width, boolean changMode) {
		ImageToLoadOnline imageToLoadOnline = new ImageToLoadOnline(path, name, position, imageView, cacheMemory, height, width);
		if (cacheMemory) {
			executorServiceThumb.submit(new ImagesLoaderOnline(imageToLoadOnline, changMode));
		} else {
			executorService.submit(new ImagesLoaderOnline(imageToLoadOnline, changMode));
		}
	}

	/**
	 * Immutable request snapshot handed from the UI thread to a worker.
	 */
	private class ImageToLoad {
		int bookID;
		int position;
		ImageView imageView;
		Boolean cacheMemory;
		int height, width;

		public ImageToLoad(int BookID, int position, ImageView view, Boolean _cacheMemory, int py_height, int px_width) {
			bookID = BookID;
			this.position = position;
			imageView = view;
			cacheMemory = _cacheMemory;
			height = py_height;
			width = px_width;
		}
	}

	private class ImagesLoader implements Runnable {
		ImageToLoad imageToLoad;
		boolean changMode;

		public ImagesLoader(ImageToLoad imageToLoad, boolean _changMode) {
			this.imageToLoad = imageToLoad;
			changMode = _changMode;
		}

		@Override
		public void run() {
			// Cached requests skip work if the view was rebound before the task started;
			// non-cached ones always load.
			if (!imageToLoad.cacheMemory || !imageViewReused(imageToLoad)) {
				final Bitmap bitmap = getBitmap(imageToLoad);
				if (imageToLoad.cacheMemory) {
					// The bitmap is cached even if the view was rebound meanwhile, so a later
					// request for this key hits the cache; the second check then drops the stale
					// display.
					memoryCache.put(Utils.getKey(imageToLoad.bookID, imageToLoad.position), bitmap);
					if (imageViewReused(imageToLoad))
						return;
				}
				
				// View changes must happen on the UI thread, hence the post.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (imageToLoad.cacheMemory) {
							imageToLoad.imageView.getLayoutParams().height = (int) ( (float) bitmap.getHeight() / 
									( (float) bitmap.getWidth() / imageToLoad.imageView.getWidth() ) );
							if (context instanceof ReadOffline_Activity)
								ReadOffline_Activity.setWidthListView(context);
						}
						
						imageToLoad.imageView.setScaleType(ScaleType.FIT_CENTER);
						// The cache holds the unconverted bitmap and recoloring happens at each
						// display, so a read-mode change applies the next time the page is shown.
						imageToLoad.imageView.setImageBitmap(ConvertMode(bitmap, changMode));
					}
				});
			}
		}
	}
	
	/**
	 * Online request snapshot; name only picks the URL form.
	 */
	private class ImageToLoadOnline {
		String path, name;
		int position, height, width;
		ImageView imageView;
		Boolean cacheMemory;

		public ImageToLoadOnline(String path, String name, int position, ImageView view, Boolean _cacheMemory, int py_height, int px_width) {
			this.path = path;
			this.name = name;
			this.position = position;
			this.height = py_height;
			this.width = px_width;
			imageView = view;
			cacheMemory = _cacheMemory;
		}
	}

	private class ImagesLoaderOnline implements Runnable {
		ImageToLoadOnline imageToLoadOnline;
		boolean changMode;

		public ImagesLoaderOnline(ImageToLoadOnline imageToLoadOnline, Boolean _changMode) {
			this.imageToLoadOnline = imageToLoadOnline;
			changMode = _changMode;
		}

		@Override
		public void run() {
			// Same stale-view logic as the offline loader, keyed by path and position.
			if (!imageToLoadOnline.cacheMemory || !imageViewReusedOnline(imageToLoadOnline)) {
				final Bitmap bitmap = getBitmapOnline(imageToLoadOnline);
				if (imageToLoadOnline.cacheMemory) {
					memoryCache.put(Utils.getKey(imageToLoadOnline.path, imageToLoadOnline.position), bitmap);
					if (imageViewReusedOnline(imageToLoadOnline))
						return;
				}
				// A page that failed to download keeps its placeholder.
				if (bitmap == null)
					return;
				
				handler.post(new Runnable() {
					@Override
					public void run() {
						imageToLoadOnline.imageView.setScaleType(ScaleType.FIT_CENTER);
						imageToLoadOnline.imageView.setImageBitmap(ConvertMode(bitmap, changMode));
					}
				});
			}
		}
	}
	
	/**
	 * Divides the shorter side by its requested size and truncates: 1200x1800 with 300x400
	 * requested gives 1200 / 300 = 4. A result below 1 can occur, as 800x700 with 600x900
	 * requested gives 0, and BitmapFactory treats values below 1 as 1.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		
		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				inSampleSize = (int) ( (float) height / (float) reqHeight );
			} else {
				inSampleSize = (int) ( (float) width / (float) reqWidth );
			}
		}
		return inSampleSize;
	}
}
