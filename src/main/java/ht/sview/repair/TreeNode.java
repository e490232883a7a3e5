/*
 * Holds one row of the repair list tree, linked to its parent and children. kind, taken from
 * NodeType, tells callers how to cast the untyped data payload. hasChildren is derived from the
 * child list whenever the constructor or setChildren stores one, and setHasChildren can override
 * it.
 */
package ht.sview.repair;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class TreeNode {
	private int group;
	private String title;
	private LinkedList<TreeNode> children = new LinkedList<TreeNode>();
	private Map<Integer, TreeNode> childMap = new HashMap<Integer, TreeNode>();
	private boolean checkable;
	private boolean hasChildren;
	private TreeNode parent;
	/**
	 * Stays -1 when the five-argument constructor is used, matching no NodeType constant.
	 */
	public int kind = -1;
	private int index;
	public Object data;

	public TreeNode(int group, String title, LinkedList<TreeNode> children,
			boolean checkable, int index) {
		super();
		this.group = group;
		this.title = title;
		this.children = children;
		if (children != null && children.size() > 0)
			hasChildren = true;
		else
			hasChildren = false;
		this.checkable = checkable;
		this.index = index;
		this.kind = -1;
	}

	/**
	 * Plain int codes, so kind accepts any value; -1 marks an untyped node.
	 */
	public class NodeType {
		public static final int PART = 1;
		public static final int PROBLEM = 2;
		public static final int RELATION = 3;
		public static final int PART_ITEM = 4;

		public static final int ASSOCIATED_PART = 5;
		public static final int ASSOCIATED_ANIM = 6;
		public static final int ASSOCIATED_PIC = 7;
		public static final int IMAGE = 8;

		public static final int ALL_HOTSPOT = 9;
		public static final int HOTSPOT = 10;
	}

	public TreeNode(int group, String title, LinkedList<TreeNode> children,
			boolean checkable, int index, int kind, Object data) {
		// The basic constructor resets kind to -1, so kind and data must be assigned after it.
		this(group, title, children, checkable, index);
		this.kind = kind;
		this.data = data;
	}

	public int getKind() {
		return kind;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
	


	public boolean hasChildren() {
		return hasChildren;
	}

	public void setHasChildren(boolean hasChildren) {
		this.hasChildren = hasChildren;
	}

	public TreeNode getParent() {
		return parent;
	}

	public void setParent(TreeNode parent) {
		this.parent = parent;
	}

	public int getGroup() {
		return group;
	}

	public void setGroup(int group) {
		this.group = group;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public LinkedList<TreeNode> getChildren() {
		// Returns the stored list itself, so adding to it does not refresh hasChildren.
		return children;
	}

	public void setChildren(LinkedList<TreeNode> children) {
		this.children = children;
		if (children != null && children.size() > 0)
			hasChildren = true;
		else
			hasChildren = false;
	}

	public boolean isCheckable() {
		return checkable;
	}

	public void setCheckable(boolean checkable) {
		this.checkable = checkable;
	}

}
