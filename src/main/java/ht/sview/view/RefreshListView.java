/*
 * A ListView with a pull-down-to-refresh header and a load-more footer, both hidden at first by a
 * negative top padding equal to their measured height. onTouchEvent turns vertical drag distance
 * into header padding and moves headerState between pull, release and refreshing.
 * updateHeaderState redraws the header for each state. On entering refreshing it calls
 * OnRefreshListener.onRefresh and schedules finishRefresh 1500 ms later. Separately, the scroll
 * listener shows the footer and calls onLoadMore when the last row becomes visible, and
 * onLoadMoreComplete hides the footer and allows the next load.
 */
package ht.sview.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ht.sview.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RefreshListView extends ListView {

    private Context context;
    private View headerView;
    private View footerView;
    private int headerHeight;
    private int footerHeight;
    /**
     * -1 means no ACTION_DOWN has been seen, so the first ACTION_MOVE takes its own position as
     * the start of the drag.
     */
    private int downY = -1;
    private int currentY;
    private TextView titleView;
    private TextView updateTimeView;
    private ImageView arrowView;
    private ProgressBar progressBar;
    private Animation rotateUpAnimation;
    private Animation rotateDownAnimation;
    /**
     * A Handler built with no arguments binds to the looper of the thread that constructs the
     * view, and both delayed runnables are posted through it.
     */
    private Handler handler = new Handler();
    private TextView footerTextView;
    /**
     * Blocks repeated onLoadMore calls until onLoadMoreComplete clears it.
     */
    private boolean isLoadingMore = false;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;
    private int headerState = STATE_PULL;
    /**
     * Set when the user drags during a refresh, so that ACTION_UP can snap the header back to
     * fully shown.
     */
    private boolean headerPadded = false;
    /**
     * When false, move and up events skip all header handling and go straight to ListView.
     */
    public boolean enablePull = true;

    /**
     * -1 marks that no refresh has started; finishRefresh does nothing while refreshStartTime
     * holds it.
     */
    int refreshStartTime = -1;
    int refreshEndTime = -1;
    long lastRefreshTime;
    long lastLoadMoreTime;

    public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public RefreshListView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        initAnimations();
        initHeader();
        initFooter();
    }

    private void initHeader() {
        headerView = View.inflate(getContext(), R.layout.view_listview_header, null);
        titleView = (TextView) headerView.findViewById(R.id.title);
        updateTimeView = (TextView) headerView.findViewById(R.id.update_time);
        arrowView = (ImageView) headerView.findViewById(R.id.iv_arrow);
        progressBar = (ProgressBar) headerView.findViewById(R.id.pb_refresh);

        // measure(0, 0) passes UNSPECIFIED specs, so the header reports its natural height before
        // layout. A top padding of minus that height then pushes it fully above the list.
        headerView.measure(0, 0);
        headerHeight = headerView.getMeasuredHeight();
        headerView.setPadding(0, -headerHeight, 0, 0);
        updateTimeView.setText(getContext().getString(R.string.last_update_time)+ getFormatNowData());

        addHeaderView(headerView);
    }

    private void initFooter() {
        footerView = View.inflate(getContext(), R.layout.view_listview_fooder, null);
        // The footer is hidden the same way as the header; the scroll listener reveals it by
        // zeroing the padding.
        footerView.measure(0, 0);
        footerHeight = footerView.getMeasuredHeight();
        footerView.setPadding(0, -footerHeight, 0, 0);
        footerTextView = (TextView) footerView.findViewById(R.id.tv_footer);
        addFooterView(footerView);
        setOnScrollListener(new RefreshScrollListener());
    }

    private void initAnimations() {
        // The up animation turns the arrow from 180 to 360 degrees about its center, and the down
        // animation from 0 to 180. Both run for 500 ms, and fillAfter keeps the final angle.
        rotateUpAnimation = new RotateAnimation(180, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnimation.setDuration(500);
        rotateUpAnimation.setFillAfter(true);

        rotateDownAnimation = new RotateAnimation(0, 180,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnimation.setDuration(500);
        rotateDownAnimation.setFillAfter(true);
    }

    class RefreshScrollListener implements OnScrollListener {

        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE
                    || scrollState == SCROLL_STATE_FLING) {
                // Once the header and footer are added, getAdapter returns a wrapping adapter
                // whose count includes them, so this matches when the footer row itself is the
                // last visible position.
                if (getLastVisiblePosition() == getAdapter().getCount() - 1) {
                    if (!isLoadingMore) {
                        lastLoadMoreTime = System.currentTimeMillis();
                        footerView.setPadding(0, 0, 0, 0);
                        // Zero padding reveals the footer, and selecting the last row scrolls it
                        // into view.
                        setSelection(getCount() - 1);
                        isLoadingMore = true;

                        if (refreshListener != null) {
                            refreshListener.onLoadMore();
                        }
                    }
                }
            }
        }

        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }

    }

    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!enablePull) {
                    break;
                }
                currentY = (int) ev.getRawY();
                if (downY == -1) {
                    downY = (int) ev.getRawY();
                }
                // The finger distance is halved: a 200 px drag gives y = 100.
                int y = (int) ((currentY - downY) * 0.5);
                // While refreshing, the header follows the drag from its hidden offset, and the
                // event still reaches ListView so the list can scroll.
                if (headerState == STATE_REFRESHING) {
                    headerView.setPadding(0, y - headerHeight, 0, 0);
                    headerPadded = true;
                    break;
                }
                // Only a downward drag while the first row is at the top changes the header.
                if (y <= 0 || getFirstVisiblePosition() != 0) {
                    break;
                }
                // With headerHeight 80, y = 60 gives diff -20: pull state, header partly shown. y
                // = 100 gives diff 20: release state, header shown with 20 px extra space above
                // it. The state changes only on a crossing, so the arrow animation starts once per
                // change.
                int diff = y - headerHeight;
                if (diff <= 0 && headerState != STATE_PULL) {
                    headerState = STATE_PULL;
                    updateHeaderState();
                } else if (diff > 0 && headerState != STATE_RELEASE) {
                    headerState = STATE_RELEASE;
                    updateHeaderState();

                }
                headerView.setPadding(0, diff, 0, 0);
                // Consuming the move keeps ListView from scrolling while the header is being
                // pulled.
                return true;
            case MotionEvent.ACTION_UP:
                if (!enablePull) {
                    break;
                }
                downY = -1;
                // Letting go past the threshold starts a refresh with the header fully shown;
                // letting go short of it hides the header again.
                if (headerState == STATE_RELEASE) {
                    headerState = STATE_REFRESHING;
                    headerView.setPadding(0, 0, 0, 0);
                    updateHeaderState();
                } else if (headerState == STATE_PULL) {
                    headerView.setPadding(0, -headerHeight, 0, 0);
                }

                // Restores the fully shown header after a drag made during a refresh.
                if (headerPadded) {
                    headerView.setPadding(0, 0, 0, 0);
                    headerPadded = false;
                }

                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Applies the views for the current headerState. It is called only when the state changes.
     */
    private void updateHeaderState() {
        switch (headerState) {
            case STATE_PULL:
                titleView.setText(R.string.state_pull_refresh);
                arrowView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                arrowView.startAnimation(rotateUpAnimation);
                break;
            case STATE_RELEASE:
                titleView.setText(R.string.state_release_refresh);
                arrowView.startAnimation(rotateDownAnimation);
                arrowView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                break;
            case STATE_REFRESHING:
                arrowView.clearAnimation();
                arrowView.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                titleView.setText(R.string.state_refreshing);
                if (refreshListener != null) {
                    // 记录刷新开始的时间
                    refreshStartTime = (int) System.currentTimeMillis();
                    refreshListener.onRefresh();
                }
                // The refresh is ended 1500 ms later whether or not the listener has finished its
                // work.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        finishRefresh(true);
                        refreshStartTime = -1;
                    }
                }, 1500);
                break;
            default:
                break;
        }
    }

    /**
     * Acts only after a refresh start was recorded. It then posts, 100 ms later, a reset to the
     * pull state that hides the header and, when updateTime is true, writes the current time into
     * the update label.
     */
    public void finishRefresh(final boolean updateTime) {
        // 如果开始刷新过才finishRefresh, 避免初始refresh的运行
        if (refreshStartTime != -1) {
            // 记录刷新结束的时间
            refreshEndTime = (int) System.currentTimeMillis();

            int delay = 100;// 0.1秒
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    headerState = STATE_PULL;
                    titleView.setText(R.string.pull_down_refress);
                    arrowView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                    headerView.setPadding(0, -headerHeight, 0, 0);

                    if (updateTime) {
                        updateTimeView.setText(context.getString(R.string.last_data)+getFormatNowData());
                    }
                }
            }, delay);
        }
    }

    /**
     * Clearing isLoadingMore lets the next scroll to the bottom call onLoadMore again, and the
     * negative padding hides the footer.
     */
    public void onLoadMoreComplete() {
        lastRefreshTime = System.currentTimeMillis();
        isLoadingMore = false;
        footerView.setPadding(0, -footerHeight, 0, 0);
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    OnRefreshListener refreshListener;

    /**
     * A new formatter is built on each call and formats the current time as year-month-day with a
     * 24-hour clock.
     */
    private String getFormatNowData() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date());
    }

    /**
     * onRefresh fires when the header enters the refreshing state; onLoadMore fires when the
     * footer is revealed at the bottom.
     */
    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

}
