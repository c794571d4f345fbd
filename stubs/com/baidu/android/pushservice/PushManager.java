// Stand-in for the push service's client (the vendor SDK is not served and needs its push servers).
// startWork answers with a bind result: a RECEIVE broadcast (method_bind) to this app's push receiver.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

public class PushManager {

    /** The bind result startWork answers with; tests may change them (a non-zero code is a failed bind). */
    public static int bindErrorCode = 0;
    public static String bindAppId = "push_app_1";
    public static String bindUserId = "push_user_1";
    public static String bindChannelId = "push_channel_1";
    /** The API key of the last startWork call, and how many calls there were. */
    public static String lastApiKey;
    public static int startWorkCount;

    public static void startWork(Context context, int loginType, String apiKey) {
        lastApiKey = apiKey;
        startWorkCount++;
        final Context appContext = context.getApplicationContext();
        final Intent intent = new Intent(FrontiaPushMessageReceiver.ACTION_RECEIVE)
                .setPackage(appContext.getPackageName())
                .putExtra(FrontiaPushMessageReceiver.EXTRA_METHOD, FrontiaPushMessageReceiver.METHOD_BIND)
                .putExtra(FrontiaPushMessageReceiver.EXTRA_ERROR_CODE, bindErrorCode)
                .putExtra(FrontiaPushMessageReceiver.EXTRA_APP_ID, bindAppId)
                .putExtra(FrontiaPushMessageReceiver.EXTRA_USER_ID, bindUserId)
                .putExtra(FrontiaPushMessageReceiver.EXTRA_CHANNEL_ID, bindChannelId)
                .putExtra(FrontiaPushMessageReceiver.EXTRA_REQUEST_ID, "request_" + startWorkCount);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                appContext.sendBroadcast(intent);
            }
        });
    }
}
