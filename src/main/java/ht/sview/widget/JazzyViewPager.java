package ht.sview.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * A ViewPager that remembers the page object of each position (so an adapter can find the view
 * to remove) and carries the page transition effect of the picture viewers.
 */
public class JazzyViewPager extends ViewPager {

    public enum TransitionEffect {
        Standard
    }

    private TransitionEffect effect = TransitionEffect.Standard;
    private final Map<Integer, Object> objects = new HashMap<Integer, Object>();

    public JazzyViewPager(Context context) {
        super(context);
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        this.effect = effect;
    }

    public TransitionEffect getTransitionEffect() {
        return effect;
    }

    /**
     * This replaces any object already stored for the position. This class never removes entries.
     */
    public void setObjectForPosition(Object object, int position) {
        objects.put(position, object);
    }

    /** The page view stored for the position, or null. */
    public View findViewForPosition(int position) {
        Object object = objects.get(position);
        if (object == null) {
            return null;
        }
        // Only attached children are searched, so a page that is stored but not laid out yet gives
        // null.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Matching goes through the adapter's isViewFromObject, so with no adapter set the
            // result is always null.
            if (getAdapter() != null && getAdapter().isViewFromObject(child, object)) {
                return child;
            }
        }
        return null;
    }
}
