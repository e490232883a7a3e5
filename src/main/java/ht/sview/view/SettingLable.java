/*
 * A row showing a label name and a value. The name comes from index 0 of Styleable.SettingLabel
 * and the value from the setItemValue overloads. The only constructor takes an AttributeSet.
 */
package ht.sview.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ht.sview.R;
import ht.sview.res.Styleable;

/**
 * 显示标签名和标签值的标签
 */
public class SettingLable extends LinearLayout {
    private TextView labelNameView;
    private TextView labelValueView;

    public SettingLable(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.view_setting_label, this);

        labelNameView = (TextView) findViewById(R.id.label_name);
        labelValueView = (TextView) findViewById(R.id.label_value);

        TypedArray typedArray =  context.obtainStyledAttributes(attrs, Styleable.SettingLabel);
        String labelName = typedArray.getString(0);
        // The array can be recycled here because the name string has already been read out.
        typedArray.recycle();
        // With no name attribute, the label keeps whatever text the layout gives it.
        if (labelName != null){
            labelNameView.setText(labelName);
        }
    }

    /**
     * A null value is ignored and the previous value stays.
     */
    public void setItemValue(String itemValue){
        if (itemValue != null){
            labelValueView.setText(itemValue);
        }
    }

    public void setItemValue(int itemValueId){
        // Ids of 0 or less are skipped. A positive id must name an existing string resource.
        if (itemValueId > 0){
            labelValueView.setText(getContext().getResources().getString(itemValueId));
        }
    }
}
