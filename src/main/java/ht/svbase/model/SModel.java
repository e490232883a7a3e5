/*
 * Mirrors a native model as a tree of SModel nodes, each with a native address, its bodies,
 * sub-models and a parent link; queries such as prototype ID, positions and bounding boxes go to
 * ModelGlu with that address. InitFromNative builds the Java sub-model tree from the native side
 * once, guarded by a dirty flag that markDirty sets again. Visibility, selection and transparency
 * changes start on this node and spread to the root shape set, body faces and edges, or sub-models
 * depending on the method.
 */
package ht.svbase.model;

import ht.svbase.base.SBoudingBox;
import ht.svbase.base.Vector3;
import ht.svbase.natives.ModelGlu;
import ht.svbase.views.SView;

import java.util.ArrayList;
import java.util.List;

public class SModel extends SShape {

    public static boolean m_isRetainProtoType = false;//是否保持原型ID

    private List<SBody> bodyArray = new ArrayList<SBody>();
    /**
     * Starts true so the first InitFromNative call loads sub-models.
     */
    private boolean dirty = true;

    private SModel parent = null;

    private List<SModel> subModelArray = new ArrayList<SModel>();

    public SShapeSet getRootShapSet() {
        return rootShapeSet;
    }

    public void setRootShapeSet(SShapeSet rootShapeSet) {
        this.rootShapeSet = rootShapeSet;
    }

    private SShapeSet rootShapeSet = null;
    public int getProtoTypeID() {
        // Always asks the native side; the value given to setProtoTypeID is kept in protoTypeID
        // but not returned here.
        return ModelGlu.nativeProtoTypeID(getNativeAddress());
    }

    public void setProtoTypeID(int protoTypeID) {
        this.protoTypeID = protoTypeID;
    }

    private int protoTypeID = -1;

    private Vector3 OriginalWorldPosition = null;

    public void setModelOriginalWorldPosition(float[] position) {
        this.OriginalWorldPosition = new Vector3(position[0], position[1], position[2]);
    }

    public Vector3 getModelOriginalWorldPosition() {
        // Filled once and cached: from the native model when the address is positive, otherwise a
        // default Vector3 that stays even if an address is set later.
        if (this.OriginalWorldPosition == null) {
            if (this.getNativeAddress() > 0) {
                float[] position = new float[3];
                ModelGlu.nativeGetModelOrignalPosition(position, 3, this.getNativeAddress());
                this.OriginalWorldPosition = new Vector3(position[0], position[1], position[2]);
            } else {
                this.OriginalWorldPosition = new Vector3();
            }
        }
        return OriginalWorldPosition;
    }


    public SModel() {
        super();
        init();
    }

    private void init() {
        setType(ShapeType.SHAPE_MODEL);
    }

    public void addBody(SBody body) {
        body.setModel(this);
        bodyArray.add(body);
    }

    public void addSubModel(SModel subModel) {
        subModel.setParent(this);
        subModelArray.add(subModel);
    }

    @Override
    public Object clone() {
        SModel copy = (SModel) super.clone();
        // Body copies go straight into the new list rather than through addBody, so their model
        // link is whatever SBody.clone gives them.
        List<SBody> newBodyArray = new ArrayList<SBody>();

        for (SBody body : bodyArray) {
            SBody bodyCopy = (SBody) body.clone();
            newBodyArray.add(bodyCopy);
        }
        copy.bodyArray = newBodyArray;
        // Starting from an empty list keeps the sub-model copies from being appended to any list
        // super.clone left in place; addSubModel also makes the copy their parent.
        copy.subModelArray = new ArrayList<SModel>();
        for (SModel m : subModelArray) {
            copy.addSubModel((SModel) m.clone());
        }

        return copy;
    }

    public List<SBody> getBodies() {
        return this.bodyArray;
    }

    public void InitFromNative() {
        // Runs only while dirty. subModelArray is not emptied first, so calling markDirty and then
        // this again appends new SModel objects beside the existing ones.
        if (this.dirty() == true) {
            this.setupSubModelsFromNative();
            this.dirty = false;
        }
    }


    private void setupSubModelsFromNative() {
        // Asks for the count, then fills an array of that many addresses; non-positive addresses
        // are skipped, and each child loads its own sub-models at once, giving a depth-first
        // build.
        int subModelCount = ModelGlu.nativeSubModelCount(this.getNativeAddress());
        long[] subModelAddresses = new long[subModelCount];
        ModelGlu.nativeGetSubModel(subModelAddresses, subModelCount, this.getNativeAddress());
        for (int i = 0; i < subModelCount; i++) {
            long subModelAddress = subModelAddresses[i];
            if (subModelAddress > 0) {
                SModel subModel = new SModel();
                subModel.setNativeAddress(subModelAddress);
                this.addSubModel(subModel);
                subModel.InitFromNative();
            }
        }

    }

    public boolean dirty() {
        return dirty;
    }

    //得到子模型
    public SModel GetModel(int id) {
        // Pre-order search: this model is checked before its sub-models, the first match wins, and
        // null means no model in this subtree has the id.
        if (this.getID() == id) {
            return this;
        } else {
            for (int i = 0; i < this.subModelArray.size(); i++) {
                SModel sm = subModelArray.get(i);
                SModel fsm = sm.GetModel(id);
                if (fsm != null) {
                    return fsm;
                }
            }
        }
        return null;
    }

    public SModel getParent() {
        return parent;
    }

    public List<SModel> getSubModels() {
        return subModelArray;
    }

    public boolean isAssemby() {
        return this.subModelArray.isEmpty() == false;
    }

    public void markDirty() {
        this.dirty = true;
    }

    public void setParent(SModel parent) {
        this.parent = parent;
    }

    public SBoudingBox getWorldBoudingBox() {
        // The native side fills six floats, minimum x, y, z then maximum x, y, z; a model without
        // a positive address gives null.
        if (this.getNativeAddress() > 0) {
            float[] box = new float[6];
            ModelGlu.nativeGetModelWorldBoundingBox(box, 6, this.getNativeAddress());
            Vector3 p3d_min = new Vector3(box[0], box[1], box[2]);
            Vector3 p3d_max = new Vector3(box[3], box[4], box[5]);
            return new SBoudingBox(p3d_min, p3d_max);
        }
        return null;
    }

    public static SBoudingBox getTotalWorldBoudingBox(SView view) {
        if (view != null) {
            float[] box = new float[6];
            ModelGlu.nativeGetTotalWorldBoundingBox(box, 6, view.getNativeViewID());
            Vector3 p3d_min = new Vector3(box[0], box[1], box[2]);
            Vector3 p3d_max = new Vector3(box[3], box[4], box[5]);
            return new SBoudingBox(p3d_min, p3d_max);
        }
        return null;
    }

    public Vector3 getModelWorldPosition() {
        // Unlike the original position this is fetched anew on every call, and a default Vector3
        // is returned when there is no address.
        Vector3 v = new Vector3();
        if (this.getNativeAddress() > 0) {
            float[] array = new float[3];
            ModelGlu.nativeGetModelPosition(array, 3, this.getNativeAddress());
            v = new Vector3(array[0], array[1], array[2]);
            return v;
        }
        return v;
    }

    /**
     * The root shape set receives only isVisible, and sub-models are updated only when
     * outSideVisible is true.
     */
    @Override
    public void setVisible(boolean isVisible, boolean outSideVisible) {
        super.setVisible(isVisible, outSideVisible);
        if (this.rootShapeSet != null) {
            this.rootShapeSet.setVisible(isVisible);
        }
        if (outSideVisible) {
            for (SModel model : getSubModels()) {
                if (model != null) {
                    model.setVisible(isVisible, outSideVisible);
                }
            }
        }
    }

    @Override
    public void setVisible(boolean isVisible) {
        super.setVisible(isVisible);
        this.setVisible(isVisible, true);
    }

    /**
     * Sets alpha on every face and edge of each body but not on rootShapeSet; sub-models follow
     * only when includeOutSide is true.
     */
    public void setTransparent(float alpha, boolean includeOutSide) {
        super.setTransparent(alpha);
        for (SBody body : this.getBodies()) {
            for (SFace sface : body.getFaces()) {
                sface.setTransparent(alpha);
            }
            for (SEdge sedge : body.getEdges()) {
                sedge.setTransparent(alpha);
            }
        }
        if (includeOutSide) {
            for (SModel model : this.getSubModels()) {
                model.setTransparent(alpha, includeOutSide);
            }
        }
    }


    @Override
    public void setSelected(boolean isSelected) {
        super.setSelected(isSelected);
        if (this.rootShapeSet != null) {
            this.rootShapeSet.setSelected(isSelected);
        }
        // Unlike visibility, selection always reaches every sub-model.
        for (SModel model : getSubModels()) {
            model.setSelected(isSelected);
        }
    }

    public void clear() {
        // Zeroing the address makes the native-backed getters take their fallbacks, such as a null
        // bounding box; bodies and sub-models stay in their lists.
        this.setNativeAddress(0);
        for (SBody body : this.bodyArray) {
            body.clear();
        }
        for (SModel model : this.subModelArray) {
            model.clear();
        }
    }
}
