/*
 * A LinearLayout button that inflates a layout holding an image view and a text view into itself
 * and sizes them from styled XML attributes. The constructor reads the text, image, text color,
 * text size and six dimensions, falling back to phone or larger tablet defaults chosen by
 * UIHelper.isPad. It then applies these values to the item layout, the image and the text. The
 * other methods let callers resize those three views, swap the image, or change the text, its
 * color, size or visibility after construction.
 */
package ht.sview.frame;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ht.svbase.util.UIHelper;
import ht.sview.frame.SviewResources.AttrStyleables;
import ht.sview.frame.SviewResources.IdResources;
import ht.sview.frame.SviewResources.LayoutResources;

/*
 *
 * <b>SViewItem类说明：</b>
 * <p>该类为自定义按钮控件，继承LinearLayout布局类
 *
 *
 * 通用方法：
 * <ul>
 * <li>设置该控件大小（动态）</li>
 * <li>设置控件中ImageView大小（动态）</li>
 * <li>设置控件中TextView大小（动态）</li>
 * </ul>
 * SViewItem的方法：
 * <ul>
 * <li>设置按钮控件中的ImageView图片</li> <li>设置按钮控件中的ImageView显示状态（显示，不显示，占位）</li> <li>设置按钮的文本</li>
 * <li>设置按钮中的文本颜色</li> <li>设置按钮中的文本大小</li> <li>设置按钮中的文本显示状态（显示，不显示，占位）</li> <li>外部获得
 * 控件中的ImageView和TextView</li>
 * </ul>
 *
 */
public class SViewItem extends LinearLayout {
	
	private LinearLayout itemLayout ;
	
	private ImageView itemImage;
	
	private TextView itemText;
	
	/**
	 * Valid only inside the constructor, which recycles it after the last read.
	 */
	private TypedArray attributes;
	
	/**
	 * Pixel sizes resolved in the constructor; the size setters change layout params but not these
	 * fields.
	 */
	float itemWidth;
	float itemHeight;
	
	float imageWidth;
	float imageHeight;
	
	float textWidth;
	float textHeight;
	
	public SViewItem(Context context, AttributeSet attr){
		super(context, attr);
		
		// Resolves the SViewItem styleable from both the XML attributes and any style applied.
		attributes=context.obtainStyledAttributes(attr, AttrStyleables.SViewItem);
		
		String text=attributes.getString(AttrStyleables.SViewItem_sviewitemText);
		
		// 0 when no image attribute is given.
		int imgId=attributes.getResourceId(AttrStyleables.SViewItem_sviewitemImg, 0);
		
		// Text color is black when the attribute is absent.
		int textcolor=attributes.getColor(AttrStyleables.SViewItem_sviewitemTextColor, Color.BLACK);

		// The fallback is 10sp converted to pixels, so it matches a dimension given in the
		// attributes, which is also read in pixels.
		float textsize=attributes.getDimension(AttrStyleables.SViewItem_sviewitemTextSize,TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, context.getResources().getDisplayMetrics()));

		//DisplayMetrics设置
		DisplayMetrics displayMetrics=context.getResources().getDisplayMetrics();
		// isPad picks only the defaults; an explicit attribute wins in both branches. Phone
		// defaults are a 46dp item, 30dp image and 46x15dp text box; tablet defaults are 64dp,
		// 40dp and 64x15dp.
		boolean isPad=UIHelper.isPad(displayMetrics);
		if(!isPad){
			itemWidth=attributes.getDimension(AttrStyleables.SViewItem_sviewitemWidth,UIHelper.dip2px(context,46));
			// Height uses getDimensionPixelSize, which rounds to whole pixels; the other sizes use
			// getDimension and are truncated by the int casts below.
			itemHeight=attributes.getDimensionPixelSize(AttrStyleables.SViewItem_sviewitemHigth,UIHelper.dip2px(context,46));
			imageWidth=attributes.getDimension(AttrStyleables.SViewItem_sviewitemImgWidth,UIHelper.dip2px(context,30));
			imageHeight=attributes.getDimension(AttrStyleables.SViewItem_sviewitemImgHigth,UIHelper.dip2px(context,30));
			textWidth=attributes.getDimension(AttrStyleables.SViewItem_sviewitemTextWidth,UIHelper.dip2px(context,46));
			textHeight=attributes.getDimension(AttrStyleables.SViewItem_sviewitemTextHigth,UIHelper.dip2px(context,15));
		}
		else{
			itemWidth=attributes.getDimension(AttrStyleables.SViewItem_sviewitemWidth,UIHelper.dip2px(context,64));
			itemHeight=attributes.getDimensionPixelSize(AttrStyleables.SViewItem_sviewitemHigth,UIHelper.dip2px(context,64));
			imageWidth=attributes.getDimension(AttrStyleables.SViewItem_sviewitemImgWidth,UIHelper.dip2px(context,40));
			imageHeight=attributes.getDimension(AttrStyleables.SViewItem_sviewitemImgHigth,UIHelper.dip2px(context,40));
			textWidth=attributes.getDimension(AttrStyleables.SViewItem_sviewitemTextWidth,UIHelper.dip2px(context,64));
			textHeight=attributes.getDimension(AttrStyleables.SViewItem_sviewitemTextHigth,UIHelper.dip2px(context,15));
		}

		// Inflates into this view; the findViewById lookups below need this to run first.
		inflate(context, LayoutResources.sviewbutton_item, this);
		
		itemLayout = (LinearLayout)findViewById(IdResources.sviewitem_lay);
		
        itemImage = (ImageView)findViewById(IdResources.sviewitem_img);
        
        itemText = (TextView)findViewById(IdResources.sviewitem_text);
        
        //设置大小
        LinearLayout.LayoutParams itemLsParam=(LayoutParams) itemLayout.getLayoutParams();
        itemLsParam.width=(int)itemWidth;
        itemLsParam.height=(int)itemHeight;
        itemLayout.setLayoutParams(itemLsParam);        

		//设置图片大小
		itemImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), imgId));
		LayoutParams imageLsParam=(LayoutParams) itemImage.getLayoutParams();
        imageLsParam.width=(int)imageWidth;
        imageLsParam.height=(int)imageHeight;
        itemImage.setLayoutParams(imageLsParam);  

		//设置文本盒子大小
		LayoutParams textLsParam=(LayoutParams) itemText.getLayoutParams();
        textLsParam.width=(int)textWidth;
        textLsParam.height=(int)textHeight;
        itemText.setLayoutParams(textLsParam);
        
        //设置文本配置
		itemText.setText(text);
		// The pixel unit matches the pixel value read above; e.g., the 10sp default at
		// scaledDensity 2 becomes 20 px.
		itemText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
		itemText.setTextColor(textcolor);
		
		attributes.recycle();
		
	}
	
	/**
	 * 设置控件大小（像素）
	 * @param width
	 * @param height
	 */
	public void setItemSize(int width,int height){
		// Sizes are pixels; MATCH_PARENT and WRAP_CONTENT are plain ints and are accepted too.
		LayoutParams layoutParams=(LayoutParams)itemLayout.getLayoutParams();
		layoutParams.width=width;
		layoutParams.height=height;
		itemLayout.setLayoutParams(layoutParams);
	}

	/**
	 * 设置控件中ImageView大小（像素）
	 * @param width
	 * @param height
	 */
	public void setImageSize(int width,int height){
		
        LayoutParams layoutParams=(LayoutParams)itemImage.getLayoutParams();
        layoutParams.width=width;
        layoutParams.height=height;
        itemImage.setLayoutParams(layoutParams);        

	}

	/**
	 * 设置控件中TextView大小（像素）
	 * @param width
	 * @param height
	 */
	public void setTextBoxSize(int width,int height){
		
        LayoutParams layoutParams=(LayoutParams)itemText.getLayoutParams();
        layoutParams.width=width;
        layoutParams.height=height;
        itemText.setLayoutParams(layoutParams);        

	}

	/**
	 * 获得控件中的图片视图
	 */
	public ImageView getImageView(){
		// Finds the image view again if the field is null; the constructor normally sets it.
		if(itemImage==null)itemImage=(ImageView)findViewById(IdResources.sviewitem_img);
		return itemImage;
	}
	
	/**
	 * 设置按钮控件中的ImageView图片
	 * @param imgId
	 */
	public void setImageViewDrawable(int imgId){
		itemImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), imgId));
	}
	
	/**
	 * 设置按钮控件中的ImageView显示状态（显示，不显示，占位）
	 * @param visibility
	 */
	public void setImgVisibility(int visibility){
		// Only GONE, VISIBLE and INVISIBLE change the image; any other value is ignored.
		if(visibility==GONE){
			
			itemImage.setVisibility(GONE);
		}
		else if(visibility==VISIBLE){
			
			itemImage.setVisibility(VISIBLE);
		}
		else if(visibility==INVISIBLE){
			 
			itemImage.setVisibility(INVISIBLE);
		}
	}
	
	/**
	 * 外部获得控件中的TextView
	 * @return
	 */
	public TextView getTextView(){
		
		if(itemText==null)itemText=(TextView)findViewById(IdResources.sviewitem_text);
		
		return itemText;
	}
	
	/**
	 * 设置按钮的文本
	 * @param sText
	 */
	public void setText(String sText){
		itemText.setText(sText);
	}
	
	/**
	 * 设置按钮中的文本颜色
	 * @param color
	 */
	public void setTextColor(int color){
		itemText.setTextColor(color);
	}
	
	/**
	 * 设置按钮中的文本大小
	 * @param size
	 */
	public void setTextSize(int size){
		// Unlike the constructor's pixel size, this size is in sp, the TextView default unit.
		itemText.setTextSize(size);
	}
	
	/**
	 * 设置按钮中的文本显示状态（显示，不显示，占位）
	 * @param visibility
	 */
	public void setTextVisibility(int visibility){
		// Only GONE, VISIBLE and INVISIBLE change the text; any other value is ignored.
		if(visibility==GONE){
			
			itemText.setVisibility(GONE);
		}
		else if(visibility==VISIBLE){
			
			itemText.setVisibility(VISIBLE);
		}
		else if(visibility==INVISIBLE){
			 
			itemText.setVisibility(INVISIBLE);
		}
	}

}
