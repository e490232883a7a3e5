/*
 * Robolectric shadow standing in for the native shape calls of ht.svbase.natives.ShapeNatives
 * (libASViewBase.so): shape addresses, removal, visibility, projections, assembly rename, copy,
 * move and delete, the note operator (note text, properties and XML), kept by SViewEngine, and the
 * path calls (the files' instance paths to the engine's shape paths and ids).
 */
package ht.svbase.engine;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ht.svbase.model.SModel;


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

	/*
	 * The assembly calls (rename, delete, move, copy): their only caller (ModelManager) passes the
	 * view id first, then the shape (and the destination), though the wrapper names its parameters
	 * the other way round.
	 */

	@Implementation
	protected static boolean nativeDelete(int viewId, int shapeId) {
		return SViewEngine.removeShape(viewId, shapeId);
	}

	@Implementation
	protected static boolean nativeRename(int viewId, int shapeId, String name) {
		SViewEngine.Shape s = SViewEngine.shape(viewId, shapeId);
		if (s == null || name == null) {
			return false;
		}
		s.name = name;
		s.properties.put("Name", name);
		return true;
	}

	@Implementation
	protected static boolean nativeMoveTo(int viewId, int shapeId, int destShapeId) {
		return SViewEngine.moveTo(viewId, shapeId, destShapeId);
	}

	/** A copy of the shape and everything below it, put last under the destination; newModel takes the copy. */
	@Implementation
	protected static boolean nativeCopyTo(int viewId, int shapeId, int destShapeId, SModel newModel) {
		synchronized (SViewEngine.class) {
			SViewEngine.View v = SViewEngine.view(viewId);
			SViewEngine.Shape s = SViewEngine.shape(viewId, shapeId);
			SViewEngine.Shape d = SViewEngine.shape(viewId, destShapeId);
			if (v == null || s == null || d == null || newModel == null) {
				return false;
			}
			newModel.setNativeAddress(copy(v, s, d).address);
			return true;
		}
	}

	private static SViewEngine.Shape copy(SViewEngine.View v, SViewEngine.Shape s, SViewEngine.Shape parent) {
		SViewEngine.Shape c = v.newShape(s.type);
		c.name = s.name;
		c.box = s.box == null ? null : s.box.clone();
		c.facets = s.facets;
		c.facetText = s.facetText;
		c.material = s.material;
		System.arraycopy(s.color, 0, c.color, 0, 4);
		c.visible = s.visible;
		c.properties.putAll(s.properties);
		c.parent = parent;
		parent.children.add(c);
		for (SViewEngine.Shape child : new java.util.ArrayList<SViewEngine.Shape>(s.children)) {
			copy(v, child, c);
		}
		return c;
	}

	@Implementation
	protected static void nativeSetShapeVisiable(int sobjID, boolean visible, int docId) {
		SViewEngine.setVisible(SViewEngine.shape(docId, sobjID), visible, false);
	}

	@Implementation
	protected static void nativeSetShapeVisiableResub(int sobjID, boolean visible, boolean resub, int docId) {
		SViewEngine.setVisible(SViewEngine.shape(docId, sobjID), visible, resub);
	}

	/** A material (texture file) applied to one shape; false when there is no such shape. */
	@Implementation
	protected static boolean nativeSetModelMaterial(int shapeId, String materialName, int docId) {
		SViewEngine.Shape s = SViewEngine.shape(docId, shapeId);
		if (s == null || materialName == null) {
			return false;
		}
		s.material = materialName;
		return true;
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
				String path = o.optString("Path");
				SViewEngine.Shape byPath = path.startsWith(MODEL_KEY) && path.endsWith(MODEL_KEY_END)
						? byInstances(docId, "0|" + path.substring(MODEL_KEY.length(), path.length() - MODEL_KEY_END.length()))
						: SViewEngine.byPath(docId, path);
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

	/** A model key: "PATH|0|" + instance path below the root + "|ShapeModel" (SView.getModelIDByPath). */
	private static final String MODEL_KEY = "PATH|0|";
	private static final String MODEL_KEY_END = "|ShapeModel";

	/**
	 * An instance path (the files' own part paths, as animations, hotspots, maintenance manuals
	 * and exams name parts): "0" for the root, then each part by its 1-based place among its
	 * parent's parts, "|"- or "\\"-separated. Null when a step names no part.
	 */
	private static SViewEngine.Shape byInstances(int docId, String path) {
		SViewEngine.View v = SViewEngine.view(docId);
		if (v == null || v.root == null || path == null) {
			return null;
		}
		String[] steps = path.split("[|\\\\]");
		if (!"0".equals(steps[0].trim())) {
			return null;
		}
		SViewEngine.Shape at = v.root;
		for (int i = 1; i < steps.length; i++) {
			int place;
			try {
				place = Integer.parseInt(steps[i].trim());
			} catch (NumberFormatException e) {
				return null;
			}
			if (place < 1 || place > at.children.size()) {
				return null;
			}
			at = at.children.get(place - 1);
		}
		return at;
	}

	/** The instance path of a shape (see byInstances); null for a shape outside the model tree. */
	static String instancePath(SViewEngine.Shape s) {
		StringBuilder b = new StringBuilder();
		for (SViewEngine.Shape p = s; p != null; p = p.parent) {
			if (p.parent == null) {
				return p == p.view.root ? "0" + b : null;
			}
			b.insert(0, "|" + (p.parent.children.indexOf(p) + 1));
		}
		return null;
	}

	/** An animation path (instance path with "\\") to the M3D path: the same instances, "|"-joined. */
	@Implementation
	protected static String nativeAnimationPathToM3D(int docId, String svlPath) {
		return byInstances(docId, svlPath) == null ? "" : svlPath.replace('\\', '|');
	}

	/** An M3D (instance) path to the engine's own path of that shape (see path()); "" when none. */
	@Implementation
	protected static String nativeM3dPathToSVLpath(int docId, String m3dPath) {
		SViewEngine.Shape s = byInstances(docId, m3dPath);
		return s == null ? "" : SViewEngine.path(s);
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

	/**
	 * Callers pass (x, y, shapeType, geoType, docId). A measure pick (base type 50) hits measures
	 * and notes, a note pick (200) notes, within 20 px of their screen anchor; a coordinate pick
	 * (-1) answers a new point shape where the tap's ray first meets the model's facets (the caller
	 * removes it when done); a datum coordinate pick (-2) hits nothing, as the files read here have
	 * none; an edge or face pick (1, 2) answers the edge or face there (SViewEngine.pickElement); any
	 * other type answers the nearest visible part under the point. -1 when nothing is hit.
	 */
	@Implementation
	protected static int nativeSelectShape(float x, float y, int shapeType, int geoType, int docId) {
		if (shapeType == 1 || shapeType == 2) {
			return SViewEngine.pickElement(docId, x, y, shapeType);
		}
		if (shapeType == -2) {
			return -1;
		}
		if (shapeType == -1) {
			float[] p = SViewEngine.hitPoint(docId, x, y);
			if (p == null) {
				return -1;
			}
			SViewEngine.Shape point = SViewEngine.addShape(docId, 0);
			point.points.add(p);
			point.box = new float[] { p[0], p[1], p[2], p[0], p[1], p[2] };
			point.properties.put("X", String.valueOf(p[0]));
			point.properties.put("Y", String.valueOf(p[1]));
			point.properties.put("Z", String.valueOf(p[2]));
			return point.id;
		}
		if (shapeType != 50 && shapeType != 200) {
			return SViewEngine.pick(docId, x, y);
		}
		synchronized (SViewEngine.class) {
			SViewEngine.View v = SViewEngine.view(docId);
			if (v != null) {
				for (SViewEngine.Shape s : v.shapes.values()) {
					if (s.type >= shapeType && s.type < 300 && s.visible && !s.points.isEmpty()
							&& Math.abs(s.points.get(0)[0] - x) <= 20 && Math.abs(s.points.get(0)[1] - y) <= 20) {
						return s.id;
					}
				}
			}
		}
		return -1;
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
	 * UpdateNoteTextValue (the note's new text), GetNoteXMLValue, and Create*FromXML (which read
	 * back what GetNoteXMLValue gives).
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
			} else if ("UpdateNoteTextValue".equals(op)) {
				if (s != null) {
					s.texts.clear();
					s.texts.add(o.getString("TextValue"));
				}
				r.put("ret", s != null);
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
