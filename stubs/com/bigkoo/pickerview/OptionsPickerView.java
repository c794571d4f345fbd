// Stand-in for the option picker (the picker library is not served): a single-choice list dialog over the
// items' labels; tapping an item closes it and calls back onOptionsSelect(index, 0, 0).
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.ArrayList;

public class OptionsPickerView<T> {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private final Context context;
    private ArrayList<T> items = new ArrayList<T>();
    private int selected = 0;
    private OnOptionsSelectListener listener;

    public OptionsPickerView(Context context) {
        this.context = context;
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }

    public void setPicker(ArrayList<T> items) {
        this.items = items;
    }

    /** A list does not wrap around; accepted and ignored. */
    public void setCyclic(boolean cyclic) {
    }

    public void setSelectOptions(int option1) {
        this.selected = option1;
    }

    /**
     * The library shows scrolling wheels and calls back only when its confirm button is pressed;
     * this stub shows a platform list dialog and calls back on the first tap, with no confirm
     * step.
     */
    public void show() {
        CharSequence[] labels = new CharSequence[items.size()];
        for (int i = 0; i < labels.length; i++) {
            T item = items.get(i);
            String label = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText()
                    : String.valueOf(item);
            labels[i] = label == null ? "" : label;
        }
        new AlertDialog.Builder(context)
                .setSingleChoiceItems(labels, selected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        selected = which;
                        if (listener != null) {
                            listener.onOptionsSelect(which, 0, 0);
                        }
                    }
                })
                .show();
    }
}
