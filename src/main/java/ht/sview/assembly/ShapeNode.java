/*
 * Tree node for a model structure. Each node holds an id, name, type, display flags and an
 * arbitrary data object, plus a child list and a link back to its parent. addChild is the only
 * method that links both directions; the remove and clear methods edit only the child list and
 * leave parent links as they are. Depth and ancestry are computed by walking the parent chain
 * recursively, so the links must form no cycle. isSelected reads selection from the data object
 * according to the node type.
 */
package ht.sview.assembly;

import ht.svbase.model.SShape;
import ht.svbase.model.SShapeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Define a module tree node.
 */
public class ShapeNode {

    /**
     * Live list returned by getChildren, so edits made by callers change the tree directly.
     */
    private List<ShapeNode> children = new ArrayList<ShapeNode>();


    /**
     * These defaults change only through the constructor and the setters; sequence stays -1 until
     * setSequence is called.
     */
    private int nodeId = -1;
    private String name = "noName";
    private int sequence = -1;
    private NodeType nodeType = NodeType.Undefine;

    private boolean visible = true;
    private boolean locked = false;
    private boolean hidden = false;
    private boolean selectable = true;
    private ShapeNode parent = null;

    /**
     * Payload read by isSelected: expected to be an SShape for Model nodes and an SShapeSet for
     * Sketch nodes.
     */
    private Object data;

    public ShapeNode(int nodeId, String name, NodeType nodeType, Object data) {
        this.nodeId = nodeId;
        this.name = name;
        this.nodeType = nodeType;
        this.data = data;
    }

    /**
     * Duplicates are ignored; contains uses equals, which this class does not override, so the
     * check is by identity. A node already under another parent is re-parented without being
     * removed from the old parent's list.
     */
    public void addChild(ShapeNode node) {
        if(!children.contains(node)) {
            children.add(node);
            node.setParent(this);
        }
    }

    public void clearChildren() {
        children.clear();
    }

    public List<ShapeNode> getChildren() {
        return children;
    }

    public int getSequence() {
        if(sequence == -1) {
        }
        return sequence;
    }

    /**
     * Counts the edges to the root: a root is 0, its child 1, a grandchild 2.
     */
    public int getDepth() {
        return parent == null ? 0 : parent.getDepth() + 1;
    }

    public Object getData() {
        return data;
    }

    public ShapeNode getParent() {
        return parent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isLeaf() {
        return children.size() < 1;
    }

    /**
     * The walk starts at the parent, so a node is never its own ancestor, and a root returns false
     * for any argument. When a parent exists, node must be non-null.
     */
    public boolean hasAncestor(ShapeNode node) {
        return parent == null ? false : node.equals(parent) ? true : parent.hasAncestor(node);
    }

    /**
     * 获取当前节点是否是可见的，即要考虑所有的父节点中是否有隐藏了的。
     * @return 返回是否可见
     */
    public boolean isEffectivelyVisible() {
        if(parent == null) {
            return !hidden;
        } else {
            return parent.isHidden() ? parent.isEffectivelyVisible() : true;
        }
    }

    public boolean isRoot() {
        return parent == null;
    }

    /**
     * Model and Sketch nodes cast data to SShape or SShapeSet and would throw ClassCastException
     * on any other payload. Null data and every other node type give false.
     */
    public boolean isSelected() {
        boolean selected = false;

        if(data != null) {
            if(this.getNodeType() == NodeType.Model)
                selected = ((SShape) data).isSelected();

            if(this.getNodeType() == NodeType.Sketch)
                selected = ((SShapeSet) data).isSelected();
        }

        return selected;
    }

    public boolean isSelectable() {
        return selectable;
    }

    /**
     * Only the first equal entry is removed. The removed node keeps its parent link, so getDepth
     * and hasAncestor still see the old parent.
     */
    public void removeChild(ShapeNode node) {
        if(children.contains(node)) {
            children.remove(node);
        }
    }

    public void removeChildAt(int pos) {
        // Throws IndexOutOfBoundsException if pos is outside 0..size-1; the removed node's parent
        // link is left unchanged.
        children.remove(pos);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setParent(ShapeNode parent) {
        this.parent = parent;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public NodeType getNodeType() {
        return nodeType;
    }

    public void setNodeType(NodeType nodeType) {
        this.nodeType = nodeType;
    }

    public int getNodeId() {
        return nodeId;
    }

    public void setNodeId(int nodeId) {
        this.nodeId = nodeId;
    }

    /**
     * Model is -1 and Undefine is 0, the default for new nodes; getValue returns these codes.
     */
    public enum NodeType {
        Model(-1), Undefine(0), Sketch(1), GeometricalSet(2), Point(3), Plane(4), Line(5), Curve(6), Circle(7),
        Surface(8), Nurbs(9), AbsoluteAxis(10), Origin(11), HDirection(12), VDirection(13),
        Constraints(14), Parallelism(15), Angle(16), Coincidence(17), Perpendicularity(18);

        private final int value;

        NodeType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

}
