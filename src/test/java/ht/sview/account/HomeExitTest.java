package ht.sview.account;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.util.PrefUtils;

import org.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Leaving the app from the home screen: the back key asks first, and only "exit" closes it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which the in-process server uses too
public class HomeExitTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
        // The app's crash reporter hands a crash on to the default handler, else it ends the
        // process; a JVM running tests has none, so one is set that only reports it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
    }

    private static AlertDialog pressBack(HomeActivity home) {
        // Returning true means home handled the back key itself instead of finishing.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Running the looper lets the confirmation dialog show.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Registers and signs in a new user on the server; returns its online id. */
    private static String signedInUser() throws Exception {
        String email = "exit" + System.nanoTime() % 100000000L + "@mail.example";
        // The registration answer is ignored. If registration failed, login has no online_id and
        // getString throws JSONException.
        post("https://api.model-viewer.example/service/user/reg", "type=email&email=" + URLEncoder.encode(email, "UTF-8")
                + "&password=pw&usertype=1");
        return post("https://api.model-viewer.example/service/user/login", "type=email&email="
                + URLEncoder.encode(email, "UTF-8") + "&password=pw").getString("online_id");
    }

    /**
     * The caller passes a body that is already form-encoded, and only the e-mail in it is
     * URL-encoded.
     */
    private static JSONObject post(String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void backAsksAndExitClosesEveryRegisteredScreen() throws Exception {
        // Home sends a signed-out user to the login screen, so a user is signed in first.
        PrefUtils.saveOnlineId(SApplication.getInstance(), signedInUser());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        SApplication app = SApplication.getInstance();
        assertFalse(home.isFinishing());
        // Home registers itself on the app's activity stack, which exit empties later.
        assertTrue(app.getActivityStack().contains(home));

        AlertDialog dialog = pressBack(home);
        assertEquals(home.getString(R.string.isexit),
                ((TextView) dialog.findViewById(R.id.alert_dialog_content_tv)).getText().toString());
        // Cancel only dismisses the dialog; home keeps running.
        dialog.findViewById(R.id.alert_dialog_cancel_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());

        dialog = pressBack(home);
        // OK finishes home and every other screen on the app's activity stack.
        dialog.findViewById(R.id.alert_dialog_ok_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(home.isFinishing());
        // An empty stack shows that exit closed every registered screen, not just home.
        assertTrue(app.getActivityStack().isEmpty());
    }
}
