/*
 * Lays out children left to right and starts a new row whenever the next child would overflow the
 * width inside the padding, much as words wrap in a line of text. onMeasure walks the children
 * once to sum row widths and heights. onLayout walks them again with the same wrap rule to place
 * each child. Both passes use horizontalSpace as the gap between children in a row and
 * verticalSpace as the gap between rows, and both skip children marked GONE.
 */
package ht.sview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import ht.sview.frame.R;

/**
 * 横向自动换行排列的控件
 * 
 */
public class AutoNewLineLayout extends LinearLayout {
	
	/**
	 * Gap in pixels between neighbouring children in one row, read from XML in the three-argument
	 * constructor, default 0.
	 */
	public float horizontalSpace = 0;
	/**
	 * Gap in pixels added between rows, counted both in the measured height and in the top of each
	 * new row during layout.
	 */
	public float verticalSpace = 0;
	
	public AutoNewLineLayout(Context context) {
        this(context, null);
    }
    
    public AutoNewLineLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public AutoNewLineLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        // Both gaps come from the AutoNewLineLayout styleable; the vertical gap is read from the
        // attribute spelled vertivalSpace.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AutoNewLineLayout);
        
        // 获得属性值,第二个参数为默认值
        horizontalSpace = ta.getDimension(R.styleable.AutoNewLineLayout_horizontalSpace, 0);
        verticalSpace = ta.getDimension(R.styleable.AutoNewLineLayout_vertivalSpace, 0);
        
        // 最后调用recycle()方法回收资源
        ta.recycle();
    }
	
	@Override
	 protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// The LinearLayout measure runs first, but its size is replaced by the
    	// setMeasuredDimension call at the end.
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        
        int resultWidth = 0;
        int resultHeight = 0;

        // line data
        int lineHeight = 0;
        int lineWidth = 0;
        int lineItemCount = 0;
        
        // all child views
       	int childCount = getChildCount();
       	for (int i = 0; i < childCount; i++) {
			View childView = getChildAt(i);
			//跳过GONE的子视图
            if (childView.getVisibility() == View.GONE) {
            	// A GONE last child still has to close the final row, because the continue skips
            	// the normal row close further down.
            	if (i == childCount - 1) {
                    resultWidth = Math.max(resultWidth, lineWidth);
                    resultHeight += lineHeight;
                }
                continue;
            }
            
            //measure child
            measureChildWithMargins(childView, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams params = (MarginLayoutParams) childView.getLayoutParams();
            int childWidth = childView.getMeasuredWidth() + params.leftMargin + params.rightMargin;
            int childHeight = childView.getMeasuredHeight() + params.topMargin + params.bottomMargin;
            
            // 计算余下空间能否放下子视图
            float spaceSize = (lineItemCount > 0 ? horizontalSpace : 0);
			// Wrap test example: width 300 with padding 10+10 leaves 280; a row 200 wide with
			// items, horizontalSpace 8 and a child 80 wide gives 200+80+8=288>280, so the old
			// row's width and height are committed and the child opens a new row.
			if (lineWidth + childWidth + spaceSize > widthSize - getPaddingLeft() - getPaddingRight()) {
				//checked wrap 
                resultWidth = Math.max(resultWidth, lineWidth);
                resultHeight = (int) (resultHeight + lineHeight + verticalSpace);
                lineWidth = childWidth;
                lineHeight = childHeight;
                lineItemCount = 1;//reset child count of line
            } else {
                lineWidth = (int) (lineWidth + childWidth + (lineItemCount > 0 ? horizontalSpace : 0));
                lineHeight = Math.max(lineHeight, childHeight);
                lineItemCount++;
            }
            
         // 处理最后一行的数据
             if (i == childCount - 1) {
                resultWidth = Math.max(lineWidth, resultWidth);
                resultHeight += lineHeight;
             }
		}
       	
       	// 如果为EXACTLY时由实际控件尺寸,否则由子视图布局计算而得
        int w = (widthMode == MeasureSpec.EXACTLY ? widthSize : resultWidth + getPaddingLeft() + getPaddingRight());
        int h = (heightMode == MeasureSpec.EXACTLY ? heightSize : resultHeight + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(w, h);
	}
	
	/**
	 * Repeats the measuring pass's wrap rule against the actual width r - l; left and top already
	 * include the padding, so the test adds only the right padding.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		 int width = r - l;
		 int left = getPaddingLeft();
		 int top = getPaddingTop();
		 int lineHeight = 0;
		 int itemCountPerLine = 0;
		    
		 int childCount = getChildCount();
	     for (int i = 0; i < childCount; i++) {
	    	View childView = getChildAt(i);
	            
	    	if (childView.getVisibility() == View.GONE){
	    	     continue;
	    	}
	        MarginLayoutParams params = (MarginLayoutParams) childView.getLayoutParams();
	            
	        int measuredWidth = childView.getMeasuredWidth();
	        int measuredHeight = childView.getMeasuredHeight();
	        int childWidth = measuredWidth + params.leftMargin + params.rightMargin;
	        int childHeight = measuredHeight + params.topMargin + params.bottomMargin;
	            
	        if (left + childWidth + getPaddingRight() > width) {
	            left = getPaddingLeft();
	            top = (int) (top + lineHeight + verticalSpace);
	            lineHeight = 0;
	            itemCountPerLine = 0;
	        }
	            
	        // Margins shift the child inside its slot, while the advance below moves by the full
	        // width including margins.
	        childView.layout(left + params.leftMargin,
	            			 top + params.topMargin,
	            			 left + params.leftMargin + measuredWidth,
	            			 top + params.topMargin + measuredHeight);
	        
	        left += childWidth;
            left = (itemCountPerLine != childCount - 1 ? (int) (left + horizontalSpace) : left);
            // Row height is the tallest child including margins, and it becomes the step down to
            // the next row when a wrap occurs.
            lineHeight = Math.max(lineHeight, childHeight);
            itemCountPerLine++;
	      }
	}
}
