package cn.com.allevel.yilutongxing.util;

import android.content.Context;

/**
 * Page and event statistics. No statistics service is wired, so the calls do nothing.
 */
public class PageStatManager {
    private static PageStatManager instance;

    public static PageStatManager getInstance() {
        if (instance == null) {
            instance = new PageStatManager();
        }
        return instance;
    }

    public void onPageResume(Context context, int pageId) {
    }

    public void recordEvent(Context context, int eventId) {
    }
}
