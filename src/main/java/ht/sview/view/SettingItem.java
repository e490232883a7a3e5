/*
 * A row with an icon, a title and a bottom divider. Its setup comes from XML attributes read
 * through Styleable.SettingView by index: 0 title, 1 icon resource, 2 divider visibility. The
 * two-argument constructor does all the work. The one-argument constructor delegates with null
 * attributes and then looks the views up again.
 */
package ht.sview.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ht.sview.R;
import ht.sview.res.Styleable;

/**
 * 带icon、标题和底部分隔线的view
 */
public class SettingItem extends LinearLayout {
    private ImageView iconView;
    private TextView titleView;
    private View dividerView;

    public SettingItem(Context context) {
        this(context,null);
        // Repeats the lookups the delegated constructor already made.
        iconView = (ImageView) findViewById(R.id.icon);
        titleView = (TextView) findViewById(R.id.title);
    }

    public SettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);


        TypedArray typedArray =  context.obtainStyledAttributes(attrs, Styleable.SettingView);
        String title = typedArray.getString(0);
        int icon = typedArray.getResourceId(1,0);
        // The integer goes straight to setVisibility, so the attribute must hold a View visibility
        // constant (VISIBLE 0, INVISIBLE 4, GONE 8). INVISIBLE is the default.
        int dividerVisibility = typedArray.getInteger(2,View.INVISIBLE);
        View.inflate(context, R.layout.view_setting_item, this);
        iconView = (ImageView) findViewById(R.id.icon);
        titleView = (TextView) findViewById(R.id.title);
        dividerView = findViewById(R.id.dividingline);

        titleView.setText(title);
        // The icon is decoded into a Bitmap from the resource id read above, which is 0 when the
        // attribute is absent.
        iconView.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), icon));
        dividerView.setVisibility(dividerVisibility);

        // The TypedArray is released only after all three values have been read.
        typedArray.recycle();
    }

    /**
     * Replaces the title taken from the XML attribute.
     */
    public void setTitle(String title){
        titleView.setText(title);
    }
    public void setTitle(SpannableString content){
        titleView.setText(content);
    }
}
