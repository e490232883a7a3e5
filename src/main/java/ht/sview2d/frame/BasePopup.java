/*
 * Wraps an Android PopupWindow around an inflated content view and gives subclasses hooks for
 * showing, dismissing and touch events. Callers first set the size (setSize or measure) and the
 * placement (setAnchorDropDown, setLocation or setAnchorLocation), then call show. show builds the
 * window lazily through getPopupWindow and places it either as a drop-down below the anchor or at
 * a gravity position on the parent view. The showing flag is set by show and cleared by the
 * window's dismiss listener, and PopupTouchListener turns raw touches on bound views into
 * onTouchDown, onInteract and onTouchEnd calls.
 */
package ht.sview2d.frame;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class BasePopup {

	private boolean pressFeedback;
	private PopupWindow popupWindow;
	private boolean showing;
	private int width;
	private int height;
	private int offsetX;
	private int offsetY;
	private int gravity = Gravity.NO_GRAVITY;
	private View anchorView;
	private PopupTouchListener touchListener;
	private boolean anchoredToView;
	LinearLayout container;
	protected Context context;
	protected View contentView;
	protected boolean focusable;
	protected boolean useBackground;
	protected View parentView;
	public SViewFrame2 frame;
	
	/**
	 * This constructor leaves context, parentView and contentView null, so they have to be set
	 * before show can place the window.
	 */
	public BasePopup(View parentView, SViewFrame2 frame ) {
		this.showing = false;
		this.popupWindow = null;
		this.touchListener = new PopupTouchListener();
		this.anchoredToView = false;
		this.contentView = null;
		this.focusable = false;
		this.useBackground = false;
		this.parentView = null;
		this.frame = null;
		this.setFrame(frame);
	}
	
	public BasePopup(View view, int inflateId, SViewFrame2 frame ) {
        this.showing = false;
        this.popupWindow = null;
        this.touchListener = new PopupTouchListener();
        this.anchoredToView = false;
        this.contentView = null;
        this.focusable = false;
        this.useBackground = false;
        this.parentView = null;
        this.frame = null;
        setParentView(view);
        setFrame(frame);
        setContext(view.getContext());
        // Inflated with a null root, so the layout root's own layout parameters are not applied;
        // the view only becomes the content of the window created later.
        contentView = (View) LayoutInflater.from(context).inflate(inflateId, null);
    }
	
	public void bindContainer(int parentId) {
        container = (LinearLayout) contentView.findViewById(parentId);
    }
	
	public LinearLayout getContainer() {
        if (container == null) {}
        return container;
    }
	
	public void addChildView(View v) {
        getContainer().addView(v);
    }
	
	/**
	 * With children A, B (GONE) and C and an index of 2, B raises realIndex to 3, so v lands after
	 * C.
	 */
	public void insertChildView(View v, int index) {
        int realIndex = index;
        // hidden children before the index are skipped over
        for (int i = 0; i < index; i++)
            if (getContainer().getChildAt(i).getVisibility() == 8)
                realIndex++;

        getContainer().addView(v, realIndex);
    }

    public void removeChildView(View v)
    {
        getContainer().removeView(v);
    }

	/**
	 * Returns true, consuming the event, for DOWN and UP, and false for MOVE and any other action
	 * such as CANCEL. The pressed state is set only on DOWN and cleared on every other action. On
	 * UP, onInteract runs and then onTouchEnd, whose default runs onInteract a second time.
	 */
	class PopupTouchListener implements View.OnTouchListener {
		
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			
			boolean shouldDismiss = true;
            view.setPressed(event.getAction() == MotionEvent.ACTION_DOWN);
            if(event.getAction() == MotionEvent.ACTION_DOWN)
            {
                onTouchDown(view);
                
            } else 
            if(event.getAction() == MotionEvent.ACTION_MOVE)
            {
                shouldDismiss = false;
                
            } else
            {
                onInteract();
                if(event.getAction() == MotionEvent.ACTION_UP)
                	onTouchEnd(view);
                else
                    shouldDismiss = false;
            }
            return shouldDismiss;
		}
	}
	
	protected void onInflate(){}
	
	/**
	 * Creates the window on the first call only, so useBackground is read once: setUseBackground
	 * must come before the first show or getPopupWindow to take effect. The empty BitmapDrawable
	 * background is what lets an outside-touchable window close on outside taps.
	 */
	public PopupWindow getPopupWindow() {
		if (popupWindow == null) {
			popupWindow = new PopupWindow(contentView);
			setupTouchListener();
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					if (pressFeedback && anchorView != null)
                    {
						anchorView.setPressed(false);
                    }
					showing = false;
                    onDismissed();				
				}
			});
			if (useBackground)
            {
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.setOutsideTouchable(true);
            }
		}
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		return popupWindow;
	}

	protected void onDismissed() {}

	protected void onInteract() {}

	protected void onTouchEnd(View view) {
		onInteract();
	}

	protected void onTouchCancel(View view) {}

	public boolean isShowing() {
		return showing;
	}

	/**
	 * onDismissed is called here as well as from the dismiss listener, so one dismiss() of a
	 * showing window reaches it twice.
	 */
	public void dismiss() {
		if (pressFeedback && anchorView != null) {
			anchorView.setPressed(false);
		}
		getPopupWindow().dismiss();
		onDismissed();
	}

	protected void onTouchDown(View view) {}

	/**
	 * Width and height stay 0 unless setSize or measure ran first. Focusable is applied after the
	 * window is shown and is pushed through update().
	 */
	public void show() {
		getPopupWindow();
		popupWindow.setWidth(width);
		popupWindow.setHeight(height);
		if (anchoredToView) {
			if (anchorView != null) {
				popupWindow.showAsDropDown(anchorView, offsetX, offsetY);
			}
		} else {
				popupWindow.showAtLocation(parentView, gravity, offsetX, offsetY);
		}

		if (pressFeedback && anchorView != null) {
			anchorView.setPressed(true);
		}

		popupWindow.setFocusable(focusable);
		popupWindow.update();
		showing = true;
		onShown();
		onInteract();
	}
	
	public void showMeasured() {
		measure();
		show();
	}

	public void onPrepare() {}

	public void onUpdate() {}

	public void onShown() {}
	
	public void setContext(Context context) {
		this.context = context;
	}
	
	public void setFrame(SViewFrame2 frame) {
        this.frame = frame;
    }

	public void setAnchorDropDown(View view, int offsetX, int offsetY, boolean pressFeedback) {
		anchorView = view;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.pressFeedback = pressFeedback;
		anchoredToView = true;
	}

	public void setLocation(int gravity, int offsetX, int offsetY, boolean pressFeedback) {

		this.gravity = gravity;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.pressFeedback = pressFeedback;
		anchoredToView = false;
	}

	public void setAnchorLocation(View anchorView, int gravity, int offsetX, int offsetY, boolean pressFeedback) {

		this.anchorView = anchorView;
		this.gravity = gravity;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.pressFeedback = pressFeedback;
		anchoredToView = false;
	}

	public void setUseBackground(boolean useBackground) {
		this.useBackground = useBackground;
	}

	public Context getContext() {
		return context;
	}

	public void setParentView(View parentView) {
		this.parentView = parentView;
	}

	public View getParentView() {
		return parentView;
	}
	
	public void setSize(int width, int height){
		this.width = width;
		this.height = height;
	}
	
	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
	
	public void bindTouchListener(View view) {
		view.setOnTouchListener(touchListener);
	}
	
	public void measure() {
		if(contentView != null) {
			// UNSPECIFIED specs let the content report its natural size, which then becomes the
			// window size used by show.
			contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
					.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			width = contentView.getMeasuredWidth();
			height = contentView.getMeasuredHeight();
		}
	}
	
	public void setupTouchListener() {
        contentView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionevent)
            {
            	PopupWindow popupWindow = BasePopup.this.getPopupWindow();
                // Action 4 is MotionEvent.ACTION_OUTSIDE: a touch outside the window drops focus
                // and outside-touchability, while any other touch keeps the window touchable.
                // Returning false leaves the event for the content view's own handling.
                if(motionevent.getAction() == 4)
                {
                    popupWindow.setFocusable(false);
                    popupWindow.setOutsideTouchable(false);
                } else
                {
                    popupWindow.setTouchable(true);
                    popupWindow.setOutsideTouchable(false);
                }
                popupWindow.update();
                return false;
            }
        });
    }
	
	/**
	 * Orientation 2 is ORIENTATION_LANDSCAPE and 1 is ORIENTATION_PORTRAIT; any other value, such
	 * as undefined, counts as not landscape. frame must be set.
	 */
	public boolean isLandscape() {
        Configuration config = frame.getContext().getResources().getConfiguration();
        switch(config.orientation)
        {
        default:
            break;

        case 2:
            return true;

        case 1:
            return false;
        }
        return false;
    }
	
	/**
	 * Hidden children use GONE, so they also give up their layout space; a missing id is ignored.
	 */
	public void setChildVisibility(View parentView, int childId, boolean visible) {
        View childView = parentView.findViewById(childId);
        if(childView != null)
            if(visible)
                childView.setVisibility(View.VISIBLE);
            else
                childView.setVisibility(View.GONE);
    }
	
	public SViewFrame2 getFrame() {
        return frame;
    }
}
