/*
 * Lazily created singleton that posts a report of an object, given by type and id, to the report
 * endpoint. It shows the server message as a toast on status 200.
 */
package cn.com.allevel.yilutongxing.util.helper;

import android.content.Context;

import cn.com.allevel.yilutongxing.http.HttpAsyncTask;
import cn.com.allevel.yilutongxing.http.HttpRequest;
import cn.com.allevel.yilutongxing.http.ResultCallback;

public class ReportManager {
    private static ReportManager instance;

    public static ReportManager getInstance() {
        if (instance == null) {
            instance = new ReportManager();
        }
        return instance;
    }

    /**
     * @param context  上下文
     * @param type     举报的类型
     * @param objectId 举报的对象的id
     */
    public void reportItem(final Context context, int type, long objectId) {
        // The context is used both for the request and, later, for the toast.
        HttpAsyncTask task = new HttpAsyncTask(HttpRequest.HttpMethod.POST, "/report", context);
        task.addParam("objectId", objectId);
        task.addParam("type", type);
        task.execute();
        task.setListener(new ResultCallback() {
            @Override
            public void onResult(int status, String msg, String jsonString, Object tag) {
                // Any other status gives no feedback, and a 200 reply with an empty msg shows
                // nothing either.
                if (status == 200) {
                    ToastUtil.getInstance().showToast(context, msg);
                }
            }
        });
    }


}
