/*
 * Property measurement of a single shape, shown one of two ways: drawn in the native scene
 * (GL_SHOW) or returned as text for the UI (UI_SHOW, the default). In GL mode, create() builds a
 * native measurement and keeps its ID. In UI mode it only fetches a property string into
 * measureProperties, which callers read with getMeasureProperties().
 */
package ht.svbase.measure;

import ht.svbase.model.SShape;
import ht.svbase.natives.MeasureNatives;
import ht.svbase.natives.Natives;

public class MeasureProperty extends Measure {

    /**
     * The allowed values for showType; any other value makes create() return false.
     */
    public static final int GL_SHOW = 0;
    public static final int UI_SHOW = 1;

    /**
     * Starts as 1, which is UI_SHOW, so create() fetches text unless setShowType(GL_SHOW) is
     * called first.
     */
    private int showType = 1;
    private String measureProperties = null;
    private int propertyShape = -1;

    protected void init() {
        super.init();
        this.setType(SShape.ShapeType.SHAPE_MEASURE_PROPERTY);
    }

    public int getPropertyShape() {
        return propertyShape;
    }

    public void setPropertyShape(int propertyShape) {
        this.propertyShape = propertyShape;
    }

    public boolean create() {
        boolean result = true;
        int measureType = getMeasureType();
        int shapeId = getPropertyShape();
        float ax = getAnchorX();
        float ay = getAnchorY();
        // Needs an attached view, because getsView() is dereferenced without a null check.
        int nativeViewId = getsView().getNativeViewID();

        if (getShowStyle() == GL_SHOW) {
            int nativeAddr = MeasureNatives.createPropertyMeasure(shapeId, measureType, ax, ay, nativeViewId);

            if (Natives.nativeIDValid(nativeAddr)) {
                setsView(getsView());
                InitNative(nativeAddr);
                setID(nativeAddr);
                result = true;
            } else {
                result = false;
            }
        } else if (getShowStyle() == UI_SHOW) {
            // Volume requests are sent to the native query with the model code (105) instead of
            // 106.
            if (measureType == MEASURE_TYPE_MODEL_VOLUME) {
                measureProperties = MeasureNatives.getMeasureProperty(shapeId, MEASURE_TYPE_MODEL, nativeViewId);
            } else {
                measureProperties = MeasureNatives.getMeasureProperty(shapeId, measureType, nativeViewId);
            }
        } else {
            result = false;
        }
        super.create();
        return result;
    }

    public boolean delete() {
        super.delete();
        return false;
    }

    public int getShowStyle() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public String getMeasureProperties() {
        return measureProperties;
    }

    public void setMeasureProperties(String measureProperties) {
        this.measureProperties = measureProperties;
    }
}
