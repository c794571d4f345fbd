package cn.com.allevel.yilutongxing.util.helper;

import cn.com.allevel.yilutongxing.push.PushService;

/**
 * App-wide work after a login.
 */
public class AppStateManager {
    private static AppStateManager instance;

    public static AppStateManager getInstance() {
        if (instance == null) {
            instance = new AppStateManager();
        }
        return instance;
    }

    /**
     * Starts push registration (it binds only if not bound yet). Called on the main thread, which
     * PushService's Handler needs. Score polling starts on the next activity resume.
     */
    public void onUserLoggedIn() {
        PushService.getInstance().startPushDelayed(0);
    }
}
