/*
 * A TextView styled in code as a label, with fixed padding, gray text and a label background, and
 * only a single-Context constructor.
 */
package ht.sview.view;

import android.content.Context;
import android.widget.TextView;

import ht.sview.R;

public class LabelTextView extends TextView {
    private Context context;
    public LabelTextView(Context context) {
        super(context);
        this.context = context;
        // setPadding takes pixels, so the spacing does not scale with screen density.
        setPadding(10,20,0,20);
        setTextColor(context.getResources().getColor(R.color.text_gray));
        setBackgroundColor(context.getResources().getColor(R.color.text_lebel_bg));
    }
}
