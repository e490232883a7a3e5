/*
 * A segmented control built in code from three equal-weight TextViews in a LinearLayout. The
 * middle tab is added but hidden. Each select method marks one tab as selected, recolors all three
 * and reports the tab to OnSegmentClickListener, but only if that tab was not already selected.
 * The indices passed to the listener (cloud 1, center 0, trends 2) differ from the ones setTabText
 * takes (cloud 0, center 1, trends 2).
 */
package ht.sview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ht.sview.R;

public class SegmentView extends LinearLayout {
    private TextView cloudTab;
    private TextView centerTab;
    private TextView trendsTab;

    public SegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTabs();
    }

    public SegmentView(Context context) {
        super(context);
        initTabs();
    }

    private void initTabs() {
        cloudTab = new TextView(getContext());
        centerTab = new TextView(getContext());
        trendsTab = new TextView(getContext());


        // Width 0 with weight 1 splits the row equally among the visible tabs; with the center tab
        // GONE, each of the other two takes half.
        cloudTab.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        centerTab.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        trendsTab.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));

        cloudTab.setText(getResources().getString(R.string.file_cloud));
        centerTab.setText(getResources().getString(R.string.file_mufeng));
        trendsTab.setText(getResources().getString(R.string.my_trends));

        // These starting colors match the ones selectCloudTab sets, since the cloud tab starts
        // selected.
        cloudTab.setTextColor(getResources().getColor(R.color.theme_color));
        centerTab.setTextColor(getResources().getColor(R.color.theme_color));
        trendsTab.setTextColor(getResources().getColor(R.color.white));

        cloudTab.setGravity(Gravity.CENTER);
        centerTab.setGravity(Gravity.CENTER);
        trendsTab.setGravity(Gravity.CENTER);
        cloudTab.setPadding(5,10,5,10);
        centerTab.setPadding(0,10,0,10);
        trendsTab.setPadding(5,10,5,10);

        // Called only after all three tabs exist, because it sets the size on each of them.
        setSegmentTextSize(12);

        cloudTab.setBackgroundResource(R.drawable.seg_right);
        centerTab.setBackgroundResource(R.drawable.seg_center);
        trendsTab.setBackgroundResource(R.drawable.seg_left);

        // Because the cloud tab starts selected, selectCloudTab does nothing until another tab has
        // been chosen.
        cloudTab.setSelected(true);

        // Drops any children declared in XML, so the control always holds exactly these three
        // tabs.
        removeAllViews();
        addView(cloudTab);
        addView(centerTab);
        addView(trendsTab);

        centerTab.setVisibility(View.GONE);
        invalidate();

        cloudTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCloudTab();
            }
        });

        centerTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCenterTab();
            }
        });

        trendsTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTrendsTab();
            }
        });
    }

    public void selectCloudTab(){
        // The guard means re-clicking the selected tab neither recolors nor notifies.
        if (!cloudTab.isSelected()){
            cloudTab.setSelected(true);
            centerTab.setSelected(false);
            trendsTab.setSelected(false);

            cloudTab.setTextColor(getResources().getColor(R.color.theme_color));
            centerTab.setTextColor(getResources().getColor(R.color.theme_color));
            trendsTab.setTextColor(getResources().getColor(R.color.white));

            if (clickListener != null){
                // Reports index 1 for the cloud tab, while setTabText addresses this tab as 0.
                clickListener.onTabSelected(cloudTab,1);
            }
        }
    }


    public void selectCenterTab(){
        if (!centerTab.isSelected()){
            cloudTab.setSelected(false);
            centerTab.setSelected(true);
            trendsTab.setSelected(false);

            cloudTab.setTextColor(getResources().getColor(R.color.theme_color));
            centerTab.setTextColor(getResources().getColor(R.color.white));
            trendsTab.setTextColor(getResources().getColor(R.color.theme_color));

            if (clickListener != null){
                // Reports index 0 for the center tab.
                clickListener.onTabSelected(centerTab,0);
            }
        }
    }

    public void selectTrendsTab(){
        if (!trendsTab.isSelected()){
            trendsTab.setSelected(true);
            cloudTab.setSelected(false);
            centerTab.setSelected(false);

            cloudTab.setTextColor(getResources().getColor(R.color.white));
            centerTab.setTextColor(getResources().getColor(R.color.theme_color));
            trendsTab.setTextColor(getResources().getColor(R.color.theme_color));

            if (clickListener != null){
                // Reports index 2 for the trends tab.
                clickListener.onTabSelected(trendsTab,2);
            }
        }
    }

    /**
     * Sizes are in sp, so they follow the user's font scale.
     */
    public void setSegmentTextSize(int sizeInSp) {
        cloudTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeInSp);
        centerTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeInSp);
        trendsTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeInSp);
    }

    /**
     * Rounds to the nearest pixel: 5 dp at density 1.5 gives 7.5 + 0.5 = 8.
     */
    private static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public void setOnSegmentViewClickListener(OnSegmentClickListener clickListener){
        this.clickListener = clickListener;
    }

    private OnSegmentClickListener clickListener;

    /**
     * Indices outside 0 to 2 change nothing.
     */
    public void setTabText(CharSequence text,int tabIndex) {
        if (tabIndex == 0){
            cloudTab.setText(text);
        }

        if (tabIndex == 1){
            centerTab.setText(text);
        }

        if (tabIndex == 2){
            trendsTab.setText(text);
        }
    }

    /**
     * Changes only the selected flags. Text colors keep their last state and the listener is not
     * called.
     */
    public void resetSelection() {
        cloudTab.setSelected(true);
        centerTab.setSelected(false);
        trendsTab.setSelected(false);
    }

    public interface OnSegmentClickListener{
        void onTabSelected(View v,int tabIndex);
    }
}
