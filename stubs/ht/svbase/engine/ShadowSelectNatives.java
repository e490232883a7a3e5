/*
 * Robolectric shadow standing in for the native selection of ht.svbase.natives.SelectNatives
 * (libASViewBase.so): the selection set SViewEngine keeps per view.
 */
package ht.svbase.engine;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;


@Implements(className = "ht.svbase.natives.SelectNatives", isInAndroidSdk = false)
public class ShadowSelectNatives {

	@Implementation
	protected static void nativeSelectAdd(int shapeID, int viewID) {
		SViewEngine.select(viewID, shapeID, true);
	}

	@Implementation
	protected static void nativeSelectRemove(int shapeID, int viewID) {
		SViewEngine.select(viewID, shapeID, false);
	}

	@Implementation
	protected static void nativeSelectClear(int viewID) {
		SViewEngine.clearSelection(viewID);
	}

	/** Callers pass (shapeId, viewId). */
	@Implementation
	protected static void nativeSelectShape(int shapeID, int viewID) {
		SViewEngine.select(viewID, shapeID, true);
	}

	/** Callers pass (shapeId, viewId). */
	@Implementation
	protected static void nativeUnSelectShape(int shapeID, int viewID) {
		SViewEngine.select(viewID, shapeID, false);
	}

	@Implementation
	protected static void nativeSelectSetAll(int flag, int[] shapeIDs, int count, int viewID) {
		SViewEngine.clearSelection(viewID);
		for (int i = 0; i < count && i < shapeIDs.length; i++) {
			SViewEngine.select(viewID, shapeIDs[i], true);
		}
	}

	/**
	 * SelCoord {SrcX, SrcY} answers {Intersect, CoorX, CoorY, CoorZ}: where the ray through the
	 * screen point first meets the model's facets.
	 */
	@Implementation
	protected static String nativeSelectOpera(String opera, int viewID) {
		try {
			JSONObject o = new JSONObject(opera);
			JSONObject r = new JSONObject();
			if ("SelCoord".equals(o.optString("Operator"))) {
				float x = (float) o.getDouble("SrcX"), y = (float) o.getDouble("SrcY");
				float[] p = SViewEngine.hitPoint(viewID, x, y);
				r.put("Intersect", p != null);
				if (p != null) {
					r.put("CoorX", p[0]);
					r.put("CoorY", p[1]);
					r.put("CoorZ", p[2]);
				}
			}
			return r.toString();
		} catch (JSONException e) {
			return "{}";
		}
	}
}
