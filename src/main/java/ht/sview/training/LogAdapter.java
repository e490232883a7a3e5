/*
 * Shows each log record, a map of string fields, as one row of a list. A row layout is inflated
 * only when the list offers no recycled view; its text views are looked up once, kept in a
 * ViewHolder and stored as the view's tag, so recycled rows skip the lookups. Each field is then
 * read from the record's map by a fixed key.
 */
package ht.sview.training;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ht.sview.frame.SviewResources;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LogAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this empty list. The list passed in is kept by reference, not
	 * copied, so the caller and the adapter share it.
	 */
	private List<Map<String, String>> items = new ArrayList();

	public LogAdapter(List<Map<String, String>> items) {
		this.items = items;
	}

	public List<Map<String, String>> getItems() {
		return this.items;
	}

	/**
	 * Only swaps the reference. The adapter does not signal the list to redraw here.
	 */
	public void setItems(List<Map<String, String>> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the row index as the id, so an id follows its position, not its record, when the
		// list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Passing a null root inflates the row without attaching it to the parent; the list
			// attaches the returned view itself.
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					SviewResources.LayoutResources.sview_exam_loginfo_item,
					null);

			holder.creatTime = ((TextView) convertView
					.findViewById(SviewResources.IdResources.creat_time));
			holder.type = ((TextView) convertView
					.findViewById(SviewResources.IdResources.type));
			holder.model = ((TextView) convertView
					.findViewById(SviewResources.IdResources.model));
			holder.task = ((TextView) convertView
					.findViewById(SviewResources.IdResources.task));
			holder.user = ((TextView) convertView
					.findViewById(SviewResources.IdResources.user));
			holder.startTime = ((TextView) convertView
					.findViewById(SviewResources.IdResources.start_time));
			holder.endTime = ((TextView) convertView
					.findViewById(SviewResources.IdResources.end_time));
			holder.totalTime = ((TextView) convertView
					.findViewById(SviewResources.IdResources.total_time));
			holder.score = ((TextView) convertView
					.findViewById(SviewResources.IdResources.score));

			convertView.setTag(holder);
		} else {
			// Works only because every view handed back for recycling was built in the branch
			// above, which sets a ViewHolder as its tag.
			holder = (ViewHolder) convertView.getTag();
		}
		// The raw Map is used, so each value is cast where it is used.
		Map log = this.items.get(position);
		holder.score
				.setText(parent
						.getResources()
						.getString(
								SviewResources.StringResources.train_Score)
						+ ":" + (String) log.get("Score"));
		holder.creatTime.setText((CharSequence) log.get("CreatTime"));
		holder.type.setText((CharSequence) log.get("Type"));
		holder.model.setText((CharSequence) log.get("Model"));
		holder.task.setText((CharSequence) log.get("Task"));
		holder.user.setText((CharSequence) log.get("User"));
		holder.startTime.setText((CharSequence) log.get("StartTime"));
		holder.endTime.setText((CharSequence) log.get("EndTime"));
		// String concatenation turns a missing "TotalTime" into the text "null" before the unit
		// suffix. For example, "42" becomes "42" followed by the train_second string.
		holder.totalTime
				.setText((String) log.get("TotalTime")
						+ parent.getResources()
								.getString(
										SviewResources.StringResources.train_second));
		holder.score.setText((CharSequence) log.get("Score"));

		return convertView;
	}

	/**
	 * A non-static inner class. Its package-private fields are filled only in getView.
	 */
	public class ViewHolder {
		TextView creatTime;
		TextView type;
		TextView model;
		TextView task;
		TextView user;
		TextView startTime;
		TextView endTime;
		TextView totalTime;
		TextView score;

		public ViewHolder() {
		}
	}
}
