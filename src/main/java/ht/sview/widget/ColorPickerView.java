/*
 * Colour wheel picker. It inflates a layout that holds a range image and a picker image, and it
 * reports the pixel colour under the finger while the user drags over the range image. The wheel's
 * geometry is read lazily on the first touch, because image sizes are only known after layout.
 * Colours go out through ColorChangedListener as red, blue and green components.
 */
package ht.sview.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ht.sview.frame.R;

/**
 * 颜色选择器
 * 
 */
public class ColorPickerView extends FrameLayout{
	private ImageView rangeImage;
	private ImageView pickerImage;
	private RelativeLayout rootLayout;
	private ColorChangedListener colorChangedListener;
	private int rangeRadius;
	private int pickerRadius;
	private int centerX;
	private int centerY;
	private int newX;
	private int newY;
	private Bitmap rangeBitmap;

	/**
	 * This constructor runs initViews, so the view gets its layout and touch handling.
	 */
	public ColorPickerView(Context context) {
		super(context);
		initViews(context);
	}

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initViews(context);
	}

	private void initViews(Context context) {
		// Inflating with this as the root attaches the layout's views directly under the
		// FrameLayout.
		View view=LayoutInflater.from(context).inflate(R.layout.color_picker, this);
		rangeImage=(ImageView) view.findViewById(R.id.iv_color_range);
		pickerImage=(ImageView) view.findViewById(R.id.iv_color_picker);
		rootLayout=(RelativeLayout) view.findViewById(R.id.rl_root);
	      
	    rangeImage.setOnTouchListener(new OnTouchListener() {
	    	int startX = 0;  
            int startY = 0;  
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				float x = 0;  
	            float y = 0;
	            float distance=0;
	            
	            // A zero radius marks the geometry as not yet read. It is filled in once, from the
	            // laid-out image sizes and the drawable's bitmap, and that drawable must be a
	            // BitmapDrawable.
	            if(rangeRadius==0){
		            rangeRadius=rangeImage.getWidth()/2;
		            pickerRadius=pickerImage.getWidth()/2;
		            // The centre of the range image is taken from its right and bottom edges,
		            // which are in its parent's coordinates.
		            centerX=rangeImage.getRight()-rangeRadius;
		            centerY=rangeImage.getBottom()-rangeImage.getHeight()/2;
		            rangeBitmap=((BitmapDrawable)rangeImage.getDrawable()).getBitmap();
	            }
				
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					startX = (int) event.getRawX();  
		            startY = (int) event.getRawY();  
		            // Telling the parents not to intercept keeps a scrolling container from taking
		            // over the drag.
		            getParent().requestDisallowInterceptTouchEvent(true);
		            
		            
					break;
				case MotionEvent.ACTION_MOVE:
					x = event.getX();  
		            y = event.getY(); 
		            distance=(float) Math.sqrt((centerX-x)*(centerX-x)+(centerY-y)*(centerY-y));
		            // Only points within the wheel radius of the centre yield a colour. With
		            // radius 100 and centre (100,100), a touch at (170,170) is about 99 away and
		            // counts, while one at (180,180) is about 113 away and is ignored.
		            if(distance<=rangeRadius){
		            	int color=rangeBitmap.getPixel((int)x, (int)y);
		            	if(colorChangedListener!=null){
		            		colorChangedListener.onColorChanged(Color.red(color),Color.blue(color),Color.green(color));
		            	}
		            	startX = (int) event.getRawX();  
			            startY = (int) event.getRawY(); 
		            }
		            getParent().requestDisallowInterceptTouchEvent(true);
					break;
				}
				// Returning true consumes ACTION_DOWN, which keeps the later MOVE events coming to
				// this listener.
				return true;
			}
		});
	}

	public ColorChangedListener getColorChangedListener() {
		return colorChangedListener;
	}

	public void setColorChangedListener(ColorChangedListener colorChangedListener) {
		this.colorChangedListener = colorChangedListener;
	}
	//颜色选择监听器
	public interface ColorChangedListener{
		/**
		 * The arguments come in the order red, blue, green, matching the call in the touch
		 * handler.
		 */
		void onColorChanged(int red,int blue,int green);
		
	}
	
	
}
