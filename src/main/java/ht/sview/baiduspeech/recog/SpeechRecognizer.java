/*
 * Drives a tap-to-talk recognizer from a microphone icon: each click toggles between an idle state
 * and a listening state, shows or hides two layouts, plays a sound and starts or stops a pulsing
 * of the icon. The constructor wires the parts in order: a setup call given the activity, click
 * handling, the sound player, the params provider, a main-thread handler, and the recognizer with
 * its listener. startRecognition merges saved preferences with fixed overrides before starting.
 * The int state drives both toggleRecognition and updateViewForState, and release ends the
 * recognizer when the owner is done.
 */
package ht.sview.baiduspeech.recog;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.aip.asrwakeup3.uiasr.b.d_2;
import com.baidu.aip.asrwakeup3.uiasr.b.e_2;

import ht.sview.R;
import ht.sview.util.SoundPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class SpeechRecognizer implements com.baidu.aip.asrwakeup3.a.c.a_2 {

    private static final String TAG = "SpeechActivity";
    /**
     * 2 is idle, 8001 is set right after a start, and 2 to 6 can also arrive through
     * handleRecogMessage. toggleRecognition treats each of 3, 4, 5, 6 and 8001 as active.
     */
    protected int state;

    /**
     * Read in the constructor to pick the params provider and decide whether recognizer.a(d_2.a())
     * runs, and passed along with each start in startRecognition.
     */
    boolean offlineMode = false; // true 离线，false 在线

    private LinearLayout recogLayout;
    private LinearLayout hintLayout;

    private final SoundPlayer soundPlayer;
    private com.baidu.aip.asrwakeup3.uiasr.b.b_2 paramsProvider;

    private ImageView micImage;
    private com.baidu.aip.asrwakeup3.a.c.b_2 recognizer;
    private Activity activity;

    private final AlphaAnimation fadeIn;
    private final AlphaAnimation fadeOut;
    /**
     * Set false when pulsing starts and true on return to idle. Only fadeIn's end checks it, so a
     * stop takes effect after the current fade-in.
     */
    boolean animationStopped;
    /**
     * Length of each fade in ms; one full dim-and-brighten pulse takes twice this, 2000 ms.
     */
    private long animationDuration = 1000;
    private PopupWindow speechPopup;
    private TextView speakingText;
    private TextView speekedText;


    public SpeechRecognizer(Activity activity, ImageView micImage, LinearLayout recogLayout, LinearLayout hintLayout) {
        this.activity = activity;
        this.micImage = micImage;
        this.recogLayout = recogLayout;
        this.hintLayout = hintLayout;

        com.baidu.aip.asrwakeup3.a.a.b_2.a(activity);
        // init() uses activity and micImage, so it must come after both are assigned. It also sets
        // state to 2.
        init();

        soundPlayer = SoundPlayer.getInstance(activity);

        // offlineMode still has its initial false here, so e_2 is chosen; the same flag decides
        // the d_2 call below.
        if (offlineMode) {
            paramsProvider = new d_2();
        } else {
            paramsProvider = new e_2();
        }
        paramsProvider.a(this.activity);

        // A Handler built with no arguments binds to the looper of the constructing thread, so
        // this object must be built on the main thread. Every message is posted to the default
        // EventBus as msg.obj.toString(), so senders must set obj.
        uiHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                EventBus.getDefault().post(msg.obj.toString());
            }
        };
        // uiHandler is assigned before this call and before the listener below, because both
        // receive it.
        com.baidu.aip.asrwakeup3.a.d.b_2.a(uiHandler);

        com.baidu.aip.asrwakeup3.a.c.a.c_2 listener = new com.baidu.aip.asrwakeup3.a.c.a.c_2(uiHandler);
        recognizer = new com.baidu.aip.asrwakeup3.a.c.b_2(this.activity, listener);
        // 初始化离线模式的前后参数
        if (offlineMode) {
            recognizer.a(d_2.a());
        }


        // 麦克风图标的渐隐渐显动画

        fadeIn = new AlphaAnimation(0.1f, 1.0f);
        fadeIn.setDuration(animationDuration);
        fadeOut = new AlphaAnimation(1.0f, 0.1f);
        fadeOut.setDuration(animationDuration);

        // Each animation restarts the other when it ends. fadeIn hands over to fadeOut only while
        // animationStopped is false, but fadeOut always hands over to fadeIn, so the loop can only
        // break at the end of a fade-in.
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                if (!animationStopped)
                    micImage.startAnimation(fadeOut);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        fadeOut.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationEnd(Animation animation) {
                micImage.startAnimation(fadeIn);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
    }


    /**
     * Builds a focusable popup that closes on an outside touch and keeps references to its two
     * text views. Each call replaces the popup and both views.
     */
    private void showPopup(){
        // 初始化PopupWindow
        View contentView = LayoutInflater.from(activity).inflate(R.layout.speech_popu, null);
        speechPopup = new PopupWindow(contentView, WRAP_CONTENT, WRAP_CONTENT, true);
        speakingText = (TextView) contentView.findViewById(R.id.speeking);
        speekedText = (TextView) contentView.findViewById(R.id.speeked);
        speechPopup.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.umeng_socialize_share_transparent_corner));
        speechPopup.setFocusable(true);
        speechPopup.setOutsideTouchable(true); // 设置同意在外点击消失
        speechPopup.setFocusable(true);
        speechPopup.update();
    }
    /**
     * 读取识别配置资源，并设置图标的点击事件。
     */
    protected void init() {
        try {
            InputStream is = activity.getResources().openRawResource(R.raw.online_recog);
            byte[] buffer = new byte[is.available()];
            is.read(buffer);

        } catch (IOException e) {
            e.printStackTrace();
        }
        // Starts in the idle state so that the first click begins recognition.
        state = 2;

        // 点击事件，触发 start stop cancel
        micImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleRecognition();
            }
        });
    }

    /**
     * From idle (2) it shows both layouts, plays sound 1, starts recognition, marks 8001 and
     * starts the pulse. From any active state it cancels and then finishes the recognizer, hides
     * the layouts, returns to 2, plays the same sound and stops the pulse. In any other state a
     * click does nothing.
     */
    public void toggleRecognition(){
        switch (state) {
            case 2:
                recogLayout.setVisibility(View.VISIBLE);
                hintLayout.setVisibility(View.VISIBLE);
                soundPlayer.play(1);

                startRecognition();
                // The state is set only after startRecognition returns, so if that call throws,
                // the state stays 2 and the next click tries to start again.
                state = 8001;
                updateViewForState();
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 8001:
                cancelRecognition();
                finishRecognition();
                recogLayout.setVisibility(View.GONE);
                hintLayout.setVisibility(View.GONE);
                state = 2;
                soundPlayer.play(1);
                updateViewForState();
                break;
            default:
                break;
        }
    }

    private Handler uiHandler;

    /**
     * 此处再次封装了一个回调的处理方法。
     *
     * @param msg
     */
    protected void handleRecogMessage(Message msg) {
        // 查看其 回调的状态
        switch (msg.what) {
            // Callback codes 2 to 6 become the new state unchanged. For example, what=4 sets state
            // 4 and keeps the icon pulsing, while what=2 returns to idle and stops the pulse.
            case 2:
            case 3:
            case 4:
            case 5:
                // 把状态改变了
                state = msg.what;
                updateViewForState();
                break;
            case 6: // 中间过程的无视。
                if (msg.arg2 == 1) {  //识别结束，并且有请求

                }
                // State 6 is stored like the others, but updateViewForState has no case for it, so
                // the icon keeps whatever animation it had.
                state = msg.what;
                updateViewForState();
                break;
            default:
                break;
        }
    }

    /**
     * Maps the state to the icon: 2 stops the pulse, 3 to 5 and 8001 restart it from fadeOut, and
     * 6 or any other value leaves the icon as it is.
     */
    private void updateViewForState() {
        switch (state) {
            case 2:
                animationStopped = true;
                // The flag is set before the animation is cleared so that the fadeIn listener
                // won't begin another cycle.
                stopAnimation(micImage);
                break;
            case 3:
            case 4:
            case 5:
            case 8001:
                animationStopped = false;
                micImage.startAnimation(fadeOut);
                break;
            default:
                break;
        }
    }

    private void stopAnimation(final ImageView view) {
        // runOnUiThread clears the animation at once when called on the main thread and posts the
        // clear otherwise.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.clearAnimation();
            }
        });

    }

    /**
     * One REVERSE cycle dims the view over 750 ms and the next brightens it over 750 ms, repeating
     * without end.
     */
    private void startBlinkAnimation(ImageView view) {
        Animation animation = new AlphaAnimation(1, 0);
        animation.setDuration(750);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        view.setAnimation(animation);
    }


    /**
     * Reads the app's default SharedPreferences and lets the provider chosen in the constructor
     * turn them into the start map.
     */
    protected Map<String, Object> getParams() {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        return paramsProvider.a(sp);
    }


    protected void startRecognition() {
        // 获得参数 ， 设置的start参数，
        Map<String, Object> params = getParams();

        // The log is written before the two puts below, so it doesn't show those overrides.
        Log.i(TAG, "设置的start输入参数：" + params);
        // params 可以手动填入用户的参数。

        params.put("vad.endpoint-timeout", 0); // 长语音

        // Both puts need getParams() to return a modifiable map, and they replace any same keys
        // that came from preferences.
        params.put("pid", 15363);

        // Before the recognizer starts, the map is handed to a c_2 built with the application
        // context, a main-thread handler and offlineMode. When that handler gets what 100, it
        // calls a() on the c_2 carried in msg.obj while holding its lock.
        new com.baidu.aip.asrwakeup3.a.b.c_2(activity.getApplicationContext(), new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 100) {
                    com.baidu.aip.asrwakeup3.a.b.c_2 paramCheck = (com.baidu.aip.asrwakeup3.a.b.c_2) msg.obj;
                    synchronized (paramCheck) {
                        paramCheck.a();
                    }
                }
            }
        }, offlineMode).a(params);

        // Starts the recognizer with the same map, overrides included.
        recognizer.b(params);
    }

    protected void cancelRecognition() {
        recognizer.a();
    }

    protected void finishRecognition() {
        recognizer.b();
    }

    /**
     * 销毁时需要释放识别资源。
     */
    public void release() {
        recognizer.c();
        Log.i(TAG, "onDestory");
    }

}
