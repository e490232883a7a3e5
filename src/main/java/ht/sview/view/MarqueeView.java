/*
 * Draws scrolling single-line text by hand on the canvas. initLayout takes the paint, measures the
 * text and the view width, and fixes the start, end and baseline positions. onDraw draws at startX
 * - scrollX and, while running, advances scrollX and calls invalidate, so the animation is a
 * continuous redraw loop. A click toggles start and stop. The scroll offset and running flag are
 * kept across recreation through SavedState.
 */
package ht.sview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

public class MarqueeView extends AppCompatTextView implements android.view.View.OnClickListener {
	
	private float textWidth = 0 ;
	private float viewWidth = 0 ;
	private float centerY = 0 ;
	private float scrollX = 0 ;
	private float baselineY = 0 ;
	private float startX = 0 ;
	private float endX = 0 ;
	public boolean running = false ;
	private float spare;

	/**
	 * Stays null until initLayout runs, so initLayout must be called before the view first draws.
	 */
	private Paint paint = null ;
	private String text = "";
	private double speed = 0;
	private int textColor = 0;

	public MarqueeView(Context context) {
		super(context);
	    init();
	}
	
	public MarqueeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	    init();
	
	}
	
	public MarqueeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	    init();
	}

	public String getText() {
		return text;
	}

	/**
	 * The next frame draws the new string, but its width and the scroll bounds are only recomputed
	 * by initLayout.
	 */
	public void setText(String text) {
		this.text = text;
	}

	private void init(){
        setOnClickListener(this);
	}
	
	@Override
	public boolean isFocused() {
		return true;
	}

	@SuppressWarnings("deprecation")
	public void initLayout(WindowManager windowManager){
		paint = getPaint();
        // A textColor of 0 means no color was set, so the paint keeps the TextView's own color.
        if(textColor != 0) {
            paint.setColor(textColor);
        }
		text = getText().toString();
        textWidth = paint.measureText(text);
        viewWidth = getWidth();
        // Before layout getWidth() returns 0, so the default display width is used when a
        // WindowManager is given. With neither, the width stays 0.
        if(viewWidth==0){
        	if(windowManager !=null){
        		Display display = windowManager.getDefaultDisplay();
        		viewWidth = display.getWidth();
        	}
        }
        // Example: with viewWidth 1000 and textWidth 200, scrollX is 200, startX 1200 and endX
        // 1400. The first draw puts the text at x = 1000, the right edge, and the loop restarts
        // once x drops below -200.
        scrollX = textWidth;
        startX = viewWidth + textWidth;
        endX = viewWidth + textWidth*2;
        centerY = getHeight()/2;
		// For a view that is not laid out, it measures with unspecified specs and takes the full
		// measured height.
		if(centerY== 0){
			measure(0, 0);
	        centerY = getMeasuredHeight();
		}

        // The baseline stays view-local, matching the canvas passed to onDraw.
        baselineY = centerY/2 + getTextSize()/2;
	}
	
	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		ss.scrollOffset = scrollX;
		ss.running = running;
		return ss;
	}
	
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}
		
		SavedState ss = (SavedState)state;
		super.onRestoreInstanceState(ss.getSuperState());
		
		scrollX = ss.scrollOffset;
		running = ss.running;
	}
	
	public void start(){
		running = true;
		invalidate();
	}
	
	public void stop(){
		running = false;
		invalidate();
	}

	/**
	 * While running, each frame advances by speed, or by 0.5 px when speed is 0, and invalidate
	 * keeps redrawing. Once scrollX passes endX (scrollX > viewWidth + textWidth*2), the
	 * text has left the left edge and restarts at the right edge.
	 */
	public void onDraw(Canvas timer){
		timer.drawText(text, startX - scrollX, baselineY, paint);
        if(running){
			if(speed !=0) {
				scrollX += speed;
			}else{
				scrollX += 0.5;
			}
            if(scrollX > endX) {
				scrollX = textWidth;
			}
            invalidate();				
		}
	}

	public static class SavedState extends BaseSavedState {
		public boolean running = false;
		public float scrollOffset = 0;

		/**
		 * Reads in the order writeToParcel writes: parent state, a one-element boolean array, then
		 * the float offset. Both sides must change together.
		 */
		private SavedState(Parcel in) {
			super(in);
			boolean[] booleans = new boolean[1];
			in.readBooleanArray(booleans);
			if(booleans != null &&  booleans.length>0){
				running = booleans[0];
			}
			scrollOffset = in.readFloat();
			
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeBooleanArray(new boolean[]{running});
            out.writeFloat(scrollOffset);
        }

        public static final Creator<SavedState> CREATOR
                = new Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
	}

    /**
     * Pixels added to scrollX per frame, where 0 means the 0.5 px default.
     */
    public void setSpeed(double speed) {
        this.speed = speed;
    }

	/**
	 * Applied only inside initLayout, so it must be set before that call.
	 */
	public void setColors(int textColor) {
        this.textColor = textColor;
    }

	@Override
	public void onClick(View v){
		if(running) {
			stop();
		}else {
			start();
		}
    }


}
