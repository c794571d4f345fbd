package cn.com.allevel.yilutongxing.view.wheel.widget.adapters;

/** The items a wheel shows. */
public interface WheelViewAdapter {
    int getItemsCount();

    CharSequence getItemText(int index);
}
