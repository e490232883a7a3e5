/*
 * Drives the login, register, agreement and reset-password screens under Robolectric against an
 * in-process StubServer, then proves each outcome by signing in with a direct HTTP request. The
 * helper started pulls the matching screen's intent from an activity's started-intent queue.
 * loginScreenFor then builds or re-delivers the login screen the way the manifest's launch mode
 * would. waitFor advances the main looper and sleeps in turns, so replies produced on server
 * threads reach the screens. The server handle from startServer is kept so tests can read codes it
 * has sent.
 */
package ht.sview.account;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import ht.sview.R;
import ht.sview.SApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registering by e-mail (with the user agreement page) and resetting a password, from the login screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which the in-process server uses too
public class RegisterTest {

    /**
     * Kept so a test can read the code the server last sent to an address.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
        // The app's crash reporter hands a crash on to the default handler, else it ends the
        // process; a JVM running tests has none, so one is set that only reports it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
    }

    /** Lets the main looper run until the condition holds (the server answers on other threads). */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds, each advancing the main looper by 50 ms and sleeping 25 ms of real
        // time. That allows about 10 s of looper time and 5 s of wall time before the final assert
        // fails the test.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The next screen the activity started of the given class, skipping others. */
    private static Intent started(Activity from, Class<?> screen) {
        // Each call removes an intent from the queue, so intents skipped here are gone for later
        // callers.
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null && (next.getComponent() == null
                || !screen.getName().equals(next.getComponent().getClassName()))) {
            next = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull(screen.getSimpleName() + " was not started", next);
        return next;
    }

    private static String newEmail() {
        // The remainder keeps at most 8 digits of the clock. For example, 123456789012 gives
        // "reg56789012", so each run registers an address not used before on the shared server.
        return "reg" + System.nanoTime() % 100000000L + "@mail.example";
    }

    /**
     * Signs in without the app, posting the login form straight to the server. It asserts that the
     * JSON reply carries the expected "return" value.
     */
    private static void signIn(String email, String password, String expectedReturn) throws Exception {
        // Values are URL-encoded because the form body is application/x-www-form-urlencoded and an
        // address contains '@'.
        String body = "type=email&email=" + URLEncoder.encode(email, "UTF-8") + "&password="
                + URLEncoder.encode(password, "UTF-8");
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.model-viewer.example/service/user/login")
                .openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws an IOException on an HTTP error status, so a server error also
        // fails the test.
        try (InputStream in = c.getInputStream()) {
            String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The whole reply is the failure message, so a mismatch shows what the server
            // answered.
            assertTrue(reply, reply.contains("\"return\":\"" + expectedReturn + "\""));
        }
    }

    /**
     * Taps the register link on the login screen and builds the register screen from the intent it
     * started.
     */
    private static RegisterActivity registerScreen(LoginActivity login) {
        login.findViewById(R.id.account_regist_tv).performClick();
        return Robolectric.buildActivity(RegisterActivity.class, started(login, RegisterActivity.class))
                .setup().get();
    }

    /**
     * The login screen that a start of it reaches, as Android's launch modes have it: with
     * singleTask (or singleInstance) the one already in the task receives the intent, else a new one opens.
     */
    private static LoginActivity loginScreenFor(ActivityController<LoginActivity> below, Intent start) throws Exception {
        // Reads the login activity's launch mode from the package manager's activity info.
        int mode = below.get().getPackageManager().getActivityInfo(start.getComponent(), 0).launchMode;
        if (mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE) {
            // An existing singleTask or singleInstance login screen receives the start through
            // newIntent, so its fields reflect the new intent rather than a fresh screen.
            return below.newIntent(start).get();
        }
        return Robolectric.buildActivity(LoginActivity.class, start).setup().get();
    }

    @Test
    public void registerByEmailOpensLoginWithTheNewAccount() throws Exception {
        // The controller is kept so loginScreenFor can deliver a later intent to this same screen.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        RegisterActivity register = registerScreen(login.get());

        // The user agreement page.
        register.findViewById(R.id.regist_check_agreement_tv).performClick();
        Intent agreement = started(register, WebActivity.class);
        // web_code 1 selects the agreement page, and the web view must load the agreement address.
        assertEquals(1, agreement.getIntExtra("web_code", 0));
        WebActivity web = Robolectric.buildActivity(WebActivity.class, agreement).setup().get();
        assertEquals("https://api.app.example/service/user/userDeal",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        // Outside Chinese locales the screen registers by e-mail only.
        String email = newEmail();
        ((EditText) register.findViewById(R.id.username)).setText(email);
        ((EditText) register.findViewById(R.id.pass)).setText("regpass1");
        ((EditText) register.findViewById(R.id.tv_passagain)).setText("regpass1");
        register.findViewById(R.id.btn_register).performClick();

        // The register screen finishes only after the server accepts the account; only then is its
        // next screen looked up.
        waitFor(register::isFinishing);
        LoginActivity shown = loginScreenFor(login, started(register, LoginActivity.class));
        assertEquals(email, ((EditText) shown.findViewById(R.id.edit_username)).getText().toString());
        assertEquals("regpass1", ((EditText) shown.findViewById(R.id.edit_password)).getText().toString());
        // Signing in with the same password proves the server created the account.
        signIn(email, "regpass1", "0");
    }

    @Test
    public void resetPasswordWithTheMailedCodeOpensLogin() throws Exception {
        String email = newEmail();
        // An account is registered first so the reset has an existing address to act on.
        RegisterActivity register = registerScreen(Robolectric.buildActivity(LoginActivity.class).setup().get());
        ((EditText) register.findViewById(R.id.username)).setText(email);
        ((EditText) register.findViewById(R.id.pass)).setText("oldpass1");
        ((EditText) register.findViewById(R.id.tv_passagain)).setText("oldpass1");
        register.findViewById(R.id.btn_register).performClick();
        waitFor(register::isFinishing);

        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        login.get().findViewById(R.id.account_forget_pwd_tv).performClick();
        ActivityController<ResetPasswordActivity> resetScreen = Robolectric.buildActivity(
                ResetPasswordActivity.class, started(login.get(), ResetPasswordActivity.class)).setup();
        ResetPasswordActivity reset = resetScreen.get();
        ((EditText) reset.findViewById(R.id.forget_phone)).setText(email);
        // Requests a reset code for the address; the wait below finishes once the server has
        // recorded one.
        reset.findViewById(R.id.forget_btn_getveryfy).performClick();
        waitFor(() -> server.lastCode(email) != null);

        ((EditText) reset.findViewById(R.id.forget_verify)).setText(server.lastCode(email));
        ((EditText) reset.findViewById(R.id.forget_new_pass)).setText("newpass1");
        reset.findViewById(R.id.btn_forget_btn).performClick();

        waitFor(reset::isFinishing);
        // The reopened login screen must carry the address whose password was reset.
        LoginActivity shown = loginScreenFor(login, started(reset, LoginActivity.class));
        assertEquals(email, ((EditText) shown.findViewById(R.id.edit_username)).getText().toString());
        // Sign-in succeeds with the new password, showing the reset reached the server.
        signIn(email, "newpass1", "0");
        // Closing the screen stops its code countdown, whose ticks would run into the next test.
        resetScreen.pause().stop().destroy();
    }
}
