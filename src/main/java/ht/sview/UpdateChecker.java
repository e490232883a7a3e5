/*
 * Checks a remote product list for a newer build and drives its download and install. As an
 * AsyncTask it fetches the JSON on a worker thread and parses it in onPostExecute on the UI
 * thread, recording the newer version and its URL on SApplication. The update dialog's confirm
 * button obtains the DownloadManager and the "config" preferences; startDownload then enqueues the
 * file, saves its id and registers a receiver. On completion the receiver looks up that id, and a
 * finished file is installed only if its signatures match the running app's.
 */
package ht.sview;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import ht.svbase.util.UIHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateChecker extends AsyncTask<String, Void, String> {

	private int currentVersionCode;
	/**
	 * downloadManager and prefs stay null until the update dialog's confirm button sets them.
	 * startDownload and handleDownloadStatus depend on both.
	 */
	private DownloadManager downloadManager;
	private Context context;
	private String downloadUrl;
	private String fileName;
	private SharedPreferences prefs;

	@Override
	protected String doInBackground(String... params) {
		return fetchProductList(params);
	}

	@Override
	protected void onPostExecute(String result) {
		parseProductList(result);
	}

	/**
	 * 构造函数
	 * 
	 * @param currentVersionCode
	 *            当前版本的版本号
	 * @param context
	 *            当前软件中的上下文环境
	 * */
	public UpdateChecker(int currentVersionCode, Context context) {
		this.currentVersionCode = currentVersionCode;
		this.context = context;
	}

	/**
	 * Returns null when the request throws, after printing the stack trace. The parameters are not
	 * used.
	 */
	protected String fetchProductList(String... parames) {
		String list = null;
		try {
			list = fetchUrl("http://update-server.example/yunfuwu/productListByType.do?type=asview");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return list;
	}

	/**
	 * Products are checked in array order, and a later newer product overwrites the fileName and
	 * downloadUrl set by an earlier one. Example with currentVersionCode 10: BANBEN "12" records
	 * that product, "10" shows the up-to-date message, and "abc" throws inside the inner try and
	 * is skipped. A null input from a failed fetch makes the JSONArray constructor throw, and the
	 * outer catch absorbs it.
	 */
	protected void parseProductList(String jsonString) {
		try {
			JSONArray products = new JSONArray(jsonString);
			for (int i = 0; i < products.length(); i++) {
				try {
					JSONObject product = products.getJSONObject(i);
					String productVersion = product.getString("BANBEN");
					if (productVersion != null && !"".equals(productVersion)
							&& !"null".equalsIgnoreCase(productVersion)) {
						if (Integer.parseInt(productVersion) > currentVersionCode) {
							fileName = product.getString("PRONAME");
							downloadUrl = product.getString("FILEPATH");
							SApplication.getInstance().latestVersion = productVersion;
							SApplication.getInstance().latestPath = downloadUrl;
						} else {
							UIHelper.showMessage(context.getResources()
									.getString(R.string.soft_isnew));
						}
					}
				} catch (Exception ex) {

				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reads the body line by line as UTF-8 and joins the lines with no separator. This keeps JSON
	 * parseable, since its line breaks between tokens carry no meaning.
	 */
	private static String fetchUrl(String url) throws Exception {
		URL address = new URL(url);
		HttpURLConnection con = (HttpURLConnection) address.openConnection();
		con.connect();

		InputStream in = con.getInputStream();
		InputStreamReader isr = new InputStreamReader(in, "UTF-8");
		BufferedReader br = new BufferedReader(isr);

		StringBuffer response = new StringBuffer();
		String inputLine;

		while ((inputLine = br.readLine()) != null) {
			response.append(inputLine);
		}

		isr.close();

		con.disconnect();

		return response.toString();
	}

	private void showUpdateDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this.context);
		dialog.setTitle(R.string.soft_update_title);
		dialog.setMessage(R.string.soft_update_info);
		// 更新
		dialog.setPositiveButton(R.string.soft_update_updatebtn,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog is dismissed first. The manager and preferences are then
						// fetched before startDownload runs, because it needs both.
						dialog.dismiss();
						downloadManager = (DownloadManager) UpdateChecker.this.context
								.getSystemService(Context.DOWNLOAD_SERVICE);
						prefs = UpdateChecker.this.context
								.getSharedPreferences("config", Context.MODE_PRIVATE);
						startDownload();
					}
				});
		dialog.setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = dialog.create();
		alertDialog.show();
	}
	
	private static final String DOWNLOAD_ID_KEY = "sviewdownid";

	/**
	 * Reacts to every download-complete broadcast. It logs the broadcast's id, but the status
	 * check uses the id stored in prefs.
	 */
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v("intent", intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0) + "");
			// 下载结束
			handleDownloadStatus();
		}
	};
	
	private void handleDownloadStatus() {
		// 下载id
		long id = prefs.getLong(DOWNLOAD_ID_KEY, 0);
		// 查询下载器中我们的任务信息
		DownloadManager.Query query = new DownloadManager.Query();
		// 设置id值，然后实质性查询
		query.setFilterById(id);
		Cursor cursor = downloadManager.query(query);

		// 存在
		if (cursor.moveToFirst()) {
			// 下载状态
			switch (cursor.getInt(cursor
					.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
			// 进行时
			case DownloadManager.STATUS_PAUSED:
				// PAUSED and PENDING have no break, so a paused download logs all three lines and
				// a pending one logs two before reaching the break.
				Log.v("down", "STATUS_PAUSED");
			case DownloadManager.STATUS_PENDING:
				Log.v("down", "STATUS_PENDING");
			case DownloadManager.STATUS_RUNNING:
				Log.v("down", "STATUS_RUNNING");
				break;
			// 完成
			case DownloadManager.STATUS_SUCCESSFUL:
				Log.v("down", "下载完成");
				// Rebuilds the same Downloads-folder path that startDownload gave as the
				// destination, so fileName must still hold the value set when the download was
				// enqueued.
				String filePath = Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_DOWNLOADS) + "/" + fileName;
				// Installation is skipped when the downloaded package's signatures differ from the
				// running app's.
				if (!isSignedLikeInstalledApp(filePath)) {
					Log.v("down", "signature mismatch");
					break;
				}
				// 自动安装
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setDataAndType(Uri.fromFile(new File(filePath)),
						"application/vnd.android.package-archive");
				context.startActivity(i);
				break;
			// 失败
			case DownloadManager.STATUS_FAILED:
				Log.v("down", "STATUS_FAILED");
				// 删除下载任务并清除记录
				downloadManager.remove(prefs.getLong(
						DOWNLOAD_ID_KEY, 0));
				// clear() removes every key in the "config" file, not only the download id.
				prefs.edit().clear().commit();
				break;
			}
		}
	}

	/**
	 * Returns false when the archive cannot be parsed, carries no signatures, or any call throws.
	 * Otherwise Arrays.equals compares both signature arrays element by element, in order.
	 */
	private boolean isSignedLikeInstalledApp(String apkPath) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath,
					PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| installed.signatures == null) {
				return false;
			}
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * The request is queued and its id saved in prefs before the receiver is registered, so the id
	 * is in place by the time a completion broadcast is handled. Each call registers the receiver
	 * again.
	 */
	private void startDownload() {
		// 创建请求
		DownloadManager.Request down = new DownloadManager.Request(
				Uri.parse(downloadUrl));

		// 设置允许使用的网络类型，这里是移动网络和wifi都可以
		down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
				| DownloadManager.Request.NETWORK_WIFI);

		// 显示下载通知
		down.setShowRunningNotification(true);
		down.setVisibleInDownloadsUi(true);

		down.setTitle(fileName);
		// The file lands in the public Downloads folder under fileName, which is the path
		// handleDownloadStatus reconstructs.
		down.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

		// 将下载请求放入队列, 返回下载任务的ID
		long id = downloadManager.enqueue(down);

		// 以下是保存信息以获取下载状态
		prefs.edit().putLong(DOWNLOAD_ID_KEY, id).commit();

		// 注册广播接收者，监听下载状态
		context.registerReceiver(downloadReceiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}
}
