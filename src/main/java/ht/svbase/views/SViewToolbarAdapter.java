/*
 * Supplies toolbar entries to an Android list or grid widget. The constructor copies the given
 * items into a map keyed by position. getView then inflates or recycles a row layout, found by
 * name through ResUtil, and binds each item's name and drawable to it. Row views carry a
 * ViewHolder tag so that a recycled row skips the child view lookups.
 */
package ht.svbase.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ht.svbase.util.ResUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SViewToolbarAdapter extends BaseAdapter
{
	public static final String IMAGE = "image";
	public static final String NAME = "name";
	private Context con;
	private LayoutInflater lif;
	private Map<Integer,SViewToolbar.SViewToolbarItem> items = null;
	
	public SViewToolbarAdapter(Context con,List<SViewToolbar.SViewToolbarItem> list){
		this.con = con;
		this.lif = (LayoutInflater) this.con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Filled once here with keys 0 to size-1. Later changes to the passed list are not seen,
		// and getItem returns null for any position outside that range.
		this.items = new HashMap<Integer, SViewToolbar.SViewToolbarItem>();
		for(int i=0;i<list.size();i++){
			this.items.put(i, list.get(i));
		}
	}
	
	public int getCount()
	{
		return items.size();
	}

	public Object getItem(int position)
	{
		return items.get(position);
	}

	public long getItemId(int position)
	{
		// The position doubles as the id, since no other id is kept.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		// The item text and image are bound on every call; a recycled convertView is reused
		// through its ViewHolder tag, and a fresh view is inflated when the layout default is needed.
		SViewToolbar.SViewToolbarItem item = (SViewToolbar.SViewToolbarItem) items.get(position);
		ViewHolder holder;
		if(v==null || !(v.getTag() instanceof ViewHolder) || item==null || item.image==null){
			v = lif.inflate(ResUtil.getLayoutId(con, "svbase_toolbar_item"), null);
			holder = new ViewHolder();
			holder.ivImage = (ImageView) v.findViewById(ResUtil.getId(con, "svbase_item_image"));
			holder.tvText = (TextView) v.findViewById(ResUtil.getId(con, "svbase_item_text"));
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		if(item!=null){
			holder.tvText.setText(item.name);
			if(item.image != null)
				holder.ivImage.setImageResource(ResUtil.getDrawableId(con, item.image));
		}
		return v;
	}

	/**
	 * Caches the two child views found by id, so rebinding a recycled row avoids findViewById.
	 */
	private class ViewHolder{
		private ImageView ivImage;
		private TextView tvText;
	}
	
}
