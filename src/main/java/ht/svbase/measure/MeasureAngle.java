/*
 * Angle measurement between two picked shapes. create() sends the two shape IDs, the angle type
 * code and the anchor to the native layer and keeps the returned ID. It then lets Measure.create()
 * register the object and write its metadata.
 */
package ht.svbase.measure;

import ht.svbase.model.SShape;
import ht.svbase.natives.MeasureNatives;
import ht.svbase.natives.Natives;
import ht.svbase.util.ResUtil;
import ht.svbase.util.UIHelper;

public class MeasureAngle extends Measure {
    /**
     * A value of -1 means no shape has been chosen yet.
     */
    private int firstShape = -1;
    private int secondShape = -1;

    protected void init() {
        super.init();
        this.setType(SShape.ShapeType.SHAPE_MEASURE_ANGLE);
    }

    public int getFirstShape() {
        return firstShape;
    }

    public void setFirstShape(int firstShape) {
        this.firstShape = firstShape;
    }

    public int getSecondShape() {
        return secondShape;
    }

    public void setSecondShape(int secondShape) {
        this.secondShape = secondShape;
    }

    /**
     * Needs setFirstShape, setSecondShape, setMeasureType and an attached view beforehand. If the
     * native ID is not valid, it shows the localized "measure_error" string and returns false, but
     * super.create() still runs.
     */
    public boolean create() {
        boolean result = true;
        int measureType = getMeasureType();
        int firstShapeId = getFirstShape();
        int secondShapeId = getSecondShape();
        float ax = getAnchorX();
        float ay = getAnchorY();
        int nativeViewId = getsView().getNativeViewID();

        int nativeAddr = MeasureNatives.createAngleMeasure(firstShapeId, secondShapeId, measureType, ax, ay, nativeViewId);
        if (Natives.nativeIDValid(nativeAddr)) {
            setsView(getsView());
            InitNative(nativeAddr);
            setID(nativeAddr);
            result = true;
        } else {
            UIHelper.showMessage(UIHelper.getDefaultContext().getString(ResUtil.getStringId(UIHelper.getDefaultContext(), "measure_error")));
            result = false;
        }
        super.create();
        return result;
    }

    public boolean delete() {
        return super.delete();
    }
}
