package ht.sview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame that wraps one page of a {@link JazzyViewPager}; the page is its first child.
 */
public class PageContainer extends FrameLayout {

    /**
     * This only forwards to FrameLayout and adds no layout or drawing of its own.
     */
    public PageContainer(Context context) {
        super(context);
    }

    public PageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
