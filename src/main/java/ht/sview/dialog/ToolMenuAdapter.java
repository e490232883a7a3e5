/*
 * Fills a tool menu list whose rows show a label and an icon and are drawn either enabled (black
 * text, full alpha) or disabled (gray text, alpha 100). Which rows are disabled depends on the
 * mode and the model passed to setData and on the view's root model and the assembly clipboard.
 * isEnabled reads that decision back from the visible row's text color, so a row is selectable
 * only when it is on screen, was drawn non-gray, and a ListView was given through setListView.
 * setData must come before the list asks for rows, since getCount reads labels.
 */
package ht.sview.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ht.svbase.model.SModel;
import ht.svbase.model.SShape;
import ht.sview.frame.SViewFrame;
import ht.sview.frame.SviewResources;

public class ToolMenuAdapter extends BaseAdapter {
	/**
	 * Row positions checked in assembly mode; positions 6 and 7 are always drawn enabled.
	 */
	private static final int ITEM_ROOT = 0;
	private static final int ITEM_PART = 1;
	private static final int ITEM_MODE = 2;
	private static final int ITEM_STEP = 3;
	private static final int ITEM_CAMERA = 4;
	private int mode;
	/**
	 * Compared against mode, not a row position.
	 */
	private static final int ITEM_ASSEMBLY = 1;
    private SViewFrame frame;
	private String[] labels;
	private int[] icons;
	private LayoutInflater inflater;
	private ItemHolder holder;
	private boolean allowRoot;
	private boolean allowItems;
	private SModel model;
	private static final int ITEM_SPACER = 6;
	private static final int ITEM_DIVIDER = 7;
	/**
	 * Stored as each row's tag, so recycled rows skip findViewById and isEnabled can read the
	 * label color.
	 */
	public class ItemHolder {
		public ImageView icon;
		public TextView label;
	}
	public ToolMenuAdapter(Context context,SViewFrame frame) {
		this.frame = frame;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}
	private ListView listView;
	public void setListView(ListView listView){
		this.listView = listView;
	}
	public void setData(String[] labels, int[] icons,boolean allowRoot,boolean allowItems,	int mode,SModel model) {
		this.labels = labels;
		this.icons = icons;
		this.allowItems = allowItems;
		this.allowRoot = allowRoot;
		this.mode = mode;
		this.model = model;

	}

	@Override
	public int getCount() {
		// Before setData labels is null and this throws NullPointerException.
		return labels.length;
	}

	@Override
	public Object getItem(int position) {
		return labels[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(
					SviewResources.LayoutResources.assemble_toos_menu_item, null);
			holder = new ItemHolder();

			holder.icon = (ImageView) convertView
					.findViewById(SviewResources.IdResources.item_img);
			holder.label = (TextView) convertView
					.findViewById(SviewResources.IdResources.item_name);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();

		}

		// Label and icon are set only for positions that have an icon entry.
		if (position < icons.length) {

			holder.label.setText(labels[position]);
			if (icons != null) {
				holder.icon.setImageResource(icons[position]);
			}
		}
		// Every row first gets the enabled look, so a recycled gray row does not stay gray.
		holder.label.setTextColor(Color.BLACK);
		holder.icon.setAlpha(255);
		if(mode == ITEM_ASSEMBLY){
			// Without a model every row is grayed, apart from positions 6 and 7 below.
			if(model==null){
				holder.label.setTextColor(Color.GRAY);
				holder.icon.setAlpha(100);
			}	 else {

				if(position==ITEM_ROOT){
					if(model.isAssemby()){
						holder.label.setTextColor(Color.BLACK);
						holder.icon.setAlpha(255);
					} else {
						holder.label.setTextColor(Color.GRAY);
						holder.icon.setAlpha(100); 
					}
				}
				if(position==ITEM_PART){
					// The part, mode and step rows are grayed when the model is the view's root
					// model, compared by reference.
					if(frame.getSView().getRootModel()==model){
						holder.label.setTextColor(Color.GRAY);
						holder.icon.setAlpha(100);
					} else {
						holder.label.setTextColor(Color.BLACK);
						holder.icon.setAlpha(255);
					}
				}
				if(position==ITEM_MODE||position==ITEM_STEP){
					if(frame.getSView().getRootModel()==model){
						holder.label.setTextColor(Color.GRAY);
						holder.icon.setAlpha(100);
					} else {
						holder.label.setTextColor(Color.BLACK);
						holder.icon.setAlpha(255);
					}	
				}

				if(position==ITEM_CAMERA){
					if(allowItems||allowRoot){

						// The camera row is enabled only for an assembly other than the shape on the
						// clipboard; the clipboard must hold a shape.
						if(model.isAssemby()&& !((SShape)frame.getAssemblyCommand().getClipboard().getShapes2().get(
								0)).getName().equals(model.getName())){
							holder.label.setTextColor(Color.BLACK);
							holder.icon.setAlpha(255);
						}else {
							holder.label.setTextColor(Color.GRAY);
							holder.icon.setAlpha(100); 
						}
					}
					else{
						holder.label.setTextColor(Color.GRAY);
						holder.icon.setAlpha(100); 
					}
				}
			}

		}
		
		// Positions 6 and 7 end up enabled whatever the checks above decided.
		if(position == ITEM_DIVIDER){
			holder.label.setTextColor(Color.BLACK);
			holder.icon.setAlpha(255);
		}
		if(position == ITEM_SPACER){
			holder.label.setTextColor(Color.BLACK);
			holder.icon.setAlpha(255);
		}

		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		boolean enabled = false;
		if(listView==null){
			return enabled;
		}
		// Maps the adapter position to a visible child, e.g. position 5 with first visible 3 gives
		// child 2; off-screen rows give null and count as disabled.
		View v = listView.getChildAt(position - listView.getFirstVisiblePosition());
		if(v==null)return enabled;
		ItemHolder h = (ItemHolder) v.getTag();
		enabled = h.label.getCurrentTextColor()!=Color.GRAY;
		return enabled;
	}
	@Override
	public boolean areAllItemsEnabled() {

		// Returning false makes the ListView ask isEnabled row by row.
		return false;
	}
}
