/*
 * Tests buttons of the model viewer's quick bar and command bar on a model opened through
 * ToolsViewer, using a stub server. Each test opens "pump.stl" with two parts in a temporary
 * folder, acts on a button, and reads the result from the native view, the bar visibility or the
 * latest toast.
 */
package ht.sview.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import ht.svbase.natives.ViewNatives;
import ht.sview.ModelCommandBar;
import ht.sview.ModelQuickBar;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.dialog.ToolsViewer;
import server.StubServer;

/**
 * Jobs 3 and 4 on a model opened from behind the licence check (ToolsViewer), through the
 * viewer's quick bar and command bar as the viewer joins them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ViewerBarsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startServer() {
        // The server is started for its side effects only; no test keeps a reference to it.
        StubServer.start();
    }

    private ToolsViewer open() throws Throwable {
        return new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
    }

    @Test
    public void homeRestoresTheViewAfterAnOpen() throws Throwable {
        ToolsViewer v = open();
        int id = v.sview.getNativeViewID();
        // The camera direction right after opening is the state the home button must bring back.
        String opened = ViewNatives.getCameraDirection(id);

        // Perspective, explosion and selection are all changed, and the camera direction must
        // differ before home is tapped, so the check that follows proves that home restored it.
        v.sview.setPerspective(4);
        v.sview.setExplosive(0, 50);
        v.sview.getSelector().addShape(v.part(1));
        ToolsViewer.idle();
        assertNotEquals(opened, ViewNatives.getCameraDirection(id));

        ToolsViewer.tap(v.frame.findViewById(R.id.sview_modelbar_home));

        assertEquals(opened, ViewNatives.getCameraDirection(id));
        assertEquals(0f, v.sview.getExplosivePercent(), 0f);
        assertTrue(v.sview.getSelector().getShapes().isEmpty());
    }

    @Test
    public void theCommandBarButtonShowsAndHidesTheBar() throws Throwable {
        ToolsViewer v = open();
        View bar = v.activity.getCommandBar().getContainer();
        View toggle = v.frame.findViewById(R.id.sview_modelbar_commandbar);
        // Two taps of the toggle must flip the bar's visibility and then return it to where it
        // started.
        int before = bar.getVisibility();

        ToolsViewer.tap(toggle);
        int after = bar.getVisibility();
        assertNotEquals(before, after);
        ToolsViewer.tap(toggle);
        assertEquals(before, bar.getVisibility());
    }

    @Test
    public void modelInfoOpensFromTheQuickBarAndHidesTheCommandBar() throws Throwable {
        ToolsViewer v = open();
        ModelQuickBar qb = v.activity.getQuickBar();
        ModelCommandBar cb = v.activity.getCommandBar();
        // The command bar is shown first so the test can see that opening model info hides it.
        cb.showCommandBar();
        View info = v.frame.findViewById(R.id.sview_modelbar_modelinfo);

        ToolsViewer.tap(info);
        assertTrue(qb.modelInfoDialog.isShowing2());
        assertEquals(View.GONE, cb.getContainer().getVisibility());

        // A second tap on the same button closes the dialog.
        ToolsViewer.tap(info);
        assertFalse(qb.modelInfoDialog.isShowing2());
    }

    @Test
    public void theModelsQrCodeIsRefusedWithoutVip() throws Throwable {
        ToolsViewer v = open();
        // Toasts are cleared so only those shown by this call are checked.
        ShadowToast.reset();

        v.activity.showQrCode();
        ToolsViewer.idle();

        // Asking for the model's QR code is expected to show the buyVip toast.
        assertTrue(ShadowToast.showedToast(v.activity.getString(R.string.buyVip)));
    }
}
