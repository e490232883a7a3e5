/*
 * Bridges Java view code to a native rendering engine through JNI: each public static wrapper
 * checks Natives.isLoaded and then calls the matching native method with a view id, or returns a
 * fallback (-1, 0, false, null, an empty string or an empty list) when that flag is false. Scene
 * state lives on the native side and is addressed by integer view, shape, note and model-view ids.
 * Java holds none of it. Many requests go out as small JSON objects whose "Operator" key picks the
 * action. Replies come back as JSON, or as strings split on fixed separators such as "::", ";;",
 * "--", ":", ";" and "-". Notes are built piecewise: the note is created first, and its returned
 * id then keys every point, line, polyline, plane, text and color call.
 */
package ht.svbase.natives;

import android.R;
import android.graphics.Color;

import ht.svbase.model.SColor;
import ht.svbase.model.SLine;
import ht.svbase.model.SModel;
import ht.svbase.model.SNote;
import ht.svbase.model.SPlane;
import ht.svbase.model.SPoint;
import ht.svbase.model.SPolyline;
import ht.svbase.model.SProperties;
import ht.svbase.model.SShape;
import ht.svbase.model.SText;
import ht.svbase.note.SGestureStroke;
import ht.svbase.render.SDirectionalLight;
import ht.svbase.render.SHeimisphereLight;
import ht.svbase.render.SLight;
import ht.svbase.render.SMaterial;
import ht.svbase.render.SPhongMaterial;
import ht.svbase.render.SPhysicsMaterial;
import ht.svbase.render.SPointLight;
import ht.svbase.render.SSpotLight;
import ht.svbase.render.STexture;
import ht.svbase.util.Log;
import ht.svbase.views.ModelViewManger;
import ht.svbase.views.SelectType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewNatives {
	/**
	 * Sends a note to the native side and returns its native id, or -1 when natives are not
	 * loaded. The order matters: nativeAddNote must run first, because every later geometry call
	 * passes the id it returns. The note's points go next, then its lines, polylines, planes and
	 * texts. The color comes last. The note's own id is overwritten with the result in both cases.
	 */
	public static int addNote(SNote note, SShape.ShapeType type, int viewId) {
		int noteID = -1;
		if (Natives.isLoaded) {
			// This id ties all the following native calls to the same note; each of them passes it
			// as the note id.
			noteID = nativeAddNote(type.getValue(), viewId);
			List<SPoint> sPointLst = note.getPointList();
			float[] pos;
			for (SPoint pt : sPointLst) {
				// getXYZ yields the point's coordinates as a float array, which is forwarded
				// unchanged.
				pos = pt.getXYZ();
				nativeAddPoint(noteID, type.getValue(), pos, viewId);
			}

			Log.Info("nativeAddPoint end.");

			List<SLine> sLineLst = note.getLineList();
			for (SLine line : sLineLst) {
				// Each segment is sent as start and end coordinate arrays, plus an integer width
				// and the start and end arrow states.
				nativeAddLine(noteID, type.getValue(), line.getStartPoint().getXYZ(),
						line.getEndPoint().getXYZ(), line.getWidth(), line.getStartArrow(), line.getEndArrow(), viewId);
			}

			Log.Info("nativeAddLine end.");

			List<SPolyline> sPolylineLst = note.getPolylineList();
			for (SPolyline polyline : sPolylineLst) {
				// The boxed Float list is unboxed into a primitive array, because the native
				// signature takes float[].
				List<Float> points = polyline.getPoints();
				float[] ptS = new float[points.size()];
				for (int i = 0; i < points.size(); i++) {
					ptS[i] = points.get(i);
				}
				// The vertex count is the flat coordinate count divided by three. For example, 9
				// floats describe 3 vertices. The trailing zero and null fill the remaining int
				// and int[] parameters, so only the flat coordinate array is sent.
				nativeAddPolyLine(viewId, noteID, type.getValue(), polyline.getPoints().size() / 3, ptS, 0, null);
			}

			Log.Info("nativeAddPolyLine end.");

			List<SPlane> sPlaneLst = note.getPlaneList();
			for (SPlane plane : sPlaneLst) {
				// A plane goes across as its four coefficients A, B, C and D, not as geometry.
				nativeAddPlane(noteID, type.getValue(), plane.A, plane.B, plane.C, plane.D, viewId);
			}

			Log.Info("nativeAddPlane end.");

			List<SText> sTextLst = note.getTextList();
			for (SText text : sTextLst) {
				// Each text is sent as its start position array, its string and its font size.
				nativeAddText(noteID, type.getValue(), text.getStartPosition().array(), text.getText(), text.getFontSize(), viewId);
			}
			Log.Info("nativeAddText end.");
		}
		// This runs whether or not natives are loaded, so a note sent while they are unavailable
		// ends up with id -1.
		note.setID(noteID);
		Log.i("java", String.format("addNote color:%f,%f,%f,%f", note.getColor().R, note.getColor().G, note.getColor().B, note.getColor().A));
		if (Natives.isLoaded)
			setColor(noteID, type, note.getColor().toFloats(), viewId);
		return noteID;
	}

	/**
	 * Creates a shape at a 2D position and returns its native id, or -1 when natives are
	 * unavailable.
	 */
	public static int addShape(float x, float y, SShape.ShapeType type, int viewId) {
		if (Natives.isLoaded) {
			return nativeAddShape2f(x, y, type.getValue(), viewId);
		} else {
			return -1;
		}
	}

	/**
	 * Same as the 2D overload, but with a z coordinate and a different native entry point.
	 */
	public static int addShape(float x, float y, float z, SShape.ShapeType type, int viewId) {
		if (Natives.isLoaded) {
			return nativeAddShape3f(x, y, z, type.getValue(), viewId);
		} else {
			return -1;
		}
	}

	/**
	 * Adds a handle at a 3D position for the given shape type and returns the native id, or -1.
	 */
	public static int addHandler(float x, float y, float z, SShape.ShapeType type, int viewId) {
		if (Natives.isLoaded) {
			return nativeAddHandle3f(x, y, z, type.getValue(), viewId);
		} else {
			return -1;
		}
	}

	/**
	 * Unlike most wrappers here, this forwards without checking Natives.isLoaded. Callers such as
	 * addNote guard it themselves.
	 */
	public static void setColor(int id, SShape.ShapeType type, float[] color, int viewId) {

		nativeSetColor(id, type.getValue(), color, viewId);
	}

	/**
	 * Nothing is returned: the native side writes the color into the caller-supplied array. There
	 * is no Natives.isLoaded check.
	 */
	public static void getColor(int id, SShape.ShapeType type, float[] color, int viewId) {
		nativeGetShapeColor4f(id, type.getValue(), color, viewId);
	}

	/**
	 * Picks the point under a screen position. A 3-element array is allocated up front, so callers
	 * get zeros when natives are not loaded. The native return code is ignored, and the pick type
	 * is fixed at 0.
	 */
	public static float[] getSelectedPoint(float downX, float downY, int viewId) {
		float[] points = new float[3];
		if (Natives.isLoaded) {
			nativeGetSelectedPoint(downX, downY, 0, points, viewId);
		}
		return points;
	}

	/**
	 * Returns null when natives are unavailable or shape is null. Otherwise it parses the native
	 * reply "key::value;;key::value" into SProperties. For example, "Name::Bolt;;Id::7" yields
	 * Name=Bolt and Id=7. An entry that splits into anything other than exactly two parts, such as
	 * "Flag" or "a::b::c", is dropped without error.
	 */
	public static SProperties getShapeProperties(SShape shape, int viewId) {
		if (!Natives.isLoaded)
			return null;
		if (shape == null)
			return null;
		SProperties properties = new SProperties();

		String props = nativeGetShapeProperties(shape.getID(), viewId);
		String[] propList = props.split(";;");
		for (String prop : propList) {
			String[] pv = prop.split("::");
			if (pv.length == 2) {
				properties.AddProperty(pv[0], pv[1]);
			}
		}
		return properties;
	}

	/**
	 * Builds {"ShapeIdList","Row","Column"} and passes it to the native flatten call. Ids are
	 * comma-joined in list order, so shapes 3, 5 and 8 become "3,5,8", and an empty list gives "".
	 * Each put has its own try, so one failed key does not stop the others. The JSON is built even
	 * when natives are absent, and the result is then false.
	 */
	public static boolean flatModel(int viewId, List<SShape> shapes, int row, int column) {
		boolean ret = false;
		String ids = "";
		for (int i = 0; i < shapes.size(); i++) {
			ids = ids + shapes.get(i).getID() + ",";
		}
		// drop the trailing separator
		String idList = ids.isEmpty() ? ids : ids.substring(0, ids.length() - 1);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("ShapeIdList", idList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			jsonObject.put("Row", row);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			jsonObject.put("Column", column);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = jsonObject.toString();
		return Natives.isLoaded ? nativeFlatModel(viewId, json) : ret;
	}

	/**
	 * Passes the drag delta (dx, dy) and the current position (x, y) straight through. Nothing
	 * happens when natives are not loaded.
	 */
	public static void dragModel(float dx, float dy, float x, float y, int viewId) {
		if (!Natives.isLoaded){
		}else{
			nativeDragModel(dx, dy, x, y, viewId);
		}
	}

	/**
	 * Forwards the redraw permission flag for the view.
	 */
	public static void allowRedraw(boolean allow, int viewId) {
		if (!Natives.isLoaded){
		}else{
			nativeAllowRedraw(allow, viewId);
		}
	}

	/**
	 * Uses the model's id. includeSubModels is passed through, so the native side decides whether
	 * child models follow.
	 */
	public static void setModelVisible(SModel model, boolean isVisible, boolean includeSubModels, int viewId) {
		if (!Natives.isLoaded){
		}else{
			nativeSetModelVisible(model.getID(), isVisible, includeSubModels, viewId);
		}
	}

	/**
	 * Forwards the model id and the transparency flag.
	 */
	public static void setModelTransparent(SModel model, boolean isTransparent, int viewId) {
		if (!Natives.isLoaded){
		}else{
			nativeSetModelTransparent(model.getID(), isTransparent, viewId);
		}
	}

	/**
	 * Same as dragModel, but targets one model by its long id instead of whatever the native side
	 * drags by default.
	 */
	public static void dragModelById(float dx, float dy, float x, float y, long id, int viewId) {
		if (Natives.isLoaded) {
			nativeDragModelById(dx, dy, x, y, id, viewId);
		}
	}

	/**
	 * Forwards a single clip plane at zPosition, with on/off, reversal, plane visibility and
	 * represented-side flags in native order.
	 */
	public static void setClipPlane(int viewId, float zPosition, boolean setOnOff, boolean reverseClip, boolean showClipPlane, int representSide) {
		if (Natives.isLoaded) {
			nativeSetClipPlane(viewId, zPosition, setOnOff, reverseClip, showClipPlane, representSide);
		}
	}

	/**
	 * Forwards every multi-clip-plane argument in the same order as the native signature. index
	 * selects which plane among several is being set.
	 */
	public static void setSetMultiClipPlane(int viewId, int clipPlaneAxies, int index, int clipModel, float zPosition, float bodyDistance, float percent, boolean reverseClip, boolean showClipPlane, boolean setOnOff) {
		if (Natives.isLoaded) {
			nativeSetMultiClipPlane(viewId, clipPlaneAxies, index, clipModel, zPosition, bodyDistance, percent, reverseClip, showClipPlane, setOnOff);
		}
	}

	public static void clearClipPlane(int viewId) {
		if (Natives.isLoaded) {
			nativeClearClipPlane(viewId);
		}
	}

	/**
	 * The two int arguments are passed positionally: viewId goes first and nativeviewId last,
	 * after the explosion value.
	 */
	public static void setExplosive(int viewId, float value, int nativeviewId) {
		if (Natives.isLoaded) {
			nativeSetExplosive(viewId, value, nativeviewId);
		}

	}

	/**
	 * Returns the native explosion percentage, or -1 when natives are unavailable.
	 */
	public static float getExplosivePercent(int viewId) {
		if (Natives.isLoaded) {
			return nativeGetExplosivePercent(viewId);
		}
		return -1;
	}

	/**
	 * Resets the explosion state of the view.
	 */
	public static void clearExplosive(int viewId) {
		if (Natives.isLoaded) {

			nativeClearExplosive(viewId);
		}
	}

	/**
	 * Forwards the integer draw mode to the native setter.
	 */
	public static void setDrawMode(int drawMode, int viewId) {
		if (Natives.isLoaded) {
			nvativeSetDrawMode(drawMode, viewId);
		}
	}

	/**
	 * Touch events are forwarded as position arrays plus flags. TouchDown, TouchMove and TouchUp
	 * are expected to arrive in that order for one gesture. TouchMove also carries a pointer
	 * count.
	 */
	public static void TouchDown(float[] pos, int flags, int viewId) {
		if (Natives.isLoaded) {
			nativeTouchDown(pos, flags, viewId);
		}
	}

	public static void TouchMove(int count, float[] pos, int flags, int viewId) {
		if (Natives.isLoaded) {
			nativeTouchMove(count, pos, flags, viewId);
		}
	}

	public static void TouchUp(float[] pos, int flags, int viewId) {
		if (Natives.isLoaded) {
			nativeTouchUp(pos, flags, viewId);
		}
	}

	public static void setRotation(float angleX, float angleY, float angleZ, float angleDt, int viewId) {
		if (Natives.isLoaded) {
		}
	}

	/**
	 * Asks the native side to restore the view.
	 */
	public static void restoreView(int viewId) {
		if (Natives.isLoaded) {
			nativeRestoreView(viewId);
		}
	}

	/**
	 * Restores one model, identified by its id, within the view.
	 */
	public static void restoreModel(SModel model, int viewId) {
		if (Natives.isLoaded) {
			nativeRestoreModle(model.getID(), viewId);
		}
	}

	/**
	 * Renderer lifecycle entry points: init once per view, resize on surface changes, then render
	 * per frame.
	 */
	public static void rendererInit(int viewID) {
		if (Natives.isLoaded) {
			nativeRendererInit(viewID);
		}
	}

	/**
	 * Forwards the new surface width and height.
	 */
	public static void rendererResize(int viewID, int width, int height) {
		if (Natives.isLoaded) {
			nativeRendererResize(viewID, width, height);
		}
	}

	public static void rendererRender(int viewID) {
		if (Natives.isLoaded) {
			nativeRendererRender(viewID);
		}
	}

	/**
	 * Calls the same native render as rendererRender. Nothing here selects a different target
	 * buffer.
	 */
	public static void rendererRenderToCurrentBuffer(int viewID) {
		if (Natives.isLoaded) {
			nativeRendererRender(viewID);
		}
	}

	/**
	 * Requests a redraw now; requestDelayRedraw below uses a separate delayed native request.
	 */
	public static void requestRedraw(int viewId) {
		if (Natives.isLoaded) {

			nativeRendererRequestRedraw(viewId);
		}
	}

	public static void requestDelayRedraw(int viewId) {
		if (Natives.isLoaded) {
			nativeRendererRequestDelaydraw(viewId);
		}
	}

	/**
	 * The background setters all go through nativeSetBackgroundStates, and the "Operator" key
	 * decides what changes. This one sends the image path and the mapping style. It returns true
	 * whether or not the call was made.
	 */
	public static Boolean setBackgroundImage(String path, int mappingStyle, int viewId) {
		if (Natives.isLoaded) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("Operator", "SetBackgroundImage");
				jsonObject.put("path", path);
				jsonObject.put("mappingStyle", mappingStyle);
				nativeSetBackgroundStates(jsonObject.toString(), viewId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Toggles whether the background draws its image, through the shared background operator.
	 */
	public static void setBackgroundUseImage(boolean useImage, int viewId) {
		if (Natives.isLoaded) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("Operator", "SetBackgroundUseImage");
				jsonObject.put("useImage", useImage);
				nativeSetBackgroundStates(jsonObject.toString(), viewId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Toggles whether the background draws its color.
	 */
	public static void setBackgroundUseColor(boolean useColor, int viewId) {
		if (Natives.isLoaded) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("Operator", "SetBackgroundUseColor");
				jsonObject.put("useColor", useColor);
				nativeSetBackgroundStates(jsonObject.toString(), viewId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Toggles whether the background draws a skybox.
	 */
	public static void setBackgroundUseSkybox(boolean useSkybox, int viewId) {
		if (Natives.isLoaded) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("Operator", "SetBackgroundUseSkybox");
				jsonObject.put("useSkybox", useSkybox);
				nativeSetBackgroundStates(jsonObject.toString(), viewId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends a GetBackgroundUseImage request and reads the reply's "UseImage" boolean. It yields
	 * false when natives are absent, or when the reply is not JSON or lacks that key, since the
	 * JSONException is caught.
	 */
	public static Boolean getBackgroundUseImage(int viewId) {
		Boolean ret = false;
		if (Natives.isLoaded) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("Operator", "GetBackgroundUseImage");
				JSONObject jsonResult = new JSONObject(nativeGetBackgroundStates(jsonObject.toString(), viewId));
				ret = jsonResult.getBoolean("UseImage");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Sends the background style as "Style" together with the four color channels as separate
	 * keys.
	 */
	public static boolean setBackgroundColor(int type, float r, float g, float b, float a, int viewId) {
		if (Natives.isLoaded) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("Operator", "SetBackgroundColor");
				jsonObject.put("Style", type);
				jsonObject.put("backgroundColorR", r);
				jsonObject.put("backgroundColorG", g);
				jsonObject.put("backgroundColorB", b);
				jsonObject.put("backgroundColorA", a);
				nativeSetBackgroundStates(jsonObject.toString(), viewId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Returns the native selection result for a screen point, or -1 when natives are unavailable.
	 * selectMode and selectType are forwarded after the view id.
	 */
	public static int SelectShape(float x, float y, int viewId, int selectMode, int selectType) {
		if (!Natives.isLoaded) {
			return -1;
		} else {
			return nativeSelected(x, y, viewId, selectMode, selectType);
		}
	}

	/**
	 * Forwards an integer up-direction code for the view.
	 */
	public static void setUpDirection(int viewId, int direction) {
		if (Natives.isLoaded) {
			nativeSetUpDirection(viewId, direction);
		}
	}

	/**
	 * Enables or disables bird's-eye navigation with a mode and speed. setBirdEyeSpeed below
	 * changes only the speed.
	 */
	public static void setBirdEye(int viewId, boolean enable, int selectMode, float speed) {
		if (Natives.isLoaded) {
			nativeSetBirdEye(viewId, enable, selectMode, speed);
		}
	}

	public static void setBirdEyeSpeed(int viewId, float speed) {
		if (Natives.isLoaded) {
			nativeSetBirdEyeSpeed(viewId, speed);
		}
	}

	/**
	 * Fixed-point rotation for the view camera. setModelFixedPointRotate below uses the same
	 * arguments on a separate native entry point.
	 */
	public static void setFixedPointRotate(int viewId, boolean enable, int selectMode, float speed) {
		if (Natives.isLoaded) {
			nativeSetFixedPointRotate(viewId, enable, selectMode, speed);
		}
	}

	public static void setModelFixedPointRotate(int viewId, boolean enable, int selectMode, float speed) {
		if (Natives.isLoaded) {
			nativeSetModelFixedPointRotate(viewId, enable, selectMode, speed);
		}
	}

	/**
	 * Sets the first-person movement speed for the view.
	 */
	public static void setFirstPersionSpeed(int viewId, float speed) {
		if (Natives.isLoaded) {
			nativeSetFirstPersionSpeed(viewId, speed);
		}
	}

	public static void stopKeepRotate(int viewId) {
	}

	/**
	 * Returns the native camera id, or -1 when natives are unavailable.
	 */
	public static int getCamera(int viewId) {
		if (Natives.isLoaded) {
			return nativeGetCamera(viewId);
		}
		return -1;
	}

	/**
	 * Switches the view to the model view with the given id.
	 */
	public static void changeModelView(int viewId, int cameraId) {
		if (Natives.isLoaded) {
			nativeChangeModelView(viewId, cameraId);
		}
	}

	/**
	 * Removes the model view with modelViewId from the root model of the given view.
	 */
	public static void RemoveModelViewFromRootModel(int modelViewId, int viewId) {
		if (Natives.isLoaded) {
			nativeRemoveModelViewFromRootModel(modelViewId, viewId);
		}
	}

	/**
	 * Hands the manager object itself to the native side rather than returning a list.
	 */
	public static void GetModelAllViews(ModelViewManger modelViewManger, int viewId) {
		if (Natives.isLoaded) {
			nativeGetModelAllViews(modelViewManger, viewId);
		}
	}

	/**
	 * The argument order is swapped here: the native call takes the view id first and the flag
	 * second.
	 */
	public static void CreateDefalutView(boolean isDefaultView, int viewId) {
		if (Natives.isLoaded) {
			nativeCreateDefaultView(viewId, isDefaultView);
		}
	}

	/**
	 * Loads all views from an XML string. It returns false when natives are unavailable.
	 */
	public static boolean LoadAllViewFromXML(String xml, int viewId) {
		if (Natives.isLoaded) {
			return nativeLoadAllViewFromXML(xml, viewId);
		}
		return false;
	}

	/**
	 * Creates a named model view from the current scene and returns its id, or -1.
	 */
	public static int CreateViewByCurrentScene(String name, int viewId) {
		if (Natives.isLoaded) {
			return nativeCreateViewByCurrentScene(name, viewId);
		}
		return -1;
	}

	/**
	 * Saves the current scene as the default model view and returns the native result, or -1.
	 */
	public static int SaveDefaultModelViewByCurrentScene(int viewId) {
		if (Natives.isLoaded) {
			return nativeSaveDefaultModelViewByCurrentScene(viewId);
		}
		return -1;
	}

	/**
	 * Overwrites an existing model view with the current scene. It returns false when natives are
	 * unavailable.
	 */
	public static boolean UpDateModelViewByCurrentScene(int modelViewId, int viewId) {
		if (Natives.isLoaded) {
			return nativeUpdateModelViewByCurrentScene(modelViewId, viewId);
		}
		return false;
	}

	/**
	 * start and end are passed in. modelid and nearDis are arrays the native call may fill. The
	 * int result is returned as is, or -1.
	 */
	public static int viewGetSelectedModel(float[] start, float[] end, int[] modelid, float[] nearDis, int viewId) {
		if (Natives.isLoaded) {
			return nativeViewGetSelectedModel(start, end, modelid, nearDis, viewId);
		}
		return -1;
	}

	/**
	 * Asks the native side to reset the rotation center to its default; the native boolean result
	 * is dropped.
	 */
	public static void SetDefaultRotateCenter(int viewId) {
		if (Natives.isLoaded) {
			nvativeSetDefaultRotateCenter(viewId);
		}
	}

	public static void LongPressTest(int flag, int viewId) {
		if (Natives.isLoaded) {
			nativeLongPressTest(flag, viewId);
		}
	}

	/**
	 * Applies a JSON property description to a shape. The view id goes first to the native side.
	 */
	public static Boolean setShapeProperty(int viewId, String json) {
		if (Natives.isLoaded) {
			return nativeSetShapeProperty(viewId, json);
		}
		return false;
	}

	/**
	 * The native call takes the shape id before the view id, the reverse of this wrapper's order.
	 * It returns null when natives are unavailable.
	 */
	public static String getShapeProperty(int viewId, int shapeId) {
		if (Natives.isLoaded) {
			return nativeGetShapeProperty(shapeId, viewId);
		}
		return null;
	}

	/**
	 * Camera state goes across as a JSON string in both directions; getCameraStates returns null
	 * when natives are absent.
	 */
	public static Boolean setCameraStates(String json, int viewId) {
		if (Natives.isLoaded) {
			return nativeSetCameraStates(json, viewId);
		}
		return false;
	}

	public static String getCameraStates(int viewId) {
		if (Natives.isLoaded) {
			return nativeGetCameraStates(viewId);
		}
		return null;
	}

	/**
	 * Returns the native path string for a shape, or null.
	 */
	public static String getShapePath(int shapeId, int viewId) {
		if (Natives.isLoaded) {
			return nativeGetShapePath(shapeId, viewId);
		}
		return null;
	}

	public static void RemoveHandler(int shapeId, int viewId) {
		if (Natives.isLoaded) {
			nativeRemoveHandle(shapeId, viewId);
		}
	}

	/**
	 * Sets the rotation center from a screen point. It returns false when natives are unavailable.
	 */
	public static boolean SetRotationCenter(float x, float y, int viewId) {
		if (Natives.isLoaded) {
			return nativeSetRotationCenter(x, y, viewId);
		}
		return false;
	}

	/**
	 * The enum's ordinal is what crosses to native code, so reordering SelectType constants
	 * changes the values sent.
	 */
	public static void setSelectType(SelectType selectType, int viewId) {
		if (Natives.isLoaded) {
			nvativeSetSelectType(selectType.ordinal(), viewId);
		}
	}

	/**
	 * Creates a native view and returns its id, or -1.
	 */
	public static int createView(int nativeviewId) {
		if (Natives.isLoaded) {
			return nativeCreateNewView(nativeviewId);
		}
		return -1;
	}

	public static boolean ObatainAuthorization(int viewId) {
		if (Natives.isLoaded) {
			return nativeObtainAuthorization(viewId);
		}
		return false;

	}

	public static boolean setViewProperty(R.string key, R.string value, int viewId, int action) {
		if (Natives.isLoaded) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("Operator", "SetProperty");
				jsonObject.put("ID", viewId);
				String jsonResult = nativeViewPropertyOperator(jsonObject.toString(), action);
				JSONObject jsonResultObject = new JSONObject(jsonResult);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	public static String getViewProperty(R.string key, int viewId, int action) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("Operator", "SetProperty");
			jsonObject.put("ID", viewId);
			String jsonResult = nativeViewPropertyOperator(jsonObject.toString(), action);
			JSONObject jsonResultObject = new JSONObject(jsonResult);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Sends {"Operator":"GetNotes","NoteType":...} and splits the reply's "IDS" on "--". Empty
	 * pieces are skipped, so "3--7--" gives [3, 7]. A null reply returns null. A piece that is not
	 * an integer throws NumberFormatException, which the JSONException catch does not cover. There
	 * is no Natives.isLoaded check.
	 */
	public static List<Integer> getViewNotes(SShape.ShapeType nodeType, int viewId) {
		List<Integer> ret;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("Operator", "GetNotes");
			jsonObject.put("NoteType", nodeType.getValue());
			String jsonResultStr = nativeViewPropertyOperator(jsonObject.toString(), viewId);
			if (jsonResultStr == null) {
				return null;
			}
			JSONObject jsonResult = new JSONObject(jsonResultStr);

			String temp = jsonResult.getString("IDS");
			String[] ids = temp.split("--");
			if (ids.length > 0) {
				ret = new ArrayList<>();
				for (int i = 0; i < ids.length; i++) {
					if (!ids[i].isEmpty()) {
						ret.add(Integer.valueOf(ids[i]));
					}
				}
				return ret;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Like getViewNotes, but it also returns null for an empty reply or the literal "null\n". It
	 * reads "NotesXMLValue", and it keeps empty pieces, so "a----b" gives ["a", "", "b"]. The view
	 * id goes into the JSON as "ID", and action is the int passed to the native call.
	 */
	public static List<String> getViewNotesXMLValue(SShape.ShapeType nodeType,
			int viewId, int action) {
		List<String> ret;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("Operator", "GetNotesXMLValue");
			jsonObject.put("NoteType", nodeType.getValue());
			jsonObject.put("ID", viewId);
			String jsonResultStr = nativeViewPropertyOperator(jsonObject.toString(), action);
			if (jsonResultStr == null
					|| jsonResultStr.length() == 0
					|| "null\n".equals(jsonResultStr)) {
				return null;
			}
			JSONObject jsonResult = new JSONObject(jsonResultStr);

			String temp = jsonResult.getString("NotesXMLValue");
			String[] xmlValues = temp.split("--");
			if (xmlValues.length > 0) {
				ret = new ArrayList<String>();
				for (int i = 0; i < xmlValues.length; i++) {
					ret.add(xmlValues[i]);
				}
				return ret;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Asks the native side to fit the view's contents to the screen.
	 */
	public static boolean fitScaleView(int viewId) {
		if (Natives.isLoaded) {
			nativeFitScaleView(viewId);
		}
		return false;
	}

	/**
	 * Selects the default view by its XML view id.
	 */
	public static void setDefaultView(int viewId, int viewxmlId) {
		if (Natives.isLoaded) {
			nativeDefaultView(viewId, viewxmlId);
		}
	}

	/**
	 * Axis visibility takes no view id, so it applies through the native side's own notion of the
	 * current view.
	 */
	public static boolean setAxisVisble(boolean visble, int showCoordinateType) {
		if (Natives.isLoaded) {
			nativeSetAxisVisble(visble, showCoordinateType);
		}
		return false;
	}

	/**
	 * Dragger settings: whether handles are edited, the drag mode, and the translation axis, each
	 * as a forwarded int or flag.
	 */
	public static void setIsDraggerHandler(int viewId, boolean isEditHandler) {
		if (Natives.isLoaded) {
			nativeSetIsDraggerHandler(viewId, isEditHandler);
		}
	}

	public static void setDraggerMode(int viewId, int modeType) {
		if (Natives.isLoaded) {
			nativeSetDraggerMode(viewId, modeType);
		}
	}

	public static void setDraggerTransAxis(int viewId, int axisType) {
		if (Natives.isLoaded) {
			nativeSetDraggerTransAxis(viewId, axisType);
		}
	}

	/**
	 * Writes all user views to the named file on the native side.
	 */
	public static void SaveAllUserViews(String filename, int viewId) {
		if (Natives.isLoaded) {
			nativeSaveAllUserViews(filename, viewId);
		}
	}

	/**
	 * Sets or reads the current model view id. The getter returns -1 when natives are unavailable.
	 */
	public static void setCurrentModelView(int viewId, int currentModelViewID) {
		if (Natives.isLoaded) {
			nativeSetCurrentModelView(viewId, currentModelViewID);
		}
	}

	public static int getCurrentModelView(int viewId) {
		if (Natives.isLoaded) {
			return nativeGetCurrentModelView(viewId);
		}
		return -1;
	}

	/**
	 * Forwards an integer perspective mode. The orthographic getter and setter below are separate
	 * native calls.
	 */
	public static void setPerspective(int viewId, int changeperspective) {
		if (Natives.isLoaded) {
			nvativeSetPerspective(viewId, changeperspective);
		}
	}

	public static boolean getOrthographic(int viewId) {
		if (Natives.isLoaded) {
			return nativeGetOrthographic(viewId);
		}
		return false;
	}

	public static void setOrthographic(boolean enable, int viewId) {
		if (Natives.isLoaded) {
			nativeSetOrthographic(enable, viewId);
		}
	}

	/**
	 * Walk-through state as an int. The getter returns -1 when natives are absent.
	 */
	public static int getWalkThrough(int viewId) {
		if (Natives.isLoaded) {
			return nativeGetWalkThrough(viewId);
		}
		return -1;
	}

	public static void setWalkThrough(int viewId, int flag) {
		if (Natives.isLoaded) {
			nativeSetWalkThrough(viewId, flag);
		}
	}

	/**
	 * Virtual-key navigation: move by (x, y), step straight or sideways, and rotate up-down or
	 * sideways by an angle.
	 */
	public static void virtualKeyMove(int viewId, float x, float y) {
		if (Natives.isLoaded) {
			nativeVirtualKeyMove(viewId, x, y);
		}
	}

	public static void virtualKeyMoveStraight(int viewId, float deltaStep) {
		if (Natives.isLoaded) {
			nativeVirtualKeyMoveStraight(viewId, deltaStep);
		}
	}

	public static void virtualKeyMoveSideways(int viewId, float deltaStep) {
		if (Natives.isLoaded) {
			nativeVirtualKeyMoveSideways(viewId, deltaStep);
		}
	}

	public static void virtualKeyRotateUpAndDown(int viewId, float angle) {
		if (Natives.isLoaded) {
			nativeVirtualKeyRotateUpAndDown(viewId, angle);
		}
	}

	public static void virtualKeyRotateSideways(int viewId, float angle) {
		if (Natives.isLoaded) {
			nativeVirtualKeyRotateSideways(viewId, angle);
		}
	}

	/**
	 * Forwards a screen position and an angle for rotation in portrait orientation.
	 */
	public static void verticalScreenRotation(int viewId, float curx, float cury, float angel) {
		if (Natives.isLoaded) {
			nativeVerticalScreenRotation(viewId, curx, cury, angel);
		}
	}

	/**
	 * deltaFov is a change applied by the native side, not an absolute field of view.
	 */
	public static void setCameraFov(int viewId, float deltaFov) {
		if (Natives.isLoaded) {
			nativeSetCameraFov(viewId, deltaFov);
		}
	}

	/**
	 * Constraint, free-view and orbit dragger modes are each set by their own boolean native call.
	 */
	public static void setConstraintMode(int viewId, boolean isDraggerConstraintMode) {
		if (Natives.isLoaded) {
			nativeConstraintMode(viewId, isDraggerConstraintMode);
		}
	}

	public static void setFreeViewMode(int viewId, boolean isDraggerFreeViewMode) {
		if (Natives.isLoaded) {
			nativeFreeViewMode(viewId, isDraggerFreeViewMode);
		}
	}

	public static void setOribitMode(int viewId, boolean isDraggerOrbitMode) {
		if (Natives.isLoaded) {
			nativeOribitMode(viewId, isDraggerOrbitMode);
		}
	}

	/**
	 * View lifecycle: pause, resume, destroy, or toggle between paused and running.
	 */
	public static void viewPause(int viewId) {
		if (Natives.isLoaded) {
			nativeViewPause(viewId);
		}
	}

	public static void viewResume(int viewId) {
		if (Natives.isLoaded) {
			nativeViewResume(viewId);
		}
	}

	public static void viewDestory(int viewId) {
		if (Natives.isLoaded) {
			nativeViewDestory(viewId);
		}
	}

	public static void viewTogglePauseResume(int viewId) {
		if (Natives.isLoaded) {
			nativeViewTogglePauseResume(viewId);
		}
	}

	/**
	 * Tells the native side which view id is the current native view.
	 */
	public static void setcurrentNativeView(int viewId, int nativeviewId) {
		if (Natives.isLoaded) {
			nativeSetCurrentNativeView(viewId, nativeviewId);
		}
	}

	/**
	 * Section enable and capping-plane visibility call the natives without checking
	 * Natives.isLoaded.
	 */
	public static void setSectionEnable(boolean enable, int viewId) {
		nativeSetSectionEnable(enable, viewId);
	}

	public static void setIsShowCappingPlane(int viewId, boolean isShow) {
		nativeSetIsShowCappingPlane(viewId, isShow);
	}

	/**
	 * shiftStatus lands in the native parameter named id. The 2D handle result, or -1, is
	 * returned.
	 */
	public static int addHandler(float x, float y, int viewId, int shiftStatus) {
		if (Natives.isLoaded) {
			return nativeAddHandle2f(x, y, shiftStatus, viewId);
		}
		return -1;
	}

	/**
	 * Stores gesture polylines for id as the caller's preformatted string; getGesturePointlines
	 * parses the stored form.
	 */
	public static boolean setGesturePointlines(int viewId, int id, String str) {
		if (Natives.isLoaded) {
			return nativeSetGesturePointlines(viewId, id, str);
		}
		return false;
	}

	/**
	 * Parses the reply's "PolyLines" into strokes. The value splits on ":" into lines, each line
	 * splits on ";" into points, and each point "x-y" is parsed as a float and truncated to int.
	 * Index 0 of both splits is skipped. For example, ":;10.5-20;30-40.9" gives one stroke [10,
	 * 20, 30, 40]. A null, empty or "null\n" reply gives an empty list.
	 */
	public static List<SGestureStroke> getGesturePointlines(int viewId, int id) {
		List<SGestureStroke> strokes = new ArrayList<SGestureStroke>();
		if (Natives.isLoaded) {
			String polyLines = nativeGetGesturePointlines(viewId, id);
			if (polyLines == null || polyLines.isEmpty() || "null\n".equals(polyLines)) {
				return strokes;
			}
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(polyLines);
				String[] lines = jsonObject.getString("PolyLines").split(":");
				if (lines.length > 0) {
					for (int i = 1; i < lines.length; i++) {
						SGestureStroke stroke = new SGestureStroke();
						String[] points = lines[i].split(";");
						// Two ints per point after the skipped first piece. A point that does not
						// split into exactly two parts leaves its pair as zeros.
						int[] polyline = new int[(points.length - 1) * 2];
						for (int j = 1; j < points.length; j++) {
							String[] xy = points[j].split("-");
							if (xy.length == 2) {
								polyline[(j - 1) * 2] = (int) Float.parseFloat(xy[0]);
								polyline[(j - 1) * 2 + 1] = (int) Float.parseFloat(xy[1]);
							}
						}
						stroke.addPoints(polyline);
						strokes.add(stroke);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return strokes;
	}

	/**
	 * Stores gesture line colors as the caller's preformatted string.
	 */
	public static boolean setGesturePointlineColors(int viewId, int id, String str) {
		if (Natives.isLoaded) {
			return nativeSetGesturePointlineColors(viewId, id, str);
		}
		return false;
	}

	/**
	 * Splits "GesturePointlineColors" on ";", skips index 0, and reads each entry as "r-g-b-a"
	 * floats truncated to int. Color.argb takes the fourth field as alpha, so ";255-0-0-255"
	 * becomes opaque red. Components are expected in 0..255. A null, empty or "null\n" reply gives
	 * an empty list.
	 */
	public static List<Integer> getGesturePointlineColors(int viewId, int id) {
		List<Integer> colors = new ArrayList<>();
		if (Natives.isLoaded) {
			String pointlineColors = nativeGetGesturePointlineColors(viewId, id);
			if (pointlineColors == null || pointlineColors.isEmpty() || "null\n".equals(pointlineColors)) {
				return colors;
			}
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(pointlineColors);
				String[] colorsStr = jsonObject.getString("GesturePointlineColors").split(";");
				if (colorsStr.length > 0) {
					for (int i = 1; i < colorsStr.length; i++) {
						String[] rgba = colorsStr[i].split("-");
						colors.add(Color.argb((int) Float.valueOf(rgba[3]).floatValue(),
								(int) Float.valueOf(rgba[0]).floatValue(),
								(int) Float.valueOf(rgba[1]).floatValue(),
								(int) Float.valueOf(rgba[2]).floatValue()));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return colors;
	}

	/**
	 * The native call takes the view id before the model-view id. Unavailable natives give "".
	 */
	public static String getXmlFromModelView(int modelViewId, int viewId) {
		if (Natives.isLoaded) {
			return nativeGetXmlFromModelView(viewId, modelViewId);
		}
		return "";
	}

	/**
	 * Creates a model view from XML and returns its id, or -1.
	 */
	public static int getModelViewFromXml(int viewId, String viewXml) {
		if (Natives.isLoaded) {
			return nativeGetModelViewFromXml(viewId, viewXml);
		}
		return -1;
	}

	/**
	 * JSON counterpart of the XML calls above, with the same argument swap and fallbacks.
	 */
	public static String getJsonFromModelView(int modelViewId, int viewId) {
		if (Natives.isLoaded) {
			return nativeGetJsonFromModelView(viewId, modelViewId);
		}
		return "";
	}

	public static int getModelViewFromJson(int viewId, String viewJson) {
		if (Natives.isLoaded) {
			return nativeGetModelViewFromJson(viewId, viewJson);
		}
		return -1;
	}

	/**
	 * Camera projection type as an int. The getter returns -1 when natives are absent.
	 */
	public static void setCameraProjectionType(int viewId, int type) {
		if (Natives.isLoaded) {
			nativeSetCameraProjectionType(viewId, type);
		}
	}

	public static int getCameraProjectionType(int viewId) {
		if (Natives.isLoaded) {
			return nativeGetCameraProjectionType(viewId);
		}
		return -1;
	}

	/**
	 * The model-view id goes to the native side before the view id, the reverse of the parameter
	 * order here.
	 */
	public static boolean renameModelView(int nativeViewId, int modelViewId, String oldName, String name) {
		if (Natives.isLoaded) {
			return nativeRenameModelView(modelViewId, nativeViewId, oldName, name);
		}
		return false;
	}

	/**
	 * Camera position and direction are exchanged as strings. Getters give null when natives are
	 * unavailable, and the setters drop the native boolean result.
	 */
	public static String getCameraPosition(int viewId) {
		if (Natives.isLoaded) {
			return nativeGetCameraPosition(viewId);
		}
		return null;
	}

	public static String getCameraDirection(int viewId) {
		if (Natives.isLoaded) {
			return nativeGetCameraDirection(viewId);
		}
		return null;
	}

	public static void setCameraPosition(int viewId, String pos) {
		if (Natives.isLoaded) {
			nativeSetCameraPosition(pos, viewId);
		}
	}

	public static void setCameraDirection(int viewId, String dir) {
		if (Natives.isLoaded) {
			nativeSetCameraDirection(dir, viewId);
		}
	}

	/**
	 * Reads "Zoom" from the native JSON reply. org.json's optString returns "" for a missing key,
	 * so Float.parseFloat then throws. The broad catch turns that, bad JSON or a non-numeric value
	 * into 0.
	 */
	public static float getCameraZoom(int viewId) {
		if (Natives.isLoaded) {
			String json = nativeGetCameraZoom(viewId);
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(json);
				return jsonObject.optString("Zoom") == null ? 0 : Float.parseFloat(jsonObject.optString("Zoom"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * Sends {"Zoom": zoom} and returns the native result. It is false when natives are absent or
	 * the put fails.
	 */
	public static boolean setCameraZoom(int viewId, float zoom) {
		if (Natives.isLoaded) {
			JSONObject json = new JSONObject();
			try {
				json.put("Zoom", zoom);
				return nativeSetCameraZoom(json.toString(), viewId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Passes a section-manager JSON command through. The native call takes the JSON first.
	 */
	public static void sectionManagerOperator(int viewId, String json) {
		if (Natives.isLoaded) {
			nativeSectionManagerOperator(json, viewId);
		}
	}

	/**
	 * Focuses the view on one shape by id.
	 */
	public static boolean focusModel(SShape shape, int viewId) {
		if (Natives.isLoaded) {
			return nativeFocusModel(shape.getID(), viewId);
		}
		return false;
	}

	/**
	 * Copies the shape ids into an int array in list order before the single native call.
	 */
	public static boolean focusModels(List<SShape> shapes, int viewId) {
		if (Natives.isLoaded) {
			int[] ids = new int[shapes.size()];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = shapes.get(i).getID();
			}
			return nativeFocusModels(ids, viewId);
		}
		return false;
	}

	/**
	 * Shows or hides all PMI in the view at once.
	 */
	public static void setAllPMIVisible(boolean visible, int viewId) {
		if (Natives.isLoaded) {
			nativeSetAllPMIVisible(visible, viewId);
		}
	}

	public static boolean getInterBackgroundState(int viewId) {
		if (Natives.isLoaded) {
			return nativeGetInterBackgroundState(viewId);
		}
		return false;
	}

	/**
	 * Moves the item with id from native view from to native view to.
	 */
	public static boolean resetViewID(int id, int from, int to) {
		if (Natives.isLoaded) {
			return nativeResetViewID(id, from, to);
		}
		return false;
	}

	/**
	 * Font directory is set globally, with no view id.
	 */
	public static void SetFontPath(String fontDir) {
		if (Natives.isLoaded) {
			nativeSetFontPath(fontDir);
		}
	}

	/**
	 * The type string picks both the request operator and the reply key. "VBOM" maps to GetUserBOM
	 * and UserBOM, while "HotSpot", "ServiceManual" and "DefaultViewID" each map to Get<type> and
	 * <type>. Any other type, a null or empty reply, or a reply without the key yields "".
	 */
	public static String getUserData(String type, int viewId) {
		String data = "";
		JSONObject jsonObject;
		if (Natives.isLoaded) {
			if (type.equals("VBOM")) {
				jsonObject = new JSONObject();
				try {
					jsonObject.put("Operator", "GetUserBOM");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (Natives.isLoaded) {
					try {
						String str = nativeUserData(jsonObject.toString(), viewId);
						if (str == null || str.isEmpty()) {
							return "";
						}
						JSONObject object = new JSONObject(str);
						data = object.getString("UserBOM");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			} else if (type.equals("HotSpot")) {
				jsonObject = new JSONObject();
				try {
					jsonObject.put("Operator", "GetHotSpot");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (Natives.isLoaded) {
					try {
						String str = nativeUserData(jsonObject.toString(), viewId);
						if (str == null || str.isEmpty()) {
							return "";
						}
						JSONObject object = new JSONObject(str);
						data = object.getString("HotSpot");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else if (type.equals("ServiceManual")) {
				jsonObject = new JSONObject();
				try {
					jsonObject.put("Operator", "GetServiceManual");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (Natives.isLoaded) {
					try {
						String str = nativeUserData(jsonObject.toString(), viewId);
						if (str == null || str.isEmpty()) {
							return "";
						}
						JSONObject object = new JSONObject(str);
						data = object.getString("ServiceManual");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else if (type.equals("DefaultViewID")) {
				jsonObject = new JSONObject();
				try {
					jsonObject.put("Operator", "GetDefaultViewID");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (Natives.isLoaded) {
					try {
						String str = nativeUserData(jsonObject.toString(), viewId);
						if (str == null || str.isEmpty()) {
							return "";
						}
						JSONObject object = new JSONObject(str);
						data = object.getString("DefaultViewID");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return data;
	}

	/**
	 * Returns the native global-effect flag, or false.
	 */
	public static boolean getGlobalEffect(int viewId) {
		if (Natives.isLoaded) {
			return nativeGetGlobalEffect(viewId);
		}
		return false;
	}

	/**
	 * Returns the native light handle, or 0 when natives are unavailable.
	 */
	public static long createLight(int viewId, int type) {
		if (Natives.isLoaded) {
			return nativeCreateLight(viewId, type);
		}
		return 0;
	}

	/**
	 * Serialises the light into JSON by type and passes it with the light's native address. The
	 * native call sits after the catch, so a failed put still sends whatever was built. Each case
	 * casts to the subclass, so getLightType must match the object's class or a ClassCastException
	 * follows.
	 */
	public static void initLight(SLight light, int viewId) {
		if (Natives.isLoaded) {
			int type = light.getLightType();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("type", type);
				jsonObject.put("name", light.getName());
				// Any other light type sends only "type" and "name".
				switch (type) {
					// Directional lights send sign flags, intensity, RGBA color, a rotation
					// quaternion (x, y, z, w) and a position.
					case SLight.DIRECTION_LIGHT:
						SDirectionalLight directionalLight = (SDirectionalLight) light;
						jsonObject.put("showAllSign", directionalLight.isShowAllSign());
						jsonObject.put("showSimpleSign", directionalLight.isShowSimpleSign());
						jsonObject.put("intensity", directionalLight.getIntensity());
						SColor color = directionalLight.getLightColor();
						jsonObject.put("lightColorR", color.R);
						jsonObject.put("lightColorG", color.G);
						jsonObject.put("lightColorB", color.B);
						jsonObject.put("lightColorA", color.A);
						jsonObject.put("rotationX", directionalLight.getRotation().x);
						jsonObject.put("rotationY", directionalLight.getRotation().y);
						jsonObject.put("rotationZ", directionalLight.getRotation().z);
						jsonObject.put("rotationW", directionalLight.getRotation().w);
						jsonObject.put("positionX", directionalLight.getPosition().x);
						jsonObject.put("positionY", directionalLight.getPosition().y);
						jsonObject.put("positionZ", directionalLight.getPosition().z);
						break;
					// Hemisphere lights add a ground color beside the sky color and send no
					// rotation.
					case SLight.HEISPHERE_LIGHT:
						SHeimisphereLight heimisphereLight = (SHeimisphereLight) light;
						jsonObject.put("showAllSign", heimisphereLight.isShowAllSign());
						jsonObject.put("intensity", heimisphereLight.getIntensity());
						SColor skyColor = heimisphereLight.getLightColor();
						jsonObject.put("lightColorR", skyColor.R);
						jsonObject.put("lightColorG", skyColor.G);
						jsonObject.put("lightColorB", skyColor.B);
						jsonObject.put("lightColorA", skyColor.A);
						SColor groundColor = heimisphereLight.getGroundColor();
						jsonObject.put("groundColorR", groundColor.R);
						jsonObject.put("groundColorG", groundColor.G);
						jsonObject.put("groundColorB", groundColor.B);
						jsonObject.put("groundColorA", groundColor.A);
						jsonObject.put("positionX", heimisphereLight.getPosition().x);
						jsonObject.put("positionY", heimisphereLight.getPosition().y);
						jsonObject.put("positionZ", heimisphereLight.getPosition().z);
						break;
					// Point lights send distance and decay, plus color and position, with no
					// rotation.
					case SLight.POINT_LIGHT:
						SPointLight pointLight = (SPointLight) light;
						jsonObject.put("showAllSign", pointLight.isShowAllSign());
						jsonObject.put("intensity", pointLight.getIntensity());
						jsonObject.put("distance", pointLight.getDistance());
						jsonObject.put("decay", pointLight.getDecay());
						SColor pointColor = pointLight.getLightColor();
						jsonObject.put("lightColorR", pointColor.R);
						jsonObject.put("lightColorG", pointColor.G);
						jsonObject.put("lightColorB", pointColor.B);
						jsonObject.put("lightColorA", pointColor.A);
						jsonObject.put("positionX", pointLight.getPosition().x);
						jsonObject.put("positionY", pointLight.getPosition().y);
						jsonObject.put("positionZ", pointLight.getPosition().z);
						break;
					// Spot lights carry every point-light field plus cone angle, penumbra and
					// rotation.
					case SLight.SPOT_LIGHT:
						SSpotLight spotLight = (SSpotLight) light;
						jsonObject.put("showAllSign", spotLight.isShowAllSign());
						jsonObject.put("intensity", spotLight.getIntensity());
						jsonObject.put("distance", spotLight.getDistance());
						jsonObject.put("decay", spotLight.getDecay());
						jsonObject.put("angle", spotLight.getAngle());
						jsonObject.put("penumbra", spotLight.getPenumbra());
						SColor spotColor = spotLight.getLightColor();
						jsonObject.put("lightColorR", spotColor.R);
						jsonObject.put("lightColorG", spotColor.G);
						jsonObject.put("lightColorB", spotColor.B);
						jsonObject.put("lightColorA", spotColor.A);
						jsonObject.put("rotationX", spotLight.getRotation().x);
						jsonObject.put("rotationY", spotLight.getRotation().y);
						jsonObject.put("rotationZ", spotLight.getRotation().z);
						jsonObject.put("rotationW", spotLight.getRotation().w);
						jsonObject.put("positionX", spotLight.getPosition().x);
						jsonObject.put("positionY", spotLight.getPosition().y);
						jsonObject.put("positionZ", spotLight.getPosition().z);
						break;
					default:
						break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			nativeInitLight(light.getNativeAddress(), jsonObject.toString(), viewId);
		}
	}

	/**
	 * The Java subclass follows type: Phong gives SPhongMaterial, Pbr gives SPhysicsMaterial, and
	 * any other value gives a plain SMaterial. The native handle is stored as its decimal string,
	 * so 140 becomes "140". Without natives, the object comes back with no native id set.
	 */
	public static SMaterial getOrCreateMaterial(String name, int type, int viewId) {
		SMaterial material = type == SMaterial.MaterialType_Phong ? new SPhongMaterial() : (type == SMaterial.MaterialType_Pbr ? new SPhysicsMaterial() : new SMaterial());
		if (Natives.isLoaded) {
			long materialId = nativeGetOrCreateMaterial(name, type, viewId);
			material.setNativeID(Long.toString(materialId));
			switch (type) {
				case SMaterial.MaterialType_Base:
					break;
				case SMaterial.MaterialType_Phong:
					SPhongMaterial phongMaterial = (SPhongMaterial) material;
					phongMaterial.setNativeID((Long.toString(materialId)));
					break;
				case SMaterial.MaterialType_Pbr:
					SPhysicsMaterial physicsMaterial = (SPhysicsMaterial) material;
					physicsMaterial.setNativeID(Long.toString(materialId));
					break;
				default:
					material.setNativeID(Long.toString(materialId));
					break;
			}
		}
		return material;
	}

	/**
	 * Asks the native side to get or create the named texture and returns a new STexture object.
	 */
	public static STexture getOrCreateTextTure(String name, int type, int viewId) {
		STexture texture = new STexture();
		if (Natives.isLoaded) {
			nativeGetOrCreateTextTure(name, type, viewId);
		}
		return texture;
	}

	/**
	 * Adds a material described by JSON. It returns false when natives are unavailable.
	 */
	public static boolean addMaterial(String json, int viewId) {
		if (Natives.isLoaded) {
			return nativeAddMaterial(json, viewId);
		}
		return false;
	}

	public static boolean removeMaterial(String name, int viewId) {
		if (Natives.isLoaded) {
			return nativeRemoveMaterial(name, viewId);
		}
		return false;
	}

	/**
	 * Returns "" without natives, and logs whatever string comes back.
	 */
	public static String getAllMaterials(int viewId) {
		String json = "";
		if (Natives.isLoaded) {
			json = nativeGetAllMaterials(viewId);
		}
		Log.Err("材质：" + json);
		return json;
	}

	public static String getAllTemplateMaterialData(String templateMaterial, int viewId) {
		if (Natives.isLoaded) {
			return nativeGetAllTemplateMaterialData(templateMaterial, viewId);
		}
		return "";
	}

	/**
	 * Serialises the material with toJson and hands it to the string overload.
	 */
	public static void setMaterial(SMaterial material, int viewId) {
		setMaterial(material.toJson(), viewId);
	}

	public static void setMaterial(String material, int viewId) {
	}

	/**
	 * Applies a template material to a shape type within a model view.
	 */
	public static boolean setTemplateMaterial(int viewId, String json, int shapeType, int modelViewid) {
		if (Natives.isLoaded) {
			return nativeSetTemplateMaterial(viewId, json, shapeType, modelViewid);
		}
		return false;
	}

	/**
	 * Adds or removes an extra material parameter by index and type.
	 */
	public static boolean addMaterialExternParameter(int id, String templateMaterial, String extral, String content, int type) {
		if (Natives.isLoaded) {
			return nativeAddMaterialExternParameter(id, templateMaterial, extral, content, type);
		}
		return false;
	}

	public static boolean removeMaterialExternParameter(int id, String extral, int type) {
		if (Natives.isLoaded) {
			return nativeRemoveMaterialExternParameter(id, extral, type);
		}
		return false;
	}

	private static native boolean nativeSetTemplateMaterial(int viewId, String json, int shapeType, int modelViewid);

	private static native boolean nativeSetBackgroundStates(String json, int viewId);

	private static native String nativeGetBackgroundStates(String json, int viewId);

	private static native void nativeInit(int nativeviewid);

	private static native void nativeRendererInit(int viewid);

	private static native void nativeRendererResize(int viewid, int widht, int height);

	private static native void nativeRendererRender(int viewid);

	private static native int nativeAddShape2f(float x, float y, int type, int nativeviewid);

	/**
	 * The third parameter receives the shift status from addHandler.
	 */
	private static native int nativeAddHandle2f(float x, float y, int id, int nativeviewId);

	private static native int nativeAddHandle3f(float x, float y, float z, int type, int nativeviewid);

	private static native void nativeRemoveHandle(int id, int nativeviewid);

	private static native int nativeAddShape3f(float x, float y, float z, int type, int nativeviewid);

	private static native void nativeSetColor(int id, int type, float[] color, int nativeviewid);

	private static native void nativeGetShapeColor4f(int id, int type, float[] color, int nativeviewid);

	private static native int nativeGetShapePos3f(int id, int nativeviewid, float[] pos, int type);

	private static native int nativeAddNote(int type, int nativeviewid);

	private static native void nativeAddPoint(int id, int type, float[] point, int nativeviewId);

	private static native void nativeAddLine(int id, int type, float[] sPoint, float[] ePoint, int width, int startTerminatorStatus, int endTerminatorStatus, int nativeviewId);

	/**
	 * length is the vertex count. length1 and polygon are sent as zero and null by addNote.
	 */
	private static native void nativeAddPolyLine(int nativeviewId, int id, int type, int length, float[] polyline, int length1, int[] polygon);

	private static native void nativeAddPlane(int id, int type, float A, float B, float C, float D, int nativeviewId);

	private static native void nativeAddText(int id, int type, float[] klfPos, String text, float fontSize, int nativeviewId);

	private static native void nativeRendererRequestRedraw(int viewid);

	private static native void nativeRendererRequestDelaydraw(int viewId);

	private static native boolean nativeSetCameraStates(String json, int nativeviewid);

	private static native String nativeGetCameraStates(int nativeviewid);

	private static native String nativeGetShapeProperties(int id, int nativeviewid);

	private static native void nativeRestoreView(int nativeviewid);

	/**
	 * These natives are public, so callers can reach them directly without the Natives.isLoaded
	 * check.
	 */
	public static native void nativeSetModelVisible(int modelId, boolean isVisible, boolean includeSubModels, int nativeviewid);

	public static native void nativeSetModelTransparent(int modelId, boolean isTransparent, int nativeviewid);

	private static native void nativeRestoreModle(int id, int nativeviewid);

	private static native void nativeAllowRedraw(boolean isAllow, int nativeviewid);

	private static native String nativeGetShapeProperty(int shapeId, int nativeviewId);

	private static native boolean nativeSetShapeProperty(int viewId, String property);

	private static native void nativeSetClipPlane(int nativeviewid, float zPosition, boolean setOnOff, boolean reverseClip, boolean showClipPlane, int representSide);

	private static native void nativeSetMultiClipPlane(int nativeviewid, int clipPlaneAxies, int index, int clipModel, float zPosition, float bodyDistance, float percent, boolean reverseClip, boolean showClipPlane, boolean setOnOff);

	private static native void nativeSetExplosive(int nativeviewid, float exploiValue, int id);

	private static native float nativeGetExplosivePercent(int nativeviewId);

	private static native void nativeClearClipPlane(int nativeviewid);

	private static native void nativeClearExplosive(int nativeviewid);

	private static native void nvativeSetDrawMode(int drawMode, int nativeviewid);

	private static native void nativeTouchDown(float[] pos, int flags, int nativeviewid);

	private static native void nativeTouchMove(int count, float[] pos, int flags, int nativeviewid);

	private static native void nativeTouchUp(float[] pos, int flags, int nativeviewid);

	private static native boolean nvativeSetDefaultRotateCenter(int nativeviewid);

	private static native boolean nativeSetRotationCenter(float x, float y, int nativeviewid);

	/**
	 * The fourth parameter receives selectMode from SelectShape.
	 */
	private static native int nativeSelected(float x, float y, int nativeviewid, int nativeViewId, int selectTyp);

	private static native void nativeDragModel(float dx, float dy, float x, float y, int nativeviewId);

	private static native void nativeDragModelById(float dx, float dy, float x, float y, long id, int nativeviewId);

	private static native void nativeSetCurrentNativeView(int nativeviewid, int mainNativeViewID);

	private static native void nativeSetOrthographic(boolean isOrthographic, int nativeviewid);

	private static native void nativeSetWalkThrough(int nativeviewid, int walkThroughState);

	private static native void nativeSetUpDirection(int nativeviewid, int directionState);

	private static native void nativeSetBirdEye(int nativeviewid, boolean isBirdEye, int walkThroughState, float ORDERSPED);

	private static native void nativeSetFixedPointRotate(int nativeviewid, boolean isFixedPointRotate, int landPortraitsate, float ORDERSPED);

	private static native void nativeSetModelFixedPointRotate(int nativeviewid, boolean isFixedPointRotate, int landPortraitsate, float ORDERSPED);

	private static native void nativeSetFirstPersionSpeed(int nativeviewid, float ORDERSPED);

	private static native void nativeSetBirdEyeSpeed(int nativeviewid, float ORDERSPED);

	private static native int nativeGetCamera(int nativeviewid);

	private static native void nativeChangeModelView(int nativeviewid, int cameraId);

	private static native int nativeViewGetSelectedModel(float[] a1, float[] a2, int[] modelid, float[] nearDis, int nativeviewid);

	private static native boolean nativeSetCameraPosition(String pos, int nativeviewid);

	private static native boolean nativeSetCameraDirection(String dir, int nativeviewid);

	public static native void nativeLongPressTest(int flag, int nativeviewId);

	private static native boolean nativeSetShapeColor(int viewId, float[] color, int shapeId, int type);

	private static native int nativeGetSelectedPoint(float downX, float downY, int pickType, float[] points, int nativeviewId);

	private static native void nativeViewPause(int nativeViewid);

	private static native void nativeViewResume(int nativeViewid);

	private static native void nativeViewDestory(int nativeViewid);

	private static native void nativeViewTogglePauseResume(int nativeViewid);

	private static native void nativeSetAxisVisble(boolean visble, int showCoordinateType);

	private static native boolean nativeFitScaleView(int nativeId);

	private static native void nativeDefaultView(int nativeId, int viewxmlID);

	private static native void nativeSetSectionEnable(boolean enable, int nativeViewid);

	private static native void nativeSetIsShowCappingPlane(int nativeViewid, boolean isShow);

	private static native int nvativeSetSelectType(int selectType, int nativeviewid);

	private static native boolean nativeObtainAuthorization(int nativeViewid);

	private static native void nativeSetDraggerMode(int nativeViewid, int modeType);

	private static native void nativeSetDraggerTransAxis(int nativeViewid, int axisType);

	private static native void nativeSetIsDraggerHandler(int nativeViewid, boolean isEditHandler);

	public static native void nativeSaveAllUserViews(String str, int nativeViewid);

	private static native void nativeSetCurrentModelView(int nativeViewid, int currentModelViewID);

	private static native int nativeGetCurrentModelView(int nativeViewid);

	private static native void nvativeSetPerspective(int nativeid, int perspMode);

	private static native boolean nativeGetOrthographic(int nativeViewID);

	private static native int nativeGetWalkThrough(int nativeid);

	private static native void nativeOribitMode(int nativeViewId, boolean isOribit);

	private static native void nativeSetFontPath(String fontDir);

	private static native void nativeVirtualKeyMove(int nativeViewId, float x, float y);

	private static native void nativeVirtualKeyMoveStraight(int nativeViewId, float x);

	private static native void nativeVirtualKeyMoveSideways(int nativeViewId, float x);

	private static native void nativeVirtualKeyRotateUpAndDown(int nativeViewId, float y);

	private static native void nativeVirtualKeyRotateSideways(int nativeViewId, float y);

	private static native void nativeVerticalScreenRotation(int nativeViewId, float curx, float cury, float angel);

	private static native void nativeSetCameraFov(int nativeViewId, float deltaFov);

	private static native void nativeConstraintMode(int nativeViewId, boolean isConstraint);

	private static native void nativeFreeViewMode(int nativeViewId, boolean isFreeView);

	public static native void nvativeSaveSettingXML(int nativeviewid);

	private static native long nativeCreateLight(int viewId, int type);

	private static native void nativeInitLight(long nativeId, String json, int viewId);

	private static native boolean nativeSetCameraZoom(String json, int nativeviewId);

	private static native String nativeGetCameraZoom(int nativeviewId);

	private static native void nativeSectionManagerOperator(String json, int nativeviewId);

	private static native boolean nativeFocusModel(int modelId, int nativeViewId);

	private static native boolean nativeFocusModels(int[] modelIds, int nativeViewId);

	private static native void nativeSetAllPMIVisible(boolean visible, int nativeViewId);

	private static native boolean nativeGetInterBackgroundState(int nativeViewId);

	private static native boolean nativeRenameModelView(int modelViewId,int nativeViewId, String oldName, String name);

	private static native String nativeUserData(String json, int nativeViewId);

	private static native boolean nativeResetViewID(int modelViewId, int oldnativeViewId, int newnativeViewId);

	private static native String nativeGetCameraPosition(int nativeViewId);

	private static native String nativeGetCameraDirection(int nativeViewId);

	private static native int nativeGetCameraProjectionType(int nativeViewId);

	private static native void nativeSetCameraProjectionType(int nativeViewId, int type);

	private static native String nativeGetShapePath(int id, int nativeViewId);

	private static native String nativeGetXmlFromModelView(int nativeViewId, int modelViewID);

	private static native int nativeGetModelViewFromXml(int nativeViewId, String xml);

	private static native String nativeGetJsonFromModelView(int nativeViewId, int modelViewID);

	private static native int nativeGetModelViewFromJson(int nativeViewId, String json);

	private static native long nativeGetOrCreateMaterial(String name, int type, int viewId);

	private static native String nativeGetOrCreateTextTure(String image, int type, int viewId);

	private static native boolean nativeAddMaterial(String json, int viewId);

	private static native boolean nativeRemoveMaterial(String name, int viewId);

	private static native String nativeGetAllMaterials(int viewId);

	private static native String nativeGetAllTemplateMaterialData(String templateMaterial, int viewId);

	private static native boolean nativeAddMaterialExternParameter(int index, String templateMaterial, String extral, String content, int type);

	private static native boolean nativeRemoveMaterialExternParameter(int index, String extral, int type);

	/**
	 * Receives the manager object for the native side to work with directly.
	 */
	private static native void nativeGetModelAllViews(ModelViewManger modelViewManger, int nativeViewId);

	/**
	 * Shared JSON operator for view properties and notes. Its int argument carries a view id or an
	 * action, depending on the caller.
	 */
	private static native String nativeViewPropertyOperator(String json, int viewId);

	private static native void nativeRemoveModelViewFromRootModel(int modelviewId, int viewId);

	private static native void nativeCreateDefaultView(int viewId, boolean isDefaultView);

	private static native int nativeSaveDefaultModelViewByCurrentScene(int nativeViewId);

	private static native int nativeCreateViewByCurrentScene(String name, int nativeViewId);

	private static native boolean nativeUpdateModelViewByCurrentScene(int modelViewId, int nativeViewId);

	private static native boolean nativeLoadAllViewFromXML(String xml, int viewId);

	private static native boolean nativeSetGesturePointlines(int nativeViewId, int id, String str);

	private static native String nativeGetGesturePointlines(int nativeViewId, int id);

	private static native boolean nativeSetGesturePointlineColors(int nativeViewId, int id, String str);

	private static native String nativeGetGesturePointlineColors(int nativeViewId, int id);

	private static native int nativeCreateNewView(int nativeviewid);

	private static native boolean nativeFlatModel(int nativeViewId, String json);

	private static native boolean nativeGetGlobalEffect(int nativeViewId);
}
