/*
 * Checks ESelector's drag behaviour on a real SView in a Robolectric activity. The listener
 * records the selection point of each event and returns a flag the test flips, switching between
 * the crosshair following the drag and staying where it is.
 */
package ht.svbase.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ht.svbase.views.SView;

/**
 * Precise selection: the crosshair follows the finger's movement unless the listener takes the
 * touch, and the listener always sees the crosshair position.
 */
@RunWith(RobolectricTestRunner.class)
public class ESelectorTest {

    /**
     * A touch event at the given point, with down time and event time both now and no meta state.
     */
    private static MotionEvent event(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, x, y, 0);
    }

    @Test
    public void crosshairMovesByTheDragAndIsReportedToTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SView sView = new SView(activity);
        ESelector selector = new ESelector(sView);
        final float[] seen = new float[2];
        final boolean[] consume = {false};
        selector.setOnListener(new ESelector.onListener() {
            @Override
            public boolean onHandle(Object sender, ESelector.ESelectorEvent event) {
                seen[0] = event.getSelX();
                seen[1] = event.getSelY();
                return consume[0];
            }
        });
        // The view and the selector are both laid out 400 by 400 after show(), so the crosshair
        // starts centred at x 200.
        sView.layout(0, 0, 400, 400);
        selector.show();
        selector.layout(0, 0, 400, 400);
        float startX = selector.getSelX();
        float startY = selector.getSelY();
        assertEquals(200, startX, 0.001);

        // The DOWN at (300, 300) only sets the reference point; the crosshair moves by the
        // finger's offset, not to the finger.
        assertTrue(selector.onTouchEvent(event(MotionEvent.ACTION_DOWN, 300, 300)));
        selector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 310, 280));
        // The move to (310, 280) is a delta of +10 and -20 from the down point, so x goes from 200
        // to 210.
        assertEquals(startX + 10, selector.getSelX(), 0.001);
        assertEquals(startY - 20, selector.getSelY(), 0.001);

        // A touch the listener takes leaves the crosshair where it is.
        consume[0] = true;
        // The delta of +40 and +70 is ignored, yet the listener still sees the crosshair at its
        // last position.
        selector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 350, 350));
        assertEquals(startX + 10, seen[0], 0.001);
        assertEquals(startY - 20, seen[1], 0.001);
        assertEquals(startX + 10, selector.getSelX(), 0.001);
    }
}
