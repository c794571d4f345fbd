/*
 * Converts between dp and pixels using the application's display density, rounding half up for
 * positive values.
 */
package cn.com.allevel.yilutongxing.util;

import cn.com.allevel.yilutongxing.TApp;

public class DensityUtils {

    public static int dpToPx(float dip) {
        // For example, at density 2.0, 10.3 dp gives (int)(20.6 + 0.5) = 21 px.
        return (int) (dip * TApp.getInstance().getResources().getDisplayMetrics().density
                + 0.5f);
    }

    public static int pxToDp(float px) {
        return (int) (px / TApp.getInstance().getResources().getDisplayMetrics().density
                + 0.5f);
    }

}
