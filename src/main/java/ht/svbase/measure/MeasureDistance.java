/*
 * Distance measurement between two picked shapes. Two extra anchor shapes are used only for
 * face-to-face distance. create() picks one of two native calls based on measureType, keeps the
 * returned ID, and then hands off to Measure.create() for registration and metadata. The stored
 * points and shape types are plain data held for callers; create() does not read them.
 */
package ht.svbase.measure;

import ht.svbase.base.Vector3;
import ht.svbase.model.SShape;
import ht.svbase.natives.MeasureNatives;
import ht.svbase.natives.Natives;
import ht.svbase.util.Log;

public class MeasureDistance extends Measure {
    /**
     * Read only when measureType is MEASURE_TYPE_FACE_FACE_DISTANCE; otherwise they stay -1 and
     * are ignored.
     */
    private int fristAnChorShape = -1;
    private int secondAnChorShape = -1;
    private int firstShape = -1;
    private int secondShape = -1;
    /**
     * These are null until set, and create() does not use them.
     */
    private Vector3 firstPnt = null;
    private Vector3 secondPnt = null;

    private SShape.ShapeType firstShapeType;
    private SShape.ShapeType secondShapeType;

    public int getFristAnChorShape() {
        return fristAnChorShape;
    }

    public void setFristAnChorShape(int fristAnChorShape) {
        this.fristAnChorShape = fristAnChorShape;
    }

    public int getSecondAnChorShape() {
        return secondAnChorShape;
    }

    public void setSecondAnChorShape(int secondAnChorShape) {
        this.secondAnChorShape = secondAnChorShape;
    }

    protected void init() {
        super.init();
        this.setType(SShape.ShapeType.SHAPE_MEASURE_DISTANCE);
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

    public Vector3 getFirstPnt() {
        return firstPnt;
    }

    public void setFirstPnt(Vector3 firstPnt) {
        this.firstPnt = firstPnt;
    }

    public Vector3 getSecondPnt() {
        return secondPnt;
    }

    public void setSecondPnt(Vector3 secondPnt) {
        this.secondPnt = secondPnt;
    }

    /**
     * 获取第一个选择几何对象类型。
     * @return
     */
    public SShape.ShapeType getFirstShapeType() {
        return firstShapeType;
    }

    public void setFirstShapeType(SShape.ShapeType firstShapeType) {
        this.firstShapeType = firstShapeType;
    }

    /**
     * 获取第二个选择的几何对象类型。
     * @return
     */
    public SShape.ShapeType getSecondShapeType() {
        return secondShapeType;
    }

    public void setSecondShapeType(SShape.ShapeType secondShapeType) {
        this.secondShapeType = secondShapeType;
    }

    /**
     * Needs an attached view, because getsView() is dereferenced directly. If the native ID is not
     * valid it returns false without showing a message, unlike MeasureAngle.
     */
    public boolean create() {
        boolean result = true;
        int measureType = getMeasureType();

        int firstShapeId = getFirstShape();
        int secondShapeId = getSecondShape();
        float ax = getAnchorX();
        float ay = getAnchorY();
        int nativeViewId = getsView().getNativeViewID();
        int nativeAddr;

        // 面面距离需要额外传入锚点形状
        if (measureType == MEASURE_TYPE_FACE_FACE_DISTANCE)
            nativeAddr = MeasureNatives.createFaceDistanceMeasure(firstShapeId, secondShapeId,
                    getFristAnChorShape(), getSecondAnChorShape(), measureType,
                    ax, ay, nativeViewId);
        else {
            // All other distance codes go through the generic call without anchor shapes; for
            // example, MEASURE_TYPE_PNT_LINE_DISTANCE (2) ends up here.
            nativeAddr = MeasureNatives.createDistanceMeasure(firstShapeId, secondShapeId, measureType,
                    ax, ay, nativeViewId);
        }

        // On success, InitNative resolves the native address from the ID, and setID records the ID
        // that delete() later uses to remove the native shape.
        if (Natives.nativeIDValid(nativeAddr)) {
            setsView(getsView());
            InitNative(nativeAddr);
            setID(nativeAddr);
            result = true;
            Log.Err("创建成功");
        } else {
            result = false;
        }
        super.create();
        return result;
    }

    public boolean delete() {
        return super.delete();
    }
}
