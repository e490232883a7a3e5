package ht.sview;

import ht.sview.gatherlog.CrashReporter;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The crash reporter: it catches a crash on any thread, hands it on to the handler it replaced,
 * and posts the crash log to the server only while its flag is false (its setEnabled note:
 * "为false时才上传崩溃数据"; the app's own start, CrashReport.init, sets it true).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which the in-process server uses too
public class CrashLogTest {

    /**
     * The handler runs on the crashing thread, so the list must take writes from another thread.
     */
    private final List<Throwable> handedOn = new CopyOnWriteArrayList<Throwable>();

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /** Puts the process-wide reporter's flag back as the app's start (CrashReport.init) sets it. */
    @After
    public void restoreFlag() {
        // There is one reporter per process, so a flag set by one test would carry into the next.
        CrashReporter.getInstance(SApplication.getInstance()).enabled = true;
    }

    /** Installs the reporter over a handler that records what it is handed, as on a device. */
    private CrashReporter reporter(boolean enabled) {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        CrashReporter reporter = CrashReporter.getInstance(SApplication.getInstance());
        reporter.setEnabled(enabled);
        return reporter;
    }

    private static void crash(final String message) throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(message);
        }, "crashing");
        thread.start();
        // Capped at 20 s so a hung handler fails the test instead of blocking it.
        thread.join(20000);
    }

    private static Map<String, String> logWith(String marker) {
        for (Map<String, String> log : StubServer.start().crashLogs()) {
            String detail = log.get("log_detail");
            if (detail != null && detail.contains(marker)) {
                return log;
            }
        }
        return null;
    }

    @Test
    public void aCrashLogReachesTheServerWhileTheFlagIsFalse() throws Exception {
        reporter(false);
        // The server keeps the logs from every test, so a unique marker picks out this crash.
        String marker = "crash-" + System.nanoTime();
        crash(marker);

        assertEquals(1, handedOn.size());
        assertEquals(marker, handedOn.get(0).getMessage());
        Map<String, String> log = null;
        // The post is asynchronous; this polls for up to 100 × 50 ms = 5 s.
        for (int i = 0; i < 100 && (log = logWith(marker)) == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(log);
        SApplication app = SApplication.getInstance();
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName,
                log.get("app_version_name"));
        assertEquals("1", log.get("os_type"));
        String detail = log.get("log_detail");
        assertTrue(detail.contains("&start---") && detail.contains("&end---"));
        assertTrue(detail.contains("exception:java.lang.IllegalStateException: " + marker));
        // The stack trace in the log runs through this test class.
        assertTrue(detail.contains(CrashLogTest.class.getName()));
    }

    @Test
    public void asTheAppStartsItTheCrashIsHandedOnAndNothingIsPosted() throws Exception {
        reporter(true);
        String marker = "kept-" + System.nanoTime();
        crash(marker);

        assertEquals(1, handedOn.size());
        // Waits for a post that must never come; checking at once could miss a late one.
        Thread.sleep(500);
        assertNull(logWith(marker));
    }
}
