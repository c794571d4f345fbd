/*
 * Parses a color string into an int, adding a missing leading "#"; null or empty input yields
 * white.
 */
package cn.com.allevel.yilutongxing.util;

import android.graphics.Color;
import android.text.TextUtils;

/**
 * 颜色转换工具
 */
public class ColorUtils {

    public static int parseColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return Color.WHITE;
        }

        // For example, "ff0000" becomes "#ff0000". A malformed string still reaches
        // Color.parseColor, which throws IllegalArgumentException.
        if (!color.startsWith("#")) {
            color = "#" + color;
        }

        return Color.parseColor(color);
    }
}
