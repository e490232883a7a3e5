/*
 * Lists the 2D model's layers in a popup, each with a checkbox that switches that LayerItem's
 * visibility. The layers are read once at construction from the SView2D model. LayerAdapter keeps
 * a position-to-checked map that starts all true. Both the row click listener and the per-row
 * checkbox listener write to that map and call setVisible on the layer.
 */
package ht.sview.sview2d;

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
import ht.sview.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LayerDialog extends PopupLayer {
    /**
     * Key under which each row view stores its ViewHolder through setTag and getTag.
     */
    public static final int LAYER_TAG_KEY = -100;
    ListView layerList;
    LayerAdapter adapter;
    List<LayerItem> layers = new ArrayList<>();

    /**
     * Flips the row's checkbox from its current state and updates the map and the layer's
     * visibility to match. setChecked also fires the row's checkbox listener, which writes the
     * same values again.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
            CheckBox cb = (CheckBox) view.findViewById(R.id.layercheckbox);
            if (!cb.isChecked()) {
                adapter.checkedStates.put(position, true);
                cb.setChecked(true);
                layers.get(position).setVisible(true);
            } else {
                adapter.checkedStates.put(position, false);
                cb.setChecked(false);
                layers.get(position).setVisible(false);
            }
            // Rebinds the rows so that their checkboxes are redrawn from checkedStates.
            adapter.notifyDataSetChanged();

        }
    };

    public LayerDialog(View anchor, SView2DFrame frame) {
        super(anchor, R.layout.sview2d_dialog_layer, frame);
        this.frame = frame;

        this.initViews();
    }

    protected void initViews() {
        layerList = (ListView) contentView.findViewById(R.id.sview2d_dialog_layer_listview);

        TextView title = (TextView) contentView.findViewById(R.id.dialog_name);
        title.setText(R.string.layer_list);

        loadLayers();
    }

    /**
     * The dialog and the adapter share the model's own list. If the model returns null, no adapter
     * or click listener is set and the list stays empty.
     */
    private void loadLayers() {
        layers = this.frame.getSView2D().getModel().getLayers();
        if (layers != null) {
            adapter = new LayerAdapter(layers);
            layerList.setAdapter(adapter);

            layerList.setOnItemClickListener(itemClickListener);
        }
    }

    /**
     * The popup window is dismissed as well, after the base dismiss.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        this.getPopup().dismiss();
    }

    class LayerAdapter extends BaseAdapter {
        List<LayerItem> layers;
        /**
         * Every position starts checked, whatever the layer's own visibility flag is.
         */
        public Map<Integer, Boolean> checkedStates = null;

        public LayerAdapter(List<LayerItem> layers) {
            this.layers = layers;
            this.checkedStates = new HashMap<>();

            if (this.layers != null)
                this.initCheckedStates();
        }

        void initCheckedStates() {
            for (int i = 0; i < layers.size(); i++) {
                this.checkedStates.put(i, true);
            }
        }

        @Override
        public int getCount() {
            return layers.size();
        }

        @Override
        public Object getItem(int i) {
            return layers.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Rows are recycled through the ViewHolder tag. A new checked listener bound to this
         * position is set before setChecked, so that restoring the saved state cannot fire a
         * listener left over from the row's previous position.
         */
        @SuppressWarnings("deprecation")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent
                        .getContext()).inflate(R.layout.sview2d_dialog_layer_list_item, null);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.layercheckbox);
                holder.nameView = (TextView) convertView.findViewById(R.id.layername);

                convertView.setTag(LAYER_TAG_KEY, holder);
            } else {
                holder = (ViewHolder) convertView.getTag(LAYER_TAG_KEY);
            }
            final ViewHolder holderF = holder;
            LayerItem item = this.layers.get(position);

            holder.nameView.setText(item.getName());

            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (isChecked) {
                        checkedStates.put(position, true);
                    } else {
                        checkedStates.put(position, false);
                    }

                    layers.get(position).setVisible(holderF.checkBox.isChecked());

                }
            });

            // initCheckedStates gave every position an entry, so unboxing here always finds a
            // value.
            holder.checkBox.setChecked(this.checkedStates.get(position));

            return convertView;
        }

        public class ViewHolder {
            CheckBox checkBox;
            TextView nameView;
        }
    }
}
