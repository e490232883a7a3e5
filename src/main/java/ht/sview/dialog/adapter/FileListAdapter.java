/*
 * Narrows a file list to the entries that match the model open in sView, and adds a click callback
 * and a one-row highlight. The constructor rebuilds the parent's fileList: paths that are not
 * regular files stay, and files stay only when their lowercased extension is svl or svlx and
 * equals the open model's extension. Rows come from the parent's getView; this class sets the
 * row's click handler and background again on each bind.
 */
package ht.sview.dialog.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import ht.svbase.util.Log;
import ht.svbase.views.SView;
import ht.sview.assembly.ViewSelectListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件列表
 * 
 *
 */
public class FileListAdapter extends FileListAdapter2 {	
	private ViewSelectListener viewSelectListener;
	List<String> files = new ArrayList<String>();
	private int selectedPosition = -1;// 选中的项的位置
	public final static int ERROR_CODE = -2000;
	private SView sView;

	public FileListAdapter(SView sView, Context context, List<String> files, boolean nameSort)
	{
		super(context, files, nameSort);
		this.files = files;
		this.sView = sView;
		super.supportedExtensions = new ArrayList<String>()
		{
			private static final long serialVersionUID = 5477912499739998876L;
			{
				add("svl");
				add("svlx");
			}
		};

		fileList.clear();
		String modelPath = sView.getModelFile();
		// The extension is the text after the last dot, or the whole path when there is no dot;
		// for example, m/part.svlx gives svlx.
		String modelType = modelPath.substring(modelPath.lastIndexOf(".") + 1);
		Log.Err("当前打开的模型的类型-> " + modelType);
		for(String file : files)
		{
			if(new File(file).isFile())
			{
				String extension = file.substring(file.lastIndexOf(".") + 1).toLowerCase();
				// For example, with a .svl model open, a.SVL stays and b.svlx is dropped.
				if(supportedExtensions.contains(extension) && modelType.equals(extension))
				{
					fileList.add(file);
				}
			}
			else
			{
				fileList.add(file);
			}
		}
	}

	public void setItemClickListener(ViewSelectListener listener)
	{
		this.viewSelectListener = listener;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public View getView(int i, View view, ViewGroup viewgroup)
	{
		View ret =  super.getView(i, view, viewgroup);
		// Replaces the click handling of the parent view on every bind, so viewSelectListener must
		// be set before the first click, or onClick fails with a null listener.
		ret.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Reads the holder stored under HOLDER_TAG, so the parent adapter must have set
				// it there.
				FileViewHolder holder = (FileViewHolder) v.getTag(HOLDER_TAG);
				viewSelectListener.onViewSelected(v, holder.getPosition());
			}
		});

		// Only the row at selectedPosition is filled red; every other row is reset, so a recycled
		// row loses an old highlight.
		if(i == selectedPosition)
		{
			ret.setBackgroundColor(0xffff0000);
		}
		else
		{
			ret.setBackgroundColor(0x00000000);
		}

		return ret;
	}

	/**
	 * Does not refresh the list, so the highlight moves on the next bind.
	 */
	public void setSelectedPosition(int pos)
	{
		this.selectedPosition = pos;
	}

}
