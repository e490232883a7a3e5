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

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.StubServer;

import static ht.sview.account.AccountServer.waitFor;
import static ht.sview.account.AccountServer.signedInPhoneUser;
import static ht.sview.account.AccountServer.post;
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

    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
    }

    /** A new account, signed in on the server; returns its online id. */
    private static String signedInUser() throws Exception {
        String email = "space" + System.nanoTime() % 100000000L + "@mail.example";
        post("https://api.model-viewer.example/service/user/reg", "type", "email", "email", email,
                "password", "secret1", "usertype", "1");
        return post("https://sview.example/service/user/login", "type", "email", "email", email,
                "password", "secret1", "device_type", "t", "device_id", "d").getString("online_id");
    }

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
        assertEquals("0", post("https://server.example/v5/service/userspace/folders/create", "onlineid", onlineId,
                "parentfolderid", "0", "name", "drawings").getString("return"));
        PrefUtils.saveOnlineId(SApplication.getInstance(), onlineId);
        HomeActivity home = mineTab();

        home.findViewById(R.id.si_myspace).performClick();
        Intent space = shadowOf(home).getNextStartedActivity();
        assertEquals(MyModelActivity.class.getName(), space.getComponent().getClassName());
        MyModelActivity activity = Robolectric.buildActivity(MyModelActivity.class, space).setup().get();

        final ListView list = (ListView) activity.findViewById(R.id.listview_myspace);
        waitFor(() -> rows(list) == 1);
        assertTrue(String.valueOf(list.getAdapter().getItem(list.getHeaderViewsCount())).length() > 0);
    }

    private static int rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter == null ? -1 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}
