/*
 * Stand-in for the obfuscated name aa that ht.sview.view.MarqueeView extends in the support
 * library's widget package (the appcompat AAR holds no class of that name): the appcompat
 * TextView.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class aa extends AppCompatTextView {

    public aa(Context context) {
        super(context);
    }

    public aa(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public aa(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
