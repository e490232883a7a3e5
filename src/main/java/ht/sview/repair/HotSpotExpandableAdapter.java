/*
 * Backs an expandable list with fixed placeholder content and no data model. There are five
 * groups, and group i has i+1 children. Each row's text is built only from its group position.
 * Every row view is inflated fresh on each call.
 */
package ht.sview.repair;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import ht.sview.frame.R;

public class HotSpotExpandableAdapter extends BaseExpandableListAdapter {

	Context context;
	
	public HotSpotExpandableAdapter(Context context){
		this.context = context;
	}
	
	@Override
	public int getGroupCount() {
		// The group count is fixed at five, so group positions run 0–4 and the largest group has
		// five children.
		return 5;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		//让子item的数目比父节点以此大1
		return groupPosition+1;
	}

	/**
	 * No backing objects exist, so groups and children resolve to null and every id is 0.
	 */
	@Override
	public Object getGroup(int groupPosition) {
		
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
		// The passed convertView is never reused, so every bind inflates a new parent layout; the
		// label is a fixed prefix followed by the group position.
		convertView = View.inflate(context, R.layout.item_exlistview_parent, null);
		TextView textView = (TextView) convertView.findViewById(R.id.text_grounp);
		textView.setText("热点"+groupPosition);
		return textView;
		
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
		// The child label uses only the group position, so every child in one group shows the same
		// text, e.g. all three children of group 2 read "child2".
		convertView = View.inflate(context, R.layout.item_exlistview_child, null);
		TextView textChild = (TextView) convertView.findViewById(R.id.text_child);
		textChild.setText("child"+groupPosition);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

}
