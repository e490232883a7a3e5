/*
 * Checks cloud conversion end to end under Robolectric: handToViewer signs a user in, sets a
 * connected Wi-Fi network, writes the file to a temporary folder, clears started activities and
 * toasts, and only then delivers an ACTION_VIEW intent for the file to the viewer. The success
 * test waits for the viewer to be started with the converted model and opens it. The failure test
 * waits for the failure toast and checks that no second toast and no viewer start follow. Both use
 * the StubServer started once for the class.
 */
package ht.sview.convert;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import ht.sview.ASViewActivity;
import ht.sview.SApplication;
import ht.sview.dialog.ToolsViewer;
import ht.sview.util.PrefUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.StubServer;

import static ht.sview.account.AccountServer.emailUser;
import static ht.sview.account.AccountServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Cloud conversion of a CAD file the viewer is handed (ASViewActivity.openIntentFile starts
 * ModelConvertManager for a file it cannot read): the file is referenced or uploaded, a task is
 * added and polled, and the converted model is downloaded and opened in the viewer. The stand-in
 * server's converter finishes a task with a placeholder model named after the file, and fails an
 * empty file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ModelConvertManagerTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
    }

    @Test
    public void fileHandedToTheViewerIsConvertedDownloadedAndOpens() throws Throwable {
        // The nanoTime suffix is 0 to 99999, so repeated runs get different names, such as
        // "bracket12345", whose converted model must be "bracket12345.stl".
        String name = "bracket" + System.nanoTime() % 100000;
        // The content also carries nanoTime, so two runs never hand over the same bytes.
        ToolsViewer viewer = handToViewer(name + ".stp", "ISO-10303-21; " + System.nanoTime());

        // peek leaves the intent in the queue, so the next line can take it.
        waitFor(() -> shadowOf(viewer.activity).peekNextStartedActivity() != null);
        Intent open = shadowOf(viewer.activity).getNextStartedActivity();
        assertEquals(ASViewActivity.class.getName(), open.getComponent().getClassName());
        File model = new File(open.getData().getPath());
        assertEquals(name + ".stl", model.getName());

        viewer.open(model);
        // The converted model loads as exactly one sub-model whose part is named after the file's
        // base name.
        assertEquals(1, viewer.sview.getRootModel().getSubModels().size());
        assertEquals(name, viewer.part(0).getName());
    }

    @Test
    public void emptyFileFailsOnce() throws Throwable {
        ToolsViewer viewer = handToViewer("empty" + System.nanoTime() % 100000 + ".stp", "");

        waitFor(() -> ShadowToast.getLatestToast() != null);
        // About a second of extra looper runs, 20 rounds 50 ms apart, gives any repeated failure
        // time to raise a second toast before the count is checked.
        for (int i = 0; i < 20; i++) {
            ToolsViewer.idle();
            Thread.sleep(50);
        }
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("转换失败！", ShadowToast.getTextOfLatestToast());
        // A failed conversion starts no viewer.
        assertNull(shadowOf(viewer.activity).getNextStartedActivity());
    }

    /**
     * The viewer of a signed-in user on Wi-Fi, handed a file received from elsewhere as a file
     * manager hands it (outside Robolectric's storage folders, whose "/external" the app's path
     * helper rewrites).
     */
    private static ToolsViewer handToViewer(String fileName, String content) throws Exception {
        ToolsViewer viewer = new ToolsViewer();
        // The viewer's start syncs its user ("tools-user", whom the server doesn't know) and toasts the
        // server's refusal when the answer comes. That answer is waited for here, before the toasts are
        // reset: when an earlier test in the JVM has already run the viewer, it starts faster than the
        // answer comes, and the refusal would be counted with the conversion's toasts.
        waitFor(() -> ShadowToast.showedToast("请先登录"));
        // The user the conversion runs for is saved only after the viewer's own start-up request
        // has answered.
        PrefUtils.saveOnlineId(SApplication.getInstance(), emailUser("convert")[0]);
        ConnectivityManager cm = (ConnectivityManager) viewer.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Arguments: detailed state CONNECTED, network type Wi-Fi, subtype 0, available, state
        // CONNECTED.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        File file = new File(Files.createTempDirectory("received").toFile(), fileName);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        // Drains what the viewer started on its own, so the tests' next started activity is the
        // converted model's.
        while (shadowOf(viewer.activity).getNextStartedActivity() != null) {
        }
        // Reset after all start-up toasts, so the failure test counts only the conversion's.
        ShadowToast.reset();
        // Delivered through the controller as a new intent to the running viewer, the way a file
        // manager would hand over a file.
        viewer.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
        return viewer;
    }
}
