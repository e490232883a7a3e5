/*
 * Shows a model file named in the launching intent, prepares an uploadable file from it, uploads
 * that file with a name and description, then shows a QR code for the returned download link and
 * turns the button into a share action. For most formats, preparation runs on a worker thread.
 * That thread reports back through dismissHandler, which hides the progress UI and calls
 * refreshPreview on the main thread. needsUpload decides whether the button uploads or shares. A
 * history record delivered through onNewIntent fills the form read-only and goes straight to share
 * mode.
 */
package ht.sview.quicktransfer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.umeng.socialize.media.UMImage;

import ht.svbase.util.Log;
import ht.svbase.util.UIHelper;
import ht.sview.ASViewActivity;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.SampleFileManager;
import ht.sview.api.HttpUploader;
import ht.sview.bean.DownLoadModelBean;
import ht.sview.db.DownloadDao;
import ht.sview.qrcode.QrCodeGenerator;
import ht.sview.util.AnalyticsHelper;
import ht.sview.util.ImageLoader2;
import ht.sview.util.LoadingDialogs;
import ht.sview.util.ModelPackager;
import ht.sview.util.ShareHelper;
import ht.sview.util.UploadHistoryStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UpLoadActivity extends Activity {

	private EditText fileInfoInput;
	private TextView fileNameView;
	private TextView fileSizeView;
	private Button uploadButton;
	private ImageView preImageView;
	private ImageView qrCodeView;
	/**
	 * The most recent QR code. It is also written to snapPath so sharing can attach it.
	 */
	private Bitmap qrBitmap;
	private String filePath;
	/**
	 * The file sent as "modelfile". It is the original path for dwg, dxf, svp and svlx files;
	 * otherwise it is an svp path found in the download records or produced by ModelPackager.
	 */
	private String modelFilePath;
	/**
	 * Taken from the "preIcon" extra. It is uploaded as "upimage" and decoded into an image for
	 * the QR generator after a successful upload.
	 */
	private String preIconPath;
	private String uploadName;
	private String uploadDescription;
	private String uploadResponse;
	private String resultUrl;
	private String storageDir = SApplication.samplePath;
	private RelativeLayout backLayout;
	private LinearLayout rootLayout;
	private RelativeLayout progressLayout;
	private RequestQueue appConfig;
	private TextView titleView;
	/**
	 * When non-null, refreshPreview fills the form from this record instead of from modelFilePath.
	 */
	private UpLoadHistoryBean historyBean;
	/**
	 * True sends button clicks to uploadFiles; false sends them to shareToPlatform with resultUrl.
	 */
	private boolean needsUpload = true;
	private Dialog convertingDialog;
	private ScrollView scrollView;
	/**
	 * Receives the QR PNG after an upload or when a history record opens. shareToPlatform attaches
	 * it when the file exists.
	 */
	private String snapPath = SApplication.samplePath + "snap.png";

	/**
	 * Built during field initialisation on the main thread, so messages sent by the packaging
	 * thread are handled on the UI thread, where views may be touched.
	 */
	private Handler dismissHandler = new Handler() {
		public void handleMessage(Message msg) {
			progressLayout.setVisibility(View.GONE);
			refreshPreview();
			if (convertingDialog.isShowing()) {
				convertingDialog.dismiss();
			}
		}
	};

	/**
	 * With a history record, this draws that record's QR code, locks both inputs and switches to
	 * share mode. Otherwise it shows the name and size of modelFilePath, which can be a packaged
	 * file rather than the one loadModelFile displayed.
	 */
	private void refreshPreview() {

		if (historyBean != null) {
			resultUrl = historyBean.url;
			qrBitmap = QrCodeGenerator.generateQrCode(historyBean.url, 400,
					SampleFileManager.loadThumbnail(historyBean.filePath),
					storageDir + "/tmp");
			preImageView.setImageBitmap(qrBitmap);
			fileNameView.setText(historyBean.fileName);
			fileNameView.setFocusable(false);
			fileNameView.setEnabled(false);
			fileInfoInput.setText(historyBean.fileInfo);
			fileInfoInput.setFocusable(false);
			fileInfoInput.setEnabled(false);
			fileSizeView.setText(historyBean.fileSize);
			resultUrl = historyBean.url;
			filePath = historyBean.filePath;
			uploadButton.setEnabled(true);
			uploadButton.setText(getResources().getString(R.string.sharemodelfile));
			needsUpload = false;
		} else {
			// An empty result leaves the name and size that loadModelFile already set.
			if (!TextUtils.isEmpty(modelFilePath)) {
				File file = new File(modelFilePath);
				fileNameView.setText(file.getName());
				fileSizeView.setText(formatFileSize(file.length()));
			}
		}
	}

	/**
	 * The extras are read without a null check, so the launching intent must carry them. Views and
	 * the dialog are created before loadModelFile, because it shows the dialog and can post to the
	 * handler immediately.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload);
		appConfig = SApplication.getRequestQueue();

		backLayout = (RelativeLayout) findViewById(R.id.relativeLayout_back);
		rootLayout = (LinearLayout) findViewById(R.id.ll_item_root);
		fileNameView = (TextView) findViewById(R.id.et_filename);
		fileInfoInput = (EditText) findViewById(R.id.et_fileinfo);
		fileSizeView = (TextView) findViewById(R.id.tv_filesize);
		preImageView = (ImageView) findViewById(R.id.iv_pre_image);
		qrCodeView = (ImageView) findViewById(R.id.iv_qrcodeimage);
		uploadButton = (Button) findViewById(R.id.btn_upload_submit);
		titleView = (TextView) findViewById(R.id.title);
		progressLayout = (RelativeLayout) findViewById(R.id.rl_progress);
		scrollView = (ScrollView) findViewById(R.id.scrollView);

		convertingDialog = LoadingDialogs.createLoadingDialog(this,
				getString(R.string.converting), false, true);

		Bundle extras = getIntent().getExtras();
		filePath = extras.getString("filePath");
		preIconPath = extras.getString("preIcon");

		loadModelFile();
		bindListeners();
	}

	private void loadModelFile() {
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			if (file.exists()) {
				fileNameView.setText(file.getName());
				fileSizeView.setText(formatFileSize(file.length()));
				// The preview is looked for beside the model with the extension swapped, e.g.
				// /a/part.prt becomes /a/part.png.
				String preIcon = filePath.substring(0, filePath.lastIndexOf("."));
				preIcon = preIcon + ".png";
				ImageLoader2 imageloader2 = ImageLoader2
						.getInstance(UpLoadActivity.this);
				imageloader2.displayLocalFile(preImageView, preIcon);
			}
		}

		// These suffixes are uploaded unchanged; the check is case-sensitive. The message still
		// goes through dismissHandler, so both branches finish in refreshPreview.
		if (filePath.endsWith("dwg") || filePath.endsWith("dxf")
				|| filePath.endsWith("svp") || filePath.endsWith("svlx")) {
			modelFilePath = filePath;
			dismissHandler.sendEmptyMessage(0);
		} else {
			// The overlay and dialog stay up until the worker's message reaches dismissHandler.
			progressLayout.setVisibility(View.VISIBLE);
			convertingDialog.show();
			// Package the model in the background, reusing an already packaged file when one exists
			new Thread() {
				@Override
				public void run() {
				    DownLoadModelBean downBean = DownloadDao.getInstance(UpLoadActivity.this).getByFilePath(filePath);
				    // A download record that already has an svp_path is reused instead of packing
				    // again.
				    if (downBean != null && (!TextUtils.isEmpty(downBean.svp_path))) {
				    	modelFilePath = downBean.svp_path;
				    } else {
						// The live view is passed to the packer only when every link in this chain
						// is non-null; otherwise null is passed.
						if (null != ASViewActivity.instance
								&& null != ASViewActivity.instance.getSViewFrame()
								&& null != ASViewActivity.instance.getSViewFrame()
										.getSView()) {
						    modelFilePath = ModelPackager.packModel(SApplication.getInstance()
									.getTopActivity().getSViewFrame().getSView(), filePath);
						} else {
						    modelFilePath = ModelPackager.packModel(null, filePath);
						}
				    }
					// Sent whatever packaging produced, so the dialog is always dismissed.
					dismissHandler.sendEmptyMessage(0);
				}
			}.start();
		}
	}

	private void bindListeners() {
		uploadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read at click time so edits made after loading are included.
				uploadName = fileNameView.getText().toString();
				uploadDescription = fileInfoInput.getText().toString();
				if (needsUpload) {
					uploadFiles();
				} else {
					Log.Err("result---"+resultUrl);
					shareToPlatform(resultUrl);
				}
			}
		});
		
		// Taps on the root area toggle the soft keyboard with HIDE_NOT_ALWAYS while the input
		// method is active.
		rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
				if (imm.isActive()) {  
				    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);   
				}  
			}
		});

		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The title falls back to a resource string unless a name was entered. The text falls back to
	 * the name plus uploadRecord.fileSize unless a description exists. The image is the snap PNG,
	 * or default_bitmap.png when that file is missing. Any exception is printed and sharing is
	 * skipped.
	 */
	private void shareToPlatform(String url) {
		try {
			String title = getResources().getString(R.string.umeng_share_title);
			if (uploadName.length() > 0) {
				title = "SView - " + uploadName;
			}
			String content = uploadName + "\n" + uploadRecord.fileSize;
			if (fileInfoInput.getText().toString().length() > 0) {
				content = fileInfoInput.getText().toString();
			}
			UMImage umImage = null;
			File snapFile = new File(snapPath);
			if (snapFile.exists()) {
				umImage = new UMImage(this, snapFile);
			} else {
				File defaultFile = new File(SApplication.samplePath + "default_bitmap.png");
				umImage = new UMImage(this, defaultFile);
			}
			new ShareHelper(this, umImage, url, title, content).share();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void uploadFiles() {
		// Files and text fields travel in separate maps, keyed by the names the upload call sends.
		Map<String, String> fileMap = new HashMap<String, String>();
		Map<String, String> paramMap = new HashMap<String, String>();
		fileMap.put("upimage", preIconPath);
		fileMap.put("modelfile", modelFilePath);
		paramMap.put("name", uploadName);
		paramMap.put("description", uploadDescription);
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle(getResources().getString(R.string.uploading));
		progressDialog.setButton(
				getResources().getString(R.string.cancleupload),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		// The dialog cannot be dismissed with back; it closes only in onSuccess or onFailure.
		progressDialog.setCancelable(false);
		progressDialog.show();

		// The callback is registered on the HttpUploader class before the upload starts, so
		// progress from this upload reaches this dialog.
		HttpUploader.setListener(new HttpUploader.UploadCallback() {
			@Override
			public void onProgress(int persent) {
				// Only values from 1 to 100 move the bar.
				if (persent > 0 && persent <= 100) {
					progressDialog.setProgress(persent);
				}
			}

			@Override
			public void onSuccess(String result) {
				progressDialog.cancel();
				uploadResponse = result;
				// The response holds "OK," followed by the download id; any other text is a refusal.
				if (uploadResponse == null || !uploadResponse.contains("OK,")) {
					onFailure(result);
					return;
				}
				// Takes the text after "OK,", e.g. "OK,abc123" yields a link ending in
				// /download/abc123.
				String str = uploadResponse.split("OK,")[1];
				resultUrl = "https://transfer.example/quickpass/download/" + str;
				qrBitmap = QrCodeGenerator.generateQrCode(resultUrl, 400,
						BitmapFactory.decodeFile(preIconPath), SApplication.samplePath + "/tmp");
				qrCodeView.setVisibility(View.VISIBLE);
				qrCodeView.setImageBitmap(qrBitmap);
				
				// Posted so the scroll runs after this callback returns, once the newly visible QR
				// view can be laid out.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						scrollView.fullScroll(View.FOCUS_DOWN);
					}
				});
				
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(new File(snapPath));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				// The saved PNG is what shareToPlatform attaches on the next click.
				qrBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				
				uploadButton.setEnabled(true);
				uploadButton.setText(getResources().getString(R.string.sharemodelfile));
				needsUpload = false;
				// The same record supplies fileSize to shareToPlatform. It is then appended to the
				// stored upload history.
				uploadRecord.fileName = uploadName;
				uploadRecord.uploadDate = formatUploadDate();
				uploadRecord.fileSize = fileSizeView.getText().toString();
				uploadRecord.filePath = filePath;
				uploadRecord.fileInfo = fileInfoInput.getText().toString();
				uploadRecord.url = resultUrl;
				UploadHistoryStore.addHistory(uploadRecord);
			}

			@Override
			public void onFailure(String result) {
				progressDialog.dismiss();
				uploadButton.setEnabled(true);
				UIHelper.showMacroMessage(UpLoadActivity.this,
						getString(R.string.uploadfail));
			}
		});
		HttpUploader.upload("https://transfer.example/quickpass/upload", fileMap, paramMap);
	}

	/**
	 * One record per activity instance, filled only after a successful upload.
	 */
	UpLoadHistoryBean uploadRecord = new UpLoadHistoryBean();
	
	/**
	 * Handles a new intent delivered to an existing instance, such as the one
	 * UpLoadHistoryActivity sends with a "historyBean" extra. setIntent makes later getIntent
	 * calls see it. The record is then shown read-only with its QR code and saved snap, and the
	 * button is put in share mode.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		UpLoadHistoryBean historyBean = (UpLoadHistoryBean) getIntent()
				.getExtras().getSerializable("historyBean");
		if (historyBean != null) {
			this.resultUrl = historyBean.url;
			qrBitmap = QrCodeGenerator.generateQrCode(historyBean.url, 400,
					SampleFileManager.loadThumbnail(historyBean.filePath), storageDir + "/tmp");
			preImageView.setImageBitmap(qrBitmap);
			
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(new File(snapPath));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			qrBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			
			fileNameView.setText(historyBean.fileName);
			fileNameView.setFocusable(false);
			fileNameView.setEnabled(false);
			fileInfoInput.setText(historyBean.fileInfo);
			fileInfoInput.setFocusable(false);
			fileInfoInput.setEnabled(false);
			fileSizeView.setText(historyBean.fileSize);
			filePath = historyBean.filePath;
			uploadButton.setEnabled(true);
			uploadButton.setText(getResources().getString(R.string.sharemodelfile));
			needsUpload = false;
			titleView.setText(getResources().getString(R.string.afteruploadtitle));
		}
	}

	/**
	 * Has the View-parameter signature that layout onClick attributes use, and opens the upload
	 * history list.
	 */
	public void uploadHistory(View view) {
		Intent intent = new Intent(this, UpLoadHistoryActivity.class);
		startActivity(intent);
	}

	/**
	 * Examples: 500 gives "500b", 1536 gives "1.5K", 3145728 gives "3M". The "#.##" pattern keeps
	 * at most two decimals and drops trailing zeros.
	 */
	private String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("#.##");
		String fileSizeString = "";
		if (size < 1024) {
			fileSizeString = size + "b";
		} else if (size < 1024 * 1024) {
			fileSizeString = df.format((float) size / 1024) + "K";
		} else {
			fileSizeString = df.format((float) size / 1024 / 1024) + "M";
		}
		return fileSizeString;
	}
	
	@SuppressLint("SimpleDateFormat") 
	private String formatUploadDate() {
		// hh is a 12-hour hour with no AM/PM marker, e.g. 14:05 prints as 02:05.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm");
		Date curDate = new Date();
		return sdf.format(curDate);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each resume here is matched by pauseTracking in onPause.
		AnalyticsHelper.resumeTracking(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsHelper.pauseTracking(this);
	}

}
