/*
 * Creates and queries measurement and annotation notes in the native engine. Two styles sit side
 * by side: typed wrappers that forward straight to one native per note kind, and JSON requests
 * sent through nativeMeasureOperator, where an Operator field picks the action and the reply text
 * is parsed back. Every public method checks Natives.isLoaded first. When the library is missing,
 * the integer creators return -1, createCommonNote returns null, the string getters return an
 * empty string and updateMeasureImagePos returns false.
 */
package ht.svbase.natives;

import ht.svbase.model2d.Vector2;
import ht.svbase.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MeasureNatives {
	/**
	 * Returns the native handle of the new note, or -1 when the library is not loaded.
	 */
	public static int createDiameterMeasureNote(int nativeID, float x, float y,
			int renderType) {
		return Natives.isLoaded ? nativeCreateDiameterMeasureNote(nativeID, x,
				y, renderType) : -1;
	}

	public static int createLineLenghtMeasureNote(int nativeID, float x,
			float y, int renderType) {
		return Natives.isLoaded ? nativeCreateLineLenghtMeasureNote(nativeID, x,
				y, renderType) : -1;
	}

	public static int createRadiusMeasureNote(int nativeID, float x, float y,
			int renderType) {
		return Natives.isLoaded ? nativeCreateRadiusMeasureNote(nativeID, x, y,
				renderType) : -1;
	}

	public static int createTextNote(int nativeID, String textString,
			int color, float width, float height, int renderType) {
		// The native signature takes width and height before color, so the arguments are reordered
		// here; keep that order when editing either side.
		return Natives.isLoaded ? nativeCreateTextNote(nativeID, textString,
				width, height, color, renderType) : -1;
	}

	public static int createVoiceNote(String voicePath, int nativeID,
			float width, float height, int renderType) {
		// nativeID moves from the second parameter to the fourth position in the native call,
		// after width and height.
		return Natives.isLoaded ? nativeCreateVoiceNote(voicePath, width,
				height, nativeID, renderType) : -1;
	}

	public static int createSequenceNumberNote(int nativeID, String textString,
			int color, float width, float height, int renderType) {
		return Natives.isLoaded ? nativeCreateSequenceNumberNote(nativeID,
				textString, width, height, color, renderType) : -1;
	}

	public static int create3DGestureNote(String propertyString, int nativeID) {
		return Natives.isLoaded ? nativeCreate3DGestureNote(propertyString,
				nativeID) : -1;
	}

	public static String createCommonNote(String propertyString, int nativeID) {
		return Natives.isLoaded ? nativeCreateCommonNote(propertyString,
				nativeID) : null;
	}

	public static int createDistanceMeasure(int nativeID, int firstObjID,
			int secondObjID, float textWidth, float textHeight, int renderType) {
		// secondObjID goes after the text size in the native argument list, not next to
		// firstObjID.
		return Natives.isLoaded ? nativeCreateDistanceMeasure(nativeID,
				firstObjID, textWidth, textHeight, secondObjID, renderType) : -1;
	}

	public static int createFaceDistanceMeasure(int nativeID, int firstObjID,
			int viewID, int secondOBJID, int secondViewID, float textWidth,
			float textHeight, int renderType) {
		// Both view IDs are forwarded, but secondViewID comes after the text size in the native
		// order.
		return Natives.isLoaded ? nativeCreateFaceDistanceMeasure(nativeID,
				firstObjID, viewID, secondOBJID, textWidth, textHeight,
				secondViewID, renderType) : -1;
	}

	public static int createFaceAngleMeasure(int nativeID, int firstObjID,
			int viewID, int secondOBJID, int secondViewID, float textWidth,
			float textHeight, int renderType) {
		return Natives.isLoaded ? nativeCreateFaceAngleMeasure(nativeID,
				firstObjID, viewID, secondOBJID, textWidth, textHeight,
				secondViewID, renderType) : -1;
	}

	public static int createAngleMeasure(int nativeID, int startEdge,
			int endEdge, float textWidth, float textHeight, int renderType) {
		// endEdge follows the text size in the native argument list.
		return Natives.isLoaded ? nativeCreateAngleMeasure(nativeID, startEdge,
				textWidth, textHeight, endEdge, renderType) : -1;
	}

	public static int createPropertyMeasure(int nativeID, int identifyID,
			float textWidth, float textHeight, int renderType) {
		return Natives.isLoaded ? nativeCreatePropertyMeasure(nativeID,
				identifyID, textWidth, textHeight, renderType) : -1;
	}

	public static String getMeasureProperty(int iMeasureId, int nativeID,
			int propertyType) {
		// Raw property text from native code; getMeasureProperties parses this format.
		return Natives.isLoaded ? nativeGetMeasureProperty(iMeasureId,
				nativeID, propertyType) : "";
	}

	/**
	 * Replaced by a new map on every getMeasureProperties call, so a map returned earlier is not
	 * altered by later calls.
	 */
	private static Map<String, String> measureProperties;

	public static Map<String, String> getMeasureProperties(int iMeasureId,
			int nativeID, int propertyType) {
		measureProperties = new HashMap<String, String>();
		String property = getMeasureProperty(iMeasureId, nativeID, propertyType);
		// Entries are separated by ";;" and each entry splits on "::" into key and value, e.g.
		// "Length::12.5;;Unit::mm" yields {Length=12.5, Unit=mm}.
		String[] properties = property.split(";;");
		for (int i = 0; i < properties.length; i++) {
			String[] p = properties[i].split("::");
			// Entries without exactly one "::" are skipped, including the single empty entry an
			// empty string produces; a repeated key keeps its last value.
			if (p.length == 2)
				measureProperties.put(p[0], p[1]);
		}
		return measureProperties;
	}

	public static boolean updateMeasureImagePos(Vector2 editorPosition,
			int handle, int viewID) {
		boolean updateMeasureImagePos = false;
		// A null position and a missing library both return false without any native call.
		if (Natives.isLoaded && editorPosition != null) {
			JSONObject jsonParams = new JSONObject();
			try {
				jsonParams.put("Operator", "UpdateMeasureImagePos");
				// Screen coordinates go out as ScrX/ScrY and the note handle as ID; the reply's
				// boolean ret field becomes the result.
				jsonParams.put("ScrX", editorPosition.x);
				jsonParams.put("ScrY", editorPosition.y);
				jsonParams.put("ID", handle);
				String propertyValue = nativeMeasureOperator(
						jsonParams.toString(), viewID);
				JSONObject jsonValue = new JSONObject(propertyValue);
				// A reply without a boolean ret throws JSONException, which leaves the result
				// false.
				updateMeasureImagePos = jsonValue.getBoolean("ret");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return updateMeasureImagePos;
	}

	public static String GetMeasureXMLValue(int shapeID, int viewID) {
		String XMLValue = "";
		if (Natives.isLoaded) {
			JSONObject jsonParams = new JSONObject();
			try {
				jsonParams.put("Operator", "getMeasureXml");
				jsonParams.put("ID", shapeID);
				// The native reply is returned as-is; unlike the other operator calls, it is not
				// parsed as JSON.
				XMLValue = nativeMeasureOperator(jsonParams.toString(), viewID);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Logged through the error channel on every call, including the empty result when the
		// library is absent.
		ht.svbase.util.Log.Err("getMeasureXml = " + XMLValue);
		return XMLValue;
	}

	public static int CreateMeasureFromXML(String XMLValue, int viewID) {
		// Stays -1 when the library is missing or the reply lacks an integer ShapeId.
		int shapeID = -1;
		if (Natives.isLoaded) {
			JSONObject jsonParams = new JSONObject();
			try {
				jsonParams.put("Operator", "createMeasureByXml");
				jsonParams.put("XMLValue", XMLValue);
				String createXMLMeasureJson = nativeMeasureOperator(
						jsonParams.toString(), viewID);
				JSONObject jsonShape = new JSONObject(createXMLMeasureJson);
				shapeID = jsonShape.getInt("ShapeId");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return shapeID;
	}

	public static String GetMeasureProperty(int shapeID, String property,
			int viewID) {
		// Unlike getMeasureProperty, this variant names the property with a string and reads
		// PropertyValue from a JSON reply; any failure leaves an empty string.
		String propertyValue = "";
		if (Natives.isLoaded) {
			JSONObject jsonParams = new JSONObject();
			try {
				jsonParams.put("Operator", "getMeasureProperty");
				jsonParams.put("PropertyType", property);
				jsonParams.put("ID", shapeID);
				String result = nativeMeasureOperator(jsonParams.toString(),
						viewID);
				JSONObject jsonValue = new JSONObject(result);
				propertyValue = jsonValue.getString("PropertyValue");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return propertyValue;
	}

	// //////////////////////////
	// Native Functions Part ///////////////
	// ///////////////////////////
	private static native int nativeCreateDiameterMeasureNote(int nativeID,
			float x, float y, int renderType);

	private static native int nativeCreateLineLenghtMeasureNote(int nativeID,
			float x, float y, int renderType);

	private static native int nativeCreateRadiusMeasureNote(int nativeID,
			float x, float y, int renderType);

	private static native int nativeCreateTextNote(int nativeID,
			String textString, float width, float height, int color,
			int renderType);

	private static native int nativeCreateVoiceNote(String voicePath,
			float width, float height, int nativeID, int renderType);

	private static native int nativeCreateSequenceNumberNote(int nativeID,
			String textString, float width, float height, int color,
			int renderType);

	private static native int nativeCreate3DGestureNote(String propertyString,
			int nativeID);

	private static native String nativeCreateCommonNote(String propertyString,
			int nativeID);

	private static native int nativeCreateDistanceMeasure(int nativeID,
			int firstObjID, float textWidth, float textHeight, int secondObjID,
			int renderType);

	// createFaceDistanceMeasure
	private static native int nativeCreateFaceDistanceMeasure(int nativeID,
			int firstObjID, int viewID, int secondOBJID, float textWidth,
			float textHeight, int secondViewID, int renderType);

	private static native int nativeCreateFaceAngleMeasure(int nativeID,
			int firstObjID, int viewID, int secondOBJID, float textWidth,
			float textHeight, int secondViewID, int renderType);

	private static native int nativeCreateAngleMeasure(int nativeID,
			int startEdge, float textWidth, float textHeight, int endEdge,
			int renderType);

	// createPropertyMeasure
	private static native int nativeCreatePropertyMeasure(int nativeID,
			int identifyID, float textWidth, float textHeight, int renderType);

	/**
	 * Single JSON entry point behind the Operator-based methods: it takes a request object as text
	 * and returns reply text.
	 */
	private static native String nativeMeasureOperator(String jsonPatams,
			int viewID);

	private static native String nativeGetMeasureProperty(int iMeasureId,
			int nativeID, int propertyType);

}
