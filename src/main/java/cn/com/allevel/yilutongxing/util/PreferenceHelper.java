/*
 * Wraps the "sp_name_for_cookie" SharedPreferences in a lazy singleton with typed getters and
 * setters. Each setter ignores null or empty keys and writes synchronously with commit(),
 * returning only after the write completes. Getters return null, false or 0 for an empty key or a
 * missing value. clearValue stores an empty string instead of removing the key.
 */
package cn.com.allevel.yilutongxing.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.com.allevel.yilutongxing.TApp;

public class PreferenceHelper {

    private static PreferenceHelper helper;

    private SharedPreferences prefs;

    private PreferenceHelper() {
        // The preferences are opened once, and every instance method shares this handle.
        prefs = TApp.getInstance().getSharedPreferences("sp_name_for_cookie", Context.MODE_PRIVATE);
    }

    /**
     * Lazy singleton; TApp.getInstance() must be available on the first call.
     */
    public static PreferenceHelper getInstance() {
        if (helper == null) {
            helper = new PreferenceHelper();
        }
        return helper;
    }

    public String getString(String key) {
        if (!TextUtils.isEmpty(key)) {
            return prefs.getString(key, null);
        }
        return null;
    }

    public void putInt(String key, int value) {
        if (!TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(key, value);
            // Unlike the apply() calls in LoginManager, commit() blocks the calling thread until
            // the write finishes.
            editor.commit();
        }
    }

    public void putLong(String key, long value) {
        if (!TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(key, value);
            editor.commit();
        }
    }

    public void putString(String key, String value) {
        if (!TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    public void putBoolean(String key, boolean value) {
        if (!TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    public boolean getBoolean(String key) {
        if (!TextUtils.isEmpty(key)) {
            return prefs.getBoolean(key, false);
        }
        return false;
    }

    public long getLong(String key) {
        if (!TextUtils.isEmpty(key)) {
            // A missing key reads as 0, so a stored 0 and an absent key cannot be told apart.
            return prefs.getLong(key, 0);
        }
        return 0;
    }

    public void clearValue(String key) {
        // Afterwards getString returns "" rather than null, so callers that test only for null
        // still see a value.
        putString(key, "");
    }

}
