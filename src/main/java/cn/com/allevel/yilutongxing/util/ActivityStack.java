/*
 * Keeps a static list of activities behind a lazily created singleton; callers add and remove
 * entries through the instance.
 */
package cn.com.allevel.yilutongxing.util;

import android.app.Activity;

import java.util.LinkedList;

/**
 * Activity堆栈
 */
public class ActivityStack {
    private static LinkedList<Activity> activities;
    private static ActivityStack instance;

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
            // The list is created together with the instance, so getInstance() must run before
            // addActivity or removeActivity touch it.
            activities = new LinkedList<>();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }
}
