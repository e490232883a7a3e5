/*
 * Starts ASViewActivity the way the app does, with SApplication.appDisplayName as the action and
 * the model path as data, then checks what the viewer shows or refuses. The cases are the bars
 * with no model, a refused licence that still copies and records the file, a missing file, and
 * voice commands reaching their gates. startViewer saves a signed-in user before creating the
 * activity, then idles the main looper for 600 ms after setup. file() writes models under target
 * so their paths stay as given. The server starts once per class, and uncaught exceptions on any
 * thread are printed by a default handler.
 */
package ht.sview.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import ht.svbase.base.LicenseManager;
import ht.svbase.views.SView;
import ht.svbase.views.SViewEvent;
import ht.svbase.views.SViewListener;
import ht.sview.ASViewActivity;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.bean.DownLoadModelBean;
import ht.sview.db.DownloadDao;
import ht.sview.util.PrefUtils;
import server.StubServer;

/**
 * The 3D viewer as the splash screen and the home lists start it (ASViewActivity with the app's
 * own action and the model as data), with the native engine stood in for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ViewerStartTest {

    /**
     * ASCII STL with two solids, base and pin, each with one facet; the licence test writes it as
     * pump.stl and expects the copy under sample/download/pump.
     */
    private static final String TWO_PARTS = "solid base\n"
            + " facet normal 0 0 1\n  outer loop\n   vertex 0 0 0\n   vertex 10 0 0\n   vertex 0 10 0\n"
            + "  endloop\n endfacet\n"
            + "endsolid base\n"
            + "solid pin\n"
            + " facet normal 1 0 0\n  outer loop\n   vertex 4 4 0\n   vertex 4 6 0\n   vertex 4 5 20\n"
            + "  endloop\n endfacet\n"
            + "endsolid pin\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startServer() {
        StubServer.start();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
    }

    /** The viewer as the splash screen opens it, for a signed-in user. */
    private ASViewActivity startViewer(Uri model) {
        // The online id is saved before the activity is built, so the viewer finds a signed-in
        // user from its first lifecycle step.
        PrefUtils.saveOnlineId(RuntimeEnvironment.getApplication(), "1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ASViewActivity.class);
        intent.setAction(SApplication.appDisplayName);
        intent.setData(model);
        // setup() runs create, start and resume; the 600 ms idle then runs delayed main-thread
        // work, so the bars and posted tasks are in place before a test reads them.
        ASViewActivity viewer = Robolectric.buildActivity(ASViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return viewer;
    }

    /**
     * Sends a down and an up at (1,1) with one timestamp through dispatchTouchEvent, so both touch
     * listeners and the click raised on ACTION_UP are reached.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * A model outside the app's folders. Not under the test's temp folder: under Robolectric that
     * path holds "/external", which TransePathUtil rewrites to the external storage folder.
     */
    private File file(String name, String text) throws Exception {
        // Each call creates a new directory under target with the prefix viewer. deleteOnExit runs
        // in reverse order of registration, so the file is removed before its directory, which can
        // then go too.
        File dir = Files.createTempDirectory(new File("target").getAbsoluteFile().toPath(), "viewer").toFile();
        dir.deleteOnExit();
        File f = new File(dir, name);
        f.deleteOnExit();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.US_ASCII));
        return f;
    }

    @Test
    public void viewerOpensWithItsBarsAndEveryButtonAsksForAModel() {
        ASViewActivity viewer = startViewer(null);
        String openFirst = viewer.getString(R.string.openmodelfirst);

        assertNotNull(viewer.getTitleBar().getContainer());
        assertEquals(View.VISIBLE, viewer.getQuickBar().getContainer().getVisibility());
        assertNotNull(viewer.getCommandBar().getContainer());
        assertNull(viewer.sview.getRootModel());

        tap(viewer.findViewById(R.id.sview_modelbar_home));
        assertEquals(openFirst, ShadowToast.getTextOfLatestToast());
        // Clearing the toast record ensures the second assertion sees the toast from the second
        // tap, not the first.
        ShadowToast.reset();
        tap(viewer.findViewById(R.id.sview_notedialog_modelinfo));
        assertEquals(openFirst, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openFromTheIntentIsRecordedButTheRefusedLicenceOpensNothing() throws Throwable {
        File model = file("pump.stl", TWO_PARTS);
        // The result is set to an error before start. The loop waits, up to 5 s, until the licence
        // check overwrites it, then idles the looper so the refusal is handled on the main thread.
        LicenseManager.verify_result = LicenseManager.CHECKSTATE_UNKNOWNERROR;
        ASViewActivity viewer = startViewer(Uri.parse(model.getPath()));
        final List<Integer> events = new ArrayList<Integer>();
        viewer.sview.addListener(new SViewListener() {
            @Override
            public void onHandle(SView view, SViewEvent event) {
                events.add(event.getMsg());
            }
        });
        long end = System.currentTimeMillis() + 5000;
        while (LicenseManager.verify_result == LicenseManager.CHECKSTATE_UNKNOWNERROR
                && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();

        // Refused: nothing opens, no open event.
        assertNull(viewer.sview.getRootModel());
        // The listener is added after start, so the empty list means that no message arrived after
        // the refusal was handled.
        assertTrue(events.isEmpty());
        TextView title = viewer.getTitleBar().titleName;
        // The title names the file even though no model opened.
        assertEquals("SView - pump.stl", title.getText().toString());
        // The file was copied into the local models and recorded there.
        String copy = SApplication.workingPath + "sample/download/pump/pump.stl";
        DownLoadModelBean record = new DownloadDao(viewer).getByFilePath(copy);
        assertNotNull(record);
    }

    @Test
    public void aFileThatDoesNotExistOpensNothing() throws Exception {
        File ghost = new File(folder.getRoot(), "ghost.stl");
        ASViewActivity viewer = startViewer(Uri.parse(ghost.getPath()));
        // A short sleep and idle give any background open work time to finish before checking that
        // neither a model nor a local copy exists.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(viewer.sview.getRootModel());
        assertFalse(new File(SApplication.workingPath + "sample/download/ghost/ghost.stl").exists());
    }

    @Test
    public void voiceCommandsReachTheirJobsAsFarAsTheGatesAllow() {
        // No model is opened; getSpeech receives the recognised text directly.
        ASViewActivity viewer = startViewer(null);

        // Measuring is a VIP job: the server stand-in grants no VIP, so the gate answers.
        viewer.getSpeech("测量");
        assertEquals(viewer.getString(R.string.buyVip), ShadowToast.getTextOfLatestToast());
        // An animation needs the model's animation file; with none, the player says so.
        ShadowToast.reset();
        viewer.getSpeech("动画");
        assertEquals(viewer.getString(R.string.noanifile), ShadowToast.getTextOfLatestToast());
    }
}
