/*
 * Robolectric shadow standing in for the native section queries of ht.svbase.natives.SectionNative
 * (libASViewBase.so): section planes from SViewEngine's model box, and the section's sizes where
 * the clip plane cuts the model's facets.
 */
package ht.svbase.engine;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;


@Implements(className = "ht.svbase.natives.SectionNative", isInAndroidSdk = false)
public class ShadowSectionNative {

	/**
	 * GetSectionPlane {Direction 1/2/3 (X/Y/Z, as the section dialogs number their types), Position
	 * (0 to 1 across the model's box along that axis)} answers the plane {A, B, C, D} through that
	 * point; nothing for another direction.
	 */
	@Implementation
	protected static String nativeSectionOperator(String jsonParams, int viewID) {
		try {
			JSONObject o = new JSONObject(jsonParams);
			JSONObject r = new JSONObject();
			if ("GetSectionPlane".equals(o.optString("Operator"))) {
				int axis = o.getInt("Direction") - 1;
				double pos = o.getDouble("Position");
				float[] box = SViewEngine.totalBox(viewID);
				if (axis >= 0 && axis <= 2) {
					r.put("A", axis == 0 ? 1 : 0);
					r.put("B", axis == 1 ? 1 : 0);
					r.put("C", axis == 2 ? 1 : 0);
					r.put("D", -(box[axis] + pos * (box[axis + 3] - box[axis])));
				}
			}
			return r.toString();
		} catch (JSONException e) {
			return "{}";
		}
	}

	@Implementation
	protected static String nativeFigureSectionInfo(int viewID) {
		try {
			JSONObject r = new JSONObject();
			for (Map.Entry<String, Double> e : SViewEngine.sectionInfo(viewID).entrySet()) {
				r.put(e.getKey(), e.getValue());
			}
			return r.toString();
		} catch (JSONException e) {
			return "{}";
		}
	}
}
