/*
 * A single text string anchored at start, with a font size, color, optional horizontal centering
 * and a font resolved lazily from fontName. fromString loads the position, size, text, color and
 * centering from JSON. CanvasHelper.drawTexts reads these values to set up its shared Paint.
 */
package ht.svbase.model2d;

import android.graphics.Color;
import android.graphics.Typeface;

import org.json.JSONException;
import org.json.JSONObject;

public class Texts2D  extends Shape2D{
	/**
	 * Cached by getTypeface; it stays null until first requested or set.
	 */
	private Typeface typeface = null;
	private Vector2 start = new Vector2();
	private String texts = "";
	private String fontName = "楷体";
	private float size = 15.0f;
	
	private boolean alignCenter = false;
	
	public Vector2 getStart() {
		return start;
	}

	public void setStart(Vector2 start) {
		this.start = start;
	}

	public String getTexts() {
		return texts;
	}

	public void setTexts(String texts) {
		this.texts = texts;
	}

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public float getSize() {
		return size;
	}

	public void setSize(float size) {
		this.size = size;
	}

	@Override
	public String toString() {
		return null;
	}

	/**
	 * FontName is not read here, so the font keeps its default or set value. The first missing or
	 * mistyped key makes this return false, with earlier fields already replaced.
	 */
	@Override
	public boolean fromString(String jsonEclipDat) {
		
		boolean result = false;
		
		try {
			JSONObject jsonObject = new JSONObject(jsonEclipDat);
			
			float startX = (float) jsonObject.getDouble("StartX");
			float startY = (float) jsonObject.getDouble("StartY");
			
			Vector2 start = new Vector2(startX, startY);
			setStart(start);
			
			float fontSize = (float) jsonObject.getDouble("FontSize");
			setSize(fontSize);
			
 			texts = jsonObject.getString("Texts");
 			
 			
			int alpha = (int) (255 * jsonObject.getDouble("ClrA"));
			int red = (int) (255 * jsonObject.getDouble("ClrR"));
			int green = (int) (255 * jsonObject.getDouble("ClrG"));
			int blue = (int) (255 * jsonObject.getDouble("ClrB"));
			
			setColor(Color.argb(alpha, red, green, blue));
			
			boolean alignCenter =jsonObject.getBoolean("AlignCenter");
			setAlignCenter(alignCenter);

			result = true;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
 			
		
		return result;
	}

	/**
	 * Creates the bold typeface from fontName once and caches it. Later setFontName calls have no
	 * effect until setTypeface(null) clears the cache. With a null fontName and nothing cached, it
	 * returns null.
	 */
	public Typeface getTypeface() {
		if(getFontName() != null && typeface == null) {
			typeface = Typeface.create(getFontName(), Typeface.BOLD);
		}
		return typeface;
	}

	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}

	public boolean isAlignCenter() {
		return alignCenter;
	}

	public void setAlignCenter(boolean alignCenter) {
		this.alignCenter = alignCenter;
	}
	
}
