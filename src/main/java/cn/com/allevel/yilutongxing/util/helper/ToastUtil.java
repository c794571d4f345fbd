/*
 * Keeps one static Toast and the context it was made from, so repeated messages replace each other
 * rather than queue up.
 */
package cn.com.allevel.yilutongxing.util.helper;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtil {
    private static ToastUtil instance;
    private static Toast toast;
    private static Context context;

    public static ToastUtil getInstance() {
        if (instance == null) {
            instance = new ToastUtil();
        }
        return instance;
    }


    public void showToast(Context context, final String msg) {
        // Null or empty messages are ignored.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // The stored toast is reused only when the new context has the same class as the last one.
        // Otherwise the old toast is cancelled and a new one is made and kept with its context.
        if (ToastUtil.context != null) {
            if (ToastUtil.context.getClass().equals(context.getClass())) {
                toast.setText(msg);
                toast.setDuration(Toast.LENGTH_SHORT);
            } else {
                toast.cancel();
                toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                ToastUtil.context = context;
            }
        } else {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            ToastUtil.context = context;
        }
        toast.show();
    }

    public void cancelToast() {
        // Does nothing if no toast has been shown yet.
        if (toast != null) {
            toast.cancel();
        }
    }

}
