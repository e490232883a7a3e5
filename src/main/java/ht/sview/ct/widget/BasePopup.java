/*
 * Base for popups built around an inflated content view. Only the (View, int, int) constructor
 * stores contentView, makes the popup touchable and dismissable by outside touches, and sets the
 * alpha animation. It then calls initViews, initListeners and initData in that order.
 */
package ht.sview.ct.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import ht.sview.R;
import ht.sview.widget.BasePopupWindow;

abstract public class BasePopup extends BasePopupWindow {

	public View contentView;
	
	public BasePopup() {
		super();
	}

	public BasePopup(Context baseContext, AttributeSet attrs, int defStyle) {
		super(baseContext, attrs, defStyle);
	}

	public BasePopup(Context baseContext, AttributeSet attrs) {
		super(baseContext, attrs);
	}

	public BasePopup(Context baseContext) {
		super(baseContext);
	}

	public BasePopup(int width, int height) {
		super(width, height);
	}

	public BasePopup(View contentView, int width, int height, boolean focusable) {
		super(contentView, width, height, focusable);
	}

	public BasePopup(View contentView) {
		super(contentView);
	}

	public BasePopup(View contentView, int width, int height) {
		super(contentView, width, height, false);
		
		this.contentView = contentView;
		
		this.setOutsideTouchable(true);
		
		// 设置弹出效果
		this.setAnimationStyle(R.style.Popup_Animation_Alpha);
		// The three hooks run from this constructor, before any subclass field is assigned, so
		// overrides cannot rely on subclass state.
		this.setTouchable(true);
		
		// 加载界面
		initViews();
		// 初始化监听
		initListeners();
		// 加载数据
		initData();
	}
	
	/**
	 * This works only after the (View, int, int) constructor, because the other constructors leave
	 * contentView null.
	 */
	public View findView(int id) {
		return contentView.findViewById(id);
	}
	
	abstract public void initViews();
	
	abstract public void initListeners();
	
	abstract public void initData();
}
