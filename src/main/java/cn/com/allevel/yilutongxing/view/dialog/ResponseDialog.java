/*
 * A title-less dialog built from dialog_response, with one OK button that dismisses it. setData
 * copies the title and text from a ResponseMap into its two text views, so call it before or while
 * the dialog is shown.
 */
package cn.com.allevel.yilutongxing.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.model.jsonModel.ResponseMap;

/**
 * Shows the title and text the server sends with a refused vote (code 223).
 */
public class ResponseDialog extends Dialog {

    public ResponseDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_response);
        findViewById(R.id.responseOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Expects a non-null map; a null title or text shows as an empty line.
     */
    public void setData(ResponseMap data) {
        ((TextView) findViewById(R.id.responseTitle)).setText(data.getTitle());
        ((TextView) findViewById(R.id.responseText)).setText(data.getText());
    }
}
