/*
 * Gesture callbacks for an S3DNativeView that add two behaviours to Android's simple listener.
 * When a double tap is released, it clears the SView selector, selects the shape under the tap,
 * and restores it if it is an SModel; setResetModel turns this off. A long press sets a flag that
 * onDown clears and passes the event to the SView's touchAction. Other code can read that flag to
 * tell a long press from an ordinary touch. All other callbacks defer to the superclass.
 */
package ht.svbase.views;

import android.view.GestureDetector;
import android.view.MotionEvent;

import ht.svbase.model.SModel;
import ht.svbase.model.SShape;

public class SViewGestureListener extends GestureDetector.SimpleOnGestureListener  {
	private S3DNativeView view = null;
	
	public final static int LONGPRESS = 1;
	
	private int longPressFlag      = 0;
	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	private int TouchType          = -1;
	int step = 0;
	private SView sview = null;
	private boolean isResetModel = true;
	public SViewGestureListener(S3DNativeView _View, SView sview){
		super();
		view = _View;
		this.sview = sview;
	}
	
	public int getTouchType() {
		return TouchType;
	}
	
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return super.onDoubleTap(e);
	}
	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		sview.getParameters();
		
		// ACTION_MASK strips the pointer-index bits so the comparison also holds for multi-pointer
		// events.
		switch (e.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
				// The SView here comes from the native view, not from the sview field.
				SView sView = view.getSView();
				if (sView != null) {
					if (isResetModel) {
						
						Selector selector = sView.getSelector();
						// Clearing first means the shape read below can only come from this tap's
						// selection.
						selector.clear();
						
						sView.selectShape(e.getX(), e.getY());
						SShape shape = selector.getShape();
						if (shape != null && shape instanceof SModel) {
							SModel model = (SModel)shape;
							sView.restoreModel(model);
						}
					}
				}
				break;
		}
		
		return super.onDoubleTapEvent(e);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Each new touch clears the flag, so it reads 1 only from a long press until the next down
		// event.
		longPressFlag = 0;
		return super.onDown(e);
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return super.onFling(e1, e2, velocityX, velocityY);
	}
	
	@Override
	public void onLongPress(MotionEvent e) {
		longPressFlag = 1;
		sview.touchAction(e);
		super.onLongPress(e);
	}
	
	public void setTouchType(int touchType) {
		TouchType = touchType;
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return super.onScroll(e1, e2, distanceX, distanceY);
	}
	
	public int getLongPressFlag() {
		return longPressFlag;
	}

	public void setLongPressFlag(int longPressFlag) {
		this.longPressFlag = longPressFlag;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		super.onShowPress(e);
	}
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return super.onSingleTapConfirmed(e);
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return super.onSingleTapUp(e);
	}
	public void setResetModel(boolean isResetModel) {
		this.isResetModel = isResetModel;
	}
}
