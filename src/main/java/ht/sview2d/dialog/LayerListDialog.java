/*
 * Popup that lists the layers of the current 2D model, each with a checkbox that controls the
 * layer's visibility. The constructor calls initViews, which sets the title and loads the layers
 * from the frame's SView2D model into a LayerAdapter. Both the dialog and the adapter keep a
 * reference to the same layer list. The adapter also keeps a position-to-checked map. A tap on a
 * row and a tap directly on a checkbox both update that map and call setVisible on the layer.
 * notifyDataSetChanged then rebinds the rows from the map.
 */
package ht.sview2d.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import ht.sv2dbase.model.LayerItem;
import ht.sview2d.frame.BasePopup;
import ht.sview2d.frame.ResourceIds;
import ht.sview2d.frame.SViewFrame2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LayerListDialog extends BasePopup{
    /**
     * Key under which each row view stores its LayerViewHolder with setTag and getTag.
     */
    public final static int viewTagKey = -100;
    ListView listView;
    LayerAdapter adapter;
	/**
	 * Replaced by the model's own list in loadLayers. If the model returns null, this stays null
	 * and the adapter is never created.
	 */
	List<LayerItem> layers = new ArrayList<LayerItem>();

    public LayerListDialog(View view, SViewFrame2 view2) {
        super(view, ResourceIds.LayoutIds.sview2d_dialog_layer, view2);
        // The frame must be set before initViews, because loadLayers reads the model through it.
        frame = view2;
        this.initViews();
    }

    protected void initViews() {
    	listView = (ListView) contentView.findViewById(ResourceIds.ViewIds.sview2d_dialog_layer_listview);

		TextView title = (TextView)contentView.findViewById(ResourceIds.ViewIds.dialog_name);
		title.setText(ResourceIds.StringIds.layer_list);

    	loadLayers();
	}

    private void loadLayers() {

    	layers = frame.getSView2D().getModel().getLayers();

		// With no layers the list stays empty, no click listener is attached and the adapter field
		// remains null.
		if(layers!=null){
			adapter = new LayerAdapter(layers);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(itemClickListener);
		}
    }
    
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> arg0, View convertView,
				int position, long id) {
			// The checkbox is found inside the tapped row, and its displayed state decides which
			// way the layer toggles.
			CheckBox c = (CheckBox) convertView
					.findViewById(ResourceIds.ViewIds.layercheckbox);

			if (!c.isChecked()) {
				
				// Updating the map keeps recycled rows in step, because getView redraws each
				// checkbox from this map.
				adapter.checkedStates.put(position, true);
				// setChecked also fires the row's OnCheckedChangeListener from getView, which
				// writes the same map entry and visibility again.
				c.setChecked(true);
				layers.get(position).setVisible(true);			
			} else {
				adapter.checkedStates.put(position, false);
				c.setChecked(false);
				layers.get(position).setVisible(false);
			}
			adapter.notifyDataSetChanged();
		}
    	
    };
    
    @Override
    public void dismiss() {
    	super.dismiss();
    	// After the base dismissal, the underlying PopupWindow is also dismissed directly.
    	this.getPopupWindow().dismiss();
    }

    class LayerAdapter extends BaseAdapter{

        public LayerAdapter(List<LayerItem> layers) {

            this.layers = layers;
            // Keys are list positions, so the map only matches the layers while the list keeps its
            // order.
            checkedStates = new HashMap<Integer, Boolean>();
            if (this.layers != null) {
                initCheckStates();
            }
        }

        /**
         * Every row starts checked, whatever the layer's own visibility is; for three layers the
         * map becomes {0:true, 1:true, 2:true}.
         */
        void initCheckStates() {
            for (int i = 0; i < layers.size(); i++) {
                checkedStates.put(i, true);
            }
        }



        List<LayerItem> layers;

        public Map<Integer, Boolean> checkedStates = null;

		@Override
		public int getCount() {
			return layers.size();
		}

		@Override
		public Object getItem(int position) {
			return layers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View rView = null;
			final LayerViewHolder viewHolder;
			// A new row is inflated with a fresh holder only when there is no recycled view;
			// otherwise the holder stored under viewTagKey is reused.
			if(convertView == null){
				viewHolder = new LayerViewHolder();
				rView = LayoutInflater.from(parent.getContext()).inflate(
						ResourceIds.LayoutIds.sview2d_dialog_layer_list_item,null);
				viewHolder.checkBox = (CheckBox) rView.findViewById(ResourceIds.ViewIds.layercheckbox);
				viewHolder.nameView = (TextView) rView.findViewById(ResourceIds.ViewIds.layername);
				rView.setTag(viewTagKey, viewHolder);
			}
			else{
				rView = convertView;
				viewHolder = (LayerViewHolder)rView.getTag(viewTagKey);
			}
			
			LayerItem item = layers.get(position);
			viewHolder.nameView.setText(item.getName());
			// The listener is replaced on every bind and set before setChecked below. The call
			// then reports this row's position; in the reverse order, a recycled checkbox would
			// fire the previous position's listener and change that other layer.
			viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {          
		        @Override          
		        public void onCheckedChanged(CompoundButton buttonView,  
		                boolean isChecked) {  	            
		          
		            if ( isChecked ){
		            	checkedStates.put(position, true);    
		            }
		            else{
		            	checkedStates.put(position, false);
		            }
		            layers.get(position).setVisible(viewHolder.checkBox.isChecked());
		        }  
		      
		    });
			// Unboxes the map entry; initCheckStates created an entry for each position from 0 to
			// size-1.
			viewHolder.checkBox.setChecked(checkedStates.get(position));
			
			return rView;
		}

		public class LayerViewHolder{
	        CheckBox checkBox;
	        TextView nameView;
		}
    	
    }
}
