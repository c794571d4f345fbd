/*
 * Records the default display's pixel width and height in PreferenceHelper under "screen_width"
 * and "screen_height".
 */
package cn.com.allevel.yilutongxing.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenUtils {
    //保存屏幕宽高
    public static void saveScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // getMetrics reports the app-usable area, so the height may exclude system bars such as
        // the navigation bar.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        PreferenceHelper.getInstance().putInt("screen_width", metrics.widthPixels);
        PreferenceHelper.getInstance().putInt("screen_height", metrics.heightPixels);
    }

}
