/*
 * Tests opening the cloud space from the Mine tab of the home screen against a stub server.
 * Accounts are created and signed in through HTTP calls to that server. The resulting online id is
 * saved in preferences, so the app treats that user as signed in. One test shows that an account
 * without a bound phone gets the bind prompt and nothing is started. The others open the space,
 * wait for the folder list from the server, and move a file into a folder through the move screen.
 * The server is then queried again to confirm the move.
 */
package ht.sview.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.account.HomeActivity;
import ht.sview.activity.MyModelActivity;
import ht.sview.activity.RemoveFileActivity;
import ht.sview.util.PrefUtils;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.StubServer;

import static ht.sview.account.AccountServer.waitFor;
import static ht.sview.account.AccountServer.signedInPhoneUser;
import static ht.sview.account.AccountServer.post;
import static ht.sview.account.AccountServer.uploadedModel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Mine tab, cloud space: the item needs a bound phone (else the bind-phone prompt), then opens
 * MyModelActivity, whose ModelSpaceFragment lists the signed-in user's folders from the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CloudSpaceTest {

    /**
     * One stub server is started per class and shared by every test in it.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
        // Exceptions thrown on background threads are printed rather than handed to the previous
        // default handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
    }

    /** A new account, signed in on the server; returns its online id. */
    private static String signedInUser() throws Exception {
        // The nanoTime suffix makes each run's email address unique, so registering again does not
        // collide with an earlier account.
        String email = "space" + System.nanoTime() % 100000000L + "@mail.example";
        post("https://api.model-viewer.example/service/user/reg", "type", "email", "email", email,
                "password", "secret1", "usertype", "1");
        return post("https://sview.example/service/user/login", "type", "email", "email", email,
                "password", "secret1", "device_type", "t", "device_id", "d").getString("online_id");
    }

    /**
     * Builds a home screen and switches it to the Mine tab. The empty loop drains every intent
     * started so far, so later checks of getNextStartedActivity see only what the test itself
     * triggers.
     */
    private static HomeActivity mineTab() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        return home;
    }

    @Test
    public void withoutABoundPhoneTheBindPromptShowsInsteadOfTheSpace() throws Exception {
        // This user registers by email only and has no bound phone, which is the case that must
        // show the bind prompt.
        PrefUtils.saveOnlineId(SApplication.getInstance(), signedInUser());
        HomeActivity home = mineTab();

        home.findViewById(R.id.si_myspace).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(prompt);
        assertEquals(home.getString(R.string.bindmessage), shadowOf(prompt).getMessage().toString());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void signedInUserSeesTheFoldersOfTheirSpace() throws Exception {
        String onlineId = signedInPhoneUser();
        // The folder is created on the server before the space opens, so the first listing already
        // holds exactly one row.
        assertEquals("0", post("https://server.example/v5/service/userspace/folders/create", "onlineid", onlineId,
                "parentfolderid", "0", "name", "drawings").getString("return"));
        MyModelActivity activity = space(onlineId);

        final ListView list = (ListView) activity.findViewById(R.id.listview_myspace);
        waitFor(() -> rows(list) == 1);
        // The first item after the header views is the first real row, and it must not render as
        // an empty string.
        assertTrue(String.valueOf(list.getAdapter().getItem(list.getHeaderViewsCount())).length() > 0);
    }

    @Test
    public void aFileIsMovedIntoTheFolderPickedOnTheMoveScreen() throws Exception {
        String onlineId = signedInPhoneUser();
        // The new folder's id is kept so the server can be asked about the folder's contents after
        // the move.
        String folderId = post("https://server.example/v5/service/userspace/folders/create", "onlineid", onlineId,
                "parentfolderid", "0", "name", "drawings").getString("folderid");
        uploadedModel(onlineId);
        MyModelActivity activity = space(onlineId);
        final ListView list = (ListView) activity.findViewById(R.id.listview_myspace);
        // Waits for two rows, the folder and the uploaded file, and also for the file's row view
        // to exist, because the next step clicks that child.
        waitFor(() -> rows(list) == 2 && list.getChildCount() > list.getHeaderViewsCount() + 1);

        // The file's row (the folder lists first) is selected and moved.
        list.getChildAt(list.getHeaderViewsCount() + 1).findViewById(R.id.btn_control).performClick();
        activity.findViewById(R.id.ctrl_move).performClick();
        // The move screen is started for a result, so it is built by hand from that same intent.
        ShadowActivity.IntentForResult move = shadowOf(activity).getNextStartedActivityForResult();
        RemoveFileActivity picker = Robolectric.buildActivity(RemoveFileActivity.class, move.intent).setup().get();
        final ListView folders = (ListView) picker.findViewById(R.id.listView);
        // The picker first lists the one folder. Clicking it enters the folder, which holds no
        // subfolders, so the count drops to zero before the move is committed.
        waitFor(() -> folders.getAdapter() != null && folders.getAdapter().getCount() == 1);
        shadowOf(folders).performItemClick(0);
        waitFor(() -> folders.getAdapter().getCount() == 0);
        picker.findViewById(R.id.btn_commit).performClick();
        // The picker's result is passed back to the space by hand, because the two activities were
        // built separately and nothing links them.
        shadowOf(activity).receiveResult(move.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // After the move, the root listing holds only the folder, and the server reports exactly
        // one file inside it.
        waitFor(() -> rows(list) == 1);
        assertEquals(1, post("https://server.example/v5/service/userspace/files", "onlineid", onlineId,
                "parentfolderid", folderId, "orderby", "0", "ordertype", "1").getJSONArray("files").length());
    }

    /** The user's cloud space, opened from the Mine tab's item. */
    private static MyModelActivity space(String onlineId) {
        // Saving the online id is what makes the app treat this user as signed in when the Mine
        // tab opens.
        PrefUtils.saveOnlineId(SApplication.getInstance(), onlineId);
        HomeActivity home = mineTab();
        home.findViewById(R.id.si_myspace).performClick();
        Intent space = shadowOf(home).getNextStartedActivity();
        assertEquals(MyModelActivity.class.getName(), space.getComponent().getClassName());
        return Robolectric.buildActivity(MyModelActivity.class, space).setup().get();
    }

    /**
     * Counts only the data rows, because a ListView with headers or footers reports them in its
     * adapter's count. It returns -1 while no adapter is set, so a wait for any real count stays
     * false until the list is filled.
     */
    private static int rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter == null ? -1 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}
