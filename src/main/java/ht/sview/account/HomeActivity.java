/*
 * Runs the app's home screen: three bottom tabs (local files, network files, personal page) are
 * support-library fragments that share one container, and the top bar's controls change with the
 * tab. For a signed-in user it fetches the profile, the unread count, and the banner and marquee
 * ad lists from the server. It also acts on incoming links, either a meeting link or a model to
 * open. The static methods turn a model path into a viewer launch: openModelFile unpacks .svp
 * archives and finds the model file, launchViewer starts the 2D or 3D viewer, and loadModelData
 * fills application-wide picture lists from XML files beside the model. The static instance field,
 * set in onCreate, is shared by these static methods and by other screens through getInstance.
 */
package ht.sview.account;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.LoaderManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import cn.magicwindow.Session;
import cn.magicwindow.mlink.annotation.MLinkRouter;

import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.uuch.adlibrary.bean.AdInfo;

import ht.svbase.util.FileHelper;
import ht.svbase.util.TimerHelper;
import ht.svbase.util.UIHelper;
import ht.svbase.util.ZipUtil;
import ht.svbase.views.SView;
import ht.sview.ASViewActivity;
import ht.sview.ConferenceConstants;
import ht.sview.ConferenceManager;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.UpdateChecker;
import ht.sview.activity.PublishTrendActivity;
import ht.sview.activity.SearchModuleActivity;
import ht.sview.activity.SearchNetModuleActivity;
import ht.sview.activity.WebViewActivity;
import ht.sview.api.DownloadTask;
import ht.sview.api.SviewApi;
import ht.sview.net.callback2.BaseResultListener;
import ht.sview.bean.AdBean;
import ht.sview.bean.CTPictureBean;
import ht.sview.bean.DownLoadModelBean;
import ht.sview.bean.UserBean;
import ht.sview.ct.data.AttributeParser;
import ht.sview.ct.data.PictureLister;
import ht.sview.db.DownloadDao;
import ht.sview.draft.DraftXmlParser;
import ht.sview.draft.PictureListLoader;
import ht.sview.fragment.LocalFileFragment;
import ht.sview.fragment.LocalFileFragment2;
import ht.sview.fragment.LocalMainFragment;
import ht.sview.fragment.MineFragment;
import ht.sview.fragment.NetFileFragment;
import ht.sview.fragment.NetMainFragment;
import ht.sview.fragment.TrendsFragment;
import ht.sview.frame.SViewFrame;
import ht.sview.meeting.action.bean.MeetingOperationBean;
import ht.sview.push.DemoIntentService;
import ht.sview.push.DemoPushService;
import ht.sview.qrcode.CaptureActivity;
import ht.sview.qrcode.ModelLoader;
import ht.sview.sview2d.SView2DActivity;
import ht.sview.sview2d.SView2DFrame;
import ht.sview.util.AdBannerSwitcher;
import ht.sview.util.AnalyticsHelper;
import ht.sview.util.DeviceInfo;
import ht.sview.util.FileMd5Util;
import ht.sview.util.HttpHelper;
import ht.sview.util.PrefUtils;
import ht.sview.util.SceneConfig;
import ht.sview.util.ScreenHelper;
import ht.sview.view.AlertDialogView;
import ht.sview.view.SegmentView;
import ht.sview.view.TopBar;
import ht.sview.view.UpdateDialog;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

@MLinkRouter(keys = "modelScanKey")
public class HomeActivity extends AppCompatActivity {
    public final static String EMPTY_TEXT = "";
    /**
     * Static and public so other classes can reach the bar; initViews reassigns it, so it always
     * refers to the bar of the most recently created HomeActivity.
     */
    public static TopBar topBar;
    /**
     * Set in onCreate and not cleared in this class; getInstance, exitHome, launchViewer and
     * openModelFile read it, and exitHome calls finish on it directly, so onCreate must have run
     * first.
     */
    private static HomeActivity instance;
    /**
     * Static so the anonymous choice listener built in showExitDialog can dismiss the dialog it
     * belongs to; each call to showExitDialog replaces it.
     */
    private static AlertDialog exitDialog;
    /**
     * Same pattern as exitDialog, for the confirmation shown when the file is switched while a
     * meeting is being recorded; the static openModelFile both creates and dismisses it.
     */
    private static AlertDialog fileChangeDialog;
    /**
     * Folder that "mf_" archives are unpacked into by openModelFile; it is rebuilt from the
     * archive name on every such call.
     */
    private static String modelDirPath;
    /**
     * Path that openModelFile will hand to the viewer: it starts as the requested path and is
     * replaced by the model file found inside an unpacked archive.
     */
    private static String currentFilePath;
    /**
     * Last path given to the viewer, set by both launchViewer and loadModelData.
     */
    private static String openedModelPath = null;
    /**
     * One-shot title set by openModelWithTitle; launchViewer puts it on the viewer intent and then
     * clears it, so a later launch without a title does not reuse it.
     */
    private static String pendingTitle = null;
    public final static String[] supportedSuffixes = { EMPTY_TEXT, EMPTY_TEXT };
    /**
     * Holds one of localTabIndex, netTabIndex or mineTabIndex; the click listener sets it and
     * onSearchClick reads it to choose which search screen to open.
     */
    private int currentTab;
    private int localTabIndex = 0;
    private int netTabIndex = 1;
    private int mineTabIndex = 2;
    private RelativeLayout localTab;
    private RelativeLayout netTab;
    private RelativeLayout mineTab;
    public LinearLayout bottomTabBar;
    private ImageView localTabIcon;
    private ImageView netTabIcon;
    private ImageView mineTabIcon;
    private TextView localTabText;
    private TextView netTabText;
    private TextView mineTabText;
    public SegmentView segmentView;
    private LocalMainFragment localFragment;
    private NetMainFragment netFragment;
    private Fragment mineFragment;
    private Fragment currentFragment;
    private ImageView sortIcon;
    private ImageView publishIcon;
    private UpdateDialog promptDialog;
    /**
     * Data URI of the launching intent, replaced in onNewIntent; onResume checks its path for a
     * meeting link or a model link.
     */
    private Uri launchUri = null;
    private DownloadTask downloadTask;
    /**
     * Created lazily in onCreate; downloadModel looks up and inserts downloaded-model records
     * through it.
     */
    private DownloadDao modelDb;
    private String modelKey;
    /**
     * Set to null when the user cancels, so later onProgress callbacks from the still-running task
     * skip the update.
     */
    private ProgressDialog downloadProgressDialog = null;
    private SView sView;
    private com.uuch.adlibrary.b_2 bannerView;
    private List adInfoList;
    /**
     * Shared by the loops in showBanner and showMarquee and overwritten for each item; UTF-8 is a
     * charset every Java platform must support, so the catch branches are not expected to run.
     */
    private String encodedImageName;
    /**
     * Today's date formatted as yyyy-MM-dd; it is compared with lastSavedDate so that banner ads
     * are requested again only on a new calendar day.
     */
    private String todayDate;
    private String lastSavedDate;
    /**
     * Chooses the banner aspect ratio in showBanner; set in onCreate and updated in
     * onConfigurationChanged.
     */
    private boolean isLandscape = false;
    private AlertDialog.Builder bindPhoneDialogBuilder;
    private JSONObject userJson;
    private View statusBarView;
    /**
     * Created in initViews, which runs in onCreate before the first onResume; onResume starts its
     * rotation and onPause stops it.
     */
    private AdBannerSwitcher marqueeController;
    private TextSwitcher textSwitcher;
    private LinearLayout marqueeLayout;
    /**
     * Marquee items from the last successful loadAdList response; the tab listener shows the
     * marquee on the local and net tabs only when this list is non-empty.
     */
    private List<ht.sview.bean.AdBean.ListBean> adList;
    /**
     * Accumulates the visible marquee entries that are passed to marqueeController.
     */
    private List<AdInfo> adInfos = new ArrayList<>();
    private TextView unreadBadge;
    private int unreadCount;
    /**
     * Read from the launching intent's extras in onCreate and onNewIntent; when it is non-empty,
     * onResume fetches the model description for it and then clears it.
     */
    String mwId = null;
    Uri pendingUri = null;
    /**
     * A Handler built without a Looper binds to the thread that constructs it, here the main
     * thread during activity construction, so downloadModel runs on the UI thread even though the
     * text arrives from the background thread started in onResume.
     */
    @SuppressLint("HandlerLeak")
    Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            String data = (String) msg.obj;
            downloadModel(data);
        }
    };
    /**
     * These four fields are filled from the JSON in downloadModel and read later by the download
     * callbacks, which run after that method returns.
     */
    String cloudModelId = null;
    String modelName = null;
    String svlFileUrl = null;
    String imageFileUrl = null;
    /**
     * Callbacks for loader id 0, which onResume starts for an "openModelInApp" link with the model
     * URL under the "modelpath" key; onLoadFinished delegates to handleLoadFinished, whose body is
     * empty.
     */
    LoaderManager.LoaderCallbacks<Boolean> modelLoaderCallbacks = new LoaderManager.LoaderCallbacks<Boolean>() {

        @Override
        public void onLoaderReset(android.content.Loader<Boolean> loader) {
        }

        @Override
        public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
            handleLoadFinished(loader, data);
        }

        public void handleLoadFinished(android.content.Loader<Boolean> loader, Boolean data) {
        }

        @Override
        public android.content.Loader<Boolean> onCreateLoader(int id, Bundle args) {
            Log.i("SView", "onCreateLoader()");
            // ModelLoader receives the static instance as its context, so it needs onCreate to
            // have set instance; that is the case because initLoader is only called from onResume.
            return new ModelLoader(instance, args.getString("modelpath"));
        }
    };

    /**
     * Lets other screens reach the live home screen; returns null until onCreate has run.
     */
    public static HomeActivity getInstance() {
        return instance;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Builds a Base64 text of the "SHA" digest of each signing certificate of the app's package
     * and logs it. When there are several certificates, only the last hash is returned.
     * Base64.DEFAULT ends the text with a newline. Any failure, such as the package not being
     * found, is logged and the method returns null.
     */
    public static String getSignatureHash(Activity activity) {
        String hashKey = null;
        try {
            String packageName = activity.getApplicationContext().getPackageName();
            PackageInfo info = activity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Log.e("Package Name=", activity.getApplicationContext().getPackageName());
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                hashKey = new String(Base64.encode(md.digest(), Base64.DEFAULT));
                Log.e("Key Hash=", hashKey);
            }
        } catch (PackageManager.NameNotFoundException e) {

            Log.e("Name not found", e.toString());

        } catch (NoSuchAlgorithmException e) {

            Log.e("No such an algorithm", e.toString());

        } catch (Exception e) {

            Log.e("Exception", e.toString());

        }
        return hashKey;
    }

    /**
     * The order of steps matters: requestWindowFeature must run before setContentView, which
     * Android requires. initViews must run before initDefaultFragment and setupTopBarListener,
     * because both use the views and topBar it assigns. redirectToLoginIfNeeded comes last, so a
     * user who is not signed in still gets a complete screen before it is finished.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        ScreenHelper.initStatusBar(this);

        // The date is used only as a yyyy-MM-dd string, so a later time on the same day still
        // compares equal to the saved date.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date currentTime = Calendar.getInstance().getTime();
        todayDate = format.format(currentTime);
        lastSavedDate = PrefUtils.getDate(HomeActivity.this);

        isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        Intent intent = getIntent();
        String message = intent.getStringExtra("from");
        // A non-empty online id marks a signed-in user; only then are the profile fetched and the
        // update check run. onPostExecute runs on the UI thread, so showPromptIfNeeded may show
        // its dialog directly.
        if (!TextUtils.isEmpty(PrefUtils.getOnlineId(HomeActivity.this))) {
            fetchUserInfo();
            new UpdateChecker(SApplication.getInstance().getVersionCode(this), this) {
                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    showPromptIfNeeded();
                }
            }.execute();
        }
        // Banner ads are requested when the stored sync date differs from today; loadBannerAds
        // saves today's date only after a successful response, so a failed request is retried on
        // the next launch.
        if (todayDate != null & !todayDate.equals(lastSavedDate)) {
            loadBannerAds();
        }
        Log.d("KeyHash:", getSignatureHash(this));

        // 注册推送服务
        PushManager.getInstance().initialize(getApplicationContext(), DemoPushService.class);
        PushManager.getInstance().registerPushIntentService(getApplicationContext(), DemoIntentService.class);

        setContentView(R.layout.activity_home);
        // Marks the splash as already shown and registers this activity with the application under
        // the name "HomeActivity".
        SApplication app = (SApplication) getApplication();
        app.isSplashShown = true;
        app.registerActivity("HomeActivity", this);

        // instance is set only after the layout is in place, so static callers that reach it
        // through getInstance find views that exist.
        instance = this;

        initViews();
        // Uses the same online id as the sign-in check; loadUnreadCount does nothing when it is
        // empty.
        loadUnreadCount(PrefUtils.getOnlineId(HomeActivity.this));

        initDefaultFragment();
        setupTopBarListener();

        // The null check keeps an existing DAO, so onCreate never replaces one that was already
        // made.
        if (modelDb == null){
            modelDb = new DownloadDao(this);
        }

        // The URI is kept in launchUri and acted on in onResume, not here, so onCreate and
        // onNewIntent share one handling path.
        launchUri = getIntent().getData();
        if (launchUri != null) {
            Log.e("homeActivity-> mw uri", launchUri.toString());
        }
        Intent mwIntent = getIntent();
        if (mwIntent != null) {
            mwId = mwIntent.getStringExtra("");
            if (mwId != null) {
                Log.e("homeActivity-> mw MW_ID", mwId);
            }
        }
        redirectToLoginIfNeeded();
    }

    public TextView getUnreadBadge() {
        return unreadBadge;
    }

    /**
     * Asks the server for the unread count and updates the badge. On return "0" with a "count",
     * the badge shows the number, capped as text at "99": a count of 7 shows "7", a count of 150
     * shows "99", and a count of 0 hides the badge. Any other return code hides the badge and
     * resets the count. A response without "return" leaves the badge unchanged.
     */
    private void loadUnreadCount(String token) {
        if (!TextUtils.isEmpty(token)) {
            SviewApi.getUnreadRecordCount(token, new BaseResultListener() {
                @Override
                public void onSuccess(Object data) {
                    JSONObject json = (JSONObject) data;
                    try {
                        if (json.has("return")) {
                            String status = json.optString("return");
                            if ("0".equals(status)) {
                                if (json.has("count")) {
                                    unreadCount = Integer.valueOf(json.getInt("count"));
                                    unreadBadge.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
                                    if (unreadCount < 100) {
                                        unreadBadge.setText(unreadCount + "");
                                    } else {
                                        unreadBadge.setText("99");
                                    }
                                    unreadBadge.setTextColor(Color.WHITE);
                                }
                            } else {
                                unreadBadge.setVisibility(View.GONE);
                                unreadCount = 0;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        unreadCount = 0;
                    }
                }
            });
        }
    }

    private void checkNotificationEnabled() {
        if (!isNotificationEnabled(HomeActivity.this)) {
        }
    }

    protected void openSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.BASE) {
            startActivity(new Intent("android.settings.SETTINGS"));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startActivity(new Intent("android.settings.SETTINGS"));
        }
    }

    /**
     * Requests the banner ad list; it differs from loadAdList only in the third request argument
     * and in how the list is shown. The JSON is mapped to AdBean with Gson. Return code "0" shows
     * a non-empty list and saves today's date even when the list is empty, so no second request is
     * made that day. Any other code shows the server's message.
     */
    private void loadBannerAds() {
        String onlineId = PrefUtils.getOnlineId(HomeActivity.this);
        String isMobile = DeviceInfo.getDeviceType(HomeActivity.this);
        if (!TextUtils.isEmpty(onlineId)) {
            SviewApi.getPropa(onlineId, "0", "0", isMobile, new BaseResultListener() {
                @Override
                public void onSuccess(Object data) {
                    JSONObject dataJsonObject = (JSONObject) data;
                    String dataJson = dataJsonObject.toString();
                    Gson gson = new Gson();
                    ht.sview.bean.AdBean parseModel = gson.fromJson(dataJson, ht.sview.bean.AdBean.class);
                    String returnCode = parseModel.getReturnX();
                    if ("0".equals(returnCode)) {
                        List<ht.sview.bean.AdBean.ListBean> listBeans = parseModel.getList();
                        if (listBeans != null && listBeans.size() > 0) {
                            showBanner(listBeans);
                        }
                        // 保存最近数据同步的时间
                        PrefUtils.saveDate(HomeActivity.this, todayDate);
                    } else {
                        UIHelper.showMessage(parseModel.getMsg());
                    }
                }

                @Override
                public void onError(int statusCode) {
                    super.onError(statusCode);
                }
            });
        }
    }

    /**
     * Builds AdInfo entries from the items whose isShow is "true" and then creates the banner view
     * on the UI thread, because the server callback may run on another thread. Each image URL is
     * split at its last slash, and only the file name is encoded, which keeps the slashes of the
     * path.
     */
    private void showBanner(final List<ht.sview.bean.AdBean.ListBean> listBeans) {
        adInfoList = new ArrayList<>();
        for (int i = 0; i < listBeans.size(); i++) {
            final String imgUrl = listBeans.get(i).getImgurl();
            final String isShow = listBeans.get(i).getIsShow();
            final String webUrl = listBeans.get(i).getWeburl();
            final String pageUri = listBeans.get(i).getPageuri();

            String fileName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1);

            try {
                // URLEncoder uses form encoding and turns a space into '+', which a URL path does
                // not read as a space, so '+' is replaced with "%20": "a b.png" becomes "a+b.png"
                // and then "a%20b.png".
                encodedImageName = URLEncoder.encode(fileName, "utf-8").replace("+", "%20");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            String path = imgUrl.substring(0, imgUrl.lastIndexOf("/") + 1);
            final String encodedImageUrl = path + encodedImageName;
            if ("true".equals(isShow)) {
                AdInfo sviewAdInfo = new AdInfo();
                sviewAdInfo.d(encodedImageUrl);
                sviewAdInfo.c(webUrl);
                sviewAdInfo.a(pageUri);
                adInfoList.add(sviewAdInfo);
            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 配置并显示广告
                bannerView = new com.uuch.adlibrary.b_2(HomeActivity.this, adInfoList);
                bannerView.c(true).
                                a(new com.uuch.adlibrary.b.a_2()).b(100);
                // The ratio passed to the banner is 2 in landscape and 3 / 4f in portrait; with a
                // float divisor the division gives 0.75 and not the integer result 0.
                if (isLandscape) {
                    bannerView.a(2f);
                } else {
                    bannerView.a(3 / 4f);
                }
                bannerView.c(Color.parseColor("")).
                        a(false).
                        b(true).a(0.0).b(5.0).
                        // 广告点击事件
                        a(new com.uuch.adlibrary.b_2.b_3() {
                            @Override
                            public void a(View view, AdInfo adDetail) {
                                try {
                                    String webUrl = adDetail.c();
                                    String pageUri = adDetail.a();

                                    // pageUri为空时用网页打开
                                    if ((null == pageUri) | ("".equals(pageUri))) {
                                        Intent intent = new Intent(HomeActivity.this, WebViewActivity.class);
                                        intent.putExtra("weburl", webUrl);
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent();
                                        intent.setClassName("ht.sview", pageUri);
                                        startActivity(intent);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .a(-14);
            }
        });
    }

    /**
     * Sends a user who is not signed in to LoginActivity and finishes this screen. The launch
     * intent's data URI is passed on, so a link that opened the app is not lost on the way through
     * login.
     */
    private void redirectToLoginIfNeeded() {
        String onlineId = PrefUtils.getOnlineId(HomeActivity.this);
        if (TextUtils.isEmpty(onlineId)) {
            Intent loginIntent = new Intent(this, LoginActivity.class);
            loginIntent.setData(getIntent().getData());
            startActivity(loginIntent);
            finish();
        }
    }

    /**
     * Fetches the profile on startup and stores the nickname and phone. When the phone is null or
     * empty, it opens UpdateInfoActivity directly on the UI thread, with the profile JSON and mode
     * 2 under ConferenceConstants.UPDATE_KEY. userJson is kept in a field because
     * showBindPhoneDialog sends the same JSON later.
     */
    private void fetchUserInfo() {
        String onlineId = PrefUtils.getOnlineId(HomeActivity.this);
        SviewApi.fetchUserInfo(onlineId, null, new BaseResultListener() {
            @Override
            public void onSuccess(Object data) {
                JSONObject result = (JSONObject) data;
                try {
                    userJson = result.getJSONObject("user");
                    Gson gson = new Gson();
                    UserBean bean = gson.fromJson(userJson.toString(), UserBean.class);
                    String nickName = bean.nickname;
                    String userId = bean.id;
                    String mobilePhone = bean.phone;
                    PrefUtils.saveNickName(HomeActivity.this, nickName);
                    PrefUtils.savePhone(HomeActivity.this, mobilePhone);
                    if ("".equals(mobilePhone) || mobilePhone == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent();
                                intent.setClass(HomeActivity.this, UpdateInfoActivity.class);
                                String userJsonObjectStr = new Gson().toJson(userJson);
                                intent.putExtra("userbean", userJsonObjectStr);
                                intent.putExtra("title", HomeActivity.this.getString(R.string.bindphone));
                                intent.putExtra(ConferenceConstants.UPDATE_KEY, 2);
                                HomeActivity.this.startActivity(intent);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Like fetchUserInfo, but it also saves the whole response JSON in preferences. For a missing
     * phone it asks through showBindPhoneDialog and does not open the screen directly. showMineTab
     * calls it every time that tab is shown.
     */
    private void refreshUserInfo() {
        String onlineId = PrefUtils.getOnlineId(HomeActivity.this);
        SviewApi.fetchUserInfo(onlineId, null, new BaseResultListener() {
            @Override
            public void onSuccess(Object data) {
                JSONObject result = (JSONObject) data;
                try {
                    PrefUtils.saveUserJson(HomeActivity.this, result.toString());
                    userJson = result.getJSONObject("user");
                    Gson gson = new Gson();
                    UserBean bean = gson.fromJson(userJson.toString(), UserBean.class);
                    String nickName = bean.nickname;
                    String userId = bean.id;
                    String mobilePhone = bean.phone;
                    PrefUtils.saveNickName(HomeActivity.this, nickName);
                    PrefUtils.savePhone(HomeActivity.this, mobilePhone);
                    if ("".equals(mobilePhone) || mobilePhone == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showBindPhoneDialog();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * setIntent is not called, so getIntent keeps returning the first intent; launchUri and mwId
     * are updated here directly, and onResume, which follows, acts on the new values.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        launchUri = intent.getData();
        // initLoader reuses an existing loader with the same id and ignores new arguments, so
        // loader 0 is destroyed here to let a new model link create a new ModelLoader with its own
        // path.
        getLoaderManager().destroyLoader(0);
        if (intent != null) {
            mwId = intent.getStringExtra("");
            if (mwId != null) {
                Log.e("homeActivity-> mw MW_ID", mwId);
            }
        }
    }

    /**
     * Handles pending link work on every return to the foreground. A cloud model id takes priority
     * over the launch URI. If the URI is not cleared, the meeting branch finishes this screen, and
     * the model branch reaches initLoader, which on a later resume reuses the loader that already
     * exists.
     */
    @Override
    protected void onResume() {
        Session.onResume(this);
        super.onResume();

        marqueeController.startRotation();

        // 注册推送服务
        PushManager.getInstance().initialize(getApplicationContext(), DemoPushService.class);
        PushManager.getInstance().registerPushIntentService(getApplicationContext(), DemoIntentService.class);

        AnalyticsHelper.resume(this);
        if (!TextUtils.isEmpty(mwId)) {
            // Network I/O on the main thread makes Android throw NetworkOnMainThreadException, so
            // the fetch runs on a new thread. mwId is cleared so the next resume does not fetch
            // again, and the text goes back through downloadHandler.
            new Thread() {
                @Override
                public void run() {
                    String url = "https://models.example/model/download/" + mwId;
                    String result = HttpHelper.fetchText(url);
                    mwId = null;
                    Message msg = new Message();
                    msg.obj = result;
                    downloadHandler.sendMessage(msg);
                }
            }.start();
        } else {
            if (this.launchUri != null) {
                String path = this.launchUri.getPath();
                if (path != null) {
                    // Both tests are substring matches on the path, and "meeting" is tested first,
                    // so a path that contains both words is treated as a meeting link. The meeting
                    // number, password and name come from the query parameters num, pwd and name.
                    if (path.contains("meeting")) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("meetingId", this.launchUri.getQueryParameter("num"));
                        bundle.putString("meetingPwd", this.launchUri.getQueryParameter("pwd"));
                        bundle.putString("meetingName", this.launchUri.getQueryParameter("name"));
                        intent.putExtras(bundle);
                        intent.setAction(SApplication.appDisplayName);
                        intent.setClass(this, ASViewActivity.class);
                        startActivity(intent);
                        exitHome();
                    } else if (path.contains("openModelInApp")) {
                        // Everything from the first '&' onward is dropped before the path is
                        // appended to the fixed server base: "/openModelInApp/x&y" becomes
                        // "/openModelInApp/x".
                        String url = "https://models.example" + (path.contains("&") ? path.substring(0, path.indexOf("&")) : path);
                        Bundle bundle = new Bundle();
                        bundle.putString("modelpath", url);
                        getLoaderManager().initLoader(0, bundle, modelLoaderCallbacks);
                    }
                }
            }
        }
    }

    /**
     * 绑定手机号弹窗提示
     */
    private void showBindPhoneDialog() {
        // The builder is built once and kept, so the click listeners are created only once; each
        // call still creates and shows a new dialog from it.
        if (bindPhoneDialogBuilder == null) {
            bindPhoneDialogBuilder = new AlertDialog.Builder(this)
                    .setIcon(R.mipmap.ic_launcher_foreground)
                    .setTitle("请绑定手机号！")
                    .setMessage(getString(R.string.bindmessage))
                    .setPositiveButton(EMPTY_TEXT, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setClass(HomeActivity.this, UpdateInfoActivity.class);
                            String userJsonObjectStr = new Gson().toJson(userJson);
                            intent.putExtra("userbean", userJsonObjectStr);
                            intent.putExtra("title", HomeActivity.this.getString(R.string.bindphone));
                            intent.putExtra(ConferenceConstants.UPDATE_KEY, 2);
                            HomeActivity.this.startActivity(intent);
                        }
                    })
                    .setNegativeButton(EMPTY_TEXT, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
        bindPhoneDialogBuilder.create().show();
    }

    /**
     * Opens the model described by the JSON text from the fetch in onResume. Parsing stops at the
     * first missing key; fields not reached keep the values they already held. The rest runs only
     * when the model id is non-empty. A locally recorded copy whose file still exists is opened
     * straight away; otherwise the model is downloaded with a cancellable progress dialog.
     */
    private void downloadModel(String data) {
        try {
            JSONObject modelObject = new JSONObject(data);
            cloudModelId = modelObject.getString("");
            modelName = modelObject.getString("name");
            svlFileUrl = modelObject.getString("svlfilepathX");
            imageFileUrl = modelObject.getString("imagefilepathX");
            modelKey = modelObject.getString("");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(cloudModelId)) {
            // The record is looked up with getByMd5 using modelKey, while onSuccess stores the MD5
            // computed from the downloaded file, so a later link reuses the copy when the server's
            // key matches that digest.
            DownLoadModelBean dbBean = modelDb.getByMd5(modelKey);
            if (dbBean != null && new File(dbBean.file_path).exists()) {
                openModelFile(this, dbBean.file_path);
            } else {
                downloadProgressDialog = new ProgressDialog(this);
                downloadProgressDialog.setTitle(getString(R.string.dialog_cloud_progress_title));
                downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                downloadProgressDialog.setCancelable(true);
                downloadProgressDialog.setCanceledOnTouchOutside(false);
                downloadProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, instance.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling stops the task and drops the dialog reference; onProgress
                        // checks that reference for null, so late progress updates are ignored.
                        downloadTask.cancelDownload();
                        if (downloadProgressDialog != null) {
                            downloadProgressDialog.dismiss();
                            downloadProgressDialog = null;
                        }
                    }
                });
                downloadProgressDialog.setMessage(instance.getString(R.string.dialog_cloud_progress_message) + modelName);
                downloadProgressDialog.setMax(100);
                String fileName = svlFileUrl.substring(svlFileUrl.lastIndexOf("/") + 1);
                downloadTask = new DownloadTask(HomeActivity.this, null, cloudModelId, fileName);
                downloadTask.setListener(new DownloadTask.DownloadCallback() {
                    @Override
                    public void onProgress(final String progress) {
                        if (downloadProgressDialog != null) {
                            // Progress arrives as text and is parsed as a whole number on the 0 to
                            // 100 scale set by setMax above.
                            downloadProgressDialog.setProgress(Integer.parseInt(progress));
                        }
                    }

                    @Override
                    public void onSuccess(final String path) {
                        // After the model arrives, the cover image is fetched into the "snap"
                        // folder as the model name plus ".png"; that path is stored as snap_path
                        // together with the file path and MD5, and then the model is opened.
                        downloadProgressDialog.dismiss();
                        //下载模型封面图片
                        DownloadTask downloadImageTask = new DownloadTask(HomeActivity.this, null, "snap", modelName + ".png");
                        downloadImageTask.execute(new String[] { imageFileUrl, "POST" });
                        File modelFile = new File(path);
                        DownLoadModelBean downloadModelBean = new DownLoadModelBean(cloudModelId, modelFile.getAbsolutePath(), modelName, FileMd5Util.computeMd5(modelFile));
                        downloadModelBean.file_name = modelFile.getName();
                        downloadModelBean.snap_path = SApplication.downloadPath + "snap/" + modelName + ".png";
                        downloadModelBean.source = DownLoadModelBean.resourceTrend;
                        modelDb.insert(downloadModelBean);
                        openModelFile(HomeActivity.this, path);
                    }

                    @Override
                    public void onFailure(int code) {
                    }
                });
                // A new cached thread pool lets this download run at once rather than wait in the
                // default serial AsyncTask queue behind other tasks.
                downloadTask.executeOnExecutor(Executors.newCachedThreadPool(), new String[] { svlFileUrl, "POST" });
                downloadProgressDialog.show();
            }
        }
    }

    /**
     * Mirrors onResume: the session and analytics pause and the marquee rotation stops while the
     * screen is hidden.
     */
    @Override
    protected void onPause() {
        Session.onPause(this);
        super.onPause();
        AnalyticsHelper.pause(this);
        marqueeController.stopRotation();
    }

    /**
     * Adds the local fragment only if it is not already attached, so a repeated call does not
     * stack a second copy in the container. It also sets currentFragment, which switchFragment
     * later needs to hide it.
     */
    private void initDefaultFragment() {
        if (localFragment == null) {
            localFragment = new LocalMainFragment();
        }
        if (!localFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(R.id.home_container, localFragment).commit();
            currentFragment = localFragment;
            localTabIcon.setImageResource(R.drawable.indicator_local_checked);
            localTabText.setTextColor(getResources().getColor(R.color.tab_btn_pressed));
            netTabIcon.setImageResource(R.drawable.indicator_net_normal1);
            netTabText.setTextColor(getResources().getColor(R.color.tab_btn_normal));
            mineTabIcon.setImageResource(R.drawable.indicator_mine_normal);
            mineTabText.setTextColor(getResources().getColor(R.color.tab_btn_normal));
        }
    }

    /**
     * Looks up the top bar, the bottom tabs, the badge and the marquee views, and wires their
     * listeners. It also starts the marquee request through loadAdList, which needs
     * marqueeController to exist first.
     */
    protected void initViews() {
        topBar = (TopBar) findViewById(R.id.topBar);
        statusBarView = topBar.findViewById(R.id.statusView);
        // 状态栏占位高度设为状态栏高度
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
        linearParams.height = ScreenHelper.getStatusBarHeight(this);
        statusBarView.setLayoutParams(linearParams);
        //初始化
        bottomTabBar = (LinearLayout) findViewById(R.id.home_bottom_tab);

        localTab = (RelativeLayout) findViewById(R.id.tab_local);
        netTab = (RelativeLayout) findViewById(R.id.tab_net);
        mineTab = (RelativeLayout) findViewById(R.id.tab_mine);
        unreadBadge = (TextView) findViewById(R.id.tv_hasNew);
        localTab.setOnClickListener(tabClickListener);
        netTab.setOnClickListener(tabClickListener);
        mineTab.setOnClickListener(tabClickListener);

        localTabIcon = (ImageView) findViewById(R.id.tab_local_iv);
        netTabIcon = (ImageView) findViewById(R.id.tab_net_iv);
        mineTabIcon = (ImageView) findViewById(R.id.tab_mine_iv);

        localTabText = (TextView) findViewById(R.id.tab_local_tv);
        netTabText = (TextView) findViewById(R.id.tab_net_tv);
        mineTabText = (TextView) findViewById(R.id.tab_mine_tv);
        topBar.setTitle(R.string.tab_indicator_local);
        localTabIcon.setImageResource(R.drawable.indicator_local_checked);
        localTabText.setTextColor(getResources().getColor(R.color.tab_btn_pressed));
        topBar.setSearchVisible(true);
        topBar.setSwitchContrl(false);
        topBar.setScanVisible(false);
        topBar.setLocalTabVisible(true);
        segmentView = (SegmentView) topBar.findViewById(R.id.tv_switch);
        segmentView.setOnSegmentViewClickListener(segmentClickListener);

        sortIcon = (ImageView) topBar.findViewById(R.id.topbar_sort);
        publishIcon = (ImageView) topBar.findViewById(R.id.share_fabu);
        // 跑马灯
        marqueeLayout = (LinearLayout) findViewById(R.id.ll_marquee);
        textSwitcher = (TextSwitcher) findViewById(R.id.text_switcher);

        marqueeController = new AdBannerSwitcher(this, textSwitcher);
        //此处配置广告数据集
        loadAdList();
        // The two labels of the local tab switch the local fragment's pager between page 0 and
        // page 1 and highlight the chosen label in white.
        topBar.getLocalTv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (localFragment != null && localFragment.viewPager != null) {
                    localFragment.viewPager.setCurrentItem(0);
                }
                topBar.getDownTv().setTextColor(getResources().getColor(R.color.find_text_gray));
                topBar.getLocalTv().setTextColor(Color.WHITE);
            }
        });
        topBar.getDownTv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (localFragment != null && localFragment.viewPager != null) {
                    localFragment.viewPager.setCurrentItem(1);
                }
                topBar.getLocalTv().setTextColor(getResources().getColor(R.color.find_text_gray));
                topBar.getDownTv().setTextColor(Color.WHITE);
            }
        });
    }

    /**
     * Switches the visible tab and records it in currentTab. The marquee can appear only on the
     * local and net tabs, and only when the last marquee list was non-empty; the personal tab
     * always hides it.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            topBar.setTitle(false);
            topBar.setSwitchContrl(false);
            switch (v.getId()) {
            case R.id.tab_local:
                showLocalTab();
                if (adList != null && adList.size() > 0) {
                    marqueeLayout.setVisibility(View.VISIBLE);
                } else {
                    marqueeLayout.setVisibility(View.GONE);
                }
                currentTab = localTabIndex;
                break;
            case R.id.tab_net:
                showNetTab();
                if (adList != null && adList.size() > 0) {
                    marqueeLayout.setVisibility(View.VISIBLE);
                } else {
                    marqueeLayout.setVisibility(View.GONE);
                }
                currentTab = netTabIndex;
                break;
            case R.id.tab_mine:
                showMineTab();
                marqueeLayout.setVisibility(View.GONE);
                currentTab = mineTabIndex;
                break;
            }
        }
    };

    /**
     * Shows the local fragment on its first page and sets the top bar for this tab: sort, scan,
     * search and the local labels are shown. When LocalFileFragment2.listMode is true the grid
     * view is shown with the grid_arrange icon; otherwise the list view with the list_arrange
     * icon. localFragment.gridFragment must exist at that point.
     */
    private void showLocalTab() {
        topBar.setVisibility(View.VISIBLE);
        if (localFragment == null) {
            localFragment = new LocalMainFragment();
        }
        if (localFragment != null && localFragment.viewPager != null) {
            localFragment.viewPager.setCurrentItem(0);
        }
        switchFragment(localFragment);
        localTabIcon.setImageResource(R.drawable.indicator_local_checked);
        localTabText.setTextColor(getResources().getColor(R.color.tab_btn_pressed));
        sortIcon.setVisibility(View.VISIBLE);
        publishIcon.setVisibility(View.GONE);
        netTabIcon.setImageResource(R.drawable.indicator_net_normal1);
        netTabText.setTextColor(getResources().getColor(R.color.tab_btn_normal));
        mineTabIcon.setImageResource(R.drawable.indicator_mine_normal);
        mineTabText.setTextColor(getResources().getColor(R.color.tab_btn_normal));
        topBar.setTitle(R.string.tab_indicator_local);
        topBar.setSwitchContrl(false);
        topBar.setScanVisible(true);
        topBar.setSortVisible(true);
        topBar.setFindTabVisible(false);
        topBar.setLocalTabVisible(true);
        topBar.setSearchVisible(true);
        topBar.setTitle(true);
        topBar.shareButton.setVisibility(View.GONE);
        if (LocalFileFragment2.listMode) {
            localFragment.gridFragment.showGridView();
            topBar.setSortImage(R.drawable.grid_arrange);

        } else {
            localFragment.gridFragment.showListView();
            topBar.setSortImage(R.drawable.list_arrange);

        }
    }

    /**
     * Shows the network fragment on its first page and hides sorting. The view mode of the cloud
     * list follows the static NetFileFragment.isGridMode. The two label listeners are bound again
     * on each call; they move the pager to page 0 or 1 and recolor the labels.
     */
    private void showNetTab() {
        topBar.setVisibility(View.VISIBLE);
        if (netFragment == null) {
            netFragment = new NetMainFragment();
        }
        if (netFragment != null && netFragment.viewPager != null) {
            netFragment.viewPager.setCurrentItem(0);
        }
        sortIcon.setVisibility(View.GONE);
        publishIcon.setVisibility(View.GONE);
        switchFragment(netFragment);
        netTabIcon.setImageResource(R.drawable.indicator_net_checked1);
        netTabText.setTextColor(getResources().getColor(R.color.tab_btn_pressed));

        localTabIcon.setImageResource(R.drawable.indicator_local_normal);
        localTabText.setTextColor(getResources().getColor(R.color.tab_btn_normal));
        mineTabIcon.setImageResource(R.drawable.indicator_mine_normal);
        mineTabText.setTextColor(getResources().getColor(R.color.tab_btn_normal));
        topBar.setTitle(R.string.tab_indicator_net);
        topBar.setScanVisible(false);
        topBar.setSwitchContrl(false);
        topBar.setFindTabVisible(true);
        topBar.setLocalTabVisible(false);
        topBar.getShareTv().setTextColor(getResources().getColor(R.color.find_text_gray));
        topBar.getModuleTv().setTextColor(Color.WHITE);
        topBar.setSearchVisible(true);
        topBar.setTitle(true);
        topBar.setSortVisible(false);
        if (netFragment.cloudFragment != null) {
            if (NetFileFragment.isGridMode) {
                netFragment.cloudFragment.showGridMode();
            } else {
                netFragment.cloudFragment.showListMode();
            }
        }
        topBar.getModuleTv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (netFragment != null && netFragment.viewPager != null) {
                    netFragment.viewPager.setCurrentItem(0);
                }
                topBar.getShareTv().setTextColor(getResources().getColor(R.color.find_text_gray));
                topBar.getModuleTv().setTextColor(Color.WHITE);
            }
        });
        topBar.getShareTv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (netFragment != null && netFragment.viewPager != null) {
                    netFragment.viewPager.setCurrentItem(1);
                }
                topBar.getModuleTv().setTextColor(getResources().getColor(R.color.find_text_gray));
                topBar.getShareTv().setTextColor(Color.WHITE);
            }
        });
    }

    /**
     * Hides the top bar for the personal tab and refreshes the profile each time, so a phone
     * number added elsewhere is picked up on the next visit.
     */
    private void showMineTab() {
        if (mineFragment == null) {
            mineFragment = new MineFragment();
        }
        switchFragment(mineFragment);
        sortIcon.setVisibility(View.VISIBLE);
        publishIcon.setVisibility(View.GONE);
        mineTabIcon.setImageResource(R.drawable.indicator_mine_checked);
        mineTabText.setTextColor(getResources().getColor(R.color.tab_btn_pressed));
        localTabIcon.setImageResource(R.drawable.indicator_local_normal);
        localTabText.setTextColor(getResources().getColor(R.color.tab_btn_normal));

        netTabIcon.setImageResource(R.drawable.indicator_net_normal1);
        netTabText.setTextColor(getResources().getColor(R.color.tab_btn_normal));
        topBar.setVisibility(View.GONE);
        topBar.setSwitchContrl(false);
        topBar.setTitle(R.string.tab_indicator_mine);
        topBar.setScanVisible(false);
        topBar.setSortVisible(false);
        topBar.setFindTabVisible(false);
        topBar.setLocalTabVisible(false);
        topBar.setSearchVisible(false);
        topBar.setTitle(true);
        topBar.shareButton.setVisibility(View.GONE);
        refreshUserInfo();
    }

    /**
     * Uses hide/show rather than replace, so a fragment keeps its views and state between tab
     * switches. A target that is not yet attached is added once. Switching to the fragment that is
     * already current does nothing. currentFragment must not be null here, which
     * initDefaultFragment ensures.
     */
    private void switchFragment(Fragment targetFragment) {
        if (currentFragment != targetFragment) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (!targetFragment.isAdded()) {
                transaction.hide(currentFragment).add(R.id.home_container, targetFragment).commit();
            } else {
                transaction.hide(currentFragment).show(targetFragment).commit();
            }
            currentFragment = targetFragment;
        }
    }

    /**
     * Segment 1 moves the network pager to page 0 and shows sort; segment 2 moves it to page 1 and
     * shows share. Any other index is only stored in segmentIndex.
     */
    int segmentIndex = 1;
    SegmentView.OnSegmentClickListener segmentClickListener = new SegmentView.OnSegmentClickListener() {
        @Override
        public void onTabSelected(View v, int index) {
            Fragment currentFragment = new Fragment();
            segmentIndex = index;
            switch (index) {
            case 1:
                if (netFragment != null && netFragment.viewPager != null) {
                    netFragment.viewPager.setCurrentItem(0);
                }
                topBar.setSortVisible(true);
                topBar.setShareVisible(false);
                break;
            case 2:
                if (netFragment != null && netFragment.viewPager != null) {
                    netFragment.viewPager.setCurrentItem(1);
                }
                topBar.setSortVisible(false);
                topBar.setShareVisible(true);
                break;
            }
        }
    };

    /**
     * Connects the top bar's buttons. Search opens the network or local search depending on
     * currentTab. Scan opens the QR capture screen. The viewer button opens openModelFile with
     * EMPTY_TEXT when the application's activity stack holds one activity; otherwise it finishes
     * this screen.
     */
    private void setupTopBarListener() {
        topBar.setOnTopBarListener(new TopBar.OnTopBarListener() {
            @Override
            public void onSyncClick() {
            }

            @Override
            public void onSearchClick() {
                if (currentTab == netTabIndex) {
                    startActivity(new Intent(HomeActivity.this, SearchNetModuleActivity.class));
                } else {
                    startActivity(new Intent(HomeActivity.this, SearchModuleActivity.class));
                }
            }

            @Override
            public void onScanClick() {
                Intent intent = new Intent(HomeActivity.this, CaptureActivity.class);
                intent.putExtra("from", "");
                startActivity(intent);
            }

            @Override
            public void onSviewClick() {
                if (((SApplication) getApplication()).getActivityStack().size() == 1) {
                    openModelFile(HomeActivity.this, EMPTY_TEXT);
                } else {
                    exitHome();
                }
            }

            // On the local tab, sort toggles the static view-mode flag of whichever sub-fragment
            // is current and redraws it. On the network tab, the Trends page opens
            // PublishTrendActivity instead. Any other network page toggles grid mode and saves it
            // under "cloundfilestyle" in the "fileliststyle" preferences, where commit writes it
            // synchronously.
            @Override
            public void onSortClick() {
                if (currentFragment == localFragment) {//本地
                    if (localFragment.getCurrentFragment() instanceof LocalFileFragment2) {
                        LocalFileFragment2.listMode = !LocalFileFragment2.listMode;
                        if (LocalFileFragment2.listMode) {
                            localFragment.gridFragment.showGridView();
                        } else {
                            localFragment.gridFragment.showListView();
                        }
                    } else {
                        LocalFileFragment.isListMode = !LocalFileFragment.isListMode;
                        if (LocalFileFragment.isListMode) {
                            localFragment.listFragment.showGridMode();
                        } else {
                            localFragment.listFragment.showListMode();
                        }
                    }
                } else if (currentFragment == netFragment) {//云端分享
                    Fragment currentFragment = netFragment.currentFragment;
                    if (currentFragment instanceof TrendsFragment) {
                        Intent intent = new Intent(HomeActivity.this, PublishTrendActivity.class);
                        startActivity(intent);
                    } else {
                        SharedPreferences preferences = getSharedPreferences("fileliststyle", MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        NetFileFragment.isGridMode = !NetFileFragment.isGridMode;
                        if (netFragment.cloudFragment != null) {
                            if (NetFileFragment.isGridMode) {
                                netFragment.cloudFragment.showGridMode();
                            } else {
                                netFragment.cloudFragment.showListMode();
                            }
                        }
                        editor.putBoolean("cloundfilestyle", NetFileFragment.isGridMode);
                        editor.commit();
                    }
                }
            }
        });
    }

    /**
     * Returning true consumes the back press, so the activity is not finished directly; the user
     * confirms in showExitDialog instead.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 显示关闭对话框
     */
    public void showExitDialog() {
        AlertDialogView dialogView = new AlertDialogView(this);
        dialogView.setTitleVisible(false);
        dialogView.setContent(R.string.isexit);
        dialogView.setYes(R.string.exit);
        dialogView.setCancel(R.string.cancleupload);
        dialogView.setOnChoiceListener(new AlertDialogView.OnChoiceListener() {
            @Override
            public void onOk() {
                exitDialog.dismiss();
                SApplication.getInstance().exitApp(HomeActivity.this);
                exitHome();
            }

            @Override
            public void onCancel() {
                exitDialog.dismiss();
            }
        });
        exitDialog = new AlertDialog.Builder(this).create();
        exitDialog.show();
        exitDialog.setContentView(dialogView);
    }

    /**
     * 打开模型并显示，带标题
     */
    public static void openModelWithTitle(Context context, String modelPath, String title) {
        HomeActivity.pendingTitle = title;
        openModelFile(context, modelPath);
    }

    /**
     * 打开模型：必要时解压，然后显示模型
     */
    public static void openModelFile(Context context, String modelPath) {
        currentFilePath = modelPath;
        File file = new File(modelPath);
        String fileName = file.getName();
        if (fileName.endsWith(".svp") && !file.isDirectory()) {
            if (fileName.contains("mf_")) {// 解压文件，获取模型文件的路径
                // Archives whose name contains "mf_" are unpacked under the app's sample/download
                // folder, in a directory named by the part before ".1": "mf_abc.1.svp" gives
                // "mf_abc". The meeting operation is logged only when that directory is newly
                // created.
                modelDirPath = SApplication.getInstance().getAppPath() + "sample/download/" + fileName.substring(0, fileName.indexOf(".1"));

                File dir = new File(modelDirPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                    // 记录会议操作
                    SharedPreferences sp = context.getSharedPreferences("Conference", MODE_PRIVATE);
                    String nickName = sp.getString("loginNickname", Build.MODEL);
                    String modelTime = TimerHelper.getCurrentTime("yyyy-MM-dd HH:mm:ss");
                    String modelFileName = modelPath.substring(modelPath.lastIndexOf("/") + 1);
                    ConferenceManager.getInstance().addOperation(nickName, MeetingOperationBean.MeetingOperationAction.MODEL.getValue(), modelFileName, modelTime);
                }
                try {
                    ZipUtil.upZipFile(file, modelDirPath);
                    List<File> files = FileHelper.getFiles(modelDirPath);
                    // The first unpacked file that isSViewFileName accepts becomes the path to
                    // open; if none is found, currentFilePath keeps the archive path.
                    for (File f : files) {
                        if (isSViewFileName(f.getName())) {
                            currentFilePath = f.getPath();
                            break;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // Other archives are unpacked beside themselves, in a folder named by the text
                // before the first dot: "/d/part.v2.svp" unpacks into "/d/part".
                String baseName = fileName.substring(0, fileName.indexOf("."));
                try {
                    String decompressionPath = file.getParent() + "/" + baseName;
                    //解压
                    ZipUtil.upZipFile(file, decompressionPath);
                    // 在解压后的路径下查找模型文件
                    List<File> files = FileHelper.getFiles(decompressionPath);
                    for (File f : files) {
                        // An info.xml sets the path to the main file named in the scene config,
                        // resolved against info.xml's folder, and the scan goes on. A model file
                        // found later overrides it, updates the download record's svp_path and
                        // file_path, and ends the scan. Which comes first depends on the order
                        // FileHelper.getFiles returns.
                        if (f.getName().equals("info.xml")) {
                            SceneConfig sceneConfig = new SceneConfig();
                            sceneConfig.loadScene(f.getPath());
                            String configName = sceneConfig.getMainFile();
                            String infoPath = f.getPath();
                            currentFilePath = infoPath.substring(0, infoPath.lastIndexOf("/") + 1) + configName;
                        } else if (isSViewFileName(f.getName())) {
                            currentFilePath = f.getPath();
                            DownloadDao db = DownloadDao.getInstance(context);
                            DownLoadModelBean modelBean = db.getByFilePath(file.getAbsolutePath());
                            if (modelBean != null) {
                                modelBean.svp_path = file.getAbsolutePath();
                                modelBean.file_path = currentFilePath;
                                db.updatePaths(modelBean);
                            }
                            break;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // 会议录制中切换文件需要确认
        if (ConferenceManager.getInstance().macrosManager != null && ConferenceManager.getInstance().macrosManager.isRecord()) {
            AlertDialogView dialogView = new AlertDialogView(context);
            dialogView.setTitleVisible(false);
            dialogView.setContent(R.string.meeting_change_file_tips);
            dialogView.setYes(R.string.sure);
            dialogView.setCancel(R.string.cancel);
            dialogView.setOnChoiceListener(new AlertDialogView.OnChoiceListener() {
                @Override
                public void onOk() {
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                    fileChangeDialog.dismiss();
                    ASViewActivity.instance.fileChanged = true;
                    ASViewActivity.instance.sview.getMeasureManager().clear();
                    launchViewer(ASViewActivity.instance, currentFilePath);
                    SharedPreferences sp = ASViewActivity.instance.getSharedPreferences("Conference", MODE_PRIVATE);
                    String nickName = sp.getString("loginNickname", Build.MODEL);
                    String modelTime = TimerHelper.getCurrentTime("yyyy-MM-dd HH:mm:ss");
                    String modelFileName = modelPath.substring(modelPath.lastIndexOf("/") + 1);
                    ConferenceManager.getInstance().addOperation(nickName, MeetingOperationBean.MeetingOperationAction.MODEL.getValue(), modelFileName, modelTime);
                }

                @Override
                public void onCancel() {
                    fileChangeDialog.dismiss();
                }
            });
            fileChangeDialog = new AlertDialog.Builder(context).create();
            fileChangeDialog.show();
            fileChangeDialog.setContentView(dialogView);
        } else {
            // HomeActivity is preferred as the launching context and the viewer is used only as a
            // fallback.
            if (instance != null) {
                launchViewer(instance, currentFilePath);
            } else if (ASViewActivity.instance != null) {
                launchViewer(ASViewActivity.instance, currentFilePath);
            }
        }
    }

    /**
     * Chooses the viewer by the text from the last dot of the path: "/m/a.pdf" gives ".pdf". When
     * SView2DFrame accepts that suffix, the 2D viewer is started with ACTION_SEND; otherwise
     * ASViewActivity is started. FLAG_ACTIVITY_CLEAR_TOP reuses an existing viewer in the task and
     * removes the screens above it.
     */
    public static void launchViewer(Context context, String modelPath) {
        String suffix = "";
        if (modelPath != null && modelPath.length() > 0) {
            suffix = modelPath.substring(modelPath.lastIndexOf("."));
        }
        if (SView2DFrame.isSupportedFile(suffix)) {
            Intent intent2d = new Intent(context, SView2DActivity.class);
            intent2d.setAction(Intent.ACTION_SEND);
            intent2d.setData(Uri.parse(modelPath));
            if (!TextUtils.isEmpty(pendingTitle)) {
                intent2d.putExtra("sviewTitle", pendingTitle);
                pendingTitle = null;
            }
            intent2d.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent2d);
        } else {
            Intent intent = new Intent(context, ASViewActivity.class);
            intent.setData(Uri.parse(modelPath));
            if (!TextUtils.isEmpty(pendingTitle)) {
                intent.putExtra("sviewTitle", pendingTitle);
                pendingTitle = null;
            }
            intent.setAction(SApplication.appDisplayName);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }

        // startActivity only queues the launch, so the shared picture lists are cleared and then
        // refilled for the new model before the viewer shows; clearing afterwards would erase the
        // new data.
        clearCaches();
        loadModelData(modelPath);
        openedModelPath = modelPath;
        if (instance != null) {
        }
    }

    /**
     * Loads annotation data from files next to the model: userInfo.xml fills picture lists U and
     * W, and draftInfo.xml fills the draft list and picture list X. A list whose XML file is
     * missing is left as it was, which is why launchViewer clears the lists first.
     */
    public static void loadModelData(String modelPath) {
        if (modelPath != null && modelPath.length() > 0) {
            String modelDir = modelPath.substring(0, modelPath.lastIndexOf("/"));
            // 加载模型目录下userInfo.xml中的信息
            File prcFile = new File(modelDir + "/userInfo.xml");
            if (prcFile.exists()) {
                List pictureListU = new AttributeParser().parseFile(prcFile.getPath());
                List<CTPictureBean> pictureListW = new PictureLister().listPictures(modelDir + "/");
                SApplication.getInstance().setPictureListU(pictureListU);
                SApplication.getInstance().setPictureListW(pictureListW);
            }
            File dpxFile = new File(modelDir + "/draftInfo.xml");
            if (dpxFile.exists()) {
                List draftPictureList = new DraftXmlParser().parseDraftFile(dpxFile.getPath());
                List<CTPictureBean> pictureListX = new PictureListLoader().listPictures(modelDir + "/");
                SApplication.getInstance().setDraftList(draftPictureList);
                SApplication.getInstance().setPictureListX(pictureListX);
            }
            openedModelPath = modelPath;
        }
    }

    /**
     * Empties the toolbar item lists of the top viewer activity and the application-wide picture
     * and draft lists. All of this is skipped when no viewer is on top, so the application lists
     * are then not cleared either.
     */
    private static void clearCaches() {
        ASViewActivity activity = SApplication.getInstance().getTopActivity();
        if (activity != null) {
            activity.getQuickBar().planeLists.clear();
            if (activity.getCommandBar().subBar != null) {
                activity.getCommandBar().subBar.items.clear();
            }
            SApplication.getInstance().getPictureListU().clear();
            activity.getQuickBar().ctPictures.clear();
            SApplication.getInstance().getPictureListW().clear();
            activity.getQuickBar().draftInfos.clear();
            SApplication.getInstance().getDraftList().clear();
            activity.getQuickBar().draftPictures.clear();
            SApplication.getInstance().getPictureListX().clear();
        }
    }

    /**
     * Finishes the home screen that instance refers to; callers must only use it after onCreate
     * has run.
     */
    public static void exitHome() {
        SharedPreferences sp = instance.getSharedPreferences("FileTabID", MODE_PRIVATE);
        instance.finish();
    }

    /**
     * Android calls this instead of recreating the activity only for configuration changes the
     * activity declares it handles, so fields and fragments survive rotation here. When the local
     * tab is showing, both its sub-fragments reload.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (promptDialog != null && promptDialog.isShowing()) {
            promptDialog.updateLayoutForConfiguration(promptDialog, newConfig);
        }
        if (currentFragment instanceof LocalMainFragment) {
            ((LocalMainFragment) currentFragment).gridFragment.reload();
            ((LocalMainFragment) currentFragment).listFragment.refresh();
        }
        //实时监听屏幕的方向
        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;

        if (bannerView != null) {
            bannerView.a();

            // The date is read again from preferences, so once today's sync has succeeded,
            // rotating does not request the ads again.
            lastSavedDate = PrefUtils.getDate(HomeActivity.this);

            if (todayDate != null & !todayDate.equals(lastSavedDate)) {
                loadBannerAds();
            }
        }
    }

    /**
     * Shows the update prompt at most once per allowance: isAutoUpdateAllowed is cleared before
     * any check, so later calls do nothing until it is set again elsewhere. Nothing is shown while
     * an update check is running, when auto-update is disabled, or when the update state is -1. A
     * state of 1 passes true as the dialog's last argument.
     */
    private void showPromptIfNeeded() {
        if (!SApplication.isUpdateChecking && SApplication.getInstance().isAutoUpdateAllowed) {
            SApplication.getInstance().isAutoUpdateAllowed = false;
            if (SApplication.getInstance().isAutoUpdateEnabled()) {
                int updateState = SApplication.getInstance().getUpdateState();
                if (updateState != -1) {
                    promptDialog = new UpdateDialog(this, true, updateState == 1);
                    promptDialog.show();
                }
            }
        }
    }

    private void deleteTempDirectory() {
        File fileDir = new File(SApplication.updateDir);
        if (fileDir.exists() && fileDir.length() > 0) {
            FileHelper.deleteDirectory(SApplication.updateDir);
        }
    }

    /**
     * Only the file name is lowercased, so the extensions in SViewFrame.svModelExtensions match
     * only when they are lowercase themselves. The loop does not stop early, but the result is the
     * same as stopping at the first match.
     */
    public static boolean isSViewFileName(String fileName) {
        boolean isSViewFileName = false;
        for (int i = 0; i < SViewFrame.svModelExtensions.length; i++) {
            if (fileName.toLowerCase().endsWith(SViewFrame.svModelExtensions[i])) {
                isSViewFileName = true;
            }
        }
        return isSViewFileName;
    }

    /**
     * Drops download messages that are already queued, so a fetch result does not start dialogs on
     * a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        downloadHandler.removeCallbacksAndMessages(null);
    }

    /**
     * When the screen started for request code 10012 returns, the pending update dialog, if any,
     * goes on to install the package.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10012) {
            if (promptDialog != null) {
                promptDialog.installApk();
            }
        }
    }

    public static boolean isSupportedFileName(String modelFile) {
        boolean isSupported = false;
        for (int i = 0; i < supportedSuffixes.length; i++) {
            if (modelFile.toLowerCase().endsWith(supportedSuffixes[i])) {
                isSupported = true;
            }
        }
        return isSupported;
    }

    /**
     * The result is true only when notifications pass both checks. On Android O and newer, the
     * app's notification importance must not be NONE. After that, AppOpsManager's checkOpNoThrow
     * is called through reflection with the OP_POST_NOTIFICATION constant and must return
     * MODE_ALLOWED. Any reflection failure is printed and counts as disabled.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private boolean isNotificationEnabled(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                || ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getImportance() != NotificationManager.IMPORTANCE_NONE) {

            String CHECK_OP_NO_THROW = "checkOpNoThrow";
            String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

            AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;

            Class appOpsClass = null;
            try {
                appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);

                // The field is static, so the object passed to get is ignored and the constant's
                // value is returned.
                int value = (int) opPostNotificationValue.get(Integer.class);
                return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 初始化跑马灯数据
     */
    private void loadAdList() {
        String onlineId = PrefUtils.getOnlineId(HomeActivity.this);
        String isMobile = DeviceInfo.getDeviceType(HomeActivity.this);
        if (!TextUtils.isEmpty(onlineId)) {
            SviewApi.getPropa(onlineId, "0", "1", isMobile, new BaseResultListener() {
                @Override
                public void onSuccess(Object data) {
                    JSONObject dataJsonObject = (JSONObject) data;
                    String dataJson = dataJsonObject.toString();
                    Gson gson = new Gson();
                    ht.sview.bean.AdBean parseModel = gson.fromJson(dataJson, ht.sview.bean.AdBean.class);
                    String returnCode = parseModel.getReturnX();
                    if ("0".equals(returnCode)) {
                        adList = parseModel.getList();
                        if ((adList != null) && (adList.size() > 0)) {
                            showMarquee(adList);
                        } else {
                            marqueeLayout.setVisibility(View.GONE);
                        }
                    } else {
                        UIHelper.showMessage(parseModel.getMsg());
                    }
                }

                @Override
                public void onError(int statusCode) {
                    super.onError(statusCode);
                }
            });
        }
    }

    /**
     * 填充跑马灯数据
     */
    private void showMarquee(final List<ht.sview.bean.AdBean.ListBean> listBeans) {
        for (int i = 0; i < listBeans.size(); i++) {
            final String imgUrl = listBeans.get(i).getImgurl();
            final String isShow = listBeans.get(i).getIsShow();
            final String webUrl = listBeans.get(i).getWeburl();
            final String pageUri = listBeans.get(i).getPageuri();
            String title = listBeans.get(i).getTitle();

            String fileName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1);

            try {
                encodedImageName = URLEncoder.encode(fileName, "utf-8").replace("+", "%20");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            String path = imgUrl.substring(0, imgUrl.lastIndexOf("/") + 1);
            final String encodedImageUrl = path + encodedImageName;

            if ("true".equals(isShow)) {
                AdInfo sviewAdInfo = new AdInfo();
                sviewAdInfo.d(encodedImageUrl);
                sviewAdInfo.c(webUrl);
                sviewAdInfo.a(pageUri);
                sviewAdInfo.b(title);
                adInfos.add(sviewAdInfo);
                if (listBeans.size() == 1) {
                    adInfos.add(sviewAdInfo);
                }
            }
        }
        marqueeController.setAds(adInfos);
    }
}
