/*
 * Feeds synthetic one- and two-finger MotionEvents into the viewer's native 3D view, then reads
 * back the camera direction and the shapes' screen positions to check rotating, pinch-zooming and
 * panning. Each test first calls open, which builds a ToolsViewer on the two-part model and keeps
 * its GL view. touch stores the gesture's down time, which later events, including those from
 * twoFingers, reuse, so a gesture must begin with touch(ACTION_DOWN). Every event is recycled
 * after dispatch and followed by ToolsViewer.idle, and the After method waits out the delayed
 * redraw before the next test.
 */
package ht.sview.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import ht.svbase.base.Vector3;
import ht.svbase.model2d.Vector2;
import ht.sview.SApplication;
import ht.sview.dialog.ToolsViewer;
import server.StubServer;

/**
 * Job 3's touch navigation: fingers on the viewer's 3D view (S3DNativeView's touch handling) move
 * the engine's camera, on a model opened from behind the licence check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ViewerTouchTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by open(); it stays null until a test calls open.
     */
    private ToolsViewer v;
    private View glView;
    /**
     * Down time of the current gesture, shared by every event in it; only touch with ACTION_DOWN
     * changes it.
     */
    private long downTime;

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    private void open() throws Throwable {
        v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
        glView = v.sview.getS3dNativeView();
    }

    @After
    public void waitForTheDelayedRedraw() throws InterruptedException {
        // S3DNativeView redraws from a timer 200 ms after the last touch.
        Thread.sleep(300);
        // Runs the redraw that the timer posted during the sleep.
        ToolsViewer.idle();
    }

    @Test
    public void oneFingerSidewaysDragRotatesTheCamera() throws Throwable {
        open();
        // A sideways drag of 80 px, from x 200 to 280, must change the camera direction by more
        // than 0.1 summed over x, y and z.
        Vector3 before = v.sview.getCameraDirection();

        touch(MotionEvent.ACTION_DOWN, 200, 300);
        touch(MotionEvent.ACTION_MOVE, 240, 300);
        touch(MotionEvent.ACTION_MOVE, 280, 300);
        touch(MotionEvent.ACTION_UP, 280, 300);

        Vector3 after = v.sview.getCameraDirection();
        assertTrue(Math.abs(after.x - before.x) + Math.abs(after.y - before.y) + Math.abs(after.z - before.z) > 0.1f);
    }

    @Test
    public void pinchZoomsAndTwoFingerDragPans() throws Throwable {
        open();
        int base = v.part(0).getID();
        int pin = v.part(1).getID();
        Vector2 base0 = v.sview.getShapeScreenPositionByShapeID(base);
        Vector2 pin0 = v.sview.getShapeScreenPositionByShapeID(pin);
        Vector3 direction = v.sview.getCameraDirection();

        // Spread two fingers about a fixed midpoint: the model grows on screen.
        touch(MotionEvent.ACTION_DOWN, 200, 300);
        // POINTER_DOWN with pointer index 1 shifted into the action: a second finger, id 1, joins
        // at (300,400) while the first stays at (200,300).
        twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 300, 300, 400);
        // Both fingers move 50 px outward on each axis about the midpoint (250,350). Their gap
        // grows from about 141 px to 283 px, a factor of 2, and the shapes' screen distance must
        // grow by more than 1.5.
        twoFingers(MotionEvent.ACTION_MOVE, 150, 250, 350, 450);
        twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 250, 350, 450);
        touch(MotionEvent.ACTION_UP, 150, 250);

        Vector2 base1 = v.sview.getShapeScreenPositionByShapeID(base);
        Vector2 pin1 = v.sview.getShapeScreenPositionByShapeID(pin);
        assertTrue(distance(base1, pin1) > 1.5f * distance(base0, pin0));

        // Drag two fingers together by (60, 40): the model follows them, without turning.
        touch(MotionEvent.ACTION_DOWN, 200, 300);
        twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 300, 300, 400);
        // Both fingers shift by (60,40) and their gap stays at about 141 px, so only panning
        // should occur; base must move by the same amount to within 2 px.
        twoFingers(MotionEvent.ACTION_MOVE, 260, 340, 360, 440);
        twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 260, 340, 360, 440);
        touch(MotionEvent.ACTION_UP, 260, 340);

        Vector2 base2 = v.sview.getShapeScreenPositionByShapeID(base);
        assertEquals(base1.x + 60, base2.x, 2f);
        assertEquals(base1.y + 40, base2.y, 2f);
        Vector3 after = v.sview.getCameraDirection();
        // The camera direction staying within 0.001 on each axis shows that the pan did not rotate
        // the view.
        assertEquals(direction.x, after.x, 0.001f);
        assertEquals(direction.y, after.y, 0.001f);
        assertEquals(direction.z, after.z, 0.001f);
    }

    private static float distance(Vector2 a, Vector2 b) {
        return (float) Math.hypot(a.x - b.x, a.y - b.y);
    }

    /**
     * Single-pointer event: ACTION_DOWN starts a new gesture by resetting downTime, and every
     * other action reuses it.
     */
    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        MotionEvent e = MotionEvent.obtain(downTime, now, action, x, y, 0);
        glView.dispatchTouchEvent(e);
        // The event is returned to the pool after dispatch; idle then runs whatever the view
        // posted to the main thread.
        e.recycle();
        ToolsViewer.idle();
    }

    /**
     * Builds a two-pointer event with ids 0 and 1 as fingers, each with pressure and size 1. The
     * arguments after the coords are metaState 0, buttonState 0, x and y precision 1, then
     * deviceId, edgeFlags, source and flags all 0.
     */
    private void twoFingers(int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        float[][] xy = { { x0, y0 }, { x1, y1 } };
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[i][0];
            coords[i].y = xy[i][1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 2, props, coords, 0, 0, 1, 1,
                0, 0, 0, 0);
        glView.dispatchTouchEvent(e);
        e.recycle();
        ToolsViewer.idle();
    }
}
