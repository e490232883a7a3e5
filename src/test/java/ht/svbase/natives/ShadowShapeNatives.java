/*
 * Robolectric shadow standing in for the native shape calls of ht.svbase.natives.ShapeNatives
 * (libASViewBase.so): shape addresses, removal, visibility, projections, assembly rename, move
 * and delete, and the note operator (note text, properties and XML), kept by SViewEngine.
 */
package ht.svbase.natives;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

import ht.svbase.engine.SViewEngine;

@DoNotInstrument
@Implements(className = "ht.svbase.natives.ShapeNatives", isInAndroidSdk = false)
public class ShadowShapeNatives {

	@Implementation
	protected static long nativeGetShapeAddress(int shapeId, int docId) {
		SViewEngine.Shape s = SViewEngine.shape(docId, shapeId);
		return s == null ? 0 : s.address;
	}

	@Implementation
	protected static void nativeRemoveShape(int shapeId, int docId) {
		SViewEngine.removeShape(docId, shapeId);
	}

	@Implementation
	protected static boolean nativeDelete(int shapeId, int docId) {
		return SViewEngine.removeShape(docId, shapeId);
	}

	@Implementation
	protected static boolean nativeRename(int shapeId, int docId, String name) {
		SViewEngine.Shape s = SViewEngine.shape(docId, shapeId);
		if (s == null || name == null) {
			return false;
		}
		s.name = name;
		s.properties.put("Name", name);
		return true;
	}

	@Implementation
	protected static boolean nativeMoveTo(int shapeId, int destShapeId, int docId) {
		return SViewEngine.moveTo(docId, shapeId, destShapeId);
	}

	@Implementation
	protected static void nativeSetShapeVisiable(int sobjID, boolean visible, int docId) {
		SViewEngine.setVisible(SViewEngine.shape(docId, sobjID), visible, false);
	}

	@Implementation
	protected static void nativeSetShapeVisiableResub(int sobjID, boolean visible, boolean resub, int docId) {
		SViewEngine.setVisible(SViewEngine.shape(docId, sobjID), visible, resub);
	}

	@Implementation
	protected static int[] nativeWorldToScreenProjection(float[] point, int docId) {
		return SViewEngine.worldToScreen(docId, point);
	}

	@Implementation
	protected static float[] nativeScreenToWorldProjection(float[] point, int docId) {
		return SViewEngine.screenToWorld(docId, point[0], point[1]);
	}

	@Implementation
	protected static String nativeGetNoteTextValue(int docId, int id) {
		SViewEngine.Shape s = SViewEngine.shape(docId, id);
		return s == null || s.texts.isEmpty() ? "" : s.texts.get(0);
	}

	@Implementation
	protected static void nativeSetNoteTextValue(int docId, String value, int id) {
		SViewEngine.Shape s = SViewEngine.shape(docId, id);
		if (s != null) {
			s.texts.clear();
			s.texts.add(value);
		}
	}

	/**
	 * Note operations by "Operator": Get/SetNoteProperty and Get/SetVoiceNoteValue (by Key),
	 * GetNoteXMLValue, and Create*FromXML (which read back what GetNoteXMLValue gives).
	 */
	@Implementation
	protected static String nativeNoteOperator(String text, int docId) {
		try {
			JSONObject o = new JSONObject(text);
			String op = o.optString("Operator");
			JSONObject r = new JSONObject();
			SViewEngine.Shape s = SViewEngine.shape(docId, o.optInt("ID", -1));
			if ("SetNoteProperty".equals(op) || "SetVoiceNoteValue".equals(op)) {
				if (s != null) {
					s.properties.put(o.getString("Key"), o.optString("Value"));
				}
				r.put("ret", s != null);
			} else if ("GetNoteProperty".equals(op) || "GetVoiceNoteValue".equals(op)) {
				String value = s == null ? null : s.properties.get(o.getString("Key"));
				r.put("Value", value == null ? "" : value);
			} else if ("GetNoteXMLValue".equals(op)) {
				r.put("XMLValue", s == null ? "" : SViewEngine.noteXml(s));
			} else if (op.endsWith("FromXML")) {
				SViewEngine.Shape n = SViewEngine.noteFromXml(docId, o.getString("XMLValue"));
				r.put("ShapeId", n == null ? -1 : n.id);
			}
			return r.toString();
		} catch (JSONException e) {
			return "{}";
		}
	}
}
