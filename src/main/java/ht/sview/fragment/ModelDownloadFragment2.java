/*
 * Lists file-transfer records from the database in one ListView, split into an in-progress group
 * and a finished group, each under its own header row. onStart reloads both lists and snapshots
 * UploadManager's task map. The adapter maps each position to a header, an in-progress row or a
 * finished row. Each in-progress row attaches a listener to its running task, so a completed
 * transfer moves its bean to the finished list. Delete, pause and resume go through UploadManager
 * and write the bean back to the database. initViews must run before loadFiles, because loadFiles
 * notifies the adapter.
 */
package ht.sview.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ht.sview.R;
import ht.sview.net.callback.UploadListener;
import ht.sview.http.upload.UploadEntry;
import ht.sview.http.upload.UploadManager;
import ht.sview.bean.FileUploadBean;
import ht.sview.db.FileTransferDbManager;
import ht.sview.util.FileSizeFormatter;
import ht.sview.util.ImageLoader2;
import ht.sview.view.AlertDialogView;
import ht.sview.view.AlertDialogView.OnChoiceListener;
import ht.sview.view.LabelTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ModelDownloadFragment2 extends BaseFragment
{
	private View           rootView;
	private LayoutInflater inflater;
	private Context        context;
	private ListView       listView;
	private UploadAdapter  adapter;
	/**
	 * Holds the most recent delete-confirmation dialog so the choice listener can dismiss it; each
	 * confirmDelete call overwrites it.
	 */
	AlertDialog            dialog;
	/**
	 * UploadManager's live task map, keyed by file tag; reassigned on every loadFiles and read by
	 * bindDownloadProgress, so it must be set before any in-progress row is bound.
	 */
	private HashMap<String, UploadEntry> downloadTasks;

	/**
	 * Beans whose status is anything but FINISH, kept in database query order and shown first.
	 */
	private List<FileUploadBean> uploadingFiles = new ArrayList<FileUploadBean>();
	private List<FileUploadBean> uploadedFiles  = new ArrayList<FileUploadBean>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_model_download, container, false);
		context = getActivity();
		this.inflater = LayoutInflater.from(context);
		initViews();
		return rootView;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Reloading on every onStart picks up database changes made while the fragment was
		// stopped; the adapter already exists because onCreateView ran first.
		loadFiles();
	}

	private void loadFiles()
	{
		downloadTasks = UploadManager.getInstance().tasks;
		// Both lists are cleared before refilling, so repeated onStart calls never duplicate rows.
		uploadingFiles.clear();
		uploadedFiles.clear();
		List<FileUploadBean> files = FileTransferDbManager.getInstance(context).queryAllUploads();
		for (FileUploadBean bean : files)
		{
			if (bean.upload_status != FileUploadBean.FINISH)
			{
				uploadingFiles.add(bean);
			}
			else
			{
				uploadedFiles.add(bean);
			}
		}
		// Only the finished list is sorted, using FileUploadBean's own ordering.
		Collections.sort(uploadedFiles);
		adapter.notifyDataSetChanged();
	}

	private void initViews()
	{
		listView = (ListView)rootView.findViewById(R.id.listView);
		adapter = new UploadAdapter();
		listView.setAdapter(adapter);
	}

	/**
	 * On OK the bean leaves its in-memory list, the list refreshes, and the record is then deleted
	 * through the DAO session.
	 */
	private void confirmDelete(final FileUploadBean file)
	{
		AlertDialogView content = new AlertDialogView(context);
		content.setTitleVisible(false);
		content.setContent(getString(R.string.info_delet_req));
		content.setYes(R.string.sure);
		content.setCancel(R.string.cancel);
		content.setOnChoiceListener(new OnChoiceListener()
		{

			@Override
			public void onOk()
			{
				dialog.dismiss();
				// Beans with status 3 are only dropped from the finished list; every other status
				// also has its running task cancelled by tag first.
				if (file.upload_status == 3)
				{
					uploadedFiles.remove(file);
				}
				else
				{
					UploadManager.getInstance().cancel(file.file_tag);
					uploadingFiles.remove(file);
				}
				adapter.notifyDataSetChanged();
				FileTransferDbManager.getInstance(context).getDaoSession().delete(file);
			}

			@Override
			public void onCancel()
			{
				dialog.dismiss();
			}
		});
		dialog = new AlertDialog.Builder(context).create();
		// The content view is set after show(), because AlertDialog installs its own layout when
		// it is first shown, which would otherwise replace the custom view.
		dialog.show();
		dialog.setContentView(content);
	}

	private void bindDownloadProgress(final FileUploadBean file, final UploadAdapter.ViewHolder holder)
	{
		// When no running task matches the tag, no listener is attached and the row shows only the
		// progress stored in the bean.
		UploadEntry entry = downloadTasks.get(file.getFile_tag());
		if (entry != null)
		{
			entry.task.setListener(new UploadListener()
			{

				@Override
				public void onSuccess(Object object, String respMsg)
				{
					// A finished transfer is marked FINISH and appended to the end of the finished
					// list; it is not re-sorted until the next loadFiles.
					file.upload_status = FileUploadBean.FINISH;
					uploadingFiles.remove(file);
					uploadedFiles.add(file);
					adapter.notifyDataSetChanged();
				}

				@Override
				public void onFinish(int statusCode, String respMsg)
				{
				}

				@Override
				public void onFailure(int current, String respMsg)
				{

					holder.progressBar.setProgress(current);
					file.progress = current;
					holder.progressBar.setProgress(current);
				}
			});
		}
	}

	/**
	 * Rows are found by position only: getItem returns null and getItemId returns 0.
	 */
	class UploadAdapter extends BaseAdapter
	{

		class ViewHolder
		{
			public ViewHolder(View view)
			{
				snapView = (ImageView)view.findViewById(R.id.image_snap);
				nameView = (TextView)view.findViewById(R.id.text_file_name);
				sizeView = (TextView)view.findViewById(R.id.text_file_size);
				progressBar = (ProgressBar)view.findViewById(R.id.progress_bar);
				timeView = (TextView)view.findViewById(R.id.text_createtime);
				pauseLayout = (RelativeLayout)view.findViewById(R.id.layout_start_pause);
				deleteLayout = (RelativeLayout)view.findViewById(R.id.layout_delete);
				shareLayout = (RelativeLayout)view.findViewById(R.id.layout_share);
				pauseButton = (ImageView)view.findViewById(R.id.image_start_pause);
			}

			ImageView      snapView;
			TextView       nameView;
			TextView       sizeView;
			ProgressBar    progressBar;
			TextView       timeView;
			RelativeLayout pauseLayout;
			RelativeLayout deleteLayout;
			RelativeLayout shareLayout;
			ImageView      pauseButton;
		}

		@Override
		public int getCount()
		{
			// Both groups plus two header rows; for example, 2 in progress and 3 finished give 7
			// rows.
			return uploadedFiles.size() + uploadingFiles.size() + 2;
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// convertView is never reused, so every call builds a fresh label or row with a new
			// ViewHolder.
			View view = null;
			if (position == 0)
			{
				LabelTextView label = new LabelTextView(context);
				label.setText(String.format(getString(R.string.uploading_num), uploadingFiles.size()));
				view = label;
			}
			else if (position == uploadingFiles.size() + 1)
			{
				LabelTextView label = new LabelTextView(context);
				label.setText(String.format(getString(R.string.uploaded_num), uploadedFiles.size()));
				view = label;
			}
			else
			{
				view = inflater.inflate(R.layout.item_model_upload, null);
				final ViewHolder holder = new ViewHolder(view);

				final FileUploadBean file;
				// Positions 1 through uploadingFiles.size() are in-progress rows, at list index
				// position - 1.
				if (position <= uploadingFiles.size())
				{
					file = uploadingFiles.get(position - 1);
					holder.pauseLayout.setVisibility(View.VISIBLE);
					holder.shareLayout.setVisibility(View.GONE);
					holder.progressBar.setVisibility(View.VISIBLE);
					// A paused bean shows the start icon; any other status shows the pause icon.
					holder.pauseButton.setBackgroundResource(file.upload_status == FileUploadBean.PAUSE ? R.drawable.common_start : R.drawable.common_pause);
					holder.progressBar.setProgress((int) file.progress);

					bindDownloadProgress(file, holder);
				}
				else
				{
					// Skips both headers: with 2 in progress, positions 4, 5 and 6 map to finished
					// indexes 0, 1 and 2.
					file = uploadedFiles.get(position - uploadingFiles.size() - 2);
					holder.timeView.setText(file.start_time);
					holder.timeView.setVisibility(View.VISIBLE);
					holder.pauseLayout.setVisibility(View.GONE);
					holder.progressBar.setVisibility(View.GONE);
					holder.shareLayout.setVisibility(View.GONE);
				}
				holder.nameView.setText(file.file_name);
				holder.sizeView.setText(FileSizeFormatter.format(context, file.file_size));
				ImageLoader2.getInstance(context).displayLocalFile(holder.snapView, file.file_name);

				holder.deleteLayout.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						confirmDelete(file);
					}
				});
				// Toggles the transfer. A paused bean is restarted through UploadManager, marked
				// UPLOADING and re-bound to its task. Otherwise the task is cancelled by tag and
				// the bean is marked PAUSE. Either way the bean is then updated in the database,
				// so its state survives the next reload.
				holder.pauseLayout.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (file.upload_status == FileUploadBean.PAUSE)
						{
							holder.pauseButton.setBackgroundResource(R.drawable.common_pause);

							UploadManager.getInstance().upload(file, context);
							file.upload_status = FileUploadBean.UPLOADING;

							bindDownloadProgress(file, holder);
						}
						else
						{
							holder.pauseButton.setBackgroundResource(R.drawable.common_start);
							UploadManager.getInstance().cancel(file.file_tag);
							file.upload_status = FileUploadBean.PAUSE;
							// Keeps the bar's current value in the bean, so the rebuilt row
							// resumes its display from there.
							file.progress = holder.progressBar.getProgress();
						}
						FileTransferDbManager.getInstance(context).getDaoSession().getFileUploadBeanDao().update(file);
					}
				});
			}
			return view;
		}
	}
}
