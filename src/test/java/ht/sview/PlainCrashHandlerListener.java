package ht.sview;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Surefire listener (pom.xml): before each test the JVM gets back a plain default handler for uncaught
 * exceptions, as a device has one before the app starts. SApplication's CrashReporter chains to the
 * default handler it finds and, finding none, exits the process, which would end the whole test run.
 */
public class PlainCrashHandlerListener extends RunListener {
    @Override
    public void testStarted(Description description) {
        // This is reset before every test, because tests replace the default handler and a
        // replaced one would otherwise carry over into later tests.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
    }
}
