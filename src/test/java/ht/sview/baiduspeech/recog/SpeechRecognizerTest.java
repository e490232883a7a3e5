package ht.sview.baiduspeech.recog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Voice commands: a tap on the microphone starts recognition, and the text the recogniser hears
 * is posted on the EventBus, where the viewer (ASViewActivity.getSpeech) runs it as a command.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechRecognizerTest {

    private String heard;

    @Subscribe
    public void onSpeech(String text) {
        heard = text;
    }

    @Test
    public void heardTextIsPostedAsVoiceCommand() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        ImageView mic = new ImageView(activity);
        LinearLayout recogLayout = new LinearLayout(activity);
        LinearLayout hintLayout = new LinearLayout(activity);
        // Hidden first, so the assert after the tap proves that the tap showed it.
        hintLayout.setVisibility(View.GONE);
        SpeechRecognizer recognizer = new SpeechRecognizer(activity, mic, recogLayout, hintLayout);
        EventBus.getDefault().register(this);
        try {
            mic.performClick();
            assertEquals(View.VISIBLE, hintLayout.getVisibility());

            com.baidu.aip.asrwakeup3.a.c.b_2.input("爆炸");
            // The microphone keeps pulsing while it listens, so the looper never goes idle: run
            // queued tasks one by one until the result has gone through.
            for (int i = 0; i < 50 && heard == null; i++) {
                // 50 tasks cap the wait, so a lost result fails the assert instead of hanging the
                // test.
                shadowOf(Looper.getMainLooper()).runOneTask();
            }

            assertEquals("爆炸", heard);
        } finally {
            // In finally, so the process-wide bus never keeps this test object registered after a
            // failure.
            EventBus.getDefault().unregister(this);
            recognizer.release();
        }
    }
}
