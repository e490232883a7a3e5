/*
 * A row made of two children: the last one, the front, can be dragged left by up to the width of
 * the first one, which is laid out flush with the right edge behind it. A ViewDragHelper follows
 * the drag and, on release, settles the front fully open or closed, and computeScroll keeps that
 * settling going frame by frame. The status moves among Close, Moving and Open. The listener hears
 * each change to Open or Close and the start of each setStatus call.
 */
package ht.sview.widget.swipelistlayout;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A list row whose front view (the last child) slides left to show the view behind it (the first
 * child, e.g. a delete button).
 */
public class SwipeListLayout extends FrameLayout {

    public enum SwipeStatus {
        Open, Close, Moving
    }

    public interface SwipeStatusListener {
        void onStatusChanged(SwipeStatus status);

        void onStartCloseAnimation();

        void onStartOpenAnimation();
    }

    private final ViewDragHelper dragHelper;
    private View hiddenView;
    private View itemView;
    private int hiddenWidth;
    private SwipeStatus status = SwipeStatus.Close;
    private SwipeStatusListener listener;

    public SwipeListLayout(Context context) {
        this(context, null);
    }

    public SwipeListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the front view can be dragged, and the view behind it stays in place.
                return child == itemView;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Keeps the front's left edge between -hiddenWidth (fully open) and 0 (closed).
                // For example, a 120 px button behind allows left edges from -120 to 0.
                return Math.max(-hiddenWidth, Math.min(0, left));
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                // The helper uses this range when it decides whether a horizontal move starts a
                // drag.
                return hiddenWidth;
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                if (left == 0) {
                    changeStatus(SwipeStatus.Close);
                } else if (left == -hiddenWidth) {
                    changeStatus(SwipeStatus.Open);
                } else {
                    // Moving is set without notice. Listeners hear only of Close and Open, and
                    // only when the status actually changes.
                    status = SwipeStatus.Moving;
                }
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                // A leftward fling opens the row and a rightward one closes it. With no velocity,
                // the row opens if it was pulled past half: with hiddenWidth 120, a left edge of
                // -70 opens and -50 closes.
                boolean open = xvel < 0 || (xvel == 0 && itemView.getLeft() < -hiddenWidth / 2);
                setStatus(open ? SwipeStatus.Open : SwipeStatus.Close, true);
            }
        });
    }

    public void setOnSwipeStatusListener(SwipeStatusListener listener) {
        this.listener = listener;
    }

    public SwipeStatus getStatus() {
        return status;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children are taken once, after inflation. A row built in code without inflation has
        // neither, so it does no custom layout and no sliding.
        hiddenView = getChildAt(0);
        itemView = getChildAt(getChildCount() - 1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (hiddenView == null || itemView == null) {
            return;
        }
        // The width of the view behind is read again on each layout, and the front is placed again
        // from the status, so an open row stays open after a relayout.
        hiddenWidth = hiddenView.getMeasuredWidth();
        int width = right - left;
        hiddenView.layout(width - hiddenWidth, 0, width, hiddenView.getMeasuredHeight());
        int offset = status == SwipeStatus.Open ? -hiddenWidth : 0;
        itemView.layout(offset, 0, offset + itemView.getMeasuredWidth(), itemView.getMeasuredHeight());
    }

    /** Opens or closes the row, sliding when smooth is true. */
    public void setStatus(SwipeStatus newStatus, boolean smooth) {
        // Before inflation only the status is stored, and onLayout later places the front to match
        // it.
        if (itemView == null) {
            status = newStatus;
            return;
        }
        int target = newStatus == SwipeStatus.Open ? -hiddenWidth : 0;
        if (listener != null) {
            if (newStatus == SwipeStatus.Open) {
                listener.onStartOpenAnimation();
            } else {
                listener.onStartCloseAnimation();
            }
        }
        // smoothSlideViewTo returns true while a slide is still needed, and the status then
        // changes through onViewPositionChanged as frames run. Otherwise the front jumps to the
        // target and the status is set at once.
        if (smooth && dragHelper.smoothSlideViewTo(itemView, target, 0)) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            itemView.offsetLeftAndRight(target - itemView.getLeft());
            changeStatus(newStatus);
        }
    }

    private void changeStatus(SwipeStatus newStatus) {
        if (status != newStatus) {
            status = newStatus;
            if (listener != null) {
                listener.onStatusChanged(newStatus);
            }
        }
    }

    @Override
    public void computeScroll() {
        // Advances the slide one step per frame and asks for another frame until the helper
        // settles.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The helper decides whether a gesture becomes a drag. Until it does, taps still reach the
        // children.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here, so the drag can follow it.
        return true;
    }
}
