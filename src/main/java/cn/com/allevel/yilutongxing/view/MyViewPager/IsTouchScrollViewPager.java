/*
 * Blocks user swipes when scrollable is false by refusing both to intercept and to handle touches,
 * while setCurrentItem and other page changes made from code keep working.
 */
package cn.com.allevel.yilutongxing.view.MyViewPager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** A ViewPager whose swiping by touch can be turned off; pages still change from code. */
public class IsTouchScrollViewPager extends ViewPager {

    private boolean scrollable = true;

    public IsTouchScrollViewPager(Context context) {
        super(context);
    }

    public IsTouchScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsScrollble(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuits: when disabled, the superclass never sees the event, so the pager neither
        // takes touches from its pages nor starts a drag.
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable && super.onTouchEvent(ev);
    }
}
