/*
 * Drives UIHelper's static hint handler with Measure codes and checks a bar layout and a text view
 * that the test registers. A message sent from a worker thread is handled only once the main
 * looper is idled, so the handler runs on the main thread.
 */
package ht.svbase.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ht.svbase.measure.Measure;

/**
 * The measure tools send Measure's hint codes to UIHelper.mHandler, also from worker threads.
 */
@RunWith(RobolectricTestRunner.class)
public class UIHelperTest {

    @Test
    public void hintCodesShowTheirHintAndCancelHidesIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UIHelper.setDefaultContext(activity);
        FrameLayout bar = new FrameLayout(activity);
        // Starts hidden so the later check shows the hint code made it visible.
        bar.setVisibility(View.GONE);
        TextView text = new TextView(activity);
        UIHelper.setTextContentLayout(bar);
        UIHelper.setToastByTextView(text);

        // Sends from another thread, as the measure tools may; join makes sure the message is
        // queued before idling.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SECOND_SHAPE_FACE);
            }
        });
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Select the second face", text.getText().toString());

        // A second code replaces the hint text in the same view.
        UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHOW_RESULT);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Tap where the result should be shown", text.getText().toString());

        // The cancel code hides the bar again.
        UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void notNullRejectsNullsAndEmptyStrings() {
        // Varargs: a null among the arguments, or an empty string, gives false.
        assertEquals(true, UIHelper.notNull("6.1", 1));
        assertEquals(false, UIHelper.notNull("a", null));
        assertEquals(false, UIHelper.notNull(""));
    }
}
