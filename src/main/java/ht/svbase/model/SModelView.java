/*
 * Bridges one model view in the native scene to the Java side, and keeps its notes and gesture
 * strokes in sync. Every native call uses the native view id of the owning SView, so setsView must
 * be called before create, update, delete, show or hide does any work. show switches the native
 * scene to this view and loads its text, voice, sequence-number and 3D gesture notes into the
 * view's MeasureManager. It also reads the stored gesture strokes into the stroke list. update
 * writes the current scene back into this view and saves the stroke list to native storage as
 * JSON. hide clears the MeasureManager and the stroke list.
 */
package ht.svbase.model;

import android.graphics.Color;

import ht.svbase.measure.MeasureManager;
import ht.svbase.natives.Natives;
import ht.svbase.natives.ReadNatives;
import ht.svbase.natives.ViewNatives;
import ht.svbase.note.SGestureStroke;
import ht.svbase.note.SequenceNumberNote;
import ht.svbase.note.TextNote;
import ht.svbase.note.ThreeDGestureNote;
import ht.svbase.note.VoiceNote;
import ht.svbase.views.SView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SModelView implements SObject {

	/**
	 * Native id of this view; create, createByXmlStr and createByJsonStr set it, and delete resets
	 * it to -1.
	 */
	private int id;
	private String name;
	private boolean isSelected = false;
	/**
	 * Set by show and cleared by hide; show does nothing while this is true.
	 */
	private boolean isVisible = false;
	private SModelViewType viewType = SModelViewType.Undefine;// 视图类型
	private SView sView;
	/**
	 * Gesture strokes of this view; show fills it from native storage and update writes it back.
	 */
	private List<SGestureStroke> getsureStrokeList = new ArrayList<SGestureStroke>();

	public SModelView() {

	}

	public SModelView(int type, int id, String name) {
		this.setViewType(type);
		this.setId(id);
		this.setName(name);
	}

	// nativeid not init
	public SModelView(int type, String name) {
		this.setViewType(type);
		this.setName(name);
	}

	@Override
	public int getID() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	public SModelViewType getViewType() {
		return viewType;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public boolean isVisible() {
		return isVisible;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public void setViewType(SModelViewType modelviewType) {
		viewType = modelviewType;
	}

	/**
	 * Maps the native integer code to the enum: -1 is Undefine, 0 DefaultView, 1 OrignalView, 2
	 * UserView; any other value, e.g. 5, leaves viewType unchanged.
	 */
	public void setViewType(int type) {

		switch (type) {
		case -1:
			viewType = SModelViewType.Undefine;
			break;
		case 0:
			viewType = SModelViewType.DefaultView;
			break;
		case 1:
			viewType = SModelViewType.OrignalView;
			break;
		case 2:
			viewType = SModelViewType.UserView;
		}
	}

	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}

	public SView getsView() {
		return sView;
	}

	public void setsView(SView sView) {
		this.sView = sView;
	}

	// 创建一个新的ModelView
	public boolean create() {
		boolean isSuccess = false;
		int id = -1;
		if (sView != null) {
			// Captures the current scene as a new model view with this name; the id stays -1 if
			// there is no sView.
			id = ViewNatives.CreateViewByCurrentScene(getName(), sView.getNativeViewID());
			if (Natives.nativeIDValid(id)) {
				isSuccess = true;
				setId(id);
				// Makes the new view current, then saves the model file onto itself so the new
				// view is stored with it.
				ViewNatives.setCurrentModelView(sView.getNativeViewID(), id);
				ReadNatives.newSaveSVLXFile(sView.getModelFile(), sView.getModelFile(), sView.getNativeViewID());
			}
		}
		return isSuccess;
	}

	// 根据XML数据创建ModelView
	public boolean createByXmlStr(String xmlStr) {
		boolean isSuccess = false;
		int id = -1;
		if (sView != null) {
			id = ViewNatives.getModelViewFromXml(sView.getNativeViewID(), xmlStr);
			if (Natives.nativeIDValid(id)) {
				isSuccess = true;
				setId(id);
			}
		}
		return isSuccess;
	}

	// 根据JSON数据创建ModelView
	public boolean createByJsonStr(String jsonStr) {
		boolean isSuccess = false;
		int id = -1;
		if (sView != null) {
			id = ViewNatives.getModelViewFromJson(sView.getNativeViewID(), jsonStr);
			if (Natives.nativeIDValid(id)) {
				isSuccess = true;
				setId(id);
			}
		}
		return isSuccess;
	}

	// 将View对应的Scene数据存储到当前Scene中
	public boolean update() {
		boolean isSuccess = false;
		if (sView != null) {
			// The result comes only from this call; the current-view switch and the gesture save
			// still run when it fails.
			isSuccess = ViewNatives.UpDateModelViewByCurrentScene(getID(), sView.getNativeViewID());
			ViewNatives.setCurrentModelView(sView.getNativeViewID(), getID());
			saveGestureNoteToNativeView(getID());

		}
		return isSuccess;
	}

	private boolean saveGestureNoteToNativeView(int viewid) {

		// An empty list writes nothing, so strokes that are already stored natively are left in
		// place.
		if (getsureStrokeList.size() > 0) {
			saveGestureNote(viewid);
		}
		return false;
	}

	public boolean delete() {
		boolean isSuccess = false;
		if (sView != null && Natives.nativeIDValid(getID())) {
			ViewNatives.RemoveModelViewFromRootModel(getID(), sView.getNativeViewID());
			isSuccess = true;
			// Goes back to the same -1 that create starts from before it gets a native id.
			setId(-1);
		}
		return isSuccess;
	}

	public boolean show() {
		boolean isSuccess = true;
		// Also returns false when the view is already visible, so a repeated show does not reload
		// notes.
		if (sView != null && Natives.nativeIDValid(getID()) && !isVisible) {
			// The order matters: clear clip planes, switch the scene, make the view current, then
			// load its notes and strokes for that view.
			sView.clearClipPlane();
			ViewNatives.changeModelView(getID(), sView.getNativeViewID());
			ViewNatives.setCurrentModelView(sView.getNativeViewID(), getID());
			setUpScene();
			getGestureNoteFromNativeView(getID());

			isVisible = true;
		} else {
			isSuccess = false;
		}
		return isSuccess;
	}

	public boolean hide() {
		// Uses getsView() directly, so hide needs sView to be set.
		clearScene();
		isVisible = false;
		return false;
	}

	private void clearScene() {
		// 清空所有的元件
		getsView().getMeasureManager().clear();
		getsureStrokeList.clear();
	}

	private boolean getGestureNoteFromNativeView(int viewid) {
		// Loads only into an empty list, so strokes already in memory are kept.
		if (getsureStrokeList.size() == 0) {
			loadGestureNote(viewid);
		}

		return false;
	}

	private void loadGestureNote(int viewid) {
		List<Integer> colorList = ViewNatives.getGesturePointlineColors(viewid, sView.getNativeViewID());
		// Replaces the list with the native strokes. When colors exist, the i-th color goes to the
		// i-th stroke, so the color list is read for every stroke index.
		getsureStrokeList = ViewNatives.getGesturePointlines(viewid, sView.getNativeViewID());
		if (colorList != null && colorList.size() > 0) {
			List<SGestureStroke> sdasr = new ArrayList<>();
			for (int i = 0; i < getsureStrokeList.size(); i++) {
				SGestureStroke myStroke = getsureStrokeList.get(i);
				myStroke.color = colorList.get(i);
				myStroke.points = getsureStrokeList.get(i).getPointBuf();
				sdasr.add(myStroke);
			}
			getsureStrokeList = sdasr;
		}

	}

	/**
	 * Builds two JSON documents, {"GesturePointlineColors":[{"GesturePointlineColor":{R,G,B,A}}…]}
	 * and {"PolyLines":[{"PolyLine":[{"Point":{X,Y}}…]}]}, with one entry per stroke in list
	 * order.
	 */
	private void saveGestureNote(int viewid) {
		// Color
		JSONObject GestureColor = new JSONObject();
		JSONObject GesturePolyline = new JSONObject();
		JSONArray colorArray = new JSONArray();
		JSONArray PolylineArray = new JSONArray();

		for (int i = 0; i < getsureStrokeList.size(); i++) {

			JSONObject PolylineValue = new JSONObject();
			JSONObject PolylineObject = new JSONObject();
			try {
				JSONObject colorValue = new JSONObject();
				int color = getsureStrokeList.get(i).color;
				colorValue.put("GesturePointlineColorR", Color.red(color));
				colorValue.put("GesturePointlineColorG", Color.green(color));
				colorValue.put("GesturePointlineColorB", Color.blue(color));
				// Alpha is written as 255 whatever the stroke color's own alpha is.
				colorValue.put("GesturePointlineColorA", 255);
				PolylineValue.put("GesturePointlineColor", colorValue);
				PolylineArray.put(i, PolylineValue);

				// Polyline
				ArrayList<Integer> points = getsureStrokeList.get(i).getPointBuf();
				JSONArray pointArray = new JSONArray();
				int index = 0;
				// The point buffer is flat x,y pairs, so it is read two at a time. For example
				// [10,20,30,40] becomes {X:10,Y:20} and {X:30,Y:40}; an odd count would index past
				// the end.
				for (int j = 0; j < points.size(); j = j + 2) {
					JSONObject pointsValue = new JSONObject();
					JSONObject pointsObject = new JSONObject();
					pointsValue.put("X", points.get(j));
					pointsValue.put("Y", points.get(j + 1));
					pointsObject.put("Point", pointsValue);
					pointArray.put(index, pointsObject);
					index++;
				}
				PolylineObject.put("PolyLine", pointArray);
				colorArray.put(i, PolylineObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		try {
			GestureColor.put("GesturePointlineColors", PolylineArray);
			GesturePolyline.put("PolyLines", colorArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (PolylineArray != null)
			ViewNatives.setGesturePointlineColors(viewid, sView.getNativeViewID(), GestureColor.toString());
		if (colorArray != null)
			ViewNatives.setGesturePointlines(viewid, sView.getNativeViewID(), GesturePolyline.toString());
	}

	private void setUpScene() {
		// 初始化ModelView
		if (sView != null && Natives.nativeIDValid(getID())) {
			// 获取文字文档注释
			List<String> list = ViewNatives.getViewNotesXMLValue(SShape.ShapeType.SHAPE_TEXT_NOTE, getID(),
					sView.getNativeViewID());
			if (list != null && list.size() > 0) {
				MeasureManager mManager = getsView().getMeasureManager();
				for (String xml : list) {
					TextNote note = TextNote.CreateFromXML(xml, sView);
					if (note != null) {
						mManager.add(note);
					}
				}
			}

			// 获取语音文档注释
			list = ViewNatives.getViewNotesXMLValue(SShape.ShapeType.SHAPE_VOICE_NOTE, getID(), sView.getNativeViewID());
			if (list != null && list.size() > 0) {
				MeasureManager mManager = getsView().getMeasureManager();
				for (String xml : list) {
					VoiceNote note = VoiceNote.createFromXml(xml, getsView());
					if (note != null) {
						mManager.add(note);
					}
				}
			}

			// 获取序号标注
			list = ViewNatives.getViewNotesXMLValue(SShape.ShapeType.SHAPE_SEQUENCE_NUMBER_NOTE, getID(),
					sView.getNativeViewID());
			if (list != null && list.size() > 0) {
				MeasureManager mManager = getsView().getMeasureManager();
				for (String xml : list) {
					SequenceNumberNote note = SequenceNumberNote.CreateFromXML(xml, getsView());
					if (note != null) {
						mManager.add(note);
					}
				}
			}

			// 获取gesturenote批注
			list = ViewNatives.getViewNotesXMLValue(SShape.ShapeType.SHAPE_THREED_GESTURE_NOTE, getID(),
					sView.getNativeViewID());
			if (list != null && list.size() > 0) {
				MeasureManager mManager = getsView().getMeasureManager();
				for (String xml : list) {
					ThreeDGestureNote note = ThreeDGestureNote.createFromXml(xml, getsView());
					if (note != null) {
						mManager.add(note);
					}
				}
			}
		}
	}

	public List<SGestureStroke> getGetsureStrokeList() {
		return getsureStrokeList;
	}

	public void setGetsureStrokeList(List<SGestureStroke> getsureStrokeList) {
		this.getsureStrokeList = getsureStrokeList;
	}

}
