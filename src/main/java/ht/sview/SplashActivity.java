/*
 * Shows a fullscreen splash screen, then either forwards an incoming link or runs startup work
 * before choosing the next screen. In onCreate, a launch URI is routed at once and the activity
 * finishes; without one, initTask calls checkLaunchCount on a background thread while copyListener
 * drives the progress bar. When the task ends, checkYYB either routes through the link SDK or
 * falls back to decideNextPage. That method reads the stored launch count and posts a delayed
 * message, and the handler turns it into the meeting screen or the guide page. routedByLink is
 * shared across these steps so a routed launch does not also open the main screen.
 */
package ht.sview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.magicwindow.MLinkAPIFactory;
import cn.magicwindow.MWConfiguration;
import cn.magicwindow.MagicWindowSDK;
import cn.magicwindow.Session;
import cn.magicwindow.mlink.YYBCallback;
import cn.magicwindow.mlink.annotation.MLinkDefaultRouter;

import com.async.task.compat.BackgroundTask;
import com.umeng.commonsdk.UMConfigure;

import ht.svbase.util.Log;
import ht.sview.util.AnalyticsHelper;
import ht.sview.util.PrefUtils;
import ht.sview.widget.NumberProgressBar;

@SuppressLint("HandlerLeak")
@MLinkDefaultRouter
public class SplashActivity extends BaseActivity {

    private Uri launchUri;
    /**
     * Set true once the link SDK or a URI has already handled navigation; launchMeetingActivity
     * reads it and then only finishes instead of starting ASViewActivity.
     */
    private boolean routedByLink = false;

    NumberProgressBar progressBar;

    /**
     * These message codes are the only two cases handleMessage acts on, so they must stay
     * distinct.
     */
    private final int mainMessage = 1000;
    private final int guideMessage = 1001;
    private final long delayMillis = 1000;
    private int launchCount = 0;

    /**
     * Created as a field during activity construction, so it binds to the main thread's looper and
     * its callbacks can start activities and finish.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case mainMessage: {
                    launchMeetingActivity();
                    break;
                }

                case guideMessage: {
                    showGuidePage();
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };

    private Intent launchIntent = null;

    BackgroundTask<Void, Integer, Void> initTask = new BackgroundTask<Void, Integer, Void>() {

        // Filled by onStart and used as the divisor in onProgress, so a nonzero count must arrive
        // before any progress call.
        private int total = 0;

        SampleFileManager.CopyListener copyListener = new SampleFileManager.CopyListener() {
            @Override
            public void onStart(int count, int progress) {
                total = count;
            }

            @Override
            public void onProgress(int current, int progress) {
                // Converts a file index to a percentage with integer division, e.g. current 3 of
                // total 12 publishes 25, and 5 of 12 publishes 41.
                publishProgress(current * 100 / total);
            }

            @Override
            public void onFinished() {

            }
        };

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
                // The listener is attached only when the layout provided a progress bar, so
                // without one no copy progress is published.
                SApplication.getInstance().getFileManager().setListener(copyListener);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread; any progress it causes reaches the UI through copyListener
            // and onProgressUpdate.
            SApplication.getInstance().checkLaunchCount();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            // onFailed continues the normal startup through decideNextPage; onSuccess means the
            // SDK took over, so no delayed message is posted and the splash just closes.
            MLinkAPIFactory.createAPI(SplashActivity.this).checkYYB(SplashActivity.this, new YYBCallback() {
                @Override
                public void onFailed(Context context) {
                    decideNextPage();
                }

                @Override
                public void onSuccess() {
                    routedByLink = true;
                    finish();
                }
            });
            // Drops the task's own reference to the listener once the work has completed.
            copyListener = null;
        }

        protected void updateProgress(Integer... values) {
            super.onProgressUpdate(values);
            if (progressBar != null)
                progressBar.setProgress(values[0]);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //get rid of titlebar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title request and fullscreen flags come before setContentView, because window
        // features must be requested before content is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.sview_activity_splash);

        UMConfigure.setLogEnabled(true);
        MLinkAPIFactory.createAPI(SplashActivity.this).registerWithAnnotation(this);
        MLinkAPIFactory.createAPI(SplashActivity.this).deferredRouter();
        // Create configuration instance
        MWConfiguration config = new MWConfiguration(this);
        // Set debug mode to get detailed log
        config.setLogEnable(true);
        // Init SDK by configuration
        MagicWindowSDK.initSDK(config);

        progressBar = (NumberProgressBar) findViewById(R.id.copyfile_progressBar);

        launchIntent = getIntent();
        launchUri = getIntent().getData();
        if (launchUri != null) {
            Log.e("splashActivity -> uri->", launchUri.toString());
            // A URI with a host is passed to the SDK router, while a host-less URI is read
            // directly for its num, pwd and name query values as meeting extras.
            if (!TextUtils.isEmpty(launchUri.getHost())) {
                Log.e("splashActivity -> uri->Host-> ", launchUri.getHost());
                // Router auto.
                MLinkAPIFactory.createAPI(this).router(this, launchUri);
            } else {
                Intent intent = new Intent(this, ASViewActivity.class);
                intent.putExtra("meetingId", launchUri.getQueryParameter("num"));
                intent.putExtra("meetingPwd", launchUri.getQueryParameter("pwd"));
                intent.putExtra("meetingName", launchUri.getQueryParameter("name"));
                startActivity(intent);
            }
            // Both link branches finish immediately, so initTask never runs for a link launch.
            routedByLink = true;
            finish();
        } else {
            initTask.execute();
        }
    }

    private void decideNextPage() {
        //检测是不是第一次打开，如果不是第一次就直接go去参加会议
        SharedPreferences preferences = getSharedPreferences("first_pref",
                MODE_PRIVATE);
        // The stored count defaults to the field's current value, 0 on a fresh start. A stored 0
        // or 1 leads to the guide page, which adds one, so the third launch reaches the main
        // screen.
        launchCount = preferences.getInt("isFirstIn", launchCount);
        if (launchCount >= 2) {
            handler.sendEmptyMessageDelayed(mainMessage, delayMillis);
            return;
        } else {
            handler.sendEmptyMessageDelayed(guideMessage, delayMillis);
            return;
        }
    }

    private void launchMeetingActivity() {
        PrefUtils.getOnlineId(this);
        if (routedByLink == false) {
            Intent intent = new Intent(SplashActivity.this, ASViewActivity.class);
            intent.setAction(SApplication.appDisplayName);
            // Meeting extras are copied only when the num parameter is non-empty; otherwise
            // ASViewActivity starts with just the action set.
            Uri uri = launchIntent.getData();
            if (uri != null) {
                String id = uri.getQueryParameter("num");
                String pwd = uri.getQueryParameter("pwd");
                String name = uri.getQueryParameter("name");
                if (!TextUtils.isEmpty(id)) {
                    intent.putExtra("meetingId", id);
                    intent.putExtra("meetingPwd", pwd);
                    intent.putExtra("meetingName", name);
                }
            }
            startActivity(intent);
        }
        // Finishes in every case so the splash does not stay on the back stack.
        finish();
    }

    private void showGuidePage() {
        // 记录启动次数+1
        SharedPreferences preferences = getSharedPreferences("first_pref", MODE_PRIVATE);
        Editor editor = preferences.edit();
        // commit writes synchronously, so the incremented count is stored before this activity
        // finishes.
        editor.putInt("isFirstIn", preferences.getInt("isFirstIn", 0) + 1);
        editor.commit();
        Intent intent = new Intent(this, GuidePageActivity.class);
        // The guide activity starts only when there is no launch URI; either way the splash
        // finishes.
        if (launchUri != null) {
            Log.e("goGuide", launchUri.toString());
        } else {
            startActivity(intent);
        }
        finish();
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

    @Override
    protected void onResume() {
        // Session Resume
        Session.onResume(this);
        // Session tracking is notified before the superclass resume, and the analytics helper
        // after it.
        super.onResume();
        AnalyticsHelper.resumeTracking(this);
    }

    @Override
    protected void onPause() {
        // Session Pause
        Session.onPause(this);
        // Mirrors onResume so each resume has a matching pause for both trackers.
        super.onPause();
        AnalyticsHelper.pauseTracking(this);
    }
    private final String TAG = "SplashActivity";
}
