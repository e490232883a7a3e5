/*
 * Shows an update prompt for either the latest app release or a plugin release, chosen by
 * alternateVersion, and downloads and installs the package. onCreate fills the description from
 * SApplication fields and calls bindListeners. The confirm button uses isApkDownloaded to see
 * whether a matching file is already on disk. If so, it offers to install it; otherwise it checks
 * the network and asks before using a non-WIFI connection. startDownload then shows a progress
 * dialog and runs downloadApk on a new thread, which streams the file to apkFile, records its size
 * and version in preferences and starts the installer. The worker thread and the progress dialog's
 * cancel button share apkFile, httpClient and progressDialog.
 */
package ht.sview.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.format.Formatter;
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
import ht.sview.util.ApkInstaller;
import ht.sview.util.NetworkUtil;
import ht.sview.util.PrefUtils;
import ht.sview.util.ScreenUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateDialog extends Dialog {
    public Context context;
    private ImageView closeImage;
    private TextView okTextView;
    private View dialogView;
    private CheckBox autoUpdateCheckBox;
    private TextView descriptionView;
    /**
     * When true, the checkbox is visible and its changes are saved to preferences; when false, it
     * is hidden and changes are ignored.
     */
    private boolean showAutoUpdateOption;
    /**
     * Selects the plugin fields (description, path, size, version) instead of the latest-release
     * fields for the text, the download URL, the already-downloaded check and the saved
     * preferences.
     */
    private boolean alternateVersion;
    /**
     * Assigned in onCreate from updateDir and apkFileName, so isApkDownloaded, downloadApk and
     * installApk all need the dialog to have been created first.
     */
    private File apkFile;
    private String apkFileName;
    /**
     * Created fresh for each download on the worker thread and kept here so the cancel button can
     * shut down its connections.
     */
    private HttpClient httpClient;
    private ProgressDialog progressDialog;
    private AlertDialog.Builder dialogBuilder;
    private AlertDialog alertDialog;

    public UpdateDialog(Context context, boolean showAutoUpdateOption) {
        super(context, R.style.update_view_style);
        // The file name is built from a fixed prefix and latestVersion in both constructors, so
        // plugin downloads use the same name.
        apkFileName = "SView_测试" + "下V" + SApplication.getInstance().latestVersion + ".apk";
        this.context = context;
        this.showAutoUpdateOption = showAutoUpdateOption;
        // A tap outside does not dismiss the prompt; only the close icon or the confirm flow
        // closes it.
        setCanceledOnTouchOutside(false);
    }

    public UpdateDialog(Context context, boolean showAutoUpdateOption,
                        boolean alternateVersion) {
        super(context, R.style.update_view_style);
        apkFileName = "SView_测试" + "下V" + SApplication.getInstance().latestVersion + ".apk";
        this.context = context;
        this.showAutoUpdateOption = showAutoUpdateOption;
        // Every other step is the same as the two-argument constructor; without this flag the
        // dialog uses the latest-release fields.
        this.alternateVersion = alternateVersion;
        setCanceledOnTouchOutside(false);
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogView = View.inflate(context, R.layout.view_update_dialog, null);
        setContentView(dialogView);
        // Built here, before the listeners are bound, because every click path reads or writes
        // this file.
        apkFile = new File(SApplication.updateDir, apkFileName);
        closeImage = (ImageView) dialogView.findViewById(R.id.close);
        ScrollView sv = (ScrollView) dialogView
                .findViewById(R.id.alert_dialog_sv);
        sv.setVisibility(View.VISIBLE);
        autoUpdateCheckBox = (CheckBox) dialogView
                .findViewById(R.id.alert_dialog_cb);
        // The checkbox label offers to forbid auto update, so it only makes sense when the caller
        // asked for the option.
        if (showAutoUpdateOption) {
            autoUpdateCheckBox.setVisibility(View.VISIBLE);
            autoUpdateCheckBox.setText(context.getResources().getString(
                    R.string.forbid_auto_update));
        } else {
            autoUpdateCheckBox.setVisibility(View.GONE);
        }
        okTextView = (TextView) dialogView
                .findViewById(R.id.alertdialog_updateview_ok);
        okTextView.setText(context.getResources().getString(
                R.string.download_formal_version));
        LinearLayout containerLayout = (LinearLayout) dialogView
                .findViewById(R.id.rl_container);
        containerLayout.setVisibility(View.VISIBLE);
        descriptionView = (TextView) dialogView
                .findViewById(R.id.alert_dialog_tv_desc);
        descriptionView.setVisibility(View.VISIBLE);
        descriptionView.setTextColor(Color.BLACK);
        // The text is the description, then the message label with the download path and
        // new-version label, a blank line, and the size label with the formatted size.
        if (this.alternateVersion) {
            descriptionView.setText(SApplication.getInstance().pluginDescription
                    + "\n"
                    + context.getResources().getString(R.string.download_msg_dec) +
                    SApplication.getInstance().pluginPath + context.getResources().getString(R.string.download_new_version) + "\n\n" +
                    context.getResources().getString(R.string.download_apk_size) +
                    formatSize(SApplication.getInstance().pluginSize));
        } else {
            descriptionView.setText(SApplication.getInstance().latestDescription
                    + "\n"
                    + context.getResources().getString(R.string.download_msg_dec) +
                    SApplication.getInstance().latestPath + context.getResources().getString(R.string.download_new_version) + "\n\n" +
                    context.getResources().getString(R.string.download_apk_size) +
                    formatSize(SApplication.getInstance().latestSize));
        }

        // Listeners are bound last because they use views found above.
        bindListeners();
    }

    /**
     * Long.parseLong throws NumberFormatException for a null or non-numeric size, and that would
     * propagate out of onCreate; Formatter turns the byte count into a short, locale-aware size
     * string.
     */
    private String formatSize(String size) {
        long apk_size = Long.parseLong(size);
        return Formatter.formatFileSize(context, apk_size);
    }

    private void bindListeners() {
        autoUpdateCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // The box means forbid auto update, so the stored flag is the inverse:
                        // checked saves false, unchecked saves true.
                        if (showAutoUpdateOption) {
                            PrefUtils.saveBoolean(context
                                            .getApplicationContext(), "isOpenAutoUpdate",
                                    !isChecked);
                        }
                    }
                });

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        okTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // These preferences hold the size and version written by downloadApk after its
                // last complete download, or empty strings after a cancel.
                String apkSize = PrefUtils.getString(context,
                        "apkSize");
                String apkVersion = PrefUtils.getString(
                        context, "apkVersion");
                // A matching file is offered for install without downloading again; this prompt is
                // dismissed right after so only the install confirmation remains.
                if (isApkDownloaded(apkSize, apkVersion)) {
                    new AlertDialog.Builder(context)
                            .setTitle(
                                    context.getResources().getString(R.string.install_title))
                            .setMessage(
                                    context.getResources().getString(R.string.install_msg))
                            .setNegativeButton(
                                    context.getResources().getString(R.string.action_cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                        }
                                    })
                            .setPositiveButton(
                                    context.getResources().getString(R.string.install),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                            ApkInstaller.install(apkFile, context);
                                        }
                                    }).create().show();
                    dismiss();
                } else {
                    // This prompt closes before the network checks, so the wifi notice and
                    // progress dialog appear over the activity alone.
                    dismiss();
                    if (!NetworkUtil.isNetworkAvailable(context)) {
                        UIHelper.showMessage(context.getResources().getString(R.string.net_access_fail));
                    } else {
                        // Any network type string other than "WIFI", mobile data included, needs
                        // the user's confirmation before the download starts.
                        if (!"WIFI".equals(ScreenUtil.getNetworkType(context))) {
                            new AlertDialog.Builder(context)
                                    .setMessage(
                                            context.getResources()
                                                    .getString(
                                                            R.string.wifiNoticeTitle))
                                    .setNegativeButton(
                                            context.getResources()
                                                    .getString(R.string.cancel),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                    .setPositiveButton(
                                            context.getResources()
                                                    .getString(R.string.train_continue),
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    dialog.dismiss();
                                                    startDownload();
                                                }
                                            }).create().show();
                        } else {
                            startDownload();
                        }
                    }
                }

            }
        });

    }

    /**
     * The checks short-circuit left to right, so the empty-string guards keep parseLong away from
     * cleared preferences. Example: stored size "5000000" equals latestSize "5000000", the stored
     * version equals latestVersion and the file exists, but its length is 4990000 from a partial
     * write, so the last check fails and a new download starts.
     */
    private boolean isApkDownloaded(String apkSize, String apkVersion) {
        return !apkSize.equals("")
                && !apkVersion.equals("")
                && Long.parseLong(apkSize) == Long
                .parseLong(alternateVersion ? SApplication.getInstance().pluginSize
                        : SApplication.getInstance().latestSize)
                && apkVersion
                .equals(alternateVersion ? SApplication.getInstance().pluginVersion
                        : SApplication.getInstance().latestVersion)
                && apkFile.exists()
                && apkFile.length() == Long
                .parseLong(alternateVersion ? SApplication.getInstance().pluginSize
                        : SApplication.getInstance().latestSize);
    }

    /**
     * The progress dialog is shown on the UI thread first; the network work runs on a new thread
     * because Android does not allow network access on the main thread.
     */
    private void startDownload() {
        showProgressDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                downloadApk();
            }
        }).start();
    }

    /**
     * A new dialog is created for each download, replacing the field that downloadApk and the
     * cancel button use.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getResources().getString(
                R.string.soft_updating));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Back-key cancel is blocked by the key listener below, so in practice only the cancel
        // button closes this dialog during a download.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);

        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context
                        .getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissing first makes isShowing false, so if the interrupted download
                        // throws, its catch block skips the failure message.
                        progressDialog.dismiss(); // 关闭ProgressDialog
                        if (httpClient != null
                                && httpClient.getConnectionManager() != null) {
                            // Shutting down the connection manager can make the read loop in
                            // downloadApk fail and stop the worker thread.
                            httpClient.getConnectionManager().shutdown();
                        }
                        File file = new File(SApplication.updateDir,
                                apkFileName);
                        // The partial file is removed so it is never mistaken for a finished
                        // download.
                        if (file.exists() && file.length() > 0) {
                            file.delete();
                        }
                        // Clearing both values makes isApkDownloaded return false until a later
                        // download completes.
                        PrefUtils.putStringIfNotNull(context,
                                "apkSize", "");
                        PrefUtils.putStringIfNotNull(context,
                                "apkVersion", "");
                    }
                });

        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Only the first back-key event is consumed; repeats fall through to default
                // handling.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        progressDialog.show();

    }

    /*
     * 下载更新文件
     */
    public void downloadApk() {

        // mkdir creates only the last directory level, so the parent of updateDir has to exist
        // already.
        final File parentFile = new File(SApplication.updateDir);
        if (!parentFile.exists()) {
            parentFile.mkdir();
        }

        int progress = 0;
        int readSum = 0;
        InputStream is = null;
        FileOutputStream fos = null;

        try {
            // The client is stored in the field before execute so the cancel button can reach it
            // while the request is in flight.
            httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(alternateVersion ? SApplication.getInstance().pluginPath
                    : SApplication.getInstance().latestPath);
            HttpResponse httpResponse = httpClient.execute(httpGet);
            final int httpStatusCode = httpResponse.getStatusLine()
                    .getStatusCode();
            // Any status other than 200 closes the progress dialog and shows the network failure
            // message without writing a file.
            if (httpStatusCode == HttpStatus.SC_OK) {
                // A maximum of 100 makes the progress value a percentage.
                progressDialog.setMax(100);
                fos = new FileOutputStream(apkFile);
                HttpEntity entity = httpResponse.getEntity();
                long totalSize = entity.getContentLength();
                is = entity.getContent();
                // Data is copied in 8 KiB chunks; each chunk is written before progress is
                // updated.
                byte[] bytes = new byte[8 * 1024];
                int count = 0;
                float per = 0.0f;

                while ((count = is.read(bytes)) != -1) {
                    fos.write(bytes, 0, count);
                    readSum += count;
                    // The +0.5 rounds to the nearest percent. Example: totalSize 10,000,000 and
                    // readSum 24,576 give per 0.24576, so progress is (int) 0.74576 = 0; at
                    // readSum 5,000,000 per is 50.0 and progress is 50.
                    per = readSum * 100.0f / totalSize;
                    progress = (int) (per + 0.5f);
                    // setProgress runs only when the rounded percent changes, not for every chunk.
                    if (progressDialog.getProgress() != progress) {
                        progressDialog.setProgress(progress);
                    }
                }

                // Streams are closed here on success; the catch block closes them on failure.
                fos.close();
                is.close();

                progressDialog.dismiss();

                // Size and version are saved only after the whole body is written, so
                // isApkDownloaded can match this file next time; the saved size is the advertised
                // one, not readSum.
                PrefUtils.putStringIfNotNull(context, "apkVersion",
                        alternateVersion ? SApplication.getInstance().pluginVersion : SApplication.getInstance().latestVersion);
                PrefUtils.putStringIfNotNull(context, "apkSize",
                        alternateVersion ? SApplication.getInstance().pluginSize : SApplication.getInstance().latestSize);

                // The installer is started from the worker thread as soon as the file is complete.
                ApkInstaller.install(apkFile, context);
            } else {
                progressDialog.dismiss();
                showDownloadFailed();
            }

        } catch (Exception e) {
            /* 关闭流 */
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            // The dialog is still showing only when the user did not cancel, so a user cancel gets
            // no failure message here; otherwise the partial file is deleted and the failure is
            // reported.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                if (apkFile.exists()) {
                    apkFile.delete();
                }
                showDownloadFailed();
            }
        }

    }

    /**
     * Callers run on the worker thread, so the message is posted to the UI thread; the context has
     * to be an Activity for this cast to work.
     */
    private void showDownloadFailed() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UIHelper.showMessage(context.getResources().getString(R.string.net_access_fail));
            }
        });
    }

    @Override
    public void show() {
        // The window attributes are changed after super.show and are applied by setAttributes
        // below.
        super.show();

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        // The width is 7/8 of the smaller screen side, so it is the same in both orientations; for
        // 1080x1920 it is 1080 * 7 / 8 = 945, with integer division after the multiply.
        lp.width = Math.min(
                ScreenUtil.getDisplayMetrics((Activity) context).widthPixels
                        , ScreenUtil.getDisplayMetrics((Activity) context).heightPixels) * 7 / 8;
        // Tablets size the height to the content; phones get 3/4 of the screen height in landscape
        // and 3/5 in portrait, for example 1920 * 3 / 5 = 1152.
        if (SApplication.getInstance().isTablet()) {
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //Horizontal
            lp.height = ScreenUtil.getDisplayMetrics((Activity) context).heightPixels * 3 / 4;
        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            //Vertical
            lp.height = ScreenUtil.getDisplayMetrics((Activity) context).heightPixels * 3 / 5;
        }
        getWindow().setAttributes(lp);
        // The themed window background is replaced with an empty drawable, so only the layout's
        // own background is drawn.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Only the height is recomputed, using this dialog's context for the screen size and the given
     * config for orientation; the width set in show is kept, and nothing happens if the given
     * dialog is null or not showing.
     */
    public void updateLayoutForConfiguration(UpdateDialog dialog,
                                             Configuration config) {
        if (dialog != null && dialog.isShowing()) {
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            if (SApplication.getInstance().isTablet()) {
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            } else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                //Horizontal
                lp.height = ScreenUtil.getDisplayMetrics((Activity) context).heightPixels * 3 / 4;
            } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                //Vertical
                lp.height = ScreenUtil.getDisplayMetrics((Activity) context).heightPixels * 3 / 5;
            }
            dialog.getWindow().setAttributes(lp);
        }
    }

    /**
     * Installs whatever is at apkFile with no size or version check, so it relies on onCreate
     * having set apkFile and on a completed download.
     */
    public void installApk() {
        ApkInstaller.install(apkFile, context);
    }

}
