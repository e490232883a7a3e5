/*
 * Drives the Net tab's trends page of HomeActivity under Robolectric against a StubServer. Each
 * test makes fresh users through signedInUser, creates shares or download records, saves the
 * acting user's online id, and only then builds the home screen and reaches the page through
 * trendsPage. Choreographer frames are paused per test, so this file's own waitFor advances the
 * main looper by one 16 ms frame each round, which is what lets the page lay out and answer.
 * frameByFrame also drops the DownloadDao and CacheManager singletons, so row 0 is this test's
 * share and the download table is this test's own.
 */
package ht.sview.fragment;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.account.HomeActivity;
import ht.sview.util.PrefUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.StubServer;

import static ht.sview.account.AccountServer.post;
import static ht.sview.account.AccountServer.uploadedModel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Net tab, trends (NetTrendsFragment, page 1 of NetMainFragment): the shares of the server's
 * users are listed; a signed-in user likes one and comments on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TrendsTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
    }

    /** The trends page asks for a new layout on every pass: frames come one per 16 ms. */
    @Before
    public void frameByFrame() {
        // each test is a fresh install: the process-wide download table of an earlier test's app is let go
        org.robolectric.util.ReflectionHelpers.setStaticField(ht.sview.db.DownloadDao.class, "instance", null);
        // and so is the list cache, which keeps the cache folder of the app that first used it: the
        // trends page shows the cached first page before the server answers, and an earlier test's page
        // (other tests' shares) would put a stale row 0 in place of this test's share
        org.robolectric.util.ReflectionHelpers.setStaticField(ht.sview.util.CacheManager.class, "instance", null);
        // While paused, a frame runs only when looper time moves on; waitFor's 16 ms steps move it
        // exactly one frame.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    @After
    public void framesAsBefore() {
        // Unpaused again so other test classes in the JVM get normal frames.
        ShadowChoreographer.setPaused(false);
    }

    private static String signedInUser() throws Exception {
        String email = "trend" + System.nanoTime() % 100000000L + "@mail.example";
        post("https://api.model-viewer.example/service/user/reg", "type", "email", "email", email,
                "password", "secret1", "usertype", "1");
        // Registration and login go to different hosts; the login's online_id is what the app and
        // the other calls use.
        return post("https://sview.example/service/user/login", "type", "email", "email", email,
                "password", "secret1", "device_type", "t", "device_id", "d").getString("online_id");
    }

    /** Another user uploads a model to their space and shares it with everyone; returns the share id. */
    private static String sharedModel(String owner, String title) throws Exception {
        // The model uploaded here is what the download test later finds saved as "solid
        // valve\nendsolid".
        String fileId = uploadedModel(owner, "valve");
        return post("https://server.example/v5/service/share/add", "onlineid", owner, "showtype", "0",
                "userfileid", fileId, "title", title, "des", "a valve").getString("shareid");
    }

    /**
     * Polls up to 300 rounds; each advances the main looper 16 ms (one frame) and sleeps 20 ms of
     * real time for background answers, so it gives up after about 6 s and fails through the
     * assertion.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static NetTrendsFragment trendsPage(HomeActivity home) throws InterruptedException {
        home.findViewById(R.id.tab_net).performClick();
        // The tab's fragment builds its ViewPager after being attached, so both the fragment and
        // its pager are awaited.
        waitFor(() -> netMain(home) != null && netMain(home).viewPager != null);
        // Page 1 of the pager is the trends fragment.
        netMain(home).viewPager.setCurrentItem(1);
        waitFor(() -> trends(home) != null && trends(home).getView() != null);
        return trends(home);
    }

    private static NetMainFragment netMain(HomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof NetMainFragment) {
                return (NetMainFragment) f;
            }
        }
        return null;
    }

    private static NetTrendsFragment trends(HomeActivity home) {
        // It calls netMain(home) without a null check, so it may only be used after
        // NetMainFragment exists, as trendsPage ensures.
        for (Fragment f : netMain(home).getChildFragmentManager().getFragments()) {
            if (f instanceof NetTrendsFragment) {
                return (NetTrendsFragment) f;
            }
        }
        return null;
    }

    @Test
    public void sharedModelIsListedLikedAndCommented() throws Exception {
        String owner = signedInUser();
        String shareId = sharedModel(owner, "valve" + System.nanoTime() % 100000);
        String me = signedInUser();
        PrefUtils.saveOnlineId(SApplication.getInstance(), me);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        NetTrendsFragment page = trendsPage(home);
        final RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.clouddialog_file_rv);
        waitFor(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(0) != null
                && !TextUtils.isEmpty(PrefUtils.getNickName(home)));
        View row = list.findViewHolderForAdapterPosition(0).itemView;

        row.findViewById(R.id.ctrl_like).performClick();
        // The row is looked up again, since the adapter may rebind row 0 after the like.
        waitFor(() -> ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.likes))
                .getText().toString().contains(PrefUtils.getNickName(home)));
        JSONObject share = post("https://server.example/v5/service/share/info", "onlineid", me, "shareid", shareId)
                .getJSONObject("share");
        // Exactly one like, the signed-in user's, with the share printed if the check fails.
        assertTrue(share.toString(), share.getJSONArray("likes").length() == 1);

        // The comment box and its send button are views of the page, not of the row.
        row.findViewById(R.id.ctrl_comments).performClick();
        ((EditText) page.getView().findViewById(R.id.et_comment)).setText("nice valve");
        page.getView().findViewById(R.id.btn_comment_commit).performClick();
        // The count shows in parentheses once the comment's answer has updated the row.
        waitFor(() -> ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.comment_count))
                .getText().toString().equals("(1)"));
        share = post("https://server.example/v5/service/share/info", "onlineid", me, "shareid", shareId)
                .getJSONObject("share");
        assertTrue(share.toString(), share.toString().contains("nice valve"));
    }

    @Test
    public void sharedModelIsDownloadedRecordedAndOpened() throws Exception {
        String owner = signedInUser();
        String shareId = sharedModel(owner, "valve" + System.nanoTime() % 100000);
        PrefUtils.saveOnlineId(SApplication.getInstance(), signedInUser());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        NetTrendsFragment page = trendsPage(home);
        final RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.clouddialog_file_rv);
        waitFor(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(0) != null);
        // Drains the activities started on the page's way up, so the next one taken is the viewer
        // the download opens.
        while (shadowOf(home).getNextStartedActivity() != null) {
        }

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.model_preview).performClick();
        // The preview asks for confirmation before downloading; OK starts it.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alert_dialog_ok_btn).performClick();
        final ht.sview.db.DownloadDao dao = ht.sview.db.DownloadDao.getInstance(home);
        // The download record is stored under the share id, and it appears only when the download
        // has finished.
        waitFor(() -> dao.getByUuid(shareId) != null);
        java.io.File file = new java.io.File(dao.getByUuid(shareId).file_path);
        assertEquals("solid valve\nendsolid", new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        android.content.Intent viewer = shadowOf(home).getNextStartedActivity();
        // The viewer is started with the downloaded file's path as its data.
        assertEquals(file.getPath(), viewer.getData().toString());
    }

    @Test
    public void downloadedModelIsPublishedAsATrend() throws Exception {
        java.io.File dir = new java.io.File(SApplication.downloadPath, "pump");
        dir.mkdirs();
        java.io.File model = new java.io.File(dir, "pump.svl");
        java.nio.file.Files.write(model.toPath(), ("pump " + System.nanoTime()).getBytes(StandardCharsets.UTF_8));
        // as the net library records a model it has downloaded
        ht.sview.bean.DownLoadModelBean record = new ht.sview.bean.DownLoadModelBean("net-2", model.getAbsolutePath(), "pump.svl", "md5");
        record.source = ht.sview.bean.DownLoadModelBean.resourceCloud;
        ht.sview.db.DownloadDao.getInstance(SApplication.getInstance()).insert(record);
        String me = signedInUser();
        PrefUtils.saveOnlineId(SApplication.getInstance(), me);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        trendsPage(home);
        while (shadowOf(home).getNextStartedActivity() != null) {
        }

        home.findViewById(R.id.share_fabu).performClick();
        android.content.Intent intent = shadowOf(home).getNextStartedActivity();
        ht.sview.activity.PublishTrendActivity publish = Robolectric.buildActivity(
                ht.sview.activity.PublishTrendActivity.class, intent).setup().get();
        android.widget.ListView models = (android.widget.ListView) publish.findViewById(R.id.list_local_model);
        shadowOf(models).populateItems();
        // Searches all adapter items for the one with this model's path and skips null items; when
        // more than one matches, the last one wins.
        int position = -1;
        for (int i = 0; i < models.getAdapter().getCount(); i++) {
            Object item = models.getAdapter().getItem(i);
            if (item != null && model.getAbsolutePath().equals(((ht.sview.bean.DownLoadModelBean) item).file_path)) {
                position = i;
            }
        }
        shadowOf(models).performItemClick(position);
        publish.findViewById(R.id.topBar_action_create).performClick();
        intent = shadowOf(publish).getNextStartedActivity();
        // The publish screen passes isTrend true, so the share screen publishes a trend.
        assertTrue(intent.getBooleanExtra("isTrend", false));
        ht.sview.activity.ShareToThirdActivity share = Robolectric.buildActivity(
                ht.sview.activity.ShareToThirdActivity.class, intent).setup().get();
        // Runs the share screen's pending main-thread work before the description is typed.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) share.findViewById(R.id.et_fileinfo)).setText("my pump");
        share.findViewById(R.id.btn_share).performClick();

        // The share screen finishes itself after a successful publish.
        waitFor(() -> share.isFinishing());
        assertEquals(share.getString(R.string.share_trend_success), ShadowToast.getTextOfLatestToast());
        JSONObject mine = post("https://server.example/v5/service/share/list", "onlineid", me, "targetuserid",
                "all", "limit", "20", "searchcontent", "my pump");
        assertEquals(mine.toString(), 1, mine.getJSONArray("list").length());
    }

    @Test
    public void oneUsersTrendsOpenFromTheirAvatar() throws Exception {
        String owner = signedInUser();
        String title = "valve" + System.nanoTime() % 100000;
        sharedModel(owner, title);
        PrefUtils.saveOnlineId(SApplication.getInstance(), signedInUser());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        NetTrendsFragment page = trendsPage(home);
        final RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.clouddialog_file_rv);
        waitFor(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(0) != null);
        while (shadowOf(home).getNextStartedActivity() != null) {
        }

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.user_header).performClick();
        android.content.Intent intent = shadowOf(home).getNextStartedActivity();
        ht.sview.account.friend.UserDetailActivity user = Robolectric.buildActivity(
                ht.sview.account.friend.UserDetailActivity.class, intent).setup().get();
        waitFor(() -> {
            // The click is repeated on each round until one of them starts an activity; peek
            // leaves that intent to be read next.
            user.findViewById(R.id.ll_userdetail_container).performClick();
            return shadowOf(user).peekNextStartedActivity() != null;
        });
        intent = shadowOf(user).getNextStartedActivity();
        assertEquals(ht.sview.activity.UserTrendActivity.class.getName(), intent.getComponent().getClassName());
        ht.sview.activity.UserTrendActivity trends = Robolectric.buildActivity(
                ht.sview.activity.UserTrendActivity.class, intent).setup().get();
        final android.widget.ListView shares = (android.widget.ListView) trends.findViewById(R.id.listView);
        // More items than headers means at least one share row has arrived.
        waitFor(() -> shares.getAdapter() != null && shares.getAdapter().getCount() > shares.getHeaderViewsCount());
        // Headers and footers are subtracted, so exactly the owner's one share is listed.
        assertEquals(1, shares.getAdapter().getCount() - shares.getHeaderViewsCount() - shares.getFooterViewsCount());
    }

    @Test
    public void signedOutFeedShowsTheServersRefusal() throws Exception {
        // An empty online id means no user is signed in when the home screen starts.
        PrefUtils.saveOnlineId(SApplication.getInstance(), "");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        trendsPage(home);

        // The trends request is refused, and the page shows that refusal as its latest toast.
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
    }
}
