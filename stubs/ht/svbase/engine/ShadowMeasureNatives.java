/*
 * Robolectric shadow standing in for the native notes and measures of
 * ht.svbase.natives.MeasureNatives (libASViewBase.so): each creation registers a shape of the
 * note/measure type in SViewEngine and answers its id. The callers' argument orders are decoded
 * as noted at each method. A distance or angle is computed from the picked points, edges and
 * faces (SViewEngine.distance and angle).
 */
package ht.svbase.engine;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;


@Implements(className = "ht.svbase.natives.MeasureNatives", isInAndroidSdk = false)
public class ShadowMeasureNatives {

	static final int TEXT_NOTE = 202, VOICE_NOTE = 201, SEQUENCE_NOTE = 203, GESTURE_NOTE = 204,
			COMMON_NOTE = 299, DISTANCE = 51, ANGLE = 52, PROPERTY = 53;

	/** Callers pass (shapeId, text, anchorX, anchorY, measureType, viewId). */
	@Implementation
	protected static int nativeCreateTextNote(int shapeId, String text, float x, float y, int measureType,
			int viewId) {
		return note(viewId, TEXT_NOTE, shapeId, text, x, y, measureType);
	}

	/** Callers pass (shapeId, text, anchorX, anchorY, measureType, viewId). */
	@Implementation
	protected static int nativeCreateSequenceNumberNote(int shapeId, String text, float x, float y,
			int measureType, int viewId) {
		return note(viewId, SEQUENCE_NOTE, shapeId, text, x, y, measureType);
	}

	/** Callers pass (name, anchorX, anchorY, measureType, viewId). */
	@Implementation
	protected static int nativeCreateVoiceNote(String voicePath, float x, float y, int measureType, int viewId) {
		return note(viewId, VOICE_NOTE, -1, voicePath, x, y, measureType);
	}

	@Implementation
	protected static int nativeCreate3DGestureNote(String propertyString, int viewId) {
		SViewEngine.Shape s = SViewEngine.addShape(viewId, GESTURE_NOTE);
		if (s == null) {
			return -1;
		}
		s.strokes = propertyString;
		return s.id;
	}

	/** Answers {"CommonNoteID": id}. */
	@Implementation
	protected static String nativeCreateCommonNote(String propertyString, int viewId) {
		SViewEngine.Shape s = SViewEngine.addShape(viewId, COMMON_NOTE);
		if (s != null) {
			s.texts.add(propertyString);
		}
		return "{\"CommonNoteID\":" + (s == null ? -1 : s.id) + "}";
	}

	/** Callers pass (firstShape, secondShape, anchorX, anchorY, measureType, viewId). */
	@Implementation
	protected static int nativeCreateDistanceMeasure(int first, int second, float x, float y, int measureType,
			int viewId) {
		return measure(viewId, DISTANCE, first, second, measureType);
	}

	/**
	 * Callers pass (first, second, anchor1, anchor2, anchorX, anchorY, measureType, viewId). The
	 * gap comes from the two faces' planes; the anchors (points picked on the faces) are not needed.
	 */
	@Implementation
	protected static int nativeCreateFaceDistanceMeasure(int first, int second, int anchor1, int anchor2,
			float x, float y, int measureType, int viewId) {
		return measure(viewId, DISTANCE, first, second, measureType);
	}

	/** Callers pass (firstEdge, secondEdge, anchorX, anchorY, measureType, viewId). */
	@Implementation
	protected static int nativeCreateAngleMeasure(int first, int second, float x, float y, int measureType,
			int viewId) {
		return measure(viewId, ANGLE, first, second, measureType);
	}

	/** Callers pass (shapeId, measureType, anchorX, anchorY, viewId). */
	@Implementation
	protected static int nativeCreatePropertyMeasure(int shapeId, int measureType, float x, float y, int viewId) {
		return measure(viewId, PROPERTY, shapeId, -1, measureType);
	}

	/**
	 * Callers pass (shapeId, measureType, viewId). A measure answers its own properties, any other
	 * shape its box sizes, as "k::v;;k::v".
	 */
	@Implementation
	protected static String nativeGetMeasureProperty(int shapeId, int measureType, int viewId) {
		SViewEngine.Shape s = SViewEngine.shape(viewId, shapeId);
		if (s == null) {
			return "";
		}
		StringBuilder b = new StringBuilder();
		for (java.util.Map.Entry<String, String> e : s.properties.entrySet()) {
			if (b.length() > 0) {
				b.append(";;");
			}
			b.append(e.getKey()).append("::").append(e.getValue());
		}
		return b.toString();
	}

	/** getMeasureXml {ID}, createMeasureByXml {XMLValue} -> {ShapeId}, UpdateMeasureImagePos. */
	@Implementation
	protected static String nativeMeasureOperator(String json, int viewId) {
		try {
			JSONObject o = new JSONObject(json);
			String op = o.optString("Operator");
			if ("getMeasureXml".equals(op)) {
				SViewEngine.Shape s = SViewEngine.shape(viewId, o.optInt("ID", -1));
				return s == null ? "" : SViewEngine.noteXml(s);
			}
			JSONObject r = new JSONObject();
			if ("createMeasureByXml".equals(op)) {
				SViewEngine.Shape s = SViewEngine.noteFromXml(viewId, o.getString("XMLValue"));
				r.put("ShapeId", s == null ? -1 : s.id);
			} else if ("UpdateMeasureImagePos".equals(op)) {
				SViewEngine.Shape s = SViewEngine.shape(viewId, o.optInt("ID", -1));
				if (s != null) {
					s.points.clear();
					s.points.add(new float[] { (float) o.getDouble("ScrX"), (float) o.getDouble("ScrY"), 0 });
				}
				r.put("ret", s != null);
			}
			return r.toString();
		} catch (JSONException e) {
			return "{}";
		}
	}

	private static int note(int viewId, int type, int shapeId, String text, float x, float y, int measureType) {
		SViewEngine.Shape s = SViewEngine.addShape(viewId, type);
		if (s == null) {
			return -1;
		}
		if (text != null) {
			s.texts.add(text);
		}
		s.points.add(new float[] { x, y, 0 });
		s.properties.put("MeasureType", String.valueOf(measureType));
		if (shapeId > 0) {
			s.properties.put("ShapeId", String.valueOf(shapeId));
		}
		return s.id;
	}

	private static int measure(int viewId, int type, int first, int second, int measureType) {
		SViewEngine.Shape target = SViewEngine.shape(viewId, first);
		if (target == null || (second > 0 && SViewEngine.shape(viewId, second) == null)) {
			return -1;
		}
		SViewEngine.Shape s = SViewEngine.addShape(viewId, type);
		s.properties.put("MeasureType", String.valueOf(measureType));
		if (type == DISTANCE) {
			s.properties.put("Distance", String.valueOf(SViewEngine.distance(viewId, first, second)));
		} else if (type == ANGLE) {
			s.properties.put("Angle", String.valueOf(SViewEngine.angle(viewId, first, second)));
		} else if (type == PROPERTY) {
			for (String k : new String[] { "Length", "Width", "Height" }) {
				if (target.properties.containsKey(k)) {
					s.properties.put(k, target.properties.get(k));
				}
			}
		}
		return s.id;
	}
}
