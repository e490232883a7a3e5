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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import server.StubServer;

import static ht.sview.account.AccountServer.post;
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
