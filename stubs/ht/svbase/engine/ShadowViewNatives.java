/*
 * Robolectric shadow standing in for the native view calls of ht.svbase.natives.ViewNatives
 * (libASViewBase.so): views, camera and walkthrough, selection, the part dragger, colours, visibility, sections,
 * explosion, notes, model views and the renderer, kept by SViewEngine. Where the callers pass arguments in another
 * order than the native parameter names say, the order the callers really use is decoded (noted
 * at each method). The authorization check refuses, as the licence check does.
 */
package ht.svbase.engine;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ht.svbase.views.ModelViewManger;

@Implements(className = "ht.svbase.natives.ViewNatives", isInAndroidSdk = false)
public class ShadowViewNatives {

	// ------------------------------------------------------------------ view life

	@Implementation
	protected static int nativeCreateNewView(int nativeviewid) {
		return SViewEngine.createView();
	}

	@Implementation
	protected static boolean nativeObtainAuthorization(int nativeViewid) {
		return false;
	}

	@Implementation
	protected static void nativeViewPause(int viewId) {
		SViewEngine.View v = SViewEngine.view(viewId);
		if (v != null) {
			v.paused = true;
		}
	}

	@Implementation
	protected static void nativeViewResume(int viewId) {
		SViewEngine.View v = SViewEngine.view(viewId);
		if (v != null) {
			v.paused = false;
		}
	}

	@Implementation
	protected static void nativeViewDestory(int viewId) {
		SViewEngine.View v = SViewEngine.view(viewId);
		if (v != null) {
			v.destroyed = true;
		}
	}

	// ------------------------------------------------------------------ renderer

	@Implementation
	protected static void nativeRendererInit(int viewid) {
	}

	/** The renderer calls rendererResize(width, height, viewId). */
	@Implementation
	protected static void nativeRendererResize(int width, int height, int viewId) {
		SViewEngine.resize(viewId, width, height);
	}

	@Implementation
	protected static void nativeRendererRender(int viewid) {
		SViewEngine.render(viewid);
	}

	@Implementation
	protected static void nativeAllowRedraw(boolean isAllow, int viewId) {
		SViewEngine.View v = SViewEngine.view(viewId);
		if (v != null) {
			v.allowRedraw = isAllow;
		}
	}

	// ------------------------------------------------------------------ camera

	@Implementation
	protected static void nvativeSetPerspective(int perspective, int viewId) {
		SViewEngine.View v = SViewEngine.view(viewId);
		if (v != null) {
			SViewEngine.setPerspective(v, perspective);
		}
	}

	@Implementation
	protected static void nativeRestoreView(int viewId) {
		SViewEngine.View v = SViewEngine.view(viewId);
		if (v != null) {
			SViewEngine.setPerspective(v, 6);
		}
	}

	@Implementation
	protected static boolean nativeFitScaleView(int viewId) {
		SViewEngine.View v = SViewEngine.view(viewId);
		if (v == null || v.root == null) {
			return false;
		}
		SViewEngine.fit(v);
		return true;
	}

	@Implementation
	protected static void nativeSetOrthographic(boolean isOrthographic, int viewId) {
		SViewEngine.View v = SViewEngine.view(viewId);
		if (v != null) {
			v.orthographic = isOrthographic;
		}
	}

	@Implementation
	protected static boolean nativeGetOrthographic(int viewId) {
		SViewEngine.View v = SViewEngine.view(viewId);
		return v != null && v.orthographic;
	}

	@Implementation
	protected static void nativeSetCameraProjectionType(int viewId, int type) {
		SViewEngine.View v = SViewEngine.view(viewId);
		if (v != null) {
			v.projectionType = type;
		}
	}

	@Implementation
	protected static int nativeGetCameraProjectionType(int viewId) {
		SViewEngine.View v = SViewEngine.view(viewId);
		return v == null ? -1 : v.projectionType;
	}

	@Implementation
	protected static String nativeGetCameraPosition(int viewId) {
		SViewEngine.View v = SViewEngine.view(viewId);
		return v == null ? null : vector("Pos", v.position);
	}

	@Implementation
	protected static String nativeGetCameraDirection(int viewId) {
		SViewEngine.View v = SViewEngine.view(viewId);
		return v == null ? null : vector("Dir", v.direction);
	}

	@Implementation
	protected static boolean nativeSetCameraPosition(String pos, int viewId) {
		SViewEngine.View v = SViewEngine.view(viewId);
		return v != null && readVector(pos, "Pos", v.position);
	}

	@Implementation
	protected static boolean nativeSetCameraDirection(String dir, int viewId) {
		SViewEngine.View v = SViewEngine.view(viewId);
		return v != null && readVector(dir, "Dir", v.direction);
	}

	@Implementation
	protected static String nativeGetCameraStates(int viewId) {
		SViewEngine.View v = SViewEngine.view(viewId);
		if (v == null) {
			return null;
		}
		try {
			JSONObject o = new JSONObject(vector("Pos", v.position));
			JSONObject d = new JSONObject(vector("Dir", v.direction));
			JSONObject u = new JSONObject(vector("Up", v.up));
			for (JSONObject from : new JSONObject[] { d, u }) {
				for (java.util.Iterator<String> it = from.keys(); it.hasNext();) {
					String k = it.next();
					o.put(k, from.get(k));
				}
			}
			o.put("Zoom", v.zoom);
			o.put("ProjectionType", v.projectionType);
			return o.toString();
		} catch (JSONException e) {
			return null;
		}
	}

	@Implementation
	protected static boolean nativeSetCameraStates(String json, int viewId) {
		SViewEngine.View v = SViewEngine.view(viewId);
		if (v == null || json == null) {
			return false;
		}
		boolean ok = readVector(json, "Pos", v.position) & readVector(json, "Dir", v.direction);
		readVector(json, "Up", v.up);
		try {
			JSONObject o = new JSONObject(json);
			v.zoom = (float) o.optDouble("Zoom", v.zoom);
			v.projectionType = o.optInt("ProjectionType", v.projectionType);
		} catch (JSONException e) {
			return false;
		}
		return ok;
	}

	@Implementation
	protected static String nativeGetCameraZoom(int viewId) {
		SViewEngine.View v = SViewEngine.view(viewId);
		return v == null ? null : "{\"Zoom\":" + v.zoom + "}";
	}

	@Implementation
	protected static boolean nativeSetCameraZoom(String json, int viewId) {
		SViewEngine.View v = SViewEngine.view(viewId);
		if (v == null) {
			return false;
		}
		try {
			v.zoom = (float) new JSONObject(json).getDouble("Zoom");
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	@Implementation
	protected static boolean nvativeSetDefaultRotateCenter(int viewId) {
		return SViewEngine.view(viewId) != null;
	}

	@Implementation
	protected static boolean nativeSetRotationCenter(float x, float y, int viewId) {
		return SViewEngine.pick(viewId, x, y) > 0;
	}

	@Implementation
	protected static boolean nativeFocusModel(int modelId, int viewId) {
		return SViewEngine.shape(viewId, modelId) != null;
	}

	@Implementation
	protected static boolean nativeFocusModels(int[] modelIds, int viewId) {
		for (int id : modelIds) {
			if (SViewEngine.shape(viewId, id) == null) {
				return false;
			}
		}
		return modelIds.length > 0;
	}

	/** Callers pass (fromX, fromY, toX, toY, viewId): the selected parts move in the screen plane. */
	@Implementation
	protected static void nativeDragModel(float dx, float dy, float x, float y, int viewId) {
		SViewEngine.View v = SViewEngine.view(viewId);
		if (v != null) {
			for (Integer id : new java.util.ArrayList<Integer>(v.selection)) {
				SViewEngine.drag(v.shape(id), 0, 3, x - dx, y - dy);
			}
		}
	}

	/** Callers pass (fromX, fromY, toX, toY, modelId, viewId): that part moves in the screen plane. */
	@Implementation
	protected static void nativeDragModelById(float dx, float dy, float x, float y, long id, int viewId) {
		SViewEngine.drag(SViewEngine.shape(viewId, (int) id), 0, 3, x - dx, y - dy);
	}

	@Implementation
	protected static void nativeSetIsDraggerHandler(int viewId, boolean isEditHandler) {
		SViewEngine.View v = SViewEngine.view(viewId);
		if (v != null) {
			v.draggerHandler = isEditHandler;
		}
	}

	@Implementation
	protected static void nativeSetDraggerMode(int viewId, int modeType) {
		SViewEngine.View v = SViewEngine.view(viewId);
		if (v != null) {
			v.draggerMode = modeType;
		}
	}

	@Implementation
	protected static void nativeSetDraggerTransAxis(int viewId, int axisType) {
		SViewEngine.View v = SViewEngine.view(viewId);
		if (v != null) {
			v.draggerAxis = axisType;
		}
	}

	@Implementation
	protected static void nativeTouchDown(float[] pos, int flags, int viewId) {
		SViewEngine.touchDown(viewId, flags, pos);
	}

	/** Callers pass (touchMode, points, fingers, viewId). */
	@Implementation
	protected static void nativeTouchMove(int touchMode, float[] pos, int fingers, int viewId) {
		SViewEngine.touchMove(viewId, touchMode, fingers, pos);
	}

	@Implementation
	protected static void nativeTouchUp(float[] pos, int flags, int viewId) {
		SViewEngine.touchUp(viewId);
	}

	/** Callers pass (enable, viewId). */
	@Implementation
	protected static void nativeSetWalkThrough(int enable, int viewId) {
		SViewEngine.View v = SViewEngine.view(viewId);
		if (v != null) {
			v.walkThrough = enable;
		}
	}

	@Implementation
	protected static int nativeGetWalkThrough(int viewId) {
		SViewEngine.View v = SViewEngine.view(viewId);
		return v == null ? -1 : v.walkThrough;
	}

	/** The walkthrough's speed: the joystick's steps are that many times as long. */
	@Implementation
	protected static void nativeSetFirstPersionSpeed(int viewId, float speed) {
		SViewEngine.View v = SViewEngine.view(viewId);
		if (v != null) {
			v.walkSpeed = speed;
		}
	}

	/** The joystick pushed ahead (or back, negative): the camera moves that many steps. */
	@Implementation
	protected static void nativeVirtualKeyMoveStraight(int viewId, float steps) {
		SViewEngine.walk(viewId, steps);
	}

	/** The joystick pushed aside: the camera turns that many degrees, right for positive. */
	@Implementation
	protected static void nativeVirtualKeyRotateSideways(int viewId, float degrees) {
		SViewEngine.turn(viewId, degrees);
	}

	@Implementation
	protected static void nativeSetCameraFov(int viewId, float fov) {
		SViewEngine.View v = SViewEngine.view(viewId);
		if (v != null) {
			v.fov = fov;
		}
	}

	/** Directions 0..5: +X, -X, +Y, -Y, +Z, -Z is up. */
	@Implementation
	protected static void nativeSetUpDirection(int viewId, int direction) {
		SViewEngine.View v = SViewEngine.view(viewId);
		if (v != null && direction >= 0 && direction < 6) {
			java.util.Arrays.fill(v.up, 0);
			v.up[direction / 2] = direction % 2 == 0 ? 1 : -1;
		}
	}

	/** Callers pass (viewId, on, picked point shape, speed): the camera goes round the point. */
	@Implementation
	protected static void nativeSetBirdEye(int viewId, boolean on, int shapeId, float speed) {
		SViewEngine.walkAround(viewId, SViewEngine.WALK_BIRD_EYE, on, shapeId, speed);
	}

	/** Callers pass (viewId, on, picked point shape, speed): the camera stands at the point and turns. */
	@Implementation
	protected static void nativeSetFixedPointRotate(int viewId, boolean on, int shapeId, float speed) {
		SViewEngine.walkAround(viewId, SViewEngine.WALK_FIXED_POINT, on, shapeId, speed);
	}

	// ------------------------------------------------------------------ display

	@Implementation
	protected static void nvativeSetDrawMode(int drawMode, int viewId) {
		SViewEngine.View v = SViewEngine.view(viewId);
		if (v != null) {
			v.drawMode = drawMode;
		}
	}

	@Implementation
	protected static int nvativeSetSelectType(int selectType, int viewId) {
		SViewEngine.View v = SViewEngine.view(viewId);
		if (v == null) {
			return -1;
		}
		v.selectType = selectType;
		return selectType;
	}

	/** SView passes (show, viewId). */
	@Implementation
	protected static void nativeSetAxisVisble(boolean visible, int viewId) {
		SViewEngine.View v = SViewEngine.view(viewId);
		if (v != null) {
			v.axisVisible = visible;
		}
	}

	@Implementation
	protected static void nativeSetAllPMIVisible(boolean visible, int viewId) {
		SViewEngine.View v = SViewEngine.view(viewId);
		if (v != null) {
			v.pmiVisible = visible;
		}
	}

	@Implementation
	protected static boolean nativeSetBackgroundStates(String json, int viewId) {
		SViewEngine.View v = SViewEngine.view(viewId);
		if (v == null) {
			return false;
		}
		try {
			JSONObject o = new JSONObject(json);
			String op = o.optString("Operator");
			if ("SetBackgroundColor".equals(op)) {
				v.background[0] = (float) o.getDouble("backgroundColorR");
				v.background[1] = (float) o.getDouble("backgroundColorG");
				v.background[2] = (float) o.getDouble("backgroundColorB");
				v.background[3] = (float) o.getDouble("backgroundColorA");
			} else if ("SetBackgroundImage".equals(op)) {
				v.backgroundImage = o.optString("path");
			} else if ("SetBackgroundUseImage".equals(op)) {
				v.backgroundUseImage = o.getBoolean("useImage");
			} else if ("SetBackgroundUseColor".equals(op)) {
				v.backgroundUseColor = o.getBoolean("useColor");
			} else if ("SetBackgroundUseSkybox".equals(op)) {
				v.backgroundUseSkybox = o.getBoolean("useSkybox");
			} else {
				return false;
			}
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	@Implementation
	protected static String nativeGetBackgroundStates(String json, int viewId) {
		SViewEngine.View v = SViewEngine.view(viewId);
		return "{\"UseImage\":" + (v != null && v.backgroundUseImage) + "}";
	}

	/**
	 * The .material template files are the engine's own format, not known here: the stand-in reads
	 * a file holding the template list as it answers it (a JSON array of {name, type, imagePath})
	 * and lists no template for a missing file or any other content.
	 */
	@Implementation
	protected static String nativeGetAllTemplateMaterialData(String templateMaterial, int viewId) {
		String list = "[]";
		try {
			String text = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(templateMaterial)),
					java.nio.charset.StandardCharsets.UTF_8).trim();
			new org.json.JSONArray(text);
			list = text;
		} catch (Exception e) {
			// missing or not a template list: none
		}
		try {
			return new JSONObject().put("meterialData", list).toString();
		} catch (JSONException e) {
			return "{}";
		}
	}

	/** Callers pass (shapeId, template name, material index, viewId): the shape takes the template. */
	@Implementation
	protected static boolean nativeSetTemplateMaterial(int shapeId, String name, int index, int viewId) {
		SViewEngine.Shape s = SViewEngine.shape(viewId, shapeId);
		if (s == null || name == null) {
			return false;
		}
		s.properties.put("Material", name);
		return true;
	}

	@Implementation
	protected static boolean nativeGetInterBackgroundState(int viewId) {
		return false;
	}

	// ------------------------------------------------------------------ shapes

	@Implementation
	protected static void nativeSetColor(int id, int type, float[] color, int viewId) {
		SViewEngine.Shape s = SViewEngine.shape(viewId, id);
		if (s != null && color != null) {
			System.arraycopy(color, 0, s.color, 0, Math.min(4, color.length));
		}
	}

	@Implementation
	protected static void nativeGetShapeColor4f(int id, int type, float[] color, int viewId) {
		SViewEngine.Shape s = SViewEngine.shape(viewId, id);
		if (s != null && color != null) {
			System.arraycopy(s.color, 0, color, 0, Math.min(4, color.length));
		}
	}

	@Implementation
	protected static String nativeGetShapeProperties(int id, int viewId) {
		SViewEngine.Shape s = SViewEngine.shape(viewId, id);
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

	@Implementation
	protected static void nativeSetModelVisible(int modelId, boolean isVisible, boolean includeSubModels,
			int viewId) {
		SViewEngine.setVisible(SViewEngine.shape(viewId, modelId), isVisible, includeSubModels);
	}

	@Implementation
	protected static void nativeSetModelTransparent(int modelId, boolean isTransparent, int viewId) {
		SViewEngine.Shape s = SViewEngine.shape(viewId, modelId);
		if (s != null) {
			s.transparent = isTransparent;
		}
	}

	/** The shape's M3D path: its instance path, as ShapeNatives' animation path calls give it. */
	@Implementation
	protected static String nativeGetShapePath(int id, int viewId) {
		SViewEngine.Shape s = SViewEngine.shape(viewId, id);
		return s == null ? null : ShadowShapeNatives.instancePath(s);
	}

	@Implementation
	protected static void nativeRestoreModle(int id, int viewId) {
		SViewEngine.restore(SViewEngine.shape(viewId, id));
	}

	/** Callers pass (x, y, shapeType, geoType, viewId): the nearest visible part under the point. */
	@Implementation
	protected static int nativeSelected(float x, float y, int shapeType, int geoType, int viewId) {
		return SViewEngine.pick(viewId, x, y);
	}

	@Implementation
	protected static int nativeGetSelectedPoint(float x, float y, int pickType, float[] points, int viewId) {
		float[] p = SViewEngine.hitPoint(viewId, x, y);
		if (p == null) {
			return 0;
		}
		System.arraycopy(p, 0, points, 0, Math.min(3, points.length));
		return 1;
	}

	// ------------------------------------------------------------------ notes

	@Implementation
	protected static int nativeAddNote(int type, int viewId) {
		SViewEngine.Shape s = SViewEngine.addShape(viewId, type);
		return s == null ? -1 : s.id;
	}

	@Implementation
	protected static void nativeAddPoint(int id, int type, float[] point, int viewId) {
		SViewEngine.Shape s = SViewEngine.shape(viewId, id);
		if (s != null && point != null) {
			s.points.add(point.clone());
		}
	}

	@Implementation
	protected static void nativeAddLine(int id, int type, float[] sPoint, float[] ePoint, int width,
			int startTerminatorStatus, int endTerminatorStatus, int viewId) {
		SViewEngine.Shape s = SViewEngine.shape(viewId, id);
		if (s != null) {
			s.points.add(sPoint.clone());
			s.points.add(ePoint.clone());
		}
	}

	@Implementation
	protected static void nativeAddText(int id, int type, float[] pos, String text, float fontSize, int viewId) {
		SViewEngine.Shape s = SViewEngine.shape(viewId, id);
		if (s != null) {
			s.texts.add(text);
			if (pos != null) {
				s.points.add(pos.clone());
			}
		}
	}

	/**
	 * GetNotes {NoteType} answers {"IDS":"4--9"}; GetNotesXMLValue {NoteType, ID = model view}
	 * answers {"NotesXMLValue":"a--b"}. Nothing found answers null, as the callers expect.
	 */
	@Implementation
	protected static String nativeViewPropertyOperator(String json, int viewId) {
		try {
			JSONObject o = new JSONObject(json);
			String op = o.optString("Operator");
			if ("GetNotes".equals(op) || "GetNotesXMLValue".equals(op)) {
				List<SViewEngine.Shape> notes = SViewEngine.notes(viewId, o.getInt("NoteType"));
				boolean xml = "GetNotesXMLValue".equals(op);
				int modelView = o.optInt("ID", -1);
				StringBuilder b = new StringBuilder();
				for (SViewEngine.Shape s : notes) {
					if (xml && s.modelViewId != modelView) {
						continue;
					}
					if (b.length() > 0) {
						b.append("--");
					}
					b.append(xml ? SViewEngine.noteXml(s) : String.valueOf(s.id));
				}
				if (b.length() == 0) {
					return null;
				}
				JSONObject r = new JSONObject();
				r.put(xml ? "NotesXMLValue" : "IDS", b.toString());
				return r.toString();
			}
		} catch (JSONException e) {
			return null;
		}
		return "{}";
	}

	@Implementation
	protected static boolean nativeSetGesturePointlines(int viewId, int id, String str) {
		SViewEngine.Shape s = SViewEngine.shape(viewId, id);
		if (s == null) {
			return false;
		}
		s.strokes = str;
		return true;
	}

	@Implementation
	protected static String nativeGetGesturePointlines(int viewId, int id) {
		SViewEngine.Shape s = SViewEngine.shape(viewId, id);
		return s == null || s.strokes == null ? null : s.strokes;
	}

	@Implementation
	protected static boolean nativeSetGesturePointlineColors(int viewId, int id, String str) {
		SViewEngine.Shape s = SViewEngine.shape(viewId, id);
		if (s == null) {
			return false;
		}
		s.strokeColors = str;
		return true;
	}

	@Implementation
	protected static String nativeGetGesturePointlineColors(int viewId, int id) {
		SViewEngine.Shape s = SViewEngine.shape(viewId, id);
		return s == null || s.strokeColors == null ? null : s.strokeColors;
	}

	// ------------------------------------------------------------------ sections and explosion

	/** Callers pass (axis, offset, showSectionPlane, showCappingPlane, reversed, viewId). */
	@Implementation
	protected static void nativeSetClipPlane(int axis, float offset, boolean showPlane, boolean showCapping,
			boolean reversed, int viewId) {
		SViewEngine.View v = SViewEngine.view(viewId);
		if (v != null) {
			v.clipOn = true;
			v.clipAxis = axis;
			v.clipOffset = offset;
			v.clipShowPlane = showPlane;
			v.clipShowCapping = showCapping;
			v.clipReversed = reversed;
		}
	}

	/**
	 * Each axis sends its direction (1, -1 reversed, 0 none) and offset; every axis keeps its own
	 * plane, and the last one on (Z before Y before X) is the one the section's lengths are of.
	 */
	@Implementation
	protected static void nativeSetMultiClipPlane(int viewId, int axisX, int axisY, int axisZ, float offsetX,
			float offsetY, float offsetZ, boolean show, boolean capping, boolean reversed) {
		SViewEngine.View v = SViewEngine.view(viewId);
		if (v != null) {
			int[] directions = { axisX, axisY, axisZ };
			float[] offsets = { offsetX, offsetY, offsetZ };
			v.clipOn = false;
			for (int i = 0; i < 3; i++) {
				v.clipDirections[i] = directions[i];
				v.clipOffsets[i] = offsets[i];
				if (directions[i] != 0) {
					v.clipOn = true;
					v.clipAxis = 3 - i;
					v.clipOffset = offsets[i];
				}
			}
			v.clipShowPlane = show;
			v.clipShowCapping = capping;
			v.clipReversed = reversed;
		}
	}

	@Implementation
	protected static void nativeClearClipPlane(int viewId) {
		SViewEngine.View v = SViewEngine.view(viewId);
		if (v != null) {
			v.clipOn = false;
			java.util.Arrays.fill(v.clipDirections, 0);
		}
	}

	@Implementation
	protected static void nativeSetSectionEnable(boolean enable, int viewId) {
		SViewEngine.View v = SViewEngine.view(viewId);
		if (v != null) {
			v.sectionEnabled = enable;
		}
	}

	@Implementation
	protected static void nativeSectionManagerOperator(String json, int viewId) {
		SViewEngine.View v = SViewEngine.view(viewId);
		if (v != null) {
			v.sectionOps.add(json);
		}
	}

	/** Callers pass (direction, percent, viewId). */
	@Implementation
	protected static void nativeSetExplosive(int direction, float percent, int viewId) {
		SViewEngine.View v = SViewEngine.view(viewId);
		if (v != null) {
			v.explosionDirection = direction;
			v.explosionPercent = percent;
		}
	}

	@Implementation
	protected static float nativeGetExplosivePercent(int viewId) {
		SViewEngine.View v = SViewEngine.view(viewId);
		return v == null ? -1 : v.explosionPercent;
	}

	@Implementation
	protected static void nativeClearExplosive(int viewId) {
		SViewEngine.View v = SViewEngine.view(viewId);
		if (v != null) {
			v.explosionPercent = 0;
		}
	}

	// ------------------------------------------------------------------ model views

	/** The files this engine reads carry no model views, so there is nothing to hand over. */
	@Implementation
	protected static void nativeGetModelAllViews(ModelViewManger manager, int viewId) {
	}

	@Implementation
	protected static void nativeCreateDefaultView(int viewId, boolean isDefaultView) {
		SViewEngine.View v = SViewEngine.view(viewId);
		if (v != null && isDefaultView && v.modelViews.isEmpty()) {
			SViewEngine.createModelView(viewId, "Default");
		}
	}

	@Implementation
	protected static int nativeSaveDefaultModelViewByCurrentScene(int viewId) {
		return SViewEngine.createModelView(viewId, "Default");
	}

	@Implementation
	protected static int nativeCreateViewByCurrentScene(String name, int viewId) {
		return SViewEngine.createModelView(viewId, name);
	}

	@Implementation
	protected static boolean nativeUpdateModelViewByCurrentScene(int modelViewId, int viewId) {
		return SViewEngine.updateModelView(viewId, modelViewId);
	}

	/** Callers pass (modelViewId, viewId). */
	@Implementation
	protected static void nativeChangeModelView(int modelViewId, int viewId) {
		SViewEngine.showModelView(viewId, modelViewId);
	}

	@Implementation
	protected static void nativeSetCurrentModelView(int viewId, int modelViewId) {
		SViewEngine.View v = SViewEngine.view(viewId);
		if (v != null) {
			v.currentModelView = modelViewId;
		}
	}

	@Implementation
	protected static int nativeGetCurrentModelView(int viewId) {
		SViewEngine.View v = SViewEngine.view(viewId);
		return v == null ? -1 : v.currentModelView;
	}

	@Implementation
	protected static void nativeRemoveModelViewFromRootModel(int modelViewId, int viewId) {
		SViewEngine.View v = SViewEngine.view(viewId);
		if (v != null) {
			v.modelViews.remove(modelViewId);
			if (v.currentModelView == modelViewId) {
				v.currentModelView = -1;
			}
		}
	}

	@Implementation
	protected static boolean nativeRenameModelView(int modelViewId, int viewId, String oldName, String name) {
		SViewEngine.View v = SViewEngine.view(viewId);
		SViewEngine.ModelView mv = v == null ? null : v.modelViews.get(modelViewId);
		if (mv == null) {
			return false;
		}
		mv.name = name;
		return true;
	}

	// ------------------------------------------------------------------ helpers

	private static String vector(String prefix, float[] a) {
		try {
			JSONObject o = new JSONObject();
			o.put(prefix + "X", a[0]);
			o.put(prefix + "Y", a[1]);
			o.put(prefix + "Z", a[2]);
			return o.toString();
		} catch (JSONException e) {
			return null;
		}
	}

	private static boolean readVector(String json, String prefix, float[] into) {
		try {
			JSONObject o = new JSONObject(json);
			if (!o.has(prefix + "X")) {
				return false;
			}
			into[0] = (float) o.getDouble(prefix + "X");
			into[1] = (float) o.getDouble(prefix + "Y");
			into[2] = (float) o.getDouble(prefix + "Z");
			return true;
		} catch (JSONException e) {
			return false;
		}
	}
}
