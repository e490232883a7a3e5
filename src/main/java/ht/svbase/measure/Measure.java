/*
 * Base type for the measurement annotations placed on a model view. It holds a measurement type
 * code, an anchor position and identity metadata: a GUID, a creation time and an author, all
 * filled in at construction. Each subclass shown sets its own shape type in init(), builds the
 * native measurement, stores the returned ID, and then calls create() here. That call registers
 * the object with the view's native object manager and writes the metadata onto the native note.
 * delete() undoes the registration, removes the native shape and resets the ID to -1. create,
 * delete and InitNative do nothing until a view has been attached.
 */
package ht.svbase.measure;

import android.os.Build;

import ht.svbase.model.SShape;
import ht.svbase.model.SShapeSet;
import ht.svbase.model2d.Vector2;
import ht.svbase.natives.MeasureNatives;
import ht.svbase.natives.Natives;
import ht.svbase.natives.ShapeNatives;
import ht.svbase.util.TimerHelper;
import ht.svbase.views.SView;

import java.util.Date;
import java.util.UUID;

public class Measure extends SShapeSet {

    /**
     * Measurement type codes. The distance sub-kinds 1–8 and the angle kinds 50–52 are kept in the
     * same measureType field as the codes in the 100 range, and subclasses pass the value to the
     * native layer unchanged.
     */
    public final static int MEASURE_TYPE_BASE = 0;
    public static final int MEASURE_TIPS_CANCLE = 500;
    public static final int MEASURE_SHOW_RESULT = 501;
    public final static int MEASURE_TYPE_PNT_COORD = 100;
    public final static int MEASURE_TYPE_LENGTH = 101;
    public final static int MEASURE_TYPE_ARC = 102;
    public final static int MEASURE_TYPE_CIRCLE = 103;
    public final static int MEASURE_TYPE_HOLE = 104;
    public final static int MEASURE_TYPE_MODEL = 105;
    public final static int MEASURE_TYPE_MODEL_VOLUME = 106;
    public final static int MEASURE_TYPE_DISTANCE = 107;
    public final static int MEASURE_TYPE_PNT_PNT_DISTANCE = 1;
    public final static int MEASURE_TYPE_PNT_LINE_DISTANCE = 2;
    public final static int MEASURE_TYPE_PNT_FACE_DISTANCE = 3;
    public final static int MEASURE_TYPE_LINE_LINE_DISTANCE = 4;
    public final static int MEASURE_TYPE_LINE_FACE_DISTANCE = 5;
    public final static int MEASURE_TYPE_FACE_FACE_DISTANCE = 6;
    public final static int MEASURE_TYPE_POINT_MULTIPOINT_DISTANCE = 7;
    public final static int MEASURE_TYPE_SUM_DISTANCE = 8;

    public static int MEASURE_TYPE_LINE_LINE_ANGLE = 50;
    public static int MEASURE_TYPE_FACE_FACE_ANGLE = 51;
    public static int MEASURE_TYPE_LINE_FACE_ANGLE = 52;

    /**
     * Codes for the picked geometry and the role it plays: first shape, second shape, or a single
     * shape.
     */
    public static final int MEASURE_FRIST_SHAPE_PNT = 1;
    public static final int MEASURE_FRIST_SHAPE_LINE = 2;
    public static final int MEASURE_FRIST_SHAPE_FACE = 3;
    public static final int MEASURE_SECOND_SHAPE_PNT = 4;
    public static final int MEASURE_SECOND_SHAPE_LINE = 5;
    public static final int MEASURE_SECOND_SHAPE_FACE = 6;
    public static final int MEASURE_SHAPE_PNT = 7;
    public static final int MEASURE_SHAPE_LINE = 8;
    public static final int MEASURE_SHAPE_FACE = 9;
    public static final int MEASURE_SHAPE_ARC = 10;
    public static final int MEASURE_SHAPE_HOLE = 11;
    public static final int MEASURE_SHAPE_MODEL = 12;

    /**
     * Note kinds take the codes 150–155, apart from the measurement codes above.
     */
    public static final int MEASURE_TEXT_NOTE = 150;
    public static final int MEASURE_VOICE_NOTE = 151;
    public static final int MEASURE_CT_TEXT_NOTE = 152;
    public static final int MEASURE_SEQUENCE_NUMBER_NOTE = 153;
    public static final int MEASURE_THREED_GESTURE_NOTE = 154;
    public static final int MEASURE_COMMON_NOTE = 155;

    public static final int WALKTHROUGH_TIPS = 32; // 漫游提示
    public static final int PUTBOX_TIPS = 33; // 剖切提示

    /**
     * Holds one of the MEASURE_TYPE_* codes. Subclasses pass it to the native create calls, and
     * MeasureManager filters and removes objects by it.
     */
    private int measureType; // 当前测量类型
    /**
     * Anchor coordinates, passed to the native create calls together with the shape IDs.
     */
    private float anchorX;
    private float anchorY;
    /**
     * Stays -1 until it is set. It is kept apart from getID(), which holds the ID returned by the
     * native create call.
     */
    private int nativeShapeId = -1;

    private String guid = null;
    private Date createDate = null;
    private String author = ""; // 测量人

    public Measure() {
        init();
    }

    public int getMeasureType() {
        return measureType;
    }

    public void setMeasureType(int measure_type) {
        this.measureType = measure_type;
    }

    /**
     * Runs from the constructor. Subclasses override it to call super.init() first and then set
     * their own shape type, so the subclass type is the one that remains. The author defaults to
     * the device model string, which removeMeauresByAuthor later compares against.
     */
    protected void init() {
        setCreateDate(new Date());
        setGUID(UUID.randomUUID().toString());
        this.setType(SShape.ShapeType.SHAPE_MEASURE_BASE);
        setAuthor(Build.MODEL);
    }

    public float getAnchorX() {
        return anchorX;
    }

    public void setAnchorX(float anchorX) {
        this.anchorX = anchorX;
    }

    public float getAnchorY() {
        return anchorY;
    }

    public void setAnchorY(float anchorY) {
        this.anchorY = anchorY;
    }

    /**
     * Attaches the metadata to the native note after a subclass has obtained a native ID. It
     * returns true even when there is no view or the ID is not valid, so each subclass works out
     * its own result before calling it.
     */
    public boolean create() {
        SView sView = getsView();
        if (sView == null) {
            return true;
        }
        int nativeId = getID();

        // Registers this object under its native ID only when nothing is registered there yet, so
        // a second call to create neither replaces nor duplicates the entry.
        if (Natives.nativeIDValid(nativeId)) {
            if (sView.getModelView().getNativeObjectManager()
                    .getShape(nativeId) == null)
                sView.getModelView().getNativeObjectManager()
                        .addShape(nativeId, this);
            ShapeNatives.SetNoteProperty("Guid", this.getGUID(), nativeId,
                    getsView().getNativeViewID());
            ShapeNatives.SetNoteProperty("UserName", this.getAuthor(),
                    nativeId, getsView().getNativeViewID());
            // The creation time is stored as text in year-month-day order, with a 24-hour
            // hours:minutes:seconds time.
            ShapeNatives.SetNoteProperty(
                    "CreateTime",
                    TimerHelper.getStringFromDate(this.getCreateDate(),
                            "yyyy-MM-dd HH:mm:ss"), nativeId, getsView()
                            .getNativeViewID());

        }
        return true;
    }

    /**
     * Order matters here. The manager and selector entries are removed using the current ID before
     * setID(-1) erases it. The native shape is removed only if that ID passes nativeIDValid.
     */
    public boolean delete() {
        SView sView = getsView();

        if (sView == null)
            return true;
        sView.getModelView().getNativeObjectManager().removeShape(getID());
        sView.getSelector().removeShape(this);

        if (Natives.nativeIDValid(getID()))
            ShapeNatives.RemoveShape(getID(), sView.getNativeViewID());
        setID(-1);

        return true;
    }

    public void editText(String text) {
    }

    /**
     * Removes only the native shape. The manager registration and the ID are left as they are, and
     * the check is id > 0 rather than nativeIDValid.
     */
    public void clear() {
        int id = getID();
        if (id > 0 && getsView() != null)
            ShapeNatives.RemoveShape(id, getsView().getNativeViewID());
    }

    /**
     * Looks up the native memory address for the given native ID and stores it on this object. It
     * does nothing when no view is attached.
     */
    public void InitNative(int nativeId) {
        SView sView = getsView();
        if (sView == null)
            return;
        long nativeShape = ShapeNatives.getShapeNativeAddress(nativeId,
                sView.getNativeViewID());
        this.setNativeAddress(nativeShape);
    }

    public int getNativeShapeId() {
        return nativeShapeId;
    }

    public void setNativeShapeId(int nativeShapeId) {
        this.nativeShapeId = nativeShapeId;
    }

    public String getGUID() {
        return guid;
    }

    public void setGUID(String GUID) {
        this.guid = GUID;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * Needs an attached view, because getsView() is dereferenced without a null check.
     */
    public void updateImagePos(Vector2 imagePos) {
        MeasureNatives.updateMeasureImagePos(imagePos, getID(), this.getsView()
                .getNativeViewID());
    }
}
