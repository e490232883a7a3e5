/*
 * Tests the public model library page of the Net tab against a stub server. A model is added to
 * the server, the library is searched for it, and the result is tapped. The download offer is
 * confirmed, and the test waits until the download table records the model. The saved bytes must
 * equal what was added, and another activity must have been started to open the model. The
 * download table is reset and frames are paced before each test. The waits advance the paused main
 * looper in 16 ms steps while real time passes for background work.
 */
package ht.sview.fragment;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.account.HomeActivity;
import ht.sview.bean.DownLoadModelBean;
import ht.sview.db.DownloadDao;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Net tab, public model library (NetFileFragment, page 0 of NetMainFragment): a search lists the
 * server's models; tapping one and confirming downloads it, records it and opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class NetModelLibraryTest {

    private static StubServer server;

    /**
     * The app keeps its download table in a process-wide DownloadDao; each test is a fresh app
     * install, so the table of an earlier test's app is let go.
     */
    @org.junit.Before
    public void freshDownloadTable() {
        // Clearing the static "instance" makes the next DownloadDao.getInstance build a new table
        // for this test's app, rather than reuse one bound to an earlier app.
        org.robolectric.util.ReflectionHelpers.setStaticField(ht.sview.db.DownloadDao.class, "instance", null);
    }

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
    }

    /**
     * The trends page beside this one asks for a new layout on every layout pass, so frames come
     * at a device's pace (one per 16 ms of the clock) instead of at once.
     */
    @Before
    public void frameByFrame() {
        // With the choreographer paused, frames only come as the looper's clock is advanced, one
        // frame per 16 ms.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    /**
     * Each of at most 200 rounds advances the main looper by one 16 ms frame and then sleeps 25 ms
     * of real time so background threads can progress. That gives about 5 s in all before the
     * final assertion fails.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static NetFileFragment openNetTab(final HomeActivity home) throws InterruptedException {
        home.findViewById(R.id.tab_net).performClick();
        // The page is ready once a visible NetMainFragment exists and its library fragment has a
        // view.
        waitFor(() -> netPage(home) != null && netPage(home).getView() != null);
        return netPage(home);
    }

    /**
     * Returns the library fragment of the first visible NetMainFragment, or null while none is
     * visible yet.
     */
    private static NetFileFragment netPage(HomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof NetMainFragment && f.isVisible()) {
                return ((NetMainFragment) f).cloudFragment;
            }
        }
        return null;
    }

    private static void search(NetFileFragment page, String keyword) {
        EditText edit = (EditText) page.getView().findViewById(R.id.edit_key);
        edit.setText(keyword);
        // Firing the search IME action triggers the search the same way a keyboard's search key
        // would.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchedModelIsDownloadedRecordedAndOpened() throws Exception {
        // The time-based suffix keeps the model name unique on the shared server, so the search
        // returns exactly this one result.
        String name = "bracket" + System.nanoTime() % 100000;
        byte[] data = ("solid " + name + "\nendsolid").getBytes("UTF-8");
        // The id the server returns is the key the download record is later looked up by.
        String id = server.addPublicModel(name + ".stl", data);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        NetFileFragment page = openNetTab(home);
        final RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.clouddialog_file_rv);

        search(page, name);
        // The holder at position 0 must also be bound before its item view can be clicked.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1
                && list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The download is offered first; its OK button starts it.
        android.app.Dialog offer = ShadowDialog.getLatestDialog();
        assertNotNull(offer);
        offer.findViewById(R.id.alert_dialog_ok_btn).performClick();

        final DownloadDao dao = DownloadDao.getInstance(home);
        // A record for the id appears once the download has finished and been stored. Its file
        // path must hold exactly the bytes given to the server.
        waitFor(() -> dao.getByUuid(id) != null);
        DownLoadModelBean record = dao.getByUuid(id);
        assertArrayEquals(data, Files.readAllBytes(new File(record.file_path).toPath()));
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertNotNull(opened);
    }

    @Test
    public void anEmptySearchIsRefused() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        NetFileFragment page = openNetTab(home);

        // An empty keyword starts no search and only shows the no_key toast.
        search(page, "");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(home.getString(R.string.no_key), ShadowToast.getTextOfLatestToast());
    }
}
