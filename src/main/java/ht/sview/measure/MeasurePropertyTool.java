/*
 * Runs a tap-driven property query on the 3D view: a tap picks a point, edge, face, arc or model
 * according to the measure type, and the result is then either placed by a second tap or shown at
 * once in a dialog. Touches arrive two ways, as plain taps through onTouchHandle and as selector
 * gestures through the selector listener, and both feed matching handle, pick and finish methods.
 * The shared field state drives every pair: 0 means waiting for a shape, 1 means a shape is held
 * and the next tap sets the anchor and creates the measure. When the measure's show style is 1,
 * finishPick creates the measure right after the pick and lists its parsed properties in a
 * PropertyDialog, or volume values in a VolumePropertyDialog, then resets state to 0.
 */
package ht.sview.measure;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;

import ht.svbase.command.ESelector;
import ht.svbase.measure.Measure;
import ht.svbase.measure.MeasureProperty;
import ht.svbase.model.SGeoAttribute.GeoType;
import ht.svbase.model.SShape.ShapeType;
import ht.svbase.natives.Natives;
import ht.svbase.natives.ShapeNatives;
import ht.svbase.util.Log;
import ht.svbase.util.UIHelper;
import ht.svbase.views.Selector;
import ht.sview.dialog.PropertyDialog;
import ht.sview.dialog.VolumePropertyDialog;
import ht.sview.frame.SViewFrame;
import ht.sview.frame.SviewResources;

import java.util.ArrayList;
import java.util.List;

public class MeasurePropertyTool extends MeasureCommand {

	/**
	 * Created lazily by getDialog(); setDialog can replace it, and the next getDialog call
	 * re-anchors whatever instance is held.
	 */
	private PropertyDialog dialog = null;
	
	/**
	 * Created lazily by getPanel() and used only for results of the model volume type.
	 */
	private VolumePropertyDialog panel;

	public MeasurePropertyTool(SViewFrame frame) {
		super(frame);
		setMeasureType(MeasureType.MEASURE_PROPERTYNew);
		// The listener is attached in the constructor, so selector gestures reach this tool from
		// construction on, not only after execute.
		getSelector(frame.getSView()).setOnListener(selectorListener);
	}

	/**
	 * 对选择的测量命令进行解析，然后更改状态
	 */
	@Override
	protected void onAsyncExecute(String... strs) {
		// One hint is sent per measure type. Any other type sends nothing.
		int type = this.getMeasure().getMeasureType();

		if (type == Measure.MEASURE_TYPE_PNT_COORD) {
			// 查询点的属性
			UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHAPE_PNT);
		} else if (type == Measure.MEASURE_TYPE_LENGTH) {
			// 查询直线的属性
			UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHAPE_LINE);
		} else if (type == Measure.MEASURE_TYPE_CIRCLE) {
			// 查询面的属性
			UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHAPE_FACE);
		} else if (type == Measure.MEASURE_TYPE_ARC) {
			// 查询圆弧的属性
			UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHAPE_ARC);
		} else if (type == Measure.MEASURE_TYPE_MODEL) {
			// 查询模型属性
			UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHAPE_MODEL);
		}
		// Volume mode posts its own type constant as the message code rather than one of the
		// MEASURE_SHAPE_* values.
		if(type == Measure.MEASURE_TYPE_MODEL_VOLUME){
			UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TYPE_MODEL_VOLUME);
		}
	}

	@Override
	public void close() {
		// Selection, highlight and dialogs are torn down before the base close runs, and state
		// returns to 0 so a reopened tool starts with a fresh pick.
		clearSelection();
		super.close();
	}

	/**
	 * Resets state to 0 even when there is no measure; otherwise it removes the coordinate marker
	 * shape or drops the highlight of the picked shape, then hides both dialogs. getDialog and
	 * getPanel build a dialog on first use, so this call can create one just to find it hidden.
	 */
	private void clearSelection() {
		Measure measure = getMeasure();
		state = 0;
		if (measure == null)
			return;

		// For a point coordinate the property shape is a shape held in the native view, so it is
		// removed outright when its ID is valid; the other types only highlighted a shape that
		// already exists.
		if (measure.getMeasureType() == Measure.MEASURE_TYPE_PNT_COORD && measure instanceof MeasureProperty) {
			int shape = ((MeasureProperty) measure).getPropertyShape();
			if (Natives.nativeIDValid(shape)) {
				ShapeNatives.RemoveShape(shape, getView().getNativeViewID());
			}
		} else {
			int shape = ((MeasureProperty) measure).getPropertyShape();
			// Passing false drops the preselect highlight that the pick set with true.
			getView().preSelect(shape, false);
		}

		PropertyDialog dialog = getDialog();
		if (dialog.isShowing2()) {
			dialog.dismiss2();
		}
		
		VolumePropertyDialog panel = getPanel();
		if(panel.isShowing2()){
			panel.dismiss2();
		}
	}

	/**
	 * Only taps are handled; any other gesture, or a null measure, returns false so other handlers
	 * may use the event.
	 */
	@Override
	public boolean onTouchHandle(Object target, MotionEvent event) {
		boolean consume = false;
		if (!isTap(event))
			return consume;

		Measure measure = getMeasure();
		if (measure == null)
			return consume;
		int type = measure.getMeasureType();
		if (type == Measure.MEASURE_TYPE_PNT_COORD) {
			handleCoordinateTouch(event);
		} else if (type == Measure.MEASURE_TYPE_LENGTH) {
			handleEdgeTouch(event);
		} else if (type == Measure.MEASURE_TYPE_CIRCLE) {
			handleFaceTouch(event);
		} else if (type == Measure.MEASURE_TYPE_ARC) {
			handleArcTouch(event);
		} else if (type == Measure.MEASURE_TYPE_MODEL) {
			handleModelTouch(event);
		} else if(type == Measure.MEASURE_TYPE_MODEL_VOLUME){
			// Model volume shares the model flow; finishPick later sends its result to the volume
			// panel instead of the property dialog.
			handleModelTouch(event);
		} else
			return consume;
		// A known type marks the tap consumed whether or not a shape was hit.
		return true;

	}

	// 处理用户关于点的设置
	private void handleCoordinateTouch(MotionEvent event) {
		// State 0 picks a shape and state 1 places the anchor; any other value ignores the tap.
		if (state == 0) {
			pickCoordinate(event);
		} else if (state == 1) {
			finishCoordinate(event);
		}
	}

	private void handleCoordinateSelect(int selx, int sely) {
		// Same dispatch as handleCoordinateTouch, but driven by the selector coordinates from the
		// listener's ACTION_UP.
		if (state == 0) {
			pickCoordinateAt(selx, sely);
		} else if (state == 1) {
			finishCoordinateAt(selx, sely);
		}
	}

	// 处理用户关于的边的设置
	private void handleEdgeTouch(MotionEvent event) {
		if (state == 0) {
			pickEdge(event);
		} else if (state == 1) {
			finishEdge(event);
		}
	}

	private void handleEdgeSelect(int selx, int sely) {
		if (state == 0) {
			pickEdgeAt(selx, sely);
		} else if (state == 1) {
			finishEdgeAt(selx, sely);
		}
	}

	// 处理用户关于面的设置
	private void handleFaceTouch(MotionEvent event) {
		if (state == 0) {
			pickFace(event);
		} else if (state == 1) {
			finishFace(event);
		}
	}

	private void handleFaceSelect(int selx, int sely) {
		if (state == 0) {
			pickFaceAt(selx, sely);
		} else if (state == 1) {
			finishFaceAt(selx, sely);
		}
	}

	// 处理用户关于圆弧的设置
	private void handleArcTouch(MotionEvent event) {
		if (state == 0) {
			pickArc(event);
		} else if (state == 1) {
			finishArc(event);
		}
	}

	private void handleArcSelect(int selx, int sely) {
		if (state == 0) {
			pickArcAt(selx, sely);
		} else if (state == 1) {
			finishArcAt(selx, sely);
		}
	}

	// 处理用户对模型的选择
	private void handleModelTouch(MotionEvent event) {
		if (state == 0) {
			pickModel(event);
		} else if (state == 1) {
			finishModel(event);
		}
	}

	private void handleModelSelect(int selx, int sely) {
		if (state == 0) {
			pickModelAt(selx, sely);
		} else if (state == 1) {
			finishModelAt(selx, sely);
		}
	}

	private void pickCoordinate(MotionEvent event) {
		MeasureProperty measure = (MeasureProperty) getMeasure();
		if (ShapeType.SHAPE_COORDINATE != ShapeType.SHAPE_COORDINATE)
			return;
		clearBeforePick(measure);

		// The found ID is stored even when it is -1, so a miss overwrites any earlier pick. On a
		// hit the result hint is posted and state moves to 1, which finishPick may reset at once.
		int id = findShape(event.getX(), event.getY(), isEnabled());
		measure.setPropertyShape(id);
		if (id != -1) {
			UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHOW_RESULT);
			state++;
		}
		finishPick(measure);
	}

	private void pickCoordinateAt(int selx, int sely) {
		MeasureProperty measure = (MeasureProperty) getMeasure();
		if (ShapeType.SHAPE_COORDINATE != ShapeType.SHAPE_COORDINATE)
			return;
		clearBeforePick(measure);

		int id = findShape(selx, sely, isEnabled());
		measure.setPropertyShape(id);
		if (id != -1) {
			UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHOW_RESULT);
			state++;
		}
		finishPick(measure);
	}

	private void finishCoordinate(MotionEvent event) {
		MeasureProperty measure = (MeasureProperty) getMeasure();
		// The second tap sets where the result is anchored on screen.
		measure.setAnchorX(event.getX());
		measure.setAnchorY(event.getY());

		// If create() fails, state stays 1, so the next tap tries another anchor with the same
		// shape.
		if (measure.create()) {
			state = 0;
			UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
			addMeasure(measure);
			int type = measure.getMeasureType();
			// The type is read before close() so the listener is notified with it after the
			// teardown has run.
			close();
			notifyListener(type);
		}
	}

	private void finishCoordinateAt(int selx, int sely) {
		// Selector counterpart of finishCoordinate, anchored at the selector coordinates.
		MeasureProperty measure = (MeasureProperty) getMeasure();
		measure.setAnchorX(selx);
		measure.setAnchorY(sely);

		if (measure.create()) {
			state = 0;
			UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
			addMeasure(measure);
			int type = measure.getMeasureType();
			close();
			notifyListener(type);
		}
	}

	/**
	 * Properties arrive as key::value entries joined by ;; and become dialog items. For example
	 * Name::Bolt;;Area::12.5 on a model gives the title Bolt and the items Name=Bolt and
	 * Area=12.5. An entry that does not split into exactly two parts, such as a::b::c or a, is
	 * dropped.
	 */
	private void showProperties(MeasureProperty measure) {
		String properties = measure.getMeasureProperties();
		List<PropertyDialog.PropertyItem> list = new ArrayList<PropertyDialog.PropertyItem>();
		String title = getMeasureTitle(measure);
		if (properties != null) {
			String[] pairs = properties.split(";;");
			for (int i = 0; i < pairs.length; i++) {
				// 由于模型属性返回的属性中，第一个是名称
				if ((measure.getMeasureType() == Measure.MEASURE_TYPE_MODEL) && (i == 0)) {
					// For a model the first entry's value becomes the title, and the same entry is
					// still listed as an item below.
					String[] names = pairs[i].split("::");
					if (names.length == 2) {
						title = names[1];
					}
				}
				String[] subs = pairs[i].split("::");
				if (subs.length == 2) {
					list.add(new PropertyDialog.PropertyItem(subs[0], subs[1]));
				}
			}
		}
		// Nothing is shown for a null or empty property string, and a dialog already on screen is
		// left as it is rather than refilled.
		if (list != null && list.size() > 0) {
			PropertyDialog dialog = getDialog();
			if (!dialog.isShowing2()) {
				dialog.clearItems();
				for (PropertyDialog.PropertyItem item : list) {
					String key = item.getKey();
					String value = item.getValue();
					// Entries keyed 体积 or Volume are kept out of this dialog; showPanelProperties
					// is the place that shows volume values.
					if(("体积".equals(key) | "Volume".equals(key)) == false)
						dialog.addProperty(key, value);
				}
				dialog.setTitle(title);
				dialog.show2();
			}
		}
	}

	/**
	 * Returns null for any type not listed here, including model volume, where the first property
	 * entry supplies the title instead.
	 */
	private String getMeasureTitle(MeasureProperty measure) {
		int type = measure.getMeasureType();
		Context context = getView().getContext();
		String name = null;
		if (type == Measure.MEASURE_TYPE_PNT_COORD) {
			name = context.getString(SviewResources.StringResources.Measure_pproperty);
		} else if (type == Measure.MEASURE_TYPE_LENGTH) {
			name = context.getString(SviewResources.StringResources.Measure_lproperty);
		} else if (type == Measure.MEASURE_TYPE_CIRCLE) {
			name = context.getString(SviewResources.StringResources.Measure_fproperty);
		} else if (type == Measure.MEASURE_TYPE_ARC) {
			name = context.getString(SviewResources.StringResources.Measure_arcproperty);
		} else if (type == Measure.MEASURE_TYPE_MODEL) {
			name = context.getString(SviewResources.StringResources.Measure_modelproperty);
		}
		return name;
	}

	private void pickEdge(MotionEvent event) {
		MeasureProperty measure = (MeasureProperty) getMeasure();
		if (ShapeType.SHAPE_EDGE != ShapeType.SHAPE_EDGE)
			return;
		clearBeforePick(measure);

		// The native view is asked for an edge under the tap, with no geometry filter.
		int eid = ShapeNatives.selectShape(event.getX(), event.getY(), ShapeType.SHAPE_EDGE.getValue(), GeoType.M3D_GEOATTR_TYPE_UNKNOWN.getValue(), getView().getNativeViewID());
		measure.setPropertyShape(eid);

		if (eid != -1) {
			UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHOW_RESULT);
			// The hit edge stays highlighted until clearSelection turns the highlight off.
			getView().preSelect(eid, true);
			state++;
		}
		finishPick(measure);
	}

	private void finishEdge(MotionEvent event) {
		MeasureProperty measure = (MeasureProperty) getMeasure();
		// Same two-tap completion as finishCoordinate, anchored at the tap.
		measure.setAnchorX(event.getX());
		measure.setAnchorY(event.getY());

		if (measure.create()) {
			state = 0;
			UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
			addMeasure(measure);
			int type = measure.getMeasureType();
			close();
			notifyListener(type);
		}
	}

	private void pickEdgeAt(int selx, int sely) {
		// Selector counterpart of pickEdge, using the selector coordinates.
		MeasureProperty measure = (MeasureProperty) getMeasure();
		if (ShapeType.SHAPE_EDGE != ShapeType.SHAPE_EDGE)
			return;
		clearBeforePick(measure);

		int eid = ShapeNatives.selectShape(selx, sely, ShapeType.SHAPE_EDGE.getValue(), GeoType.M3D_GEOATTR_TYPE_UNKNOWN.getValue(), getView().getNativeViewID());
		measure.setPropertyShape(eid);

		if (eid != -1) {
			UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHOW_RESULT);
			getView().preSelect(eid, true);
			state++;
		}
		finishPick(measure);
	}

	private void finishEdgeAt(int selx, int sely) {
		MeasureProperty measure = (MeasureProperty) getMeasure();
		measure.setAnchorX(selx);
		measure.setAnchorY(sely);

		if (measure.create()) {
			state = 0;
			UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
			addMeasure(measure);
			int type = measure.getMeasureType();
			close();
			notifyListener(type);
		}
	}

	private void pickFace(MotionEvent event) {
		MeasureProperty measure = (MeasureProperty) getMeasure();
		if (ShapeType.SHAPE_FACE != ShapeType.SHAPE_FACE)
			return;
		clearBeforePick(measure);

		// Looks for a face under the tap, with the same hit handling as pickEdge.
		int fid = ShapeNatives.selectShape(event.getX(), event.getY(), ShapeType.SHAPE_FACE.getValue(), GeoType.M3D_GEOATTR_TYPE_UNKNOWN.getValue(), getView().getNativeViewID());
		measure.setPropertyShape(fid);

		Log.Err("面的属性");
		if (fid != -1) {
			UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHOW_RESULT);
			getView().preSelect(fid, true);
			state++;
		}
		finishPick(measure);
	}

	private void finishFace(MotionEvent event) {
		MeasureProperty measure = (MeasureProperty) getMeasure();
		measure.setAnchorX(event.getX());
		measure.setAnchorY(event.getY());

		if (measure.create()) {
			UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
			state = 0;
			addMeasure(measure);
			int type = measure.getMeasureType();
			close();
			notifyListener(type);
		}
	}

	private void pickFaceAt(int selx, int sely) {
		// Selector counterpart of pickFace.
		MeasureProperty measure = (MeasureProperty) getMeasure();
		if (ShapeType.SHAPE_FACE != ShapeType.SHAPE_FACE)
			return;
		clearBeforePick(measure);

		int fid = ShapeNatives.selectShape(selx, sely, ShapeType.SHAPE_FACE.getValue(), GeoType.M3D_GEOATTR_TYPE_UNKNOWN.getValue(), getView().getNativeViewID());
		measure.setPropertyShape(fid);

		Log.Err("面的属性");
		if (fid != -1) {
			UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHOW_RESULT);
			getView().preSelect(fid, true);
			state++;
		}
		finishPick(measure);
	}

	private void finishFaceAt(int selx, int sely) {
		MeasureProperty measure = (MeasureProperty) getMeasure();
		measure.setAnchorX(selx);
		measure.setAnchorY(sely);

		if (measure.create()) {
			UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
			state = 0;
			addMeasure(measure);
			int type = measure.getMeasureType();
			close();
			notifyListener(type);
		}
	}

	private void pickArc(MotionEvent event) {
		MeasureProperty measure = (MeasureProperty) getMeasure();
		if (ShapeType.SHAPE_FACE != ShapeType.SHAPE_FACE)
			return;
		clearBeforePick(measure);

		// The native query asks for an edge shape type with no geometry filter; nothing
		// arc-specific is passed here.
		int aid = ShapeNatives.selectShape(event.getX(), event.getY(), ShapeType.SHAPE_EDGE.getValue(), GeoType.M3D_GEOATTR_TYPE_UNKNOWN.getValue(), getView().getNativeViewID());
		Log.Err("圆弧的属性");
		measure.setPropertyShape(aid);

		if (aid != -1) {
			UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHOW_RESULT);
			getView().preSelect(aid, true);
			state++;
		}
		finishPick(measure);
	}

	private void finishArc(MotionEvent event) {
		MeasureProperty measure = (MeasureProperty) getMeasure();
		measure.setAnchorX(event.getX());
		measure.setAnchorY(event.getY());

		if (measure.create()) {
			UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
			state = 0;
			addMeasure(measure);
			int type = measure.getMeasureType();
			close();
			notifyListener(type);
		}
	}

	private void pickArcAt(int selx, int sely) {
		// Selector counterpart of pickArc, with the same edge query.
		MeasureProperty measure = (MeasureProperty) getMeasure();
		if (ShapeType.SHAPE_FACE != ShapeType.SHAPE_FACE)
			return;
		clearBeforePick(measure);

		int aid = ShapeNatives.selectShape(selx, sely, ShapeType.SHAPE_EDGE.getValue(), GeoType.M3D_GEOATTR_TYPE_UNKNOWN.getValue(), getView().getNativeViewID());
		Log.Err("圆弧的属性");
		measure.setPropertyShape(aid);

		if (aid != -1) {
			UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHOW_RESULT);
			getView().preSelect(aid, true);
			state++;
		}
		finishPick(measure);
	}

	private void finishArcAt(int selx, int sely) {
		MeasureProperty measure = (MeasureProperty) getMeasure();
		measure.setAnchorX(selx);
		measure.setAnchorY(sely);

		if (measure.create()) {
			UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
			state = 0;
			addMeasure(measure);
			int type = measure.getMeasureType();
			close();
			notifyListener(type);
		}
	}

	private void pickModel(MotionEvent event) {
		MeasureProperty measure = (MeasureProperty) getMeasure();
		if (ShapeType.SHAPE_MODEL != ShapeType.SHAPE_MODEL)
			return;
		clearBeforePick(measure);
		Selector selector = getView().getSelector();
		float x = event.getX();
		float y = event.getY();

		// The view selector is emptied before the native query so an earlier selection does not
		// stay alongside the pick.
		selector.clear();
		int mid = ShapeNatives.selectShape(x, y, ShapeType.SHAPE_MODEL.getValue(), GeoType.M3D_GEOATTR_TYPE_UNKNOWN.getValue(), getView().getNativeViewID());
		measure.setPropertyShape(mid);

		// Unlike the other picks, state moves to 1 even on a miss, so the next tap goes to
		// finishModel with shape -1 stored.
		if (mid != -1) {
			getView().preSelect(mid, true);
			state++;
		} else {
			state++;
		}
		finishPick(measure);
	}

	private void finishModel(MotionEvent event) {
		MeasureProperty measure = (MeasureProperty) getMeasure();
		measure.setAnchorX(event.getX());
		measure.setAnchorY(event.getY());

		if (measure.create()) {
			UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
			state = 0;
			addMeasure(measure);
			int type = measure.getMeasureType();
			close();
			notifyListener(type);
		}
	}

	private void pickModelAt(int selx, int sely) {
		MeasureProperty measure = (MeasureProperty) getMeasure();
		if (ShapeType.SHAPE_MODEL != ShapeType.SHAPE_MODEL)
			return;
		clearBeforePick(measure);
		// The selector is emptied before the query, as in pickModel.
		getView().getSelector().clear();

		int mid = ShapeNatives.selectShape(selx, sely, ShapeType.SHAPE_MODEL.getValue(), GeoType.M3D_GEOATTR_TYPE_UNKNOWN.getValue(), getView().getNativeViewID());

		measure.setPropertyShape(mid);

		if (mid != -1) {
			getView().preSelect(mid, true);
			state++;
		} else {
			state++;
		}
		finishPick(measure);
	}

	private void finishModelAt(int selx, int sely) {
		MeasureProperty measure = (MeasureProperty) getMeasure();
		measure.setAnchorX(selx);
		measure.setAnchorY(sely);

		if (measure.create()) {
			UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
			state = 0;
			addMeasure(measure);
			int type = measure.getMeasureType();
			close();
			notifyListener(type);
		}
	}

	/**
	 * In show style 1 every pick starts from a clean view, since the previous result was shown at
	 * once and no second tap cleared it.
	 */
	private void clearBeforePick(MeasureProperty measure) {
		if (measure.getShowStyle() == 1) {
			clearSelection();
		}
	}

	/**
	 * Show style 1 completes on the pick itself: create() runs right away and the properties are
	 * shown without an anchor tap. Other styles leave state as the pick set it and wait for the
	 * finish tap.
	 */
	private void finishPick(MeasureProperty measure) {
		if (measure.getShowStyle() == 1) {
			if (measure.create()) {
 				// Point, edge, face and arc results are shown only for a hit shape; model and
 				// model volume are shown even when the tap hit nothing.
 				if ((measure.getMeasureType() != Measure.MEASURE_TYPE_MODEL) && (measure.getMeasureType() != Measure.MEASURE_TYPE_MODEL_VOLUME) ) {
					if (measure.getPropertyShape() != -1) {
						state = 0;
						UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
						
						if(measure.getMeasureType() == Measure.MEASURE_TYPE_MODEL_VOLUME)
							showPanelProperties(measure);
						else
							showProperties(measure);
					}
				} else {
					state = 0;
					UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
					if(measure.getMeasureType() == Measure.MEASURE_TYPE_MODEL_VOLUME)
						showPanelProperties(measure);
					else
						showProperties(measure);
				}
			} else {
				// A failed create drops the highlight, resets state and hides both dialogs.
				clearSelection();
			}
		}
	}
	
	/**
	 * Parses the same key::value;; format as showProperties but hands only the 体积 or Volume
	 * entries to the panel; other entries are parsed and then ignored. In the volume mode the
	 * first entry's value becomes the title.
	 */
	private void showPanelProperties(MeasureProperty measure) {
		String properties = measure.getMeasureProperties();
		List<PropertyDialog.PropertyItem> list = new ArrayList<PropertyDialog.PropertyItem>();
		String title = getMeasureTitle(measure);
		if (properties != null) {
			String[] pairs = properties.split(";;");
			for (int i = 0; i < pairs.length; i++) {
				// 由于模型属性返回的属性中，第一个是名称
				if ((measure.getMeasureType() == Measure.MEASURE_TYPE_MODEL_VOLUME) && (i == 0)) {
					String[] names = pairs[i].split("::");
					if (names.length == 2) {
						title = names[1];
					}
				}
				String[] subs = pairs[i].split("::");
				if (subs.length == 2) {
					list.add(new PropertyDialog.PropertyItem(subs[0], subs[1]));
				}
			}
		}
		if (list != null && list.size() > 0) {
			VolumePropertyDialog dialog = getPanel();
			if (!dialog.isShowing2()) {
				dialog.clearItems();
				for (PropertyDialog.PropertyItem item : list) {
					String key = item.getKey();
					String value = item.getValue();
					if(("体积".equals(key) | "Volume".equals(key))){
						dialog.setValues(key, value);
					}
					
				}
				dialog.setTitle(title);
				dialog.show2();
			}
		}
	}

	/**
	 * Handles selector gestures, picking at the selector's selection point rather than at the raw
	 * touch point.
	 */
	private ESelector.onListener selectorListener = new ESelector.onListener() {
		float lastRawX, lastRawY;

		@Override
		public boolean onHandle(Object sender, ESelector.ESelectorEvent eventArgs) {
			boolean consume = false;
			MotionEvent event = eventArgs.getMotionEvent();
			// A result of 1 from handleTouchEvent means the event was already used, so nothing
			// else runs.
			int result = handleTouchEvent(sender, event);
			if (result == 1)
				return true;
			Measure measure = getMeasure();
			if (measure == null) {
				return false;
			}
			int type = measure.getMeasureType();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			 {
				// Raw screen coordinates are kept so each move can measure its step from the
				// previous event.
				lastRawX = event.getRawX();
				lastRawY = event.getRawY();
				break;
			}
			case MotionEvent.ACTION_MOVE:
			 {

				float diffx = event.getRawX() - lastRawX;
				float diffy = event.getRawY() - lastRawY;
				lastRawX = event.getRawX();
				lastRawY = event.getRawY();
				// 在滑动的过程中进行选择
				if (diffx < 2 || diffy < 2) {
					// Preselection follows the selection point when the step on either axis is
					// below 2; a negative step also counts as below 2.
					getView().priSelectShape((int) eventArgs.getSelX(), (int) eventArgs.getSelY());
				}
				break;
			}
				
			case MotionEvent.ACTION_UP:
			 {
				// On release the shape under the selection point is preselected first, then the
				// tap goes to the state handler of the current type; only the listed types mark
				// the event consumed.
				getView().priSelectShape((int) eventArgs.getSelX(), (int) eventArgs.getSelY());
				if (type == Measure.MEASURE_TYPE_PNT_COORD) {
					handleCoordinateSelect((int) eventArgs.getSelX(), (int) eventArgs.getSelY());
					consume = true;
				} else if (type == Measure.MEASURE_TYPE_LENGTH) {
					handleEdgeSelect((int) eventArgs.getSelX(), (int) eventArgs.getSelY());
					consume = true;
				} else if (type == Measure.MEASURE_TYPE_CIRCLE) {
					handleFaceSelect((int) eventArgs.getSelX(), (int) eventArgs.getSelY());
					consume = true;
				} else if (type == Measure.MEASURE_TYPE_ARC) {
					handleArcSelect((int) eventArgs.getSelX(), (int) eventArgs.getSelY());
					consume = true;
				} else if (type == Measure.MEASURE_TYPE_MODEL) {
					handleModelSelect((int) eventArgs.getSelX(), (int) eventArgs.getSelY());
					consume = true;
				}
				if(type == Measure.MEASURE_TYPE_MODEL_VOLUME){
					handleModelSelect((int) eventArgs.getSelX(), (int) eventArgs.getSelY());
					consume = true;
				}
				break;
			}
			}
			return consume;
		}
	};

	/**
	 * Built once on first use from the view and frame; the anchor is reset on every call to the
	 * top-left corner, offset down by the status bar height.
	 */
	public PropertyDialog getDialog() {
		if (dialog == null) {
			dialog = new PropertyDialog(getView(), getView(), getFrame());
		}
		dialog.setAnchorLocation(null, Gravity.TOP | Gravity.LEFT, 0, UIHelper.getStatusBarHight(), true);
		return dialog;
	}

	/**
	 * Built once and anchored the same way as getDialog on every call.
	 */
	public VolumePropertyDialog getPanel() {
		if(panel == null){
			panel = new VolumePropertyDialog(getView(), getView(), getFrame());
		}
		
		panel.setAnchorLocation(null, Gravity.TOP | Gravity.LEFT, 0, UIHelper.getStatusBarHight(), true);
		
		return panel;
	}

	/**
	 * Replaces the held dialog; passing null makes the next getDialog build a new one.
	 */
	public void setDialog(PropertyDialog dialog) {
		this.dialog = dialog;
	}

}
