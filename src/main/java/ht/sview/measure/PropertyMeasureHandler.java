/*
 * Measures the properties of a picked point, edge, face, arc or whole model in two taps. The base
 * touch handling runs first. The measure's int type then picks a branch, and the state field moves
 * from 0 (pick a shape and store its id in the MeasureProperty) to 1 (take the second tap as
 * anchor, create, record, close and notify). close runs cleanupProperty, which resets state and
 * either removes the point shape or clears the preselect highlight. Create failures on point, line
 * and face show an error and stay in state 1.
 */
package ht.sview.measure;

import android.view.MotionEvent;

import ht.svbase.measure.Measure;
import ht.svbase.measure.MeasureProperty;
import ht.svbase.model.SGeoAttribute.GeoType;
import ht.svbase.model.SShape.ShapeType;
import ht.svbase.natives.Natives;
import ht.svbase.natives.ShapeNatives;
import ht.svbase.util.Log;
import ht.svbase.util.UIHelper;
import ht.sview.frame.SViewFrame;

public class PropertyMeasureHandler extends MeasureCommand {

	public PropertyMeasureHandler(SViewFrame frame) {
		super(frame);
		this.setMeasureType(MeasureType.MEASURE_PROPERTY);
	}

	/**
	 * Cleanup runs before the base close, so it still reads the measure and view while this
	 * command is intact.
	 */
	@Override
	public void close() {
		cleanupProperty();
		super.close();
	}

	/**
	 * Resetting state to 0 makes the next touch start a new pick. A point-coordinate
	 * MeasureProperty has its shape removed from the native view. Every other case casts to
	 * MeasureProperty and turns preselection off for the stored id.
	 */
	private void cleanupProperty() {
		Measure measure = this.getMeasure();
		this.state = 0;
		if (measure != null) {
			if (measure.getMeasureType() == Measure.MEASURE_TYPE_PNT_COORD && measure instanceof MeasureProperty) {
				int propertyShape = ((MeasureProperty) measure)
						.getPropertyShape();
				// The id is removed only when the native side reports it valid.
				if (Natives.nativeIDValid(propertyShape)) {

					ShapeNatives.RemoveShape(propertyShape,
							this.getView().getNativeViewID());
				}
			} else {
				int propertyShape = ((MeasureProperty) measure)
						.getPropertyShape();
				this.getView().preSelect(propertyShape, false);
			}
		}
	}

	@Override
	public boolean onTouchHandle(Object sender, MotionEvent event) {
		// A result of 1 means the base consumed the touch, and 2 means it declined it; any other
		// value falls through to the property dispatch.
		int nRet = super.handleTouchEvent(sender, event);
		if (nRet == 1) {
			return true;
		}
		if (nRet == 2) {
			return false;
		}
		Measure measure = this.getMeasure();
		if (measure == null) {
			return false;
		}
		// This is the dimension passed to MeasureManager2.start. An unmatched value returns false
		// and leaves state unchanged.
		int measureType = measure.getMeasureType();
		// 测量点的属性
		if (measureType == Measure.MEASURE_TYPE_PNT_COORD) {
			handlePointTouch(event);
		}
		// 测量线的属性
		else if (measureType == Measure.MEASURE_TYPE_LENGTH) {
			handleLineTouch(event);
		}
		// 测量面的属性
		else if (measureType == Measure.MEASURE_TYPE_CIRCLE) {
			handleFaceTouch(event);
		}
		// 测量圆弧的属性
		else if (measureType == Measure.MEASURE_TYPE_ARC) {
			handleArcTouch(event);
		}

		// 整个模型的属性
		else if (measureType == Measure.MEASURE_TYPE_MODEL) {
			handleModelTouch(event);
		} else {
			return false;
		}
		// Returns true for every handled type, even when the tap missed every shape.
		return true;
	}

	private void handlePointTouch(MotionEvent event) {
		// A state other than 0 or 1 makes the touch do nothing; the same holds for the four
		// handlers below.
		if (this.state == 0) {
			selectPoint(event);
		} else if (this.state == 1) {
			finishPoint(event);
		}
	}

	private void handleLineTouch(MotionEvent event) {
		if (this.state == 0) {
			selectLine(event);
		} else if (this.state == 1) {
			finishLine(event);
		}
	}

	private void handleFaceTouch(MotionEvent event) {
		if (this.state == 0) {
			selectFace(event);
		} else if (this.state == 1) {
			finishFace(event);
		}
	}

	private void handleArcTouch(MotionEvent event) {
		if (this.state == 0) {
			selectArc(event);
		} else if (this.state == 1) {
			finishArc(event);
		}
	}

	private void handleModelTouch(MotionEvent event) {
		if (this.state == 0) {
			selectModel(event);
		} else if (this.state == 1) {
			finishModel(event);
		}
	}

	private void selectPoint(MotionEvent event) {
		MeasureProperty property = (MeasureProperty) this.getMeasure();
		if (ShapeType.SHAPE_COORDINATE == ShapeType.SHAPE_COORDINATE) {
			// Unlike the other picks, this uses the base findShape with isEnabled() and does not
			// preselect.
			int shapeId = findShape(event.getX(), event.getY(), isEnabled());
			Log.Err("点的属性");
			if (shapeId != -1) {
				UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHOW_RESULT);
				property.setPropertyShape(shapeId);
				// State advances from 0 to 1 only on a hit; a miss keeps state 0, so the next tap
				// picks again.
				this.state++;
			}
		}
	}

	private void finishPoint(MotionEvent event) {
		MeasureProperty property = (MeasureProperty) this.getMeasure();
		// The second tap's screen position becomes the anchor that create uses.
		property.setAnchorX(event.getX());
		property.setAnchorY(event.getY());
		if (property.create()) {
			this.state = 0;
			UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
			this.addMeasure(property);
			// The type is captured before close, and notifyListener runs only after the command
			// has been closed and cleaned up.
			int measureType = property.getMeasureType();
			this.close();
			this.notifyListener(measureType);
		} else {
			// State stays 1, so the next tap retries create with the same shape and a new anchor.
			this.showError(property);
		}
	}

	private void selectLine(MotionEvent event) {
		MeasureProperty property = (MeasureProperty) this.getMeasure();
		if (ShapeType.SHAPE_EDGE == ShapeType.SHAPE_EDGE) {
			// Restricts the pick to edges of any geometry attribute; preSelect highlights the hit
			// until cleanupProperty turns it off.
			int shapeId = ShapeNatives.selectShape(event.getX(), event.getY(),
					ShapeType.SHAPE_EDGE.getValue(),
					GeoType.M3D_GEOATTR_TYPE_UNKNOWN.getValue(), this.getView()
							.getNativeViewID());
			Log.Err("线的属性");
			if (shapeId != -1) {
				UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHOW_RESULT);
				this.getView().preSelect(shapeId, true);
				property.setPropertyShape(shapeId);
				this.state++;
			}
		}
	}

	private void finishLine(MotionEvent event) {
		MeasureProperty property = (MeasureProperty) this.getMeasure();
		property.setAnchorX(event.getX());
		property.setAnchorY(event.getY());
		if (property.create()) {
			this.state = 0;
			UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
			this.addMeasure(property);
			int measureType = property.getMeasureType();
			this.close();
			this.notifyListener(measureType);
		} else {
			this.showError(property);
		}
	}

	private void selectFace(MotionEvent event) {
		MeasureProperty property = (MeasureProperty) this.getMeasure();
		if (ShapeType.SHAPE_FACE == ShapeType.SHAPE_FACE) {
			// Same flow as the line pick, but restricted to faces.
			int shapeId = ShapeNatives.selectShape(event.getX(), event.getY(),
					ShapeType.SHAPE_FACE.getValue(),
					GeoType.M3D_GEOATTR_TYPE_UNKNOWN.getValue(), this.getView()
							.getNativeViewID());
			Log.Err("面的属性");
			if (shapeId != -1) {
				UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHOW_RESULT);
				this.getView().preSelect(shapeId, true);
				property.setPropertyShape(shapeId);
				this.state++;
			}
		}
	}

	private void finishFace(MotionEvent event) {
		MeasureProperty property = (MeasureProperty) this.getMeasure();
		property.setAnchorX(event.getX());
		property.setAnchorY(event.getY());
		if (property.create()) {
			UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
			this.state = 0;
			this.addMeasure(property);
			int measureType = property.getMeasureType();
			this.close();
			this.notifyListener(measureType);
		} else {
			this.showError(property);
		}
	}

	private void selectArc(MotionEvent event) {
		MeasureProperty property = (MeasureProperty) this.getMeasure();
		if (ShapeType.SHAPE_FACE == ShapeType.SHAPE_FACE) {
			// Picks edges exactly like selectLine; only the measure type the result is stored
			// under differs.
			int aRet = ShapeNatives.selectShape(event.getX(), event.getY(),
					ShapeType.SHAPE_EDGE.getValue(),
					GeoType.M3D_GEOATTR_TYPE_UNKNOWN.getValue(), this.getView()
							.getNativeViewID());
			Log.Err("圆弧的属性");
			if (aRet != -1) {
				UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHOW_RESULT);
				this.getView().preSelect(aRet, true);
				property.setPropertyShape(aRet);
				this.state++;
			}
		}
	}

	private void finishArc(MotionEvent event) {
		MeasureProperty property = (MeasureProperty) this.getMeasure();
		property.setAnchorX(event.getX());
		property.setAnchorY(event.getY());
		// Unlike the point, line and face paths, a failed create shows no error and silently stays
		// in state 1.
		if (property.create()) {
			UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
			this.state = 0;
			this.addMeasure(property);
			int measureType = property.getMeasureType();
			this.close();
			this.notifyListener(measureType);
		}
	}

	private void selectModel(MotionEvent event) {
		MeasureProperty property = (MeasureProperty) this.getMeasure();
		if (ShapeType.SHAPE_MODEL == ShapeType.SHAPE_MODEL) {
			int shapeId = ShapeNatives.selectShape(event.getX(), event.getY(),
					ShapeType.SHAPE_MODEL.getValue(),
					GeoType.M3D_GEOATTR_TYPE_UNKNOWN.getValue(), this.getView()
							.getNativeViewID());
			Log.Err("线的属性");
			// The show-result hint is sent even on a miss, because the model path moves on without a hit.
			UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHOW_RESULT);
			if (shapeId != -1) {
				this.getView().preSelect(shapeId, true);
				property.setPropertyShape(shapeId);
				// A miss still advances to state 1, so the next tap creates the whole-model
				// property with -1 stored as the shape id.
				this.state++;
			} else {
				property.setPropertyShape(shapeId);//根据有效ID是否为-1进行判断
				this.state++;
			}
		}
	}

	private void finishModel(MotionEvent event) {
		MeasureProperty property = (MeasureProperty) this.getMeasure();
		property.setAnchorX(event.getX());
		property.setAnchorY(event.getY());
		// As with arcs, a failed create leaves state at 1 with no error shown.
		if (property.create()) {
			UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
			this.state = 0;
			this.addMeasure(property);
			int measureType = property.getMeasureType();
			this.close();
			this.notifyListener(measureType);
		}
	}

}
