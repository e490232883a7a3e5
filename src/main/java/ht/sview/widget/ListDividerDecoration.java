/*
 * Draws the theme's list divider after each child of a RecyclerView and reserves matching space,
 * below each child for a vertical layout and to its right otherwise. getItemOffsets and onDraw
 * check the same showDivider flag, so turning it off removes both the gap and the line. Every
 * setter only stores that flag and does not itself request a relayout or redraw.
 */
package ht.sview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The divider line between the rows of a list-mode RecyclerView; drawn only while shown (the
 * list screens switch it off in grid mode).
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {
    /**
     * Only the platform listDivider attribute is read from the current theme.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private final Drawable divider;
    private final int orientation;
    private boolean showDivider = true;

    public ListDividerDecoration(Context context, int orientation) {
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        // This is null when the theme defines no divider, and both drawing and offsets then do
        // nothing.
        divider = a.getDrawable(0);
        a.recycle();
        this.orientation = orientation;
    }

    public void setShowDivider(boolean show) {
        this.showDivider = show;
    }

    public void setEnabled(boolean enabled) {
        setShowDivider(enabled);
    }

    public void setListMode(boolean listMode) {
        setShowDivider(listMode);
    }

    public void setGridMode(boolean listMode) {
        setShowDivider(listMode);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (!showDivider || divider == null) {
            return;
        }
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                // The line starts just below the child's bottom margin and spans the parent's
                // width inside its padding. Its thickness is the drawable's intrinsic height,
                // which matches the offset reserved in getItemOffsets.
                int top = child.getBottom() + params.bottomMargin;
                divider.setBounds(parent.getPaddingLeft(), top,
                        parent.getWidth() - parent.getPaddingRight(), top + divider.getIntrinsicHeight());
            } else {
                // The horizontal case mirrors the vertical one: a vertical line to the right of
                // the child's right margin, as wide as the drawable's intrinsic width.
                int left = child.getRight() + params.rightMargin;
                divider.setBounds(left, parent.getPaddingTop(),
                        left + divider.getIntrinsicWidth(), parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Offsets are zero while the divider is hidden, so no blank gap is left where the line
        // would be.
        if (!showDivider || divider == null) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }
}
