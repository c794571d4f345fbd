/*
 * Routes log calls to android.util.Log. Only the error-level methods write anything; the debug,
 * trace and warning bodies are empty, so logInfo produces no output.
 */
package cn.com.allevel.yilutongxing.util;

import android.util.Log;

import cn.com.allevel.yilutongxing.TApp;

public class LogUtils {

    public static void logInfo(String content) {
        logTrace(TApp.getInstance().getPackageName(), content);
    }

    public static void logDebug(String tag, String content) {
    }

    public static void logException(String tag, String content, Throwable e) {
        // Both the message and the throwable must be non-null, or the call is dropped.
        if (content != null && e != null) {
            Log.e(tag, content, e);
        }
    }

    /**
     * The application's package name serves as the tag.
     */
    public static void logPackageError(String content) {
        logError(TApp.getInstance().getPackageName(), content);
    }

    public static void logTrace(String tag, String content) {
    }

    public static void logWarning(String tag, String content) {
    }

    public static void logError(String tag, String content) {
        if (content != null) {
            Log.e(tag, content);
        }
    }
}
