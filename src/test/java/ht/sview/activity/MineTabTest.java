/*
 * Drives the Mine tab of HomeActivity under Robolectric against a StubServer started once for the
 * class. Each test creates its users and server data with direct post calls, opens the home screen
 * through mineTab, clicks one tab item through open, and builds the screen it started from that
 * intent. It then checks both the views and what the server now holds, read back with post.
 * mineTab must run before open: it saves the online id the app reads, waits for the tab's requests
 * to answer, and drains the activities the home screen starts by itself, so open's next started
 * intent is the one its own click produced.
 */
package ht.sview.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.account.HomeActivity;
import ht.sview.util.PrefUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.StubServer;

import static ht.sview.account.AccountServer.waitFor;
import static ht.sview.account.AccountServer.signedInPhoneUser;
import static ht.sview.account.AccountServer.post;
import static ht.sview.account.AccountServer.uploadedModel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Mine tab: the messages, the view history and the VIP page, each opened from its item on the
 * tab by a signed-in user with a bound phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MineTabTest {

    /**
     * Kept as a field, not just started, because a test adds FAQ entries to it through addQuestion
     * before the help screen asks for them.
     */
    private static StubServer server;

    /** Each test is a fresh install: the process-wide download table of an earlier test's app is let go. */
    @org.junit.Before
    public void freshDownloadTable() {
        // Robolectric builds a new application for every test, but static fields live on in the
        // JVM, so the DAO singleton would otherwise keep the database of the previous test's
        // application.
        org.robolectric.util.ReflectionHelpers.setStaticField(ht.sview.db.DownloadDao.class, "instance", null);
    }

    @BeforeClass
    public static void startServer() {
        // Started once per class; every test makes fresh users with signedInPhoneUser, so data
        // left by one test does not reach another's lists.
        server = StubServer.start();
        // Installs a process-wide handler that prints the exception of any thread that dies,
        // replacing whatever default handler was set before.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
    }

    /** The user uploads a model to their space and shares it with everyone; returns the share id. */
    private static String sharedModel(String owner) throws Exception {
        // The share id in the answer is what the message, like and share-info calls of the tests
        // refer to.
        return post("https://server.example/v5/service/share/add", "onlineid", owner, "showtype", "0",
                "userfileid", uploadedModel(owner), "title", "flange", "des", "").getString("shareid");
    }

    private static String userIdOf(String onlineId) throws Exception {
        // The friend request needs the numeric user id from the user info answer, not the online
        // id the other calls take.
        return post("https://server.example/v5/service/user/info", "onlineid", onlineId)
                .getJSONObject("user").getString("id");
    }

    /**
     * The home screen on its Mine tab, once the user's info (with the bound phone) has come, and the
     * tab's own user-space request has answered too: the tab opens the VIP page only once that answer
     * has set its VIP user id, and it may come after the phone and the user id the other requests save.
     */
    private static HomeActivity mineTab(String onlineId) throws InterruptedException {
        PrefUtils.saveOnlineId(SApplication.getInstance(), onlineId);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_mine).performClick();
        // All four must hold together: the item view, the saved phone and user id from
        // preferences, and the fragment's VIP user id, which may arrive last. Any one still empty
        // keeps the wait going.
        waitFor(() -> home.findViewById(R.id.si_myMessage) != null && !TextUtils.isEmpty(PrefUtils.getPhone(home))
                && !TextUtils.isEmpty(PrefUtils.getUserId(home)) && !TextUtils.isEmpty(vipUserIdOf(home)));
        // The body is empty on purpose: each call removes one queued intent, and the loop stops at
        // the first null, leaving the queue empty.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the screens the home screen opens on its own start
        }
        return home;
    }

    /** What the Mine tab's user-space request has set as its VIP user id (null until it answers). */
    private static String vipUserIdOf(HomeActivity home) {
        // Returns the first MineFragment found among the activity's fragments; before the tab has
        // attached it, the loop finds none and null keeps mineTab waiting.
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof ht.sview.fragment.MineFragment) {
                // vipUserId is a private field, read by reflection because no accessor is used
                // here.
                return org.robolectric.util.ReflectionHelpers.getField(f, "vipUserId");
            }
        }
        return null;
    }

    /**
     * Clicks one Mine-tab item and returns the intent that click started, after asserting it
     * targets the given screen class. It relies on the started-activity queue being empty
     * beforehand, otherwise an older intent would be compared instead.
     */
    private static Intent open(HomeActivity home, int item, Class<?> screen) {
        home.findViewById(item).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Compares class names, so the caller can build the screen straight from the returned
        // intent.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * First page of at most 10 message records as JSON text; the tests search it for the read flag
     * or compare it with "[]" once the message is deleted.
     */
    private static String records(String onlineId) throws Exception {
        return post("https://server.example/v5/service/record/list", "onlineid", onlineId, "limit", "10", "pagenum", "1")
                .getJSONArray("list").toString();
    }

    @Test
    public void messageIsListedReadShownAndDeleted() throws Exception {
        // Two fresh users: the friend's apply call is what puts one message into my list.
        String me = signedInPhoneUser();
        String friend = signedInPhoneUser();
        post("https://server.example/service/userspace/friends/apply", "online_id", friend,
                "friend_user_id", userIdOf(me), "apply_type", "0", "content", "hello", "name", "");
        // The friend request is made before the tab opens, so the message list's first request
        // already contains it.
        HomeActivity home = mineTab(me);
        MyMsgActivity messages = Robolectric.buildActivity(MyMsgActivity.class,
                open(home, R.id.si_myMessage, MyMsgActivity.class)).setup().get();
        final ListView list = (ListView) messages.findViewById(R.id.lv_my_msg);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2); // the row and the footer
        // Lays the rows out so getChildAt(0) returns the message row instead of null.
        shadowOf(list).populateItems();
        android.view.View row = list.getChildAt(0);

        // Clicking the content both marks the record read on the server and starts the detail
        // screen; the read flag is polled first, so the started intent is already queued when it
        // is taken.
        row.findViewById(R.id.ll_item_content).performClick();
        waitFor(() -> {
            try {
                return records(me).contains("\"isread\":1");
            } catch (Exception e) {
                return false;
            }
        });
        Intent detailIntent = shadowOf(messages).getNextStartedActivity();
        assertEquals(MsgDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        MsgDetailActivity detail = Robolectric.buildActivity(MsgDetailActivity.class, detailIntent).setup().get();
        assertTrue(((TextView) detail.findViewById(R.id.tv_msg_content)).getText().toString().contains("请求添加你为好友"));

        row.findViewById(R.id.ll_delete).performClick();
        // The delete asks for confirmation; the dialog's OK button is what sends the deletion.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alert_dialog_ok_btn).performClick();
        // Down from 2 to 1: only the footer is left.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("[]", records(me));
    }

    @Test
    public void commentOnMyShareComesAsAMessageThatShowsTheShare() throws Exception {
        String me = signedInPhoneUser();
        // My own share, so the comment another fresh user adds below turns into a message for me.
        String shareId = sharedModel(me);
        post("https://server.example/v5/service/comment/add", "onlineid", signedInPhoneUser(), "content", "nice flange",
                "shareid", shareId, "parentcomid", "0");
        HomeActivity home = mineTab(me);
        MyMsgActivity messages = Robolectric.buildActivity(MyMsgActivity.class,
                open(home, R.id.si_myMessage, MyMsgActivity.class)).setup().get();
        final ListView list = (ListView) messages.findViewById(R.id.lv_my_msg);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        shadowOf(list).populateItems();

        // No read flag is waited for here; the detail is built straight from the intent the click
        // queued.
        list.getChildAt(0).findViewById(R.id.ll_item_content).performClick();
        MsgDetailActivity detail = Robolectric.buildActivity(MsgDetailActivity.class,
                shadowOf(messages).getNextStartedActivity()).setup().get();
        // The detail loads the commented share by itself, so its title shows only after that
        // answer arrives.
        waitFor(() -> "flange".equals(((TextView) detail.findViewById(R.id.sharemodle_filename)).getText().toString()));
        // Counts the single comment added above, shown in parentheses.
        assertEquals("(1)", ((TextView) detail.findViewById(R.id.comment_count)).getText().toString());
    }

    @Test
    public void historyIsListedRenamedAndDeleted() throws Exception {
        // A local model file in the app's download folder, so opening the history row has a file
        // to open.
        java.io.File model = new java.io.File(SApplication.downloadPath, "pump.svl");
        java.nio.file.Files.write(model.toPath(), "pump".getBytes(StandardCharsets.UTF_8));
        ht.sview.bean.DownLoadModelBean record = new ht.sview.bean.DownLoadModelBean("net-3", model.getAbsolutePath(), "pump.svl", "0123");
        record.source = ht.sview.bean.DownLoadModelBean.resourceCloud;
        // Its fourth argument "0123" is the same md5 the history entry below is added with, and
        // the row later opens this record's local path.
        ht.sview.db.DownloadDao.getInstance(SApplication.getInstance()).insert(record);
        String me = signedInPhoneUser();
        // as the viewer records a model the user has opened
        post("https://server.example/service/history/add", "onlineid", me, "type", "0", "md5", "0123",
                "name", "pump.svl", "desc", "");
        HomeActivity home = mineTab(me);
        MyHistoryActivity history = Robolectric.buildActivity(MyHistoryActivity.class,
                open(home, R.id.si_myHistory, MyHistoryActivity.class)).setup().get();
        final RecyclerView list = (RecyclerView) history.findViewById(R.id.rv_my_history);
        waitFor(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(0) != null);

        // The edit action of row 0 opens a rename dialog with a file name field.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_history_update).performClick();
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) rename.findViewById(R.id.et_dialog_filename)).setText("impeller");
        rename.findViewById(R.id.tv_record_sure).performClick();
        // Only the base name is typed; the row shows "impeller.svl", so the ".svl" extension is
        // kept by the rename.
        waitFor(() -> ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_his_filename))
                .getText().toString().equals("impeller.svl"));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_content_root).performClick();
        Intent viewer = shadowOf(home).getNextStartedActivity();
        // The viewer intent carries the local absolute path as its data, not a server URL.
        assertEquals(model.getAbsolutePath(), viewer.getData().toString());

        // Delete mode, select all, then delete: the three clicks must come in this order.
        history.findViewById(R.id.tv_his_bar_delete).performClick();
        history.findViewById(R.id.tv_selectall).performClick();
        history.findViewById(R.id.tv_delete).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        // The server's history list is empty too, so the deletion reached the server and not only
        // the adapter.
        assertEquals("[]", post("https://server.example/service/history/list", "onlineid", me, "type", "0",
                "limit", "10", "pagenum", "1").getJSONArray("list").toString());
    }

    @Test
    public void myShareIsListedLikedAndDeleted() throws Exception {
        String me = signedInPhoneUser();
        String shareId = sharedModel(me);
        HomeActivity home = mineTab(me);
        Intent intent = open(home, R.id.si_myshared, PrivateManageActivity.class);
        // The my-shares item opens PrivateManageActivity with 7 as its "enter" extra; the collect
        // item passes 2 and the feedback button 4.
        assertEquals(7, intent.getIntExtra("enter", 0));
        PrivateManageActivity screen = Robolectric.buildActivity(PrivateManageActivity.class, intent).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.lv_trends);
        // A child count above zero is awaited as well, because no populateItems call follows
        // before getChildAt(0).
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 && list.getChildCount() > 0);
        android.view.View row = list.getChildAt(0);

        row.findViewById(R.id.ctrl_like).performClick();
        // The likes text is empty until the like's answer updates the row.
        waitFor(() -> ((TextView) row.findViewById(R.id.likes)).getText().length() > 0);
        // Exactly one like on the server: mine.
        assertEquals(1, post("https://server.example/v5/service/share/info", "onlineid", me, "shareid", shareId)
                .getJSONObject("share").getJSONArray("likes").length());

        row.findViewById(R.id.iv_change_delete).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        // After the deletion, the share info call's "return" field reads "1".
        assertEquals("1", post("https://server.example/v5/service/share/info", "onlineid", me, "shareid", shareId)
                .getString("return"));
    }

    @Test
    public void collectedModelIsListedAndRemoved() throws Exception {
        String owner = signedInPhoneUser();
        // The file id is kept because the favorites call below refers to it directly.
        String fileId = uploadedModel(owner);
        post("https://server.example/v5/service/share/add", "onlineid", owner, "showtype", "0",
                "userfileid", fileId, "title", "flange", "des", "");
        String me = signedInPhoneUser();
        // the user collects the shared model (from another client: this app only lists and removes)
        post("https://app.example/service/userspace/favorites/add", "online_id", me, "user_file_id", fileId);
        HomeActivity home = mineTab(me);
        Intent intent = open(home, R.id.si_mycollect, PrivateManageActivity.class);
        // PrivateManageActivity is opened with 2 here, and it then lists into lv_collect rather
        // than lv_trends.
        assertEquals(2, intent.getIntExtra("enter", 0));
        PrivateManageActivity screen = Robolectric.buildActivity(PrivateManageActivity.class, intent).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.lv_collect);
        waitFor(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).populateItems();
        assertEquals("flange.stl", ((TextView) list.getChildAt(0).findViewById(R.id.tv_collect_name)).getText().toString());

        // a long press removes it
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        waitFor(() -> list.getAdapter().getCount() == 0);
        // The favorites list on the server is empty afterwards, so the removal reached the server.
        assertEquals("[]", post("https://app.example/service/userspace/favorites", "online_id", me)
                .getJSONArray("list").toString());
    }

    @Test
    public void vipItemOpensTheVipPageOfTheSignedInUser() throws Exception {
        String me = signedInPhoneUser();
        HomeActivity home = mineTab(me);
        // rl_privilege is opened only after mineTab has seen the VIP user id set, which is why
        // that wait is needed.
        Intent page = open(home, R.id.rl_privilege, WebViewActivity.class);
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();

        WebView view = findWebView(web.getWindow().getDecorView());
        // The page URL carries fromtype=0 and the signed-in user's online id.
        assertEquals("https://app.example/service/user/toVipIntroduce?fromtype=0&onlineid=" + me,
                shadowOf(view).getLastLoadedUrl());

        // Request code 1, a cancelled result and no data are passed straight to the activity.
        web.onActivityResult(1, android.app.Activity.RESULT_CANCELED, null); // PayPal's payment cancelled
        // The cancelled result makes the page show a dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void helpPagesFeedbackAndOrdersOpenFromTheTab() throws Exception {
        // Adds one category with one question whose answer page URL is later expected in the
        // WebView.
        server.addQuestion("Cloud space", "How do I upload a model?", "https://app.example/help/upload.html");
        String me = signedInPhoneUser();
        HomeActivity home = mineTab(me);
        ServiceActivity service = Robolectric.buildActivity(ServiceActivity.class,
                open(home, R.id.si_myfeedback, ServiceActivity.class)).setup().get();
        final RecyclerView faq = (RecyclerView) service.findViewById(R.id.recyclerview);
        waitFor(() -> faq.getAdapter() != null && faq.findViewHolderForAdapterPosition(0) != null);
        // Row 0 is the only category added, and its click starts the question list.
        faq.findViewHolderForAdapterPosition(0).itemView.performClick();
        QuestionActivity questions = Robolectric.buildActivity(QuestionActivity.class,
                shadowOf(service).getNextStartedActivity()).setup().get();
        final RecyclerView pages = (RecyclerView) questions.findViewById(R.id.recyclerview);
        waitFor(() -> pages.findViewHolderForAdapterPosition(0) != null);
        pages.findViewHolderForAdapterPosition(0).itemView.performClick();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
                shadowOf(questions).getNextStartedActivity()).setup().get();
        // The question's row opens a WebView screen that loads exactly the URL given to
        // addQuestion.
        assertEquals("https://app.example/help/upload.html",
                shadowOf(findWebView(web.getWindow().getDecorView())).getLastLoadedUrl());

        service.findViewById(R.id.rl_feedback).performClick();
        Intent feedback = shadowOf(service).getNextStartedActivity();
        // The feedback button opens PrivateManageActivity with 4 as "enter", which shows the
        // call-by-phone view.
        assertEquals(4, feedback.getIntExtra("enter", 0));
        PrivateManageActivity page = Robolectric.buildActivity(PrivateManageActivity.class, feedback).setup().get();
        assertTrue(page.findViewById(R.id.feedbackbyphone).isShown());

        // nothing can be paid here, so a user's order list is empty
        ht.sview.pay.order.OrderActivity orders = Robolectric.buildActivity(ht.sview.pay.order.OrderActivity.class,
                open(home, R.id.si_myorder, ht.sview.pay.order.OrderActivity.class)).setup().get();
        // The no-order text turns visible only once the order list has answered empty.
        waitFor(() -> orders.findViewById(R.id.text_no_order).getVisibility() == android.view.View.VISIBLE);
    }

    /**
     * Depth-first search of the view tree that returns the first WebView in pre-order, or null
     * when there is none; the callers dereference it at once, so a screen without a WebView fails
     * the test there.
     */
    private static WebView findWebView(android.view.View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                WebView found = findWebView(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
