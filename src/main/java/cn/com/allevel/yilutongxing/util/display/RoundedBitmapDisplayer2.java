/*
 * Displayer that replaces the loaded bitmap with a circular crop before setting it. Unlike its
 * parent, it does not register the result in BitmapMemoryCache.
 */
package cn.com.allevel.yilutongxing.util.display;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class RoundedBitmapDisplayer2 extends CachingBitmapDisplayer
{

	// Crops the centre square of the bitmap and clips it to a circle
	private Bitmap toRoundedBitmap(Bitmap bitmap)
	{
		int srcWidth = bitmap.getWidth();
		int srcHeight = bitmap.getHeight();

		float left = 0;
		float top = 0;
		float right = 0;
		float bottom = 0;
		float roundPx = 0;
		int h = 0;
		if (srcWidth <= srcHeight)
		{
			h = srcWidth;
			roundPx = srcWidth / 2;
			// Example: a 100×160 bitmap gives h = 100, a source rect from y 30 to 130, and a
			// radius of 50. That radius turns the rounded rectangle into a circle.
			top = (srcHeight - srcWidth) / 2;
			bottom = srcHeight - top;
			right = srcWidth;
		}
		else
		{
			h = srcHeight;
			roundPx = srcHeight / 2;
			left = (srcWidth - srcHeight) / 2;
			right = srcWidth - left;
			bottom = srcHeight;
		}
		Bitmap output = Bitmap.createBitmap(h, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
		final Rect dst = new Rect(0, 0, h, h);
		final RectF dstF = new RectF(dst);

		paint.setAntiAlias(true);

		// Clears the output to fully transparent, so the corners outside the circle stay
		// see-through.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(dstF, roundPx, roundPx, paint);

		// SRC_IN keeps bitmap pixels only where the opaque circle was drawn, so the mask's own
		// colour never shows.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);

		return output;
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom)
	{
		Bitmap roundedBitmap = toRoundedBitmap(bitmap);
		imageAware.setImageBitmap(roundedBitmap);
	}

}
