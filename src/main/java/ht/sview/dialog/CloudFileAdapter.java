/*
 * Shows cloud files as list or grid rows, keeping only files whose path extension is in
 * supportedTypes. The constructor, setFiles and refreshFiles rebuild the list with the same
 * filter, and the latter two then call notifyDataSetChanged. getView stores each row's CloudFile
 * under FILE_TAG_KEY and attaches the shared click listener, which can read the file back from the
 * tapped view.
 */
package ht.sview.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ht.sview.R;
import ht.sview.bean.CloudFile;
import ht.sview.frame.SViewFrame;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({"DefaultLocale", "NewApi"})
public class CloudFileAdapter extends BaseAdapter {
	// Tag key under which getView stores the row's CloudFile, for click listeners to read back
	// with getTag.
	final public static int FILE_TAG_KEY = -1000;

            public List<String> supportedTypes = new ArrayList<String>() {
			private static final long serialVersionUID = 5477912499739998876L;
				{
							add("svl");
						add("svlx");
						add("svl2");
						add("stl");
							add("dwg");
						add("dxf");
				  	    add("svp");
						}
				};
	private Context context;
	private View.OnClickListener itemClickListener = null;
	private List<CloudFile> files = new ArrayList<CloudFile>();
	private boolean gridMode = false;

	public CloudFileAdapter(Context context, List<CloudFile> files, boolean gridMode) {
		this.context = context;
		this.gridMode = gridMode;
		this.files.clear();
		for (CloudFile file : files) {
			// The extension is the text after the last dot, lowercased: "parts/Gear.SVLX" gives
			// "svlx", which is kept. With no dot, lastIndexOf gives -1, so the whole lowercased
			// path is compared against the list.
			String ext = file.getSvlfilepathX().substring(file.getSvlfilepathX().lastIndexOf(".") + 1).toLowerCase();
			if (supportedTypes.contains(ext)) {
				this.files.add(file);
			}
		}
	}

	public void setFiles(List<CloudFile> files) {
		this.files.clear();
		for (CloudFile file : files) {
			String ext = file.getSvlfilepathX().substring(file.getSvlfilepathX().lastIndexOf(".") + 1).toLowerCase();
			if (supportedTypes.contains(ext)) {
				this.files.add(file);
			}
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int i) {
		return files.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@SuppressLint({"DefaultLocale", "ResourceAsColor"})
	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {

		CloudFile file = files.get(i);
		// Files with an empty image string get the plain file layout whatever gridMode is. A new
		// view is inflated on each call, and the passed-in view is not reused.
		if (file.getImage().length() == 0) {
			view = LayoutInflater.from(context).inflate(R.layout.sview_view_file_item, null);
		} else if (!gridMode) {
			view = LayoutInflater.from(context).inflate(R.layout.sview_view_filepreview_item, null);
		} else {
			view = LayoutInflater.from(context).inflate(R.layout.sview_view_filegrid_item, null);
			ImageView imageStatus = (ImageView) view.findViewById(R.id.controller_status);
			imageStatus.setVisibility(View.GONE);
		}

		// save reference to file in the view
		view.setTag(FILE_TAG_KEY, file);
		if (view != null && this.getItemClickListener() != null) {
			view.setOnClickListener(this.getItemClickListener());
		}

		ImageView icon = (ImageView) view.findViewById(R.id.imageView1);
		TextView name = (TextView) view.findViewById(R.id.textView1);
		TextView ver = (TextView) view.findViewById(R.id.textView2);

		name.setText(file.getName());
		ver.setText(file.getSvlSize());

		if (file.getImage().length() == 0) {
			// This icon comes from getType, not the path extension: "svl" and "svl2" share one
			// icon, "stl" has its own, and other types get the generic icon.
			if (file.getType().equals("svl")) {
				icon.setBackgroundResource(R.drawable.sview_svl_icon);
			} else if (file.getType().equals("stl")) {
				icon.setBackgroundResource(R.drawable.sview_stl_icon);
			} else if (file.getType().equals("svl2")) {
				icon.setBackgroundResource(R.drawable.sview_svl_icon);
			} else {
				icon.setBackgroundResource(R.drawable.sview_cloudfile_file);
			}
		}else {

			String imageUrl = file.getImage();
			// Only URLs beginning with "http" in any case, which covers "https", go to the shared
			// image loader; otherwise the layout's default icon stays.
			if (imageUrl.toLowerCase().startsWith("http")) {
				SViewFrame.imageLoader.displayImage(imageUrl, icon, SViewFrame.displayOptions);
			}
		}
		return view;
	}

	public View.OnClickListener getItemClickListener() {
		return itemClickListener;
	}

	public void setItemClickListener(View.OnClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public void refreshFiles(List<CloudFile> files){
		this.files.clear();
		for (CloudFile file : files) {
			String ext = file.getSvlfilepathX().substring(file.getSvlfilepathX().lastIndexOf(".") + 1).toLowerCase();
			if (supportedTypes.contains(ext)) {
				this.files.add(file);
			}
		}
		this.notifyDataSetChanged();
	}
}
