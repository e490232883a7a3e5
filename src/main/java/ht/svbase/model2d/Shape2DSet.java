/*
 * Keeps shapes in an ordered list and builds them from a JSON object whose keys are consecutive
 * indexes "0", "1" and so on, each holding one shape's own JSON as a string. fromString picks the
 * subclass from the child's Name field and lets that subclass parse the rest. CanvasHelper reads
 * the list through getShapes for sizing and drawing.
 */
package ht.svbase.model2d;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Shape2DSet extends Shape2D{

	private List<Shape2D> shape2ds = new ArrayList<Shape2D>();
	
	
	@Override
	public String toString() {
		return null;
	}
	
	@Override
	public boolean fromString(String jsonEclipDat) {
		// A JSONException from bad outer JSON, unparseable child text or a child without Name ends
		// loading, and shapes added before it stay in the list.
		try {
			JSONObject jsonObject = new JSONObject(jsonEclipDat);
			String key;
			
			// Loading stops after 100 entries, keys 0 to 99. It also stops at the first missing
			// index, so with keys 0, 1 and 3 only two shapes load.
			int maxTimes = 100;
			
			int idx = 0;
			while(idx < maxTimes) {
				key = String.valueOf(idx);
				if(!jsonObject.has(key)) {
					break;
				}
				
				String childrensStr  = jsonObject.getString(key);
				JSONObject childrenObj = new JSONObject(childrensStr);
				Shape2D item = null;
				String type = childrenObj.getString("Name");
				if(type.equals("Line2D")) {
					 item = new Line2D();
					
					// The child's own fromString result is ignored, so a shape that failed
					// part-way is still added with whatever fields it managed to set.
					item.fromString(childrenObj.toString());
				}else
					if(type.equals("Rect2D")) {
						 item = new Rect2D();
						
						item.fromString(childrenObj.toString());
					}else
						if(type.equals("Texts2D")) {
							 item = new Texts2D();
							
							item.fromString(childrenObj.toString());
						}else
							if(type.equals("Ellipse2D")) {
								 item = new Ellipse2D();
								
								item.fromString(childrenObj.toString());
							}
				
				// An unrecognized Name leaves item null and the entry is skipped, but the index
				// still advances.
				if(null != item) {
					addShape(item);
				}
				
				idx++;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Rejects null and any shape already in the list by equals. None of these classes override
	 * equals, so this compares identity. Returns whether the shape was added.
	 */
	public boolean addShape(Shape2D shape) {
		boolean retVal = false;
		
		if(null != shape && ! shape2ds.contains(shape)) {
			shape2ds.add(shape);
			
			retVal = true;
		}
		
		return retVal;
	}

	/**
	 * Returns the live list, not a copy, so changes made through it affect later drawing and
	 * duplicate checks.
	 */
	public List<Shape2D> getShapes() {
		return shape2ds;
	}

	/**
	 * Replaces the list, and addShape then works on the new one. A null list makes addShape throw
	 * on contains.
	 */
	public void setShapes(List<Shape2D> shape2ds) {
		this.shape2ds = shape2ds;
	}
}
