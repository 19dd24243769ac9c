package utils;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Thumbnail cache shared by the UI thread and the loader threads; least recently used entries go
 * first once the byte limit is passed. A null bitmap is kept as a miss.
 */
public class MemoryCache
{
	private final LinkedHashMap<String, Bitmap> cache = new LinkedHashMap<String, Bitmap>(16, 0.75f, true);
	private final long limit = Runtime.getRuntime().maxMemory() / 8;
	private long size = 0;

	public synchronized Bitmap get(String key)
	{
		return cache.get(key);
	}

	public synchronized void put(String key, Bitmap bitmap)
	{
		size -= sizeOf(cache.put(key, bitmap));
		size += sizeOf(bitmap);
		Iterator<Map.Entry<String, Bitmap>> iter = cache.entrySet().iterator();
		while (size > limit && iter.hasNext())
		{
			size -= sizeOf(iter.next().getValue());
			iter.remove();
		}
	}

	private static long sizeOf(Bitmap bitmap)
	{
		return bitmap == null ? 0 : (long) bitmap.getRowBytes() * bitmap.getHeight();
	}
}
