/*
 * Queries native section data for one view. getSectionPlane sends a JSON GetSectionPlane request
 * and turns the A, B, C and D values of the reply into a Plane. getFigureSectionLineInfo reads six
 * size values and keys them by localized labels from the app's string resources. When the library
 * is missing or the reply can't be parsed, the first returns null and the second returns an empty
 * or partly filled map.
 */
package ht.svbase.natives;

import ht.svbase.base.Plane;
import ht.svbase.util.ResUtil;
import ht.svbase.util.UIHelper;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SectionNative {
	public static Plane getSectionPlane(int dir, float depth, int viewID) {
		if (Natives.isLoaded) {
			JSONObject sectionParams = new JSONObject();
			try {
				sectionParams.put("Operator", "GetSectionPlane");
				sectionParams.put("Direction", dir);
				sectionParams.put("Position", depth);

				String planeJson = nativeSectionOperator(
						sectionParams.toString(), viewID);

				JSONObject planeObj = new JSONObject(planeJson);

				// The reply's doubles are narrowed to float for the Plane constructor.
				float A, B, C, D;
				A = (float) planeObj.getDouble("A");
				B = (float) planeObj.getDouble("B");
				C = (float) planeObj.getDouble("C");
				D = (float) planeObj.getDouble("D");

				return new Plane(A, B, C, D);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// null covers both the unloaded library and any JSON error.
		return null;
	}

	public static Map<String, Double> getFigureSectionLineInfo(int viewID) {
		// LinkedHashMap keeps the insertion order below: height, length, width, circumference,
		// section length, section width.
		Map<String, Double> sectionValues = new LinkedHashMap<String, Double>();
		if (Natives.isLoaded) {

			String resultJson = nativeFigureSectionInfo(viewID);

			try {

				JSONObject resultObj = new JSONObject(resultJson);
				// Each key is the localized string whose resource name matches the JSON field. If
				// two resources resolved to the same text, the later value would replace the
				// earlier one.
				sectionValues.put(
						UIHelper.getDefaultContext().getString(
								ResUtil.getStringId(
										UIHelper.getDefaultContext(),
										"ModelHeight")),
						resultObj.getDouble("ModelHeight"));
				sectionValues.put(
						UIHelper.getDefaultContext().getString(
								ResUtil.getStringId(
										UIHelper.getDefaultContext(),
										"ModelLength")),
						resultObj.getDouble("ModelLength"));
				sectionValues.put(
						UIHelper.getDefaultContext().getString(
								ResUtil.getStringId(
										UIHelper.getDefaultContext(),
										"ModelWidth")),
						resultObj.getDouble("ModelWidth"));
				sectionValues.put(
						UIHelper.getDefaultContext().getString(
								ResUtil.getStringId(
										UIHelper.getDefaultContext(),
										"Circumference")),
						resultObj.getDouble("Circumference"));
				sectionValues.put(
						UIHelper.getDefaultContext().getString(
								ResUtil.getStringId(
										UIHelper.getDefaultContext(),
										"SectionLength")),
						resultObj.getDouble("SectionLength"));
				sectionValues.put(
						UIHelper.getDefaultContext().getString(
								ResUtil.getStringId(
										UIHelper.getDefaultContext(),
										"SectionWidth")),
						resultObj.getDouble("SectionWidth"));
			} catch (JSONException e) {
				// A missing field stops the filling there, so the map holds only the entries put
				// before it.
				e.printStackTrace();
			}
		}
		return sectionValues;
	}

	private static native String nativeSectionOperator(String jsonParams,
			int viewID);

	private static native String nativeFigureSectionInfo(int viewID);
}
