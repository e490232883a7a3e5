/*
 * Checks uploading a downloaded model into the user's cloud space and sharing it, and separately
 * that ProgressRequestBody can be written twice. The long test records a file under downloadPath
 * in DownloadDao as a cloud download, signs in, reaches MyModelActivity from the mine tab and
 * selects the model in ModelSelectActivity. It then hands that selection back to the space twice:
 * first with /files/reference requests failing, which must bring up the net_error toast, then
 * normally, after which the server's file list must contain the model. A fresh MyModelActivity
 * shares the listed file, and the share link must serve the model's exact bytes.
 */
package ht.sview.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ListAdapter;
import android.widget.ListView;

import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.account.HomeActivity;
import ht.sview.bean.DownLoadModelBean;
import ht.sview.db.DownloadDao;
import ht.sview.db.FileTransferDbManager;
import ht.sview.http.HttpUtil;
import ht.sview.http.upload.ProgressRequestBody;
import ht.sview.util.PrefUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okio.Buffer;
import server.StubServer;

import static ht.sview.account.AccountServer.waitFor;
import static ht.sview.account.AccountServer.signedInPhoneUser;
import static ht.sview.account.AccountServer.post;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Cloud space, upload from the local models: the space's upload button picks downloaded models
 * (ModelSelectActivity), which are uploaded into the space; a file of the space is then shared as
 * a link that serves its bytes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SpaceUploadTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
    }

    /** Each test is a fresh install: the process-wide tables of an earlier test's app are let go. */
    @Before
    public void freshTables() {
        // Both cached instances are cleared before each test, so getInstance serves this test's
        // application.
        ReflectionHelpers.setStaticField(DownloadDao.class, "instance", null);
        ReflectionHelpers.setStaticField(FileTransferDbManager.class, "instance", null);
    }

    /**
     * Posts to the space listing with parent folder 0 and returns its files array; any failure,
     * network or JSON, gives an empty array, so a waitFor on its contents simply tries again.
     */
    private static JSONArray filesOf(String onlineId) {
        try {
            return post("https://server.example/v5/service/userspace/files", "onlineid", onlineId,
                    "parentfolderid", "0", "orderby", "0", "ordertype", "1").getJSONArray("files");
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    private static int rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // -1 means no adapter yet, which no awaited count matches; otherwise header and footer
        // views are subtracted, so an empty space gives 0.
        return adapter == null ? -1 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void downloadedModelIsUploadedToTheSpaceAndSharedAsALink() throws Exception {
        File model = new File(SApplication.downloadPath, "gear.svl");
        // nanoTime in the content makes each run's bytes distinct, so the final byte comparison
        // cannot pass on a file that an earlier run uploaded.
        byte[] data = ("gear " + System.nanoTime()).getBytes(StandardCharsets.UTF_8);
        Files.write(model.toPath(), data);
        // as the net library records a model it has downloaded
        DownLoadModelBean record = new DownLoadModelBean("net-4", model.getAbsolutePath(), "gear.svl", null);
        record.source = DownLoadModelBean.resourceCloud;
        DownloadDao.getInstance(SApplication.getInstance()).insert(record);
        String me = signedInPhoneUser();
        PrefUtils.saveOnlineId(SApplication.getInstance(), me);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_mine).performClick();
        // Waits for the space entry and for the phone number saved for the signed-in user before
        // going on.
        waitFor(() -> home.findViewById(R.id.si_myspace) != null && !TextUtils.isEmpty(PrefUtils.getPhone(home)));
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        home.findViewById(R.id.si_myspace).performClick();
        Intent spaceIntent = shadowOf(home).getNextStartedActivity();
        MyModelActivity space = Robolectric.buildActivity(MyModelActivity.class, spaceIntent).setup().get();
        final ListView list = (ListView) space.findViewById(R.id.listview_myspace);
        // A newly registered user's space must show zero rows before the upload.
        waitFor(() -> rows(list) == 0);

        space.findViewById(R.id.layout_upload).performClick();
        // The upload button starts ModelSelectActivity for a result; its intent builds the select
        // screen and is used again to hand the result back.
        ShadowActivity.IntentForResult pick = shadowOf(space).getNextStartedActivityForResult();
        ModelSelectActivity select = Robolectric.buildActivity(ModelSelectActivity.class, pick.intent).setup().get();
        ListView models = (ListView) select.findViewById(R.id.list_select_model);
        shadowOf(models).populateItems();
        // populateItems creates the row views that performItemClick needs; the last row is
        // clicked.
        shadowOf(models).performItemClick(models.getAdapter().getCount() - 1);
        select.findViewById(R.id.btn_select_ok).performClick();
        // Confirming the dialog that follows must set RESULT_SELECTED on the select screen.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tags_tv_sure).performClick();
        assertEquals(ModelSelectActivity.RESULT_SELECTED, shadowOf(select).getResultCode());
        // with the network down the reference request fails, and the space says so
        OkHttpClient client = ReflectionHelpers.getStaticField(HttpUtil.class, "client");
        // Only /files/reference requests fail, with an IOException, so the net_error toast can
        // only come from that step.
        ReflectionHelpers.setStaticField(HttpUtil.class, "client", client.newBuilder().addInterceptor(chain -> {
            if (chain.request().url().encodedPath().endsWith("/files/reference")) {
                throw new IOException("network down");
            }
            return chain.proceed(chain.request());
        }).build());
        try {
            // receiveResult delivers the selection to the space as a returning activity result
            // would.
            shadowOf(space).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
            waitFor(() -> space.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            ReflectionHelpers.setStaticField(HttpUtil.class, "client", client);
        }
        // The same selection is delivered again with the original client; the file must now appear
        // in the server listing, and its userfileid is kept for the link.
        shadowOf(space).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        waitFor(() -> filesOf(me).toString().contains("gear.svl"));
        String fileId = filesOf(me).getJSONObject(0).getString("userfileid");

        space.finish();
        // A new MyModelActivity built from the same intent lists the space again; it waits for one
        // row and for that row's view below the headers.
        MyModelActivity again = Robolectric.buildActivity(MyModelActivity.class, spaceIntent).setup().get();
        final ListView files = (ListView) again.findViewById(R.id.listview_myspace);
        waitFor(() -> rows(files) == 1 && files.getChildCount() > files.getHeaderViewsCount());
        // The row's control button and then ctrl_share open a board dialog; item 0 starts a
        // chooser whose text must hold the share URL for this userfileid.
        files.getChildAt(files.getHeaderViewsCount()).findViewById(R.id.btn_control).performClick();
        again.findViewById(R.id.ctrl_share).performClick();
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(board).clickOnItem(0);
        Intent chooser = shadowOf(again).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        String link = "https://modelhost.example/v5/service/userspace/files/share?userfileid=" + fileId;
        assertTrue(text, text.contains(link));
        // Fetching that link must return exactly the bytes written at the start.
        try (InputStream in = new URL(link).openStream()) {
            assertArrayEquals(data, in.readAllBytes());
        }
    }

    /** OkHttp writes the body again when it retries the request (e.g. on a new connection). */
    @Test
    public void uploadBodyWrittenAgainGoesToTheNewSink() throws Exception {
        // The body is written into one Buffer and then into a second; the second must hold the
        // whole "gear", so a repeated writeTo must write into the new sink.
        ProgressRequestBody body = new ProgressRequestBody(null);
        body.setDelegate(RequestBody.create(MediaType.parse("application/octet-stream"), "gear"));
        body.writeTo(new Buffer());
        Buffer retry = new Buffer();
        body.writeTo(retry);
        assertEquals("gear", retry.readUtf8());
    }
}
