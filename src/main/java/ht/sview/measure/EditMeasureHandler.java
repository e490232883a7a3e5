/*
 * Puts the shared measure command into edit mode with measure-base shapes selectable, and reports
 * a touch as consumed only when the base handler returns 1; any other result returns false.
 */
package ht.sview.measure;

import android.view.MotionEvent;

import ht.svbase.model.SShape.ShapeType;
import ht.sview.frame.SViewFrame;

public class EditMeasureHandler extends MeasureCommand {

	public EditMeasureHandler(SViewFrame frame) {
		super(frame);
		this.setMeasureType(MeasureType.MEASURE_EDIT);
		this.getView().getModelView()
				.setSelShapeType(ShapeType.SHAPE_MEASURE_BASE);

	}

	@Override
	public boolean onTouchHandle(Object sender, MotionEvent event) {
		int nRet = super.handleTouchEvent(sender, event);
		if (nRet == 1) {
			return true;
		}
		if (nRet == 2) {
			return false;
		}
		return false;
	}
}
