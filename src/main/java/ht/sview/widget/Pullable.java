package ht.sview.widget;

/**
 * A content view of {@link PullToRefreshLayout}: tells whether it is scrolled to its top (a pull
 * down refreshes) or to its end (a pull up loads more).
 */
public interface Pullable {
    /**
     * Asked only when a pull in that direction begins, not while it goes on.
     */
    boolean canPullDown();

    boolean canPullUp();
}
