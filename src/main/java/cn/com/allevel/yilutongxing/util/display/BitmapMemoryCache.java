/*
 * Keeps bitmaps keyed by the ImageView showing them, in an access-ordered map, and tracks their
 * total byte size. Each put adjusts that running size and calls trimToSize. trimToSize evicts the
 * least recently accessed entries until the total fits maxSize, resets each evicted view to the
 * loading drawable and recycles its bitmap.
 */
package cn.com.allevel.yilutongxing.util.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BitmapMemoryCache
{
	private static final String      TAG         = "cn.com.allevel.yilutongxing.util.display.BitmapMemoryCache";

	private static BitmapMemoryCache instance;

	private Map<ImageView, Bitmap>   bitmapCache = Collections.synchronizedMap(new LinkedHashMap<ImageView, Bitmap>(
			10, 1.5f, true));
	private long                     currentSize = 0;
	private long                     maxSize     = 1000000; // 1MB

	private BitmapMemoryCache()
	{
		// An eighth of the heap limit, with a 5 MB floor applied in setMaxSize. For example, a 64
		// MB heap gives 8 MB, while a 32 MB heap's 4 MB is raised to 5 MB.
		setMaxSize(Runtime.getRuntime().maxMemory() / 8);
	}

	private long sizeOf(Bitmap bitmap)
	{
		if (bitmap == null)
		{
			return 0;
		}

		// Bytes per row times the number of rows gives the pixel storage size.
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	public static BitmapMemoryCache getInstance()
	{
		if (instance == null)
		{
			instance = new BitmapMemoryCache();
		}
		return instance;
	}

	private void trimToSize()
	{
		LogUtils.logWarning(TAG, "cache size=" + currentSize + " length=" + bitmapCache.size());

		if (currentSize > maxSize)
		{
			// Iterates from least to most recently accessed. Keys are gathered first and removed
			// afterwards, so the map is not changed during iteration.
			Iterator<Map.Entry<ImageView, Bitmap>> iter = bitmapCache.entrySet().iterator();
			List<ImageView> removeKeys = new ArrayList<ImageView>();
			while (iter.hasNext())
			{
				Map.Entry<ImageView, Bitmap> entry = iter.next();
				currentSize -= sizeOf(entry.getValue());
				removeKeys.add(entry.getKey());
				if (currentSize <= maxSize)
					break;
			}

			Bitmap bitmap;
			for (ImageView iv : removeKeys)
			{
				bitmap = bitmapCache.get(iv);
				bitmapCache.remove(iv);
				iv.setImageResource(R.drawable.img_loading);

				if (bitmap != null && !bitmap.isRecycled())
				{
					bitmap.recycle();
				}
			}
			LogUtils.logWarning(TAG, "Clean cache. New size " + bitmapCache.size());
		}
	}

	public void setMaxSize(long newSize)
	{
		if (newSize > 5242880L)
		{
			maxSize = newSize;
		}
		else
		{
			maxSize = 5242880L;
		}
		LogUtils.logWarning(TAG, "MemoryCache will use up to " + maxSize / 1024 / 1024 + "MB");
	}

	public void put(ImageView key, Bitmap value)
	{
		try
		{
			if (bitmapCache.containsKey(key))
			{
				// Replacing a view's entry first subtracts the old bitmap's size, so it is not
				// counted twice.
				currentSize -= sizeOf(bitmapCache.get(key));
			}
			bitmapCache.put(key, value);
			currentSize += sizeOf(value);

			trimToSize();
		}
		catch (Throwable th)
		{
			LogUtils.logException(TAG, th.getMessage(), th);
		}
	}

}
