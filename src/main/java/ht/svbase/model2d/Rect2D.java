/*
 * An axis-aligned rectangle given by two corners, with corner radii, stroke and rounding flags, a
 * stroke width, an integer style and the inherited color, all read from JSON in fromString.
 * getWidth and getHeigh give the distance between the corners whatever order the corners are in.
 */
package ht.svbase.model2d;

import android.graphics.Color;

import org.json.JSONException;
import org.json.JSONObject;

public class Rect2D extends Shape2D{
	private Vector2 start = new Vector2();
	private Vector2 end   = new Vector2();
	
	/**
	 * Corner radii for x and y separately, read from RadiusX and RadiusY.
	 */
	private Vector2 radius   = new Vector2();
	private boolean stroke = false;
	private boolean round = false;
	
	private float strokeWidth = 2.0f;
	
	
	/**
	 * Set only from the JSON Style key or by setStyle; it defaults to 0.
	 */
	private int style;
	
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
	
	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	@Override
	public String toString() {
		return null;
	}
	
	/**
	 * Every key is required, StrokeWidth included even when Stroke is false. The first missing or
	 * mistyped key raises a JSONException, which is printed and makes this return false. Fields
	 * assigned earlier, such as style and the corners, keep their new values.
	 */
	@Override
	public boolean fromString(String jsonLineData) {
		
		boolean result = false;
		try {
			JSONObject jsonObject = new JSONObject(jsonLineData);
			
			float startX = (float) jsonObject.getDouble("StartX");
			float startY = (float) jsonObject.getDouble("StartY");
			
			float endX = (float) jsonObject.getDouble("EndX");
			float endY = (float) jsonObject.getDouble("EndY");
			
			Vector2 start = new Vector2(startX, startY);
			Vector2 end = new Vector2(endX, endY);
			
			style = jsonObject.getInt("Style");
			
			setStart(start);
			setEnd(end);
			
			float radiusX = (float) jsonObject.getDouble("RadiusX");
			float radiusY = (float) jsonObject.getDouble("RadiusY");
			
			setRadius(new Vector2(radiusX, radiusY));
			
			boolean stroke = jsonObject.getBoolean("Stroke");
			
			setStroke(stroke);
			
			float strokeWidth = (float) jsonObject.getDouble("StrokeWidth");
			
			setStrokeWidth(strokeWidth);
			
			boolean round = jsonObject.getBoolean("Round");
			
			setRound(round);
			
			// Channels are fractions in 0..1 that are scaled to 0..255 and truncated; 0.25 gives
			// 63.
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
	 * Uses absolute differences, so (8,2)-(3,6) gives a width of 5 and a height of 4.
	 */
	public float getWidth() {
		return Math.abs(getEnd().x - getStart().x);
	}
	
	public float getHeigh() {
		return Math.abs(getEnd().y - getStart().y);
	}

	public Vector2 getRadius() {
		return radius;
	}

	public void setRadius(Vector2 radius) {
		this.radius = radius;
	}

	public boolean isStroke() {
		return stroke;
	}

	public void setStroke(boolean stroke) {
		this.stroke = stroke;
	}

	public boolean isRound() {
		return round;
	}

	public void setRound(boolean round) {
		this.round = round;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
	}
}
