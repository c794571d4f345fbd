package cn.com.allevel.yilutongxing.util;

import android.content.Context;
import android.preference.PreferenceManager;

public class PrefUtils {

    /**
     * The value stored under key in the default shared preferences, or null.
     */
    public static Object getValue(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getAll().get(key);
    }
}
