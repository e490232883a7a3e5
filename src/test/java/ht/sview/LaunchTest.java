package ht.sview;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import ht.sview.account.HomeActivity;
import ht.sview.bean.DownLoadModelBean;
import ht.sview.db.DownloadDao;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starting the app: the sample models on the first launch, then the guide or the viewer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
public class LaunchTest {

    @BeforeClass
    public static void keepCrashesInTheTestRun() {
        // The app's crash reporter hands a crash on to the default handler, else it ends the
        // process; a JVM running tests has none, so one is set that only reports it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
    }

    @Test
    public void firstLaunchCopiesTheSampleModelsOnce() {
        SApplication app = SApplication.getInstance();
        File sample = new File(SApplication.samplePath, "basic_solids.stl");

        app.checkLaunchCount();

        assertTrue(sample.isFile());
        DownloadDao dao = new DownloadDao(app);
        assertEquals(1, dao.countSamples());
        DownLoadModelBean record = dao.getByFilePath(sample.getAbsolutePath());
        assertNotNull(record);
        assertEquals(DownLoadModelBean.resourceSample, record.source);
        assertEquals(sample.getAbsolutePath() + ".png", record.snap_path);

        // Later launches only count; the samples are not copied again.
        assertTrue(sample.delete());
        app.checkLaunchCount();
        assertFalse(sample.exists());
        SharedPreferences prefs = app.getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE);
        assertEquals(2, prefs.getInt(PrefKeys.KEY_LANUCH_COUNT, 0));
    }

    @Test
    public void splashShowsTheGuideOnTheFirstTwoRunsThenTheViewer() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences first = context.getSharedPreferences("first_pref", Context.MODE_PRIVATE);

        Intent next = runSplash();
        assertEquals(GuidePageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, first.getInt("isFirstIn", 0));

        next = runSplash();
        assertEquals(GuidePageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, first.getInt("isFirstIn", 0));

        next = runSplash();
        assertEquals(ASViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(SApplication.appDisplayName, next.getAction());
        assertEquals(2, first.getInt("isFirstIn", 0));
    }

    /** Starts the splash screen and waits for the screen it opens. */
    private Intent runSplash() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) {
                assertTrue(splash.isFinishing());
                controller.destroy();
                return next;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("the splash screen opened nothing");
    }

    /** A link that opens a model in the app starts the loader that fetches the model it names. */
    @Test
    public void openModelLinkWithoutAnAmpersandStartsTheModelLoader() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://models.example/openModelInApp/gear.svl"));
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        HomeActivity home = controller.get();
        android.content.Loader<?> loader = home.getLoaderManager().getLoader(0);
        assertNotNull(loader);
        assertEquals("https://models.example/openModelInApp/gear.svl", ReflectionHelpers.getField(loader, "url"));

        // a second link that reaches the running home screen fetches the model it names
        controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://models.example/openModelInApp/shaft.svl"))).resume();
        assertEquals("https://models.example/openModelInApp/shaft.svl",
                ReflectionHelpers.getField(home.getLoaderManager().getLoader(0), "url"));
    }
}
