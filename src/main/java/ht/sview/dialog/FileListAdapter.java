/*
 * Feeds a ListView or GridView with rows built from a list of ModelDetailBean entries. The
 * gridMode flag given at construction picks one of two layouts, and rows are reused through a
 * ViewHolder stored as the view tag. Row 0 is always drawn as the parent-folder entry. Later rows
 * show either a folder with a file count or a model file with its size and a snapshot or
 * suffix-based icon; the count comes from DownloadDao for the sample and download folders and from
 * a directory scan otherwise. Tapping a row's control area, or its detail area in grid mode, opens
 * ModelDetailActivity, but only for regular files.
 */
package ht.sview.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.activity.ModelDetailActivity;
import ht.sview.bean.ModelDetailBean;
import ht.sview.db.DownloadDao;
import ht.sview.util.FileSizeFormatter;
import ht.sview.util.ImageLoader2;
import ht.sview.util.ModelFileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class FileListAdapter extends BaseAdapter
{
	private Context context;

	public static final int TYPE_FILE = 0;

	public static final int TYPE_DIRECTORY = 1;

	public static final int TYPE_SNAPSHOT = 2;

	public static final int INVALID_POSITION = -1000;

	/**
	 * When false, file rows always use the suffix icon, even if a snapshot image exists on disk.
	 */
	public boolean showSnapshots = true;

	private String[] fileTypes;

	private View.OnClickListener itemClickListener;

	protected List<ModelDetailBean> models = new ArrayList<ModelDetailBean>();
	/**
	 * 是否启用网格 模式
	 * */
	private boolean gridMode = false;
	private DownloadDao modelDb;// 数据库查询
	
	/**
	 * Matched against bean.filePath by exact string equality in getView, so a path with a trailing
	 * slash or another spelling is counted by directory scan instead of the database.
	 */
	String sampleDir = SApplication.workingPath + "sample";
	
	String downloadDir = sampleDir + "/download"; 
	
	public FileListAdapter(Context context, boolean gridMode)
	{
		this.context = context;
		itemClickListener = null;
		this.gridMode = gridMode;
		modelDb = DownloadDao.getInstance(context);
	}

	/**
	 * Replaces the list reference without notifying, so call refresh() afterwards for the view to
	 * redraw.
	 */
	public void setModels(List<ModelDetailBean> models)
	{
		this.models = models;
	}

	public String formatSize(long size)
	{
		return FileSizeFormatter.format(size);
	}

	@Override
	public int getCount()
	{
		return models.size();
	}

	@Override
	public Object getItem(int position)
	{
		return models.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are plain positions, so they shift when removeItem drops an entry.
		return position;
	}

	/**
	 * sample 文件夹列表项
	 */
	public class ViewHolder
	{
		public LinearLayout controllerLayout;
		public TextView name;
		public TextView size;
		public RelativeLayout control;
		public ImageView controllerStatus;
		public ImageView icon;
		int position = -1;// 位置 item
		public RelativeLayout extraLayout;
		public RelativeLayout detailLayout;

		public int getPosition()
		{
			return position;
		}
	}

	@SuppressLint("DefaultLocale")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// Child views are looked up only for a newly inflated row; a recycled convertView brings
		// back the holder it was tagged with.
		final ViewHolder holder;
		if (convertView == null)
		{
			if (!gridMode)
			{
				convertView = LayoutInflater.from(context).inflate(R.layout.item_localfile, null);
			} else
			{
				convertView = LayoutInflater.from(context).inflate(R.layout.sview_view_filegrid_item, null);
			}

			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.name = (TextView) convertView.findViewById(R.id.textView1);
			holder.size = (TextView) convertView.findViewById(R.id.textView2);
			// detailLayout is looked up only in grid mode, and that is what steers bindClick to
			// the detail area there and to the control area in list mode.
			if (!gridMode)
			{
				holder.control = (RelativeLayout) convertView.findViewById(R.id.control);
				holder.controllerStatus = (ImageView) convertView.findViewById(R.id.controller_status);
				holder.controllerLayout = (LinearLayout) convertView.findViewById(R.id.ll_controller);
			} else
			{
				holder.detailLayout = (RelativeLayout) convertView.findViewById(R.id.rl_model_detail);
				holder.control = (RelativeLayout) convertView.findViewById(R.id.control);
			}
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		final ModelDetailBean bean = models.get(position);
		bindClick(holder, bean, position);
		File file = new File(bean.filePath);

		if (position > 0)
		{
			holder.name.setText(bean.fileNickName);
			if (file.isDirectory())
			{
				holder.icon.setImageResource(R.drawable.icon_list_folder);
				//sample文件夹则统计Downloaded Models 下载表中的条目，而download文件夹统计下载表中其他条目
				if(sampleDir.equals(bean.filePath)){
					holder.size.setText(String.valueOf(modelDb.countSamples())+ " files");
				}else if(downloadDir.equals(bean.filePath)){
					holder.size.setText(String.valueOf(modelDb.countNonSamples())+ " files");
				}else{
					// Reset for each row because the counter is a shared field. Model files and
					// subfolders each add one, so a folder with one model file, one other file and
					// one subfolder shows 2 files.
					directoryItemCount = 0;
					File[] innerFiles = file.listFiles();
					if (innerFiles != null)
					{
						for (File innerFile : innerFiles)
						{
							if (ModelFileUtil.isModelFile(innerFile.getName()))
							{
								directoryItemCount++;
							} else if (innerFile.isDirectory())
							{
								directoryItemCount++; // 模型文件夹计算文件数统计文件夹
							}
						}
					}

					holder.size.setText(directoryItemCount + " files");
				}
				holder.control.setVisibility(View.GONE);

			} else
			{
				holder.control.setVisibility(View.VISIBLE);

				// Takes the text after the last dot, lowercased, so /m/part.SVL gives svl. A path
				// with no dot gives lastIndexOf -1, so the whole path is taken and the row falls
				// through to the default stl icon.
				String suffix = bean.filePath.substring(bean.filePath.lastIndexOf(".") + 1).toLowerCase();
				String fileSize = formatSize(file.length());
				holder.size.setText(fileSize);
				// A snapshot is used only when its path is set, the file exists and showSnapshots
				// is on. Otherwise the icon comes from the suffix: svl and svl2 share one image
				// and every other suffix uses the stl image.
				if (!TextUtils.isEmpty(bean.fileSnapPath) && new File(bean.fileSnapPath).exists()
						&& showSnapshots)
				{
					// 使用缓存加载快照
					ImageLoader2.getInstance(context).displayImage((ImageView) holder.icon, bean.fileSnapPath);
				} else
				{
					if (suffix.equals("svl"))
					{
						holder.icon.setImageResource(R.drawable.sview_svl_icon);
					} else if (suffix.equals("stl"))
					{
						holder.icon.setImageResource(R.drawable.sview_stl_icon);
					} else if (suffix.equals("svl2"))
					{
						holder.icon.setImageResource(R.drawable.sview_svl_icon);
					} else
					{
						holder.icon.setImageResource(R.drawable.sview_stl_icon);
					}
				}
			}
		} else
		{
			holder.name.setText(R.string.pre_folder);
			holder.name.setTextSize(15);
			holder.icon.setImageResource(R.drawable.sview_openfile_pfolder);
			holder.control.setVisibility(View.GONE);
			// 设置 folder count
			try
			{
				// If the folder cannot be listed, listFiles returns null and the resulting
				// exception is only printed, so the size text keeps whatever it held before.
				holder.size.setText(file.listFiles().length + " files");
			} catch (Exception e)
			{
				e.printStackTrace();
			}

		}

		return convertView;
	}

	private void bindClick(ViewHolder holder, final ModelDetailBean bean, final int position)
	{
		// The click target is rebound on every getView call because holders are recycled across
		// beans.
		if (holder.detailLayout != null)
		{
			// 非目录才会执行缩放模型操作
			if (new File(bean.filePath).isFile())
			{
				holder.detailLayout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						openModelDetail(bean, position);
					}
				});
			} else
			{
				// Clearing the listener and clickability stops a recycled grid cell from opening
				// the previous file's details.
				holder.detailLayout.setOnClickListener(null);
				holder.detailLayout.setClickable(false);
			}
		} else
		{
			// In list mode the isFile check runs at click time, so tapping the control of a path
			// that is not a regular file does nothing.
			holder.control.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// 非目录才会执行缩放模型操作
					if (new File(bean.filePath).isFile())
					{
						openModelDetail(bean, position);
					}
				}

			});
		}

	}

	private void openModelDetail(ModelDetailBean bean, int position)
	{
		String modelPath = bean.filePath;

		// The detail screen receives the adapter position under "position" and the full file path
		// under "modelPath".
		Intent intent = new Intent(context, ModelDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		bundle.putString("modelPath", modelPath);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	public View.OnClickListener getItemClickListener()
	{
		return itemClickListener;
	}

	public void setItemClickListener(View.OnClickListener itemClickListener)
	{
		this.itemClickListener = itemClickListener;
	}

	int directoryItemCount = 0;

	/**
	 * Always writes to the same bitmap.png under SApplication.samplePath at PNG quality 100,
	 * replacing any earlier one. The path is returned even when writing fails.
	 */
	public static String saveBitmapToFile(Bitmap bitmap)
	{

		String filePath = SApplication.samplePath + "bitmap.png";
		File file = new File(filePath);
		try

		{
			file.createNewFile();
			FileOutputStream outputStream = new FileOutputStream(file);

			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
			outputStream.flush();
			outputStream.close();

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return filePath;
	}

	public void removeItem(int position)
	{
		// An out-of-range index is skipped, but the list is still refreshed.
		if (position < models.size())
		{
			models.remove(position);
		}
		refresh();

	}

	public void refresh()
	{
		notifyDataSetChanged();
	}
}
