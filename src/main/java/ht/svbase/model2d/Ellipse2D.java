/*
 * Holds an ellipse as its bounding box from start to end, together with a fill flag, an outline
 * width and the inherited color, and loads them from a JSON string. CanvasHelper draws it as a
 * filled or outlined oval and counts its corners in the drawing bounds.
 */
package ht.svbase.model2d;

import android.graphics.Color;

import org.json.JSONException;
import org.json.JSONObject;

public class Ellipse2D extends  Shape2D{ //椭圆形
	private Vector2 start = new Vector2();
	private Vector2 end = new Vector2();
	
	/**
	 * Defaults to filled; strokeWidth matters only when this is false.
	 */
	private boolean isFill = true;
	
	private float strokeWidth = 2.0f;
	
	public Vector2 getStart() {
		return start;
	}

	public void setStart(Vector2 start) {
		this.start = start;
	}

	public Vector2 getEnd() {
		return end;
	}

	public void setEnd(Vector2 end) {
		this.end = end;
	}

	
	@Override
	public String toString() {
		return null;
	} 
	
	/**
	 * Reads the keys in order and stops at the first missing or mistyped one, where a
	 * JSONException makes it return false. Values set before that point keep their new contents.
	 * StrokeWidth is read only for outlines, so a filled ellipse keeps its previous width, 2.0 by
	 * default.
	 */
	@Override
	public boolean fromString(String jsonEclipDat) {
		boolean result = false;
		try {
			JSONObject jsonObject = new JSONObject(jsonEclipDat);
			
			float startX = (float) jsonObject.getDouble("StartX");
			float startY = (float) jsonObject.getDouble("StartY");
			
			float endX = (float) jsonObject.getDouble("EndX");
			float endY = (float) jsonObject.getDouble("EndY");
			
			Vector2 start = new Vector2(startX, startY);
			Vector2 end = new Vector2(endX, endY);
			
			setStart(start);
			setEnd(end);
			
			boolean isFill = jsonObject.getBoolean("IsFill");
			setIsFill(isFill);
			
			if(! isFill) {
				float strokeWidth = (float) jsonObject.getDouble("StrokeWidth");
				setStrokeWidth(strokeWidth);
			}
			
			
			
			// Color channels arrive as fractions from 0 to 1 and are scaled to 0..255 with
			// truncation: 0.5 becomes 127 and 1.0 becomes 255.
			int alpha = (int) (255 * jsonObject.getDouble("ClrA"));
			int red = (int) (255 * jsonObject.getDouble("ClrR"));
			int green = (int) (255 * jsonObject.getDouble("ClrG"));
			int blue = (int) (255 * jsonObject.getDouble("ClrB"));
			
			setColor(Color.argb(alpha, red, green, blue));

			result = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * abs makes the size independent of which corner is start: (10,0)-(4,0) is 6 wide.
	 */
	public float getWidth() {
		return Math.abs(getEnd().x - getStart().x);
	}
	
	public float getHeigh() {
		return Math.abs(getEnd().y - getStart().y);
	}

	public boolean GetIsFill() {
		return isFill;
	}

	public void setIsFill(boolean isFill) {
		this.isFill = isFill;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
	}
}
