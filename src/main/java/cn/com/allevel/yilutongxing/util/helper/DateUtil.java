/*
 * Formats a string of epoch milliseconds as a date string, using yyyy-MM-dd when no pattern is
 * given.
 */
package cn.com.allevel.yilutongxing.util.helper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    public static String formatTimestamp(String timestamp, String pattern) {
        if (timestamp == null || timestamp.isEmpty() || timestamp.equals("null")) {
            return "";
        }
        if (pattern == null || pattern.isEmpty()) {
            pattern = "yyyy-MM-dd";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        // Non-numeric text makes Long.valueOf throw NumberFormatException; the date uses the
        // default time zone.
        return sdf.format(new Date(Long.valueOf(timestamp)));
    }
}
