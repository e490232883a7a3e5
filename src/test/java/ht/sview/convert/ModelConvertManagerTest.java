package ht.sview.convert;

import android.app.Activity;
import android.os.Looper;

import ht.sview.SApplication;
import ht.sview.account.HomeActivity;
import ht.sview.util.PrefUtils;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Cloud conversion of a CAD file (ModelConvertManager.startConvert, as the viewer calls it for a
 * file it cannot read): the file is referenced or uploaded, a task is added and polled. The
 * stand-in server has no CAD converter, so the task ends failed and the user is told so.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ModelConvertManagerTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
    }

    private static JSONObject post(String url, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i + 1 < form.length; i += 2) {
            body.append(body.length() == 0 ? "" : "&").append(form[i]).append('=')
                    .append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void uploadedDrawingIsConvertedOnTheServerAndItsFailureShown() throws Exception {
        String email = "convert" + System.nanoTime() % 100000000L + "@mail.example";
        post("https://api.model-viewer.example/service/user/reg", "type", "email", "email", email,
                "password", "secret1", "usertype", "1");
        String onlineId = post("https://sview.example/service/user/login", "type", "email", "email", email,
                "password", "secret1", "device_type", "t", "device_id", "d").getString("online_id");
        PrefUtils.saveOnlineId(SApplication.getInstance(), onlineId);
        // A drawing received from elsewhere (Robolectric's own storage folders hold "/external",
        // which the app's path helper rewrites as a device's storage alias).
        File drawing = new File(Files.createTempDirectory("received").toFile(), "plate" + System.nanoTime() % 100000 + ".dwg");
        Files.write(drawing.toPath(), ("AC1027 " + System.nanoTime()).getBytes(StandardCharsets.UTF_8));
        Activity viewer = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowToast.reset();

        new ModelConvertManager(viewer, onlineId).startConvert(drawing.getAbsolutePath());
        for (int i = 0; i < 300 && ShadowToast.getLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }

        assertEquals("转换失败！", ShadowToast.getTextOfLatestToast());
        // The drawing now stands in the user's cloud space.
        JSONObject space = post("https://server.example/v5/service/userspace/files", "onlineid", onlineId,
                "parentfolderid", "0", "orderby", "1", "ordertype", "1");
        assertTrue(space.toString(), space.getJSONArray("files").toString().contains(drawing.getName()));
    }
}
