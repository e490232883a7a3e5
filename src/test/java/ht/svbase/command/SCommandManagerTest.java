/*
 * Tests SCommandManager's rule of one current command and its busy flag around async commands.
 * WorkCommand is a controllable SAsyncCommand: its background work waits on a latch the test
 * releases, it records the thread that runs onPostExecute, and it counts close calls. The manager
 * is built with null in every test.
 */
package ht.svbase.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * One current command gets the touches; async commands keep the manager busy while they work.
 */
@RunWith(RobolectricTestRunner.class)
public class SCommandManagerTest {

    private static class WorkCommand extends SAsyncCommand {
        /**
         * Counted down by the test to let onAsyncExecute finish.
         */
        final CountDownLatch release = new CountDownLatch(1);
        /**
         * Counted down when the background work ends, so the test can wait for it.
         */
        final CountDownLatch worked = new CountDownLatch(1);
        /**
         * Set by onPostExecute and null until then, which the test polls for.
         */
        Thread postThread;
        /**
         * Counts close calls; super.close still runs so the manager learns of the close.
         */
        int closed;

        @Override
        protected void onAsyncExecute(String... params) {
            try {
                // Waits 5 s at most, so the worker cannot block for ever; an interrupt restores
                // the flag and the work still ends.
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            worked.countDown();
        }

        @Override
        protected void onPostExecute() {
            postThread = Thread.currentThread();
        }

        @Override
        public void close() {
            closed++;
            super.close();
        }
    }

    @Test
    public void addingACommandClosesTheCurrentOne() {
        SCommandManager manager = new SCommandManager(null);
        WorkCommand first = new WorkCommand();
        WorkCommand second = new WorkCommand();

        manager.addCommand(first);
        // Adding second while first is current closes first exactly once and makes second current.
        manager.addCommand(second);

        assertEquals(1, first.closed);
        assertEquals(0, second.closed);
        assertSame(second, manager.getCurCommand());
    }

    @Test
    public void closingTheCurrentCommandLeavesNone() {
        SCommandManager manager = new SCommandManager(null);
        WorkCommand command = new WorkCommand();
        manager.addCommand(command);

        // The current command closing itself leaves the manager with no current command.
        command.close();

        assertNull(manager.getCurCommand());
    }

    @Test
    public void busyWhileTheWorkRunsThenPostRunsOnTheMainThread() throws Exception {
        SCommandManager manager = new SCommandManager(null);
        WorkCommand command = new WorkCommand();
        // Tied to the manager with setManager rather than addCommand, so execute reports busy
        // through it.
        command.setManager(manager);

        command.execute();
        // Busy right after execute, as the work is held on the release latch.
        assertTrue(manager.isBusy());

        command.release.countDown();
        assertTrue(command.worked.await(5, TimeUnit.SECONDS));
        // The main looper is not idled in this loop, so busy must clear before onPostExecute can
        // run.
        for (int i = 0; i < 100 && manager.isBusy(); i++) {
            Thread.sleep(10);
        }
        assertFalse(manager.isBusy());
        // onPostExecute is posted to the main looper and only runs when it is idled here, up to
        // 100 rounds of 10 ms.
        for (int i = 0; i < 100 && command.postThread == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertSame(Looper.getMainLooper().getThread(), command.postThread);
    }
}
