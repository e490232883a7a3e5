/*
 * Builds the home screen, which asks Getui's PushManager to start DemoIntentService. Robolectric
 * only records service starts, so runStartedServices runs each recorded start of that service by
 * hand. startHome checks that the first run stored a client id under XMPP_USERNAME, and it clears
 * recorded activity starts so that each push is judged on its own. push sends a payload, runs the
 * service again and expects exactly one new activity start, and the payload's "type" picks the
 * target screen.
 */
package ht.sview.push;

import android.app.Application;
import android.content.Intent;

import com.igexin.sdk.PushManager;

import ht.sview.SApplication;
import ht.sview.account.HomeActivity;
import ht.sview.account.friend.AcceptAddFriendActivity;
import ht.sview.activity.ModelTransferActivity;
import ht.sview.activity.MyMsgActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push: the home screen registers DemoIntentService with Getui; a pushed payload then opens the
 * screen its "type" names (the Getui stand-in delivers what a test sends).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
public class DemoIntentServiceTest {

    private Application app;

    @Before
    public void startHome() {
        // Prints exceptions from background threads so they are not lost.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
        app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(HomeActivity.class).setup();
        // The client id reaches the service first; it is kept where the login screen reads it.
        runStartedServices();
        // An empty value would mean the service never received a client id.
        assertFalse(app.getSharedPreferences("client_preferences", 0).getString("XMPP_USERNAME", "").isEmpty());
        drainStartedActivities();
    }

    private void runStartedServices() {
        ShadowApplication shadow = shadowOf(app);
        // Pops recorded starts until none remain; starts of other services are dropped without
        // being run.
        for (Intent started; (started = shadow.getNextStartedService()) != null; ) {
            if (DemoIntentService.class.getName().equals(started.getComponent().getClassName())) {
                // create and then handleIntent run the service's intent handling synchronously on
                // the test thread.
                Robolectric.buildIntentService(DemoIntentService.class, started).create().handleIntent();
            }
        }
    }

    private void drainStartedActivities() {
        // Empties the queue of recorded activity starts so later checks see only new ones.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
    }

    /** Sends the payload through Getui and returns the screen it opened. */
    private Intent push(String payload) {
        assertTrue(PushManager.getInstance().sendMessage(app, payload.getBytes(StandardCharsets.UTF_8)));
        runStartedServices();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        // The service starts the screen from a non-activity context, and the platform needs
        // FLAG_ACTIVITY_NEW_TASK for that.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // A second recorded start would mean one payload opened more than one screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        return opened;
    }

    @Test
    public void aMessagePayloadOpensTheMessageList() {
        Intent opened = push("{\"type\":1,\"title\":\"new comment\"}");
        assertEquals(MyMsgActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void friendAndTransferTypesOpenTheirScreensAndOtherTextTheMessages() {
        assertEquals(AcceptAddFriendActivity.class.getName(),
                push("{\"type\":2}").getComponent().getClassName());

        Intent transfer = push("{\"type\":3}");
        assertEquals(ModelTransferActivity.class.getName(), transfer.getComponent().getClassName());
        // The transfer screen gets the type again as the string extra "3" under FRAGMENTTAG.
        assertEquals("3", transfer.getStringExtra("FRAGMENTTAG"));

        assertEquals(MyMsgActivity.class.getName(), push("plain text").getComponent().getClassName());
    }
}
