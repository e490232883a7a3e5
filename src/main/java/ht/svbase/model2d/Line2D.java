/*
 * A straight segment from start to end, with a line type code, a stroke width held in blod and the
 * inherited color, filled in from JSON by fromString. CanvasHelper uses blod as the stroke width
 * and both endpoints for the bounds.
 */
package ht.svbase.model2d;

import android.graphics.Color;

import org.json.JSONException;
import org.json.JSONObject;

public class Line2D extends Shape2D {

	private Vector2 start = new Vector2();
	private Vector2 end = new Vector2();

	private int lineType = 1;
	
	/**
	 * The stroke width passed to Paint.setStrokeWidth when drawing; it defaults to 1.
	 */
	private float blod = 1.0f;
	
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

	public int getLineType() {
		return lineType;
	}

	public void setLineType(int lineType) {
		this.lineType = lineType;
	}
	
	public float getBlod() {
		return blod;
	}

	public void setBlod(float blod) {
		this.blod = blod;
	}

	@Override
	public String toString() {
		return null;
	}

	/**
	 * Blod is read last, so a JSON string without it still updates the endpoints, line type and
	 * color before the JSONException makes this return false. Color fractions are scaled by 255
	 * with truncation, so 0.5 gives 127.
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

			int lineType = jsonObject.getInt("LineType");

			setLineType(lineType);

			int alpha = (int) (255 * jsonObject.getDouble("ClrA"));
			int red = (int) (255 * jsonObject.getDouble("ClrR"));
			int green = (int) (255 * jsonObject.getDouble("ClrG"));
			int blue = (int) (255 * jsonObject.getDouble("ClrB"));

			setColor(Color.argb(alpha, red, green, blue));
			
			setBlod((float)jsonObject.getDouble("Blod"));

			result = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}
}
