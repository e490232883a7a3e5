package ht.sview.account;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.util.PrefUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Timer;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signing in by phone number and the SMS code the server sends (the quick-login tab, shown in a
 * Chinese locale): the code goes to the stand-in server and only that code signs in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class, qualifiers = "zh-rCN")
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which the in-process server uses too
public class SmsLoginTest {

    /**
     * A field so stopCountdown can reach the screen after each test.
     */
    private LoginActivity login;

    @BeforeClass
    public static void startServer() {
        StubServer.start();
        // The app's crash reporter hands a crash on to the default handler, else it ends the
        // process; a JVM running tests has none, so one is set that only reports it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
    }

    /** Stops the screen's code countdown, so its ticks don't run into the next test. */
    @After
    public void stopCountdown() throws Exception {
        // Null when the activity was never built.
        if (login != null) {
            // Reads the private timer by name; renaming that field makes this throw
            // NoSuchFieldException.
            Field f = LoginActivity.class.getDeclaredField("countdownTimer");
            f.setAccessible(true);
            Timer timer = (Timer) f.get(login);
            // Null means there is no countdown to stop.
            if (timer != null) {
                timer.cancel();
            }
        }
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String newPhone() {
        // "139" plus the remainder padded to eight digits: 4567 gives "13900004567", eleven
        // characters for a non-negative remainder.
        return "139" + String.format("%08d", System.nanoTime() % 100000000L);
    }

    @Test
    public void theSentCodeSignsInAndOpensHome() throws Exception {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The zh-rCN qualifier is what shows the quick-login tab.
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_quick).getVisibility());
        final String phone = newPhone();
        ((EditText) login.findViewById(R.id.phone)).setText(phone);
        login.findViewById(R.id.tv_getveryfycode).performClick();
        waitFor(() -> StubServer.start().lastCode(phone) != null);
        // The countdown has started, so the code link is off.
        assertFalse(login.findViewById(R.id.tv_getveryfycode).isEnabled());
        // While the countdown runs a second tap sends no second code.
        String code = StubServer.start().lastCode(phone);
        login.findViewById(R.id.tv_getveryfycode).performClick();
        // Gives a second request half a second of looper time and 300 ms real time to reach the
        // server if it were sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Thread.sleep(300);
        assertEquals(code, StubServer.start().lastCode(phone));

        ((EditText) login.findViewById(R.id.verify)).setText(code);
        login.findViewById(R.id.account_login_btn).performClick();
        waitFor(login::isFinishing);

        assertFalse(PrefUtils.getOnlineId(login).isEmpty());
        // The user's info is fetched after sign-in and keeps the number it signed in with.
        waitFor(() -> phone.equals(PrefUtils.getPhone(login)));
        Intent home = shadowOf(login).getNextStartedActivity();
        // Other screens started before home are skipped.
        while (home != null && !HomeActivity.class.getName().equals(home.getComponent().getClassName())) {
            home = shadowOf(login).getNextStartedActivity();
        }
        assertNotNull(home);
        assertEquals("Login", home.getStringExtra("from"));
    }

    @Test
    public void anEmptyPhoneOrAWrongCodeDoesNotSignIn() throws Exception {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // No number: neither a code request nor a sign-in goes out.
        login.findViewById(R.id.tv_getveryfycode).performClick();
        assertEquals(login.getString(R.string.no_phone_number), ShadowToast.getTextOfLatestToast());
        // Cleared so the next assertion sees the sign-in button's own toast, not the one left by
        // the code link.
        ShadowToast.reset();
        login.findViewById(R.id.account_login_btn).performClick();
        assertEquals(login.getString(R.string.no_phone_number), ShadowToast.getTextOfLatestToast());

        final String phone = newPhone();
        ((EditText) login.findViewById(R.id.phone)).setText(phone);
        login.findViewById(R.id.tv_getveryfycode).performClick();
        waitFor(() -> StubServer.start().lastCode(phone) != null);
        String code = StubServer.start().lastCode(phone);
        // Cleared so the wait below sees only the refusal.
        ShadowToast.reset();
        ((EditText) login.findViewById(R.id.verify)).setText(code.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.account_login_btn).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);

        // The server's refusal is shown, not a network failure, and nobody is signed in.
        assertNotEquals(login.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertTrue(PrefUtils.getOnlineId(login).isEmpty());
    }
}
