/*
 * Robolectric shadow standing in for the native section queries of ht.svbase.natives.SectionNative
 * (libASViewBase.so): section planes and the section's sizes, from SViewEngine's model box.
 */
package ht.svbase.engine;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;


@Implements(className = "ht.svbase.natives.SectionNative", isInAndroidSdk = false)
public class ShadowSectionNative {

	/** GetSectionPlane {Direction 0/1/2, Position} answers the plane {A, B, C, D}. */
	@Implementation
	protected static String nativeSectionOperator(String jsonParams, int viewID) {
		try {
			JSONObject o = new JSONObject(jsonParams);
			JSONObject r = new JSONObject();
			if ("GetSectionPlane".equals(o.optString("Operator"))) {
				int dir = o.getInt("Direction");
				double pos = o.getDouble("Position");
				r.put("A", dir == 0 ? 1 : 0);
				r.put("B", dir == 1 ? 1 : 0);
				r.put("C", dir == 2 ? 1 : 0);
				r.put("D", -pos);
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
