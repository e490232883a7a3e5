/*
 * Shows CT picture beans in an adapter-backed view. Each row shows the bean's image, loaded
 * asynchronously from its file path through the shared image loader, with the bean's name beneath
 * it. Row views are recycled, and their child views are cached in a holder stored as the view's
 * tag.
 */
package ht.sview.ctpanel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import ht.sview.R;
import ht.sview.bean.CTPictureBean;
import ht.sview.frame.SViewFrame;

import java.util.List;

public class PictureGalleryAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	/**
	 * Held by reference, so getCount, getItem and getView all read the caller's list directly, and
	 * its size bounds every valid position.
	 */
	private List<CTPictureBean> pictures;
	private Context context;

	public PictureGalleryAdapter(Context context, List<CTPictureBean> pictures) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.pictures = pictures;
	}

	@Override
	public int getCount() {
		return pictures.size();
	}

	@Override
	public Object getItem(int position) {
		return pictures.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id refers to the same picture only while the list
		// order stays unchanged.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		// A null view means no recycled row is available; the new row keeps its holder as a tag,
		// so later calls skip the findViewById lookups.
		if (view == null) {

			holder = new ViewHolder();
			view = inflater.inflate(R.layout.activity_index_gallery_item, parent, false);
			holder.image = (ImageView) view.findViewById(R.id.id_index_gallery_item_image);
			holder.text = (TextView) view.findViewById(R.id.id_index_gallery_item_text);
			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}
		CTPictureBean item = pictures.get(position);
		String itemName = item.getPicName();
		item.setPicName(itemName);
		// The file path is prefixed with a file scheme so the loader reads local storage; display
		// options come from the frame's static shared setting.
		ImageLoader.getInstance().displayImage("File://" + item.getFilePath(), holder.image, SViewFrame.displayOptions);
		holder.text.setText(item.getPicName());

		return view;

	}

	// 缓存条目视图
	private class ViewHolder {
		ImageView image;
		TextView text;
	}
}
