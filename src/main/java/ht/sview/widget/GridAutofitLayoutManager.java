/*
 * Grid layout manager whose span count comes from a target column width instead of a fixed number.
 * The constructors convert the width and apply a default, setColumnWidth marks the grid for
 * refitting, and onLayoutChildren divides the available space by the width once per change before
 * handing off to GridLayoutManager.
 */
package ht.sview.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;

public class GridAutofitLayoutManager extends GridLayoutManager {
    private int columnWidth;
    private boolean needsAutoFit = true;
    private Context context;
    public GridAutofitLayoutManager(Context context, int columnWidth) {
        // Starts with one span; the real count is set at the first layout that has a nonzero size.
        super(context, 1);
        this.context = context;
        columnWidth = resolveColumnWidth(context, columnWidth);
        setColumnWidth(columnWidth);
    }
    
    public GridAutofitLayoutManager(Context context, int unit, int columnWidth) {
        super(context, 1);
        this.context = context;
        // Converts the value from the given TypedValue unit to pixels; for example, 100 in
        // COMPLEX_UNIT_DIP at density 2 gives 200 pixels.
        columnWidth = (int) TypedValue.applyDimension(unit, columnWidth, context.getResources().getDisplayMetrics());
        columnWidth = resolveColumnWidth(context, columnWidth);
        setColumnWidth(columnWidth);
    }

    public GridAutofitLayoutManager(Context context, int columnWidth, int orientation, boolean reverseLayout) {
        super(context, 1, orientation, reverseLayout);
        this.context = context;
        columnWidth = resolveColumnWidth(context, columnWidth);
        setColumnWidth(columnWidth);
    }

    private int resolveColumnWidth(Context context, int columnWidth) {
        // Zero or negative widths fall back to 48dp, converted to pixels.
        if (columnWidth <= 0) {
            columnWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources().getDisplayMetrics());
        }
        return columnWidth;
    }

    public void setColumnWidth(int newColumnWidth) {
        // Non-positive or unchanged widths are ignored, so the span count is recomputed only when
        // the width really changes.
        if (newColumnWidth > 0 && newColumnWidth != columnWidth) {
        	columnWidth = newColumnWidth;
            needsAutoFit = true;
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int width = getWidth();
        int height = getHeight();
        // Waits for a laid-out size; needsAutoFit stays true until both width and height are
        // positive.
        if (needsAutoFit && columnWidth > 0 && width > 0 && height > 0) {
            int totalSpace = 0;
            // 1: vertical orientation
            if (getOrientation() == 1) {
                // For vertical orientation the space depends on the device orientation: landscape
                // uses the larger side minus the top and bottom padding, and otherwise the smaller
                // side minus the left and right padding.
                totalSpace = (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? Math.max(width, height) - getPaddingTop() - getPaddingBottom() : Math.min(width, height) - getPaddingRight() - getPaddingLeft();
            } else {
                totalSpace = height - getPaddingTop() - getPaddingBottom();
            }
            // At least one span: 1000 pixels of space with 144-pixel columns gives 6 spans, and
            // 100 pixels gives 1.
            int spanCount = Math.max(1, totalSpace / this.columnWidth);
            setSpanCount(spanCount);
            needsAutoFit = false;
        }
        super.onLayoutChildren(recycler, state);
    }
}
