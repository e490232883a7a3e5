/*
 * Base for frame-attached controllers: as a touch listener it records the touched view on
 * ACTION_UP and passes it to onViewTouched, which subclasses override. The frame and its SView are
 * fetched lazily and cached, and container operations plus the show and dismiss checks for dialogs
 * are shared helpers.
 */
package ht.sview.frame;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import ht.svbase.util.UIHelper;
import ht.svbase.views.SView;

public abstract class BaseFrameView implements View.OnTouchListener {

	protected SViewFrame frame = null;

	private SView sView = null;

	public ViewGroup container = null;
	
	public View touchedView = null;

	public SViewFrame getFrame() {
		if (frame == null)
			frame = new SViewFrame(sView.getContext());
		return frame;
	}
	
	public void setFrame(SViewFrame frame){
		this.frame = frame;
	}

	public SView getSView2() {
		if (sView == null)
			sView = getFrame().getSView();
		return sView;
	}

	public void setViewVisible(View root, int resID, boolean visible) {
		View view = root.findViewById(resID);
		if (view != null) {
			if (visible)
				view.setVisibility(View.VISIBLE);
			else
				view.setVisibility(View.GONE);
		}
	}

	public ViewGroup getContainer() {
		return container;
	}
	
	public void setContainer(ViewGroup container){
		this.container = container;
	}

	
	public void reset(){
		clearContainer();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Non-UP events return true so this listener keeps receiving the gesture; ACTION_UP
		// returns the result of onViewTouched, which is false by default.
		boolean handled = true;
		if (event.getAction() == MotionEvent.ACTION_UP) {
			touchedView = v;
			handled = onViewTouched(v);
		}
		return handled;
	}

	protected boolean onViewTouched(View v) {
		return false;
	}
	
	/**
	 * Views are removed only while the container is shown.
	 */
	public void clearContainer(){
		if(container.isShown())
			container.removeAllViews();
	}
	
	/**
	 * rect ends up holding the window's visible display frame, because that call fills it last, so
	 * the result is that frame's top.
	 */
	public int getVisibleTop(){
		Rect rect = new Rect();
		getSView2().getDrawingRect(rect);
		getSView2().getWindowVisibleDisplayFrame(rect);
		return rect.top;
	}
	
	public void removeView2(View view){
		container.removeView(view);
	}
	
	public void onViewAdded(View child){
		
	}
	
	public void onViewInserted(View child, int index){
		
	}
	
    public boolean isDialogShowing(PopupBase dialog){
 		boolean isShowing = false;
 		if(UIHelper.notNull(dialog) && dialog.isShowing2()){
 			isShowing = true;
 		}
 		return isShowing;
     }
 	
 	/**
 	 * Null or hidden dialogs are skipped.
 	 */
 	public void closeDialogs(PopupBase... dialogs){
 		for(PopupBase dialog:dialogs){
 			dismissDialog(dialog);
 		}
 	}
 	
 	public void dismissDialog(PopupBase dialog){
 		if(UIHelper.notNull(dialog) && dialog.isShowing2()){
 			dialog.dismiss2();
 		}
 	}

}
