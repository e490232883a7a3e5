/*
 * Takes a signed-in user from the home screen's local model list to the model detail screen and on
 * to ShareToThirdActivity, where a first upload is cancelled and a second is shared as a link
 * whose preview page is then fetched. StubServer is started once for the class, and before each
 * test freshProcess clears the singletons and statics an earlier test's app left behind. Each
 * screen is built with Robolectric from the intent the previous screen started, and waitFor holds
 * the test until each condition that depends on loading or the server is met. The HTTP client is
 * swapped for one with an interceptor only while the first upload runs, and is restored in
 * finally.
 */
package ht.sview.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.account.HomeActivity;
import ht.sview.db.DownloadDao;
import ht.sview.db.FileTransferDbManager;
import ht.sview.dialog.ToolsViewer;
import ht.sview.fragment.LocalFileFragment;
import ht.sview.fragment.LocalFileFragment2;
import ht.sview.fragment.LocalMainFragment;
import ht.sview.http.HttpUtil;
import ht.sview.util.CacheManager;
import ht.sview.util.PrefUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import server.StubServer;

import static ht.sview.account.AccountServer.waitFor;
import static ht.sview.account.AccountServer.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing a local model from its detail screen (signed in, the viewer open underneath as the app
 * starts it): the model is packed, uploaded, and shared on a platform as a link to its preview
 * page, which the server serves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ModelShareLinkTest {

    @BeforeClass
    public static void startServer() {
        // The handler set after the server starts only prints an uncaught exception, so a crash
        // that the app hands on to the default handler shows in the output.
        StubServer.start();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
    }

    /** Each test is a fresh install: the app's process-wide statics are set as a new process sets them. */
    @Before
    public void freshProcess() {
        ReflectionHelpers.setStaticField(DownloadDao.class, "instance", null);
        ReflectionHelpers.setStaticField(CacheManager.class, "instance", null);
        ReflectionHelpers.setStaticField(FileTransferDbManager.class, "instance", null);
        // Both fragment directories are rebuilt from SApplication.workingPath, with download under
        // sample.
        ReflectionHelpers.setStaticField(LocalFileFragment.class, "downloadDir", SApplication.workingPath + "sample/download");
        ReflectionHelpers.setStaticField(LocalFileFragment2.class, "sampleDir", SApplication.workingPath + "sample");
        LocalFileFragment2.listMode = false;
        SApplication.getInstance().checkLaunchCount(); // as the splash screen does on start
    }

    private static String signedInUser() throws Exception {
        // nanoTime modulo 10^8 gives up to eight digits, so each run registers a different address
        // instead of one that already exists.
        String email = "link" + System.nanoTime() % 100000000L + "@mail.example";
        post("https://api.model-viewer.example/service/user/reg", "type", "email", "email", email,
                "password", "secret1", "usertype", "1");
        // Logs in with the new account and returns online_id from the JSON reply, which the test
        // saves as the signed-in user.
        return post("https://sview.example/service/user/login", "type", "email", "email", email,
                "password", "secret1", "device_type", "t", "device_id", "d").getString("online_id");
    }

    @Test
    public void modelDetailSharesTheModelAsALinkToItsPreviewPage() throws Exception {
        new ToolsViewer(); // the viewer, which the app opens before the home screen
        PrefUtils.saveOnlineId(SApplication.getInstance(), signedInUser());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        LocalMainFragment local = (LocalMainFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_container);
        // The grid fragment's view and then the list's first row exist only after loading, so each
        // is waited for before use.
        waitFor(() -> local.gridFragment.getView() != null);
        final RecyclerView list = (RecyclerView) local.gridFragment.getView().findViewById(R.id.local_rv);
        waitFor(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(0) != null);
        // Drains every activity the home screen has already started, so the next
        // getNextStartedActivity returns the intent from the detail click.
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.local_rl_detail).performClick();
        Intent detailIntent = shadowOf(home).getNextStartedActivity();
        String path = detailIntent.getStringExtra("modelPath");
        // the snapshot the viewer saves beside a model it has shown
        try (OutputStream out = new FileOutputStream(path + ".png")) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ModelDetailActivity detail = Robolectric.buildActivity(ModelDetailActivity.class, detailIntent).setup().get();

        ((LinearLayout) detail.findViewById(R.id.ll_controller)).getChildAt(2).performClick();
        Intent shareIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShareToThirdActivity.class.getName(), shareIntent.getComponent().getClassName());
        ShareToThirdActivity share = Robolectric.buildActivity(ShareToThirdActivity.class, shareIntent).setup().get();
        waitFor(() -> share.findViewById(R.id.rl_progress).getVisibility() != android.view.View.VISIBLE);
        // the first upload is held until it is cancelled (5 s at most); the user cancels it, so
        // it ends failed and nothing is shared
        OkHttpClient client = ReflectionHelpers.getStaticField(HttpUtil.class, "client");
        // Holds only requests whose path ends in /files/upload, parking 25 ms per pass for at most
        // 200 passes (200 × 25 ms = 5 s) and leaving early once the call is cancelled, before
        // letting the request proceed.
        ReflectionHelpers.setStaticField(HttpUtil.class, "client", client.newBuilder().addInterceptor(chain -> {
            for (int i = 0; i < 200 && chain.request().url().encodedPath().endsWith("/files/upload")
                    && !chain.call().isCanceled(); i++) {
                LockSupport.parkNanos(25_000_000L);
            }
            return chain.proceed(chain.request());
        }).build());
        // Share is pressed, the test waits for the dialog titled with the uploading string, its
        // positive button cancels, and exactly one upload with status 2 must then be recorded.
        try {
            share.findViewById(R.id.btn_share).performClick();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                    && share.getString(R.string.uploading).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> FileTransferDbManager.getInstance(share).queryUploadsByStatus(2).size() == 1);
        } finally {
            // The original client goes back in finally, so no later request is held by the
            // interceptor even if a wait fails.
            ReflectionHelpers.setStaticField(HttpUtil.class, "client", client);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // The second share runs with the original client; the dialog that now appears holds a
        // list, and item 0 is clicked.
        share.findViewById(R.id.btn_share).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        // The chooser wraps the share intent in EXTRA_INTENT, whose text must contain a
        // sharepreview link.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        Matcher link = Pattern.compile("https://models\\.example/model/sharepreview/\\S+").matcher(text);
        assertTrue(text, link.find());
        // The page at that link must contain the model's file name up to its first dot, for
        // example gear for gear.svl.
        try (InputStream in = new URL(link.group()).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains(new File(path).getName().substring(0, new File(path).getName().indexOf('.'))));
        }
    }
}
