/*
 * Builds a top bar with a back area, a title and search and sort buttons, inflated from a layout
 * in the constructor. The bar sets itself as the click listener of all three controls and forwards
 * each click to a single TopBarListener, which may be unset. The visibility setters use INVISIBLE
 * rather than GONE, so hidden controls keep their space and the title does not shift.
 */
package ht.sview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ht.sview.R;

public class NormalTopBar extends RelativeLayout implements View.OnClickListener{

    public LinearLayout backBar;
    public TextView titleView;
    public ImageButton sortButton;
    public ImageButton searchButton;
    public Context context;
    private TopBarListener topBarListener;

    public NormalTopBar(Context context) {
        this(context,null);
    }

    public NormalTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View.inflate(context, R.layout.view_normal_topbar, this);
        backBar = (LinearLayout)findViewById(R.id.bar_back);
        titleView = (TextView)findViewById(R.id.bar_title);
        searchButton = (ImageButton)findViewById(R.id.topbar_search);
        sortButton = (ImageButton) findViewById(R.id.topbar_sort);
        backBar.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        sortButton.setOnClickListener(this);
    }

    public void  setBackVisibility(boolean visibility) {
        backBar.setVisibility(visibility ? View.VISIBLE:View.INVISIBLE);
    }

    public void  setSearchVisibility(boolean visibility) {
        searchButton.setVisibility(visibility ? View.VISIBLE:View.INVISIBLE);
    }

    public void  setSortVisibility(boolean visibility) {
        sortButton.setVisibility(visibility ? View.VISIBLE:View.INVISIBLE);
    }

    /**
     * Replaces this bar as the back area's click handler. After this call, back clicks no longer
     * reach TopBarListener.onBackClick.
     */
    public void setOnBackListener(OnClickListener listener){
        backBar.setOnClickListener(listener);
    }
    public void setTitle(String title){
        titleView.setText(title);
    }
    /**
     * The int is a string resource id, not a number to display.
     */
    public void setTitle(int titleRes){
        titleView.setText(titleRes);
    }

    public LinearLayout getBackBar() {
        return backBar;
    }

    /**
     * Back, search and sort clicks each go to their own callback. Each
     * callback is skipped when no listener is set.
     */
    public void onClick(View view){
        // Dispatches by view id, so only the three registered views trigger a callback. Any other
        // id falls through the switch with no effect.
        switch (view.getId()){
            case R.id.bar_back:
                if(topBarListener !=null) {
                    topBarListener.onBackClick();
                }
                break;
            case R.id.topbar_search:
                if(topBarListener !=null) {
                    topBarListener.onSearchClick();
                }
                break;
            case R.id.topbar_sort:
                if(topBarListener !=null) {
                    topBarListener.onSortClick();
                }
                break;

        }
    }

    /**
     * One listener serves all three controls. A later call replaces the earlier listener, and null
     * silences every callback.
     */
    public void setOnTopBarListener(TopBarListener listener) {
        this.topBarListener = listener;
    }
    public interface TopBarListener {

        public void onSearchClick();
        public void onSortClick();
        public void onBackClick();
    }

}
