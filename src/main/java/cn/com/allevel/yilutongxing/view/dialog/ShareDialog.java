/*
 * A bottom sheet of share targets. The constructor binds five platform buttons and cancel to
 * onClick, which maps the clicked id to a code from 1001 to 1005, dismisses the dialog and passes
 * that code to the listener. Cancel, or any other view, maps to 0, which closes the dialog without
 * calling the listener. Call showDialog rather than show to get the full-width bottom placement.
 */
package cn.com.allevel.yilutongxing.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.com.allevel.yilutongxing.R;

/**
 * Lets the user pick where to share; onShare gets the ShareUtils platform code.
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

    public interface OnShareListener {
        void onShare(int platform);
    }

    private OnShareListener listener;

    public ShareDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_share);
        findViewById(R.id.shareWeibo).setOnClickListener(this);
        findViewById(R.id.shareQQ).setOnClickListener(this);
        findViewById(R.id.shareWechat).setOnClickListener(this);
        findViewById(R.id.shareQZone).setOnClickListener(this);
        findViewById(R.id.shareMoments).setOnClickListener(this);
        findViewById(R.id.shareCancel).setOnClickListener(this);
    }

    public void setOnShareListener(OnShareListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the dialog across the bottom of the screen.
     */
    public void showDialog() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Full width, with the height wrapping the buttons, set on the window just before show so
        // the sheet spans the bottom of the screen.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // 1001 微博, 1002 QQ, 1003 微信, 1004 QQ空间, 1005 朋友圈 (ShareUtils)
        int platform = id == R.id.shareWeibo ? 1001 : id == R.id.shareQQ ? 1002 : id == R.id.shareWechat ? 1003
                : id == R.id.shareQZone ? 1004 : id == R.id.shareMoments ? 1005 : 0;
        // Dismissing first closes the dialog even when nothing is shared or no listener is set.
        dismiss();
        if (platform != 0 && listener != null) {
            listener.onShare(platform);
        }
    }
}
