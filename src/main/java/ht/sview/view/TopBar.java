/*
 * The app's top bar. It inflates a layout of image buttons, a title, two tab groups and a
 * SegmentView, and exposes one setter per part to show or hide it. Five buttons (back, scan, sync,
 * search, sort) share one click listener that dispatches by view id to OnTopBarListener; the
 * publish and share views get no listener here. Back and sync hide with INVISIBLE, keeping their
 * space, while the other setters use GONE.
 */
package ht.sview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import ht.sview.R;

public class TopBar extends LinearLayout{
    private Context context;
    private ImageButton backButton;
    private ImageButton scanButton;
    private ImageButton syncButton;
    private ImageButton searchButton;
    private ImageButton sortButton;
    private ImageButton publishButton;

    private TextView titleView;
    public TextView shareButton;
    public LinearLayout switchController;
    private LinearLayout findTab;
    private LinearLayout localTab;
    private TextView moduleTextView;

    private TextView shareTextView;
    private TextView localTextView;
    private TextView downTextView;

    SegmentView segmentView;
    private OnTopBarListener topBarListener;

    public TopBar(Context context) {
        this(context,null);
    }

    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View.inflate(context, R.layout.view_main_topbar, this);

        // initViews must run after inflation, because it looks up the inflated children.
        initViews();
    }

    private void initViews() {
        backButton = (ImageButton)findViewById(R.id.topbar_sview);
        scanButton = (ImageButton)findViewById(R.id.topbar_scan);
        // The sync button is given the shared listener, which calls onSyncClick.
        syncButton = (ImageButton)findViewById(R.id.topbar_sync);
        searchButton = (ImageButton)findViewById(R.id.topbar_search);
        sortButton = (ImageButton)findViewById(R.id.topbar_sort);
        publishButton = (ImageButton)findViewById(R.id.share_fabu);


        titleView = (TextView)findViewById(R.id.topbar_title);
        shareButton = (TextView)findViewById(R.id.btn_share);
        moduleTextView = (TextView)findViewById(R.id.tv_module);
        shareTextView = (TextView)findViewById(R.id.tv_share);

        localTextView = (TextView)findViewById(R.id.tv_local);
        downTextView = (TextView)findViewById(R.id.tv_down);
        // The share button starts GONE. It is a public field, so callers can show it directly.
        shareButton.setVisibility(View.GONE);
        switchController = (LinearLayout) findViewById(R.id.switch_controller);
        findTab = (LinearLayout) findViewById(R.id.find_tab);
        localTab = (LinearLayout) findViewById(R.id.local_tab);
        segmentView = (SegmentView) findViewById(R.id.tv_switch);
        // clickListener is a field initializer, so it has already run before the constructor body
        // and is non-null here.
        backButton.setOnClickListener(clickListener);
        scanButton.setOnClickListener(clickListener);
        syncButton.setOnClickListener(clickListener);
        searchButton.setOnClickListener(clickListener);
        sortButton.setOnClickListener(clickListener);
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unknown ids are ignored, and with no OnTopBarListener set every click does nothing.
            switch (v.getId()) {
                case R.id.topbar_sview:// 返回
                    if (topBarListener != null) {
                        topBarListener.onSviewClick();
                    }
                    break;
                case R.id.topbar_scan:// 扫描
                    if (topBarListener != null) {
                        topBarListener.onScanClick();
                    }
                    break;
                case R.id.topbar_sync:
                    if (topBarListener != null) {
                        topBarListener.onSyncClick();
                    }
                    break;
                case R.id.topbar_search:// 搜索
                    if (topBarListener != null) {
                        topBarListener.onSearchClick();
                    }
                    break;
                case R.id.topbar_sort:// 排序
                    if (topBarListener != null) {
                        topBarListener.onSortClick();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns the sort button under the name getMore.
     */
    public View getMore() {
        return sortButton;
    }

    public TextView getModuleTv() {
        return moduleTextView;
    }

    public TextView getShareTv() {
        return shareTextView;
    }

    public TextView getLocalTv() {
        return localTextView;
    }

    public TextView getDownTv() {
        return downTextView;
    }

    public void setBackVisible(boolean visibility) {
        if (visibility) {
            backButton.setVisibility(View.VISIBLE);
        }else {
            // INVISIBLE keeps the button's space in the layout.
            backButton.setVisibility(View.INVISIBLE);
        }
    }

    public void setFindTabVisible(boolean visibility) {
        if (visibility) {
            findTab.setVisibility(View.VISIBLE);
        }else {
            findTab.setVisibility(View.GONE);
        }
    }

    public void setLocalTabVisible(boolean visibility) {
        if (visibility) {
            localTab.setVisibility(View.VISIBLE);
        }else {
            localTab.setVisibility(View.GONE);
        }
    }

    /**
     * Passing true makes the scan button VISIBLE and false makes it GONE.
     */
    public void setScanVisible(boolean visibility) {
        if (visibility) {
            scanButton.setVisibility(View.VISIBLE);
        }else {
            scanButton.setVisibility(View.GONE);
        }
    }

    public void setSyncVisible(boolean visibility) {
        if (visibility) {
            syncButton.setVisibility(View.VISIBLE);
        }else {
            // Like the back button, the sync button keeps its space when hidden.
            syncButton.setVisibility(View.INVISIBLE);
        }
    }

    public void setSortVisible(boolean visibility) {
        if (visibility) {
            sortButton.setVisibility(View.VISIBLE);
        }else {
            sortButton.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles the publish button, not the shareButton field.
     */
    public void setShareVisible(boolean visibility) {
        if (visibility) {
            publishButton.setVisibility(View.VISIBLE);
        }else {
            publishButton.setVisibility(View.GONE);
        }
    }

    public void setSwitchContrl(boolean visibility) {
        if (visibility) {
            switchController.setVisibility(View.VISIBLE);
        }else {
            switchController.setVisibility(View.GONE);
        }
    }
    /**
     * This overload controls the title's visibility; the String and int overloads set its text.
     */
    public void setTitle(boolean visibility) {
        if (visibility) {
            titleView.setVisibility(View.VISIBLE);
        }else {
            titleView.setVisibility(View.GONE);
        }
    }

    public void setSearchVisible(boolean visibility) {
        if (visibility) {
            searchButton.setVisibility(View.VISIBLE);
        } else {
            searchButton.setVisibility(View.GONE);
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
    public void setTitle(int titleId) {
        // TextView resolves the string resource id itself.
        titleView.setText(titleId);
    }

    /**
     * Replaces the button's background drawable, not its image source.
     */
    public void setSortImage(int resId) {
        sortButton.setBackgroundResource(resId);
    }

    public void setSearchImage(int resId) {
        searchButton.setBackgroundResource(resId);
    }

    /**
     * Replaces any earlier listener; null silences all five buttons.
     */
    public void setOnTopBarListener(OnTopBarListener listener) {
        this.topBarListener = listener;
    }

    /**
     * Each method matches one of the five buttons wired in initViews.
     */
    public interface OnTopBarListener {
        void onSviewClick();

        void onScanClick();

        void onSyncClick();

        void onSearchClick();

        void onSortClick();
    }

}
