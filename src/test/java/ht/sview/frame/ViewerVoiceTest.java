package ht.sview.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ht.svbase.base.Vector3;
import ht.sview.ModelCommandBar;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.dialog.ToolsViewer;
import server.StubServer;

/**
 * Job 6 on an open model: the recognised text, handed on as the speech recogniser hands it on
 * (an EventBus post that the viewer subscribes to), reaches the job it names, or the gate in
 * front of that job. (Explosion and measuring, through the microphone, are
 * ht.sview.baiduspeech.recog.VoiceToolsTest.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ViewerVoiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    private ToolsViewer v;

    @After
    public void stopListening() {
        // EventBus is process-wide: the viewer would otherwise hear the next test's posts.
        if (v != null && EventBus.getDefault().isRegistered(v.activity)) {
            EventBus.getDefault().unregister(v.activity);
        }
    }

    private static void say(String text) {
        // After the post, the main looper runs whatever the viewer's handler posted, so the
        // command's effect is in place before the next check.
        EventBus.getDefault().post(text);
        ToolsViewer.idle();
    }

    private static float dot(Vector3 a, Vector3 b) {
        return a.x * b.x + a.y * b.y + a.z * b.z;
    }

    @Test
    public void spokenCommandsReachTheJobsTheyName() throws Throwable {
        v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
        ModelCommandBar bar = v.activity.getCommandBar();
        Vector3 opened = v.sview.getCameraDirection();

        // Standard views: left and right look along opposite directions; reset goes back.
        say("左视图");
        Vector3 left = v.sview.getCameraDirection();
        // Compared as text, so a change in any one component counts.
        assertNotEquals(opened.x + "," + opened.y + "," + opened.z, left.x + "," + left.y + "," + left.z);
        say("右视图");
        // Unit directions whose dot product is -1 point exactly opposite ways.
        assertEquals(-1f, dot(left, v.sview.getCameraDirection()), 0.001f);
        say("复位");
        Vector3 reset = v.sview.getCameraDirection();
        // A dot product of 1 means reset looks along the opening direction again.
        assertEquals(1f, dot(opened, reset), 0.001f);

        // Tools open their panels.
        say("批注");
        assertSame(bar.getNoteDialog(), bar.getActiveDialog());
        say("剖切");
        assertSame(bar.getSectionDialog2(), bar.getActiveDialog());
        say("漫游");
        assertSame(bar.getWalkthroughDialog(), bar.getActiveDialog());

        // Saving offers the save menu of an STL model (snapshot, save as).
        say("保存");
        AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(save.isShowing());
        // An STL model's save menu has two items.
        assertEquals(2, save.getListView().getAdapter().getCount());
        save.dismiss();

        // Colouring every part asks first.
        say("配色");
        AlertDialog colour = ShadowAlertDialog.getLatestAlertDialog();
        // A different dialog from the dismissed save menu, so this one is the colouring question.
        assertTrue(colour != save && colour.isShowing());
        colour.dismiss();

        // The material library is a VIP job: the gate answers.
        ShadowToast.reset();
        say("渲染");
        assertEquals(v.activity.getString(R.string.buyVip), ShadowToast.getTextOfLatestToast());
    }
}
