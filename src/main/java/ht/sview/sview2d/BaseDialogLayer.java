/*
 * Base for layers that keep views in a container ViewGroup and serve as the touch listener for
 * their buttons. A button's pressed look follows the finger, and lifting the finger calls
 * onPressed, which subclasses override. When no frame was set, getFrame builds one from the
 * container's context, so setContainer must come first.
 */
package ht.sview.sview2d;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseDialogLayer implements View.OnTouchListener {
	protected ViewGroup container = null;
	protected View pressedView = null;
	protected SView2DFrame frame = null;
	public SView2DFrame getFrame() {
		if (frame == null) {
			frame = new SView2DFrame(container.getContext());
		}
		return frame;
	}

	public void setFrame(SView2DFrame frame) {
		this.frame = frame;
	}

	public void setChildVisible(View parentView, int resId, boolean visible) {
		View child = parentView.findViewById(resId);
		if (child != null) {
			if (visible) {
				child.setVisibility(View.VISIBLE);
			} else {
				child.setVisibility(View.GONE);
			}

		}
	}

	public ViewGroup getContainer() {
		return container;
	}

	public void setContainer(ViewGroup container) {
		this.container = container;
	}

	public void reset() {
		clearViews();
	}

	/**
	 * Pressed only during ACTION_DOWN; every other action clears it. Every action but ACTION_UP is
	 * consumed; on UP the result is whatever onPressed returns, which is false in this class.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		boolean consumed = true;
		view.setPressed(event.getAction() == MotionEvent.ACTION_DOWN);
		if (event.getAction() == MotionEvent.ACTION_UP) {
			pressedView = view;
			consumed = onPressed(view);
		}
		return consumed;
	}

	protected boolean onPressed(View view) {
		return false;
	}

	/**
	 * Children are removed only while the container is shown; a hidden container keeps them.
	 */
	public void clearViews() {
		if (container.isShown()) {
			container.removeAllViews();
		}
	}
	
	public void addView(View view){
		
	}
	
	public void removeView(View view) {
		container.removeView(view);
	}
	public void insertView(View view,int index){
		
	}
}
