/*
 * A frame that lets a scrollable content child be dragged down from its top or up from its end,
 * and turns a drag past 60 dp into a refresh or load-more request. While state is INIT,
 * dispatchTouchEvent follows the gesture: it moves the content by half the finger's travel and
 * shows a header or footer text view that is created on first use. On release it either calls the
 * listener and holds the content offset by the threshold, or springs back. While REFRESHING or
 * LOADING, touches pass straight to the children until a finish method resets the layout.
 */
package ht.sview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import ht.sview.R;

/**
 * Holds one {@link Pullable} content view. Pulling it down from its top past a threshold asks the
 * listener to refresh; pulling it up from its end asks it to load more. The listener reports the
 * end with {@link #refreshFinish(int)} / {@link #loadmoreFinish(int)} ({@link #SUCCEED} or
 * {@link #FAIL}).
 */
public class PullToRefreshLayout extends FrameLayout {
    /**
     * These are result codes for the finish methods, and any value other than FAIL is handled as
     * success.
     */
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    /**
     * Only INIT lets a new pull start. The other two states last until a finish method resets
     * them.
     */
    private static final int INIT = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;

    public interface RefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    private RefreshListener listener;
    private int state = INIT;
    private float lastY;
    /**
     * These hold how far the content has been pulled down or up, after halving. The branch checks
     * keep at most one of them above zero during a gesture.
     */
    private float pullDown;
    private float pullUp;
    private final float threshold;
    private TextView header;
    private TextView footer;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The threshold is 60 dp in pixels, for example 120 px at density 2. The indicator height
        // and the offset held during a refresh or load use the same value.
        threshold = 60 * getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(RefreshListener listener) {
        this.listener = listener;
    }

    /** The first Pullable child, else the first child that is not an indicator. */
    private View getContent() {
        View first = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof Pullable) {
                return child;
            }
            if (first == null && child != header && child != footer) {
                first = child;
            }
        }
        return first;
    }

    private TextView indicator(int gravity) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setVisibility(GONE);
        // The indicator is added as this layout's own child, at the top or the bottom, threshold
        // tall and hidden until a pull shows it.
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) threshold, gravity));
        return view;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View content = getContent();
        // Without Pullable content, or while a refresh or load is running, touches go through
        // unchanged.
        if (!(content instanceof Pullable) || state != INIT) {
            return super.dispatchTouchEvent(ev);
        }
        Pullable pullable = (Pullable) content;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                pullDown = 0;
                pullUp = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Halving the finger movement gives the pull its resistance: 120 px of finger
                // travel moves the content 60 px.
                float dy = (ev.getY() - lastY) / 2;
                lastY = ev.getY();
                // A downward pull starts only when the finger moves down and the content is at its
                // top. Once pullDown is positive it continues even if the finger reverses, until
                // it falls back to zero.
                if (pullUp == 0 && (pullDown > 0 || (dy > 0 && pullable.canPullDown()))) {
                    if (pullDown == 0) {
                        // On the first pulled step the children get an ACTION_CANCEL, so the list
                        // stops tracking the press (no click or scroll) while the layout moves it.
                        cancelChildren(ev);
                    }
                    pullDown = Math.max(0, pullDown + dy);
                    content.setTranslationY(pullDown);
                    // At density 2 the threshold is 120 px, so the release text appears once the
                    // content has moved 120 px, which is after 240 px of finger travel.
                    showIndicator(true, pullDown >= threshold ? R.string.shell_release_to_refresh : R.string.shell_pull_to_refresh);
                    if (pullDown > 0) {
                        // Consuming the move keeps it from the children while the content is
                        // pulled. Pushing it back to zero resets the layout and lets the move
                        // through.
                        return true;
                    }
                    reset();
                } else if (pullDown == 0 && (pullUp > 0 || (dy < 0 && pullable.canPullUp()))) {
                    if (pullUp == 0) {
                        cancelChildren(ev);
                    }
                    // dy is negative for an upward move, so subtracting it makes pullUp grow.
                    pullUp = Math.max(0, pullUp - dy);
                    content.setTranslationY(-pullUp);
                    showIndicator(false, pullUp >= threshold ? R.string.shell_release_to_load : R.string.shell_pull_to_load);
                    if (pullUp > 0) {
                        return true;
                    }
                    reset();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // ACTION_CANCEL is handled like a release, so a cancelled gesture that is past the
                // threshold still triggers a request.
                if (pullDown >= threshold) {
                    state = REFRESHING;
                    // The content stays offset by exactly the threshold, which leaves the
                    // threshold-tall indicator visible while the listener works.
                    content.setTranslationY(threshold);
                    showIndicator(true, R.string.shell_refreshing);
                    if (listener != null) {
                        listener.onRefresh(this);
                    }
                    return true;
                } else if (pullUp >= threshold) {
                    state = LOADING;
                    content.setTranslationY(-threshold);
                    showIndicator(false, R.string.shell_loading);
                    if (listener != null) {
                        listener.onLoadMore(this);
                    }
                    return true;
                } else if (pullDown > 0 || pullUp > 0) {
                    reset();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void cancelChildren(MotionEvent ev) {
        // A copy of the current event, turned into a cancel, goes through the normal dispatch to
        // reach the children and is recycled afterwards.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    private void showIndicator(boolean top, int textId) {
        if (top) {
            if (header == null) {
                header = indicator(Gravity.TOP);
            }
            header.setText(textId);
            header.setVisibility(VISIBLE);
        } else {
            if (footer == null) {
                footer = indicator(Gravity.BOTTOM);
            }
            footer.setText(textId);
            footer.setVisibility(VISIBLE);
        }
    }

    private void reset() {
        // Returns the layout to INIT with no offset and both indicators hidden. It runs after a
        // short pull and when a request finishes.
        state = INIT;
        pullDown = 0;
        pullUp = 0;
        View content = getContent();
        if (content != null) {
            content.setTranslationY(0);
        }
        if (header != null) {
            header.setVisibility(GONE);
        }
        if (footer != null) {
            footer.setVisibility(GONE);
        }
    }

    /** Ends a refresh; {@link #FAIL} shows the failure before the content goes back. */
    public void refreshFinish(int refreshResult) {
        finish(true, refreshResult);
    }

    /** Ends a load-more; {@link #FAIL} shows the failure before the content goes back. */
    public void loadmoreFinish(int loadResult) {
        finish(false, loadResult);
    }

    /**
     * Same as refreshFinish. setRefreshState does the same, and finishLoadMore matches
     * loadmoreFinish.
     */
    public void finishRefresh(int refreshResult) {
        refreshFinish(refreshResult);
    }

    public void setRefreshState(int refreshResult) {
        refreshFinish(refreshResult);
    }

    public void finishLoadMore(int loadResult) {
        loadmoreFinish(loadResult);
    }

    private void finish(boolean top, int result) {
        // On failure the fail text stays in the indicator for 800 ms before the reset. The state
        // stays REFRESHING or LOADING until then, so no new pull can start in the meantime.
        if (result == FAIL) {
            showIndicator(top, top ? R.string.shell_refresh_fail : R.string.shell_load_fail);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    reset();
                }
            }, 800);
        } else {
            reset();
        }
    }
}
