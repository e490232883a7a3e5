/*
 * Drives the friend list against the in-process stub server. The helpers register users, sign them
 * in and make them friends through the account service. The signed-in user's online id is then
 * saved so FriendsActivity loads that user's friends. The tests wait for the rows to arrive, then
 * check their order, their initial letters, the detail screen a row opens and the scroll the index
 * bar gives. Each user gets a fresh e-mail, so the users made in one test never meet those of
 * another.
 */
package ht.sview.account.friend;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.util.PrefUtils;
import ht.sview.view.IndexBar;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.time.Duration;

import server.StubServer;

import static ht.sview.account.AccountServer.post;
import static ht.sview.account.AccountServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The friend list: the signed-in user's friends from the server, sorted, with their initials. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which the in-process server uses too
public class FriendsTest {

    @BeforeClass
    public static void startServer() {
        // Every post in the tests below goes to this server, so it must run before the first test.
        StubServer.start();
        // The app's crash reporter hands a crash on to the default handler, else it ends the
        // process; a JVM running tests has none, so one is set that only reports it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
    }

    /** Registers and signs in a user whose nickname is its e-mail; returns {online_id, user_id}. */
    private static String[] user(String name) throws Exception {
        // The remainder of the nanosecond clock keeps at most eight digits. A clock reading of
        // 123456789012 gives the suffix 56789012, so each call makes a new address.
        String email = name + System.nanoTime() % 100000000L + "@mail.example";
        // Registration and login use the same e-mail and password; a call's return is checked to
        // be "0" before any of its fields are read.
        assertEquals("0", post("https://api.model-viewer.example/service/user/reg", "type", "email",
                "email", email, "password", "pw", "usertype", "1").getString("return"));
        JSONObject login = post("https://api.model-viewer.example/service/user/login", "type", "email",
                "email", email, "password", "pw");
        // Index 0 is the online id that serves as the session, index 1 the user id other users
        // refer to, and index 2 the e-mail, which is also the nickname the list shows.
        return new String[] {login.getString("online_id"), login.getString("user_id"), email};
    }

    /**
     * Friendship takes two calls in this order: the first user applies, naming the other's user
     * id. The other then answers with its own online id, naming the applicant's user id.
     */
    private static void befriend(String[] me, String[] other) throws Exception {
        assertEquals("0", post("https://sview.sv3d.cn/service/userspace/friends/apply", "online_id", me[0],
                "friend_user_id", other[1], "apply_type", "1", "content", "hi").getString("return"));
        assertEquals("0", post("https://sview.sv3d.cn/service/userspace/friends/answer", "online_id", other[0],
                "apply_user_id", me[1], "answer_type", "1").getString("return"));
    }

    @Test
    public void friendsAreListedByInitialAndOpenTheirDetail() throws Exception {
        String[] me = user("me");
        String[] zoe = user("zoe");
        String[] amy = user("amy");
        befriend(me, zoe);
        befriend(me, amy);
        // Saved before the activity is built, so the list loads the friends of the user this
        // online id belongs to.
        PrefUtils.saveOnlineId(SApplication.getInstance(), me[0]);

        FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class).setup().get();
        final ListView list = (ListView) friends.findViewById(R.id.listView);
        // The friends arrive from the server off the main thread. Each pass runs main-looper work
        // due within 50 ms of fake time, then sleeps 25 ms of real time, for up to 200 passes,
        // until two rows beyond the header exist.
        for (int i = 0; i < 200 && (list.getAdapter() == null
                || list.getAdapter().getCount() - list.getHeaderViewsCount() < 2); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        // The adapter counts header rows too, so they are taken off to count friends only.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());
        assertEquals(View.VISIBLE, friends.findViewById(R.id.indexBar).getVisibility());
        assertEquals(View.GONE, friends.findViewById(R.id.text_msg).getVisibility());

        // Sorted by the nickname's letters, each row under its own initial.
        String[] expected = {amy[2], zoe[2]};
        for (int row = 0; row < 2; row++) {
            View item = list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
            assertEquals(expected[row], ((TextView) item.findViewById(R.id.contactitem_nick)).getText().toString());
            TextView catalog = (TextView) item.findViewById(R.id.contactitem_catalog);
            assertEquals(View.VISIBLE, catalog.getVisibility());
            // Compared without case, so a lower-case nickname still matches an upper-case catalog
            // letter.
            assertTrue(expected[row].substring(0, 1).equalsIgnoreCase(catalog.getText().toString()));
        }

        // The header takes position 0, so the first friend is at position 1.
        list.performItemClick(null, 1, 1);
        Intent detail = shadowOf(friends).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the friend's user id, not the online id, under the key "userid".
        assertEquals(amy[1], detail.getStringExtra("userid"));
    }

    @Test
    public void touchingALetterOfTheIndexBarBringsItsFirstFriendToTheTop() throws Exception {
        String[] me = user("me");
        String[] mia = user("mia");
        assertEquals("0", post("https://api.model-viewer.example/service/user/updateinfo", "online_id", mia[0],
                "nickname", "米娅").getString("return"));
        befriend(me, user("amy"));
        befriend(me, mia);
        for (int i = 0; i < 8; i++) {
            // Eight more friends after amy and 米娅 make the list long enough for the chosen row to
            // be scrolled to the top.
            befriend(me, user("zoe"));
        }
        PrefUtils.saveOnlineId(SApplication.getInstance(), me[0]);
        FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class).setup().get();
        final ListView list = (ListView) friends.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == 10);

        // "M" is the 13th of the bar's 27 letters; 米娅 reads "miya", between amy and zoe.
        IndexBar bar = (IndexBar) friends.findViewById(R.id.indexBar);
        // The touch lands in the middle of the 13th of 27 equal slots. On a bar 540 pixels high
        // that is y 540 × 12.5 / 27 = 250.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f,
                bar.getHeight() * 12.5f / 27, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Checked first so that the position below reflects a scroll, not a list too short to show
        // more than one row.
        assertTrue(list.getHeight() > list.getChildAt(0).getHeight());
        // Position 0 is the header and 1 is amy, so 米娅 at 2 must become the first visible
        // position.
        assertEquals(2, list.getFirstVisiblePosition());
        assertEquals("米娅", ((TextView) list.getChildAt(0).findViewById(R.id.contactitem_nick)).getText().toString());
    }
}
