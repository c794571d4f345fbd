/*
 * Sends like and unlike requests for a comment to the same praise endpoint; they differ only in
 * the type parameter, 1 for like and 0 for unlike, and in the icon shown. Each shows a loading
 * dialog and posts the request. The callback closes the dialog, then on status 200 swaps the icon
 * and shows the given count, and otherwise toasts the error message.
 */
package cn.com.allevel.yilutongxing.util.helper;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.http.HttpAsyncTask;
import cn.com.allevel.yilutongxing.http.HttpRequest;
import cn.com.allevel.yilutongxing.http.ResultCallback;

public class PraiseHelper {
    public static void like(final Context context, long id, final ImageView imageView, final TextView textView, final long count) {
        final LoadingDialog dialog = LoadingDialog.create(context, "加载中...");
        dialog.show();
        HttpAsyncTask task = new HttpAsyncTask(HttpRequest.HttpMethod.POST, "/itemComment/praise/", context);
        task.addParam("itemCommentId", id);
        task.addParam("type", 1);
        task.setListener(new ResultCallback() {
            @Override
            public void onResult(int status, String errorMsg, String jsonString, Object tag) {
                // Closed before the status check, so the dialog also goes away when the request
                // fails.
                dialog.cancel();
                if (status == 200) {
                    imageView.setImageResource(R.drawable.ic_story_like_p);
                    // The count is shown exactly as passed in; it is not incremented here, so the
                    // caller supplies the new total.
                    textView.setText("" + count);
                } else {
                    // An empty or null errorMsg shows nothing, because ToastUtil ignores empty
                    // text.
                    ToastUtil.getInstance().showToast(context, errorMsg);
                }
            }
        });
        task.execute();
    }

    public static void unlike(final Context context, long id, final ImageView imageView, final TextView textView, final long count) {
        final LoadingDialog dialog = LoadingDialog.create(context, "加载中...");
        dialog.show();
        HttpAsyncTask task = new HttpAsyncTask(HttpRequest.HttpMethod.POST, "/itemComment/praise/", context);
        task.addParam("itemCommentId", id);
        task.addParam("type", 0);
        task.setListener(new ResultCallback() {
            @Override
            public void onResult(int status, String errorMsg, String jsonString, Object tag) {
                dialog.cancel();
                if (status == 200) {
                    imageView.setImageResource(R.drawable.ic_story_like_n);
                    // Shows the unselected icon and the count as passed in.
                    textView.setText("" + count);
                } else {
                    ToastUtil.getInstance().showToast(context, errorMsg);
                }
            }
        });
        task.execute();
    }


}
