/*
 * A top bar built on NormalTopBar with a back area and one extra button. It inflates its own
 * layout and binds both views to itself. After the parent's click handling, it forwards back taps
 * to onBackClick and extra-button taps to onSearchClick.
 */
package ht.sview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import ht.sview.R;

/**
 * 简单拓展功能的TopBar（返回+拓展按钮）
 */
public class SimpleTopBar extends NormalTopBar {

	private TopBarListener listener;
	Button shareButton;

	public SimpleTopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		View.inflate(context, R.layout.view_simple_normal_topbar, this);
		backBar = (LinearLayout) findViewById(R.id.simple_bar_back);
		shareButton = (Button) findViewById(R.id.topbar_share);
		backBar.setOnClickListener(this);
		shareButton.setOnClickListener(this);
	}

	/**
	 * This constructor inflates nothing, so shareButton stays null and no clicks are bound here.
	 */
	public SimpleTopBar(Context context) {
		super(context);
	}

	/**
	 * 注册监听回调
	 *
	 * @param listener
	 */
	@Override
	public void setOnTopBarListener(TopBarListener listener) {
		super.setOnTopBarListener(listener);
		// Keeps its own reference so onClick can dispatch without reading the parent's field.
		this.listener = listener;
	}

	/**
	 * 按钮点击回调
	 *
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.simple_bar_back:
				if (listener!=null)listener.onBackClick();

				break;

			case R.id.topbar_share:
				if (listener!=null) listener.onSearchClick();


				break;
			default:
				break;
		}
	}

}
