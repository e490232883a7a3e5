/*
 * Sets up the app once per process. onCreate fills the static context and path fields, points the
 * SDK and UIHelper at them, prepares graphics and starts tracking activity destruction. Activities
 * register by tag into a map and a stack; exitApp drains these and the lifecycle callback prunes
 * them. Update checks compare the offered version strings with the installed version name, while
 * the launch count and the auto-update switch live in shared preferences.
 */
package ht.sview;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.prirozo.conference.common.impl.ConferenceCommonImpl;

import ht.svbase.util.Log;
import ht.svbase.util.SDCardHelper;
import ht.svbase.util.UIHelper;
import ht.svbase.views.SView;
import ht.svbase.views.SViewConfig;
import ht.sview.bean.CTPictureBean;
import ht.sview.dialog.InConferenceView;
import ht.sview.draft.DraftInfoBean;
import ht.sview.frame.SViewFrame;
import ht.sview.gatherlog.CrashReport;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * The application: holds the working paths, the shared settings and lists of the opened model,
 * the registered activities, the Volley queue and the update state.
 */
public class SApplication extends Application {

    /**
     * Set at the start of onCreate; the static references onCreate sets are null until then.
     */
    public static SApplication instance;
    public static Context appContext;

    /** Intent action of an internal launch of the viewer (ASViewActivity). */
    public static String appDisplayName = "SView";
    /** "3D" or "2D", set by the viewer that is running. */
    public static String appType = "3D";

    /** All paths end with "/". */
    public static String workingPath;
    public static String samplePath;
    public static String downloadPath;
    public static String updateDir;
    public static String apkDownloadPath;

    /**
     * Not set here; ExitAppService leaves the meeting through it when the task is removed.
     */
    public static ConferenceCommonImpl conferenceImpl;
    public static InConferenceView dialog;

    public static boolean isNetworkReady = false;
    public static boolean isEvaluated = false;
    public static boolean debugFlag = false;
    public static boolean isUpdateChecking = false;
    public static boolean isSplashDone = false;
    public static int languageCode;
    public static int launchCount;

    /**
     * Created on first use by getRequestQueue.
     */
    private static RequestQueue requestQueue;

    public boolean isFirstLaunch = true;
    public boolean isMeetingActive = false;
    public boolean isSplashShown = false;
    public boolean isAutoUpdateAllowed = true;

    /**
     * Version strings offered by the update check; empty means nothing is offered.
     */
    public String latestVersion = "";
    public String latestSize = "0";
    public String latestPath = "";
    public String latestDescription = "";
    public String pluginVersion = "";
    public String pluginSize = "";
    public String pluginPath = "";
    public String pluginDescription = "";

    private static final String KEY_AUTO_UPDATE = "autoUpdate";

    /**
     * Cleared by the destroy callback when that activity is destroyed, so a destroyed viewer is
     * never returned.
     */
    private ASViewActivity topActivity;
    /**
     * The stack holds each registered activity once, newest on top, and the map keys them by tag.
     * registerActivity keeps the two in step, and the destroy callback removes from both.
     */
    private final Stack<Activity> activityStack = new Stack<Activity>();
    private final Map<String, Activity> activities = new HashMap<String, Activity>();

    private ViewConfig userInfo;
    private final SViewSettings appConfig = new SViewSettings();
    private SampleFileManager fileManager;

    private List<CTPictureBean> pictureListU = new ArrayList<CTPictureBean>();
    private List<CTPictureBean> pictureListW = new ArrayList<CTPictureBean>();
    private List<CTPictureBean> pictureListX = new ArrayList<CTPictureBean>();
    private List<DraftInfoBean> draftList = new ArrayList<DraftInfoBean>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        // Set first so UIHelper toasts and measuring hints have a context from here on.
        UIHelper.setDefaultContext(appContext);
        // Its scene settings read the preferences through appContext.
        userInfo = new ViewConfig();

        // The frame's config is the one the viewer and SViewFrame read; the SDK is pointed at it.
        SViewConfig config = SViewFrame.getSViewConfig();
        // The same config object is handed to the SDK and then filled, so both see the setters
        // below.
        SView.setConfig(config);
        config.setApplication(this);
        config.setAppName(appDisplayName);
        config.setAssertDataPath("SViewData");
        // With an SD root of R/, workingPath is R/SView/, samplePath R/SView/sample/, downloadPath
        // R/SView/sample/download/, updateDir R/SView/update/ and apkDownloadPath
        // R/SView/update/apk/.
        workingPath = SDCardHelper.getSDRootDir() + appDisplayName + File.separator;
        config.setWorkingPath(workingPath);
        samplePath = workingPath + "sample" + File.separator;
        downloadPath = samplePath + "download" + File.separator;
        updateDir = workingPath + "update" + File.separator;
        apkDownloadPath = updateDir + "apk" + File.separator;
        // mkdirs makes the whole chain, including the working and sample folders; the update
        // folders are not made here.
        new File(downloadPath).mkdirs();
        SViewFrame.initGraphics(this);

        // Read from a different preferences file than the launch count and the auto-update switch.
        isEvaluated = getSharedPreferences(PrefKeys.FIRST_PREF_NAME, MODE_PRIVATE).getBoolean("isEvaluated", false);

        // Only the destroy callback does work. It drops the activity from the stack, the map and
        // topActivity, so exitApp does not hold or finish a destroyed activity again.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activityStack.remove(activity);
                // Removing through the map's values drops one entry holding the activity, so an
                // activity registered under two tags keeps the other one.
                activities.values().remove(activity);
                if (activity == topActivity) {
                    topActivity = null;
                }
            }
        });

        CrashReport.init(this);
    }

    public static SApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Synchronized so concurrent first calls build a single queue. It needs appContext, so it must
     * not be called before onCreate. start launches the queue's dispatcher threads.
     */
    public static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = new RequestQueue(new DiskBasedCache(new File(appContext.getCacheDir(), "volley")),
                    new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        return requestQueue;
    }

    public static boolean isActivityOnTop(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Since Android 5.0, getRunningTasks reports only the caller's own tasks. The comparison
        // is against the fully qualified class name.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty()) {
            return false;
        }
        ComponentName top = tasks.get(0).topActivity;
        return top != null && top.getClassName().equals(className);
    }

    public ASViewActivity getTopActivity() {
        return topActivity;
    }

    public void setTopActivity(ASViewActivity activity) {
        this.topActivity = activity;
    }

    public ASViewActivity getMainActivity() {
        return topActivity;
    }

    public void registerActivity(String tag, Activity activity) {
        // Re-registering a tag with a new activity drops the old one from the stack without
        // finishing it. Registering the same activity again does not push it twice.
        Activity old = activities.put(tag, activity);
        if (old != null && old != activity) {
            activityStack.remove(old);
        }
        if (!activityStack.contains(activity)) {
            activityStack.push(activity);
        }
    }

    public Stack<Activity> getActivityStack() {
        return activityStack;
    }

    /** Finishes every registered activity and the given one. */
    public void exitApp(Activity activity) {
        // Pops newest first and skips activities already finishing; the given activity is finished
        // even if it was never registered.
        while (!activityStack.isEmpty()) {
            Activity a = activityStack.pop();
            if (a != null && !a.isFinishing()) {
                a.finish();
            }
        }
        activities.clear();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public ViewConfig getUserInfo() {
        return userInfo;
    }

    public SViewSettings getAppConfig() {
        return appConfig;
    }

    public synchronized SampleFileManager getFileManager() {
        if (fileManager == null) {
            fileManager = new SampleFileManager();
        }
        return fileManager;
    }

    public String getAppPath() {
        return workingPath;
    }

    /**
     * Counts the launches in the "SView" preferences; on the first one the sample models in the
     * assets are copied to the sample folder.
     */
    public void checkLaunchCount() {
        // Each call adds one, so it belongs once per launch. The first call reads 0, copies the
        // samples, then stores 1; the next call stores 2. commit writes before it returns.
        SharedPreferences prefs = getSharedPreferences(PrefKeys.PREFS_NAME, MODE_PRIVATE);
        int count = prefs.getInt(PrefKeys.KEY_LANUCH_COUNT, 0);
        if (count == 0) {
            getFileManager().copyAssetsTo(new File(samplePath));
        }
        prefs.edit().putInt(PrefKeys.KEY_LANUCH_COUNT, count + 1).commit();
        appConfig.setLaunchCount(count + 1);
    }

    public int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.Err(e);
            // 0 stands for an unknown version code.
            return 0;
        }
    }

    private String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // null here makes any non-empty offered version count as an update.
            return null;
        }
    }

    /**
     * True for large and xlarge screen layouts. Unlike UIHelper.isPad, this uses the size class,
     * not the measured diagonal.
     */
    public boolean isTablet() {
        return (getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public boolean hasLatestUpdate() {
        // Only equality is tested, so any non-empty string other than the installed name counts,
        // whether higher or lower.
        return !TextUtils.isEmpty(latestVersion) && !latestVersion.equals(getVersionName());
    }

    public boolean hasPluginUpdate() {
        return !TextUtils.isEmpty(pluginVersion) && !pluginVersion.equals(getVersionName());
    }

    /** -1: no update; 1: the plugin version is offered; 0: the latest version is offered. */
    public int getUpdateState() {
        // The plugin offer wins. With pluginVersion empty and latestVersion 2.0 against an
        // installed 1.0, the result is 0; with both empty, it is -1.
        if (hasPluginUpdate()) {
            return 1;
        }
        return hasLatestUpdate() ? 0 : -1;
    }

    public int getPluginUpdateState() {
        return getUpdateState();
    }

    public boolean isAutoUpdateEnabled() {
        // Defaults to on until setAutoUpdateEnabled stores a value.
        return getSharedPreferences(PrefKeys.PREFS_NAME, MODE_PRIVATE).getBoolean(KEY_AUTO_UPDATE, true);
    }

    public void setAutoUpdateEnabled(boolean enabled) {
        getSharedPreferences(PrefKeys.PREFS_NAME, MODE_PRIVATE).edit().putBoolean(KEY_AUTO_UPDATE, enabled).commit();
    }

    public List<CTPictureBean> getPictureListU() {
        // The getters hand out the held lists themselves, so every caller sees changes made by any
        // caller; the setters replace the list.
        return pictureListU;
    }

    public void setPictureListU(List<CTPictureBean> list) {
        this.pictureListU = list;
    }

    public List<CTPictureBean> getPictureListW() {
        return pictureListW;
    }

    public void setPictureListW(List<CTPictureBean> list) {
        this.pictureListW = list;
    }

    public List<CTPictureBean> getPictureListX() {
        return pictureListX;
    }

    public void setPictureListX(List<CTPictureBean> list) {
        this.pictureListX = list;
    }

    public List<DraftInfoBean> getDraftList() {
        return draftList;
    }

    public void setDraftList(List<DraftInfoBean> list) {
        this.draftList = list;
    }
}
