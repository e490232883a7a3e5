/*
 * Base classes whose handlers do nothing by default: SViewListener receives SView events, and the
 * nested TouchListener receives touch callbacks, with its boolean methods returning false.
 * Subclasses override only the callbacks they need. The intercept flag is just stored for callers
 * to read.
 */
package ht.svbase.views;

import android.view.MotionEvent;

public class SViewListener {
	
	public void onHandle(SView sView, SViewEvent event) {
		
	}
	
	public static class TouchListener {
		boolean isIntercept = false;
		public TouchListener() {}
		
		
		public boolean onTouch(SView sView, MotionEvent event) {
			return false;
		}

		public boolean getIntercept() {
			return isIntercept;
		}

		public void setIntercept(boolean isIntercept) {
			this.isIntercept = isIntercept;
		}
		
		public void onSingleTouchDown(SView sView, MotionEvent event) {
			
		}
		
		public boolean onSingleTouchMove(SView sView, MotionEvent event) {
			return false;
		}
		
		public void onSingleTouchUp(SView sView, MotionEvent event){
			
		}
		public void onSingleLongpress(SView sView, MotionEvent event){
			
		}
		public void onSelectShape(SView sView, MotionEvent event){
			
		}

	}
}
