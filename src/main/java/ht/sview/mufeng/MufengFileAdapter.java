/*
 * Backs a list or grid of downloadable files: it keeps its own copy of the file beans and builds
 * one row view per bean. Each row shows the title, user, vote count, size and a formatted add
 * time, and loads a remote thumbnail when one is given. The row layout depends on whether the bean
 * has a thumbnail and on the preview flag fixed at construction. setItems and updateItems replace
 * the whole list and call notifyDataSetChanged so the attached view redraws. A click listener,
 * once set, is attached to every row built after that.
 */
package ht.sview.mufeng;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ht.sview.R;
import ht.sview.frame.SViewFrame;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MufengFileAdapter extends BaseAdapter
{
	/**
	 * Key under which each row view stores its bean, so a click listener can read the bean back
	 * with getTag(TAG_FILE_BEAN).
	 */
	public static final int TAG_FILE_BEAN = -1000;
	private Context context;
	private boolean isPreviewMode;
	private View.OnClickListener itemClickListener = null;
	/**
	 * Owned copy of the beans. Callers' lists are copied element by element, so later changes to
	 * those lists don't show until setItems or updateItems is called.
	 */
	private List<MufengFileBean> items = new ArrayList<MufengFileBean>();

	public MufengFileAdapter(Context context, List<MufengFileBean> fileList, boolean isPreview) 
	{
		this.context = context;
		this.isPreviewMode = isPreview;
		this.items.clear();
		// A null fileList throws NullPointerException here, before any item is copied.
		for(MufengFileBean fileBean : fileList) 
		{
			this.items.add(fileBean);
		}
	}

	public void setItems(List<MufengFileBean> fileList) 
	{
		this.items.clear();
		for(MufengFileBean fileBean : fileList) 
		{
			this.items.add(fileBean);
		}
		notifyDataSetChanged();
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
		// The position doubles as the id, so an id names a different bean after the list is
		// replaced.
		return position;
	}

	@SuppressLint({ "DefaultLocale", "ResourceAsColor" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = null;
		
		MufengFileBean fileBean = items.get(position);

		// Empty thumb gives the plain file row. A non-empty thumb gives the preview row when
		// isPreviewMode is false and the grid row when it is true. A null thumb throws here.
		if (fileBean.getThumb().length()==0) {
			view = LayoutInflater.from(context).inflate(R.layout.sview_view_file_item, null);
		} else {
			if (!isPreviewMode) {
				view = LayoutInflater.from(context).inflate(R.layout.sview_view_mufengfilepreview_item, null);
			} else {
				view = LayoutInflater.from(context).inflate(R.layout.sview_view_mufengfilegrid_item, null);
			}
   
		}
		
    	
		view.setTag(TAG_FILE_BEAN, fileBean);
		if (view != null && getItemClickListener() != null) {
			view.setOnClickListener(getItemClickListener());
		}
		
		ImageView iconImageView = (ImageView) view.findViewById(R.id.imageView1);

		TextView name = (TextView) view.findViewById(R.id.filename);
		TextView user = (TextView) view.findViewById(R.id.fileuser);
		TextView vote = (TextView) view.findViewById(R.id.filevote);
		TextView size = (TextView) view.findViewById(R.id.filesize);
		TextView addtime = (TextView) view.findViewById(R.id.addtime);
		
		name.setText(fileBean.getTitle());
		user.setText(fileBean.getUserName());
		vote.setText(fileBean.getVoteNum());
		size.setText(fileBean.getSvlSize());
		
		String strTime = fileBean.getAddTime();
		
		// addTime is parsed as epoch milliseconds, so a non-numeric or null value throws
		// NumberFormatException. The pattern's hh is a 12-hour hour, formatted in the device's
		// default locale and time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss"); 
		String timeStr = formatter.format(new Date(Long.parseLong(strTime)));
		addtime.setText(timeStr);
		
		if (fileBean.getThumb().length()!=0) {
			String url = fileBean.getThumb();
			// Lower-casing first accepts http and https in any letter case. Any other thumb value
			// leaves the image view as the inflated layout set it.
			if (url.toLowerCase().startsWith("http")) {
	            SViewFrame.imageLoader.displayImage(url, iconImageView, SViewFrame.displayOptions);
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

	public void updateItems(List<MufengFileBean> fileList) {
		
		items.clear();
		for(MufengFileBean fileBean : fileList) 
		{
			String ext = fileBean.getSvlUrl().substring(fileBean.getSvlUrl().lastIndexOf(".") + 1).toLowerCase();
			items.add(fileBean);
		}
		notifyDataSetChanged();
	}

}
