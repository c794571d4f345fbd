/*
 * Image-loader displayer that sets the bitmap on the target. Only on Android versions before
 * Honeycomb, it also records the bitmap in BitmapMemoryCache under its ImageView, so the cache can
 * later evict and recycle it.
 */
package cn.com.allevel.yilutongxing.util.display;

import android.graphics.Bitmap;
import android.os.Build;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class CachingBitmapDisplayer implements BitmapDisplayer
{

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom)
	{
		imageAware.setImageBitmap(bitmap);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			if (imageAware.getWrappedView() instanceof ImageView)
			{
				BitmapMemoryCache.getInstance().put(((ImageView) imageAware.getWrappedView()),
						bitmap);
			}
		}
	}

}
