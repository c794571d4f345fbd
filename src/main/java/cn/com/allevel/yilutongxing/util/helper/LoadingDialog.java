/*
 * Shows a modal spinner dialog with a message. create builds it from the loading style and layout,
 * and each time the window gains focus the image spins and the message text is set. A static field
 * holds the most recently created dialog, while each dialog keeps its own message and views.
 */
package cn.com.allevel.yilutongxing.util.helper;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.allevel.yilutongxing.R;

public class LoadingDialog extends Dialog {
    private static LoadingDialog instance;

    private String message = "加载中...";
    /**
     * Nothing here reassigns it, so the two-argument create makes a cancelable dialog.
     */
    private static boolean defaultCancelable = true;

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }


    public static LoadingDialog create(Context context, String message) {
        return create(context, message, defaultCancelable);
    }

    /**
     * Each call builds a new dialog and replaces the static instance. Cancel on touch
     * outside is enabled whatever cancelable is.
     */
    public static LoadingDialog create(Context context, String message, boolean cancelable) {
        if (instance != null) {
            instance = null;
        }
        instance = new LoadingDialog(context, R.style.my_loading_dialog);
        instance.setContentView(R.layout.progress_dialog_style);
        instance.setCancelable(cancelable);
        // Each dialog shows the message it was created with.
        instance.message = message;
        instance.setCanceledOnTouchOutside(true);
        // Changes the live window attributes in place so the dialog is centred on screen.
        instance.getWindow().getAttributes().gravity = Gravity.CENTER;
        return instance;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Any call to create leaves this non-null, so the check only skips the setup when no
        // dialog was ever built through create.
        if (instance == null) {
            return;
        }
        // 得到加载view
        ImageView imageView = (ImageView) findViewById(R.id.ivProgressDialog);

        /**
         * 参数1：从什么角度开始旋转
         * 参数2：转到什么角度
         * 参数3：确定x轴坐标的类型，有ABSOLUTE绝对坐标、RELATIVE相对于自身坐标、RELATIVE_TO_PARENT相对于父控件的坐标
         * 参数4：确定x轴的值，如果tpye值为ABSOLUTE则租value值为绝对像素值，如果type为RELATIVE或RELATIVE_TO_PARENT则value值为百分比，1代表100%
         * 参数5：确定y轴坐标的类型，有ABSOLUTE绝对坐标、RELATIVE相对于自身坐标、RELATIVE_TO_PARENT相对于父控件的坐标
         * 参数6：确定y轴的值，如果tpye值为ABSOLUTE则租value值为绝对像素值，如果type为RELATIVE或RELATIVE_TO_PARENT则value值为百分比，1代表100%
         */
        Animation rotateAnim = new RotateAnimation(0f,
                -360 * 10f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // 匀速旋转
        rotateAnim.setDuration(5000);
        // Turns from 0 to -3600 degrees about the image centre over 5000 ms: ten counter-clockwise
        // turns at a constant 720 degrees per second.
        rotateAnim.setInterpolator(new LinearInterpolator());
        // 永远旋转
        rotateAnim.setRepeatCount(Animation.INFINITE);
        // 开始动画
        imageView.startAnimation(rotateAnim);


        // 提示的文本
        TextView textView = (TextView) findViewById(R.id.tvProgressDialogMsG);
        // This runs on every focus gain, so the animation restarts and the text is set again each
        // time.
        textView.setText(message);
    }
}
