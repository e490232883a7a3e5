/*
 * Popup that lists the model's layouts, one radio button each; choosing an entry marks that layout
 * current and clears the rest. LayoutListAdapter keeps a position-to-checked map seeded from each
 * layout's isCurrent flag. Row clicks and radio clicks both rewrite that map and the layouts'
 * flags, then refresh the list. When the model returns no layout list, the list view gets no
 * adapter.
 */
package ht.sview.sview2d;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import ht.sv2dbase.model.LayoutItem;
import ht.sview.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LayoutListLayer extends PopupLayer{
	/**
	 * View-tag key under which each row keeps its ItemHolder.
	 */
	public static final int TAG_KEY = -100;
	ListView listView;
	List<LayoutItem> layouts = new ArrayList<LayoutItem>();

	public LayoutListLayer(View parentView, SView2DFrame frame) {
		super(parentView, R.layout.sview2d_dialog_layer, frame);
		this.frame = frame;
		initViews();
	}

	protected void initViews() {
		listView = (ListView) contentView.findViewById(R.id.sview2d_dialog_layer_listview);
		((TextView) contentView.findViewById(R.id.dialog_name)).setText(R.string.layout_list);
		loadLayouts();
	}

	private void loadLayouts() {
		layouts = frame.getSView2D().getModel().getLayouts();
		if (layouts != null) {
			final LayoutListAdapter adapter = new LayoutListAdapter(layouts);
			listView.setAdapter(adapter);
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Every recorded position is cleared before the clicked one is checked, so at
					// most one layout stays current.
					for (int index : adapter.checkedStates.keySet()) {
						adapter.checkedStates.put(index, false);
						layouts.get(index).setCurrent(false);
					}
					adapter.checkedStates.put(position, true);
					layouts.get(position).setCurrent(true);
					adapter.notifyDataSetChanged();
					// The render mode is read and set back unchanged after a 100 ms pause that
					// blocks the calling thread.
					int mode = frame.getSView2D().getRenderMode();
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					frame.getSView2D().setRenderMode(mode);
				}
			});
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	class LayoutListAdapter extends BaseAdapter {
		List<LayoutItem> layouts;
		Map<Integer, Boolean> checkedStates = new HashMap<Integer, Boolean>();

		public LayoutListAdapter(List<LayoutItem> layouts) {
			this.layouts = layouts;
			initCheckedStates();
		}

		/**
		 * Adds one entry per layout, so every position has a key for the click handlers to reset.
		 */
		void initCheckedStates() {
			for (int i = 0; i < layouts.size(); i++) {
				if (layouts.get(i).isCurrent()) {
					checkedStates.put(i, true);
				} else {
					checkedStates.put(i, false);
				}
			}
		}

		@Override
		public int getCount() {
			return this.layouts.size();
		}

		@Override
		public Object getItem(int position) {
			return layouts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled rows reuse the holder stored under TAG_KEY; each call binds the name and
		 * checked state for position. A position with no entry, or with false, shows unchecked and
		 * is recorded as false.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ItemHolder holder;
			if (convertView == null) {
				holder = new ItemHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sview2d_dialog_layout_list_item,
						null);
				holder.radioButton = (RadioButton) convertView.findViewById(R.id.layoutbt);
				holder.nameView = (TextView) convertView.findViewById(R.id.layoutname);
				convertView.setTag(TAG_KEY, holder);
			} else {
				holder = (ItemHolder) convertView.getTag(TAG_KEY);
			}

			final LayoutItem layout = layouts.get(position);
			holder.nameView.setText(layout.getName());
			final RadioButton button = (RadioButton) convertView.findViewById(R.id.layoutbt);
			holder.radioButton = button;
			holder.radioButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int index : checkedStates.keySet()) {
						checkedStates.put(index, false);
						layouts.get(index).setCurrent(false);
					}
					// The RadioButton has already toggled when onClick runs, so its checked state
					// is the value stored for this row.
					checkedStates.put(position, button.isChecked());
					layouts.get(position).setCurrent(button.isChecked());
					notifyDataSetChanged();
				}
			});
			final boolean checked;
			if (checkedStates.get(position) == null || !checkedStates.get(position)) {
				checked = false;
				checkedStates.put(position, false);
			} else {
				checked = true;
			}
			holder.radioButton.setChecked(checked);

			return convertView;
		}

		public class ItemHolder {
			RadioButton radioButton;
			TextView nameView;
		}

	}

}
