/*
 * Serves a caller-supplied list of views as ViewPager pages, using each view itself as the page
 * key, as isViewFromObject checks.
 */
package cn.com.allevel.yilutongxing.userInterface.detail;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

	List<View> views;

	public ViewPagerAdapter(List<View> views) {
		super();

		this.views = views;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		View view = views.get(position);
		// A view still attached elsewhere is detached first, because addView throws
		// IllegalStateException for a view that already has a parent.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}

		container.addView(views.get(position));

		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
