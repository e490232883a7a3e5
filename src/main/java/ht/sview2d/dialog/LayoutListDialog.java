/*
 * Popup that lists the layouts of the current 2D model as a single-choice radio list. Choosing one
 * marks it current and clears every other layout. The popup reuses the layer dialog's layout
 * resource and list view, and only the title differs. LayoutAdapter seeds a position-to-checked
 * map from each layout's isCurrent. Both a row click and a radio-button click clear all map
 * entries and layouts, then mark the chosen position. notifyDataSetChanged redraws the radios from
 * the map.
 */
package ht.sview2d.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import ht.sv2dbase.model.LayoutItem;
import ht.sview2d.frame.BasePopup;
import ht.sview2d.frame.ResourceIds;
import ht.sview2d.frame.SViewFrame2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LayoutListDialog extends BasePopup{
    public final static int viewTagKey = -100;
    ListView listView;
    List<LayoutItem> layouts = new ArrayList<LayoutItem>();

    public LayoutListDialog(View view, SViewFrame2 view2) {
        // The layer dialog's layout resource is shared, so the list view and title ids are the
        // same ones.
        super(view, ResourceIds.LayoutIds.sview2d_dialog_layer, view2);
        frame = view2;
        this.initViews();
    }

    protected void initViews() {
    	listView = (ListView) contentView.findViewById(ResourceIds.ViewIds.sview2d_dialog_layer_listview);
		TextView title = (TextView)contentView.findViewById(ResourceIds.ViewIds.dialog_name);
		title.setText(ResourceIds.StringIds.layout_list);
    	loadLayouts();
	}

    private void loadLayouts() {

    	layouts = frame.getSView2D().getModel().getLayouts();

		if(layouts!=null){
			// Declared final so the row click listener below can reach its checkedStates.
			final LayoutAdapter adapter = new LayoutAdapter(layouts);
			listView.setAdapter(adapter);
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {


					// Clears every layout, then marks the tapped one. Example: layouts A, B, C
					// with B current start as {0:false, 1:true, 2:false}; tapping row 2 leaves
					// {0:false, 1:false, 2:true} and C current.
					for(int key:adapter.checkedStates.keySet()){
						adapter.checkedStates.put(key, false);
						layouts.get(key).setCurrent(false);
					}
					adapter.checkedStates.put(position, true);
					layouts.get(position).setCurrent(true);

					adapter.notifyDataSetChanged();

				}
				
			});
		}
    }

    @Override
    public void dismiss() {
    	super.dismiss();
    }

    class LayoutAdapter extends BaseAdapter{

        public LayoutAdapter(List<LayoutItem> layouts) {
            this.layouts = layouts;
            checkedStates = new HashMap<Integer, Boolean>();
            initCheckStates();
        }

        /**
         * One entry per layout mirrors isCurrent. If several layouts report current, several
         * radios show checked until the next selection clears them.
         */
        void initCheckStates() {
            for (int i = 0; i < layouts.size(); i++) {
            	if(layouts.get(i).isCurrent())
            		checkedStates.put(i, true);
            	else
            		checkedStates.put(i, false);
            }
        }

        List<LayoutItem> layouts;

        Map<Integer, Boolean> checkedStates;

		@Override
		public int getCount() {
			return layouts.size();
		}

		@Override
		public Object getItem(int position) {
			return layouts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View rView = null;
			final LayoutViewHolder viewHolder;
			Boolean checked ;
			if(convertView == null){
				viewHolder = new LayoutViewHolder();
				rView = LayoutInflater.from(parent.getContext()).inflate(
						ResourceIds.LayoutIds.sview2d_dialog_layout_list_item,null);

				viewHolder.radioButton = (RadioButton) rView.findViewById(ResourceIds.ViewIds.layoutbt);
				viewHolder.nameView = (TextView) rView.findViewById(ResourceIds.ViewIds.layoutname);

				rView.setTag(viewTagKey, viewHolder);
			}
			else{
				rView = convertView;
				viewHolder = (LayoutViewHolder)rView.getTag(viewTagKey);
			}
			
			LayoutItem layoutItem = layouts.get(position);
			viewHolder.nameView.setText(layoutItem.getName());
			viewHolder.radioButton = (RadioButton)rView.findViewById(ResourceIds.ViewIds.layoutbt);
			// A RadioButton only toggles when unchecked, so by the time this runs isChecked is
			// true. The click therefore makes this position the only current layout.
			viewHolder.radioButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {

					for(int key:checkedStates.keySet()){
						checkedStates.put(key, false);
						layouts.get(key).setCurrent(false);
					}

					checkedStates.put(position,viewHolder.radioButton.isChecked());
					layouts.get(position).setCurrent(viewHolder.radioButton.isChecked());
					notifyDataSetChanged();
				}
				
			});

			// A missing entry and a false entry both render unchecked. A missing entry is stored
			// as false so the clearing loops cover it as well.
			if(checkedStates.get(position) == null || !checkedStates.get(position)){
				checked = false;
				checkedStates.put(position, checked);
			}else{
				checked = true;
			}
			viewHolder.radioButton.setChecked(checked);

			return rView;
		}
		
		public class LayoutViewHolder{
	        RadioButton radioButton;
	        TextView nameView;
		}


    	
    }
}
