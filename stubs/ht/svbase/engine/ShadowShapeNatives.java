/*
 * Robolectric shadow standing in for the native shape calls of ht.svbase.natives.ShapeNatives
 * (libASViewBase.so): shape addresses, removal, visibility, projections, assembly rename, move
 * and delete, and the note operator (note text, properties and XML), kept by SViewEngine.
 */
package ht.svbase.engine;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;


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

	/**
	 * Shape states by key: GetPath {ID} -> {Path}, GetID {Path} -> {ID}, GetWorldPosition {ID} ->
	 * {GetWorldPosition: {PosX, PosY, PosZ}} (the centre of the shape's box), GetTran {ID} -> {Tran}.
	 * A path is the ids from the part below the root down to the shape, joined by "|".
	 */
	@Implementation
	protected static String nativeGetShapeStates(String info, int docId) {
		try {
			JSONObject o = new JSONObject(info);
			JSONObject r = new JSONObject();
			SViewEngine.Shape s = SViewEngine.shape(docId, o.optInt("ID", -1));
			if (o.optBoolean("GetPath")) {
				r.put("Path", s == null ? "" : SViewEngine.path(s));
			} else if (o.optBoolean("GetID")) {
				SViewEngine.Shape byPath = SViewEngine.byPath(docId, o.optString("Path"));
				r.put("ID", byPath == null ? -1 : byPath.id);
			} else if (o.optBoolean("GetWorldPosition")) {
				float[] b = SViewEngine.worldBox(s);
				JSONObject pos = new JSONObject();
				pos.put("PosX", b == null ? 0 : (b[0] + b[3]) / 2);
				pos.put("PosY", b == null ? 0 : (b[1] + b[4]) / 2);
				pos.put("PosZ", b == null ? 0 : (b[2] + b[5]) / 2);
				r.put("GetWorldPosition", pos);
			} else if (o.optBoolean("GetTran")) {
				r.put("Tran", s == null || s.properties.get("Tran") == null ? "" : s.properties.get("Tran"));
			}
			return r.toString();
		} catch (JSONException e) {
			return "{}";
		}
	}

	/** SetInitClr {ClrR..ClrA}, SetClr {Clr: {R, G, B, A}} and SetTran {Tran} of the shape {ID}. */
	@Implementation
	protected static boolean nativeSetShapeStates(String info, int docId) {
		try {
			JSONObject o = new JSONObject(info);
			SViewEngine.Shape s = SViewEngine.shape(docId, o.optInt("ID", -1));
			if (s == null) {
				return false;
			}
			if ("SetInitClr".equals(o.optString("Operator"))) {
				s.color[0] = (float) o.getDouble("ClrR");
				s.color[1] = (float) o.getDouble("ClrG");
				s.color[2] = (float) o.getDouble("ClrB");
				s.color[3] = (float) o.getDouble("ClrA");
			} else if (o.optBoolean("SetClr")) {
				JSONObject c = o.getJSONObject("Clr");
				s.color[0] = (float) c.optDouble("R", s.color[0]);
				s.color[1] = (float) c.optDouble("G", s.color[1]);
				s.color[2] = (float) c.optDouble("B", s.color[2]);
				s.color[3] = (float) c.optDouble("A", s.color[3]);
			} else if (o.optBoolean("SetTran")) {
				s.properties.put("Tran", o.optString("Tran"));
			} else {
				return false;
			}
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	/** ScreenTo{World,Local}PointByShape {ScrX, ScrY} -> {X, Y, Z} on the plane through the model. */
	@Implementation
	protected static String nativeScreenPointUnprojectOperator(String info, int docId) {
		try {
			JSONObject o = new JSONObject(info);
			float[] p = SViewEngine.screenToWorld(docId, (float) o.getDouble("ScrX"), (float) o.getDouble("ScrY"));
			JSONObject r = new JSONObject();
			r.put("X", p[0]);
			r.put("Y", p[1]);
			r.put("Z", p[2]);
			return r.toString();
		} catch (JSONException e) {
			return "{}";
		}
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
