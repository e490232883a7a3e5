package ht.sview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ht.sview.frame.BaseFrameView;
import ht.sview.frame.SViewFrame;

/**
 * The viewer's title bar (R.id.svbase_titleBar_layout in the viewer layout) with the model's
 * title (R.id.svbase_textView_title).
 */
public class TitleBarController extends BaseFrameView {
    /** The title text view; the callers name it titleName, titleText or titleView. */
    public TextView titleName;
    public TextView titleText;
    public TextView titleView;

    public TitleBarController(SViewFrame frame) {
        setFrame(frame);
        setContainer((ViewGroup) frame.findViewById(R.id.svbase_titleBar_layout));
        titleName = (TextView) frame.findViewById(R.id.svbase_textView_title);
        // titleText and titleView point at the same TextView as titleName, so text set through any
        // of the three changes the one title.
        titleText = titleName;
        titleView = titleName;
    }

    /**
     * getBarView and getBarLayout both return the title bar layout that the constructor set as the
     * container.
     */
    public View getBarView() {
        return container;
    }

    public ViewGroup getBarLayout() {
        return container;
    }
}
