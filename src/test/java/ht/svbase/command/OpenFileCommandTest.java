/*
 * Runs an OpenFileCommand on a SView and cancels it right after it starts. View events are
 * gathered through an SViewListener and command messages through an SCommandListener. The test
 * then checks the order of the view events and that the command sent no message.
 */
package ht.svbase.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ht.svbase.views.SView;
import ht.svbase.views.SViewEvent;
import ht.svbase.views.SViewListener;

/**
 * The open pipeline as IModelView.open starts it (behind the licence check).
 */
@RunWith(RobolectricTestRunner.class)
public class OpenFileCommandTest {

    @Test
    public void aCancelledOpenEndsWithOpenFileCancelAndNeverCompletes() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SView sView = new SView(activity);
        final List<Integer> events = new ArrayList<Integer>();
        sView.addListener(new SViewListener() {
            @Override
            public void onHandle(SView view, SViewEvent event) {
                events.add(event.getMsg());
            }
        });
        final List<Integer> messages = new ArrayList<Integer>();
        // The file is never written here; only its path is checked.
        File file = new File(activity.getCacheDir(), "part.svl");
        OpenFileCommand command = new OpenFileCommand(Uri.fromFile(file), sView);
        command.setManager(sView.getCommandManager());
        command.addListener(new SCommandListener() {
            @Override
            public void onHandle(SCommand c, int message) {
                messages.add(message);
            }
        });

        command.execute();
        command.cancel();
        // Polls up to 300 times at 10 ms (about 3 s) while the manager is busy or no
        // OpenFile_Cancel has come, idling the main looper each round so that events posted from
        // the worker are delivered.
        for (int i = 0; i < 300 && (sView.getCommandManager().isBusy() || !events.contains(SViewEvent.OpenFile_Cancel)); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The first event must be OpenFile_Start and the last one OpenFile_Cancel.
        assertEquals(SViewEvent.OpenFile_Start, (int) events.get(0));
        assertEquals(SViewEvent.OpenFile_Cancel, (int) events.get(events.size() - 1));
        // readModelView_end would mean the load completed despite the cancel.
        assertFalse(events.contains(SViewEvent.readModelView_end));
        assertTrue(messages.isEmpty());
        // The view keeps the requested path even though the open was cancelled.
        assertEquals(file.getPath(), sView.getModelFile());
    }
}
