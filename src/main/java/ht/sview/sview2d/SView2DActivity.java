/*
 * Hosts the 2D drawing viewer. onCreate pushes the application and activity into SView2DFrame's
 * static config and resets the viewer. It then inflates the layout, builds the title, quick and
 * command bars and hands the last two to the frame, and finally opens the file named by the
 * launching intent on a background thread. The lifecycle methods pause, resume and, when
 * finishing, release the SView2D. The number of opens per app version is stored in shared
 * preferences, and the fifth open under one version opens the app market. Camera permission
 * answers for request code 303 either show a message or start the QR capture screen.
 */
package ht.sview.sview2d;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;

import ht.sv2dbase.views.SView2D;
import ht.svbase.util.TransePathUtil;
import ht.svbase.util.UIHelper;
import ht.sview.BaseActivity;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.bean.SViewOpenLog;
import ht.sview.qrcode.CaptureActivity;
import ht.sview.util.AnalyticsHelper;
import ht.sview.util.MarketUtil;
import ht.sview.util.SharedPrefsDao;
import ht.sview.util.permission.OnPermissionDenied;
import ht.sview.util.permission.OnPermissionGranted;
import ht.sview.util.permission.PermissionHelper;

public class SView2DActivity extends BaseActivity {

    private SView2DFrame frame;
    private SView2D sView2D;
    /**
     * Set in onCreate and used as the Intent context when the camera permission is granted.
     */
    public static SView2DActivity instance;

    private TitleBarPresenter titleBar = null;
    private SView2DQuickBar quickBar = null;
    private CommandBarLayer commandBar = null;

    public SView2DQuickBar getQuickBar() {
        return quickBar;
    }

    public void setQuickBar(SView2DQuickBar quickBar) {
        this.quickBar = quickBar;
    }

    public TitleBarPresenter getTitleBar() {
        return titleBar;
    }

    public void setTitleBar(TitleBarPresenter titleBar) {
        this.titleBar = titleBar;
    }

    public CommandBarLayer getCommandBar() {
        return commandBar;
    }

    public void setCommandBar(CommandBarLayer commandBar) {
        this.commandBar = commandBar;
    }

    private String filePath;
    private String fileName;
    private AlertDialog alertDialog;
    private String title;
    private ProgressDialog progressDialog;
    private SharedPrefsDao openLogStore;

    /**
     * A SEND intent keeps the activity when it stops; any other intent finishes it on stop. The
     * path is normalised with TransePathUtil and URI-decoded, and the title becomes the text after
     * the last '/' unless a "sviewTitle" extra is given. For ".../docs/plan.dwg" the bar reads
     * "SView - plan.dwg".
     */
    protected void openIntentFile() {
        Intent intent = getIntent();
        String action = intent.getAction();
        Uri uri = null;

        if (Intent.ACTION_SEND.equals(action)) {
            if (intent.getData() != null) {
                // Uri.encode with no allowed characters also escapes '/' and ':', so the whole
                // string becomes one encoded token that Uri.decode reverses below.
                uri = Uri.parse(Uri.encode(intent.getData().toString()));
            }
            finishOnStop = false;
        } else {
            uri = intent.getData();
            finishOnStop = true;
        }

        if (uri != null) {
            filePath = uri.toString();
            filePath = TransePathUtil.transePath(filePath);
            filePath = Uri.decode(filePath);

            title = filePath.substring(filePath.lastIndexOf("/") + 1);
            if (!TextUtils.isEmpty(intent.getStringExtra("sviewTitle"))) {
                title = intent.getStringExtra("sviewTitle");
            }
            // titleBar is created in onCreate before openIntentFile is called, so it already
            // exists here.
            titleBar.titleText.setText("SView - " + title);

            // The model loads off the UI thread, and the open is counted only after openUri
            // returns.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (frame != null) {
                        frame.openUri(Uri.parse(filePath));
                        recordOpenCount();
                    }
                }
            }).start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The static viewer config and native setup are done before the layout holding the SView2D
        // view is inflated.
        SView2DFrame.getSViewConfig().setApplication(getApplication());
        SView2DFrame.getSViewConfig().setActivity(this);
        SView2DFrame.resetView();
        SView2D.initAssets();

        setContentView(R.layout.sview2d_main_view);
        instance = this;

        openLogStore = new SharedPrefsDao(getApplication(), "FILE_OPEN_LOG");
        SApplication.getInstance().registerActivity("SView2D", this);
        frame = (SView2DFrame) findViewById(R.id.sview2d_view);
        sView2D = (SView2D) findViewById(R.id.sview_sview2d);
        titleBar = new TitleBarPresenter(this.frame);
        quickBar = new SView2DQuickBar(this.frame);
        commandBar = new CommandBarLayer(this.frame);
        // The bars created here are handed to the frame, so its lazy getters do not build second
        // instances.
        frame.setQuickBar(quickBar);
        frame.setCommandBar(commandBar);

        // Runs last, once the frame and title bar exist.
        openIntentFile();
    }

    int counter = 0;

    @Override
    public void finalize() {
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
     * Set by openIntentFile; cleared again in onDestroy.
     */
    private boolean finishOnStop = false;

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsHelper.pauseTracking(this);
        if (sView2D != null) {
            sView2D.pause();
        }

    }

    @Override
    protected void onResume() {
        super.onResume(); // Always call the superclass method first
        AnalyticsHelper.resumeTracking(this);
        SApplication.appType = "2D";

        if (sView2D != null) {
            sView2D.resume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop(); // Always call the superclass method first
        if (finishOnStop) {
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finishOnStop = false;
        // Native resources are released only when the activity is really finishing, not when it is
        // recreated.
        if (this.isFinishing()){
            if (sView2D != null){
                sView2D.release();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key first lets the title bar decide between finishing and showing home, then
        // still passes the event to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.titleBar.finishOrShowHome();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Repositions the quick bar popups for the new configuration and closes the color popup.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (quickBar != null) {
            quickBar.updatePopupPositions(newConfig);
        }
        if (quickBar.colorPopup != null) {
            quickBar.colorPopup.dismiss();
        }
    }

    /**
     * Runs on the loader thread. An entry with the same version code gets its count raised by one,
     * and any other case starts a new log at 1. A stored count of 4 becomes 5 and opens the
     * market; 5 becomes 6 with no prompt.
     */
    private void recordOpenCount() {
        SViewOpenLog log = (SViewOpenLog) openLogStore.getObject("KEY_AOPEN_LOG", SViewOpenLog.class);
        // 获取版本号
        int versionCode = SApplication.instance.getVersionCode(SApplication.instance);
        if (log != null && log.getVersion() == versionCode) {
            // 如果是同一个版本的，累加
            log.setTime(log.getTime() + 1);
            if (log.getTime() == 5) {
                // 同一个版本的app打开第五次时
                showFeedbackPrompt();
            }
        } else {
            // 在一个新的版本打开了，重置log
            log = new SViewOpenLog(versionCode, 1);
        }
        // The log is saved after every open, whether it was incremented or reset.
        openLogStore.putObject("KEY_AOPEN_LOG", log);
    }

    @SuppressLint("WrongConstant")
    private void showFeedbackPrompt() {
        MarketUtil.openMarket(this);
    }

    /**
     * The result comes back through onRequestPermissionsResult; the annotated handlers below react
     * only to code 303.
     */
    public void requestCameraPermission(int requestCode) {

        PermissionHelper.requestPermissions(SView2DActivity.this, requestCode,
                new String[]{Manifest.permission.CAMERA}, new Object[0]);

    }

    @OnPermissionDenied(requestCode = 303)
    public void onCameraPermissionDenied() {
        UIHelper.showMessage("请允许摄像权限！");
    }

    /**
     * Starts the QR capture screen with "3D" as the "from" extra.
     */
    @OnPermissionGranted(requestCode = 303)
    public void onCameraPermissionGranted() {
        Intent intent = new Intent(SView2DActivity.instance, CaptureActivity.class);
        intent.putExtra("from", "3D");
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.handleResult(SView2DActivity.this, requestCode, permissions);
    }
}
