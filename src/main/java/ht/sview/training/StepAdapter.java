package ht.sview.training;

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

/**
 * Rows of the step tip box: the name of each training step, with the step's id drawn as its
 * marker image when it holds a drawable (StepTipBox puts the red dot there for the current step).
 */
public class StepAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this list. getItems hands out the same list, so changes to it show
	 * after notifyDataSetChanged.
	 */
	private List<TrainingStep> items = new ArrayList<TrainingStep>();

	public StepAdapter(List<TrainingStep> items) {
		this.items = items;
	}

	public List<TrainingStep> getItems() {
		return items;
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
		if (convertView == null) {
			// Inflated with a null parent, so the layout params on the row's XML root are not
			// applied.
			convertView = LayoutInflater.from(parent.getContext()).inflate(LayoutResources.sview_dialog_buzhou_item, null);
		}
		TextView name = (TextView) convertView.findViewById(IdResources.taskName);
		ImageView mark = (ImageView) convertView.findViewById(IdResources.itemImg);
		TrainingStep step = items.get(position);
		// Numbered from 1, for example "1. name".
		name.setText((position + 1) + ". " + step.getName());
		// Step ids are small numbers; only a resource id (0x7f......) is a marker to draw.
		if ((step.getId() >>> 24) == 0x7f) {
			mark.setImageResource(step.getId());
			mark.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the marker's space so the names stay aligned.
			mark.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
}
