/*
 * Shows a two-tab header from an inflated layout, where each tab has a tappable area, a label and
 * an underline. Tapping a tab or calling setChecked shows that tab's underline, hides the other
 * one and tells the registered listener the tab index. The listener is told on every selection,
 * including calls from code and repeated taps on the tab already chosen.
 */
package ht.sview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ht.sview.R;

public class Indicator extends LinearLayout {


    public LinearLayout indicator1Layout;
    public LinearLayout indicator2Layout;
    int currentIndex = 0;
    private View line1;
    private View line2;
    private TextView text1;
    private TextView text2;
    private PagerChangeListener pagerChangeListener;

    public Indicator(Context context) {
        this(context, null);
    }

    public Indicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.view_indicator, this);
        indicator1Layout = (LinearLayout) findViewById(R.id.ll_indicator1);
        indicator2Layout = (LinearLayout) findViewById(R.id.ll_indicator2);

        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);
        text1 = (TextView) findViewById(R.id.text_indicator1);
        text2 = (TextView) findViewById(R.id.text_indicator2);
        bindClickListeners();

    }

    private void bindClickListeners(){
        indicator1Layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setChecked(0);
            }
        });
        indicator2Layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setChecked(1);
            }
        });
    }

    /**
     * Index 0 selects the first tab, and every other value, such as 1 or 5, selects the second.
     * The chosen tab's label is disabled and the other label is enabled.
     */
    public void setChecked(int index) {

        if(index == 0){
            line1.setVisibility(VISIBLE);
            line2.setVisibility(GONE);
            text1.setEnabled(false);
            text2.setEnabled(true);
        }else{
            line2.setVisibility(VISIBLE);
            line1.setVisibility(GONE);
            text1.setEnabled(true);
            text2.setEnabled(false);
        }
        // The listener is optional, and without one only the visuals change.
        if(pagerChangeListener != null) {
            pagerChangeListener.onPagerChanged(index);
        }
    }

    /**
     * Needs at least two entries. titles[0] labels the first tab and titles[1] the second, extra
     * entries are ignored, and a shorter array throws ArrayIndexOutOfBoundsException.
     */
    public void setTitle(String[] titles){
        text1.setText(titles[0]);
        text2.setText(titles[1]);
        invalidate();
    }
    /**
     * Replaces any earlier listener, and passing null stops notifications.
     */
    public void setOnPagerChangeTo(PagerChangeListener listener){
        this.pagerChangeListener =listener;
    }

    public interface PagerChangeListener{
        void onPagerChanged(int pagerIndex);
    }
}
