/*
 * Shows an update prompt for a newer app package and carries it through download and install.
 * onCreate builds the description from the application's latest or plugin fields, chosen by
 * formalVersion, and wires up the buttons. On OK, a saved package is offered for install if its
 * stored size and version and its file length match the server values. Otherwise the network is
 * checked, the user is asked to confirm when not on Wi‑Fi, and downloadApk streams the file on a
 * worker thread behind a progress dialog. After a complete download the size and version are saved
 * to preferences, and installApk hands the file to the system installer.
 */
package ht.sview.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ht.svbase.util.UIHelper;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.util.NetworkUtil;
import ht.sview.util.PrefUtils;
import ht.sview.util.ScreenUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateDialog2 extends Dialog {

	public Context context;
	private File apkFile;
	/**
	 * When true, the "don't remind" checkbox is shown and its state is written to preferences.
	 */
	private boolean forbidAutoUpdate;
	/**
	 * Selects the application's plugin* fields over its latest* fields for the text, URL, size and
	 * version.
	 */
	private boolean formalVersion;// 是否是正式版
	private TextView titleView;
	private ImageView closeView;
	private TextView descView;
	private CheckBox forbidAutoCheckBox;
	private TextView okButton;
	private View contentView;
	private ProgressDialog progressDialog;
	private HttpClient httpClient;
	/**
	 * Built once, when the dialog is constructed, from latestVersion, and used for both kinds of
	 * update; the cancel handler rebuilds the same path from it.
	 */
	private String apkFileName = "SView_测试下V" + SApplication.getInstance().latestVersion + ".apk";
	private android.app.AlertDialog.Builder settingBuilder;
    private AlertDialog settingDialog;
	/**
	 * Leaves formalVersion false, so the latest* fields are used.
	 */
	public UpdateDialog2(Context context, boolean forbidAutoUpdate) {
		super(context, R.style.update_view_style);
		this.context = context;
		this.forbidAutoUpdate = forbidAutoUpdate;
		this.setCanceledOnTouchOutside(false);
	}

	public UpdateDialog2(Context context, boolean forbidAutoUpdate, boolean formalVersion) {
		super(context, R.style.update_view_style);
		this.context = context;
		this.forbidAutoUpdate = forbidAutoUpdate;
		this.formalVersion = formalVersion;
		this.setCanceledOnTouchOutside(false);
	}

	@SuppressLint("WrongConstant") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView = View.inflate(context, R.layout.view_update_dialog, null);
		setContentView(contentView);

		// apkFile is set only here, so the readiness check, download and install all require the
		// dialog to have been created; installApk returns early while it is null.
		apkFile = new File(SApplication.updateDir, apkFileName);

		closeView = contentView.findViewById(R.id.close);

		
		((ScrollView) contentView.findViewById(R.id.alert_dialog_sv)).setVisibility(View.VISIBLE);

		forbidAutoCheckBox = contentView.findViewById(R.id.alert_dialog_cb);
		if (forbidAutoUpdate) {
			forbidAutoCheckBox.setVisibility(View.VISIBLE);
			forbidAutoCheckBox.setText(context.getResources().getString(R.string.forbid_auto_update));
		}else {
			forbidAutoCheckBox.setVisibility(View.GONE);
		}

		okButton = contentView.findViewById(R.id.alertdialog_updateview_ok);
		okButton.setText(context.getResources().getString(R.string.download_formal_version));

		((LinearLayout) contentView.findViewById(R.id.rl_container)).setVisibility(View.VISIBLE);

		descView = contentView.findViewById(R.id.alert_dialog_tv_desc);
		descView.setVisibility(View.VISIBLE);
		descView.setTextColor(Color.BLACK);
		if (formalVersion) { // 更新到正式版
			descView.setText(SApplication.getInstance().pluginDescription + "\n"// 版本说明
					+ context.getResources().getString(R.string.download_msg_dec)
					+ SApplication.getInstance().pluginPath
					+ context.getResources().getString(R.string.download_new_version) + "\n\n"
					+ context.getResources().getString(R.string.download_apk_size)
					+ formatSize(SApplication.getInstance().pluginSize));
		} else {
			descView.setText(SApplication.getInstance().latestDescription + "\n" //版本说明
					+ context.getResources().getString(R.string.download_msg_dec)
					+ SApplication.getInstance().latestPath
					+ context.getResources().getString(R.string.download_new_version) + "\n\n"
					+ context.getResources().getString(R.string.download_apk_size)
					+ formatSize(SApplication.getInstance().latestSize));
		}

		bindListeners();

	}

	/**
	 * Sizes arrive as a decimal byte count in a string; a non-numeric value makes parseLong throw
	 * NumberFormatException. For example, "1048576" becomes a short MB string for the description.
	 */
	private String formatSize(String size) {
		return Formatter.formatFileSize(context, Long.parseLong(size));// 返回M的 string
	}

	private void bindListeners() {
		// 不再提示
		forbidAutoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The box is visible only when forbidAutoUpdate is true; checking it stores
				// isOpenAutoUpdate as false, and unchecking it stores true.
				if (forbidAutoUpdate) {
					if (isChecked) {
						PrefUtils.saveBoolean(context.getApplicationContext(), "isOpenAutoUpdate", false); // 不启动自动更新
					} else {
						PrefUtils.saveBoolean(context.getApplicationContext(), "isOpenAutoUpdate", true);
					}
				}

			}
		});
        //关闭
		closeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UpdateDialog2.this.dismiss();
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// These values are written only after a finished download and are reset to empty
				// when the user cancels one.
				String apkSize = PrefUtils.getString(context, "apkSize");// 记录上一次下载的apk大小
				String apkVersion = PrefUtils.getString(context, "apkVersion");// 记录上一次下载的apk的服务器版本
				if (isApkReady(apkSize, apkVersion)) {// 如果已有相同的apk
					// 询问安装
					new AlertDialog.Builder(context)
					.setTitle(context.getResources().getString(R.string.install_title))
					.setMessage(context.getResources().getString(R.string.install_msg))
					.setNegativeButton(context.getResources().getString(R.string.action_cancel),
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(context.getResources().getString(R.string.install),
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							installApk();
						}
					}).create().show();

					// This dialog closes at once, while the install prompt, built on the same
					// context, stays up on its own.
					UpdateDialog2.this.dismiss();

				} else {// 下载安装包

					// Dismissed before the network checks, so every outcome below appears without
					// the update dialog behind it.
					UpdateDialog2.this.dismiss();
					// 首先判断网络是否可用, 如果可用再进一步判断网络是否wifi
					if (!NetworkUtil.isNetworkAvailable(context)) {
						UIHelper.showMessage(context.getResources().getString(R.string.net_access_fail));
					} else if (!"WIFI".equals(getNetworkType(context))) {//无wifi
						new AlertDialog.Builder(context)
								.setMessage(context.getResources().getString(R.string.wifiNoticeTitle))
								.setNegativeButton(context.getResources().getString(R.string.cancel),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										})
								.setPositiveButton(context.getResources().getString(R.string.train_continue),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												startDownload();
											}
										})
								.create().show();
					} else {//有wifi 直接下载
						startDownload();
					}
				}
			}
		});
	}
	/**
	 * True only when all of these hold: both stored strings are non-empty, the stored size and
	 * version match the server's, and the file on disk exists with exactly that length. For
	 * example, if the stored and server sizes are both "2048000" but the file is a partial 1000000
	 * bytes, the result is false and the package is downloaded again. The empty checks come first,
	 * so parseLong never sees an empty stored size.
	 */
	private boolean isApkReady(String apkSize, String apkVersion) {
		return !apkSize.equals("") &&
				!apkVersion.equals("") &&
				Long.parseLong(apkSize) == Long.parseLong((formalVersion ?
						SApplication.getInstance().pluginSize :
						SApplication.getInstance().latestSize)) &&
				apkVersion.equals(formalVersion?
						SApplication.getInstance().pluginVersion :
						SApplication.getInstance().latestVersion) &&
				apkFile.exists() &&
				apkFile.length() == Long.parseLong((formalVersion ?
						SApplication.getInstance().pluginSize :
						SApplication.getInstance().latestSize));
	}
	
	private void startDownload() {
		// Shown on the calling thread before the worker starts, because downloadApk uses
		// progressDialog right away.
		showProgressDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				downloadApk();
			}
		}).start();
	}
	
	private void showProgressDialog() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context.getResources().getString(R.string.soft_updating));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Cancelable, but the key listener below consumes Back, so a Back press does not close it;
		// the Cancel button does.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, 
				context.getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				progressDialog.dismiss();
				// Shutting down the connection manager closes the worker's connection. If the
				// worker's read then fails, the catch block finds this dialog no longer showing
				// and shows no failure message.
				if(httpClient!=null&&httpClient.getConnectionManager()!=null)
				httpClient.getConnectionManager().shutdown();
				File file = new File(SApplication.updateDir, apkFileName);
				if(file.exists()&&file.length()>0){
					file.delete();
				}
				// Empty values make isApkReady return false on the next OK.
				PrefUtils.putStringIfNotNull(context, "apkSize", "");
				PrefUtils.putStringIfNotNull(context, "apkVersion", "");
			}
		});
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Consumes Back events with a repeat count of 0, so Back does not cancel the
				// progress dialog; other keys pass through.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					return true;
				} else {
					return false;
				}
			}
		});
		progressDialog.show();
	}

	/**
	 * Classifies the active connection as "WIFI", "2G", "3G", "4G", or the raw subtype name for
	 * other mobile subtypes. Returns "" when nothing is connected or the network is neither Wi‑Fi
	 * nor mobile.
	 */
	public String getNetworkType(Context context)
	{
		String networkType = "";
		String type = "";
		ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected())
		{
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
			{
				networkType = "WIFI";
			}
			else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
			{
				type = networkInfo.getSubtypeName();
				Log.e( "cocos2d-x", "Network getSubtypeName : " + type);
				switch (networkInfo.getSubtype())
				{
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case 11:
					networkType = "2G";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
					networkType = "3G";
					break;
				case TelephonyManager.NETWORK_TYPE_LTE:
					networkType = "4G";
					break;
				// Subtypes outside the lists above fall back to matching by name; for example, a
				// subtype named "WCDMA" counts as "3G".
				default:
					if (type.equalsIgnoreCase("TD-SCDMA")
							|| type.equalsIgnoreCase("WCDMA")
							|| type.equalsIgnoreCase("CDMA2000"))
					{
						networkType = "3G";
					}
					else
					{
						// 未知子类型时返回子类型名称
						networkType = type;
					}
				}
				Log.e( "cocos2d-x", "Network getSubtype : " + Integer.valueOf(networkInfo.getSubtype()).toString());
			}
		}
		Log.e( "cocos2d-x", "Network Type : " + networkType);
		return networkType;
	}
	
	/**
	 * Runs on the worker thread started by startDownload. Any failure, including a non-200 status
	 * turned into an IOException, lands in the single catch block, which closes the streams,
	 * deletes the partial file and reports the error on the main thread.
	 */
	public void downloadApk() {
		InputStream is = null;
		FileOutputStream fos = null;
		File dir = new File(SApplication.updateDir);
		// mkdir creates only the last path segment, so the parent of updateDir must already exist.
		if (!dir.exists()) {
			dir.mkdir();
		}
		int len = 0;
		try {
			httpClient = new DefaultHttpClient();//创建链接
			HttpGet httpGet = new HttpGet(formalVersion?SApplication.getInstance().pluginPath:SApplication.getInstance().latestPath);
			HttpResponse response = httpClient.execute(httpGet);//执行get接口
			if (response.getStatusLine().getStatusCode() == 200) {  //接口调通
				progressDialog.setMax(100);//设置最大百分比为100
				fos = new FileOutputStream(apkFile);
				HttpEntity entity = response.getEntity();
				// Held as a float so the percentage below is computed in floating point.
				float count = entity.getContentLength();//获取下载文件的大小
				is = entity.getContent();//获取下载文件的流
				int hasDownSize = 0;
				byte[] buf = new byte[1024*8];
				while((len=is.read(buf)) != -1){
					fos.write(buf, 0, len);
					hasDownSize+=len;
					// Adding 0.5 before truncation rounds to the nearest percent: 1 of 3 bytes
					// gives 33.83, which becomes 33, and 2 of 3 gives 67.17, which becomes 67.
					int percent = (int) (hasDownSize * 100f / count + 0.5f);//四舍五入
					// Progress is set only when the rounded value changes, giving one update per
					// percent step.
					if(progressDialog.getProgress() != percent){
						progressDialog.setProgress(percent);
					}
				}
				fos.close();
				is.close();
				//下次提示更新，记录本次下载完成的apk大小和版本号
				progressDialog.dismiss();
				// Saved only after the whole file is written, so isApkReady can recognise this
				// file on the next OK.
				PrefUtils.putStringIfNotNull(context, "apkVersion", formalVersion ? SApplication.getInstance().pluginVersion : SApplication.getInstance().latestVersion);
				PrefUtils.putStringIfNotNull(context, "apkSize", formalVersion ? SApplication.getInstance().pluginSize : SApplication.getInstance().latestSize);
				installApk();

			} else {
				throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
			}
		} catch (Exception e) {
			//下载出现异常，关闭流
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			if (apkFile.exists()) {
				apkFile.delete();
			}
			// Posted to the main looper because this code runs on the worker; the isShowing check
			// skips the message after a user cancel.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						UIHelper.showMessage(context.getResources().getString(R.string.net_access_fail));
					}
				}
			});
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
		}
	}


	

	/**
	 * Returns without acting if onCreate has not run or the file is gone. Android 7.0+ needs a
	 * content URI from the FileProvider authority plus read/write grants, while earlier versions
	 * take a file URI. On 8.0+ the install starts only if the app may request package installs;
	 * otherwise a settings tip is shown.
	 */
	public void installApk() {
		if (apkFile == null || !apkFile.exists()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			uri = FileProvider.getUriForFile(context, "ht.sview.fileProvider", apkFile);
		} else {
			uri = Uri.fromFile(apkFile);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //8.0
			boolean installAllowed = context.getPackageManager().canRequestPackageInstalls();
			if (installAllowed) {
				startInstall(intent);
			} else {
				showSettingTip();
			}
		} else {
			startInstall(intent);
		}
	}

	/**
	 * Posted to the main looper because installApk can be called from the download worker. The
	 * builder and dialog are created once and reused, so later calls show the same dialog again.
	 */
	private void showSettingTip() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (settingDialog == null) {
					if (settingBuilder == null) {
						settingBuilder = new AlertDialog.Builder(context)
								.setTitle(R.string.tips)
								.setMessage(R.string.msg_update_setting)
								.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								})
								.setNegativeButton(R.string.netmsgsubmit, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
											openUnknownSourceSettings(); //获取安装未知来源应用权限
										}
									}
								});
					}
					settingDialog = settingBuilder.create();
				}
				settingDialog.show();
			}
		});

	}

	private void openUnknownSourceSettings() {
		//打开未知应用设置
		Uri packageUri = Uri.parse("package:" + context.getPackageName());
		Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
		// Requires the dialog's context to be an Activity, since any other Context throws
		// ClassCastException here; 10012 is the request code the activity receives in
		// onActivityResult.
		Activity activity = (Activity) context;
		activity.startActivityForResult(intent, 10012);
	}

	private void startInstall(Intent intent) {
		// Starts nothing if no activity can handle the intent, which avoids
		// ActivityNotFoundException.
		if (context.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
			context.startActivity(intent);
		}
	}

	@Override
	public void show() {
		// super.show() runs onCreate on the first call, so the content exists before the window is
		// sized.
		super.show();

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;

		// Width is 7/8 of the shorter screen side, so it does not change with orientation: a
		// 1080x1920 screen gives 1080*7/8 = 945 px.
		lp.width = Math.min(ScreenUtil.getDisplayMetrics((Activity) context).widthPixels, ScreenUtil.getDisplayMetrics((Activity) context).heightPixels)*7/8;

		// Tablets wrap their content. Phones take 3/4 of the screen height in landscape or 3/5 in
		// portrait, for example 1920*3/5 = 1152 px. Any other orientation leaves the height
		// unchanged.
		if (SApplication.getInstance().isTablet()) {
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		} else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			lp.height = ScreenUtil.getDisplayMetrics((Activity) context).heightPixels * 3/4;
		} else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			lp.height = ScreenUtil.getDisplayMetrics((Activity) context).heightPixels * 3/5;
		}
		getWindow().setAttributes(lp);
		getWindow().setBackgroundDrawable(new BitmapDrawable());  //注意 : 这两行代码非常重要 目的在于显示圆角 不然的话 即使你在drawable里面设置了圆角 但是那块区域 还是会被white充满
	}

	/**
	 * Applies the same tablet and phone height rule as show() to the given dialog for a new
	 * configuration, only while that dialog is showing; the width is left as it is.
	 */
	public void adjustHeight(UpdateDialog alertDialog, Configuration newConfig) {
		if (alertDialog != null && alertDialog.isShowing()) {
			WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
			if (SApplication.getInstance().isTablet()) {
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				lp.height = ScreenUtil.getDisplayMetrics((Activity) context).heightPixels * 3/4;
			} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				lp.height = ScreenUtil.getDisplayMetrics((Activity) context).heightPixels * 3/5;
			}
			alertDialog.getWindow().setAttributes(lp);
		}
	}
}
