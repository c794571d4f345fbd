/*
 * Reads the screen width and sets or animates a View's size through its LayoutParams.
 * animateHeightTo and animateHeight both end in createHeightAnimator, whose listener rewrites the
 * height on every frame.
 */
package cn.com.allevel.yilutongxing.util;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import cn.com.allevel.yilutongxing.TApp;

public class ViewUtil
{

	@SuppressWarnings("unused")
	private static final String TAG = "cn.com.allevel.yilutongxing.util.ViewUtil";

	public static int getScreenWidth(Context context)
	{
		if (context == null || !(context instanceof Activity))
		{
			// Any non-Activity context, including null, is replaced by the app's current Activity,
			// because the window manager below is reached through an Activity cast.
			context = TApp.getInstance().getCurrentActivity();
		}

		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

		return dm.widthPixels;
	}

	public static void setLayoutSizeFloat(View v, float width, float height)
	{
		// The cast truncates toward zero, so 12.9f becomes 12.
		setLayoutSize(v, (int) width, (int) height);
	}

	public static void animateHeightTo(final View view, int toHeight)
	{
		animateHeight(view, view.getHeight(), toHeight);
	}

	public static void setLayoutSize(View v, int width, int height)
	{
		if (v == null) return;

		ViewGroup.LayoutParams params = v.getLayoutParams();
		if (params != null)
		{
			params.width = width;
			params.height = height;
		}
		else
		{
			// A view without params gets a new plain ViewGroup.LayoutParams carrying the requested
			// size.
			params = new ViewGroup.LayoutParams(width, height);
		}
		v.setLayoutParams(params);
	}

	public static void animateHeight(final View view, int from, int to)
	{
		createHeightAnimator(view, from, to).start();
	}
	public static ValueAnimator createHeightAnimator(final View view, int from, int to)
	{
		ValueAnimator valueAnimator = ValueAnimator.ofInt(from, to);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer) animation.getAnimatedValue();
				// Mutates the view's existing params, so the view must already have LayoutParams
				// when the animation runs.
				ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
				layoutParams.height = value;
				view.setLayoutParams(layoutParams);
			}
		});
		return valueAnimator;
	}

}
