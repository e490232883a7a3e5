/*
 * Abstract base for swipe-status listeners: both animation-start callbacks are empty, and every
 * status change is forwarded to the subclass's handleStatus.
 */
package ht.sview.widget.swipelistlayout;

public abstract class SwipeStatusAdapter implements SwipeListLayout.SwipeStatusListener{
    @Override
    public void onStartOpenAnimation() {

    }

    @Override
    public void onStartCloseAnimation() {

    }

    @Override
    public void onStatusChanged(SwipeListLayout.SwipeStatus swipeStatus) {
        handleStatus(swipeStatus);
    }

    /**
     * Receives each status change passed to onStatusChanged.
     */
    public abstract void handleStatus(SwipeListLayout.SwipeStatus swipeStatus);
}
