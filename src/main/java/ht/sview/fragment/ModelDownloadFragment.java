/*
 * Shows model downloads in two sections, in progress and finished, each under a header row.
 * onCreateView reads every download record from the database and splits the records by status.
 * Unfinished records with no live task in the download manager's task map are marked paused, and
 * then the adapter is built. In-progress rows can start or cancel the manager's task and attach a
 * listener that moves the bean to the finished list when its file arrives. The delete dialog
 * removes a bean from its list and from the database.
 */
package ht.sview.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ht.sview.R;
import ht.sview.bean.FileDownloadBean;
import ht.sview.db.FileTransferDbManager;
import ht.sview.http.download.DownloadKey;
import ht.sview.http.download.DownloadManager2;
import ht.sview.net.callback.DownloadListener;
import ht.sview.util.FileSizeFormatter;
import ht.sview.util.ImageLoader2;
import ht.sview.view.AlertDialogView;
import ht.sview.view.LabelTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ModelDownloadFragment extends BaseFragment {
	private Context context;
	private View rootView;
	private ListView listView;
	private DownloadAdapter adapter;
	/**
	 * Rows follow a fixed order: header, downloadingList, header, finishedList; deletes,
	 * start/pause and completion edit these lists and then call notifyDataSetChanged.
	 */
	private ArrayList<FileDownloadBean> downloadingList = new ArrayList<FileDownloadBean>();
	private ArrayList<FileDownloadBean> finishedList = new ArrayList<FileDownloadBean>();
	/**
	 * The download manager's own tasks map, keyed by file_tag; a bean with no entry has no running
	 * task, so it is drawn paused and gets no listener.
	 */
	private HashMap<String, DownloadKey> downloadTasks;
	private LayoutInflater inflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_model_download, container,
				false);
		context = getActivity();
		this.inflater = LayoutInflater.from(context);
		downloadTasks = DownloadManager2.getInstance().tasks;
		FileDownloadBean bean;
		List<FileDownloadBean>  allList = FileTransferDbManager.getInstance(context).queryAllDownloads() ;
		for (int i = 0; i < allList.size(); i++) {
			bean = allList.get(i);
			if (FileDownloadBean.FINISH == bean.download_status) {
				finishedList.add(bean);
			} else {

				// The paused status is set in memory only; the database row keeps its stored
				// status until the start/pause button updates it.
				if (downloadTasks.get(bean.file_tag) == null) {
					bean.download_status = FileDownloadBean.PAUSE;
				}
				// Progress is stored as a percentage: a start position of 512 on a file size of
				// 2048 gives 25.0. An empty file_size leaves progress unset; one that is not a number throws here.
				if (!TextUtils.isEmpty(bean.file_size)) {
					bean.progress = bean.start_position*100f
							/Long.parseLong(bean.file_size);
				}
				downloadingList.add(bean);
				
			}
		}
		// Uses FileDownloadBean's own ordering; downloadingList keeps the order the query
		// returned.
		Collections.sort(finishedList);
		initListView();
		return rootView;
	}

	private void initListView() {
		listView = (ListView) rootView.findViewById(R.id.listView);
		adapter = new DownloadAdapter();
		listView.setAdapter(adapter);
	}

	/**
	 * Kept in a field because the choice listener is built before the dialog exists and dismisses
	 * it through this reference.
	 */
	AlertDialog dialog;

	/**
	 * On confirm, a finished bean leaves finishedList only, while an unfinished one also has its
	 * task cancelled by file_tag; either way the list is redrawn and the database record is
	 * deleted.
	 */
	private void showDeleteDialog(final FileDownloadBean bean) {
		AlertDialogView alertView = new AlertDialogView(context);
		alertView.setTitleVisible(false);
		alertView.setContent(getString(R.string.info_delet_req));
		alertView.setYes(R.string.sure);
		alertView.setCancel(R.string.cancel);
		alertView.setOnChoiceListener(new AlertDialogView.OnChoiceListener() {
			@Override
			public void onOk() {
				dialog.dismiss();
				if (bean.download_status == FileDownloadBean.FINISH) {
					finishedList.remove(bean);
				} else {
					DownloadManager2.getInstance().cancel(bean.file_tag);
					downloadingList.remove(bean);
				}
				adapter.notifyDataSetChanged();
				FileTransferDbManager.getInstance(context).getDaoSession().delete(bean);
			}

			@Override
			public void onCancel() {
				dialog.dismiss();
			}
		});

		dialog = new AlertDialog.Builder(context).create();
		// setContentView follows show because AlertDialog lays out its own content when first
		// shown, which would replace a view set earlier.
		dialog.show();
		dialog.setContentView(alertView);

	}

	/**
	 * Gives the running task a listener tied to this row's holder and bean; with no task for
	 * file_tag nothing is bound. Rows are re-inflated on every getView, so the listener is rebound
	 * to the newest holder each time the row is drawn.
	 */
	private void bindDownloadListener(final FileDownloadBean bean,
			final  ViewHolder holder) {
		DownloadKey downloadKey = downloadTasks.get(bean.file_tag);
		if (downloadKey != null) {
			downloadKey.task.setListener(new DownloadListener() {
				@Override
				public void onProgress(float percent, String url) {
					// Shows the raw percent, such as 25.0, and keeps it in bean.progress so a
					// redraw shows the same value.
					holder.statusText.setText("已下载 "+percent+" %");
					holder.progressBar.setProgress((int)percent);
					bean.progress = percent;
				}

				@Override
				public void onFileReceived(File file, String url) {
					// Moves the bean between sections; its download_status and database record are
					// not changed here.
					finishedList.add(bean);//**************下载完成
					downloadingList.remove(bean);
					adapter.notifyDataSetChanged();
				}

				@Override
				public void onFailure(int httpCode, String url) {

				}
			});
		}

	}

	/**
	 * Positions map as follows, with n downloading beans: 0 is the downloading header, 1 to n are
	 * downloading beans (index position-1), n+1 is the finished header, and the rest are finished
	 * beans (index position-n-2). With 2 downloading and 3 finished, getCount is 7, position 3 is
	 * the second header and position 6 is finishedList[2].
	 */
	class DownloadAdapter extends BaseAdapter {

		// Two extra rows for the "downloading" and "downloaded" section headers
		@Override
		public int getCount() {
			return downloadingList.size() + finishedList.size() + 2;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("NewApi") 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// convertView is never reused; every call builds a new row view and holder.
			View view = null;
			if (position == 0) {
				view = new LabelTextView(context);
				((LabelTextView)view).setText(String.format(
						getString(R.string.downloading_num),
						downloadingList.size()));
			} else if (position == downloadingList.size() + 1) {
				view = new LabelTextView(context);
				((LabelTextView)view).setText(String.format(
						getString(R.string.downloaded_num),
						finishedList.size()));
			} else {
				view = inflater.inflate(R.layout.item_model_download, null);
				final ViewHolder holder = new ViewHolder(view);
				final FileDownloadBean clickedBean;
				// 显示下载区
				
				if (position < downloadingList.size() + 1) {
					final FileDownloadBean bean = downloadingList.get(position - 1);
					clickedBean = bean;
					if(null != downloadTasks.get(bean.file_tag)) {
						bindDownloadListener(bean,holder);
					}
					holder.shareLayout.setVisibility(View.GONE);
					holder.statusText.setVisibility(View.VISIBLE);
					holder.startPauseLayout.setVisibility(View.VISIBLE);
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.progressBar.setProgress((int)bean.progress);
					// A bean counts as paused when it is flagged so or when the manager has no
					// task for it, the same test used in onCreateView.
					if (bean.download_status == FileDownloadBean.PAUSE||downloadTasks.get(bean.file_tag)==null) {
						holder.startPauseIcon.setBackgroundResource(R.drawable.common_start);
						holder.statusText.setText("已暂停!");
					} else {
						holder.startPauseIcon
								.setBackgroundResource(R.drawable.common_pause);
					}
					holder.startPauseLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							
							// From paused, this starts a task through the manager, marks the bean
							// loading and binds the listener; otherwise it cancels the task, which
							// is how pausing is done here. The new status is then saved with a
							// database update.
							if (clickedBean.download_status == FileDownloadBean.PAUSE) {
								holder.startPauseIcon
										.setBackgroundResource(R.drawable.common_pause);
								DownloadManager2.getInstance().start(
										clickedBean,context);
								clickedBean.download_status = FileDownloadBean.LOADING;
								bindDownloadListener(clickedBean, holder);
							} else {
								holder.startPauseIcon
										.setBackgroundResource(R.drawable.common_start);
								DownloadManager2.getInstance().cancel(clickedBean.file_tag);//**************暂停
								clickedBean.download_status = FileDownloadBean.PAUSE;
								holder.statusText.setText("已暂停!");
							}

							FileTransferDbManager.getInstance(context).getDaoSession().getFileDownloadBeanDao().update(clickedBean);
						}

					});

				} // 显示已完成区域
				else {
					FileDownloadBean bean = finishedList.get(position-downloadingList.size() - 2);
					clickedBean = bean;
					holder.statusText.setVisibility(View.VISIBLE);
					holder.shareLayout.setVisibility(View.GONE);
					holder.progressBar.setVisibility(View.GONE);
					holder.startPauseLayout.setVisibility(View.GONE);
					// Finished rows show end_time in the status text instead of progress.
					holder.statusText.setText(bean.end_time);
				
				}
				
				ImageLoader2.getInstance(context).displayLocalFile(
						holder.thumbnail, clickedBean.file_name);
				holder.nameText.setText(clickedBean.file_nick_name);
				// file_size is stored as text; an empty value leaves the size text as inflated,
				// and a value that is not a number makes Long.parseLong throw.
				if (!TextUtils.isEmpty(clickedBean.file_size)) {
					holder.sizeText.setText(FileSizeFormatter.format(
							context, Long.parseLong(clickedBean.file_size)));
				}
				holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDeleteDialog(clickedBean);
					}
				});
				holder.shareLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			}

			return view;
		}

	}

	/**
	 * Looks up the child views of one inflated row once, so getView and the listeners can update
	 * them.
	 */
	class ViewHolder {
		ImageView thumbnail;
		TextView nameText;
		TextView statusText;
		TextView sizeText;
		TextView timeText;
		RelativeLayout startPauseLayout;
		ImageView startPauseIcon;
		RelativeLayout deleteLayout;
		ProgressBar progressBar;
		RelativeLayout shareLayout;

		public ViewHolder(View view) {
			thumbnail = (ImageView) view.findViewById(R.id.image_snap);
			nameText = (TextView) view.findViewById(R.id.text_file_name);
			sizeText = (TextView) view.findViewById(R.id.text_file_size);
			statusText = (TextView) view.findViewById(R.id.text_rota);
			timeText = (TextView) view.findViewById(R.id.text_createtime);
			startPauseLayout = (RelativeLayout) view
					.findViewById(R.id.layout_start_pause);
			deleteLayout = (RelativeLayout) view
					.findViewById(R.id.layout_delete);
			shareLayout = (RelativeLayout) view.findViewById(R.id.layout_share);
			startPauseIcon = (ImageView) view
					.findViewById(R.id.image_start_pause);
			progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		}
	}

}
