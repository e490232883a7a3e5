/*
 * Serves the model's folder over HTTP on the device's Wi-Fi address and shows a QR code holding a
 * JSON description of the download URL and the Wi-Fi name. onCreate reads the file path and any
 * stored snapshot path from the download database. onResume keeps dwg, dxf, svp and svlx paths as
 * they are and swaps any other path for a stored or freshly packed SVP file, then posts message 0.
 * The handler dismisses the loading dialog and calls shareWifiQrCode, which creates the server
 * once, starts it, draws the QR image and highlights the SSID. onPause stops the server, and the
 * next resume starts it again.
 */
package ht.sview.quicktransfer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import fi.iki.elonen.SimpleWebServer;
import fi.iki.elonen.WebServerPluginInfo;
import ht.svbase.util.UIHelper;
import ht.sview.ASViewActivity;
import ht.sview.BaseActivity;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.SampleFileManager;
import ht.sview.bean.DownLoadModelBean;
import ht.sview.bean.QRCodeBean;
import ht.sview.db.DownloadDao;
import ht.sview.qrcode.QrCodeGenerator;
import ht.sview.util.AnalyticsHelper;
import ht.sview.util.LoadingDialogs;
import ht.sview.util.ModelPackager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

/**
 * WIFI SHARE ACTIVITY
 *
 * Shares a model file over Wi-Fi: runs a small file server serving the model's folder
 * and shows a QR code containing the download URL and the Wi-Fi name.
 *
 * Models that are not DWG, DXF, SVP or SVLX are packed into an SVP file first
 * (unless a packed SVP is already known).
 *
 * The server is stopped in WifiShareActivity's onPause method.
 */
public class WifiShareActivity extends BaseActivity {
    /**
     * The same port goes into the share URL and the server constructor, so the URL points at the
     * port the server listens on.
     */
    private final int port = 8080;
    private final String tag = WifiShareActivity.class.getSimpleName();
    private Dialog progressDialog;
    private ImageView qrImageView;
    private TextView ssidTextView;
    private SimpleWebServer server;
    private WifiManager wifiManager;
    private String shareUrl;
    /**
     * onResume may replace this with the SVP path, so the URL and the served folder both come from
     * the packed file.
     */
    private String filePath;
    /**
     * Stays null when the download database has no record; the logo then comes from a PNG beside
     * the model or a generated thumbnail.
     */
    private String snapPath;

    @Override protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.rccode_activity);
        progressDialog = LoadingDialogs.createLoadingDialog(this, getString(R.string.converting), false, true);
        ssidTextView = (TextView) this.findViewById(R.id.tv_ssid);
        qrImageView = (ImageView) this.findViewById(R.id.iv_qrcode);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // The extras must contain "filePath"; a null path would throw at the first endsWith call
        // in onResume.
        filePath = getIntent().getExtras().getString("filePath");
        DownLoadModelBean downLoadModelBean = DownloadDao.getInstance(this).getByFilePath(filePath);
        if (downLoadModelBean != null) {
            snapPath = downLoadModelBean.snap_path;
        }
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {

    }

    /**
     * Created on the activity's main thread, so messages are handled on the UI thread where the
     * views and the dialog can be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                shareWifiQrCode();
            }
        }
    };

    @Override protected void onResume() {
        super.onResume();
        AnalyticsHelper.resumeTracking(this);
        // endsWith is case-sensitive, so "model.DWG" takes the packing branch.
        if (filePath.endsWith("dwg") || filePath.endsWith("dxf") || filePath.endsWith("svp") || filePath.endsWith("svlx")) {
            handler.sendEmptyMessage(0);
        } else {
            //如果模型未打包，需要先打包，才能分享
            DownLoadModelBean dbModelBean = DownloadDao.getInstance(this).getByFilePath(filePath);
            // A missing database record is treated the same as a record without an SVP path.
            String svp_path = dbModelBean != null ? dbModelBean.svp_path : null;
            if (!TextUtils.isEmpty(svp_path)) {
                filePath = svp_path;
            } else {
                // The top activity's view is passed to the packer only when the viewer instance
                // has a frame with a view; otherwise the packer gets null.
                if (ASViewActivity.instance != null && ASViewActivity.instance.getSViewFrame() != null && ASViewActivity.instance.getSViewFrame().getSView() != null) {
                    filePath = ModelPackager.packModel(SApplication.getInstance().getTopActivity().getSViewFrame().getSView(), filePath);
                } else {
                    filePath = ModelPackager.packModel(null, filePath);
                }
            }
            // Posting a message instead of calling directly runs shareWifiQrCode after onResume
            // has returned.
            handler.sendEmptyMessage(0);
        }
    }

    @Override protected void onPause() {
        super.onPause();
        AnalyticsHelper.pauseTracking(this);
        // The server exists only after shareWifiQrCode has run at least once.
        if (server != null) server.stop();
    }

    /**
     * Starts the file server and shows a QR code with the share URL and the Wi-Fi name
     */
    private void shareWifiQrCode() {
        //获取IP地址
        int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
        String hostString = String.format("%d.%d.%d.%d", (ipAddress & 0xff), (ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
        String fileName = new File(filePath).getName();
        //Uri.encode(fileName): 发送中文的文件名
        shareUrl = "http://" + hostString + ":" + (port) + "/" + Uri.encode(fileName);
        Log.d(tag, "onResume: 发送的完整路径:>>"+shareUrl);

        // The server is reused on later resumes, so its root folder stays the one taken from
        // filePath when it was first built.
        if (server == null) {
            server = createFileServer();
        }
        try {
            // NanoHTTPD's start takes a socket read timeout of 5000 ms and runs its listener as a
            // non-daemon thread; on failure the user gets a toast and no QR code is drawn.
            server.start(5000, false);
        } catch (IOException ioe) {
            Log.e(tag, "Couldn't start server", ioe);
            Toast.makeText(this, "Couldn't start server: " + ioe.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        QRCodeBean codeBean = new QRCodeBean();
        codeBean.type = "WifiShare";
        codeBean.url = shareUrl;
        // Android returns a UTF-8 SSID wrapped in double quotes, so they are stripped here;
        // "\"Office\"" becomes Office.
        codeBean.wifiID = info.getSSID().replace("\"", "");
        Gson gson = new Gson();
        Bitmap bitmap;
        try {
            Bitmap logo;
            // The stored snapshot wins when its file exists; otherwise a thumbnail is loaded from
            // the model.
            if (!TextUtils.isEmpty(snapPath)) {
                File logofile = new File(snapPath);
                if (logofile.exists()) {
                    logo = BitmapFactory.decodeFile(logofile.getAbsolutePath());
                } else {
                    logo = SampleFileManager.loadThumbnail(filePath);
                }
            } else {
                // Looks for a PNG with the model's base name, so /x/a.svp gives /x/a.png; a path
                // without a dot throws here and is caught below.
                File logofile = new File(filePath.substring(0, filePath.lastIndexOf(".")) + ".png");
                if (logofile.exists()) {
                    logo = BitmapFactory.decodeFile(logofile.getAbsolutePath());
                } else {
                    logo = SampleFileManager.loadThumbnail(filePath);
                }
            }
            // The bean is serialized by Gson and encoded into a 400-pixel QR image with the logo
            // placed in it.
            bitmap = QrCodeGenerator.createQrCodeWithLogo(gson.toJson(codeBean), 400, logo, SApplication.samplePath + "/tmp");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        qrImageView.setImageBitmap(bitmap);
        String hintTxt = getString(R.string.openwifi);
        // The quoted SSID is used for the visible text, so the highlighted range also covers the
        // quotes.
        String wifiName = info.getSSID();
        ColorStateList csl = ColorStateList.valueOf(android.graphics.Color.RED);
        String sourceString = String.format(hintTxt, wifiName);
        SpannableString spStr = new SpannableString(sourceString);
        SpannableStringBuilder style = new SpannableStringBuilder(spStr);
        // The highlight starts right after the first colon of the template, so the SSID must be
        // substituted immediately after it. For a template such as "Connect to Wi-Fi:%s" and the
        // SSID "\"Office\"", start is 17 and end is 25. Without a colon, indexOf returns -1 and
        // the highlight starts at 0.
        String prefix = hintTxt.substring(0, hintTxt.indexOf(":") + 1);// 截取Wifi名称之前的部分字符串
        int start = prefix.length();
        int end = start + wifiName.length();

        // The 20 dp text size is converted to pixels because TextAppearanceSpan expects pixels.
        TextAppearanceSpan tas = new TextAppearanceSpan(null, Typeface.NORMAL, UIHelper.dip2px(context, 20), csl, null);
        style.setSpan(tas, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);// 将Wifi名称设置为红色
        ssidTextView.setText(style);
    }

    /**
     * Helper to set up and create the file server for the model's folder
     *
     * @return the instance of the fileserver object
     */
    private SimpleWebServer createFileServer() {
        List<File> targets = new ArrayList<>();
        Map<String, String> options = new HashMap<>();
        if (targets.isEmpty()) {
            File fileParentFolder = new File(filePath).getParentFile();
            targets.add(fileParentFolder);
        }
        options.put("host", null);
        options.put("port", "" + port);
        options.put("quiet", String.valueOf(false));

        StringBuilder sb = new StringBuilder();
        for (File file : targets) {
            if (sb.length() > 0) {
                sb.append(":");
            }
            try {
                sb.append(file.getCanonicalPath());
            } catch (IOException ignored) {
            }
        }
        options.put("home", sb.toString());
        ServiceLoader.load(WebServerPluginInfo.class);
        // The parent folder in targets becomes the web root, so the request path /<encoded name>
        // resolves to the shared model file.
        return new SimpleWebServer(null, port, targets, false, null);
    }

    /**
     * Finishing the activity leads to onPause, which stops the server.
     */
    public void back(View v) {
        this.finish();
    }

    /**
     * Prompt user to enabled WIFI so a share can occur
     */
    public void promptEnableWifi() {
        //如果Wifi是关闭的，提示用户打开Wifi
        if (!wifiManager.isWifiEnabled()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final AlertDialog dialog = builder.create();
            builder.setTitle(getString(R.string.openWifiTitle));
            builder.setMessage(getString(R.string.openWifiMSG));
            builder.setPositiveButton(getString(R.string.openWifiBtnPositive), new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialogInterface, int which) {
                    wifiManager.setWifiEnabled(true);
                    finish();
                }
            });
            builder.setNegativeButton(getString(R.string.openWifiBtnPositive), new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialogInterface, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.show();
        }
    }
}
