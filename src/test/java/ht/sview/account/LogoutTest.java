package ht.sview.account;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import ht.sview.ASViewActivity;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.dialog.SettingActivity;
import ht.sview.util.PrefUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StubServer;

import static ht.sview.account.AccountServer.API;
import static ht.sview.account.AccountServer.phoneUser;
import static ht.sview.account.AccountServer.post;
import static ht.sview.account.AccountServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing out from the settings the home screen's Mine tab opens: asked first, then the session ends and login opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which the in-process server uses too
public class LogoutTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
        // The app's crash reporter hands a crash on to the default handler, else it ends the
        // process; a JVM running tests has none, so one is set that only reports it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
    }

    /**
     * Wraps checked exceptions in AssertionError, so the call fits inside the BooleanSupplier
     * passed to waitFor.
     */
    private static String sessionState(String onlineId) {
        try {
            return post(API + "user/getinfo", "online_id", onlineId).getString("return");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void logoutFromSettingsAsksThenEndsTheSessionAndOpensLogin() throws Exception {
        final String[] me = phoneUser();
        SApplication app = SApplication.getInstance();
        // The signed-in state is put straight into the preferences: me[0] is the online id, me[2]
        // the phone number.
        PrefUtils.saveOnlineId(app, me[0]);
        PrefUtils.savePhone(app, me[2]);
        // The viewer, as the splash screen opens it, sits under everything and opens home on top.
        Robolectric.buildActivity(ASViewActivity.class,
                new Intent(app, ASViewActivity.class).setAction(SApplication.appDisplayName)).setup();
        Intent started = null;
        // Only the last started screen is kept; home is expected to be the one opened on top.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            started = next;
        }
        assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, started).setup().get();
        home.findViewById(R.id.tab_mine).performClick();
        // Runs what the tab click posted to the main looper before the row inside the tab is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        // The Mine tab keeps its own logout row hidden; signing out is in the settings it opens.
        home.findViewById(R.id.si_mycustom).performClick();
        Intent open = null;
        for (Intent next; (next = shadowOf(home).getNextStartedActivity()) != null; ) {
            open = next;
        }
        assertEquals(SettingActivity.class.getName(), open.getComponent().getClassName());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, open).setup().get();

        settings.findViewById(R.id.id_logout).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.logout_sview),
                ((TextView) ask.findViewById(R.id.alert_dialog_content_tv)).getText().toString());
        // Cancel first: the dialog closes and the session stays.
        ask.findViewById(R.id.alert_dialog_cancel_btn).performClick();
        assertFalse(ask.isShowing());
        assertFalse(settings.isFinishing());
        assertEquals(me[0], PrefUtils.getOnlineId(settings));

        settings.findViewById(R.id.id_logout).performClick();
        // The second click shows a new dialog, which getLatestAlertDialog now returns; confirming
        // it ends the session.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alert_dialog_ok_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PrefUtils.getOnlineId(settings).isEmpty());
        assertTrue(settings.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // The server ends the session too.
        waitFor(() -> "1".equals(sessionState(me[0])));
    }
}
