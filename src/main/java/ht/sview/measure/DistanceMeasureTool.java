/*
 * Runs the six distance measurements (point-point, point-line, point-face, line-line, line-face,
 * face-face) as a three-step pick sequence kept in the inherited state field. Step 0 picks the
 * first shape, step 1 picks the second, and step 2 takes an anchor position and asks the
 * MeasureDistance to create itself. Two entry paths feed the same steps: onTouchHandle passes
 * motion events to the ...Touch methods, and the selector listener passes selector coordinates on
 * ACTION_UP to the ...Click and ...At methods. Each successful pick posts the next hint to
 * UIHelper.mHandler and stores the shape ID on the measure. A successful create records the
 * measure and a macro, then closes the tool, which resets state and clears the picks.
 */
package ht.sview.measure;

import android.util.Xml;
import android.view.MotionEvent;

import ht.svbase.command.ESelector;
import ht.svbase.macro.MacroFactory;
import ht.svbase.measure.Measure;
import ht.svbase.measure.MeasureDistance;
import ht.svbase.model.SGeoAttribute;
import ht.svbase.model.SShape;
import ht.svbase.natives.MeasureNatives;
import ht.svbase.natives.Natives;
import ht.svbase.natives.ShapeNatives;
import ht.svbase.util.Log;
import ht.svbase.util.UIHelper;
import ht.sview.frame.SViewFrame;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

public class DistanceMeasureTool extends MeasureCommand{
	
	/**
	 * Field initializers run right after super(frame) and before the rest of this body, so
	 * touchListener is already assigned when it is registered below. From then on, selector events
	 * on the frame's view reach onHandle.
	 */
	public DistanceMeasureTool(SViewFrame frame) {
		super(frame);
		
		setMeasureType(MeasureCommand.MeasureType.MEASURE_DISTANCE);
		ESelector selector = getSelector(frame.getSView());
		selector.setOnListener(touchListener);
	}

	/**
	 * Handles selector events. The raw position fields persist between calls, so each move is
	 * measured against the previous down or move event.
	 */
	private ESelector.onListener touchListener = new ESelector.onListener() {

		
		// Screen-relative raw coordinates of the previous ACTION_DOWN or ACTION_MOVE. They are
		// used only to compute the move deltas below.
		float lastRawX;
		float lastRawY;
		@Override
		public boolean onHandle(Object object, ESelector.ESelectorEvent event){
			boolean ret = true;
			MotionEvent motionEvent = event.getMotionEvent();
			
			// When handleTouchEvent reports 1, nothing else runs and the listener returns true.
			// Every other result goes on to the measure handling.
			int action = handleTouchEvent(object, motionEvent);
			if(action != 1){
				Measure measure = getMeasure();
				// Without a current measure there is nothing to pick into, so the event is
				// reported as not handled.
				if(measure == null){
					ret = false;
					return ret;
				}
				
				int type = measure.getMeasureType();
				// The cast relies on the measure being a MeasureDistance. If it is another Measure
				// subclass, a ClassCastException is thrown here before any action is examined.
				MeasureDistance command = (MeasureDistance) measure;
				
				int actionCode = motionEvent.getAction();
				switch(actionCode){
				// ACTION_DOWN records the start point for move deltas. Whichever branch is taken,
				// the listener returns false.
				case MotionEvent.ACTION_DOWN:
					lastRawX = motionEvent.getRawX();
					lastRawY = motionEvent.getRawY();
					
					// -1 is the "no shape" value used for shape IDs throughout this class. Once a
					// first shape exists, it is selected again in the model view on every new
					// press.
					if (command.getFirstShape() != -1)
						getView().getModelView().selectShape(command.getFirstShape());
					
					if(command.getFirstShape() != -1)
						return false;
					else{
						ret = false;
						return ret;
					}
						
					
				// The deltas are signed, and the last position is updated before they are tested.
				// For example, a move from (100,100) to (101,150) gives dx=1 and dy=50. Since dx <
				// 2, the shape under the selector point is preselected. A leftward move makes dx
				// negative, so it also passes the test.
				case MotionEvent.ACTION_MOVE:{
					Log.Err(frame.getSView().getModelView().getSelShapeType() + "");
					float dx = motionEvent.getRawX() - lastRawX;
					float dy = motionEvent.getRawY() - lastRawY;
					
					lastRawX = motionEvent.getRawX();
					lastRawY = motionEvent.getRawY();
					
					if(dx < 2 || dy < 2){
						getView().priSelectShape((int) event.getSelX(), (int)event.getSelY());
						ret = false;
						return ret;
					}else{
						ret = false;
						return ret;
					}
				}
				// Only a release performs a pick step, and it uses the selector's coordinates cast
				// to int, which truncates (12.7 becomes 12). When a type matches, the listener
				// returns true. An unknown type breaks out of the switch and the method returns
				// false.
				case MotionEvent.ACTION_UP:{
					if(type == Measure.MEASURE_TYPE_PNT_PNT_DISTANCE){
						
						onPointPointClick((int) event.getSelX(), (int)event.getSelY());
						return true;
					}else if(type == Measure.MEASURE_TYPE_PNT_LINE_DISTANCE){
						onPointLineClick((int) event.getSelX(), (int)event.getSelY());
						return true;
					}else if(type == Measure.MEASURE_TYPE_PNT_FACE_DISTANCE){
						onPointFaceClick((int) event.getSelX(), (int)event.getSelY());
						return true;
					}else if(type == Measure.MEASURE_TYPE_LINE_LINE_DISTANCE){
						onLineLineClick((int) event.getSelX(), (int)event.getSelY());
						return true;
					}else if(type == Measure.MEASURE_TYPE_LINE_FACE_DISTANCE){
						onLineFaceClick((int) event.getSelX(), (int)event.getSelY());
						return true;
					}else if(type == Measure.MEASURE_TYPE_FACE_FACE_DISTANCE){
						onFaceFaceClick((int) event.getSelX(), (int)event.getSelY());
						return true;
					}else{
						break;
					}
				}
				}
				// Reached for measure types with no handler and for action codes other than down,
				// move and up, such as ACTION_CANCEL.
				ret = false;
				return ret;
			}
			return ret;
		}
	};
	
	@Override
	public void close() {
		resetMeasure();
		super.close();
	}
	@Override
	protected void onAsyncExecute(String... arg0) {
		// getMeasure() is dereferenced without a null check here, unlike in the touch handlers.
		int type = getMeasure().getMeasureType();
		switch (type) {
//		点-点
		case Measure.MEASURE_TYPE_PNT_PNT_DISTANCE:{
			 UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_FRIST_SHAPE_PNT);
			 break;
		 }
		
//		点-线
		case Measure.MEASURE_TYPE_PNT_LINE_DISTANCE:{
			UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHAPE_PNT);
			break;
		}
//		点-面
		  case Measure.MEASURE_TYPE_PNT_FACE_DISTANCE:{
			 UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHAPE_PNT);
			 break;
		 }
//		线-线
		case Measure.MEASURE_TYPE_LINE_LINE_DISTANCE : {
			 UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_FRIST_SHAPE_LINE);
			 break;
		 }
//		线-面
		 case Measure.MEASURE_TYPE_LINE_FACE_DISTANCE:{
			 UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHAPE_LINE);
			 break;
		 }
//		面-面
		 case Measure.MEASURE_TYPE_FACE_FACE_DISTANCE:{
			 UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_FRIST_SHAPE_FACE);
			 break;
		 }
		}
		super.onAsyncExecute();
	}
	
	private void resetMeasure(){
		// The hint is cancelled before the null check, so even when there is no measure.
		// Step is also reset to 0 in every case.
		UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
		Measure measure = getMeasure();
		state = 0;
		if(measure == null)
			return;
		// The cleanup depends on the measure type. Shapes picked as points, and the face-face
		// anchor shapes, are removed from the native view only when nativeIDValid accepts their
		// ID. Edge and face picks are only un-preselected.
		int measureType = measure.getMeasureType();
		
		if(measureType == Measure.MEASURE_TYPE_PNT_PNT_DISTANCE){
			if(measure instanceof MeasureDistance){
				MeasureDistance command = (MeasureDistance) measure;
				int firstShape = command.getFirstShape();
				int secondShape = command.getSecondShape();
				
				// In point-point mode both picks are point shapes, so both are removed.
				if(Natives.nativeIDValid(firstShape))
					ShapeNatives.RemoveShape(firstShape, getView().getNativeViewID());
				if(Natives.nativeIDValid(secondShape))
					ShapeNatives.RemoveShape(secondShape, getView().getNativeViewID());
			}
			
		}else if(measureType == Measure.MEASURE_TYPE_PNT_LINE_DISTANCE){
			if(measure instanceof MeasureDistance){
				MeasureDistance command = (MeasureDistance) measure;
				int firstShape = command.getFirstShape();
				if(Natives.nativeIDValid(firstShape))
					ShapeNatives.RemoveShape(firstShape, getView().getNativeViewID());
				
				int secondShape = command.getSecondShape();
				// The second pick in point-line mode is an edge highlighted with preSelect(shape,
				// true). That highlight is turned off here without an ID check, so an unset -1 is
				// passed as well.
				getView().preSelect(secondShape, false);
			}
			
		}else if(measureType == Measure.MEASURE_TYPE_PNT_FACE_DISTANCE){
			if(measure instanceof MeasureDistance){
				MeasureDistance command = (MeasureDistance) measure;
				int firstShape = command.getFirstShape();
				if(Natives.nativeIDValid(firstShape))
					ShapeNatives.RemoveShape(firstShape, getView().getNativeViewID());
				
				int secondShape = command.getSecondShape();
				getView().preSelect(secondShape, false);
			}
			
		}else if(measureType == Measure.MEASURE_TYPE_LINE_LINE_DISTANCE){
			if(measure instanceof MeasureDistance){
				MeasureDistance command = (MeasureDistance) measure;
				int firstShape = command.getFirstShape();
				int secondShape = command.getSecondShape();
				
				// In the line and face modes, both picks were preselected when chosen. Clearing
				// the highlight here leaves them as ordinary geometry in the view.
				getView().preSelect(firstShape, false);
				getView().preSelect(secondShape, false);
			}
			
		}else if(measureType == Measure.MEASURE_TYPE_LINE_FACE_DISTANCE){
			if(measure instanceof MeasureDistance){
				MeasureDistance command = (MeasureDistance) measure;
				int firstShape = command.getFirstShape();
				int secondShape = command.getSecondShape();
				
				getView().preSelect(firstShape, false);
				getView().preSelect(secondShape, false);
			}
			
		}else if(measureType == Measure.MEASURE_TYPE_FACE_FACE_DISTANCE){
			if(measure instanceof MeasureDistance){
				MeasureDistance command = (MeasureDistance) measure;
				int firstShape = command.getFirstShape();
				int secondShape = command.getSecondShape();
				
				getView().preSelect(firstShape, false);
				getView().preSelect(secondShape, false);
				
				// Face-face also stores an anchor shape for each face, found with findShape at the
				// touch point. These are removed like point picks.
				int firstSnap = command.getFristAnChorShape();
				int secondSnap = command.getSecondAnChorShape();
				if(Natives.nativeIDValid(firstSnap))
					ShapeNatives.RemoveShape(firstSnap, getView().getNativeViewID());
				if(Natives.nativeIDValid(secondSnap))
					ShapeNatives.RemoveShape(secondSnap, getView().getNativeViewID());
			}
			
		}
	}

	@Override
	public boolean onTouchHandle(Object object, MotionEvent motionEvent) {
		boolean ret = true;
		int action = handleTouchEvent(object, motionEvent);
		if(action == 2){
			ret = false;
		}else if(action != 1){
			Measure measure = getMeasure();
			if(measure == null){
				ret = false;
				return ret;
			}
			
			int type = measure.getMeasureType();
			if(type == Measure.MEASURE_TYPE_PNT_PNT_DISTANCE){
				onPointPointTouch(motionEvent);
			}else if(type == Measure.MEASURE_TYPE_PNT_LINE_DISTANCE){
				onPointLineTouch(motionEvent);
			}else if(type == Measure.MEASURE_TYPE_PNT_FACE_DISTANCE){
				onPointFaceTouch(motionEvent);
			}else if(type == Measure.MEASURE_TYPE_LINE_LINE_DISTANCE){
				onLineLineTouch(motionEvent);
			}else if(type == Measure.MEASURE_TYPE_LINE_FACE_DISTANCE){
				onLineFaceTouch(motionEvent);
			}else if(type == Measure.MEASURE_TYPE_FACE_FACE_DISTANCE){
				onFaceFaceTouch(motionEvent);
			}else{
				// A measure type outside the six distance kinds reports the touch as not handled.
				ret = false;
			}
		}
		
		return ret;
	}
	
	/**
	 * State selects the step: 0 picks the first shape, 1 picks the second, and 2 places the
	 * result. Any other value does nothing. The click, face and line dispatchers below follow the
	 * same pattern with different step methods.
	 */
	private void onPointPointTouch(MotionEvent motionEvent) {
		if(state == 0){
			selectFirstPoint(motionEvent);
		}else if(state == 1){
			selectSecondPoint(motionEvent);
		}else if(state == 2){
			finishPointPoint(motionEvent);
		}
	}
	
	/**
	 * Same steps as onPointPointTouch, but driven by the integer selector coordinates from the
	 * ACTION_UP path.
	 */
	private void onPointPointClick(int x, int y) {
		if(state == 0){
			selectFirstPointAt(x, y);
		}else if(state == 1){
			selectSecondPointAt(x, y);
		}else if(state == 2){
			finishPointPointAt(x, y);
		}
	}
	
	/**
	 * Point-line: first a point, then an edge, then the anchor.
	 */
	private void onPointLineTouch(MotionEvent motionEvent) {
		if(state == 0){
			selectFirstPointLine(motionEvent);
		}else if(state == 1){
			selectSecondEdge(motionEvent);
		}else if(state == 2){
			finishPointLine(motionEvent);
		}
	}
	
	private void onPointLineClick(int x, int y) {
		if(state == 0){
			selectFirstPointLineAt(x, y);
		}else if(state == 1){
			selectSecondEdgeAt(x, y);
		}else if(state == 2){
			finishPointLineAt(x, y);
		}
	}

	/**
	 * Point-face: first a point, then a face of any geometry type, then the anchor.
	 */
	private void onPointFaceTouch(MotionEvent motionEvent) {
		if(state == 0){
			selectFirstPointFace(motionEvent);
		}else if(state == 1){
			selectSecondFace(motionEvent);
		}else if(state == 2){
			finishPointFace(motionEvent);
		}
	}
	
	private void onPointFaceClick(int x, int y) {
		if(state == 0){
			selectFirstPointFaceAt(x, y);
		}else if(state == 1){
			selectSecondFaceAt(x, y);
		}else if(state == 2){
			finishPointFaceAt(x, y);
		}
	}
	
	/**
	 * Line-line: two edges and then the anchor. Only this mode reads back the measure XML when
	 * finishing.
	 */
	private void onLineLineTouch(MotionEvent motionEvent){
		if(state == 0){
			selectFirstEdge(motionEvent);
		}else if(state == 1){
			selectSecondEdgeLine(motionEvent);
		}else if(state == 2){
			finishLineLine(motionEvent);
		}
	}
	
	private void onLineLineClick(int x, int y){
		if(state == 0){
			selectFirstEdgeAt(x, y);
		}else if(state == 1){
			selectSecondEdgeLineAt(x, y);
		}else if(state == 2){
			finishLineLineAt(x, y);
		}
	}
	
	/**
	 * Line-face: an edge, then a face restricted to plane geometry, then the anchor.
	 */
	private void onLineFaceTouch(MotionEvent motionEvent){
		if(state == 0){
			selectFirstEdgeFace(motionEvent);
		}else if(state == 1){
			selectSecondFacePlane(motionEvent);
		}else if(state == 2){
			finishLineFace(motionEvent);
		}
	}
	
	private void onLineFaceClick(int x, int y){
		if(state == 0){
			selectFirstEdgeFaceAt(x, y);
		}else if(state == 1){
			selectSecondFacePlaneAt(x, y);
		}else if(state == 2){
			finishLineFaceAt(x, y);
		}
	}
	
	/**
	 * Face-face: each face pick also needs an anchor shape at the same screen point.
	 */
	private void onFaceFaceTouch(MotionEvent motionEvent){
		if(state == 0){
			selectFirstFaceAnchored(motionEvent);
		}else if(state == 1){
			selectSecondFaceAnchored(motionEvent);
		}else if(state == 2){
			finishFaceFace(motionEvent);
		}
	}
	
	private void onFaceFaceClick(int x, int y){
		if(state == 0){
			selectFirstFaceAnchorAt(x, y);
		}else if(state == 1){
			selectSecondFaceAnchorAt(x, y);
		}else if(state == 2){
			finishFaceFaceAt(x, y);
		}
	}
	
	/**
	 * 点-点-选择第一个点
	 * @param motionEvent
	 */
	private void selectFirstPoint(MotionEvent motionEvent){
		// The measure is fetched again on each step, so all steps write into whichever
		// MeasureDistance is current at that moment.
		MeasureDistance command = (MeasureDistance) getMeasure();
		
		if(SShape.ShapeType.SHAPE_COORDINATE == SShape.ShapeType.SHAPE_COORDINATE){
			// findShape is given the view-relative touch position and the current isEnabled()
			// value.
			int shape = findShape(motionEvent.getX(), motionEvent.getY(), isEnabled());
			// A miss leaves state at 0 and sends no hint, so the next touch simply retries the
			// first pick.
			if(shape != -1){
				//设置下一步文字提示
				UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SECOND_SHAPE_PNT);
				
				command.setFirstShape(shape);
				// This moves to step 1. The second-point hint was sent just above.
				state++;
			}
		}
	}
	private void selectFirstPointAt(int x, int y) {
		MeasureDistance command = (MeasureDistance) getMeasure();
		
		if(SShape.ShapeType.SHAPE_COORDINATE == SShape.ShapeType.SHAPE_COORDINATE){
			// The click path takes integer coordinates but otherwise matches selectFirstPoint,
			// including the hint it sends and the state advance.
			int shape = findShape(x, y, isEnabled());
			if(shape != -1){
				//设置下一步文字提示
				UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SECOND_SHAPE_PNT);
				
				command.setFirstShape(shape);
				state++;
			}
		}
	}
	
	/**
	 * 点-点选择第二个点
	 * @param motionEvent
	 */
	private void selectSecondPoint(MotionEvent motionEvent){
		MeasureDistance command = (MeasureDistance) getMeasure();
		
		if(SShape.ShapeType.SHAPE_COORDINATE == SShape.ShapeType.SHAPE_COORDINATE){
			int shape = findShape(motionEvent.getX(), motionEvent.getY(), isEnabled());
			// A hit on the second point moves the sequence to step 2. The SHOW_RESULT hint tells
			// the user the next touch places the result.
			if(shape != -1){
				UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHOW_RESULT);
				command.setSecondShape(shape);
				state++;
			}
		}
	}
	
	/**
	 * 在指定位置选择第二个点
	 * @param x
	 * @param y
	 */
	private void selectSecondPointAt(int x, int y){
		
		MeasureDistance command = (MeasureDistance) getMeasure();
		
		if(SShape.ShapeType.SHAPE_COORDINATE == SShape.ShapeType.SHAPE_COORDINATE){
			int shape = findShape(x, y, isEnabled());
			if(shape != -1){
				UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHOW_RESULT);
				command.setSecondShape(shape);
				state++;
			}
		}
	}
	
	/**
	 * 点-点-选择完成操作
	 * @param motionEvent
	 */
	private void finishPointPoint(MotionEvent motionEvent){
		// The anchor is the screen position of the final touch, which is where the result is
		// placed. create() is called only after both anchor coordinates are set.
		MeasureDistance command = (MeasureDistance) getMeasure();
		command.setAnchorX(motionEvent.getX());
		command.setAnchorY(motionEvent.getY());
		// On success, state returns to 0 before close runs. On failure, showError reports it and
		// state stays at 2, so the next touch tries the placement again with the same picks.
		if(command.create()){
			state = 0;
			UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
			// Here the measure is added before the macro is recorded. The other finish methods,
			// apart from finishPointPointAt, record the macro first.
			addMeasure(command);
			//开始记录宏
			MacroFactory.addMeasureMacro(getView(), command);
			// The type is read into a local before close(), and notifyListener receives that value
			// instead of reading the measure after close has run.
			int measureType = command.getMeasureType();
			close();
			notifyListener(measureType);
		}else{
			showError(command);
		}
	}
	
	private void finishPointPointAt(int x, int y){
		MeasureDistance command = (MeasureDistance) getMeasure();
		// The int coordinates widen to float for the anchor setters, so a click at (120,45)
		// becomes (120.0,45.0).
		command.setAnchorX(x);
		command.setAnchorY(y);
		if(command.create()){
			state = 0;
			UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
			addMeasure(command);
			//开始记录宏
			MacroFactory.addMeasureMacro(getView(), command);
			int measureType = command.getMeasureType();
			close();
			notifyListener(measureType);
		}else{
			showError(command);
		}
	}
	
	/**
	 * 点-线-选择第一个点
	 * @param motionEvent
	 */
	private void selectFirstPointLine(MotionEvent motionEvent){
		MeasureDistance command = (MeasureDistance) getMeasure();
		
		if(SShape.ShapeType.SHAPE_COORDINATE == SShape.ShapeType.SHAPE_COORDINATE){
			int shape = findShape(motionEvent.getX(), motionEvent.getY(), isEnabled());
			if(shape != -1){
				UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHAPE_LINE);
				command.setFirstShape(shape);
				state++;
			}
		}
	}
	
	/**
	 * 点-线-选择第二个线
	 * @param motionEvent
	 */
	private void selectSecondEdge(MotionEvent motionEvent){
		MeasureDistance command = (MeasureDistance) getMeasure();
		
		if(SShape.ShapeType.SHAPE_EDGE == SShape.ShapeType.SHAPE_EDGE){
			// The pick is limited to edges and passes the unknown geometry type, so any kind of
			// edge qualifies. The native view ID routes the pick to this view.
			int shape = ShapeNatives.selectShape(motionEvent.getX(), motionEvent.getY(), SShape.ShapeType.SHAPE_EDGE.getValue(), SGeoAttribute.GeoType.M3D_GEOATTR_TYPE_UNKNOWN.getValue(), getView().getNativeViewID());
			Log.Err("拾取线的坐标");
			
			if(shape != -1){
				UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHOW_RESULT);
				// The edge is highlighted as soon as it is picked. resetMeasure turns the
				// highlight off when the tool closes.
				getView().preSelect(shape, true);
				command.setSecondShape(shape);
				state++;
			}
		}
	}
	
	/**
	 * 点-线选择完成操作
	 * @param motionEvent
	 */
	private void finishPointLine(MotionEvent motionEvent){
		Log.Err("开始画点线的距离");
		MeasureDistance command = (MeasureDistance) getMeasure();
		command.setAnchorX(motionEvent.getX());
		command.setAnchorY(motionEvent.getY());
		// The success path matches finishPointPoint, except that the macro is recorded before
		// addMeasure.
		if(command.create()){
			Log.Err("native端对象创建成功");
			state = 0;
			UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
			MacroFactory.addMeasureMacro(getView(), command);
			addMeasure(command);
			int measureType = command.getMeasureType();
			close();
			notifyListener(measureType);
		}else{
			showError(command);
		}
	}
	
	private void selectFirstPointLineAt(int x, int y){
		MeasureDistance command = (MeasureDistance) getMeasure();
		
		if(SShape.ShapeType.SHAPE_COORDINATE == SShape.ShapeType.SHAPE_COORDINATE){
			int shape = findShape(x, y, isEnabled());
			if(shape != -1){
				UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHAPE_LINE);
				command.setFirstShape(shape);
				state++;
			}
		}
	}
	
	private void selectSecondEdgeAt(int x, int y){
		MeasureDistance command = (MeasureDistance) getMeasure();
		
		if(SShape.ShapeType.SHAPE_EDGE == SShape.ShapeType.SHAPE_EDGE){
			// Same edge-only pick as selectSecondEdge, using the click coordinates.
			int shape = ShapeNatives.selectShape(x, y, SShape.ShapeType.SHAPE_EDGE.getValue(), SGeoAttribute.GeoType.M3D_GEOATTR_TYPE_UNKNOWN.getValue(), getView().getNativeViewID());
			Log.Err("拾取线的坐标");
			
			if(shape != -1){
				UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHOW_RESULT);
				getView().preSelect(shape, true);
				command.setSecondShape(shape);
				state++;
			}
		}
	}
	
	private void finishPointLineAt(int x, int y){
		Log.Err("开始画点线的距离");
		MeasureDistance command = (MeasureDistance) getMeasure();
		command.setAnchorX(x);
		command.setAnchorY(y);
		if(command.create()){
			Log.Err("native端对象创建成功");
			state = 0;
			UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
			MacroFactory.addMeasureMacro(getView(), command);
			addMeasure(command);
			int measureType = command.getMeasureType();
			close();
			notifyListener(measureType);
		}else{
			showError(command);
		}
	}
	
	/**
	 * 点-面-选择第一个点
	 * @param motionEvent
	 */
	private void selectFirstPointFace(MotionEvent motionEvent){
		MeasureDistance command = (MeasureDistance) getMeasure();
		
		if(SShape.ShapeType.SHAPE_COORDINATE == SShape.ShapeType.SHAPE_COORDINATE){
			int shape = findShape(motionEvent.getX(), motionEvent.getY(), isEnabled());
			if(shape != -1){
				UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHAPE_FACE);
				command.setFirstShape(shape);
				state++;
			}
		}
	}
	
	/**
	 * 点-面-选择第二个面
	 * @param motionEvent
	 */
	private void selectSecondFace(MotionEvent motionEvent){
		MeasureDistance command = (MeasureDistance) getMeasure();
		
		if(SShape.ShapeType.SHAPE_FACE == SShape.ShapeType.SHAPE_FACE){
			// The face pick accepts any face geometry in point-face mode. In line-face mode, the
			// second pick asks only for plane faces.
			int shape = ShapeNatives.selectShape(motionEvent.getX(), motionEvent.getY(), SShape.ShapeType.SHAPE_FACE.getValue(), SGeoAttribute.GeoType.M3D_GEOATTR_TYPE_UNKNOWN.getValue(), getView().getNativeViewID());
			Log.Err("拾取面的坐标");
			
			if(shape != -1){
				UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHOW_RESULT);
				getView().preSelect(shape, true);
				command.setSecondShape(shape);
				state++;
			}
		}
	}
	/**
	 * 点-面-选择完成操作
	 * @param motionEvent
	 */
	private void finishPointFace(MotionEvent motionEvent){
		Log.Err("开始画点面的距离");
		MeasureDistance command = (MeasureDistance) getMeasure();
		command.setAnchorX(motionEvent.getX());
		command.setAnchorY(motionEvent.getY());
		if(command.create()){
			Log.Err("native端对象创建成功");
			state = 0;
			UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
			MacroFactory.addMeasureMacro(getView(), command);
			addMeasure(command);
			int measureType = command.getMeasureType();
			close();
			notifyListener(measureType);
		}else{
			showError(command);
		}
	}
	
	private void selectFirstPointFaceAt(int x, int y){
		MeasureDistance command = (MeasureDistance) getMeasure();
		
		if(SShape.ShapeType.SHAPE_COORDINATE == SShape.ShapeType.SHAPE_COORDINATE){
			int shape = findShape(x, y, isEnabled());
			if(shape != -1){
				UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHAPE_FACE);
				command.setFirstShape(shape);
				state++;
			}
		}
	}
	
	private void selectSecondFaceAt(int x, int y){
		MeasureDistance command = (MeasureDistance) getMeasure();
		
		if(SShape.ShapeType.SHAPE_FACE == SShape.ShapeType.SHAPE_FACE){
			// Same face pick as selectSecondFace, using the click coordinates.
			int shape = ShapeNatives.selectShape(x, y, SShape.ShapeType.SHAPE_FACE.getValue(), SGeoAttribute.GeoType.M3D_GEOATTR_TYPE_UNKNOWN.getValue(), getView().getNativeViewID());
			Log.Err("拾取面的坐标");
			
			if(shape != -1){
				UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHOW_RESULT);
				getView().preSelect(shape, true);
				command.setSecondShape(shape);
				state++;
			}
		}
	}
	
	private void finishPointFaceAt(int x, int y){
		Log.Err("开始画点面的距离");
		MeasureDistance command = (MeasureDistance) getMeasure();
		command.setAnchorX(x);
		command.setAnchorY(y);
		if(command.create()){
			Log.Err("native端对象创建成功");
			state = 0;
			UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
			MacroFactory.addMeasureMacro(getView(), command);
			addMeasure(command);
			int measureType = command.getMeasureType();
			close();
			notifyListener(measureType);
		}else{
			showError(command);
		}
	}
	
	/**
	 * 线-线-选择第一个线
	 * @param motionEvent
	 */
	private void selectFirstEdge(MotionEvent motionEvent){
		MeasureDistance command = (MeasureDistance) getMeasure();
		
		if(SShape.ShapeType.SHAPE_EDGE == SShape.ShapeType.SHAPE_EDGE){
			int shape = ShapeNatives.selectShape(motionEvent.getX(), motionEvent.getY(), SShape.ShapeType.SHAPE_EDGE.getValue(), SGeoAttribute.GeoType.M3D_GEOATTR_TYPE_UNKNOWN.getValue(), getView().getNativeViewID());
			Log.Err("拾取线的坐标");
			
			if(shape != -1){
				// The first edge in line-line mode gets the second-line hint. In line-face mode,
				// the first edge gets the face hint instead.
				UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SECOND_SHAPE_LINE);
				getView().preSelect(shape, true);
				command.setFirstShape(shape);
				state++;
			}
		}
	}
	
	/**
	 * 线-线-选择第二个线
	 * @param motionEvent
	 */
	private void selectSecondEdgeLine(MotionEvent motionEvent){
		MeasureDistance command = (MeasureDistance) getMeasure();
		
		if(SShape.ShapeType.SHAPE_EDGE == SShape.ShapeType.SHAPE_EDGE){
			// The second edge is picked with the same filter as the first. Nothing here stops the
			// same edge from being picked twice.
			int shape = ShapeNatives.selectShape(motionEvent.getX(), motionEvent.getY(), SShape.ShapeType.SHAPE_EDGE.getValue(), SGeoAttribute.GeoType.M3D_GEOATTR_TYPE_UNKNOWN.getValue(), getView().getNativeViewID());
			Log.Err("拾取线的坐标");
			
			if(shape != -1){
				UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHOW_RESULT);
				getView().preSelect(shape, true);
				command.setSecondShape(shape);
				state++;
			}
		}
	}
	
	/**
	 * 线-线选择完成操作
	 * @param motionEvent
	 */
	private void finishLineLine(MotionEvent motionEvent){
		Log.Err("开始画线线的距离");
		MeasureDistance command = (MeasureDistance) getMeasure();
		command.setAnchorX(motionEvent.getX());
		command.setAnchorY(motionEvent.getY());
		if(command.create()){
			state = 0;
			UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
			// After a successful create, the measure's XML is fetched from the native side by its
			// ID. The macro is recorded only if that XML has the expected Center, Point and Line3D
			// elements. The measure is still added and the tool still closes when the parse fails.
			String ret = MeasureNatives.GetMeasureXMLValue(command.getID(), getView().getNativeViewID());
			if(parseMeasureXml(ret)){
				MacroFactory.addMeasureMacro(getView(), command);
			}
			
			addMeasure(command);
			int measureType = command.getMeasureType();
			close();
			notifyListener(measureType);
		}else{
			showError(command);
		}
	}
	
	private void selectFirstEdgeAt(int x, int y){
		MeasureDistance command = (MeasureDistance) getMeasure();
		
		if(SShape.ShapeType.SHAPE_EDGE == SShape.ShapeType.SHAPE_EDGE){
			int shape = ShapeNatives.selectShape(x, y, SShape.ShapeType.SHAPE_EDGE.getValue(), SGeoAttribute.GeoType.M3D_GEOATTR_TYPE_UNKNOWN.getValue(), getView().getNativeViewID());
			Log.Err("拾取线的坐标");
			
			if(shape != -1){
				UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SECOND_SHAPE_LINE);
				getView().preSelect(shape, true);
				command.setFirstShape(shape);
				state++;
			}
		}
	}
	
	private void selectSecondEdgeLineAt(int x, int y){
		MeasureDistance command = (MeasureDistance) getMeasure();
		
		if(SShape.ShapeType.SHAPE_EDGE == SShape.ShapeType.SHAPE_EDGE){
			int shape = ShapeNatives.selectShape(x, y, SShape.ShapeType.SHAPE_EDGE.getValue(), SGeoAttribute.GeoType.M3D_GEOATTR_TYPE_UNKNOWN.getValue(), getView().getNativeViewID());
			Log.Err("拾取线的坐标");
			
			if(shape != -1){
				UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHOW_RESULT);
				getView().preSelect(shape, true);
				command.setSecondShape(shape);
				state++;
			}
		}
	}
	
	private void finishLineLineAt(int x, int y){
		Log.Err("开始画线线的距离");
		MeasureDistance command = (MeasureDistance) getMeasure();
		command.setAnchorX(x);
		command.setAnchorY(y);
		if(command.create()){
			state = 0;
			UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
			// Same XML check as finishLineLine. The click path records the macro only when
			// parseMeasureXml returns true.
			String ret = MeasureNatives.GetMeasureXMLValue(command.getID(), getView().getNativeViewID());
			if(parseMeasureXml(ret)){
				MacroFactory.addMeasureMacro(getView(), command);
			}
			addMeasure(command);
			int measureType = command.getMeasureType();
			close();
			notifyListener(measureType);
		}else{
			showError(command);
		}
	}
	
	/**
	 * 线-面-选择第一个线
	 * @param motionEvent
	 */
	private void selectFirstEdgeFace(MotionEvent motionEvent){
		MeasureDistance command = (MeasureDistance) getMeasure();
		
		if(SShape.ShapeType.SHAPE_EDGE == SShape.ShapeType.SHAPE_EDGE){
			int shape = ShapeNatives.selectShape(motionEvent.getX(), motionEvent.getY(), SShape.ShapeType.SHAPE_EDGE.getValue(), SGeoAttribute.GeoType.M3D_GEOATTR_TYPE_UNKNOWN.getValue(), getView().getNativeViewID());
			Log.Err("拾取线的坐标");
			if(shape != -1){
				UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHAPE_FACE);
				getView().preSelect(shape, true);
				command.setFirstShape(shape);
				state++;
			}
		}
	}
	
	/**
	 * 线-面-选择第二个面
	 * @param motionEvent
	 */
	private void selectSecondFacePlane(MotionEvent motionEvent){
		MeasureDistance command = (MeasureDistance) getMeasure();
		
		if(SShape.ShapeType.SHAPE_FACE == SShape.ShapeType.SHAPE_FACE){
			// The PLANEFACE geometry filter means that in line-face mode a touch on a curved face
			// returns -1 and leaves state at 1.
			int shape = ShapeNatives.selectShape(motionEvent.getX(), motionEvent.getY(), SShape.ShapeType.SHAPE_FACE.getValue(), SGeoAttribute.GeoType.M3D_GEOATTR_TYPE_PLANEFACE.getValue(), getView().getNativeViewID());
			Log.Err("拾取面的坐标");
			
			if(shape != -1){
				UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHOW_RESULT);
				getView().preSelect(shape, true);
				command.setSecondShape(shape);
				state++;
			}
		}
	}
	
	/**
	 * 线-平面选择完成操作
	 * @param motionEvent
	 */
	private void finishLineFace(MotionEvent motionEvent){
		Log.Err("开始画线面的距离");
		MeasureDistance command = (MeasureDistance) getMeasure();
		command.setAnchorX(motionEvent.getX());
		command.setAnchorY(motionEvent.getY());
		// Line-face finishes like point-face. No XML check is made before recording the macro.
		if(command.create()){
			state = 0;
			UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
			MacroFactory.addMeasureMacro(getView(), command);
			addMeasure(command);
			int measureType = command.getMeasureType();
			close();
			notifyListener(measureType);
		}else{
			showError(command);
		}
	}
	
	private void selectFirstEdgeFaceAt(int x, int y){
		MeasureDistance command = (MeasureDistance) getMeasure();
		
		if(SShape.ShapeType.SHAPE_EDGE == SShape.ShapeType.SHAPE_EDGE){
			int shape = ShapeNatives.selectShape(x, y, SShape.ShapeType.SHAPE_EDGE.getValue(), SGeoAttribute.GeoType.M3D_GEOATTR_TYPE_UNKNOWN.getValue(), getView().getNativeViewID());
			Log.Err("拾取线的坐标");
			if(shape != -1){
				UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHAPE_FACE);
				getView().preSelect(shape, true);
				command.setFirstShape(shape);
				state++;
			}
		}
	}
	
	private void selectSecondFacePlaneAt(int x, int y){
		MeasureDistance command = (MeasureDistance) getMeasure();
		
		if(SShape.ShapeType.SHAPE_FACE == SShape.ShapeType.SHAPE_FACE){
			// Same plane-only filter as selectSecondFacePlane, using the click coordinates.
			int shape = ShapeNatives.selectShape(x, y, SShape.ShapeType.SHAPE_FACE.getValue(), SGeoAttribute.GeoType.M3D_GEOATTR_TYPE_PLANEFACE.getValue(), getView().getNativeViewID());
			Log.Err("拾取面的坐标");
			
			if(shape != -1){
				UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHOW_RESULT);
				getView().preSelect(shape, true);
				command.setSecondShape(shape);
				state++;
			}
		}
	}
	
	private void finishLineFaceAt(int x, int y){
		Log.Err("开始画线面的距离");
		MeasureDistance command = (MeasureDistance) getMeasure();
		command.setAnchorX(x);
		command.setAnchorY(y);
		if(command.create()){
			state = 0;
			UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
			MacroFactory.addMeasureMacro(getView(), command);
			addMeasure(command);
			int measureType = command.getMeasureType();
			close();
			notifyListener(measureType);
		}else{
			showError(command);
		}
	}
	
	/**
	 * 面-面-选择第一个面
	 * @param motionEvent
	 */
	private void selectFirstFaceAnchored(MotionEvent motionEvent){
		MeasureDistance command = (MeasureDistance) getMeasure();
		
		if(SShape.ShapeType.SHAPE_FACE == SShape.ShapeType.SHAPE_FACE){
			float x = motionEvent.getX();
			float y = motionEvent.getY();
			// The face is picked first. Only after a hit is findShape called at the same point
			// with false as its last argument, to get the anchor shape.
			int shape = ShapeNatives.selectShape(x, y, SShape.ShapeType.SHAPE_FACE.getValue(), SGeoAttribute.GeoType.M3D_GEOATTR_TYPE_UNKNOWN.getValue(), getView().getNativeViewID());
			Log.Err("拾取面的坐标");
			int snapShape = -1;
			if(shape != -1){
				snapShape = findShape(x, y, false);
			}else
				return;
			// Both the face and the anchor must be found. If either misses, nothing is stored and
			// state stays 0. The anchor is stored before the face, and resetMeasure later removes
			// it.
			if(snapShape == -1)
				return;
			command.setFristAnChorShape(snapShape);
			UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SECOND_SHAPE_FACE);
			getView().preSelect(shape, true);
			command.setFirstShape(shape);
			state++;
		}
	}
	
	/**
	 * 面-面-选择第二个面
	 * @param motionEvent
	 */
	private void selectSecondFaceAnchored(MotionEvent motionEvent){
		MeasureDistance command = (MeasureDistance) getMeasure();
		
		if(SShape.ShapeType.SHAPE_FACE == SShape.ShapeType.SHAPE_FACE){
			float x = motionEvent.getX();
			float y = motionEvent.getY();
			int shape = ShapeNatives.selectShape(x, y, SShape.ShapeType.SHAPE_FACE.getValue(), SGeoAttribute.GeoType.M3D_GEOATTR_TYPE_UNKNOWN.getValue(), getView().getNativeViewID());
			Log.Err("拾取线的坐标");
			int snapShape = -1;
			if(shape != -1){
				// The second face follows the same two-pick rule as the first, and its anchor goes
				// into the second anchor slot.
				snapShape = findShape(x, y, false);
			}else
				return;
			if(snapShape == -1)
				return;
			command.setSecondAnChorShape(snapShape);
			UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHOW_RESULT);
			getView().preSelect(shape, true);
			command.setSecondShape(shape);
			state++;
		}
	}
	
	/**
	 * 面-面选择完成操作
	 * @param motionEvent
	 */
	private void finishFaceFace(MotionEvent motionEvent){
		Log.Err("开始画面面的距离");
		MeasureDistance command = (MeasureDistance) getMeasure();
		command.setAnchorX(motionEvent.getX());
		command.setAnchorY(motionEvent.getY());
		// Face-face finishes like the other modes. The anchor shapes stay on the measure until
		// close calls resetMeasure.
		if(command.create()){
			state = 0;
			UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
			MacroFactory.addMeasureMacro(getView(), command);
			addMeasure(command);
			int measureType = command.getMeasureType();
			close();
			notifyListener(measureType);
		}else{
			showError(command);
		}
	}
	
	private void selectFirstFaceAnchorAt(int x, int y){
		MeasureDistance command = (MeasureDistance) getMeasure();
		
		if(SShape.ShapeType.SHAPE_FACE == SShape.ShapeType.SHAPE_FACE){
			int shape = ShapeNatives.selectShape(x, y, SShape.ShapeType.SHAPE_FACE.getValue(), SGeoAttribute.GeoType.M3D_GEOATTR_TYPE_UNKNOWN.getValue(), getView().getNativeViewID());
			Log.Err("拾取面的坐标");
			int snapShape = -1;
			if(shape != -1){
				// As in selectFirstFaceAnchored, both the face and the anchor must hit at the
				// click point before anything is stored.
				snapShape = findShape(x, y, false);
			}else
				return;
			if(snapShape == -1)
				return;
			command.setFristAnChorShape(snapShape);
			UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SECOND_SHAPE_FACE);
			getView().preSelect(shape, true);
			command.setFirstShape(shape);
			state++;
		}
	}
	
	private void selectSecondFaceAnchorAt(int x, int y){
		MeasureDistance command = (MeasureDistance) getMeasure();
		
		if(SShape.ShapeType.SHAPE_FACE == SShape.ShapeType.SHAPE_FACE){
			int shape = ShapeNatives.selectShape(x, y, SShape.ShapeType.SHAPE_FACE.getValue(), SGeoAttribute.GeoType.M3D_GEOATTR_TYPE_UNKNOWN.getValue(), getView().getNativeViewID());
			Log.Err("拾取线的坐标");
			int snapShape = -1;
			if(shape != -1){
				// Both picks must succeed at this point too, or the second face is not recorded
				// and state stays 1.
				snapShape = findShape(x, y, false);
			}else
				return;
			if(snapShape == -1)
				return;
			command.setSecondAnChorShape(snapShape);
			UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHOW_RESULT);
			getView().preSelect(shape, true);
			command.setSecondShape(shape);
			state++;
		}
	}
	
	private void finishFaceFaceAt(int x, int y){
		Log.Err("开始画面面的距离");
		MeasureDistance command = (MeasureDistance) getMeasure();
		command.setAnchorX(x);
		command.setAnchorY(y);
		// On success, state returns to 0 and close() runs. On failure, state stays 2 and the next
		// release retries.
		if(command.create()){
			state = 0;
			UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
			MacroFactory.addMeasureMacro(getView(), command);
			addMeasure(command);
			int measureType = command.getMeasureType();
			close();
			notifyListener(measureType);
		}else{
			showError(command);
		}
	}
	
	@Override
	public void onCancel() {
		// Cancelling goes through the same close path as finishing, except that nothing is added
		// or recorded and no listener is notified.
		cancelMeasure();
	}
	
	private void cancelMeasure(){
		// Cancelling closes the tool, and closing resets the picks and cancels the hint.
		close();
	}
	
	/**
	 * Returns true only if the measure XML holds a Center, a Point and a Line3D element with attributes.
	 */
	private boolean parseMeasureXml(String xml){
		boolean hasCenter = false;
		boolean hasPoint = false;
		boolean hasLine3D = false;
		
		try
		{
			XmlPullParser parser = Xml.newPullParser();
			// A null xml makes the StringReader constructor throw NullPointerException. That is
			// caught below, so the method returns false.
			parser.setInput(new StringReader(xml));
			int eventType = parser.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.START_TAG:
					// A tag counts only if it has at least one attribute, so an empty <Center/>
					// leaves hasCenter false. Tag order and repeats do not matter, and nesting
					// depth is ignored.
					if("Center".equals(parser.getName()) && parser.getAttributeCount() > 0)
					{
						hasCenter = true;
					}
					
					if("Point".equals(parser.getName()) && parser.getAttributeCount() > 0)
					{
						hasPoint = true;
					}
					
					if("Line3D".equals(parser.getName()) && parser.getAttributeCount() > 0)
					{
						hasLine3D = true;
					}
					break;
				
				default:
					break;
				}
				eventType = parser.next();
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		// All three elements must have been seen. For example, XML holding only Center and Point
		// returns false.
		if(!hasCenter || !hasLine3D || !hasPoint)
			return false;
			
		return true;
	}
}
