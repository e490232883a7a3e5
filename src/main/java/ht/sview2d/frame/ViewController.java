/*
 * Base for controllers that own a container ViewGroup and act as touch listener for its buttons.
 * onTouch keeps the pressed state and, on ACTION_UP, records pressedView and returns what
 * handleRelease returns, which is false by default.
 */
package ht.sview2d.frame;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * @description 控制器基类
 *
 */
public abstract class ViewController implements View.OnTouchListener {
	/**
	 * 控制器容器
	 */
	protected ViewGroup container = null;
	/**
	 * 控制器中存在的子按钮被按下的Button引用
	 */
	protected View pressedView = null;
	protected SViewFrame2 frame = null;

	public SViewFrame2 getFrame(){
		if(frame == null){
			// Lazily built from the container's context, so container must be set first.
			frame = new SViewFrame2(container.getContext());
		}
		return frame;
	}

	public void setFrame(SViewFrame2 frame){
		this.frame = frame;
	}
	/**
	 * <br> 功能简述:设置指定的ViewID的visibility
	 * <br> 功能详细描述:
	 * <br> 注意:
	 * @param parent
	 * @param viewId
	 * @param isChecked
	 */
	public void setChildVisibility(View parent,int viewId, boolean isChecked){
		View view = parent.findViewById(viewId);
		if(view!=null){
			if(isChecked){
				view.setVisibility(View.VISIBLE);
			}else{
				view.setVisibility(View.GONE);
			}
		}
	}
	
	public ViewGroup getContainer() {
		return container;
	}

	public void setContainer(ViewGroup container) {
		this.container = container;
	}

	/**
	 * <br> 功能简述: 刷新所有子按钮
	 * <br> 功能详细描述:
	 * <br> 注意:
	 */
	public void refresh(){
		clearContainer();
	}
	
	/**
	 * 子按钮点击
	 */
	@Override
	public boolean onTouch(View v, MotionEvent e) {
		// Returning true for non-UP events keeps the gesture's later events coming to this
		// listener.
		boolean b = true;
		// A view is pressed only during ACTION_DOWN; MOVE, UP and CANCEL all clear it.
		v.setPressed(e.getAction() == MotionEvent.ACTION_DOWN);
        if (e.getAction() == MotionEvent.ACTION_UP) {
            pressedView = v; // 被按下的对象
            b = handleRelease(v);
        }
		return b;
	}
	
	/**
	 * 子按钮的鼠标抬起执行
	 * @param v
	 * @return
	 */
	protected boolean handleRelease(View v){
		return false;
	}


	/**
	 * 移除父容器的所有子按钮
	 */
	public void clearContainer(){
		// A container that isn't shown keeps its children.
		if(container.isShown()){
			container.removeAllViews();
		}
	}
	
	public void addChildView(View v){}
	public void removeChildView(View v){
		container.removeView(v);
	}
	public void insertChildView(View v,int index){}
}
