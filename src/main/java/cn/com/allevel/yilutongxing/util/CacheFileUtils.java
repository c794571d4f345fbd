/*
 * Turns a key and a cache type into a file path inside a per-type cache directory. Each call
 * creates the directory if needed and opens a DiskCache on it, passing 1024 * 1024.
 */
package cn.com.allevel.yilutongxing.util;

import android.text.TextUtils;

import cn.com.allevel.yilutongxing.TApp;
import cn.com.allevel.yilutongxing.util.disk.DiskCache;

import java.io.File;

public class CacheFileUtils {

    private static final String TAG = "cn.com.allevel.yilutongxing.util.CacheFileUtils";

    public static String getTempFilePath(String key) {
        return getCacheFilePath(key, "tmp");
    }

    public static String getCacheFilePath(String key, String type) {
        // An empty or null key falls back to "error" and an empty type to "tmp", so a path is
        // still produced.
        if (TextUtils.isEmpty(key)) {
            key = "error";
        }

        if (TextUtils.isEmpty(type)) {
            type = "tmp";
        }
        TApp app = TApp.getInstance();
        File dir = DiskCache.getCacheFile(app, type);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        DiskCache cache = DiskCache.open(app, dir, 1024 * 1024);
        if (cache != null) {
            return cache.getFilePath(key);
        }
        // Null only when DiskCache.open gives no cache.
        return null;
    }
}
