/*
 * Exposes calls that page JavaScript can make into the app: a toast, a login call and a model
 * download. A download first checks the local download table by a prefixed id and opens the
 * existing file directly if it is still on disk. Otherwise it asks for confirmation, then runs a
 * download task behind a cancellable progress dialog. On success the file's record is stored with
 * its MD5, the thumbnail is fetched as a snapshot, and the model is opened.
 */
package ht.sview.mufeng;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.account.HomeActivity;
import ht.sview.api.DownloadTask;
import ht.sview.bean.DownLoadModelBean;
import ht.sview.db.DownloadDao;
import ht.sview.util.FileMd5Util;
import ht.sview.view.AlertDialogView;

import java.io.File;

public class MufengJsBridge  {
	private Context context = null;
	private ProgressDialog progressDialog = null;
	private String fileType = "1";
	private DownloadDao fileDao;
	private String downloadPath;
	/**
	 * Shared with the choice listener created in startDownload, which dismisses it; each new
	 * confirmation replaces the reference.
	 */
	private AlertDialog confirmDialog;
	String loginUrl;
	public MufengJsBridge(Context context) {
		this.context = context;
		fileDao = new DownloadDao(context);
	}
	
	@JavascriptInterface
	public void showMessage(String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
	
	@JavascriptInterface
	public void downloadFile(String title,String size,String id,String filetype,String thumb,String url) {
		// The mf_ prefix keeps these ids apart in the download table. For example, id 42 becomes
		// mf_42, which later also names the snapshot file.
		String uuid = "mf_" + id;
		startDownload(title,size,uuid,filetype,thumb, url);
	}
	@JavascriptInterface
	public void login(String username, String password) {
		showMessage(username + password);
	}
	
	private void startDownload(final String title,final String size,final String uuid,final String filetype, final String thumb,final  String url ) {
		// The file name is everything after the last slash, so a URL ending in /models/part.svl
		// gives part.svl; a URL with no slash gives the whole URL.
		String fileName = url.substring(url.lastIndexOf("/")+1);
		downloadPath = SApplication.downloadPath + fileName;
		DownLoadModelBean backFile = fileDao.getByUuid(uuid);
		// A stored record is reused only if its file still exists. Otherwise the user is asked
		// again and the file is downloaded anew under the same uuid.
		if (backFile != null && new File(backFile.file_path).exists()) {
			HomeActivity.openModelFile(context, backFile.file_path);
		} else {
			AlertDialogView dialogView = new AlertDialogView(context);
			dialogView.setContent(String.format(context.getString(R.string.aysd),
					title));
			dialogView.setTitleVisible(false);
			dialogView.setOnChoiceListener(new AlertDialogView.OnChoiceListener() {
				@Override
				public void onOk() {
					confirmDialog.dismiss();
					downloadWithProgress(url,thumb,size,uuid,title,filetype);
				}
				
				@Override
				public void onCancel() {
					confirmDialog.dismiss();
				}
			});
			confirmDialog = new AlertDialog.Builder(context).create();
			confirmDialog.show();
			// The custom view is set after show(), once the dialog's window exists, replacing the
			// builder's empty content.
			confirmDialog.setContentView(dialogView);
		}
	}
	
	public void downloadWithProgress(final String url,final String thumb,final String size,final String uuid,final String title,final String filetype) {
		
			progressDialog = new ProgressDialog(context);
			progressDialog.setTitle(context.getString(R.string.dialog_cloud_progress_title));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			// Cancel calls dialog.cancel(), which runs the OnCancelListener below to dismiss the
			// dialog and stop the task. The back key does the same because the dialog is
			// cancelable; outside touches are ignored.
			progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,
					context.getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							dialog.cancel();
						}
					});

			progressDialog.setMessage(context.getString(
					R.string.dialog_cloud_progress_message) + title + "...");
			progressDialog.setMax(100);

			final DownloadTask task = new DownloadTask(context, null, uuid, null);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					progressDialog.dismiss();
					task.cancelDownload();
				}
			});
			task.setListener(new DownloadTask.DownloadCallback() {

				@Override
				public void onProgress(String percertage) {
					// Progress arrives as a string holding a whole percentage, checked against the
					// max of 100. A non-numeric value throws NumberFormatException here.
					progressDialog.setProgress(Integer.parseInt(percertage));
				}

				@Override
				public void onSuccess(String filePath) {
					progressDialog.dismiss();
					// add file to db and open this file model in HomeActivity
					String snapName = uuid + ".svp.png";
					String fileMd5 = FileMd5Util.computeMd5(new File(filePath));
					DownLoadModelBean bean = new DownLoadModelBean(uuid, filePath, title,fileMd5);
					bean.file_name = filePath.substring(filePath.lastIndexOf("/")+1);
					// The snapshot path is downloadPath plus snap/ plus uuid plus .svp.png, for
					// example snap/mf_42.svp.png. This matches the name handed to the second task,
					// which fetches the thumb with GET.
					bean.snap_path = SApplication.downloadPath + "snap" + File.separator + snapName;
					bean.source = DownLoadModelBean.resourceMuFeng;
					fileDao.insert(bean);
					new DownloadTask(context, null, "snap", snapName).execute(thumb, "GET");
					HomeActivity.openModelFile(context, filePath);
				}

				@Override
				public void onFailure(int code) {
					
				}
			});
			progressDialog.show();
				// The model itself is requested with POST. The dialog is shown first so the
				// progress callbacks update a visible dialog.
				task.execute(url, "POST");
	}

}
