/*
 * A tab cell that inflates an icon, title and red-dot layout into itself, reads its colors, icons
 * and text from XML attributes, and switches between a normal and a selected look. setSelected
 * stores the flag and redraws through updateState, which also shows the red dot when newsCount is
 * above zero. The icon and count setters only store their values, so they show on the next
 * setSelected call.
 */
package cn.com.allevel.yilutongxing.userInterface.main;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.allevel.yilutongxing.R;

public class MainTabView extends RelativeLayout {
    /**
     * Drawable resource ids for the two states, 0 until an XML attribute or a setter supplies one.
     */
    private int normalIconRes;
    private int selectedIconRes;
    /**
     * Only decides the red dot's visibility in updateState; any value above zero shows it.
     */
    private int newsCount = 0;
    private int normalTextColor;
    private int selectedTextColor;
    private boolean selected = false;
    private View redDot;
    private TextView titleView;
    private ImageView iconView;

    public MainTabView(Context context) {
        this(context, null);
    }

    public MainTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public ImageView getIcon() {
        return iconView;
    }

    public TextView getTitle() {
        return titleView;
    }

    public void setNewsCount(int newsCount) {
        this.newsCount = newsCount;
    }

    public void setNormalIconRes(int normalIconRes) {
        this.normalIconRes = normalIconRes;
    }

    /**
     * Overrides View.setSelected so that one call stores the flag and redraws the icon, text color
     * and dot together.
     */
    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        updateState();
    }

    public void setSelectedIconRes(int selectedIconRes) {
        this.selectedIconRes = selectedIconRes;
    }

    /**
     * Picks the icon and title color from selected, then shows the dot only for a positive count:
     * newsCount 3 shows it, 0 or -1 hides it. INVISIBLE keeps the dot's space in the layout, so
     * the icon and title do not shift.
     */
    private void updateState() {
        if (selected) {
            iconView.setImageResource(selectedIconRes);
            titleView.setTextColor(selectedTextColor);
        } else {
            iconView.setImageResource(normalIconRes);
            titleView.setTextColor(normalTextColor);
        }
        if (newsCount > 0) {
            redDot.setVisibility(VISIBLE);
        } else {
            redDot.setVisibility(INVISIBLE);
        }
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflating with this as the root attaches the cell's views to this layout, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.tabhost_itemcell, this);
        redDot = this.findViewById(R.id.redDot);
        redDot.setVisibility(INVISIBLE);
        iconView = findViewById(R.id.tabIcon);
        titleView = findViewById(R.id.tabTitle);
        // Defaults that stay in force when attrs is null or when the XML omits either color
        // attribute.
        normalTextColor = Color.DKGRAY;
        selectedTextColor = Color.BLACK;
        // attrs is null for the one-argument constructor, so a tab built in code gets no title
        // text or icons from here.
        if (attrs != null) {
            // Indices into R.styleable.MainTabView
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MainTabView);
            normalTextColor = a.getColor(R.styleable.MainTabView_normalTextColor, normalTextColor);
            selectedTextColor = a.getColor(R.styleable.MainTabView_selectedTextColor, selectedTextColor);
            normalIconRes = a.getResourceId(R.styleable.MainTabView_normalIcon, normalIconRes);
            selectedIconRes = a.getResourceId(R.styleable.MainTabView_selectedIcon, selectedIconRes);
            String text = a.getString(R.styleable.MainTabView_tabText);
            titleView.setText(text);
            // The TypedArray is recycled once every attribute has been read and must not be used
            // after this.
            a.recycle();
        }
        // Applies the initial unselected state, so the normal icon and color show before any
        // setSelected call.
        updateState();
    }
}
