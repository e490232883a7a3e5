/*
 * Wraps a PopupWindow around an inflated content view and remembers its size, placement and an
 * anchor. Callers measure the content or call setMeasuredSize, choose a placement with
 * setAnchorOffset, setLocationOffset or setAnchorLocation, then call show; measureAndShow covers
 * measuring and showing. The window is created lazily in getPopup, and the showing flag follows
 * show and the dismiss listener. TouchHandler calls the subclass hooks onTouchDown, onTouchUp and
 * updateState for any view passed to attachTouchListener, and the parent view's background
 * switches to pressed while the popup is up.
 */
package ht.sview.sview2d;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import ht.svbase.views.SView;
import ht.sview.R;

public class PopupLayer {
	/**
	 * DOWN sets pressed and calls onTouchDown. MOVE clears pressed and is not consumed. UP runs
	 * updateState, then onTouchUp, and is consumed. Other actions such as CANCEL run updateState
	 * only and are not consumed.
	 */
	class TouchHandler implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			boolean consumed = true;
			view.setPressed(event.getAction() == MotionEvent.ACTION_DOWN);
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				onTouchDown(view);
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				consumed = false;
			} else {
				updateState();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					onTouchUp(view);
					consumed = true;
				} else {
					consumed = false;
				}
			}
			return consumed;
		}
	}

	protected Context context;
	private int measuredWidth;
	private int measuredHeight;
	protected View parentView = null;
	private int gravity = 0;
	private int offsetX;
	private int offsetY;
	private boolean showing = false;
	private PopupWindow popupWindow = null;
	private TouchHandler touchHandler = new TouchHandler();
	private boolean pressAnchor;
	/**
	 * True after setAnchorOffset, so show uses showAsDropDown; the other two placement setters
	 * clear it, and show then uses showAtLocation on parentView.
	 */
	private boolean anchored = false;
	private View anchorView;

	protected View contentView = null;
	protected boolean focusable = false;
	protected boolean outsideTouchable = false;
	public SView2DFrame frame = null;

	LinearLayout contentLayout;

	public PopupLayer(View parentView_, int id, SView2DFrame frame) {
		setParentView(parentView_);
		setFrame(frame);
		setContext(parentView_.getContext());
		contentView = LayoutInflater.from(context).inflate(id, null);
	}

	/**
	 * This form sets only the frame; parentView, context and contentView stay null.
	 */
	public PopupLayer(View parentView_, SView2DFrame frame) {
		setFrame(frame);
	}

	public void attachTouchListener(View view) {
		view.setOnTouchListener(touchHandler);
	}

	public Context getContext() {
		return context;
	}

	public int getMeasuredHeight() {
		return measuredHeight;
	}

	public View getParentView() {
		return parentView;
	}

	public int getMeasuredWidth() {
		return measuredWidth;
	}

	/**
	 * Unpresses the anchor and restores the parent background; the dismiss listener repeats this
	 * when the window closes and also clears showing.
	 */
	public void dismiss() {
		if (pressAnchor) {
			if (anchorView != null) {
				anchorView.setPressed(false);
			}
		}
		getPopup().dismiss();
		restoreAnchor();
	}

	public boolean isShowing() {
		return showing;
	}

	public void onPrepare() {

	}

	public void measureContent() {
		if (contentView != null) {
			// UNSPECIFIED lets the content report its natural size. show uses these values as the
			// window size, so without this step width and height stay 0 unless setMeasuredSize was
			// called.
			contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			measuredWidth = contentView.getMeasuredWidth();
			measuredHeight = contentView.getMeasuredHeight();
		}
	}

	public void onAttach() {
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setAnchorOffset(View anchorTo, int offsetX, int offsetY, boolean pressAnchor) {
		anchorView = anchorTo;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.pressAnchor = pressAnchor;
		anchored = true;
	}

	public void setLocationOffset(int gravity, int offsetX, int offsetY, boolean pressAnchor) {
		this.gravity = gravity;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.pressAnchor = pressAnchor;
		anchored = false;
	}

	public void setAnchorLocation(View anchorTo, int gravity, int offsetX, int offsetY, boolean pressAnchor) {
		anchorView = anchorTo;
		this.gravity = gravity;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.pressAnchor = pressAnchor;
		anchored = false;
	}

	public void setOutsideTouchable(boolean outsideTouchable) {
		this.outsideTouchable = outsideTouchable;
	}

	public void setParentView(View parentView) {
		this.parentView = parentView;
	}

	public void setMeasuredSize(int width, int height) {
		measuredWidth = width;
		measuredHeight = height;
	}

	public void attachContentTouch() {
		// An outside touch drops the window's focus and outside touch; any other touch keeps it
		// touchable. Returning false lets the content's children still get the event.
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				PopupWindow popup = getPopup();
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popup.setFocusable(false);
					popup.setOutsideTouchable(false);
				} else {
					popup.setTouchable(true);
					popup.setOutsideTouchable(false);
				}
				popup.update();
				return false;
			}
		});

	}

	public void findContentLayout(int id) {
		this.contentLayout = (LinearLayout) contentView.findViewById(id);
	}

	public LinearLayout getContentLayout() {
		if (contentLayout == null) {
		}
		return contentLayout;
	}

	public void addContentView(View view) {
		getContentLayout().addView(view);
	}

	/**
	 * index counts visible children only; each GONE child before it moves the insert point by one.
	 */
	public void insertContentView(View view, int index) {
		int true_index = index;
		for (int i = 0; i < index; i++) {
			View child = getContentLayout().getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				true_index++;
			}
		}
		getContentLayout().addView(view, true_index);
	}

	public void removeContentView(View view) {
		getContentLayout().removeView(view);
	}

	protected void onPrepareContent() {

	}

	public void show() {
		getPopup();
		popupWindow.setWidth(measuredWidth);
		popupWindow.setHeight(measuredHeight);
		if (anchored) {
			if (anchorView != null) {
				popupWindow.showAsDropDown(anchorView, offsetX, offsetY);
			}
		} else {
			popupWindow.showAtLocation(parentView, gravity, offsetX, offsetY);
		}

		if (pressAnchor) {
			if (anchorView != null) {
				anchorView.setPressed(true);
			}
		}

		// Focusability is applied after showing, and update() pushes it to the visible window.
		popupWindow.setFocusable(focusable);

		popupWindow.update();

		// showing is set here and cleared only by the dismiss listener; pressAnchor and
		// updateState then refresh the parent background and subclass state.
		showing = true;
		pressAnchor();
		updateState();
	}

	public PopupWindow getPopup() {

		if (popupWindow == null) {
			popupWindow = new PopupWindow(contentView);
			attachContentTouch();
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					if (pressAnchor) {
						if (anchorView != null) {
							anchorView.setPressed(false);
						}
					}
					showing = false;
					restoreAnchor();
				}
			});
			// Read only when the window is created, so later setOutsideTouchable calls do not
			// change an existing window. The background drawable is set together with outside
			// touch so touches outside can close the window.
			if (outsideTouchable) {
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.setOutsideTouchable(true);
			}
		}
		// Applied on every call, not only at creation.
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		return popupWindow;
	}

	protected void onTouchUp(View view) {
		updateState();
	}

	/**
	 * SView parents are left as they are; other parents get the normal button background back.
	 */
	protected void restoreAnchor() {
		if (parentView != null) {

			if (!(parentView instanceof SView)) {
				parentView.setBackgroundResource(R.drawable.sview_button_bg);
			}
		}
	}

	public void pressAnchor() {
		if (parentView != null) {
			// The pressed background goes only on a visible parent that is not an SView.
			if (!(parentView instanceof SView) && parentView.getVisibility() == View.VISIBLE) {
				parentView.setBackgroundResource(R.drawable.sview_buttonpress);
			}
		}
	}

	protected void onTouchDown(View view) {

	}

	protected void onTouchMove(View view) {

	}

	protected void updateState() {

	}

	public void measureAndShow() {
		measureContent();
		show();
	}

	/**
	 * Only ORIENTATION_LANDSCAPE gives true; portrait and undefined orientations give false.
	 */
	public boolean isLandscape() {
		int orientation = frame.getContext().getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return true;
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			return false;
		} else {
			return false;
		}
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

	public SView2DFrame getFrame() {
		return frame;
	}

	public void setFrame(SView2DFrame frame) {
		this.frame = frame;
	}
}
