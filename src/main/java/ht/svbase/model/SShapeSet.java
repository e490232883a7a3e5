/*
 * Assembly-tree node that is itself a shape: it holds child nodes, owned shape objects and a
 * separate list of shape ids. addChild links children through parent, while addShape links shapes
 * through parentCADNode, which is the link SShape follows upward when selecting or showing. The
 * setVisible and setSelected overrides cascade downward. Each is guarded by comparing current
 * native state, so the upward and downward calls stop.
 */
package ht.svbase.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 装配树节点
 */
public class SShapeSet extends SShape {

    /**
     * 装配树节点名称
     */
    private String name = "";
    /**
     * SET类型
     */
    private int setType = -1;
    /**
     * 该节点下的子节点
     */
    private List<SShapeSet> children = null;
    /**
     * 该节点下的图元对象
     */
    private List<SShape> shapes = null;
    /**
     * 该节点下的图元集合的数据ID
     */
    private List<Integer> shapeIds = null;
    /**
     * 装配树上节点的父亲节点
     */
    private SShapeSet parent;

    /**
     * 底层SET节点
     */
    public SShapeSet() {
        super();
        // All three lists start empty, not null, so the cascades and add methods can iterate and
        // append without checks.
        children = new ArrayList<SShapeSet>();
        shapes = new ArrayList<SShape>();
        shapeIds = new ArrayList<>();
    }

    /**
     * 取得SET类型
     */
    public int getSetType() {
        return setType;
    }

    /**
     * 设置SET类型
     */
    public void setSetType(int setType) {
        this.setType = setType;
    }

    /**
     * 取得子节点
     */
    public List<SShapeSet> getChild() {
        return children;
    }

    /**
     * 添加子节点
     */
    public void addChild(SShapeSet child) {
        // Nulls are ignored and duplicates are not checked, so the same child can be added twice.
        // The child's parentCADNode is left unchanged.
        if (child != null) {
            child.setParent(this);
            children.add(child);
        }
    }

    /**
     * 取得装配树上的父亲节点
     */
    public SShapeSet getParent() {
        return parent;
    }

    /**
     * 设置装配树上的父亲节点
     */
    public void setParent(SShapeSet parent) {
        this.parent = parent;
    }

    /**
     * 取得图元列表
     */
    public List<SShape> getShapes() {
        return shapes;
    }

    /**
     * 设置图元列表
     */
    public void setShapes(List<SShape> shapes) {
        // The list is used as given; its shapes do not get this node as their parentCADNode.
        this.shapes = shapes;
    }

    /**
     * 添加一个底层图元
     */
    public void addShape(SShape shape) {
        // Ignores null. Sets the back-link so that selecting or showing the shape reaches this
        // node.
        if (shape != null) {
            shape.setParentCADNode(this);
            shapes.add(shape);
        }
    }

    /**
     * 判断是否包含当前图元
     */
    public boolean contains(SShape shape) {
        return (shape != null && shapes.contains(shape));
    }

    /**
     * 为树节点添加关联的图形
     */
    public void addShapeID(int shapeID) {
        // Ids of zero or below are ignored; duplicates are kept.
        if (shapeID > 0) {
            shapeIds.add(Integer.valueOf(shapeID));
        }
    }

    /**
     * 取得关联图元的id列表
     */
    public List<Integer> getShapeIds() {
        return shapeIds;
    }

    /**
     * 设置图元id
     */
    public void setShapeIds(List<Integer> shapeIds) {
        this.shapeIds = shapeIds;
    }

    /**
     * 设置所有子节点的visible状态
     */
    @Override
    public void setVisible(boolean visible) {
        // The whole cascade runs only when this node's own state differs, so an already visible
        // node does not reach hidden children. Each child already in the target state is skipped,
        // which also stops the call a shape sends back up to this node.
        if (super.isVisible() != visible) {
            super.setVisible(visible);
            for (SShape shape : shapes) {
                if (shape.isVisible() != visible)
                    shape.setVisible(visible);
            }
            for (SShapeSet sshapeset : children) {
                if (sshapeset.isVisible() != visible) {
                    sshapeset.setVisible(visible);
                }
            }
        }
    }

    /**
     * 设置节点的选中状态
     */
    @Override
    public void setSelected(boolean selected) {
        // The same guarded cascade, applied to selection.
        if (super.isSelected() != selected) {
            super.setSelected(selected);
            for (SShape shape : shapes) {
                if (shape.isSelected() != selected)
                    shape.setSelected(selected);
            }
            for (SShapeSet sshapeset : children) {
                if (sshapeset.isSelected() != selected) {
                    sshapeset.setSelected(selected);
                }
            }
        }
    }
}
