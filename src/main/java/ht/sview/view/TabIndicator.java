/*
 * One tab item made of an icon and a caption inflated from a layout. setIcons records a normal
 * image and a checked image and shows the normal one. setTabChecked then swaps between the two
 * images and recolors the caption.
 */
package ht.sview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ht.sview.R;

/**Tab指示器*/
public class TabIndicator extends RelativeLayout{

	private ImageView iconView;
	private TextView hintView;
	/**
	 * Both resource ids stay 0 until setIcons runs, so call setIcons before setTabChecked.
	 */
	private int normalIconRes;
	private int checkedIconRes;
	public TabIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		View.inflate(context, R.layout.view_tab_indicator, this);
		hintView = (TextView) findViewById(R.id.tab_indicator_hint);
		iconView = (ImageView) findViewById(R.id.tab_indicator_icon);
	}

	public TabIndicator(Context context) {
		this(context, null);
	}

	/**设置标题*/
	public void setTitle(String title){
		hintView.setText(title);
	}

	/**设置标题*/
	public void setTitle(int resID){
		hintView.setText(getResources().getString(resID));
	}

	public void setIcons(int normalIcon, int checkedIcon){
		normalIconRes = normalIcon;
		checkedIconRes = checkedIcon;
		iconView.setImageResource(normalIcon);
	}

	/**设置是否是选中状态*/
	public void setTabChecked(boolean checked){
		// Icon and caption color always switch together, so one call fully reflects the state.
		if(checked){
			iconView.setImageResource(checkedIconRes);
			hintView.setTextColor(getResources().getColor(R.color.indicator_checked));
		}else{
			iconView.setImageResource(normalIconRes);
			hintView.setTextColor(getResources().getColor(R.color.indicator_unchecked));
		}
	}
}
