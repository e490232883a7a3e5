/*
 * Builds a compound button by inflating the sview2dbutton_item layout into this LinearLayout,
 * binding its image and text views, and setting them from custom XML attributes in the
 * constructor. The setters then change the sizes, image, text, color and visibility of those bound
 * views.
 */
package ht.sview2d.frame;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ht.sview2d.frame.ResourceIds.LayoutIds;
import ht.sview2d.frame.ResourceIds.StyleableIds;
import ht.sview2d.frame.ResourceIds.ViewIds;

public class SView2DItem extends LinearLayout{
	float paddingLeft;
	float paddingTop;
	float paddingRight;
	float paddingBottom;
	float scaleX;
	float scaleY;
    private LinearLayout itemLayout;
	private ImageView itemImage;
	private TextView itemText;
	/**
	 * Valid only inside the constructor, where it is recycled after the reads.
	 */
	private TypedArray styledAttributes;
	public SView2DItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		styledAttributes = context.obtainStyledAttributes(attrs, StyleableIds.SView2DItem);
		String text = styledAttributes.getString(StyleableIds.SView2DItem_sview2ditemText);
		// 0 when the attribute is absent.
		int drawable = styledAttributes.getResourceId(StyleableIds.SView2DItem_sview2ditemImg, 0);
		int textColor = styledAttributes.getColor(StyleableIds.SView2DItem_sview2ditemTextColor, Color.BLACK);
		// The default is 10sp converted to pixels; for example, a scaled density of 2 gives 20px.
		float textSize = styledAttributes.getDimension(StyleableIds.SView2DItem_sview2ditemTextSize,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));

		// Inflating with this as root attaches the layout's views here, so the findViewById calls
		// below can see them.
		View.inflate(context, LayoutIds.sview2dbutton_item, this);
		itemLayout = (LinearLayout)findViewById(ViewIds.sviewitem_lay);
		itemImage = (ImageView)findViewById(ViewIds.sviewitem_img);
		itemText = (TextView)findViewById(ViewIds.sviewitem_text);
		itemImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), drawable));
		itemText.setText(text);
		// Uses the PX unit because getDimension already returns pixels; SP here would scale the
		// size a second time.
		itemText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		itemText.setTextColor(textColor);
		styledAttributes.recycle();//releases the TypedArray
	}

    /**
     * 设置layout 宽高
     * @param width
     * @param height
     */
    public void setLayoutSize(int width, int height){
        // The cast needs the view's parent to be a LinearLayout; otherwise it throws
        // ClassCastException.
        LayoutParams params =  (LayoutParams)itemLayout.getLayoutParams();
        params.width= width;
        params.height= height;
        itemLayout.setLayoutParams(params);
    }

    /**
     * 设置图片宽高
     * @param width
     * @param height
     */
    public void setImageSize(int width, int height){
        LayoutParams params =  (LayoutParams)itemImage.getLayoutParams();
        params.width= width;
        params.height= height;
        itemImage.setLayoutParams(params);
    }

    /**
     * 设置文字编辑框大小
     * @param width
     * @param height
     */
    public void setTextBoxSize(int width, int height){
        LayoutParams params =  (LayoutParams)itemText.getLayoutParams();
        params.width= width;
        params.height= height;
        itemText.setLayoutParams(params);
    }
	/**
	 * Falls back to a lookup when the field is null.
	 */
	public ImageView getImageView() {
		if (itemImage == null) {
			itemImage = (ImageView)findViewById(ViewIds.sviewitem_img);
		}
		return itemImage;
	}
	
	/**
	 * <br> 功能简述:设置底部图标资源
	 * <br> 功能详细描述:
	 * <br> 注意:
	 * @param id
	 */
	public void setImageViewDrawable(int id){
	    // Decodes a new bitmap from the resource on each call.
	    itemImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), id));
	}
	
	/**
	 * <br> 功能简述:设置图片显示
	 * <br> 功能详细描述:
	 * <br> 注意:
	 * @param visiblity
	 */
	public void setImgVisibility(int visiblity){
		// Only GONE, VISIBLE and INVISIBLE take effect; any other value is ignored.
		if(visiblity == View.GONE){
			itemImage.setVisibility(View.GONE);
		}else if (visiblity== View.VISIBLE){
			itemImage.setVisibility(View.VISIBLE);
		}else if (visiblity== View.INVISIBLE){
			itemImage.setVisibility(View.INVISIBLE);
		}
	}
	
	public TextView getTextView() {
		if (itemText == null) {
			itemText = (TextView)findViewById(ViewIds.sviewitem_text);
		}
		return itemText;
	}
	


	/**
	 * <br> 功能简述:设置文字
	 * <br> 功能详细描述:
	 * <br> 注意:
	 * @param text
	 */
	public void setText(String text){
	    itemText.setText(text);
	}
	
	/**
	 * <br> 功能简述: 设置文字颜色
	 * <br> 功能详细描述:
	 * <br> 注意:
	 * @param color
	 */
	public void setTextColor(int color){
		itemText.setTextColor(color);
	}
	
	/**
	 * <br> 功能简述:设置文字大小
	 * <br> 功能详细描述:
	 * <br> 注意:
	 * @param size 单位sp
	 */
	public void setTextSize(int size){
		// Unlike the constructor's pixel size, this single-argument TextView call takes sp.
		itemText.setTextSize(size);//单位sp
	}
	
	/**
	 * <br> 功能简述:设置文字显示
	 * <br> 功能详细描述:
	 * <br> 注意:
	 * @param visiblity
	 */
	public void setTextVisibility(int visiblity){
		// Follows the same three-value rule as setImgVisibility.
		if(visiblity == View.GONE){
			itemText.setVisibility(View.GONE);
		}else if (visiblity== View.VISIBLE){
			itemText.setVisibility(View.VISIBLE);
		}else if (visiblity== View.INVISIBLE){
			itemText.setVisibility(View.INVISIBLE);
		}
	}
	
	
}
