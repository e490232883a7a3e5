package ht.sview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.app.hubert.guide.model.RelativeGuide;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.UMImage;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.wrapper.LoadMoreWrapper;

import ht.svbase.base.Vector3;
import ht.svbase.macro.ViewMacroListener;
import ht.svbase.model.SShape;
import ht.svbase.util.DeviceHelper;
import ht.svbase.util.FileHelper;
import ht.svbase.util.Log;
import ht.svbase.util.TransePathUtil;
import ht.svbase.util.UIHelper;
import ht.svbase.views.SView;
import ht.svbase.views.SViewEvent;
import ht.svbase.views.SViewListener;
import ht.svbase.views.SViewParameters;
import ht.svbase.views.SelectType;
import ht.svbase.walkthrough.WalkThroughManager;
import ht.sview.account.HomeActivity;
import ht.sview.account.LoginActivity;
import ht.sview.account.SearchConstants;
import ht.sview.api.ApiUrls;
import ht.sview.api.SviewApi;
import ht.sview.http.HttpUtil;
import ht.sview.net.callback2.BaseResultListener;
import ht.sview.assembly.AssemblyMoveDialog;
import ht.sview.baiduspeech.recog.SpeechRecognizer;
import ht.sview.bean.DownLoadModelBean;
import ht.sview.bean.ImageStatuBean;
import ht.sview.bean.MaterialBean;
import ht.sview.bean.QrBean;
import ht.sview.bean.SViewOpenLog;
import ht.sview.convert.ModelConvertManager;
import ht.sview.db.DownloadDao;
import ht.sview.dialog.AnimationDialog;
import ht.sview.dialog.AnimationListDialog;
import ht.sview.dialog.AssemblyDialog;
import ht.sview.dialog.ExplosiveDialog;
import ht.sview.dialog.JoinConferenceDialog;
import ht.sview.dialog.NoteDialog;
import ht.sview.dialog.PerspectiveDialog;
import ht.sview.dialog.TrainingDialog;
import ht.sview.frame.FrameConfig;
import ht.sview.frame.PopupBase;
import ht.sview.frame.SViewFrame;
import ht.sview.frame.SViewFrameParams;
import ht.sview.macro.MacroRecorder;
import ht.sview.meeting.action.activity.Conference4PhoneActivity;
import ht.sview.meeting.action.activity.MeetingHistoryDetailActivity;
import ht.sview.qrcode.CaptureActivity;
import ht.sview.repair.RepairDialog;
import ht.sview.repair.SectorMenuView;
import ht.sview.training.PartBinController;
import ht.sview.training.StepTipBox;
import ht.sview.training.TrainingManager;
import ht.sview.training.TrainingTimerFrame;
import ht.sview.util.AnalyticsHelper;
import ht.sview.util.ApacheFileDownloader;
import ht.sview.util.FileMd5Util;
import ht.sview.util.ImageUtil;
import ht.sview.util.MarketUtil;
import ht.sview.util.PrefUtils;
import ht.sview.util.ShareHelper;
import ht.sview.util.SharedPrefsDao;
import ht.sview.util.permission.OnPermissionDenied;
import ht.sview.util.permission.OnPermissionGranted;
import ht.sview.util.permission.PermissionHelper;
import ht.sview.view.AlertDialogView;
import ht.sview.walkthrough.WalkthroughDialog;
import ht.sview.widget.BasePopupWindow;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the speech panel's left, expand and reback buttons, which
 * initSpeechViews wires to onClick; most other work runs through anonymous listeners and handlers
 * held in fields.
 */
public class ASViewActivity extends ActivityGroup implements View.OnClickListener {

    /**
     * Reassigned from the "config" preferences on every applyBackground call; being static, it
     * holds the last loaded instance, or null before the first call.
     */
    public static SharedPreferences configPrefs;
    /**
     * Key under which onCreate registers this activity with the application.
     */
    protected String tag = "ASViewActivity";
    protected SApplication app;
    FrameLayout containerFrame;
    public InputMethodManager inputMethodManager;

    /**
     * SViewFrame 显示图形的UI (Frame)
     */
    private SViewFrame sviewFrame = null;
    /**
     * Found in onCreate; most methods below use it without a null check, so none of them may run
     * before onCreate has completed.
     */
    public SView sview = null;
    /**
     * Set in onCreate to the most recently created activity and used as the Context for dialogs,
     * DAOs and callbacks; onDestroy leaves it set.
     */
    public static ASViewActivity instance = null;
    private TitleBarController titleBar = null;
    public ModelCommandBar commandBar = null;
    /**
     * Scratch coordinates written by the popup layout helpers just before each update call; no
     * value carries over from one helper to the next, so read them only right after assigning
     * them.
     */
    int positionX = 0, positionY = 0;
    /**
     * openModelUri broadcasts an open to the conference only while this is true and sets it back
     * to true after any open made during macro recording, so clearing it suppresses exactly one
     * broadcast.
     */
    public boolean recordOpen = true;
    private ModelQuickBar quickBar = null;
    private View mainViewNoFull = null;
    private TextView toastText = null;
    public RelativeLayout toastLayout = null;
    /**
     * Built by initWaitDialog during onCreate; the back key can cancel it but a touch outside
     * cannot.
     */
    public ProgressDialog waitDialog;
    /** Set by the file macro while a conference file is awaited, and by Home when the open file changed. */
    public boolean waitingForFile = false;
    public boolean fileChanged = false;
    /**
     * onCreate starts HomeActivity only while this is true and clears it when it does; nothing in
     * this class sets it back.
     */
    public boolean firstLaunch = true;

    public ModelCommandBar getCommandBar() {
        return commandBar;
    }

    public void setCommandBar(ModelCommandBar commandBar) {
        this.commandBar = commandBar;
    }

    public ModelQuickBar getQuickBar() {
        return quickBar;
    }

    public void setQuickBar(ModelQuickBar quickBar) {
        this.quickBar = quickBar;
    }

    public View getMainViewNoFull() {
        return mainViewNoFull;
    }

    public TitleBarController getTitleBar() {
        return titleBar;
    }


    /**
     * Opens the model at uri and keeps the download database in step. A path outside the working
     * folder is first copied to sample/download/<name without extension>/<name>, reusing an
     * existing database row for that copy when one is found, and the model is opened from the
     * copy. After a successful open the stored draw mode is reset, a row keyed by the file's MD5
     * is ensured and, during a recorded conference, the open is broadcast. The file name must
     * contain a dot, since the folder name is cut at its last one.
     */
    public void openModelUri(Uri uri) {
        //采样文件打开之后,隐藏扇形菜单
        if (sviewFrame.getSectorMenuView().getVisibility() == View.VISIBLE) {
            sviewFrame.getSectorMenuView().hide();
        }
        // An open repair dialog is dismissed as well; it is only checked once the command bar has
        // built one.
        if (getCommandBar().repairDialog != null) {
            if (getCommandBar().repairDialog.isShowing2()) {
                getCommandBar().repairDialog.dismiss2();
            }
        }
        String sampleDir = SApplication.workingPath + "sample/download/";
        // Every path read from uri in this method goes through encodeUnRecognChar before
        // Uri.parse, except the two after a successful open, which use Uri.encode instead.
        String path = Uri.parse((FileHelper.encodeUnRecognChar(uri.toString()))).getPath();

        //本地文件
        if (!path.startsWith(SApplication.workingPath)) {
            File file = new File(path);
            // Example: /sdcard/Download/pump.svl gives sampleFilePath workingPath +
            // "sample/download/pump", and the copy is looked up and stored as that folder plus
            // "/pump.svl". Paths already under the working folder skip all of this and open where
            // they are.
            String sampleFilePath = sampleDir + file.getName().substring(0, file.getName().lastIndexOf("."));
            // The copy may be recorded either as the model file or as the package it came from, so
            // the svp_path lookup is the fallback before deciding to copy again.
            DownLoadModelBean downLoadModelBean = downloadDb.getByFilePath(sampleFilePath+"/"+file.getName());
            if(downLoadModelBean==null){
                downLoadModelBean=downloadDb.getBySvpPath(sampleFilePath+"/"+file.getName());
            }
            if (downLoadModelBean == null) {
                // Only a successful copy gets a new row, marked with the resourceTrend source and
                // the MD5 of the original file; when the copy fails, uri still points at the
                // original and the model opens from there.
                boolean isSuccess = FileHelper.copyFile(path, sampleFilePath);
                if (isSuccess) {
                    DownLoadModelBean copiedModelBean = new DownLoadModelBean("", file.getName(), file.getName(), FileMd5Util.computeMd5(file));
                    copiedModelBean.file_path = sampleFilePath + "/" + file.getName();
                    copiedModelBean.source = DownLoadModelBean.resourceTrend;
                    downloadDb.insert(copiedModelBean);
                    uri = Uri.parse(copiedModelBean.file_path);
                }
            } else {
                // A known copy is opened from the path in its row instead of the original
                // location.
                uri = Uri.parse(downLoadModelBean.file_path);
            }
            // modelPath is where the model will be opened from; if it fails isSampleFile, for
            // example because the row exists but its file has been deleted, the original is copied
            // into the folder again.
            String modelPath = Uri.parse((FileHelper.encodeUnRecognChar(uri.toString()))).getPath();
            if(!isSampleFile(modelPath)){
                FileHelper.copyFile(path, sampleFilePath);
            }

        }
        // The database and conference steps below run only when openModel accepts the file; a
        // rejected file still reaches the modelMd5 lookup at the end.
        if (sviewFrame.openModel(uri)) {
            // Each accepted open resets the draw mode stored in the perspective_config preferences
            // to the solid-and-wire option.
            SharedPreferences.Editor editor = getSharedPreferences("perspective_config", MODE_PRIVATE).edit();
            editor.putString("drawmode", "PerspectDialog_solidandwire").commit();

            String modelPath = Uri.parse((Uri.encode(uri.toString()))).getPath();
            // Rows are matched by content here: a file already recorded under any path with the
            // same MD5 gets no second row.
            String md5 = FileMd5Util.computeMd5(new File(modelPath));
            DownLoadModelBean downLoadModelBean = downloadDb.getByMd5(md5);
            if (downLoadModelBean == null) {
                System.out.println("asviewactivity-> 重新添加数据库!");
                modelPath = Uri.parse((Uri.encode(uri.toString()))).getPath();
                String fileName = modelPath.substring(modelPath.lastIndexOf("/") + 1, modelPath.length());
                // The new row stores the full opened path and, after the last slash, the bare
                // name; e.g. ".../sample/download/pump/pump.svl" gives "pump.svl".
                downLoadModelBean = new DownLoadModelBean("", modelPath, fileName, md5);
                downloadDb.insert(downLoadModelBean);
            }

            //在线模式，协同会议开启状态，并且操作来自读取本地文件，同步分享该文件路径
            if (ConferenceManager.getInstance().macrosManager != null && sview.getMacrosManager().isRecord()) {
                if (recordOpen)
                {
                    ConferenceManager.getInstance().session.checkAndUploadModel(Uri.parse(FileHelper.encodeUnRecognChar(uri.toString())).getPath());//发出同步邀请
                    MacroRecorder.recordFileOpen(sview, uri);//发送读取文件消息
                }
                recordOpen = true;
            }
        }
        // The row is looked up by the path the model was opened from (the copy in sample/download
        // for a local file), which is the path its row was recorded under.
        File file = new File(Uri.parse(FileHelper.encodeUnRecognChar(uri.toString())).getPath());
        DownLoadModelBean downLoadModelBean = DownloadDao.getInstance(this).getByFilePath(file.getAbsolutePath());
        if(downLoadModelBean!=null){
            // modelMd5 identifies the current model to the QR-code and watermark requests. It only
            // changes when the opened path has a database row, so otherwise the previous model's
            // hash is kept.
            modelMd5=downLoadModelBean.file_md5;
        }
    }

    /**
     * True only when the path contains the fragment tested below and the file exists; any other
     * path, including a matching one whose file is missing, gives false.
     */
    private boolean isSampleFile(String path){
        if(!path.contains("iew/sample"))
            return false;
        File file=new File(path);
        if(!file.exists()){
            return false;
        }else{
            return true;
        }
    }

    /**
     * Setup order matters: the window feature is requested before content is set, instance is
     * assigned before the DownloadDao that receives it, and the view listeners are attached before
     * openIntentFile so the load events of an intent-opened model reach sviewListener and
     * macroListener. After the file is queued, the wake lock and orientation listener are created,
     * meeting extras are read, and a launch not from a file association forwards to HomeActivity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // remove title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Android accepts window features only before content is added, so requestWindowFeature
        // stays ahead of this call and of setContentView.
        super.onCreate(savedInstanceState);
        cn.ui.statusbar.util.StatusBarHelper.setColor(this, ContextCompat.getColor(this, R.color.theme_color));
        itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        // Only a logged-in user, one with a non-empty online id, is synced.
        if (!TextUtils.isEmpty(PrefUtils.getOnlineId(this))) {
            requestUserSync();//用户数据同步
        }
        // Registration lets getSpeech receive recognised text posted as String events; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        app = (SApplication) getApplication();
        openLogPrefs = new SharedPrefsDao(app, "FILE_OPEN_LOG");
        // set tag in application
        app.registerActivity(tag, ASViewActivity.this);
        app.setTopActivity(ASViewActivity.this);
        instance = this;
        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Receives instance, so it must stay after the assignment above.
        downloadDb = new DownloadDao(ASViewActivity.instance);
        LayoutInflater inflater = LayoutInflater.from(this);
        rootView = (ViewGroup) inflater.inflate(R.layout.sview_activity_mainview, null);
        setContentView(rootView);
        initSpeechViews();
        sviewFrame = (SViewFrame) this.findViewById(R.id.sview_view);
        videoLayout = (RelativeLayout) findViewById(R.id.sview_comfor_VideoLay);
        sview = (SView) this.findViewById(R.id.sview_view_view);
        sview.setBackgroundColor(1, 0.91f, 0.94f, 0.96f, 1.0f);
        sview.setBackgroundUseColor(true);
        sectorMenuView = (SectorMenuView) rootView.findViewById(R.id.sectorView);
        titleBar = new TitleBarController(this.sviewFrame);
        quickBar = new ModelQuickBar(sviewFrame);
        commandBar = new ModelCommandBar(sviewFrame);
        setCommandBar(commandBar);
        setQuickBar(quickBar);
        sviewFrame.setCommandBar(commandBar);
        sviewFrame.setQuickBar(quickBar);
        // The command bar starts hidden until a tool shows it.
        sviewFrame.getCommandBar().hideCommandBar();

        materialListLayout = (LinearLayout) rootView.findViewById(R.id.material_list);
        materialLayout = (LinearLayout) rootView.findViewById(R.id.material);

        mainViewNoFull = this.findViewById(R.id.main_view_nofull);
        toastLayout = (RelativeLayout) this.findViewById(R.id.toastcontent);
        toastLayout.setVisibility(View.GONE);
        toastText = (TextView) this.findViewById(R.id.toastbytext);
        UIHelper.setTextContentLayout(toastLayout);
        UIHelper.setToastByTextView(toastText);
        sview.showTitle(false);
        /**设置监听**/
        sview.addListener(sviewListener);
        sview.setViewMacroListener(macroListener);
        sviewFrame.setSView(sview);

        // Frame parameters and saved preferences are applied before openIntentFile so the first
        // model opens into a configured frame.
        setupFrame();
        SApplication.getInstance().getAppConfig().loadPreferences(SApplication.getInstance().getAppConfig().getPreferences());
        openIntentFile();
        initWaitDialog();

        ConferenceEnvironment.getInstance();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The lock is only created here and handed to ConferenceManager; this class never acquires
        // or releases it.
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "My Tag");
        ConferenceManager.getInstance().setWakeLock(wakeLock);
        initOrientationListener();

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The meeting extras are only stored here; onResume uses meetingId to open the join dialog
        // and clears it after joining.
        if (bundle != null) {
            meetingId = bundle.getString("meetingId");//会议室id
            meetingPwd = bundle.getString("meetingPwd");//会议室密码
            meetingName = bundle.getString("meetingName");//会议室名称
        }
        // fromIntent is set by openIntentFile above, so a launch from a file association skips the
        // home screen and stays on the model; a launch after the splash stays here as well.
        if (firstLaunch&&!fromIntent&&!SApplication.getInstance().isSplashShown) {
            Intent homeIntent = new Intent();
            homeIntent.setClass(this, HomeActivity.class);
            startActivity(homeIntent);
            firstLaunch = false;
        }
    }

    /**
     * Builds the first-use walkthrough of six pages, four full-screen layouts and two that
     * highlight toolbar buttons with hints to their left, all sharing 300 ms fade-in and fade-out
     * animations. It is called after every model load, but with label "guide1" and a show count of
     * 1 the library displays it only once.
     */
    private void showGuide() {
        View perspectiveView = findViewById(R.id.sview_modelbar_perspective);
        View shareView = findViewById(R.id.sview_modelbar_share);
        View moreView = findViewById(R.id.sview_modelbar_commandbar);
        // setFillAfter keeps each page at the end state of its fade instead of snapping back.
        Animation enterAnimation = new AlphaAnimation(0f, 1f);
        enterAnimation.setDuration(300);
        enterAnimation.setFillAfter(true);
        Animation exitAnimation = new AlphaAnimation(1f, 0f);
        exitAnimation.setDuration(300);
        exitAnimation.setFillAfter(true);
        NewbieGuide.with(this)
                .setLabel("guide1")
                .setShowCounts(1)
                .addGuidePage(GuidePage.newInstance()
                        .setLayoutRes(R.layout.view_guide_guidewx, new int[]{})
                        .setEnterAnimation(enterAnimation)
                        .setExitAnimation(exitAnimation)
                )
                .addGuidePage(GuidePage.newInstance()
                        .setLayoutRes(R.layout.view_guide_select, new int[]{})
                        .setEnterAnimation(enterAnimation)
                        .setExitAnimation(exitAnimation)
                )
                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(perspectiveView, HighLight.Shape.CIRCLE, new RelativeGuide(R.layout.view_guide_simple, Gravity.LEFT))
                        .addHighLight(moreView, HighLight.Shape.CIRCLE, new RelativeGuide(R.layout.view_guide_more, Gravity.LEFT))
                        .setEnterAnimation(enterAnimation)
                        .setExitAnimation(exitAnimation)
                )
                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(shareView, HighLight.Shape.CIRCLE, new RelativeGuide(R.layout.view_share_guide, Gravity.LEFT))
                        .setEnterAnimation(enterAnimation)
                        .setExitAnimation(exitAnimation)
                )
                .addGuidePage(GuidePage.newInstance()
                        .setLayoutRes(R.layout.view_guide_share_modle, new int[]{})
                        .setEnterAnimation(enterAnimation)
                        .setExitAnimation(exitAnimation)
                )
                .addGuidePage(GuidePage.newInstance()
                        .setLayoutRes(R.layout.view_guide_share, new int[]{})
                        .setEnterAnimation(enterAnimation)
                        .setExitAnimation(exitAnimation)
                ).show();
    }

    /**
     * Finds the speech panel views, keeps speechWindow and speechText for getSpeech, and routes
     * the expand, reback and left buttons to onClick. Tapping the background strip toggles
     * recognition, and the rendering button reopens the material categories from page 1.
     */
    private void initSpeechViews() {
        ImageView speech = (ImageView) findViewById(R.id.speech);
        ImageView xuanran = (ImageView) findViewById(R.id.xuanran);
        speechWindow = (LinearLayout) findViewById(R.id.speekwindow);
        speechText = (TextView) findViewById(R.id.speeking);
        TextView expand = (TextView) findViewById(R.id.expand);
        expand.setOnClickListener(this);
        TextView reback = (TextView) findViewById(R.id.reback);
        reback.setOnClickListener(this);
        TextView left = (TextView) findViewById(R.id.left);
        left.setOnClickListener(this);
        LinearLayout bgLayout = (LinearLayout) findViewById(R.id.ll_bg);
        // The recognizer is given the mic icon, the window and the background strip; onDestroy
        // releases it.
        speechRecognizer = new SpeechRecognizer(this, speech, speechWindow, bgLayout);
        bgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speechRecognizer.toggleRecognition();
            }
        });

        xuanran.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.logEventWithLabel(ASViewActivity.this, "Material-Rendering");
                resetMaterials();
            }
        });


    }

    /**
     * Members only: an empty VIP preference shows the purchase message and sends nothing.
     * Otherwise it requests the share QR code for the current modelMd5 and, on success, shows it
     * in the centred popup; onConfigurationChanged calls it again to rebuild a visible popup at
     * the new size.
     */
    public void showQrCode() {
        if (TextUtils.isEmpty(PrefUtils.getVip(instance))) {
            UIHelper.showLongMessage(instance.getString(R.string.buyVip));
            return;
        }
        SviewApi.getQrCode(PrefUtils.getOnlineId(this), modelMd5, new BaseResultListener() {
            @Override
            public void onSuccess(Object resultObject) {
                JSONObject jsonObject = (JSONObject) resultObject;
                QrBean qrBean = new Gson().fromJson(jsonObject.toString(), QrBean.class);
                if (qrBean != null) {
                    String qrcodepath = qrBean.getQrcodepath();
                    showQrPopup(rootView, qrcodepath);
                }
            }
        });
    }

    /**
     * Turns the bitmap into an image ZXing can read: the ARGB pixels are copied into one int array
     * (a 300 by 300 image needs 90,000 entries), wrapped in an RGBLuminanceSource and binarised
     * with HybridBinarizer before QRCodeReader decodes it with a UTF-8 hint. Any decoding failure,
     * including an image with no code, is printed and gives null, so callers must check the
     * result.
     */
    public Result decodeQrCode(Bitmap bitmap) {
        Result result = null;
        Hashtable<DecodeHintType, String> hints = new Hashtable<>();
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");//设置解码格式
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int[] pixel = new int[bitmapWidth * bitmapHeight];
        bitmap.getPixels(pixel, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
        RGBLuminanceSource source = new RGBLuminanceSource(bitmapWidth, bitmapHeight, pixel);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();//实例化一个 QRCodeReader
        try {
            result = reader.decode(binaryBitmap, hints);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Blocking GET with a 10 second connect timeout; only a 200 response is decoded, any other
     * status gives null, and BitmapFactory also returns null for a body that is not an image.
     * Android forbids network calls on the main thread, so call it from a worker.
     */
    public static Bitmap downloadBitmap(String url) throws IOException {
        URL bitmapUrl = new URL(url);
        HttpURLConnection urlConnection = (HttpURLConnection) bitmapUrl.openConnection();
        urlConnection.setConnectTimeout(10000);
        urlConnection.setRequestMethod("GET");
        int status = urlConnection.getResponseCode();
        Bitmap bitmap = null;
        if (status == HttpURLConnection.HTTP_OK) {
            InputStream is = urlConnection.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
        }
        return bitmap;
    }

    /**
     * Total reported by the last successful page; the load-more listener compares materialPage
     * against it.
     */
    private int materialTotal;
    private LoadMoreWrapper loadMoreAdapter;
    private CommonAdapter<MaterialBean.RowsBean> headerAdapter;

    /**
     * Hides both the category list and the item strip; onPause calls it.
     */
    public void hideMaterialList() {
        materialListLayout.setVisibility(View.GONE);
        materialLayout.setVisibility(View.GONE);
    }

    /**
     * Returns to the category level: mode "0", no category, first page, then fetches.
     */
    public void resetMaterials() {
        materialMode = "0";
        materialCategory = "";
        materialPage = 1;
        loadMaterialPage();
    }

    /**
     * Fetches one page of 20 rows for the current mode and category, and does nothing when no user
     * is logged in. On a "0" return, page 1 replaces materials and later pages append to it; mode
     * "1" then shows the item strip with everything loaded so far, while mode "0" shows the
     * category list, or the no-data message when it is empty. Example: tapping a category sets
     * mode "1" and page 1, so its first 20 items replace the list; load-more raises the page to 2
     * and the next 20 are appended.
     */
    private void loadMaterialPage() {
        String sessionId = PrefUtils.getOnlineId(this);
        if (!TextUtils.isEmpty(sessionId)) {
            SviewApi.listMaterials(sessionId, materialPage + "", "20", "", materialMode, materialCategory, new BaseResultListener() {
                @Override
                public void onSuccess(Object resultObject) {
                    JSONObject jsonObject = (JSONObject) resultObject;
                    MaterialBean materialBean = new Gson().fromJson(jsonObject.toString(), MaterialBean.class);
                    // Any other return code shows the server's message and leaves materials
                    // unchanged.
                    if ("0".equals(materialBean.getReturnX())) {
                        materialTotal = materialBean.getTotal();
                        List<MaterialBean.RowsBean> newMaterials = materialBean.getRows();
                        if (materialPage == 1)
                            materials.clear();
                        materials.addAll(newMaterials);
                        if ("1".equals(materialMode))
                            showMaterialGrid(materials);
                        else if (materials.size() > 0)
                            showMaterialList(materials);
                        else
                            UIHelper.showMessage(ASViewActivity.this, getString(R.string.nodata));
                    } else {
                        UIHelper.showMessage(instance, materialBean.getMsg());
                    }
                }
            });
        }
    }

    /**
     * Shows the horizontal item strip for the loaded materials, rebuilding its adapter and
     * load-more wrapper on every call. Tapping an item applies that material to the selected
     * shape, downloading the image into the material folder first when no local copy exists.
     */
    private void showMaterialGrid(final List<MaterialBean.RowsBean> categories) {
        materialListLayout.setVisibility(View.GONE);
        materialLayout.setVisibility(View.VISIBLE);

        final RecyclerView recyclerview = (RecyclerView) rootView.findViewById(R.id.recyclerview_list);
        headerAdapter = new CommonAdapter<MaterialBean.RowsBean>(this, R.layout.item_list_material, categories) {

            @Override
            protected void convert(com.zhy.adapter.recyclerview.base.ViewHolder holder, MaterialBean.RowsBean item, int position) {
                Glide.with(ASViewActivity.this).load(item.getMaterialimage()).into((ImageView) holder.getView(R.id.image));
            }
        };
        LinearLayoutManager layoutManager = new LinearLayoutManager(ASViewActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerview.setLayoutManager(layoutManager);
        loadMoreAdapter = new LoadMoreWrapper<>(headerAdapter);

        final View footer = LayoutInflater.from(this).inflate(R.layout.default_loading, null);
        if (categories.size() == 0) {
            ((TextView) footer.findViewById(R.id.text)).setText(getString(R.string.loading_nomore));
        } else {
            ((TextView) footer.findViewById(R.id.text)).setText(getString(R.string.loading_more));
        }
        loadMoreAdapter.setLoadMoreView(footer);
        loadMoreAdapter.setOnLoadMoreListener(new LoadMoreWrapper.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Load more goes on while materialPage is at most materialTotal; for example with
                // a total of 3, pages 2, 3 and 4 are still requested, after which the footer
                // switches to the no-more text.
                if (materialPage <= materialTotal) {
                    ((TextView) footer.findViewById(R.id.text)).setText(getString(R.string.loading_more));
                    materialPage++;
                    loadMaterialPage();
                } else {
                    ((TextView) footer.findViewById(R.id.text)).setText(getString(R.string.loading_nomore));
                }

            }
        });
        recyclerview.setAdapter(loadMoreAdapter);
        headerAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // A shape must be selected first; without one only a prompt is shown and nothing
                // is downloaded.
                if (sview.getSelector().getShape() == null) {
                    UIHelper.showMessage(instance, getString(R.string.select_shape));
                } else {
                    String workPath = new FrameConfig().getWorkingPath();
                    final String materialFilePath = workPath + materialFolder;
                    final String materialimage = categories.get(position).getMaterialimage();
                    // The cache file name is the URL's last path segment; e.g.
                    // ".../img/wood01.jpg" is stored as workingPath + "MaterialImages/wood01.jpg"
                    // and applied through the relative name "MaterialImages/wood01.jpg".
                    final String materialName = materialimage.substring(materialimage.lastIndexOf('/') + 1);
                    File materialFile = new File(materialFilePath + materialName);
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("Material-Rendering-Material", materialName);
                    AnalyticsHelper.logEventWithParams(ASViewActivity.this, "Material-Rendering-Material", map);
                    // A cached image is applied at once and the selection cleared, so applying
                    // another material needs a new selection.
                    if (materialFile.exists()) {
                        sview.setModelMaterial(materialFolder + materialName, sview.getSelector().getShape().getID());
                        sview.getSelector().clear();
                    } else {
                        // The download runs on a plain thread and the material is applied back on
                        // the UI thread once it returns; the selected shape is read again at that
                        // point.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ApacheFileDownloader.downloadToDirectory(materialimage, materialFilePath);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        sview.setModelMaterial(materialFolder + materialName, sview.getSelector().getShape().getID());
                                        sview.getSelector().clear();
                                    }
                                });
                            }
                        }).start();
                    }
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    /**
     * Rows loaded so far at the current level; page 1 clears it and later pages append. Both the
     * grid and the category adapter are given this same list.
     */
    private List<MaterialBean.RowsBean> materials = new ArrayList<>();

    /**
     * Shows the vertical category list; with more than six rows the panel height is set to 500
     * pixels.
     */
    private void showMaterialList(List<MaterialBean.RowsBean> categories) {
        materialListLayout.setVisibility(View.VISIBLE);
        materialLayout.setVisibility(View.GONE);
        if (categories.size() > 6) {
            ViewGroup.LayoutParams params = materialListLayout.getLayoutParams();
            params.height = 500;
            materialListLayout.setLayoutParams(params);
        }

        RecyclerView recyclerview = (RecyclerView) rootView.findViewById(R.id.recyclerview);

        CategoryAdapter categoryAdapter = new CategoryAdapter(ASViewActivity.this, categories);
        LinearLayoutManager layoutManager = new LinearLayoutManager(ASViewActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setAdapter(categoryAdapter);
        // Removing the shared decoration before adding it keeps repeated calls from stacking
        // divider lines.
        recyclerview.removeItemDecoration(itemDecoration);
        recyclerview.addItemDecoration(itemDecoration);

    }

    // 语音识别结果处理
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getSpeech(String text) {
        // Runs on the main thread for every String posted to EventBus, shows the text, acts on the
        // first matching keyword in the chain below, then always refreshes the view. View words
        // choose perspectives: left view 3, right view and its sound-alikes 2, front or main view
        // 0, rear 1, top 4, bottom 5. Other keywords open the note, section, measure (members
        // only), animation (only when the model has an animation file), walkthrough and save
        // tools, start material rendering (members only), recolour all models, play the explosion
        // or restore the view; the share keyword does nothing.
        speechText.setText(text);
        if (text != null && text.contains("左视图")) {
            sview.setPerspective(3);
        } else if ((text != null && text.contains("右视图") | text.contains("优势图") | text.contains("幼师图") |
                text.contains("又是图"))) {
            sview.setPerspective(2);
        } else if ((text != null && text.contains("正视图") | text.contains("前视图") | text.contains("主视图"))) {
            sview.setPerspective(0);
        } else if (text != null && text.contains("后视图")) {
            sview.setPerspective(1);
        } else if (((text != null && text.contains("俯视图")) | (text != null && text.contains("上视图")))) {
            sview.setPerspective(4);
        } else if (((text != null && text.contains("仰视图")) | (text != null && text.contains("下视图")))) {
            sview.setPerspective(5);
        } else if (text != null && text.contains("批注")) {
            getCommandBar().logEvent("CommandBar_note");
            getCommandBar().showDialog(getCommandBar().getNoteDialog());
            getQuickBar().clearContainer();
            getQuickBar().getContainer().setVisibility(View.GONE);
        } else if ((text != null && (text.contains("剖视"))) | ((text != null && text.contains("剖切")))) {
            getCommandBar().logEvent("CommandBar_section");
            getQuickBar().clearContainer();
            getCommandBar().showDialog(getCommandBar().getSectionDialog2());
        } else if (text != null && text.contains("测量")) {
            getCommandBar().logEvent("CommandBar_measure");

            if (TextUtils.isEmpty(PrefUtils.getVip(instance))) {
                UIHelper.showLongMessage(getString(R.string.buyVip));
            } else {
                getCommandBar().showDialog(getCommandBar().getMeasureDialog());
            }

        } else if (text != null && text.contains("动画")) {
            if (!sview.getAnimationPlayer().openFile()) {
                UIHelper.showMessage(sviewFrame.getResources().getString(R.string.noanifile));
            } else {
                getCommandBar().logEvent("CommandBar_animation");
                sview.clearExplosive();
                getCommandBar().showDialog(getCommandBar().getAnimationDialog());
                getQuickBar().clearContainer();
                getQuickBar().getContainer().setVisibility(View.GONE);
            }
        } else if (text != null && text.contains("漫游")) {
            getCommandBar().logEvent("3DQuickbar_walking");

            getCommandBar().showDialog(getCommandBar().getWalkthroughDialog());
        } else if (text != null && text.contains("渲染")) {

            if (TextUtils.isEmpty(PrefUtils.getVip(instance))) {
                UIHelper.showLongMessage(instance.getString(R.string.buyVip));
            } else {
                resetMaterials();
            }


        } else if (text != null && text.contains("配色")) {

            getCommandBar().confirmColorAllModels();
        } else if (text != null && text.contains("保存")) {

            getCommandBar().showSaveDialog();
        } else if (text != null && text.contains("爆炸图") | text.contains("爆炸")) {
            expandCount = 0;
            // The explosion plays as an animation: a Timer task fires every 100 ms and posts a
            // step to the UI thread, raising expandCount and the strength by one until it passes
            // 50, so 51 steps take about five seconds. The cancel call inside the Runnable
            // resolves to the enclosing TimerTask.
            final ExplosiveDialog explosiveDialog = getCommandBar().getExplosiveDialog2();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            expandCount++;
                            explosiveDialog.setSeekProgress(expandCount);
                            explosiveDialog.applyStrength(expandCount);
                            if (expandCount > 50) {
                                cancel();
                            }
                        }
                    });

                }
            };
            new Timer().schedule(timerTask, 0, 100);
            getCommandBar().showDialog(explosiveDialog);
        } else if (text != null && text.contains("复位") | text.contains("复原")) {
            // Restore closes the explosion dialog and the command bar before restoreView resets
            // the model.
            getCommandBar().getExplosiveDialog2().dismiss2();
            getCommandBar().hideCommandBar();
            sview.restoreView();
        } else if ((text != null && text.contains("分享"))) {
        }
        sview.refresh();
    }


    /**
     * 设置SViewFrame参数
     */
    private void setupFrame() {
        // Sets the frame's fixed display parameters before applyConfigParameters and setupViews
        // read them, then installs the listener that records unpacked packages in the download
        // database.
        if (sviewFrame != null) {
            SViewFrameParams sViewFrameParameters = sviewFrame.getSViewFrameParameters();
            SApplication.getInstance().getAppConfig().setView(sview);
            sViewFrameParameters.setShowRotateCenter(false);
            sViewFrameParameters.setInternationalLanguage(1);
            sViewFrameParameters.setAxisPos(2);
            sViewFrameParameters.setUseModelView(true);
            sviewFrame.applyConfigParameters();
            sviewFrame.setupViews();
            sviewFrame.setOnZipListener(new SViewFrame.OnZipListener() {
                @Override
                public void onZipUnpacked(String extractPath, String svpPath) {
                    DownloadDao downloadDao = new DownloadDao(instance);
                    File zipDir = new File(extractPath);
                    // Only a directory inside the working folder is scanned; each .svl or .obj
                    // file in it is recorded.
                    if (zipDir.isDirectory() && extractPath.startsWith(new FrameConfig().getWorkingPath())) {
                        File[] modelFiles = zipDir.listFiles();
                        for (File modelFile : modelFiles) {
                            if (modelFile.getAbsolutePath().endsWith(".svl") || modelFile.getAbsolutePath().endsWith(".obj")) {
                                // A package already recorded under svpPath gets its row pointed at
                                // the unpacked model while svp_path keeps the package path; a
                                // package with no row gets a new cloud-source row with no MD5.
                                DownLoadModelBean svpDownloadModel = downloadDao.getByFilePath(svpPath);
                                if (svpDownloadModel != null) {
                                    svpDownloadModel.file_path = modelFile.getAbsolutePath();
                                    svpDownloadModel.svp_path = svpPath;
                                    downloadDao.updatePaths(svpDownloadModel);
                                } else {//云端svp文件
                                    DownLoadModelBean downLoadModelBean = new DownLoadModelBean(null, modelFile.getAbsolutePath(), modelFile.getName(), null);
                                    downLoadModelBean.source = DownLoadModelBean.resourceCloud;
                                    downloadDao.insert(downLoadModelBean);

                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Handles a new file or meeting intent for the running activity and restores the quick bar's
     * main view around it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first: openIntentFile reads getIntent, which otherwise still returns
        // the intent that created the activity.
        setIntent(intent);
        openIntentFile();
        getQuickBar().restoreMainView();
        getQuickBar().refreshLayout();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            meetingId = bundle.getString("meetingId");//会议室id
            meetingPwd = bundle.getString("meetingPwd");//会议室密码
            meetingName = bundle.getString("meetingName");//会议室名称
        }
    }

    /**
     * Runs on the main thread. what 0 opens the queued file and sets the title from the row's
     * nickname, the file name or the sviewTitle extra, in rising priority. what 1 arrives 600 ms
     * after the model view finishes loading: it starts conference refresh when a conference is
     * active, hides the join dialog and writes a missing snapshot.
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Uri uri = (Uri) msg.getData().getParcelable("fileUri");
                    openModelUri(uri);
                    uri = Uri.parse((FileHelper.encodeUnRecognChar(uri.toString())));
                    // The lookup uses the path from the message, which for an outside file is its
                    // original location rather than the copy openModelUri opened, so such a file
                    // falls back to its file name unless a row exists under the original path.
                    DownLoadModelBean downLoadModelBean = downloadDb.getByFilePath(uri.getPath());
                    String nickName;
                    if (downLoadModelBean != null) {
                        nickName = downLoadModelBean.file_nickname;
                    } else {
                        String path = uri.getPath();
                        // Example: "/x/models/pump.svl" gives the title "SView - pump.svl"; an
                        // empty name gives plain "SView".
                        nickName = path.substring(path.lastIndexOf("/") + 1, path.length());
                    }
                    if (!TextUtils.isEmpty(sviewTitle)) {
                        nickName = sviewTitle;
                    }
                    if (TextUtils.isEmpty(nickName)) {
                        titleBar.titleName.setText("SView");
                    } else {
                        titleBar.titleName.setText("SView - " + nickName);
                    }
                    break;
                case 1:
                    if (ConferenceManager.conferenceActive) {
                        ConferenceManager.getInstance().session.startRealtimeRefresh();
                    }
                    getQuickBar().hideJointDialog();
                    saveSnapshotIfMissing();
                    break;
                default:
                    break;

            }
        }
    };
    /**
     * Created in onCreate; uploadScanRecord also queries it from a worker thread.
     */
    DownloadDao downloadDb;
    /**
     * True when the last handled intent came from outside the app, its action not being the app's
     * own; onCreate then skips the automatic home screen.
     */
    boolean fromIntent = false;


    /**
     * Set to the CAD source path when its conversion starts; the next model open looks
     * currentModel up by it and clears it.
     */
    String pendingFilePath = null;//待打开的文件

    private boolean isLoggedIn() {
        return !TextUtils.isEmpty(PrefUtils.getOnlineId(this));
    }

    /**
     * Row of the model last opened through openIntentFile; shareUrl takes its file name as the
     * share title.
     */
    DownLoadModelBean currentModel = null;
    /**
     * Optional title extra of the current intent; when present it replaces the file name in the
     * title bar.
     */
    String sviewTitle = null;

    /**
     * 打开 Intent 中的文件
     */
    protected void openIntentFile() {
        // Not logged in: only the login screen starts, with modelUri as data, and nothing opens.
        // Logged in, the file comes either from an in-app launch, whose action equals
        // appDisplayName and whose data carries the uri, or from a file association, whose data or
        // first clip item is resolved to a path. Model files are queued for messageHandler,
        // converted CAD files open their existing package, other CAD files are sent for
        // conversion, and anything else gets the unsupported message.
        if (!isLoggedIn()) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setData(modelUri);
            startActivity(intent);
        } else {
            Intent intent = getIntent();
            sviewTitle = intent.getStringExtra("sviewTitle");
            String path = null;
            String action = intent.getAction();
            if (SApplication.appDisplayName.equals(action)) {
                fromIntent = false;
                modelUri = intent.getData();
                if (modelUri != null && modelUri.getPath() != null) {
                    // The in-app path goes through Uri.encode before getPath, unlike the outside
                    // branch, which uses UIHelper.getPath.
                    path = Uri.parse((Uri.encode(modelUri.toString()))).getPath();
                } else {
                    return;
                }
            } else//文件关联
            {
                fromIntent = true;
                Uri dataUri = intent.getData();
                // An intent may carry the file only as clip data, so its first item is the
                // fallback.
                if (dataUri == null && intent.getClipData() != null && intent.getClipData().getItemAt(0) != null) {
                    dataUri = intent.getClipData().getItemAt(0).getUri();
                }
                if (dataUri == null) {
                    return;
                }
                path = UIHelper.getPath(this, dataUri);
            }
            // An empty path opens nothing.
            if ((!path.equals(""))) {
                path = TransePathUtil.transePath(path);
                if (SViewFrame.isModelFile(path)) {
                    Message message = new Message();
                    message.what = 0;
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("fileUri", Uri.parse(path));
                    DownloadDao downloadDao = new DownloadDao(instance);
                    if (TextUtils.isEmpty(pendingFilePath)) {
                        currentModel = downloadDao.getByFilePath(path);
                        if (currentModel == null) {
                            currentModel = downloadDao.getBySvpPath(path);
                        }
                    } else {//云文件下载完成后，可能打开的不是当前下载的
                        currentModel = downloadDao.getByFilePath(pendingFilePath);
                        pendingFilePath = null;
                    }
                    if (currentModel != null) {
                        bundle.putString("nickName", currentModel.file_nickname);
                    }
                    message.setData(bundle);
                    // messageHandler does not read the bundle's nickName and looks the row up
                    // again; the open itself is deferred 500 ms.
                    messageHandler.sendMessageDelayed(message, 500);
                } else if (SViewFrame.isCadFile(path)) {
                    // Recorded first so that, once the conversion result is opened, currentModel
                    // is taken from this source's row.
                    pendingFilePath = path;
                    DownloadDao downloadDao = new DownloadDao(instance);
                    DownLoadModelBean downLoadModelBean = downloadDao.getByFilePath(path);
                    // A row whose svp_path still exists on disk is opened directly through
                    // HomeActivity.launchViewer without converting again.
                    if (downLoadModelBean != null && downLoadModelBean.svp_path != null && new File(downLoadModelBean.svp_path).exists()) {
                        HomeActivity.launchViewer(instance, downLoadModelBean.svp_path);
                    } else {
                        String onlineId = PrefUtils.getOnlineId(instance);
                        if (onlineId == null || onlineId.length() == 0) {
                            final AlertDialog alertDialog = new AlertDialog.Builder(instance).create();
                            alertDialog.show();
                            AlertDialogView alertDialogView = new AlertDialogView(instance);
                            alertDialogView.setTitle(R.string.tips);
                            alertDialogView.setContent(R.string.nologin_content);
                            alertDialog.setContentView(alertDialogView);
                            alertDialogView.setOnChoiceListener(new AlertDialogView.OnChoiceListener() {
                                @Override
                                public void onOk() {
                                    alertDialog.dismiss();
                                    instance.startActivity(new Intent(instance, LoginActivity.class));
                                }

                                @Override
                                public void onCancel() {
                                    alertDialog.dismiss();
                                }
                            });
                        } else {
                            // The network type decides in convertWithNetworkType whether to
                            // convert at once, ask first, or only report that there is no network.
                            int networkType = getNetworkType();
                            File file = new File(path);
                            convertWithNetworkType(networkType, onlineId, file);
                        }
                    }

                } else {
                    UIHelper.showMessage(instance, getString(R.string.no_support_model));
                }
            }
        }
    }

    public void initWaitDialog() {
        waitDialog = new ProgressDialog(this);
        waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        waitDialog.setCancelable(true);
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.setMessage(getResources().getString(R.string.waiting));
    }

    /**
     * Loads the per-model settings file named by ViewConfig.toIniFileName into the shared user
     * info and applies lighting, capping plane, the hotspot-name preference, navigation mode,
     * background and transparency from it, then refreshes the view and bars. sviewListener calls
     * it after the model view is read, unless the view reports its internal background state.
     */
    private void applySceneSettings() {
        ViewConfig userInfo = SApplication.getInstance().getUserInfo();
        userInfo.parseConfigFile(ViewConfig.toIniFileName(sview.getModelFile()));
        SViewParameters parameters = sview.getParameters();

        parameters.setLightingMode(userInfo.getScene().lightingMode);
        parameters.setIsShowCappingPlane(userInfo.getScene().showShadow);
        boolean showHotSportName = PrefUtils.getBooleanDefaultFalse(this, "showHotSpotName");
        parameters.setShowHotSportName(showHotSportName);

        // In the alternate view mode the walkthrough manager takes the saved speed and an up
        // index: X 0, -X 1, Y 2, -Y 3, Z 4, -Z 5; any other vector leaves the up direction
        // unchanged.
        if (userInfo.getScene().viewMode == ViewConfig.SceneSettings.MODE_VIEW_ALT) {
            sview.setWalkThrough(0);
            WalkThroughManager walkManager = sview.getWalkThroughManager();
            walkManager.setFixedPointRotateSpeed(userInfo.getScene().walkingSpeed);

            Vector3 up = userInfo.getScene().upDirection;
            if (up.equals(Vector3.X))
                walkManager.setUpDirection(0);
            else if (up.equals(Vector3.NX))
                walkManager.setUpDirection(1);
            else if (up.equals(Vector3.Y))
                walkManager.setUpDirection(2);
            else if (up.equals(Vector3.NY))
                walkManager.setUpDirection(3);
            else if (up.equals(Vector3.Z))
                walkManager.setUpDirection(4);
            else if (up.equals(Vector3.NZ))
                walkManager.setUpDirection(5);
        } else {
            sview.setWalkThrough(1);
            sview.setCameraProjectionType(0);
            Vector3 up = userInfo.getScene().upDirection;
            // Default camera direction 6 is set when up equals AXIS_Z or is none of X, -X, -Y, Z
            // and -Z; for example an up of Y always gets it and X never does.
            if (!up.equals(Vector3.X) && !up.equals(Vector3.NX)) {
                if (up.equals(ViewConfig.SceneSettings.AXIS_Z)) {
                    sviewFrame.setCameraDefaultDirection(6);
                } else if (!up.equals(Vector3.NY) && !up.equals(Vector3.Z) && !up.equals(Vector3.NZ)) {
                    sviewFrame.setCameraDefaultDirection(6);
                }
            }
        }

        // Background precedence: the floor flag wins with a fixed light grey, then the wireframe
        // flag with the bundled image when it exists, then the environment map as a skybox, and
        // only otherwise the saved background from applyBackground. A missing bundled image leaves
        // the current background.
        if (userInfo.getScene().showFloor) {
            sview.setBackgroundColor(1, 0.93f, 0.93f, 0.93f, 1.0f);
            sview.setBackgroundUseColor(true);
        } else if (userInfo.getScene().showWireframe) {
            String bgLocalFilePath = SApplication.workingPath + "data/pic/5.jpg";
            if (new File(bgLocalFilePath).exists()) {
                sview.setBackgroundImage(bgLocalFilePath, 0);
                sview.setBackgroundUseImage(true);
            }
        } else if (userInfo.getScene().envMapEnabled) {
            parameters.setSkyBoxMode(userInfo.getScene().envMapEnabled);
            sview.setBackgroundUseSkybox(true);
        } else {
            applyBackground();
        }

        // The axes flag switches the quick bar's draft view and turns transparency on, reapplying
        // the current draw mode.
        if (userInfo.getScene().showAxes) {
            getQuickBar().applyDraftView(0, false);
            sview.getParameters().setShowTransparent(true);
            sview.setDrawMode(sview.getDrawMode());
        } else {
            sview.getParameters().setShowTransparent(false);
        }
        refreshView();
    }

    /**
     * Applies the saved background from the "config" preferences, defaulting to "color". A "pic"
     * whose file is missing, or an unknown type, leaves the current background as it is.
     */
    public void applyBackground() {
        configPrefs = getSharedPreferences("config", MODE_PRIVATE);
        String bgtype = configPrefs.getString("bgtype", "color");
        if ("pic".equals(bgtype)) {
            String newPic_path = configPrefs.getString("bg_pic", "");
            if (new File(newPic_path).exists()) {
                sview.setBackgroundImage(newPic_path, 0);
                sview.setBackgroundUseImage(true);
            }
        } else if ("color".equals(bgtype)) {
            sview.setBackgroundUseImage(false);

            // -9999 marks a missing key; if any of the six values is missing, a fixed fallback
            // colour is used.
            int ColorRed1 = configPrefs.getInt("color_red1", -9999);
            int ColorRed2 = configPrefs.getInt("color_red2", -9999);
            int ColorGreen1 = configPrefs.getInt("color_green1", -9999);
            int ColorGreen2 = configPrefs.getInt("color_green2", -9999);
            int ColorBlue1 = configPrefs.getInt("color_blue1", -9999);
            int ColorBlue2 = configPrefs.getInt("color_blue2", -9999);

            if (ColorRed1 == -9999 || ColorRed2 == -9999 || ColorGreen1 == -9999 || ColorGreen2 == -9999
                    || ColorBlue1 == -9999 || ColorBlue2 == -9999) {
                sview.setBackgroundColor(1, 236f, 235f, 236f, 1f);
            } else {
                // Only the second value of each channel is shown, scaled from 0-255 to 0-1; e.g.
                // red2 128, green2 64 and blue2 255 give 0.502, 0.251 and 1.0. The first values
                // only take part in the missing-key check.
                sview.setBackgroundColor(1, ColorRed2 / 255f, ColorGreen2 / 255f, ColorBlue2 / 255f, 1f);
            }
            sview.setBackgroundUseColor(true);

        } else if ("skybox".equals(bgtype)) {
            sview.setBackgroundUseSkybox(true);
        }

    }

    /**
     * Asks the server about the current modelMd5 from an OkHttp worker thread, so every view
     * change is posted back with runOnUiThread. A return of "0" triggers uploadSnapshot; a
     * non-empty user name shows "by: name" in the watermark row, and an empty name or a failed
     * request hides the row.
     */
    private void loadWatermark() {
        final LinearLayout shuiyin_ll = (LinearLayout) findViewById(R.id.shuiyin_ll);

        SviewApi.fetchByMd5(PrefUtils.getOnlineId(this), modelMd5, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        shuiyin_ll.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                ImageStatuBean imageStatuBean = new Gson().fromJson(string, ImageStatuBean.class);
                if ("0".equals(imageStatuBean.getReturnX())) {
                    uploadSnapshot();
                }
                final String userName = imageStatuBean.getUserName();
                if (!TextUtils.isEmpty(userName)) {
                    final TextView shuiyi_username = (TextView) findViewById(R.id.shuiyi_username);
                    if (shuiyi_username != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                shuiyin_ll.setVisibility(View.VISIBLE);
                                shuiyi_username.setText("by: " + userName);
                            }
                        });

                    }

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            shuiyin_ll.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
    }

    /**
     * Renders a snapshot to the model's path with its extension replaced by .png on a worker
     * thread, then sends it with modelMd5 and the online id; the reply is only logged. Example:
     * ".../pump/pump.svl" gives ".../pump/pump.png", the same file saveSnapshotIfMissing writes.
     */
    private void uploadSnapshot() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String modelFile = sview.getModelFile();
                if (UIHelper.notNull(modelFile)) {
                    String local_img = modelFile.substring(0, modelFile.lastIndexOf(".")) + ".png";
                    final File localFile = new File(local_img);
                    sview.snapShot(localFile.getAbsolutePath());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Call call = HttpUtil.uploadImage(ApiUrls.v5ShareUpImgUrl, localFile.getAbsolutePath(), modelMd5, PrefUtils.getOnlineId(ASViewActivity.this));
                            // uploadImage gives no call when the request can't be built (a model with no hash).
                            if (call == null) {
                                return;
                            }
                            call.enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    Log.i("上传失败", e.toString());
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    Log.i("上传成功", response.toString());
                                }
                            });
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Step counter shared by the spoken and button explosion animations; each start resets it to
     * 0.
     */
    private int expandCount;
    /**
     * Inflated on the first showQrPopup call and reused afterwards, like qrPopup.
     */
    private View qrView = null;
    private PopupWindow qrPopup = null;

    /**
     * Fills the reused popup: for an http or https address Glide loads the QR image, shows it and
     * decodes it with decodeQrCode to fill the share-URL text; any other address leaves the
     * previous image. The image becomes a square one third of the display height, e.g. 360 pixels
     * on a 1080-pixel-high display, and all four listeners are set anew on each call, replacing
     * the previous ones.
     */
    private void showQrPopup(View parent, final String qrUrl) {
        if (qrView == null)
            qrView = LayoutInflater.from(this).inflate(R.layout.qr_pop_window, null);
        final ImageView qr_image = (ImageView) qrView.findViewById(R.id.img_qr);
        TextView tv_share = (TextView) qrView.findViewById(R.id.tv_share);
        TextView tv_save = (TextView) qrView.findViewById(R.id.tv_save);
        TextView tv_copy = (TextView) qrView.findViewById(R.id.tv_copy);
        final TextView tv_shareurl = (TextView) qrView.findViewById(R.id.tv_shareurl);
        if (qrUrl.toLowerCase().startsWith("http")) {
            final String currentTime = String.valueOf(System.currentTimeMillis());
            final RequestBuilder<Bitmap> load = Glide.with(this).asBitmap().load(qrUrl);
            load.into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    qr_image.setImageBitmap(resource);
                    Result qrResult = decodeQrCode(resource);
                    if (qrResult != null) {
                        tv_shareurl.setText(qrResult.toString());
                    }
                }
            });
        }
        // Created once, as a focusable window so it takes key focus while shown.
        if (qrPopup == null)
            qrPopup = new PopupWindow(qrView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        int heights = getWindowManager().getDefaultDisplay().getHeight();
        int width = getWindowManager().getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams layoutParams = qr_image.getLayoutParams();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.height = heights * 1 / 3;
            layoutParams.width = heights * 1 / 3;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams.height = heights * 1 / 3;
            layoutParams.width = heights * 1 / 3;
        }
        qr_image.setLayoutParams(layoutParams);
        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click already runs on the UI thread, so runOnUiThread runs shareUrl
                // immediately.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        shareUrl(qrUrl);
                    }
                });
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving loads the image again through Glide rather than reading the view; the
                // gallery entry is named after the current time in milliseconds.
                final RequestBuilder<Bitmap> load = Glide.with(ASViewActivity.this).asBitmap().load(qrUrl);
                load.into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        ImageUtil.saveBitmapToGallery(ASViewActivity.this, resource, "" + System.currentTimeMillis());
                    }
                });
            }
        });
        tv_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String string = tv_shareurl.getText().toString();
                // Copy acts only once a decoded address is in the text field.
                if (!TextUtils.isEmpty(string)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            copyUrl(string);
                        }
                    });
                }
            }
        });
        tv_shareurl.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                String s = tv_shareurl.getText().toString();
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // A long press copies the trimmed text straight to the clipboard and returns
                // false, so the event is not consumed.
                cmb.setText(s.trim());
                UIHelper.showMessage(getString(R.string.copytoboard));

                return false;
            }
        });


        qrPopup.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    private void shareUrl(String imgUrl) {
        // The share image is built from the QR address itself, not from the displayed bitmap.
        UMImage image = new UMImage(this, imgUrl);
        // currentModel is only set for files opened through an intent. For other opens it is null
        // and an empty title is shared.
        new ShareHelper(this, image, null,currentModel != null ? currentModel.file_name : "","").share();
    }

    private void copyUrl(String string) {
        // Shares the text alone, with no image and the two remaining text fields empty.
        new ShareHelper(this, null, string,"","").share();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // UMShareAPI needs the result forwarded here to deliver its share callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * On a worker thread, takes the file name and MD5 of the open model from its database row, or
     * from the view's model name and a fresh MD5 of the file when no row exists, and sends them as
     * a history entry of type "0". With no model open both stay null and the request is still
     * sent; the reply is only logged.
     */
    private void uploadScanRecord() {
        //上传浏览记录
        new Thread(new Runnable() {
            @Override
            public void run() {
                String currentFileMd5 = null;
                String file_name = null;
                String modelFile = sview.getModelFile();
                if (UIHelper.notNull(modelFile)) {
                    DownLoadModelBean downLoadModelBean = downloadDb.getByFilePath(modelFile);
                    if (UIHelper.notNull(downLoadModelBean)) {
                        file_name = downLoadModelBean.file_name;
                        currentFileMd5 = downLoadModelBean.file_md5;
                    } else {
                        file_name = sview.getModelName();
                        currentFileMd5 = FileMd5Util.computeMd5(new File(modelFile));
                    }
                }

                SviewApi.addHistory(PrefUtils.getOnlineId(ASViewActivity.this), "0", currentFileMd5,
                        file_name, "", new BaseResultListener() {
                            @Override
                            public void onSuccess(Object o) {
                                try {
                                    JSONObject jsonData = (JSONObject) o;
                                    if (jsonData.has("return")) {
                                        if ("0".equals(jsonData.getString("return"))) {
                                            Log.e("uploadScanRecord->", "success!!");
                                        } else {
                                            Log.e("uploadScanRecord->", "error!!");
                                        }
                                    }


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.e("uploadScanRecord->", "error!!");
                                }
                            }

                            @Override
                            public void onError(int status) {
                                Log.e("uploadScanRecord->", "error!!");
                            }
                        });
            }
        }).start();
    }

    /**
     * Writes a thumbnail next to the model, named like the model with .png in place of its
     * extension, only when none exists yet, so an earlier snapshot is kept. messageHandler calls
     * it 600 ms after loading ends.
     */
    protected void saveSnapshotIfMissing() {
        String modelFile = sview.getModelFile();
        if (UIHelper.notNull(modelFile)) {
            String sp = modelFile.substring(0, modelFile.lastIndexOf("."));
            String snapshotPath = sp + ".png";
            final File file = new File(snapshotPath);
            if (!file.exists()) {
                snapshotAsync(file);
            }
        }
    }

    /**
     * Gives no completion signal, so callers cannot tell when the PNG is ready.
     */
    private void snapshotAsync(final File file) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                sview.snapShot(file.getAbsolutePath());
            }
        }).start();
    }

    boolean convertHandled = false;

    /**
     * Restores the camera and clears all three bars' containers; sviewListener calls it when a
     * file finishes opening, before fitWindow.
     */
    public void resetView() {
        sview.restoreView();
        titleBar.clearContainer();
        getCommandBar().clearContainer();
        getQuickBar().clearContainer();
    }

    public SViewFrame getSViewFrame() {
        return sviewFrame;
    }

    /**
     * The first call's rectangle is overwritten by getWindowVisibleDisplayFrame, whose top is
     * where the visible window starts, and the title bar height is added. Example: a top of 72 and
     * a 144-pixel title bar give 216.
     */
    public int getTopOffset() {
        android.graphics.Rect outrect = new Rect();
        sview.getDrawingRect(outrect);
        sview.getWindowVisibleDisplayFrame(outrect);
        return outrect.top + getTitleBar().getContainer().getHeight();
    }

    /**
     * Redraws, then lets each bar recompute its layout; onResume and applySceneSettings use it.
     */
    public void refreshView() {
        Log.Err("sizeChanged()");
        sview.refresh();
        this.titleBar.reset();
        this.quickBar.reset();
        this.commandBar.reset();
    }

    /**
     * Back key: stops conference refresh, saves the model views unless the assembly move dialog is
     * showing, saves app preferences, closes open panels and popup menus, shows both bars again,
     * leaves training or hides the command bar, and starts HomeActivity. Every key, back included,
     * then goes to super.onKeyDown, so the platform's default handling still runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) // 如果是返回键,直接返回到桌面
        {
            ConferenceManager.getInstance();
            if (ConferenceManager.conferenceActive) {
                ConferenceManager.getInstance().session.stopRealtimeRefresh();
            }


            AssemblyMoveDialog moveDialog = sviewFrame.getAssemblyMoveDialog();
            // Saving needs the move dialog to exist and be hidden; before the move dialog is built
            // nothing is saved.
            if (moveDialog != null && !moveDialog.isShowing2()) {
                sview.getModelViewManger().saveToFile();
            }
            SApplication.getInstance().getAppConfig().savePreferences();

            PerspectiveDialog perspectiveDialog = getQuickBar().perspectivePanel;
            if (perspectiveDialog != null) {
                perspectiveDialog.onDismissed();
            }
            WalkthroughDialog walkthroughBar = getCommandBar().walkthroughDialog;
            if (walkthroughBar != null) {
                walkthroughBar.onDismissed();
                walkthroughBar.dismiss2();
            }

            View morePopView = findViewById(R.id.popmenu);
            if (morePopView.getVisibility() == View.VISIBLE) {
                morePopView.setVisibility(View.GONE);
            }
            morePopView = findViewById(R.id.popmenulittle);
            if (morePopView.getVisibility() == View.VISIBLE) {
                morePopView.setVisibility(View.GONE);
                View expand = findViewById(R.id.sview_modelbar_expandimg);
                expand.setBackgroundResource(R.drawable.sview_ct_img_expand);
            }
            sview.getParameters().setShowSection(false);
            if (getQuickBar().getContainer().getVisibility() == View.GONE) {
                getQuickBar().getContainer().setVisibility(View.VISIBLE);
            }
            if (getCommandBar().getContainer().getVisibility() == View.GONE) {
                getCommandBar().getContainer().setVisibility(View.VISIBLE);
            }
            // Closing an open measure panel also resets the selection to the shape type of the
            // current select mode.
            if (getCommandBar().measureDialog2 != null && sviewFrame.getPanel().getCurrent() != null) {
                sviewFrame.getPanel().closeCurrent();
                sviewFrame.getSView().getModelView().setSelShapeType(getSelectShapeType());
            }

            TrainingManager trainingManager = getCommandBar().getTrainingManager();
            // Training is left only when a model is loaded and the training part bin is showing;
            // in every other case the command bar is just hidden.
            if (trainingManager != null && sview.getRootModel() != null && trainingManager.getModelPanel() != null && trainingManager.getModelPanel().isShowing2()) {
                trainingManager.exitTraining();
            } else {
                instance.getCommandBar().hideCommandBar();
            }

            AssemblyDialog assemblyDialog = getQuickBar().viewsPanel;
            if (assemblyDialog != null && assemblyDialog.assemblyEditor != null) {
                if (assemblyDialog.assemblyEditor.isShowing2()) {
                    assemblyDialog.assemblyEditor.dismiss2();
                }
            }
            if (sviewFrame.getCommandBar().getNoteDialog().measureDialog != null) {
                sviewFrame.getCommandBar().getNoteDialog().measureDialog.dismiss2();
                sviewFrame.getCommandBar().getNoteDialog().dismiss2();
            }
            if (getQuickBar().modelInfoDialog != null && getQuickBar().modelInfoDialog.isShowing2()) {
                getQuickBar().modelInfoDialog.dismiss2();
            }
            Intent intent = new Intent();
            intent.setClass(this, HomeActivity.class);
            startActivity(intent);
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Maps the view's select mode to a shape type: Edge, Point and Surface to edge, point and
     * face, anything else to the whole model.
     */
    public SShape.ShapeType getSelectShapeType() {
        SelectType selectType = sviewFrame.getSView().getSelectType();
        SShape.ShapeType type = SShape.ShapeType.SHAPE_MODEL;
        if (selectType == SelectType.Edge)
            type = SShape.ShapeType.SHAPE_EDGE;
        else if (selectType == SelectType.Point)
            type = SShape.ShapeType.SHAPE_POINT;
        else if (selectType == SelectType.Surface)
            type = SShape.ShapeType.SHAPE_FACE;
        return type;
    }

    /**
     * Replays a recorded view change by moving the quick bar pager. Types map to pages: 0 to
     * viewNum but at least 1, 1 to 1, 4 to 2, 3 to 4 when viewNum is 4 and to 0 otherwise, 2 to 5,
     * 5 to 8, and anything else keeps the current page. Example: type 0 with viewNum 0 goes to
     * page 1.
     */
    protected ViewMacroListener macroListener = new ViewMacroListener() {

        @Override
        public void onSetView(int type, int viewNum) {
            int viewID;
            if (type == 0) {
                viewID = viewNum <= 0 ? 1 : viewNum;
            } else if (type == 1) {
                viewID = 1;
            } else if (type == 4) {
                viewID = 2;
            } else if (type == 3) {
                if (viewNum == 4) {
                    viewID = 4;
                } else {
                    viewID = 0;
                }

            } else if (type == 2) {
                viewID = 5;
            } else if (type == 3) {
                viewID = 5;
            } else if (type == 5) {
                viewID = 8;
            } else {
                viewID = quickBar.pager.getCurrentItem();
            }

            if (null != quickBar.pager) {
                // sendFirst is false only while the pager is moved here and is set to true
                // afterwards, whatever it held before.
                quickBar.sendFirst = false;
                quickBar.pager.setCurrentItem(viewID);
                quickBar.sendFirst = true;
            }
        }
    };

    /**
     * Calls super first, then stops event delivery and releases the view listener, macro manager,
     * recognizer and frame.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        sview.removeListener(sviewListener);
        sview.getMacrosManager().exit();
        speechRecognizer.release();
        sviewFrame.destroyView();
    }

    /**
     * Hides the material panels and the join-view dialog and pauses analytics while the screen is
     * away.
     */
    @Override
    protected void onPause() {
        super.onPause();
        hideMaterialList();
        if (quickBar.jointViewDialog != null && quickBar.jointViewDialog.isShowing2()) {
            quickBar.jointViewDialog.dismiss2();
        }
        AnalyticsHelper.pauseTracking(this);
    }

    /**
     * Refreshes the layout, dismisses a leftover join progress dialog, marks the app type as "3D",
     * brings back the walkthrough joystick when keyboard mode is on, and acts on a pending
     * meetingId.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshView();
        if (getQuickBar().jointViewDialog != null && getQuickBar().jointViewDialog.progressDialog != null) {
            Log.Err("waitDialog is showMessage? -> " + getQuickBar().jointViewDialog.progressDialog.isShowing());
            getQuickBar().jointViewDialog.progressDialog.dismiss();
        }
        AnalyticsHelper.resumeTracking(this);
        SApplication.appType = "3D";
        //复原键盘
        if (commandBar.getWalkthroughDialog() != null) {
            if (commandBar.getWalkthroughDialog().keyboardEnabled) {
                commandBar.getWalkthroughDialog().rockerLayout.setVisibility(View.VISIBLE);
                commandBar.getWalkthroughDialog().rocker.setStopped(false);
            }
        }
        // During an active conference only a message is shown and meetingId is kept, so it shows
        // again on the next resume; otherwise the join dialog opens, the main thread waits one
        // second, the meeting is joined and meetingId is cleared.
        if (meetingId != null) {
            if (ConferenceManager.conferenceActive) {
                UIHelper.showMacroMessage(instance, getString(R.string.inmeetting));
            } else {
                JoinConferenceDialog joinConferenceDialog = quickBar.showJointView();
                try {
                    Thread.sleep(1000);
                    joinConferenceDialog.joinConference(meetingId, meetingName, meetingPwd);
                    meetingId = null;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }



    }

    /**
     * 屏幕旋转和尺寸变化设置
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // After super, resizes the repair dialog, lays out the training windows and command-bar
        // dialogs again, then the quick-bar popups, forwards the change to the phone conference
        // screen and rebuilds a visible QR popup. It needs the command bar's training manager,
        // which layoutTrainingWindows reads without a check.
        super.onConfigurationChanged(newConfig);
        if (commandBar != null) {
            RepairDialog repairDialog = commandBar.repairDialog;
            if (repairDialog != null) {
                repairDialog.measureContent();
                if (newConfig.orientation == Configuration.ORIENTATION_UNDEFINED) {
                    repairDialog.setSize(repairDialog.getWidth2(), sviewFrame.getHeight() - instance.getTopOffset());
                } else {
                    repairDialog.setSize(repairDialog.getWidth2(), sviewFrame.getWidth() - instance.getTopOffset());
                }
                // Only a showing dialog is dismissed and shown again, which applies the new size.
                if (repairDialog.isShowing2()) {
                    repairDialog.dismiss2();
                    repairDialog.show2();
                }
            }
            layoutTrainingWindows();

            relayoutForConfig(newConfig);
        }
        relayoutPopups();

        final Conference4PhoneActivity currentActivity = Conference4PhoneActivity.instance;
        if (currentActivity != null) {
            int delayTime = 0;
            // The conference screen is adjusted 200 ms later in landscape and on the next
            // message-loop pass otherwise.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                delayTime = 200;
            } else {
                delayTime = 0;
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    currentActivity.adjustOrientation(newConfig);
                }
            }, delayTime);
        }
        // A visible QR popup is rebuilt by requesting the code again, which also resizes its image
        // for the new orientation.
        if (qrPopup != null && qrPopup.isShowing()) {
            showQrCode();
        }

    }

    /**
     * Pins the quick bar's perspective and views panels to the right; only while the walkthrough
     * dialog is showing does it also move the join dialogs, the views panel, the assembly editor
     * and its mode popup. The alignment and bottom helpers skip a null or hidden window.
     */
    public void relayoutPopups() {
        if (quickBar != null) {
            alignToRight(quickBar.perspectivePanel);
            alignToRight(quickBar.viewsPanel);
        }


        WalkthroughDialog walkthroughDialog = commandBar.walkthroughDialog;
        if (commandBar.walkthroughDialog != null && commandBar.walkthroughDialog.isShowing2()) {
            alignToRight(walkthroughDialog);
            alignToRight(quickBar.jointViewDialog);
            alignToRight(quickBar.jointConfigDialog);

            if (quickBar.viewsPanel != null && quickBar.viewsPanel.isShowing2()) {
                PopupBase popupBase = quickBar.viewsPanel;
                // The views panel spans from below the title bar to above the command bar: e.g. a
                // frame of 1080, a top offset of 216 and a bar of 150 give a height of 714.
                popupBase.getPopup().update(0, getTopOffset(), popupBase.getWidth2(), sviewFrame.getHeight() - getTopOffset() - commandBar.container.getHeight());
            }
            if (quickBar.viewsPanel != null) {
                AssemblyDialog assemblyDialog = quickBar.viewsPanel;
                AssemblyMoveDialog assemblyMoveDialog = assemblyDialog.assemblyEditor;
                placeAtBottom(assemblyMoveDialog);
                AssemblyMoveDialog.ModePopup modePopup = assemblyMoveDialog.modePopup;
                if (modePopup != null) {
                    BasePopupWindow window = modePopup.getPopup();
                    // The mode popup sits centred above the move dialog: x = screen width / 2 -
                    // dialog width / 2, y = screen height - dialog height - popup height; e.g.
                    // 1920, 600, 1080, 200 and 100 give 660 and 780.
                    positionX = DeviceHelper.GetScreenInfo(this).widthPixels / 2 - assemblyMoveDialog.getWidth2() / 2;
                    positionY = DeviceHelper.GetScreenInfo(this).heightPixels - assemblyMoveDialog.getHeight2() - window.getHeight();
                    window.update(positionX, positionY, window.getWidth(), window.getHeight());
                }
            }
            if (UIHelper.notNull(quickBar.viewsPanel)) {
                int width = 0;
                // When isHorScreen is true, the quick bar's width is taken off the panel's maximum
                // width.
                if(UIHelper.isHorScreen(this)){
                    width = DeviceHelper.GetScreenInfo(this).widthPixels - quickBar.container.getWidth();
                }else{
                    width = DeviceHelper.GetScreenInfo(this).widthPixels;
                }

                quickBar.viewsPanel.maxWidth = width;
                if (quickBar.viewsPanel.isShowing2()) {
                    if(Build.VERSION.SDK_INT != Build.VERSION_CODES.N){
                        positionX = 0;
                        // The panel goes to the left edge with its bottom at the screen bottom: y
                        // = screen height - panel height.
                        positionY = DeviceHelper.GetScreenInfo(this).heightPixels - quickBar.viewsPanel.getHeight2();
                    }else {
                        positionX = 0;
                        positionY = DeviceHelper.GetScreenInfo(this).heightPixels - quickBar.viewsPanel.getHeight2();
                    }
                    quickBar.viewsPanel.getPopup().update(positionX, positionY, quickBar.viewsPanel.getWidth2(), quickBar.viewsPanel.getHeight2());
                }
            }
        }
    }

    /**
     * Repositions the visible training windows. On API 24 (VERSION_CODES.N) it pins the button
     * panel to the bottom and places the timer and the part bin below a 40 dp top band; on other
     * versions it widens the timer to the screen, puts the step tip 75 dp below the timer height,
     * sizes the part bin to the space left and centres the button panel at the bottom.
     */
    private void layoutTrainingWindows(){

        TrainingTimerFrame trainingTimerFrame = commandBar.getTrainingManager().getInfoPanel();
        StepTipBox stepTipBox = commandBar.getTrainingManager().getStepBar();
        PartBinController partBinController = commandBar.getTrainingManager().getModelPanel();
        TrainingDialog trainingDialog = commandBar.getTrainingManager().getButtonPanel();

        if(Build.VERSION.SDK_INT != Build.VERSION_CODES.N) {

            if (trainingTimerFrame != null && trainingTimerFrame.isShowing2()) {
                int sizeX = DeviceHelper.GetScreenInfo(this).widthPixels;
                int sizeY = trainingTimerFrame.getHeight2();
                trainingTimerFrame.setPopupSize(sizeX, sizeY);
                trainingTimerFrame.getPopup().update(sizeX, sizeY);
            }
            if (stepTipBox != null && stepTipBox.isShowing2()) {
                positionX = 0;
                positionY = trainingTimerFrame.getHeight2() + UIHelper.dip2px(sview.getContext(), 75.0f);
                stepTipBox.getPopup().update(positionX, positionY, stepTipBox.getWidth2(), stepTipBox.getHeight2());
            }
            if (partBinController != null && partBinController.isShowing2()) {
                partBinController.measureContent();
                // Part bin height on other versions: screen height minus the button panel, the
                // timer and 80 dp; e.g. 1080 - 160 - 120 - 240 (80 dp at density 3) leaves 560. It
                // is dismissed and shown again so the new size applies.
                int sizeY = DeviceHelper.GetScreenInfo(this).heightPixels - trainingDialog.getHeight2() - trainingTimerFrame.getHeight2() - UIHelper.dip2px(this, 80.0f);
                partBinController.setSize(partBinController.getWidth2(), sizeY);
                partBinController.dismiss2();
                partBinController.show2();
            }
            if (trainingDialog != null && trainingDialog.isShowing2()) {
                positionX = (DeviceHelper.GetScreenInfo(this).widthPixels - trainingDialog.getWidth2()) / 2;
                int maxHeight = 0;
                // orientation is written by relayoutForConfig, which onConfigurationChanged runs
                // after this method, so this check sees the value stored on the previous change, 0
                // before any.
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    maxHeight = DeviceHelper.GetScreenInfo(this).heightPixels;
                } else {
                    maxHeight = getWindowManager().getDefaultDisplay().getHeight();
                }
                positionY = maxHeight - trainingDialog.getPopup().getHeight();
                trainingDialog.getPopup().update(positionX, positionY, trainingDialog.getWidth2(), trainingDialog.getHeight2());
            }
        }else{
            placeAtBottom(trainingDialog);

            if (trainingTimerFrame != null && trainingTimerFrame.isShowing2()) {
                int trainTimerY = UIHelper.dip2px(this, 40.0f);
                positionX = 0;
                positionY = trainTimerY + trainingTimerFrame.getHeight2();
                int sizeX = DeviceHelper.GetScreenInfo(this).widthPixels;
                int sizeY = trainingTimerFrame.getHeight2();
                trainingTimerFrame.getPopup().update(positionX, positionY, sizeX, sizeY);
            }
            if (partBinController != null && partBinController.isShowing2()) {
                partBinController.measureContent();
                positionX = DeviceHelper.GetScreenInfo(this).widthPixels - partBinController.getWidth2();
                int trainTimerY = UIHelper.dip2px(this, 40.0f);
                // On API 24 the part bin sits at the right edge, its top at the 40 dp band plus
                // the timer height plus the status bar; its height takes those same three amounts
                // and the button panel off the screen height.
                positionY = trainTimerY + trainingTimerFrame.getHeight2() + UIHelper.getStatusBarHight();
                int sizeX = partBinController.getWidth2();
                int sizeY = DeviceHelper.GetScreenInfo(this).heightPixels - trainingDialog.getHeight2() - UIHelper.getStatusBarHight() - UIHelper.dip2px(this, 40.0f) - trainingTimerFrame.getHeight2();
                partBinController.getPopup().update(positionX, positionY,sizeX, sizeY);
            }
        }

    }

    /**
     * Orientation from the last relayoutForConfig call, 0 (ORIENTATION_UNDEFINED) before any;
     * landscape makes the helpers use the screen metrics height, any other value the display
     * height.
     */
    private int orientation;

    /**
     * Stores the new orientation first, since placeAboveBar reads it, then pins each command-bar
     * dialog to the bottom of the screen and stacks its attached popups above it, ending with the
     * animation dialog's more menu and step list.
     */
    private void relayoutForConfig(Configuration newConfig) {
        orientation = newConfig.orientation;
        placeAtBottom(commandBar.sectionDialog);
        if (UIHelper.notNull(commandBar.sectionDialog)) {
            placeAboveBar(commandBar.sectionDialog, commandBar.sectionDialog.sectionPopup);
        }
        placeAtBottom(commandBar.personDialog);
        placeAtBottom(commandBar.gestureNoteDialog);
        placeAtBottom(commandBar.noteDialog);


        placeAtBottom(commandBar.explosiveDialog2);


        placeAtBottom(commandBar.measureDialog2);
        if (UIHelper.notNull(commandBar.measureDialog2)) {
            placeAboveBar(commandBar.measureDialog2, commandBar.measureDialog2.measurePopup);
        }
        placeAtBottom(commandBar.ctMeasureDialog);

        NoteDialog noteDialog = commandBar.noteDialog;
        if (noteDialog != null) {
            placeAtBottom(commandBar.noteDialog.measureDialog);
            if (UIHelper.notNull(commandBar.noteDialog.measureDialog)) {


                // Flags the note's measure dialog so it repositions itself, then moves its colour,
                // mode and width popups.
                commandBar.noteDialog.measureDialog.needsReposition = true;
                placeWindowAtBottom(noteDialog.measureDialog.colorPopup);
                placeWindowAtBottom(noteDialog.measureDialog.modePopup);
                placeWindowAtBottom(noteDialog.measureDialog.widthPopup);
            }
        }

        placeAtBottom(commandBar.animationDialog2);
        if (commandBar.animationDialog2 != null && commandBar.animationDialog2.isShowing2()) {
            if (commandBar.animationDialog2.morePopup != null && commandBar.animationDialog2.morePopup.isShowing()) {
                BasePopupWindow window = commandBar.animationDialog2.morePopup;
                // The more menu is placed at screen centre minus a third of its width, e.g. 960 -
                // 100 = 860 for a 300-pixel menu, directly above the animation dialog.
                positionX = DeviceHelper.GetScreenInfo(this).widthPixels / 2 - window.getWidth()/3;
                int maxHeight = 0;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    maxHeight = DeviceHelper.GetScreenInfo(this).heightPixels;
                } else {
                    maxHeight = getWindowManager().getDefaultDisplay().getHeight();
                }
                positionY = maxHeight - commandBar.animationDialog2.getHeight2() - window.getHeight();
                int width = window.getWidth();
                int height = window.getHeight();
                window.update(positionX, positionY, width, height);
            }

        }

        AnimationDialog animationDialog = commandBar.animationDialog2;
        if (animationDialog != null && animationDialog.modelDialog != null) {
            if (animationDialog.modelDialog.stepPopup != null && animationDialog.modelDialog.stepPopup.isShowing2()) {
                AnimationListDialog animationListDialog = commandBar.animationDialog2.modelDialog.stepPopup;
                // The step list takes the height left after the 40 dp band, the status bar and the
                // animation dialog, and is shown again to apply it.
                int heights = DeviceHelper.GetScreenInfo(this).heightPixels - UIHelper.dip2px(this, 40.0f) - UIHelper.getStatusBarHight() - commandBar.getAnimationDialog().getHeight2();
                animationListDialog.setSize(animationListDialog.getWidth2(), heights);
                animationListDialog.dismiss2();
                animationListDialog.show2();
            }
        }


    }

    /**
     * Centres a showing popup horizontally and stacks it above the note's measure dialog, or on
     * API 24 puts its bottom 50 dp above the screen bottom. Example on other versions: a 1920 by
     * 1080 screen, a 400 by 120 popup and a dialog 200 high give x 760 and y 760. Outside API 24
     * it reads commandBar.noteDialog.measureDialog, so it suits only that dialog's popups.
     */
    private void placeWindowAtBottom(PopupWindow popupWindow) {
        if (popupWindow != null && popupWindow.isShowing()) {
            if(Build.VERSION.SDK_INT != Build.VERSION_CODES.N) {
                positionX = DeviceHelper.GetScreenInfo(this).widthPixels / 2 - popupWindow.getWidth()/2;
                positionY = DeviceHelper.GetScreenInfo(this).heightPixels - popupWindow.getHeight() - commandBar.noteDialog.measureDialog.getHeight2();
            }else{
                positionX = DeviceHelper.GetScreenInfo(this).widthPixels / 2 - popupWindow.getWidth()/2;
                positionY = DeviceHelper.GetScreenInfo(this).heightPixels - UIHelper.dip2px(this, 50.0f) - popupWindow.getHeight();
            }
            popupWindow.update(positionX, positionY, popupWindow.getWidth(), popupWindow.getHeight());
        }
    }

    /**
     * Puts abovePopup directly on top of popupBase, centred by popupBase's width: y = max height -
     * base height - popup height, x = (screen width - base width) / 2; e.g. 1080, 200 and 100 give
     * y 780, and 1920 with an 800-wide base gives x 560. It writes a local positionY and the
     * shared positionX.
     */
    private void placeAboveBar(PopupBase popupBase, PopupBase abovePopup) {
        if (UIHelper.notNull(abovePopup) && popupBase.isShowing2()) {
            int maxHeight = 0;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                maxHeight = DeviceHelper.GetScreenInfo(this).heightPixels;
            }else{
                maxHeight = getWindowManager().getDefaultDisplay().getHeight();
            }
            int positionY = maxHeight - popupBase.getHeight2() - abovePopup.getPopup().getHeight();
            positionX = (DeviceHelper.GetScreenInfo(this).widthPixels - popupBase.getWidth2())/2;
            abovePopup.getPopup().update(positionX, positionY, abovePopup.getWidth2(), abovePopup.getHeight2());
        }
    }

    /**
     * Centres a showing dialog at the bottom of the screen. Outside API 24 its bottom edge meets
     * the screen bottom (y = screen height - height); on API 24 its top goes 50 dp above the
     * screen bottom. Null or hidden dialogs are ignored, so callers may pass dialogs that are not
     * built yet.
     */
    private void placeAtBottom(PopupBase popupBase) {
        if (UIHelper.notNull(popupBase) && popupBase.isShowing2()) {
                if(Build.VERSION.SDK_INT != Build.VERSION_CODES.N) {
                    positionX = DeviceHelper.GetScreenInfo(this).widthPixels / 2 - popupBase.getWidth2() / 2;
                    positionY = DeviceHelper.GetScreenInfo(this).heightPixels - popupBase.getHeight2();
                }else{
                    positionX = (DeviceHelper.GetScreenInfo(this).widthPixels - popupBase.getWidth2()) / 2;
                    positionY = DeviceHelper.GetScreenInfo(this).heightPixels - UIHelper.dip2px(this, 50.0f);
                }
            popupBase.getPopup().update(positionX, positionY, popupBase.getWidth2(), popupBase.getHeight2());
        }
    }

    /**
     * Reused buffer filled by getLocationOnScreen in alignToRight.
     */
    int[] location = new int[2];

    /**
     * Keeps the popup's current on-screen y and sets x to the frame's height minus the popup
     * width, e.g. 1080 - 400 = 680.
     */
    private void alignToRight(PopupBase popupBase) {
        if (UIHelper.notNull(popupBase) && popupBase.isShowing2()) {
            popupBase.getPopup().getContentView().getLocationOnScreen(location);
            int positionX = sviewFrame.getHeight() - popupBase.getWidth2();
            int positionY = location[1];
            popupBase.getPopup().update(positionX, positionY, popupBase.getWidth2(), popupBase.getHeight2());

        }
    }

    private SpeechRecognizer speechRecognizer;
    public LinearLayout speechWindow;
    private TextView speechText;
    /**
     * Holds the category list, shown while the mode is "0".
     */
    private LinearLayout materialListLayout;
    /**
     * Holds the horizontal item strip, shown while the mode is "1".
     */
    private LinearLayout materialLayout;
    private String modelMd5;
    private DividerItemDecoration itemDecoration;
    String meetingId;
    String meetingPwd;
    String meetingName;
    private RelativeLayout videoLayout;
    /**
     * Data uri of the last in-app launch; openIntentFile also passes it to the login screen.
     */
    private Uri modelUri;
    /**
     * "0" lists categories and "1" lists the items of materialCategory; loadMaterialPage picks the
     * view from it.
     */
    private String materialMode = "0";
    private String materialCategory = "";
    /**
     * One-based page of 20 rows; reset to 1 whenever the mode or category changes.
     */
    private int materialPage = 1;
    /**
     * Folder under the working path where material images are cached; the same folder plus the
     * file name is passed to setModelMaterial.
     */
    String materialFolder = "MaterialImages/";

    /**
     * Lists material categories by name; tapping one switches the material panel to that
     * category's items from page 1. It keeps the list it is given, which is the shared materials
     * list.
     */
    public class CategoryAdapter extends RecyclerView.Adapter {


        private Context context;
        private List<MaterialBean.RowsBean> categories;

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            CategoryAdapter.CategoryViewHolder viewHolder = (CategoryAdapter.CategoryViewHolder) holder;
            bindHolder(viewHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public CategoryAdapter(Context context, List<MaterialBean.RowsBean> categories) {
            this.context = context;
            this.categories = categories;
        }

        public CategoryViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_list, parent, false);
            return new CategoryViewHolder(view);
        }

        public void bindHolder(@NonNull CategoryViewHolder holder, final int position) {
            holder.nameText.setText(categories.get(position).getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mode "1" makes loadMaterialPage show the item strip in place of this list.
                    materialMode = "1";
                    materialCategory = categories.get(position).getId();
                    materialPage = 1;
                    Map<String, String> map = new HashMap<>();
                    map.put("Material-Rendering-Category", materialCategory);
                    AnalyticsHelper.logEventWithParams(ASViewActivity.this, "Material-Rendering-Category", map);
                    loadMaterialPage();
                }
            });
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        public class CategoryViewHolder extends RecyclerView.ViewHolder {

            private TextView nameText;

            public CategoryViewHolder(View view) {
                super(view);
                nameText = (TextView) view.findViewById(R.id.text);
            }
        }
    }

    ViewGroup rootView;
    public SectorMenuView sectorMenuView = null;
    /**
     * Reacts to view events by code: 1 and 4 are logged, 3 resets the title, 2 resets the bars,
     * fits the model, counts the open and loads the watermark and guide, and 5 ends loading,
     * applies scene settings, queues messageHandler what 1 after 600 ms, uploads history and, when
     * the meeting history detail screen has an adapter, hands it the view 600 ms later.
     */
    protected SViewListener sviewListener = new SViewListener() {

        @Override
        public void onHandle(SView view, SViewEvent event) {

            if (event.getMsg() == 1) {
                Log.Err("readListener--OpenFile_Start");
            } else if (event.getMsg() == 3) {
                Log.Err("readListener--OpenFile_Cancel");
                titleBar.titleName.setText("SView");
            } else if (event.getMsg() == 2) {
                Log.Err("readListener--OpenFile_end");
                resetView();

                sview.fitWindow();
                recordOpenCount();
                getQuickBar().hideModelInfo();
                //显示水印
                loadWatermark();
                showGuide();
            } else if (event.getMsg() == 5) {
                sviewFrame.finishLoading();
                // The saved search key is cleared each time a model view finishes loading.
                PrefUtils.putStringDirect(instance, SearchConstants.searchKey, null);
                NoteDialog noteDialog = getCommandBar().getNoteDialog();
                if (noteDialog != null && noteDialog.isShowing2()) {
                    noteDialog.dismiss2();
                }
                if (!sview.getInterBackgroundState())
                    applySceneSettings();
                sview.setAllPMIShow(sview.getParameters().isShowPMI());
                Message message = messageHandler.obtainMessage();
                message.what = 1;
                messageHandler.sendMessageDelayed(message, 600);
                Log.Err("readListener--readModelView_end");
                //上传浏览记录
                uploadScanRecord();
                if (MeetingHistoryDetailActivity.operationAdapter != null) {
                    Message detailMessage = MeetingHistoryDetailActivity.operationAdapter.viewHandler.obtainMessage();
                    detailMessage.obj = sview;
                    MeetingHistoryDetailActivity.operationAdapter.viewHandler.sendMessageDelayed(detailMessage, 600);
                }

            } else if (event.getMsg() == 4) {
                Log.Err("错误码：" + event.getObject());
            }

        }
    };

    private final int defaultMode = 0;
    private final int altMode = 1;
    /**
     * Return values of getNetworkType and the cases of convertWithNetworkType.
     */
    public final int netNone = 0;
    public final int netWifi = 1;
    public final int netWap = 2;
    public final int netCmnet = 3;
    private OrientationEventListener orientationListener;


    /**
     * Rough device tilt from the orientation listener: -1 for 271 to 314 degrees, 0 below 45 or
     * from 315, 1 from 45 to 90; other angles keep the last value. Example: 300 gives -1, 60 gives
     * 1, and 180 or exactly 270 leave it unchanged; the listener's -1 for a flat device counts as
     * below 45 and gives 0.
     */
    public int screenRotation = 0 ;
    private final void initOrientationListener() {
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int degrees) {
                if (degrees < 315 && degrees > 270) {
                    screenRotation = -1;
                }
                if (degrees < 45 || degrees >= 315) {
                    screenRotation = 0;
                }
                if (degrees >= 45 && degrees <= 90) {
                    screenRotation = 1;
                }
            }
        };
        orientationListener.enable();
    }

    /**
     * 获取网络连接类型
     *
     * @return 0:无网络连接，1：wifi 连接  2：wap连接  3：cmnet连接
     */
    private int getNetworkType() {
        int netType = 0;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one that is neither mobile nor Wi-Fi, returns 0.
        if (info == null) {
            return netType;
        }
        int nType = info.getType();
        // Mobile data counts as cmnet only when the extra info equals "cmnet", ignoring case. Any
        // other value, including empty extra info, counts as wap.
        if (nType == ConnectivityManager.TYPE_MOBILE) {

            String extroInfo = info.getExtraInfo();
            if (!TextUtils.isEmpty(extroInfo)) {
                if (extroInfo.toLowerCase().equals("cmnet")) {
                    netType = netCmnet;
                } else {
                    netType = netWap;
                }
            } else {
                netType = netWap;
            }
        } else if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = netWifi;
        }
        return netType;
    }

    /**
     * Converts the source file on the server according to the link: no network only shows a
     * message, Wi-Fi converts at once, mobile asks first, and any other value converts without
     * asking. Paths converted after asking or by default have every '#' removed; the Wi-Fi path is
     * used as it is.
     */
    private boolean convertWithNetworkType(int networkType, String onlineId, final File file) {
        final ModelConvertManager converter = new ModelConvertManager(ASViewActivity.this, onlineId);
        switch (networkType) {
            case netNone: {
                //提示没有网络，转换结束
                UIHelper.showMacroMessage(this, getString(R.string.net_access_fail));
            }
            break;
            case netWifi: {
                //提示wifi转换
                converter.startConvert(file.getPath());

            }
            break;
            case netWap:
            case netCmnet: {
                //提示当前非wifi网络，是否转换
                AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
                normalDialog.create();
                normalDialog.setTitle(getString(R.string.tips));
                normalDialog.setMessage(getString(R.string.notwifitip));
                normalDialog.setPositiveButton(getString(R.string.sure),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String path = file.getPath().replaceAll("#", "");
                                converter.startConvert(path);
                            }
                        });
                normalDialog.setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                normalDialog.show();
            }
            break;
            default: {//未知网络的时候，直接转换
                String path = file.getPath().replaceAll("#", "");
                converter.startConvert(path);
            }
        }
        return convertHandled;
    }

    /**
     * Shares an image file through ShareHelper only if it exists, decoding the whole file into a
     * bitmap first.
     */
    public void shareImageFile(String imagePath) {
        File imgFile = new File(imagePath);
        if (imgFile.exists()) {
            UMImage image = new UMImage(this, BitmapFactory.decodeFile(imagePath));
            new ShareHelper(this, image).share();
        }
    }

    private SharedPrefsDao openLogPrefs;

    /**
     * Counts model opens per app version in the "FILE_OPEN_LOG" preferences: the same version
     * increments the stored count, and reaching exactly 5 opens the app market page; a different
     * or missing version restarts at 1. Example: the fifth open after an update opens the market
     * and the sixth does not.
     */
    private void recordOpenCount() {
        SViewOpenLog openLog = (SViewOpenLog) openLogPrefs.getObject("KEY_AOPEN_LOG", SViewOpenLog.class);
        int versionCode = SApplication.instance.getVersionCode(SApplication.instance);
        if (openLog != null && openLog.getVersion() == versionCode) {
            openLog.setTime(openLog.getTime() + 1);
            if (openLog.getTime() == 5) {
                MarketUtil.openMarket(this);
            }
        } else {
            openLog = new SViewOpenLog(versionCode, 1);
        }
        openLogPrefs.putObject("KEY_AOPEN_LOG", openLog);
    }

    /**
     * 录音权限请求
     */
    public void requestRecordPermission() {
        // Request code 102 ties the result to the two handlers below: granted enables audio in the
        // join settings, denied shows a prompt.
        PermissionHelper.requestForHost(this, 102, new String[]{Manifest.permission.RECORD_AUDIO});
    }

    @OnPermissionDenied(requestCode = 102)
    public void onRecordPermissionDenied() {
        UIHelper.showMessage("请允许录音权限！");
    }

    @OnPermissionGranted(requestCode = 102)
    public void onRecordPermissionGranted() {

        getQuickBar().showJointConfig().enableAudio();


    }


    /**
     * The caller picks the code: 302 toggles video in the join settings once granted, 303 opens
     * the QR scanner; both show the same prompt when denied.
     */
    public void requestCameraPermission(int code) {
        PermissionHelper.requestForHost(this, code, new String[]{Manifest.permission.CAMERA});
    }

    @OnPermissionGranted(requestCode = 302)
    public void onCameraPermissionGranted() {
        getQuickBar().showJointConfig().videoToggleHandler.sendEmptyMessage(0);
    }

    @OnPermissionDenied(requestCode = 303)
    public void onScanPermissionDenied() {
        UIHelper.showMessage("请允许摄像权限！");
    }

    @OnPermissionDenied(requestCode = 302)
    public void onCameraPermissionDenied() {
        UIHelper.showMessage("请允许摄像权限！");
    }

    @OnPermissionGranted(requestCode = 303)
    public void openScanner() {
        Intent openCameraIntent = new Intent(sviewFrame.getContext(), CaptureActivity.class);
        openCameraIntent.putExtra("from", "3D");
        startActivity(openCameraIntent);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,

                                           @NonNull int[] grantResults) {
        // PermissionHelper dispatches the result to the methods annotated with the matching
        // request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        PermissionHelper.handleResult(this, requestCode, permissions);

    }

    @Override
    public void onClick(View v) {

        // The left button sets perspective 3, the same as the spoken left-view command; expand and
        // reback repeat the spoken explosion and restore commands.
        switch (v.getId()) {
            case R.id.left:
                sview.setPerspective(3);
                sview.refresh();
                break;
            case R.id.expand:
                expandCount = 0;
                final ExplosiveDialog explosiveDialog = getCommandBar().getExplosiveDialog2();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                expandCount++;
                                explosiveDialog.setSeekProgress(expandCount);
                                explosiveDialog.applyStrength(expandCount);
                                if (expandCount > 50) {
                                    cancel();
                                }
                            }
                        });

                    }
                };
                new Timer().schedule(timerTask, 0, 100);
                getCommandBar().showDialog(explosiveDialog);

                sview.refresh();
                break;
            case R.id.reback:
                getCommandBar().getExplosiveDialog2().dismiss2();
                getCommandBar().hideCommandBar();
                sview.restoreView();
                sview.refresh();
                break;
            default:
                break;
        }
    }

    /**
     * Fetches launch information for a logged-in user; the reply is accepted and discarded.
     */
    private void requestUserSync() {
        SviewApi.fetchLaunchUserInfo(PrefUtils.getOnlineId(this), null, new BaseResultListener() {//同步用户应用信息
            @Override
            public void onSuccess(Object resultObject) {

            }
        });
    }



}
