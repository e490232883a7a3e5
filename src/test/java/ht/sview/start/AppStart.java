/*
 * Runs the app from its launcher activity under Robolectric and follows, one by one, each activity
 * that the app's own code starts. start() keeps a first-in-first-out queue of started intents:
 * each is built and set up, settle() runs the main looper and moves newly started intents onto the
 * queue, and show() prints the visible texts and writes a PNG of the window. On the guide screen
 * the enter button is clicked, and on the login screen signIn() fills the fields and clicks login
 * when start.login is given; each action is followed by another settle() so the screens it opens
 * join the queue. register() is also called by StartWalkTest.
 */
package ht.sview.start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import ht.sview.GuidePageActivity;
import ht.sview.R;
import ht.sview.account.LoginActivity;
import server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, run by hand (README): launches the manifest's launcher activity under Robolectric with
 * the stand-in server up and follows every screen the app's own code opens, in the order it opens them.
 * For each screen it prints the name and the visible texts and saves a picture to target/start/; on the
 * guide it presses the enter button, as a user would.
 * -Dstart.login=EMAIL:PASSWORD registers that account with the stand-in server first and signs in with it
 * on the login screen, as a user would; -Dstart.screens=N stops after N screens (default 8).
 * Not a test of its own: surefire's default test names leave it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Output folder for the pictures, relative to the working directory; start() creates it before
     * the first show() writes into it.
     */
    private final File dir = new File("target/start");

    @Test
    public void start() throws Exception {
        // Started before register() posts to it and before any activity is built.
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        // The empty default means no account, so both register() and the sign-in step are skipped.
        String login = System.getProperty("start.login", "");
        if (!login.isEmpty()) {
            register(login);
        }
        dir.mkdirs();
        // First in, first out, so screens are shown in the order the app started them; the queue
        // starts with the manifest's launcher intent.
        Deque<Intent> opened = new ArrayDeque<Intent>();
        opened.add(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // With the default of 8, screens that keep reopening each other still end the run; an
        // empty queue ends it earlier.
        int limit = Integer.getInteger("start.screens", 8);
        for (int n = 1; n <= limit && !opened.isEmpty(); n++) {
            Intent intent = opened.poll();
            String name = intent.getComponent().getClassName();
            // setup() takes the activity through create, start, resume and visible, so its views
            // exist and are attached before texts are read.
            Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
                    .setup().get();
            // Settling before show() lets the screen's posted work run and queues whatever it
            // opened during setup.
            settle(shadowApp, opened);
            show(n, activity);
            // A screen that finished while settling is only shown, not pressed.
            if (activity instanceof GuidePageActivity && !activity.isFinishing()) {
                System.out.println("   -> presses " + ((TextView) activity.findViewById(R.id.guide_enter)).getText());
                activity.findViewById(R.id.guide_enter).performClick();
                settle(shadowApp, opened);
            }
            // After sign-in the screen is shown again with the same number and class name, so the
            // same file is written again: 03-LoginActivity.png would then hold the state after
            // login.
            if (activity instanceof LoginActivity && !login.isEmpty() && !activity.isFinishing()) {
                signIn(activity, login);
                settle(shadowApp, opened);
                show(n, activity);
            }
        }
        System.out.println("== started screens saved in " + dir.getAbsolutePath());
    }

    /** Lets the main looper and the app's background work run until no new screen opens for a while. */
    private void settle(ShadowApplication shadowApp, Deque<Intent> opened) throws InterruptedException {
        // quiet counts rounds since the last started activity: 15 quiet rounds end the wait, and
        // 200 rounds cap it at about 200 x 20 ms of real sleep plus 200 x 100 ms of looper time.
        int quiet = 0;
        for (int i = 0; i < 200 && quiet < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The real sleep gives threads outside the main looper time to finish and post back;
            // idleFor only advances the looper's clock.
            Thread.sleep(20);
            Intent next = shadowApp.getNextStartedActivity();
            quiet++;
            // Drains every intent started since the last round, not just one.
            while (next != null) {
                // An intent without a component names no class that buildActivity could load, so
                // it is only printed.
                if (next.getComponent() != null) {
                    opened.add(next);
                } else {
                    System.out.println("   (opens outside the app: " + next + ")");
                }
                // Any new screen restarts the quiet count, so waiting continues while screens keep
                // opening.
                quiet = 0;
                next = shadowApp.getNextStartedActivity();
            }
        }
    }

    private void show(int n, Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        // Finished screens are still printed and drawn; the marker tells them apart.
        System.out.println("== screen " + n + ": " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finished)" : ""));
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<String>();
        collectTexts(root, texts);
        for (String text : texts) {
            System.out.println("   " + text);
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // Measuring and laying out the decor view to exactly the display size before drawing makes
        // the picture match the display's pixels whatever the earlier layout was.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Two-digit numbers keep files in screen order: screen 3, a LoginActivity, becomes
        // 03-LoginActivity.png.
        File file = new File(dir, String.format("%02d-%s.png", n, name));
        OutputStream out = new FileOutputStream(file);
        // The stream is closed even when compress throws.
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }

    /**
     * Depth first, parent before children; isShown() is false when the view or any ancestor is
     * hidden, so a hidden subtree is skipped whole.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText();
            // An empty EditText gives its hint in brackets, so a hint Password prints as
            // [Password]; other empty TextViews give nothing.
            if ((text == null || text.length() == 0) && view instanceof EditText) {
                text = textView.getHint() == null ? null : "[" + textView.getHint() + "]";
            }
            if (text != null && text.toString().trim().length() > 0) {
                // Texts are trimmed and line breaks become spaces, so each prints on one line;
                // blank ones are dropped.
                texts.add(text.toString().trim().replace('\n', ' '));
            }
        }
        // TextViews that are also ViewGroups get both their own text and their children's.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** Types the account and password into the login screen and presses its login button. */
    private static void signIn(Activity login, String account) {
        String[] parts = account.split(":", 2);
        ((EditText) login.findViewById(R.id.edit_username)).setText(parts[0]);
        ((EditText) login.findViewById(R.id.edit_password)).setText(parts[1]);
        System.out.println("   -> signs in as " + parts[0]);
        // performClick runs the button's click handling directly, with no touch event.
        login.findViewById(R.id.account_login_btn).performClick();
    }

    /** Registers an e-mail account with the stand-in server through the app server's register call. */
    static void register(String account) throws Exception {
        String[] parts = account.split(":", 2);
        // Both values are URL-encoded so characters such as @ and + survive the form encoding.
        String form = "type=email&usertype=1&email=" + URLEncoder.encode(parts[0], "UTF-8")
                + "&password=" + URLEncoder.encode(parts[1], "UTF-8");
        HttpURLConnection connection = (HttpURLConnection)
                new URL("https://api.model-viewer.example/service/user/reg").openConnection();
        // Writing a body with doOutput set makes HttpURLConnection send the request as a POST.
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // getResponseCode sends the request and waits for the reply; the code is only printed, so
        // a failed registration does not stop the run.
        System.out.println("== registered " + parts[0] + " with the stand-in server: HTTP " + connection.getResponseCode());
        connection.disconnect();
    }
}
