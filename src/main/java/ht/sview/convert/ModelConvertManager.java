/*
 * Converts a local model file on the server and opens the result. startConvert hashes the file and
 * opens a locally recorded copy with the same MD5 if one exists. Otherwise it registers the file
 * on the server, uploading it when the server has no record; then checkUploadedFile either
 * downloads an existing conversion or submitConvertTask queues one. A queued task is polled
 * through ConvertHandler until it ends, and downloadConvertedModel saves, records and opens the
 * result. One progress dialog spans the chain, and fileName, fileMd5, startTime and cancelled are
 * shared across callbacks, so a second startConvert mid-run overwrites them.
 */
package ht.sview.convert;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import ht.svbase.util.Log;
import ht.svbase.util.UIHelper;
import ht.sview.R;
import ht.sview.account.HomeActivity;
import ht.sview.api.DownloadTask;
import ht.sview.api.SviewApi;
import ht.sview.net.callback.UploadListener;
import ht.sview.net.callback2.BaseResultListener;
import ht.sview.net.request.RequestParams;
import ht.sview.http.upload.UploadManager;
import ht.sview.bean.DownLoadModelBean;
import ht.sview.bean.FileUploadBean;
import ht.sview.db.DownloadDao;
import ht.sview.frame.SViewFrame;
import ht.sview.util.AnalyticsHelper;
import ht.sview.util.FileMd5Util;
import ht.sview.util.LoadingDialogs;
import ht.sview.util.PrefUtils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModelConvertManager {
	private ProgressDialog progressDialog;
	private Context context;
	private String fileName;
	private AlertDialog waitDialog;
	private ConvertHandler handler;
	/**
	 * Set when the server accepts a task. Each poll measures elapsed time from it, so it must be
	 * set before pollTaskStatus runs, as submitConvertTask does.
	 */
	private Date startTime;
	private Date currentTime;
	private String userId;
	private String fileMd5;
	/**
	 * Raised by the back key or the cancel choice. pollTaskStatus reads it only while the task is
	 * still running, and startConvert clears it for each run.
	 */
	private boolean cancelled = false;
	private String tag = getClass().getSimpleName();

	/**
	 * Allows the long-wait dialog once per submitted task: submitConvertTask sets it, and the
	 * first poll past five seconds clears it.
	 */
	boolean canPromptLongWait = true;

	/**
	 * Builds the spinner dialog shared by every step and the handler that schedules polls. The
	 * activity becomes the context for dialogs, the DAO and preferences.
	 */
	public ModelConvertManager(Activity activity, String userId) {
		context = activity;
		this.userId = userId;
		progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("正在转换");
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
				// Pressing back only flags cancellation, which the next poll acts on. Returning
				// false lets the dialog still cancel.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					cancelled = true;
				}
				return false;
			}
		});
		handler = new ConvertHandler(context);
	}

	/**
	 * When Wi-Fi is off, asks the user whether to turn it on, and the positive button enables it.
	 * Nothing appears when Wi-Fi is already on.
	 */
	private void checkWifi() {
		final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			final AlertDialog dialog = builder.create();
			builder.setTitle(context.getString(R.string.tips));
			builder.setMessage(context.getString(R.string.openWifiMSG));
			builder.setPositiveButton(context.getString(R.string.openWifiBtnPositive), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					wifiManager.setWifiEnabled(true);
				}
			});
			builder.setNegativeButton(context.getString(R.string.openWifiBtnPositive), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					dialog.dismiss();
				}
			});
			builder.show();
		}
	}

	/**
	 * Entry point for one run. filePath should name an existing local file, since its MD5 and
	 * length identify it to the server.
	 */
	public void startConvert(final String filePath) {
		AnalyticsHelper.logEventWithLabel(context, "useConvert");

		// Cleared so a cancel left over from an earlier run does not stop this one.
		cancelled = false;
		progressDialog.show();
		fileName = UIHelper.InterceptFileName(filePath);
		File file = new File(filePath);
		// Kept in a field so downloadConvertedModel can find this source file's download record
		// again.
		fileMd5 = FileMd5Util.computeMd5(file);

		//本地查找如果有，直接给转换完成消息，进行读取
		DownLoadModelBean DownModel = DownloadDao.getInstance(context).getByMd5(fileMd5);
		// Goes straight to the viewer only when the record, its path and the file on disk all
		// exist and the path is a model file. Failing any check sends the file to the server.
		if(UIHelper.notNull(DownModel) && UIHelper.notNull(DownModel.file_path)  && new File(DownModel.file_path).exists() && SViewFrame.isModelFile(DownModel.file_path)){
			progressDialog.hide();
			HomeActivity.launchViewer(context, DownModel.file_path);
			Log.e("Convert", "有可读模型");
		}else {
			//后台查找有没有已经转换好的模型,有直接给转换完成消息，进行读取
			SviewApi.addFileReference(userId, "0", fileMd5, Long.toString(file.length()), fileName, null, new BaseResultListener() {
				@Override
				public void onSuccess(Object obj) {
					Log.e("Convert", "引用成功..");
					JSONObject json = (JSONObject) obj;
					try {
						String userFileId = json.getString("userfileid");
						checkUploadedFile(userFileId);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(int errCode) {
					// This onError replaces the base handler, so the base messages are not shown.
					// Every code other than the two handled below, including
					// JsonResponseCallback's negative codes, ends the run with a failure message.
					Log.e("Convert", "引用失败.. -> errorCode" + errCode);
					//库里没有文件记录，进行上传模型
					if (1001 == errCode) {
						uploadModel(filePath);
					}
					//空间不足
					else if (errCode ==1101){
						LoadingDialogs.showBuySpaceDialog(context);
						progressDialog.hide();
					} else {
						progressDialog.hide();
						UIHelper.showMessage("转换失败！");
					}
				}
			});
		}
	}

	/**
	 * Sends the file through UploadManager with onlineid and folderid 0 carried in the URL query.
	 * The file is keyed by its absolute path.
	 */
	private void uploadModel(String filePath) {
		String onlineId = PrefUtils.getOnlineId(context);
		File file = new File(filePath);
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.urlParams.put("onlineid", onlineId);
		mRequestParams.urlParams.put("folderid", "" + 0);
		mRequestParams.fileParams.put("modelfile", file);

		StringBuffer sb = new StringBuffer("https://cad.example/v5/service/userspace/files/upload");
		sb.append("?");

		if (mRequestParams.urlParams.size() > 0) {
			for (Map.Entry<String, String> entry : mRequestParams.urlParams.entrySet()) {
				sb.append(entry.getKey()).append("=").append(
						entry.getValue()).append("&");
			}
		}

		// Cuts the trailing '&'. For example, entries onlineid=abc and folderid=0 yield
		// base?onlineid=abc&folderid=0, in the map's iteration order.
		final String url = sb.substring(0, sb.length() - 1);
		mRequestParams.urlParams.clear();
		String key = file.getAbsolutePath();
		FileUploadBean bean = new FileUploadBean(key, url, file);
		bean.url = url;
		bean.file_md5 = key;
		bean.file_nick_name = file.getName();
		bean.file_name = file.getName();

		UploadManager.getInstance().upload(bean, context, new UploadListener() {
			@Override
			public void onSuccess(Object response, String file_md5) {
				try {
					// The upload response arrives as a JSON string. Its userfileid, empty if
					// absent, goes to the same check as a referenced file.
					JSONObject json = new JSONObject((String) response);
					String userfileid = json.optString("userfileid");
					checkUploadedFile(userfileid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int errCode, String message) {
			}

			@Override
			public void onFinish(int totalSize, String file_md5) {
				progressDialog.hide();
				UIHelper.showMessage("转换失败！");
			}
		});
	}

	/**
	 * One polling round. Status 2 downloads the result, 3 reports failure and 6 reports lack of
	 * space, and each of these closes the long-wait dialog. The cancel flag is checked only after
	 * these, so a task that is already done still downloads. Otherwise the next round is queued
	 * 1000 ms later through handler with what 0 and the task id. A request error goes to the base
	 * handler and queues nothing, which ends the loop.
	 */
	private void pollTaskStatus(final String taskId) {

		SviewApi.getConvertStatus(PrefUtils.getOnlineId(context), taskId,new BaseResultListener(){
			@Override
			public void onSuccess(Object obj) {
				JSONObject json = (JSONObject) obj;
				String taskState = json.optString("taskstatus");
				if ("2".equals(taskState)) {
					Log.e("updateTaskState", "开始下载");
					downloadConvertedModel(taskId);
					dismissWaitDialog();
				} else if ("3".equals(taskState)) {
					UIHelper.showMessage("转换失败！");
					progressDialog.hide();
					dismissWaitDialog();
				} else if ("6".equals(taskState)) {
					UIHelper.showMessage("空间不足！");
					LoadingDialogs.showBuySpaceDialog(context);
					progressDialog.hide();
					dismissWaitDialog();
				}else if (cancelled) {
					// No message is queued on this branch, so stopping the server task also ends
					// polling.
					SviewApi.stopConvertTask(PrefUtils.getOnlineId(context),taskId, null);
					progressDialog.hide();
				} else {
					currentTime = new Date(System.currentTimeMillis());
					long diff = currentTime.getTime() - startTime.getTime();
					Log.e("diff->", "" + diff);
					// For example, a task accepted at t and polled at t+5200 ms gives diff 5200,
					// so the prompt shows once. Later rounds skip it because the flag is cleared,
					// and polling carries on behind it.
					if (diff >= 5000 && canPromptLongWait) {
						showLongWaitDialog(taskId);
						canPromptLongWait = false;
					}
					Message msg = handler.obtainMessage();
					msg.what = 0;
					msg.obj = taskId;
					handler.sendMessageDelayed(msg, 1000);
				}
			}
		});
	}

	/**
	 * Does nothing when the dialog was never created or is already closed.
	 */
	private void dismissWaitDialog() {
		if (UIHelper.notNull(waitDialog) && waitDialog.isShowing()) {
			waitDialog.dismiss();
		}
	}

	/**
	 * Offers three choices for a slow task. Moving it to the background asks the server to
	 * continue and hides the progress dialog, but the poll loop keeps running, so the result still
	 * downloads and opens when ready while the activity is alive. Cancelling stops polling and
	 * cancels the task on the server.
	 */
	private void showLongWaitDialog(final String taskId) {
		if (canPromptLongWait) {
			waitDialog = new AlertDialog.Builder(context)
					.setTitle(context.getString(R.string.tips))
					.setMessage("转换耗时过长,是否继续等待?")
					.setPositiveButton("后台转换", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							SviewApi.backstageConvertTask(PrefUtils.getOnlineId(context),taskId,new BaseResultListener(){
								@Override
								public void onSuccess(Object obj) {
									JSONObject jsonObject = (JSONObject) obj;
									if (jsonObject.has("return")) {
										if (TextUtils.equals("0", jsonObject.optString("return"))) {
											Log.e(tag, "change2background success.");
										}
										if (TextUtils.equals("1", jsonObject.optString("return"))) {
											Log.e(tag, jsonObject.optString("msg"));
										}
									}
								}
								@Override
								public void onError(int errCode) {
									super.onError(errCode);
								}
							});
							progressDialog.hide();
						}
					})
					.setNeutralButton("继续等待", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The poll loop keeps running behind this dialog, so waiting needs no
							// poll of its own.
						}
					})
					.setNegativeButton("取消转换", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// removeMessages drops a queued poll. The flag catches a poll already
							// in flight, which then calls stopConvertTask as well.
							cancelled = true;
							handler.removeMessages(0);
							SviewApi.cancelConvertTask(PrefUtils.getOnlineId(context), taskId, new BaseResultListener() {
								@Override
								public void onSuccess(Object obj) {
									JSONObject jsonObject = (JSONObject) obj;
									Log.e(tag, "cancelTask->" + jsonObject.optString("return"));
								}

								@Override
								public void onError(int errCode) {
									super.onError(errCode);
								}
							});
							progressDialog.hide();
						}
					}).create();
			waitDialog.show();
		}
	}

	/**
	 * Asks whether this userfileid already has a conversion. A return of 1005 downloads it, 1
	 * shows the server's message and ends the run, and any other return submits a new task. A
	 * response without a return field is ignored.
	 */
	private void checkUploadedFile(String userfileid) {
		SviewApi.checkConverted(PrefUtils.getOnlineId(context), userfileid,new BaseResultListener(){
			@Override
			public void onSuccess(Object obj) {
				JSONObject jsonObj = (JSONObject) obj;
				if (jsonObj.has("return")) {
					String returnVal = jsonObj.optString("return");
					if (TextUtils.equals("1005", returnVal)) {
						progressDialog.setMessage(context.getResources().getString(R.string.state_load_more));
						// The userfileid goes where downloadConvertedModel expects a task id and
						// is sent as the taskid parameter.
						downloadConvertedModel(userfileid);
					} else {
						if (TextUtils.equals("1", returnVal)) {
							progressDialog.hide();
							UIHelper.showMessage(jsonObj.optString("msg"));
						} else {
							submitConvertTask(userfileid);
						}
					}
				}
			}
			@Override
			public void onError(int errCode) {
				super.onError(errCode);
			}
		});
	}

	/**
	 * Queues a conversion for the userfileid. Return 0 starts polling with the new task id, 1 and
	 * 3 end the run with the server's message, and 2 means a result exists and downloads it by
	 * userfileid.
	 */
	private void submitConvertTask(String userfileid) {

		SviewApi.addConvertTask(PrefUtils.getOnlineId(context), userfileid, new BaseResultListener() {
			@Override
			public void onSuccess(Object obj) {
				try {
					JSONObject jsonObj = (JSONObject) obj;
					Log.Err("转换任务上传的结果：" + jsonObj.getString("return"));
					if ("0".equals(jsonObj.getString("return"))) {//success
						Log.Err("转化任务ID：" + jsonObj.getString("taskid"));
						String taskid = jsonObj.getString("taskid");
						//轮询转换任务的状态
						startTime = new Date(System.currentTimeMillis());
						canPromptLongWait = true;
						pollTaskStatus(taskid);
					} else if ("1".equals(jsonObj.getString("return"))) {//failed
						progressDialog.hide();
						UIHelper.showMessage(context, jsonObj.getString("msg"));
					} else if ("2".equals(jsonObj.getString("return"))) {//已有转换结果
						progressDialog.setMessage(context.getResources().getString(R.string.state_load_more));
						downloadConvertedModel(userfileid);
					} else if ("3".equals(jsonObj.getString("return"))) {
						progressDialog.hide();
						UIHelper.showMessage(context, jsonObj.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(int errCode) {
				super.onError(errCode);
			}
		});
	}

	/**
	 * Posts onlineid and the given id as taskid to the download service and saves the result under
	 * the fileName set in startConvert. A failure only hides the dialog, through the handler's
	 * thread.
	 */
	private void downloadConvertedModel(final String taskId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("onlineid", PrefUtils.getOnlineId(context));
		map.put("taskid", taskId);

		DownloadTask task = new DownloadTask(context, map, fileName, null);
		task.execute("https://cad.example/v5/service/convert/task/downloadSvl", "POST");
		task.setListener(new DownloadTask.DownloadCallback() {

			@Override
			public void onProgress(String progress) {
				Log.Err("onProgress" + progress);
			}

			@Override
			public void onFailure(int code) {
				Log.Err("onFailresponseCode" + code);
				handler.post(new Runnable() {
					@Override
					public void run() {
						progressDialog.hide();
					}
				});
			}

			// With the saved file path, it records the download and opens the viewer.
			@Override
			public void onSuccess(String svpPath) {
				progressDialog.hide();
				File svpFile = new File(svpPath);
				// The new record is keyed by the given id and carries the MD5 of the downloaded
				// file, not of the source.
				DownLoadModelBean model = new DownLoadModelBean(taskId,
						svpFile.getAbsolutePath(), svpFile.getName(), FileMd5Util.computeMd5(svpFile));
				model.source = DownLoadModelBean.resourceTrend;
				// fileMd5 still holds the source file's hash from startConvert, so that source
				// record, if any, gets the new path too.
				DownLoadModelBean byMd5 = DownloadDao.getInstance(context).getByMd5(fileMd5);
				if (byMd5 != null){
					byMd5.svp_path = svpPath;
					DownloadDao.getInstance(context).updatePaths(byMd5);
				}
				DownloadDao.getInstance(context).insert(model);
				HomeActivity.launchViewer(context, svpPath);
			}

		});
	}

	/**
	 * Runs polls on the looper of the thread that built the manager. As an inner class it calls
	 * back into this manager's pollTaskStatus.
	 */
	class ConvertHandler extends Handler {
		@SuppressWarnings("rawtypes")
		SoftReference contextRef;

		@SuppressWarnings("unchecked")
		public ConvertHandler(Context context) {
			contextRef = new SoftReference(context);
		}

		@Override
		public void handleMessage(Message msg) {

			// Polls only while the activity held by contextRef is still alive.
			Object ref = contextRef.get();
			// A cleared reference or a context that is not an Activity also drops the message,
			// which ends the loop.
			if (ref instanceof Activity && !((Activity) ref).isFinishing()) {
				switch (msg.what) {
					case 0:
						pollTaskStatus((String) msg.obj);
						break;
				}
			}
		}
	}
}
