/*
 * Renders a Shape2DSet to an ARGB bitmap and saves it as a PNG, and separately renders one
 * centered line of text into a bitmap. createImage sizes the bitmap with getRectF, which grows one
 * rectangle over the corner points of every line, rectangle and ellipse. drawShapes then paints
 * each kind of shape onto it in a fixed order of passes. All drawing helpers share four static
 * Paint objects, so a color, width or style set by one call stays in effect for the next call
 * until it is changed.
 */
package ht.svbase.model2d;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import ht.svbase.util.FileHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class CanvasHelper {
	
	private static Paint ImagePaint = new Paint();
	private static Paint LinePaint = new Paint();
	/**
	 * RectPaint serves rectangles and both kinds of ellipse. drawStrokeCircle switches it to
	 * STROKE and then back to FILL, which is the Paint default, so later fills still draw as
	 * fills.
	 */
	private static Paint RectPaint = new Paint();
	private static Paint TextPaint = new Paint();

	/**
	 * Returns false when the file could not be written.
	 */
	private static boolean saveAsPng(Bitmap bmp, String strFileName) {
		// ok starts false, so an exception from the stream constructor, which leaves fos null,
		// falls through to return false.
		FileOutputStream fos = null;
		boolean ok = false;
		try {
			fos = new FileOutputStream(strFileName);
			if (null != fos) {
				// PNG is lossless, so the quality argument of 100 has no effect. compress itself
				// returns false if encoding fails.
				ok = bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
			}
		} catch (Exception e) {
			ok = false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					// A failed close also counts as failure, even after a successful compress,
					// because buffered bytes may not have reached the file.
					ok = false;
				}
			}
		}
		return ok;
	}

	/**
	 * The bitmap is as large as the shape bounds, but the canvas origin stays at 0,0 with no
	 * offset, so shapes are drawn at their own coordinates. Sizes truncate to int: a width of
	 * 120.9 gives 120 pixels. A zero width or height makes Bitmap.createBitmap throw
	 * IllegalArgumentException.
	 */
	public static boolean createImage(Shape2DSet obj2D, String fileName) {
		Rect2D rect = getRectF(obj2D);

		Bitmap normalBitmap = Bitmap.createBitmap((int) rect.getWidth(),
				(int) rect.getHeigh(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(normalBitmap);

		drawShapes(canvas, obj2D);

		FileHelper.checkPath(fileName);
		// Returns whether saveAsPng succeeded.
		return saveAsPng(normalBitmap, fileName);
	}
	
	/**
	 * Grows rect in place so that pt lies inside it, lowering start and raising end one coordinate
	 * at a time. It writes to the Vector2 objects returned by getStart and getEnd, so anything
	 * sharing those instances changes too. Example: (0,0)-(10,10) with pt (15,-5) becomes
	 * (0,-5)-(15,10). A null pt leaves rect untouched.
	 */
	public static void externsRect(Rect2D rect, Vector2 pt) {
		if(null == pt) {
			return;
		}
		
		if(rect.getStart().x > pt.x) {
			rect.getStart().x =pt.x;
		}
		
		if(rect.getStart().y > pt.y) {
			rect.getStart().y =pt.y;
		}
		
		if(rect.getEnd().x < pt.x) {
			rect.getEnd().x =pt.x;
		}
		
		if(rect.getEnd().y < pt.y) {
			rect.getEnd().y =pt.y;
		}
	}

	/**
	 * The bounds start from a fresh Rect2D's own corners, not from the first point, so that
	 * starting rectangle is always part of the result. Lines, then rectangles, then ellipses each
	 * add both corner points, while Texts2D items add nothing. The order of the passes does not
	 * change the result, because taking a minimum and maximum does not depend on order.
	 */
	public static Rect2D getRectF(Shape2DSet shapeSet) {
		Rect2D retRect = new Rect2D();

		List<Shape2D> shapes = shapeSet.getShapes();

		for (Shape2D item : shapes) {
			if (item instanceof Line2D) {
				Line2D line = (Line2D) item;

				externsRect(retRect, line.getStart());
				externsRect(retRect, line.getEnd());
			}
		}

		for (Shape2D item : shapes) {
			if (item instanceof Rect2D) {
				Rect2D rect = (Rect2D) item;
				
				externsRect(retRect, rect.getStart());
				externsRect(retRect, rect.getEnd());
			}
		}
		
		for (Shape2D item : shapes) {
			if (item instanceof Ellipse2D) {
				Ellipse2D rect = (Ellipse2D) item;
				
				externsRect(retRect, rect.getStart());
				externsRect(retRect, rect.getEnd());
			}
		}

		return retRect;
	}

	/**
	 * Paints in separate passes by kind, so the kind of shape, not its list position, decides
	 * stacking. Filled ellipses go at the bottom, then outlined ellipses, rectangles and lines,
	 * with text on top. Within one pass, later list entries cover earlier ones.
	 */
	public static void drawShapes(Canvas canvas, Shape2DSet shapeSet) {
		List<Shape2D> shapes = shapeSet.getShapes();

		for (Shape2D item : shapes) {//为了解决圆的重叠问题，可以使圆填充对于圆走勾响先执行
			if (item instanceof Ellipse2D) {
				Ellipse2D rect = (Ellipse2D) item;
				if(rect.GetIsFill()) {
					drawFillCircle(canvas, rect);//画实心圆,
				}
			}
		}
		
		for (Shape2D item : shapes) {//为了解决圆的重叠问题，可以使圆填充对于圆走勾响先执行
			if (item instanceof Ellipse2D) {
				Ellipse2D rect = (Ellipse2D) item;
				if(!rect.GetIsFill()) {
					drawStrokeCircle(canvas, rect);//画空心圆
				}
			}
		}

		for (Shape2D item : shapes) {
			if (item instanceof Rect2D) {
				drawRect(canvas, (Rect2D) item);
			}
		}

		for (Shape2D item : shapes) {
			if (item instanceof Line2D) {
				drawLine(canvas, (Line2D) item);
			}
		}

		for (Shape2D item : shapes) {
			if (item instanceof Texts2D) {
				drawTexts(canvas, (Texts2D) item);
			}
		}
	}

	/**
	 * The stroke width comes from getBlod. Anti-aliasing is turned on for the shared LinePaint and
	 * stays on for later drawerLine calls.
	 */
	static void drawLine(Canvas canvas, Line2D line) {
		float startX = line.getStart().x;
		float startY = line.getStart().y;
		float endX = line.getEnd().x;
		float endY = line.getEnd().y;

		Paint paint = CanvasHelper.getLinePaint();
		paint.setColor(line.getColor());
		paint.setStrokeWidth(line.getBlod());
		paint.setAntiAlias(true);

		canvas.drawLine(startX, startY, endX, endY, paint);
	}

	/**
	 * Only the color is set here. The rectangle takes whatever style and stroke width RectPaint
	 * holds at that moment, which is FILL after drawShapes' ellipse passes.
	 */
	static void drawRect(Canvas canvas, Rect2D rect) {

		Paint paint = getRectPaint();
		paint.setColor(rect.getColor());
		
		float startX = rect.getStart().x;
		float startY = rect.getStart().y;
		float endX = rect.getEnd().x;
		float endY = rect.getEnd().y;
		float radiusX = rect.getRadius().x;
		float radiusY = rect.getRadius().y;
				
		drawerRect(canvas,startX,startY,endX,endY);
	}

	/**
	 * Configures TextPaint through its getter and then draws with the TextPaint field, which is
	 * the same object. x is the left end of the text, or its horizontal middle when centered, and
	 * y is the baseline, not the top.
	 */
	static void drawTexts(Canvas canvas, Texts2D texts) {
		Paint paint = CanvasHelper.getTextPaint();
		paint.setColor(texts.getColor());
		paint.setTypeface(texts.getTypeface());

		paint.setAntiAlias(true); // 设置画笔的锯齿效果
		paint.setFilterBitmap(true); // 图像过滤专用画笔
		paint.setTextSize(texts.getSize());
		
		if(texts.isAlignCenter()) {
			paint.setTextAlign(Paint.Align.CENTER);
		}else {
			paint.setTextAlign(Paint.Align.LEFT);
		}
		
		float x = texts.getStart().x;
		float y = texts.getStart().y;

		canvas.drawText(texts.getTexts(), x, y, TextPaint);
	}

	/**
	 * Relies on RectPaint being in FILL style, which drawStrokeCircle restores after each use. The
	 * oval is inscribed in the box from start to end.
	 */
	private static void  drawFillCircle(Canvas canvas, Ellipse2D rect) {

		Paint paint = getRectPaint();
		paint.setColor(rect.getColor());
		
		float startX = rect.getStart().x;
		float startY = rect.getStart().y;
		float endX = rect.getEnd().x;
		float endY = rect.getEnd().y;
		
		RectF  ovel = new RectF(startX, startY, endX, endY);
	    canvas.drawOval(ovel, paint);
	}
	
	/**
	 * The style is STROKE only for this oval and goes back to FILL afterwards; without that, the
	 * next rectangle or filled ellipse would draw as an outline. The stroke width stays changed on
	 * RectPaint.
	 */
	private static void  drawStrokeCircle(Canvas canvas, Ellipse2D rect) {

		Paint paint = getRectPaint();
		paint.setColor(rect.getColor());

		float startX = rect.getStart().x;
		float startY = rect.getStart().y;
		float endX = rect.getEnd().x;
		float endY = rect.getEnd().y;
		
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(rect.getStrokeWidth());
        canvas.drawOval(new RectF(startX, startY, endX, endY), paint);
        paint.setStyle(Paint.Style.FILL);//恢复成填充
	}
	
	
	 /**
	  * These drawer methods set nothing on the shared static paints, so the result depends on how
	  * the paints were last configured.
	  */
	 public static void drawerRoundRect(Canvas canvas,float left,float top,float right,float bottom,float rx,float ry){
	        canvas.drawRoundRect(new RectF(left, top, right, bottom), rx, ry ,RectPaint);
	    }
	     
	     
	    public static void drawerRect(Canvas canvas,float left,float top,float right,float bottom){
	        canvas.drawRect(left,top,  right,  bottom, RectPaint);
	    }
	     
	    public static void drawerText(Canvas canvas,String  text,float x,float y){
	        canvas.drawText(text, x, y, TextPaint);
	    }
	     
	    public static void drawerLine(Canvas canvas,float startx,float starty,float stopx,float stopy){
	        canvas.drawLine(startx, starty, stopx, stopy, LinePaint);
	    }

	public static Paint getImagePaint() {
		return ImagePaint;
	}

	public static Paint getLinePaint() {
		return LinePaint;
	}

	public static Paint getRectPaint() {
		return RectPaint;
	}

	public static Paint getTextPaint() {
		return TextPaint;
	}

	/**
	 * The setters replace the shared Paint objects, so every later draw in this class uses the new
	 * instance. A reference obtained earlier from a getter no longer affects drawing.
	 */
	public static void setImagePaint(Paint imagePaint) {
		ImagePaint = imagePaint;
	}

	public static void setLinePaint(Paint linePaint) {
		LinePaint = linePaint;
	}

	public static void setRectPaint(Paint rectPaint) {
		RectPaint = rectPaint;
	}

	public static void setTextPaint(Paint textPaint) {
		TextPaint = textPaint;
	}
	
	/**
	 * These overloads fill in defaults: red text and a bold typeface from a fixed family name, or
	 * from fontName in the third form.
	 */
	public static Bitmap getImage(int width, int height, String content, int fSize) {
		return getImage(width,height,content,fSize, Color.RED, Typeface.create("宋体", Typeface.BOLD));
	}
	
	public static Bitmap getImage(int width, int height, String content, int fSize, int color) {
		return getImage(width,height,content,fSize, color, Typeface.create("宋体", Typeface.BOLD));
	}
	
	public static Bitmap getImage(int width, int height, String content, int fSize,int color, String fontName) {
		return getImage(width,height,content,fSize, color,Typeface.create(fontName, Typeface.BOLD));
	}
	
    /**
     * Draws content once on a black background, centered both ways. Text wider than width gets a
     * negative left and is clipped. The baseline is (height - fontHeight)/2 + (leading - ascent).
     * Example: height 100, ascent -28, descent 7 and leading 0 give (100-35)/2 + 28 = 60.5. A
     * width of 200 and text 80 wide give left 60.
     */
    public static Bitmap getImage(int width, int height, String content, int fSize,
			int color, Typeface typeface)
     {
         Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

         Canvas canvasTemp = new Canvas(bitmap);
         
         canvasTemp.drawColor(Color.BLACK);
         
         Paint p = new Paint();    // 建立画笔
         p.setColor(color);  
         
         p.setTypeface(typeface);    // 设置字体
         
         p.setAntiAlias(true);    // 设置画笔的锯齿效果
         
         p.setFilterBitmap(true);    // 图像过滤专用画笔
         p.setTextSize(scalaFonts(fSize));    // 字体大小

         // 居中显示
         float top = (float)(height - getFontHeight(p)) / 2 + getFontLeading(p);
         float left = (float)(width - getFontlength(p, content)) / 2;

         canvasTemp.drawText(content, left, top, p); // 画文字
        
         return bitmap;
     }
    
    /**
     * Returns the size unchanged, widened to float.
     */
    private static float scalaFonts(int originFSize) {
		return originFSize;
    }

    public static float getFontlength(Paint p, String str)
    {
        return p.measureText(str);
    }
     
    /**
     * Ascent is negative in Android font metrics, so descent - ascent is the full glyph height,
     * for example 7 - (-28) = 35.
     */
    public static float getFontHeight(Paint p)    // 字体高度
    {
        Paint.FontMetrics fm = p.getFontMetrics();
        return fm.descent - fm.ascent;
    }
     
    /**
     * This is the distance from the top of the line box to the baseline, leading included, for
     * example 0 - (-28) = 28.
     */
    public static float getFontLeading(Paint p)    // 字体基线
    {
        Paint.FontMetrics fm = p.getFontMetrics();
        return fm.leading - fm.ascent;
    }

}
