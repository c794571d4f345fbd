/*
 * Draws a vertical picker of adapter-supplied texts around one current index, with the current row
 * in the middle between two lines. Touch moves the index through setCurrentItem, which clamps it
 * to the adapter's range, redraws and tells the changing listeners. A drag counts whole item
 * heights, and a tap away from the middle row steps one item toward that side. Measuring, drawing
 * and touch all share one row height, derived from the 16sp text size.
 */
package cn.com.allevel.yilutongxing.view.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

import cn.com.allevel.yilutongxing.view.wheel.widget.adapters.WheelViewAdapter;

/**
 * A vertical wheel: it draws the visible items with the current one in the middle, highlighted,
 * and changes the current item by a vertical drag (one item per item height) or by a tap above
 * or below the middle (one item).
 */
public class WheelView extends View {

    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private int visibleItems = 5;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final int itemHeight;
    private final int touchSlop;

    private float downY;
    private float lastY;
    private boolean dragging;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics());
        itemPaint.setTextSize(textSize);
        itemPaint.setColor(Color.GRAY);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        currentPaint.setTextSize(textSize);
        currentPaint.setColor(Color.BLACK);
        currentPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.LTGRAY);
        // Each row is 2.2 text heights tall; at a text size of 20 pixels that is 44 pixels.
        itemHeight = (int) (textSize * 2.2f);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        viewAdapter = adapter;
        int count = getItemsCount();
        if (currentItem >= count) {
            // Pulls the index back inside the new item range without telling listeners; an empty
            // adapter leaves index 0.
            currentItem = Math.max(0, count - 1);
        }
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Moves to the index (kept in range) and tells the changing listeners when it changed. */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // Out-of-range requests stop at the ends: with 10 items, 12 becomes 9 and -3 becomes 0. A
        // clamp that lands on the current index notifies no one.
        index = Math.max(0, Math.min(count - 1, index));
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        invalidate();
        // Looping over a copy lets a listener add listeners during its callback without breaking
        // the loop.
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Asks for exactly the visible rows plus padding; resolveSize lets the parent's spec cap
        // or override that height.
        int height = resolveSize(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(),
                heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        int count = getItemsCount();
        int half = visibleItems / 2;
        // Rows are placed from the middle out: with 5 visible items half is 2, so rows current-2
        // to current+2 are drawn, and indices outside the adapter leave blank rows near the ends.
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            if (i < 0 || i >= count) {
                continue;
            }
            Paint paint = i == currentItem ? currentPaint : itemPaint;
            // Ascent is negative, so subtracting the mean of descent and ascent lowers the
            // baseline until the glyphs are centred on the row's middle.
            float baseline = centerY + (i - currentItem) * itemHeight
                    - (paint.descent() + paint.ascent()) / 2f;
            CharSequence text = viewAdapter.getItemText(i);
            canvas.drawText(text == null ? "" : text.toString(), centerX, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                dragging = false;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // The drag starts only once the finger leaves the slop; lastY still holds the down
                // position then, so the slop distance counts toward the first step.
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // Dragging up by one item height shows the next item.
                    int steps = (int) ((lastY - event.getY()) / itemHeight);
                    if (steps != 0) {
                        // Only whole items are consumed: moving up 100 pixels with 44-pixel rows
                        // gives 2 steps and moves lastY by 88, so 12 pixels carry into the next
                        // move. A downward drag truncates toward zero and gives negative steps.
                        lastY -= steps * itemHeight;
                        setCurrentItem(currentItem + steps);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    float fromCenter = event.getY() - getHeight() / 2f;
                    // Taps within half a row of the centre fall on the current item and change
                    // nothing.
                    if (Math.abs(fromCenter) > itemHeight / 2f) {
                        setCurrentItem(currentItem + (fromCenter > 0 ? 1 : -1));
                    }
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
