/*
 * Asks the user, through a lazily created singleton, whether to get a new version. Choosing 下载
 * opens the download URL with an ACTION_VIEW intent, so the browser or another handler fetches the
 * file; 取消 just closes the dialog.
 */
package cn.com.allevel.yilutongxing.util.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Offers a new app version, downloaded through the browser.
 */
public class AppUpdater {
    private static AppUpdater instance;

    public static AppUpdater getInstance() {
        if (instance == null) {
            instance = new AppUpdater();
        }
        return instance;
    }

    /**
     * Asks on the given activity; without an activity or a url nothing happens.
     */
    public void startUpdate(final String url, final Activity activity) {
        // A finishing activity cannot host a new dialog window, and an empty URL leaves nothing to
        // open, so both cases end the call silently.
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(url)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage("是否下载并安装新版本？")
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
