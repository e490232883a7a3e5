/*
 * Wraps one native shape, addressed by nativeAddress together with the integer code of its
 * ShapeType. Nearly every getter and setter forwards both values to ShapeGlu, so the address and
 * type must be set before use. Properties are fetched lazily through the attached SView and then
 * cached. Selection and visibility changes go first to the native shape, then to the view by id,
 * then up to the parent SShapeSet, whose own overrides cascade back down.
 */
package ht.svbase.model;

import ht.svbase.natives.ShapeGlu;
import ht.svbase.natives.ShapeNatives;
import ht.svbase.natives.ViewNatives;
import ht.svbase.views.SView;

/**
 * 底层图元基类
 */
public abstract class SShape implements SObject, Cloneable {

    /**
     * 底层图元枚举类型
     */
    public enum ShapeType {
        /**
         * The native calls receive the getValue codes, not ordinals, so the codes are not
         * contiguous and the order of the constants can change freely, but no code may change.
         */
        CURVE_ELLIPSE(8), // 椭圆
        CURVE_HYPERBOLA(11), // 双曲线
        CURVE_LINE(9), // 直线
        CURVE_NURBSCURVE(10), // NURBS 曲线
        CURVE_PARABOLA(12), // 抛物线
        CURVE_POLYLINE(7), // 折线
        CURVE_UNKNOWN(6), // 未知线
        SHAPE_AXIS_HANDLE(303), // 坐标轴Handle
        SHAPE_BASE(1000), // 基础图元
        SHAPE_COORDINATE(-1), // 图元坐标系
        SHAPE_FEATURE_COORDINATE(-2), // 基准坐标系
        SHAPE_POINT(0), // 点
        SHAPE_BODY(3), // 实体
        SHAPE_EDGE(1), // 线框
        SHAPE_FACE(2), // 面
        SHAPE_MODEL(4), // 模型
        SHAPE_NOTE(5), // 标注
        SHAPE_HANDLE(300), // 用于操作的图元
        SHAPE_MEASURE_BASE(50), // 测量基类
        SHAPE_MEASURE_DISTANCE(51), // 距离测量
        SHAPE_MEASURE_ANGLE(52), // 角度测量
        SHAPE_MEASURE_PROPERTY(53), // 物性测量
        SHAPE_PLANE_HANDLE(302), // 平面Handle
        SHAPE_POINT_HANDLE(301), // 点Handle
        SHAPE_NOTE_BASE(200), // 批注上的3d图形基类
        SHAPE_TEXT_NOTE(202), // 三维文字批注
        SHAPE_VOICE_NOTE(201), // 语音批注
        SHAPE_SEQUENCE_NUMBER_NOTE(203), // 批注序号点
        SHAPE_THREED_GESTURE_NOTE(204),// 手势批注
        SHAPE_COMMON_NOTE(299); // 带序号的note

        private final int value;

        private ShapeType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 底层图元对应的native地址
     */
    private long nativeAddress = 0;

    /**
     * 图元属性
     */
    public SProperties properties;
    /**
     * 图元父亲CADNode节点
     */
    private SShapeSet parentCADNode;
    /**
     * 底层图元类型
     */
    private ShapeType type;

    /**
     * View the shape belongs to. While it is null, getProperties can only return a cached value,
     * and the view-side steps in selection, visibility and setInitColor are skipped.
     */
    private SView sView;

    /**
     * A new shape has nativeAddress 0 until setNativeAddress is called, so native calls made
     * before that receive 0.
     */
    public SShape() {
        // 默认初始化shape的type
        type = ShapeType.SHAPE_BASE;
    }

    public SView getsView() {
        return sView;
    }

    public void setsView(SView sView) {
        this.sView = sView;
    }

    /**
     * Shallow copy: the clone keeps the same nativeAddress, type, view, properties and parent
     * node, so changes made through either object reach the same native shape. Returns null if the
     * copy throws.
     */
    @Override
    public Object clone() {
        SShape shape = null;
        try {
            shape = (SShape) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return shape;
    }

    /**
     * 取得图元透明度
     */
    public float getAlpha() {
        return ShapeGlu.nativeAlpha(nativeAddress, type.getValue());
    }

    /**
     * 取得图元的颜色
     */
    public SColor getColor() {
        // The array is preset to opaque light grey (0.8, 0.8, 0.8, 1.0). Any slot the native call
        // does not write keeps that value.
        float[] rgb = new float[4];
        rgb[0] = 0.8f;
        rgb[1] = 0.8f;
        rgb[2] = 0.8f;
        rgb[3] = 1.0f;
        ShapeGlu.nativeColor(rgb, nativeAddress, type.getValue());
        return new SColor(rgb);
    }

    /**
     * 取得图元id
     */
    @Override
    public int getID() {
        return ShapeGlu.nativeId(nativeAddress, type.getValue());
    }

    /**
     * 取得图元名称
     */
    @Override
    public String getName() {
        return ShapeGlu.nativeName(nativeAddress, type.getValue());
    }

    /**
     * 取得图元属性
     */
    public SProperties getProperties() {
        // Loaded once from the view and then cached; later calls return the cached object without
        // asking the view again. With no view and no cache, the result is null.
        if (properties == null && sView != null) {
            properties = ViewNatives.getShapeProperties(this, sView.getNativeViewID());
        }
        return properties;
    }

    /**
     * 取得图元属性
     */
    public String getPropertyFast(String name) {
        // A null name returns null without making a native call.
        if (name != null) {
            return ShapeGlu.nativeGetPropertyFast(name, nativeAddress, type.getValue());
        }
        return null;
    }

    /**
     * 取得图元类型
     */
    public ShapeType getType() {
        return type;
    }

    /**
     * 判断图元是否被选中
     */
    public boolean isSelected() {
        return ShapeGlu.nativeSelected(nativeAddress, type.getValue());
    }

    public boolean isVisible() {
        return ShapeGlu.nativeVisible(nativeAddress, type.getValue());
    }

    public void setColor(float[] rgb) {
        setColor(new SColor(rgb));
    }

    /**
     * 设置颜色
     */
    public void setColor(SColor color) {
        // A null color is ignored.
        if (color != null) {
            ShapeGlu.nativeSetColor(color.R, color.G, color.B, color.A, nativeAddress,
                    type.getValue());
        }
    }

    /**
     * 设置图元id
     */
    public void setID(int id) {
        ShapeGlu.nativeSetId(id, nativeAddress, type.getValue());
    }

    /**
     * 设置图元名称
     */
    public void setName(String name) {
        if (name != null) {
            ShapeGlu.nativeSetName(name, nativeAddress, type.getValue());
        }
    }

    /**
     * 设置图元选中状态 点击时候调用
     */
    public void setSelected(boolean selected) {
        // Native state is set first, then the model view is told by id (getID reads the native
        // id), then the parent node. Example: selecting one shape calls parent.setSelected(true).
        // The parent's override skips this shape, which is already selected natively, but selects
        // every sibling shape and child node that is not yet selected.
        ShapeGlu.nativeSetSelected(selected, nativeAddress, type.getValue());
        if (selected) {
            if (sView != null) {
                sView.getModelView().selectShape(getID());
            }
        } else {
            if (sView != null) {
                sView.getModelView().unSelectShape(getID());
            }
        }
        if (getParentCADNode() != null) {
            getParentCADNode().setSelected(selected);
        }
    }

    /**
     * 设置图元类型
     */
    public void setType(ShapeType type) {
        this.type = type;
    }

    /**
     * Writes the alpha that getAlpha reads back.
     */
    public void setTransparent(float transparent) {
        ShapeGlu.nativeSetAlpha(transparent, nativeAddress, type.getValue());
    }

    public void setVisible(boolean visible) {
        // As with selection, the view is told by id; showing a shape also shows its parent
        // node.
        ShapeGlu.nativeSetVisible(visible, nativeAddress, type.getValue());
        if (sView != null) {
            ShapeNatives.setShapeVisiable(getID(), visible, sView.getNativeViewID());
        }
        // Hiding never reaches the parent. Showing a shape while its parent is hidden makes the
        // parent's override show all of its shapes and child nodes as well.
        if (visible && getParentCADNode() != null)
            getParentCADNode().setVisible(visible);
    }

    public void setVisible(boolean visible, boolean relSub) {
        if (relSub) {
            // relSub picks the native call that also applies to sub-items. The parent node still
            // receives only the plain setVisible, and only when the shape is shown.
            ShapeGlu.nativeSetVisibleRelSub(visible, nativeAddress, type.getValue());
        } else {
            ShapeGlu.nativeSetVisible(visible, nativeAddress, type.getValue());
        }
        if (sView != null) {
            ShapeNatives.setShapeVisiable(getID(), visible, relSub, sView.getNativeViewID());
        }
        if (visible && getParentCADNode() != null)
            getParentCADNode().setVisible(visible);
    }

    public SShapeSet getParentCADNode() {
        return parentCADNode;
    }

    public void setParentCADNode(SShapeSet parentCADNode) {
        this.parentCADNode = parentCADNode;
    }

    /**
     * Only the view is told, by id; with no view attached the call does nothing.
     */
    public void setInitColor(SColor color) {
        if (sView != null)
            ShapeNatives.setInitColor(getID(), color, sView.getNativeViewID());
    }

    public long getNativeAddress() {
        return nativeAddress;
    }

    public void setNativeAddress(long nativeAddress) {
        this.nativeAddress = nativeAddress;
    }
}
