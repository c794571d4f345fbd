package cn.com.allevel.yilutongxing;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Bundle;

import cn.com.allevel.yilutongxing.userInterface.AppActivity;
import cn.com.allevel.yilutongxing.util.PreferenceHelper;
import cn.com.allevel.yilutongxing.util.display.RoundedBitmapDisplayer2;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.UUID;

/**
 * The application: singleton, the last resumed activity, foreground state and the image options.
 */
public class TApp extends Application implements Application.ActivityLifecycleCallbacks {

    private static TApp instance;

    private Activity currentActivity;
    private boolean initialized;
    // Counts AppActivity instances alive in this process; hasLaunched is true while one exists.
    private int appActivities;
    // Activities resumed and not yet paused; 0 a second after a pause means the app went to the
    // background.
    private int resumedActivities;
    private volatile boolean appActive;
    private volatile boolean updateAvailable;
    private volatile boolean networkDisconnected;

    private DisplayImageOptions avatarOptions;
    private DisplayImageOptions backgroundOptions;

    public static TApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // A flag left over from a process that ended in the background must not trigger the
        // "returned from background" refresh on this cold start.
        PreferenceHelper.getInstance().putBoolean("is_background", false);
        initialized = true;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
        appActive = true;
    }

    /**
     * True once onCreate has finished, so every resume after it may run the background refresh.
     */
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * False on a cold start; true while an AppActivity exists in this process.
     */
    public boolean hasLaunched() {
        return appActivities > 0;
    }

    /**
     * Called 1 s after an activity pauses: if none has resumed since, the app is in the background.
     */
    public void checkBackgroundState() {
        if (resumedActivities == 0) {
            PreferenceHelper.getInstance().putBoolean("is_background", true);
            appActive = false;
        }
    }

    public boolean isAppActive() {
        return appActive;
    }

    public String createVisitorCode() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public void setUpdateAvailable(boolean updateAvailable) {
        this.updateAvailable = updateAvailable;
    }

    public boolean isNetworkDisconnected() {
        return networkDisconnected;
    }

    public void setNetworkDisconnected(boolean networkDisconnected) {
        this.networkDisconnected = networkDisconnected;
    }

    /**
     * Round avatars.
     */
    public DisplayImageOptions getAvatarDisplayOptions() {
        if (avatarOptions == null) {
            avatarOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer2()).build();
        }
        return avatarOptions;
    }

    /**
     * Square, for an image drawn as a background.
     */
    public DisplayImageOptions getBackgroundOptions() {
        if (backgroundOptions == null) {
            backgroundOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
        }
        return backgroundOptions;
    }

    // Both callers show an avatar.
    public DisplayImageOptions getDisplayOptions() {
        return getAvatarDisplayOptions();
    }

    public DisplayImageOptions getImageOptions() {
        return getAvatarDisplayOptions();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activity instanceof AppActivity) appActivities++;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedActivities++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumedActivities--;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity instanceof AppActivity) appActivities--;
    }
}
