/*
 * Draws a rectangular stroke around a TextView and then draws the text on top of it. The outline
 * path is rebuilt lazily after each size change, and its colour comes from setPaintColor.
 */
package ht.sview.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 带边框的TextView
 * 
 */
@SuppressLint("DrawAllocation")
public class BorderTextView extends TextView {
	/** 边框右侧内缩距离 */
	private int borderWidth = 2;
	/**
	 * Cached outline; null means onDraw must rebuild it from the current measured size.
	 */
	private Path borderPath;
	private Paint borderPaint;
	private int paintColor;
	
	
	//两种构造方法
    public BorderTextView(Context context){
    	super(context);
	}
    
    public BorderTextView(Context context,AttributeSet set){
        super(context, set);
      
	}

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh){
        super.onSizeChanged(w, h, oldw, oldh);
        // Clearing the path makes the next onDraw rebuild it for the new width and height.
        borderPath = null;
    }

    @Override
    protected void onDraw(Canvas canvas){
        // The path is built at the first draw after each size change, from the current size.
        if(borderPath==null){
            borderPath =new Path();
            borderPath.moveTo(1, 1);
            borderPath.lineTo(getMeasuredWidth()-borderWidth,1);
            borderPath.lineTo(getMeasuredWidth()-borderWidth,getMeasuredHeight()-1);
            borderPath.lineTo(1,getMeasuredHeight()-1);
            borderPath.close();
        }
       
        if(borderPaint==null){
        	borderPaint =new Paint();
        }
        // The colour is applied on every draw, so a new setPaintColor value shows at the next
        // redraw; until it is set the value is 0, which is fully transparent.
        borderPaint.setColor(paintColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(borderPath, borderPaint);
        // Called after the border is drawn, so the text is painted over it.
        super.onDraw(canvas);
    }
    
	public void setPaintColor(int paintColor) {
		this.paintColor = paintColor;
	}
}
