/*
 * Supplies a ViewPager with pages from a caller-owned list of views, using each view itself as the
 * page key, so adding, removing and matching a page all refer to the same list entry.
 */
package cn.com.allevel.yilutongxing.userInterface.center;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ad viewPager
 */
public class BannerPagerAdapter extends PagerAdapter {
    List<View> pageViews;

    public BannerPagerAdapter(List<View> pageViews) {
        this.pageViews = pageViews;
    }

    @Override
    public void destroyItem(ViewGroup container, int index, Object object) {
        container.removeView(pageViews.get(index));
    }


    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int index) {
        View view = pageViews.get(index);
        // A view may still be attached from an earlier instantiate, so it is detached first,
        // because addView throws for a child that already has a parent.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(pageViews.get(index));
        return pageViews.get(index);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
