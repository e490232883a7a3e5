/*
 * Flattens a tree of TreeNode items into the inherited nodes list for a property list view.
 * addVisibleNode inserts each node and then its qualifying children at the moving insertIndex.
 * showSubtree and showNodeWithRoot clear the list and rebuild it. getView binds each row from the
 * item_property layout, and tapping any row's icon toggles that row's expansion through the parent
 * class.
 */
package ht.sview.repair;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ht.sview.dialog.adapter.TreeListAdapter;
import ht.sview.frame.R;

import java.util.LinkedList;

public class PropertyTreeAdapter extends TreeListAdapter {
	private LayoutInflater inflater;
	/**
	 * Next insertion position used by addVisibleNode; each rebuild resets it to 0 first.
	 */
	public int insertIndex = 0;

	public PropertyTreeAdapter(Context context) {
		super(context);
		nodes = new LinkedList<TreeNode>();
		inflater = LayoutInflater.from(context);
	}

	public PropertyTreeAdapter(LinkedList<TreeNode> nodes, Context context) {
		super(nodes, context);
		inflater = LayoutInflater.from(context);
	}

	public void showNodeWithRoot(TreeNode node) {
		// The existing first row is reused as the root, so the list must not be empty here or
		// get(0) throws.
		TreeNode root = nodes.get(0);
		nodes.clear();
		// Because the list was just cleared, this sets insertIndex to 0 before the root is
		// re-added.
		insertIndex = nodes.size();
		addVisibleNode(root);
		if (node != null) {
			addVisibleNode(node);
		}

	}

	public void setNodes(LinkedList<TreeNode> nodes) {
		this.nodes = nodes;
	}

	public int getCount() {
		return super.getCount();
	}

	public Object getItem(int position) {
		return super.getItem(position);
	}

	public long getItemId(int position) {
		return super.getItemId(position);
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final PropertyViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_property, null);
			holder = new PropertyViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (PropertyViewHolder) convertView.getTag();
		}

		// The listener is rebound on each call so it holds the current position rather than the
		// recycled view's earlier one.
		holder.icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleExpand(position);
			}
		});

		TreeNode node = nodes.get(position);
		// 更改展开图标
		if (node.hasChildren()) {
			holder.icon.setVisibility(View.VISIBLE);
			if (node.isCheckable()) {
				holder.icon.setImageResource(R.drawable.svbase_tree_action);
			} else {
				holder.icon.setImageResource(R.drawable.svbase_tree_not_open);
			}
		} else {
			holder.icon.setVisibility(View.GONE);
		}
		// 更改图标

		if (node.kind == -1) {
			holder.snap.setVisibility(View.GONE);
			holder.info.setVisibility(View.VISIBLE);
			holder.title.setText(node.getTitle());
			// Kind -1 rows show node.data as the info text; data that is not a String makes this
			// cast fail.
			holder.info.setText((String) node.data);
			int group = node.getGroup();
			// Indentation grows 20 px per group, e.g. group 1 gets 28 px of left padding.
			holder.container.setPadding(8 + group * 20, 8, 8, 8);
			if (group == 0) {
				holder.snap.setVisibility(View.VISIBLE);
				if (node.getTitle().equals(
						context.getString(R.string.model_prop))) {
					holder.snap
							.setImageResource(R.drawable.sview_assembly_model);
				} else {
					holder.snap
							.setImageResource(R.drawable.sview_assembly_problem);
				}
			} else {
				holder.snap.setVisibility(View.VISIBLE);
				holder.snap
						.setImageResource(R.drawable.sview_assembly_proerty);
			}
		} else {
			holder.info.setVisibility(View.GONE);
			holder.snap.setVisibility(View.VISIBLE);
			// Other kinds hide the info text and choose the snap icon by group 0, 1 or 2.
			if (node.getGroup() == 0) {
				holder.snap
						.setImageResource(R.drawable.sview_assembly_problem);
			} else if (node.getGroup() == 1) {
				holder.snap
						.setImageResource(R.drawable.sview_repari_part);
			} else if (node.getGroup() == 2) {
				holder.snap
						.setImageResource(R.drawable.sview_repari_code);
			}
			holder.title.setText(node.getTitle());
			int group = node.getGroup();
			holder.container.setPadding(8 + group * 20, 8, 8, 8);
		}

		return convertView;
	}

	class PropertyViewHolder {
		ImageView icon, snap;
		TextView title, info;
		LinearLayout container;

		public PropertyViewHolder(View view) {
			icon = (ImageView) view.findViewById(R.id.ic_img);
			snap = (ImageView) view.findViewById(R.id.image_snap);
			title = (TextView) view.findViewById(R.id.title_tv);
			info = (TextView) view.findViewById(R.id.info_tv);
			container = (LinearLayout) view
					.findViewById(R.id.container);
		}
	}

	@Override
	public void toggleExpand(int position) {
		super.toggleExpand(position);
	}

	public void showSubtree(TreeNode node) {
		nodes.clear();
		insertIndex = 0;
		addVisibleNode(node);

	}

	/**
	 * 插入所有可见节点
	 * 
	 * @param node
	 */
	public void addVisibleNode(TreeNode node) {
		// A node with isCheckable false contributes no rows, nor do any of its descendants.
		if (node.isCheckable()) {
			nodes.add(insertIndex, node);
			// A group-4, kind -2 node is shown once, then its flag is cleared, so the next rebuild
			// from its parent skips it.
			if (node.getGroup() == 4 && node.getKind() == -2) {
				node.setCheckable(false);
			}
			insertIndex++;
			LinkedList<TreeNode> childs = node.getChildren();
			if (childs != null) {
				// The reverse loop plus the growing insertIndex puts children in reverse order.
				// For example, children [A, B, C] become rows C, B, A, each followed by its
				// subtree. Only children below group 5 are added.
				for (int i = childs.size() - 1; i >= 0; i--) {
					TreeNode child = childs.get(i);
					if (child.isCheckable()) {
						if (child.getGroup() < 5)
							addVisibleNode(child);
					}
				}
			}
		}
	}
}
