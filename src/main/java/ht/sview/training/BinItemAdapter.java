/*
 * Feeds a list view with training tasks, one row per task, showing the task's part name and an
 * image decoded from the file path held in the task's subtitle. Rows are recycled through a holder
 * stored on each view under a fixed tag key. The row at the selected position is drawn in red, and
 * the size of the last row bound is kept for callers.
 */
package ht.sview.training;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ht.sview.frame.SviewResources.IdResources;
import ht.sview.frame.SviewResources.LayoutResources;

import java.util.ArrayList;
import java.util.List;

public class BinItemAdapter extends BaseAdapter{
	public static final int VIEW_TAG_KEY=-100;
	private List<TrainingTask> items = new ArrayList<TrainingTask>();
	/**
	 * -1 matches no row, so no label is red until setSelectedPosition is called.
	 */
	private int selectedPosition = -1;
	public BinItemAdapter(List<TrainingTask> items){
		this.items = items;
	}
	
	public List<TrainingTask> getItems() {
		return items;
	}

	public void setItems(List<TrainingTask> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(LayoutResources.sview_frame_bin_item, null);
			
			holder.icon = (ImageView) convertView.findViewById(IdResources.itemImg);
			holder.label = (TextView) convertView.findViewById(IdResources.itemName);
			// The holder is stored under VIEW_TAG_KEY so the else branch can fetch it back when
			// this view is recycled for another position.
			convertView.setTag(VIEW_TAG_KEY, holder);
		} else
			holder = (ViewHolder) convertView.getTag(VIEW_TAG_KEY);
		final TrainingTask task=items.get(position);
		holder.label.setText(task.getPart().getName());
		holder.icon.setImageBitmap(BitmapFactory.decodeFile(task.getSubtitle()));
		holder.position=position;
		if(position==selectedPosition){
			holder.label.setTextColor(Color.RED);			
		}else{
			holder.label.setTextColor(Color.BLACK);
		}
		viewWidth=convertView.getWidth();
		viewHeight=convertView.getHeight();
		return convertView;
	}
	
	public class ViewHolder{
		ImageView icon;
		TextView label;
		int position=-1;
	}
	
	private float viewWidth=0;
	private float viewHeight=0;
	/**
	 * Does not notify the list, so the new colour shows only on rows bound after this call, for
	 * example after the caller's notifyDataSetChanged.
	 */
	public void setSelectedPosition(int position) {
		this.selectedPosition=position;
	}
	public float getViewWidth() {
		return viewWidth;
	}
	public float getViewHeight() {
		return viewHeight;
	}
}
