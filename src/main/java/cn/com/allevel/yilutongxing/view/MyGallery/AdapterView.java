package cn.com.allevel.yilutongxing.view.MyGallery;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * The adapter-backed view group {@link AbsSpinner} builds on: it keeps the item count and the
 * selected and next-selected positions with their row ids.
 */
public abstract class AdapterView<T extends Adapter> extends ViewGroup {

    public static final int INVALID_POSITION = -1;
    public static final long INVALID_ROW_ID = Long.MIN_VALUE;

    /** Sync modes: keep the selected row. */
    static final int SYNC_SELECTED_POSITION = 0;

    /** Adapter position of the first child view. */
    int firstPosition = 0;

    int itemCount;
    int oldItemCount;

    int selectedPosition = INVALID_POSITION;
    long selectedRowId = INVALID_ROW_ID;
    int nextSelectedPosition = INVALID_POSITION;
    long nextSelectedRowId = INVALID_ROW_ID;
    int oldSelectedPosition = INVALID_POSITION;
    long oldSelectedRowId = INVALID_ROW_ID;

    /** True when the adapter's data changed since the last layout. */
    boolean dataChanged;

    /** True when the next layout should look up the row syncRowId (restored state). */
    boolean needSync = false;
    long syncRowId = INVALID_ROW_ID;
    int syncPosition;
    int syncMode;

    public AdapterView(Context context) {
        super(context);
    }

    public AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);

    public abstract View getSelectedView();

    public abstract void setSelection(int position);

    public int getCount() {
        return itemCount;
    }

    public int getSelectedItemPosition() {
        return nextSelectedPosition;
    }

    public long getSelectedItemId() {
        return nextSelectedRowId;
    }

    public long getItemIdAtPosition(int position) {
        T adapter = getAdapter();
        return (adapter == null || position < 0 || position >= adapter.getCount())
                ? INVALID_ROW_ID : adapter.getItemId(position);
    }

    /** Focusable only while there are items to choose from. */
    void checkFocus() {
        T adapter = getAdapter();
        setFocusable(adapter != null && adapter.getCount() > 0);
    }

    /** Records the selection as seen, once it differs from the last one recorded. */
    void checkSelectionChanged() {
        if (selectedPosition != oldSelectedPosition || selectedRowId != oldSelectedRowId) {
            oldSelectedPosition = selectedPosition;
            oldSelectedRowId = selectedRowId;
        }
    }

    void setSelectedPositionInt(int position) {
        selectedPosition = position;
        selectedRowId = getItemIdAtPosition(position);
    }

    void setNextSelectedPositionInt(int position) {
        nextSelectedPosition = position;
        nextSelectedRowId = getItemIdAtPosition(position);
        // A pending restore follows the newly chosen row.
        if (needSync && syncMode == SYNC_SELECTED_POSITION && position >= 0) {
            syncPosition = position;
            syncRowId = nextSelectedRowId;
        }
    }

    /** Brings the selection back in range of the adapter's current items. */
    void handleDataChanged() {
        final int count = itemCount;
        int position = INVALID_POSITION;
        if (count > 0) {
            if (needSync) {
                needSync = false;
                position = findRow(syncRowId, syncPosition);
            }
            if (position < 0) {
                position = Math.max(0, Math.min(count - 1, nextSelectedPosition));
            }
        }
        setNextSelectedPositionInt(position);
        setSelectedPositionInt(position);
        checkSelectionChanged();
    }

    /** The position of the row with the id, searching from the guess; the guess (in range) if none. */
    private int findRow(long rowId, int guess) {
        T adapter = getAdapter();
        guess = Math.max(0, Math.min(itemCount - 1, guess));
        if (adapter == null || rowId == INVALID_ROW_ID) {
            return guess;
        }
        for (int i = 0; i < itemCount; i++) {
            if (adapter.getItemId(i) == rowId) {
                return i;
            }
        }
        return guess;
    }

    /** Follows the adapter: a change marks the data changed and asks for a new layout. */
    class AdapterDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            dataChanged = true;
            oldItemCount = itemCount;
            itemCount = getAdapter().getCount();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            dataChanged = true;
            oldItemCount = itemCount;
            itemCount = 0;
            setSelectedPositionInt(INVALID_POSITION);
            setNextSelectedPositionInt(INVALID_POSITION);
            checkSelectionChanged();
            requestLayout();
        }
    }
}
