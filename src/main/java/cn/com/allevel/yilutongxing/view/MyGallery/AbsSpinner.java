package cn.com.allevel.yilutongxing.view.MyGallery;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;

/**
 * An abstract base class for spinner widgets.
 */
public abstract class AbsSpinner extends AdapterView<SpinnerAdapter> {
    SpinnerAdapter adapter;

    int spinnerLeftPadding = 0;
    int spinnerTopPadding = 0;
    int spinnerRightPadding = 0;
    int spinnerBottomPadding = 0;

    Rect spinnerPadding = new Rect();

    /**
     * Holds views keyed by adapter position so measuring and layout can reuse them.
     */
    RecycleBin recycleBin;

    private DataSetObserver dataSetObserver;

    /**
     * Temporary frame to hold a child View's frame rectangle.
     */
    private Rect hitRect;

    /** Used when layout we are in modifies the selected View's size */
    boolean blockLayoutRequests;

    View placeholderView;

    /**
     * Last specs passed to onMeasure, kept so later layout can measure children with them.
     */
    int widthMeasureSpec;
    int heightMeasureSpec;

    public AbsSpinner(Context context) {
        super(context);

        placeholderView = null;
        recycleBin = new RecycleBin();

        initSpinner();
    }

    public AbsSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        placeholderView = null;
        recycleBin = new RecycleBin();

        initSpinner();
    }

    /**
     * Focusable so the spinner can take key input; setWillNotDraw(false) lets onDraw run.
     */
    private void initSpinner() {
        setFocusable(true);
        setWillNotDraw(false);
    }

    /**
     * Removes all views and clears the selection.
     */
    final void resetList() {
        // Clearing dataChanged and needSync drops any pending restore sync. Long.MIN_VALUE marks
        // no old row.
        dataChanged = false;
        needSync = false;
        removeAllViewsInLayout();
        oldSelectedPosition = INVALID_POSITION;
        oldSelectedRowId = INVALID_ROW_ID;
        setSelectedPositionInt(INVALID_POSITION);
        setNextSelectedPositionInt(INVALID_POSITION);
        invalidate();
    }

    /**
     * The Adapter is used to provide the data which backs this Spinner.
     *
     * @param adapter The SpinnerAdapter that will supply data to this Spinner.
     */
    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        if (this.adapter != null) {
            // Unregister before replacing; otherwise the old adapter keeps notifying this view.
            this.adapter.unregisterDataSetObserver(dataSetObserver);
            resetList();
        }

        this.adapter = adapter;

        oldSelectedPosition = INVALID_POSITION;
        oldSelectedRowId = INVALID_ROW_ID;

        if (this.adapter != null) {
            // oldItemCount must be captured before itemCount is overwritten.
            oldItemCount = itemCount;
            itemCount = adapter.getCount();
            checkFocus();

            dataSetObserver = new AdapterDataSetObserver();
            this.adapter.registerDataSetObserver(dataSetObserver);

            // The first item is selected when the adapter has data, otherwise -1.
            int position = itemCount > 0 ? 0 : INVALID_POSITION;

            setSelectedPositionInt(position);
            setNextSelectedPositionInt(position);

            if (itemCount == 0) {
                // Nothing selected
                checkSelectionChanged();
            }

        } else {
            checkFocus();
            resetList();
            // Nothing selected
            checkSelectionChanged();
        }

        requestLayout();
    }

    /**
     * Jump directly to a specific item in the adapter data.
     */
    @Override
    public final void setSelection(int position) {
        // Only the pending position is set; the actual selection changes in the next layout.
        setNextSelectedPositionInt(position);
        requestLayout();
        invalidate();
    }

    abstract void layout(int delta, boolean animate);

    @Override
    public final View getSelectedView() {
        if (itemCount > 0 && selectedPosition >= 0) {
            // Children are indexed from firstPosition: with selectedPosition 7 and firstPosition 5
            // this is child 2.
            return getChildAt(selectedPosition - firstPosition);
        } else {
            return null;
        }
    }

    /**
     * Override to prevent spamming ourselves with layout requests
     * as we place views
     *
     */
    @Override
    public final void requestLayout() {
        // Requests are dropped while blockLayoutRequests is true, as around setLayoutParams in
        // onMeasure.
        if (!blockLayoutRequests) {
            super.requestLayout();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final SpinnerAdapter getAdapter() {
        return adapter;
    }

    @Override
    public final int getCount() {
        return itemCount;
    }

    /**
     * Maps a point to a position in the list.
     *
     * @param x X in local coordinate
     * @param y Y in local coordinate
     * @return The position of the item which contains the specified point, or
     *         -1 if the point does not intersect an item.
     */
    public final int pointToPosition(int x, int y) {
        // hitRect is allocated once and reused on later calls.
        Rect frame = hitRect;
        if (frame == null) {
            hitRect = new Rect();
            frame = hitRect;
        }

        final int count = getChildCount();
        // Walks from the last child backwards so the child drawn on top wins where frames overlap.
        // Invisible children are skipped.
        for (int i = count - 1; i >= 0; i--) {
            final View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE) {
                child.getHitRect(frame);
                if (frame.contains(x, y)) {
                    return firstPosition + i;
                }
            }
        }
        return INVALID_POSITION;
    }

    protected int getChildHeight(View child) {
        return child.getMeasuredHeight();
    }

    protected int getChildWidth(View child) {
        return child.getMeasuredWidth();
    }

    /**
     * Puts all current children into the recycle bin, keyed by adapter position.
     */
    final void recycleAllViews() {
        final int childCount = getChildCount();
        final RecycleBin recycleBin = this.recycleBin;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // The key is the adapter position, firstPosition + i, not the child index.
            recycleBin.put(firstPosition + i, child);
        }
    }

    @Override
    final void handleDataChanged() {
        super.handleDataChanged();
    }

    /**
     * Figure out the size of this view.
     *
     * @param widthMeasureSpec Width MeasureSpec.
     * @param heightMeasureSpec Height MeasureSpec.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View selectedView;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        // Padding is the larger of the view padding and the spinner padding
        spinnerPadding.left = getPaddingLeft() > spinnerLeftPadding ? getPaddingLeft() : spinnerLeftPadding;
        spinnerPadding.top = getPaddingTop() > spinnerTopPadding ? getPaddingTop() : spinnerTopPadding;
        spinnerPadding.right = getPaddingRight() > spinnerRightPadding ? getPaddingRight() : spinnerRightPadding;
        spinnerPadding.bottom = getPaddingBottom() > spinnerBottomPadding ? getPaddingBottom() : spinnerBottomPadding;

        // Pending data changes are applied before the selection is read, so the position matches
        // the current adapter.
        if (dataChanged) {
            handleDataChanged();
        }

        int preferredHeight = 0;
        int preferredWidth = 0;
        boolean needsMeasuring = true;

        int selectedPosition = getSelectedItemPosition();
        if (selectedPosition >= 0 && adapter != null) {
            // Try looking in the recycle bin first
            selectedView = recycleBin.getScrapView(selectedPosition);
            // Ask the adapter only when the bin has no view for this position.
            if (selectedView == null) {
                selectedView = adapter.getView(selectedPosition, null, this);
            }

            if (selectedView != null) {
                // Put in recycler for re-measuring and/or layout
                recycleBin.put(selectedPosition, selectedView);
            }

            if (selectedView != null) {
                if (selectedView.getLayoutParams() == null) {
                    // setLayoutParams requests a layout; blocking it avoids a redundant pass while
                    // already measuring.
                    blockLayoutRequests = true;
                    selectedView.setLayoutParams(generateDefaultLayoutParams());
                    blockLayoutRequests = false;
                }
                measureChild(selectedView, widthMeasureSpec, heightMeasureSpec);

                // A child 100 px high with 8 px top and 8 px bottom padding gives 116.
                preferredHeight = getChildHeight(selectedView) + spinnerPadding.top + spinnerPadding.bottom;
                preferredWidth = getChildWidth(selectedView) + spinnerPadding.left + spinnerPadding.right;

                needsMeasuring = false;
            }
        }

        if (needsMeasuring) {
            // No views -- just use padding
            preferredHeight = spinnerPadding.top + spinnerPadding.bottom;
            if (widthMode == MeasureSpec.UNSPECIFIED) {
                preferredWidth = spinnerPadding.left + spinnerPadding.right;
            }
        }

        preferredHeight = Math.max(preferredHeight, getSuggestedMinimumHeight());
        preferredWidth = Math.max(preferredWidth, getSuggestedMinimumWidth());

        int heightSize = resolveSize(preferredHeight, heightMeasureSpec);
        int widthSize = resolveSize(preferredWidth, widthMeasureSpec);

        setMeasuredDimension(widthSize, heightSize);
        // Stored after measuring so later layout uses the same specs.
        this.heightMeasureSpec = heightMeasureSpec;
        this.widthMeasureSpec = widthMeasureSpec;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        /*
         * Views added programmatically don't have LayoutParams, so a
         * generic set of layout params is created here.
         */
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Records the state of the {@link AbsSpinner}: the id of the selected
     * item and its position.
     */
    static class SavedState extends BaseSavedState {
        long selectedId;
        int position;

        /**
         * @param superState
         *            The state of the superclass of this view
         */
        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // Reads must match writeToParcel in order: long first, then int.
            selectedId = in.readLong();
            position = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeLong(selectedId);
            out.writeInt(position);
        }

        @Override
        public String toString() {
            return "AbsSpinner.SavedState{" + Integer.toHexString(System.identityHashCode(this))
                    + " selectedId=" + selectedId + " position=" + position + "}";
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new android.os.Parcelable.Creator() {
            public SavedState readFromParcel(Parcel parcel) {
                return new SavedState(parcel);
            }

            public SavedState[] newArrayHelper(int i) {
                return new SavedState[i];
            }

            @Override
            public Object createFromParcel(Parcel parcel) {
                return readFromParcel(parcel);
            }

            @Override
            public Object[] newArray(int i) {
                return newArrayHelper(i);
            }

        };
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Assumes the state came from onSaveInstanceState; any other Parcelable throws
        // ClassCastException.
        SavedState ss = (SavedState) state;

        super.onRestoreInstanceState(ss.getSuperState());

        // Only a non-negative row id starts a sync. dataChanged and needSync make the next layout
        // look up the row by syncRowId, with syncPosition as the position.
        if (ss.selectedId >= 0) {
            dataChanged = true;
            needSync = true;
            syncRowId = ss.selectedId;
            syncPosition = ss.position;
            syncMode = SYNC_SELECTED_POSITION;
            requestLayout();
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.selectedId = getSelectedItemId();
        // Position is saved only when a row id exists; otherwise -1.
        if (ss.selectedId >= 0) {
            ss.position = getSelectedItemPosition();
        } else {
            ss.position = INVALID_POSITION;
        }
        return ss;
    }

    /**
     * Careful, we're a RecycleBin that has no limit on how much is stored, and
     * no sorting of any kind!
     */
    class RecycleBin {

        /**
         * One view per position; put replaces any view already stored there.
         */
        private final SparseArray<View> views;

        RecycleBin() {
            views = new SparseArray<View>();
        }

        /**
         * @return A previously scrapped view at position or null if none
         *         exists.
         */
        View getScrapView(int position) {
            final View result = views.get(position);
            if (result != null) {
                // A scrap view is handed out only once; taking it removes it from the bin.
                views.delete(position);
            }
            return result;
        }

        /**
         * Empty the bin, removing the detached views it holds.
         */
        void clear() {
            final SparseArray<View> views = this.views;
            final int count = views.size();
            for (int i = 0; i < count; i++) {
                final View view = views.valueAt(i);
                if (view != null) {
                    // Stored views are detached children, so they are removed from this parent
                    // before the bin is emptied.
                    removeDetachedView(view, true);
                }
            }
            views.clear();
        }

        /**
         * Adds a previously scrapped view to the heap, keyed by position.
         */
        public void put(int position, View v) {
            views.put(position, v);
        }
    }
}
