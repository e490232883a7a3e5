/*
 * Tests e-mail and password sign-in through LoginActivity against the stub server. register
 * creates the account by posting directly to the reg endpoint, outside the app, and returns a new
 * address. signIn fills the screen's fields and presses login, and waitFor runs the main looper
 * while the answer arrives. A right password should finish the screen, store an online id and
 * start home; a wrong one should show the server's refusal and leave the screen open with nothing
 * stored.
 */
package ht.sview.account;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.util.PrefUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signing in with e-mail and password against the stand-in account server (the surefire options
 * of build/server-hosts and target/server.p12 route the app's hosts to it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which the in-process server uses too
public class LoginTest {

    /**
     * Runs once per class, so the server is up before any register call posts to it.
     */
    @BeforeClass
    public static void startServer() {
        StubServer.start();
        // The app's crash reporter hands a crash on to the default handler, else it ends the
        // process; a JVM running tests has none, so one is set that only reports it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
    }

    private static String register(String password) throws Exception {
        String email = "login" + System.nanoTime() % 100000000L + "@mail.example";
        String body = "type=email&email=" + URLEncoder.encode(email, "UTF-8") + "&password="
                + URLEncoder.encode(password, "UTF-8") + "&usertype=1";
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.model-viewer.example/service/user/reg")
                .openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            // Success is judged by the substring "return":"0" in the raw body, so this depends on
            // the server writing that field with no spaces.
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("\"return\":\"0\""));
        }
        return email;
    }

    private static LoginActivity signIn(String email, String password) {
        // setup brings the screen to resumed before its fields are filled; the click only starts
        // the request, and the method returns at once.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_username)).setText(email);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.account_login_btn).performClick();
        return login;
    }

    /** Lets the main looper run until the condition holds (the server answers on other threads). */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds, each moving the looper clock 50 ms and sleeping 25 ms, which is
        // about 5 s of real time before the final assert fails.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void passwordSignInKeepsTheSessionAndOpensHome() throws Exception {
        String email = register("secret1");
        final LoginActivity login = signIn(email, "secret1");

        // The screen finishes itself only after a successful answer, so this is the signal that
        // sign-in completed.
        waitFor(login::isFinishing);

        assertFalse(PrefUtils.getOnlineId(login).isEmpty());
        // Other activities may be started too, so started intents are skipped until one names
        // HomeActivity; if none does, home ends up null and the test fails at the extra check.
        Intent home = shadowOf(login).getNextStartedActivity();
        while (home != null && (home.getComponent() == null
                || !HomeActivity.class.getName().equals(home.getComponent().getClassName()))) {
            home = shadowOf(login).getNextStartedActivity();
        }
        assertEquals("Login", home.getStringExtra("from"));
    }

    @Test
    public void wrongPasswordIsRefusedAndTheScreenStays() throws Exception {
        String email = register("secret2");
        final LoginActivity login = signIn(email, "other");

        // Any toast will do here; its text is checked next.
        waitFor(() -> ShadowToast.getLatestToast() != null);

        // The server's refusal is shown, not a network failure.
        assertNotEquals(login.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // An empty id means the refused sign-in stored no session.
        assertTrue(PrefUtils.getOnlineId(login).isEmpty());
        // Drains every started intent and fails if any of them opens home.
        for (Intent started; (started = shadowOf(login).getNextStartedActivity()) != null; ) {
            assertFalse(started.getComponent() != null
                    && HomeActivity.class.getName().equals(started.getComponent().getClassName()));
        }
    }
}
