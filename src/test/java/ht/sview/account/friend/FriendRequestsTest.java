/*
 * Exercises the friend screens under Robolectric against an in-process StubServer, reading
 * friendships and requests back from the server to confirm each step. A test sets PrefUtils'
 * online id to act as one user, then switches it to act as the other in the same run. Contacts
 * serves a fixed address book to the screens that read the phone's contacts. It is filled through
 * its static people array before the provider is registered. rows and hasFriend turn list adapters
 * and server replies into counts and yes/no answers that waitFor can poll.
 */
package ht.sview.account.friend;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.account.AccountServer;
import ht.sview.util.PrefUtils;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

import static ht.sview.account.AccountServer.API;
import static ht.sview.account.AccountServer.emailUser;
import static ht.sview.account.AccountServer.phoneUser;
import static ht.sview.account.AccountServer.post;
import static ht.sview.account.AccountServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Friend requests: sent from a user's detail, listed and accepted by the other user; found from the
 * phone's contacts. A friend is removed from their detail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which the in-process server uses too
public class FriendRequestsTest {

    /**
     * Runs once, before any test, so every screen's requests reach a running server.
     */
    @BeforeClass
    public static void startServer() {
        StubServer.start();
        // The app's crash reporter hands a crash on to the default handler, else it ends the
        // process; a JVM running tests has none, so one is set that only reports it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
    }

    /** The phone's address book: one raw contact per row of {name, phone}. */
    public static class Contacts extends ContentProvider {
        /**
         * Shared by all instances and set by a test before the provider is registered; it starts
         * empty, so the provider returns no contacts until a test fills it.
         */
        static String[][] people = {};

        @Override
        public boolean onCreate() {
            // Returning true reports a successful start; there is no state to set up.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Queries ending in "raw_contacts" get one id row per person. Every other query gets
            // two data rows per person, a name row and a phone row, linked by raw_contact_id.
            // Projection, selection and sort are ignored. For two people the ids are "1" and "2",
            // and the data rows are (1, name), (1, phone), (2, name), (2, phone).
            if (uri.getPath().endsWith("raw_contacts")) {
                MatrixCursor c = new MatrixCursor(new String[] {"_id"});
                for (int i = 0; i < people.length; i++) {
                    c.addRow(new Object[] {String.valueOf(i + 1)});
                }
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[] {"raw_contact_id", "data1", "mimetype"});
            for (int i = 0; i < people.length; i++) {
                c.addRow(new Object[] {String.valueOf(i + 1), people[i][0], "vnd.android.cursor.item/name"});
                c.addRow(new Object[] {String.valueOf(i + 1), people[i][1], "vnd.android.cursor.item/phone_v2"});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // The address book is only read, so getType, insert, delete and update do nothing and
            // return null or 0.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static int rows(ListView list) {
        // An adapter that is not yet set counts as 0 rows, so waitFor keeps polling. Header views
        // are subtracted because a ListView's adapter counts them too; with one header and one
        // request the adapter reports 2 and this returns 1.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    /**
     * Asks the server for onlineId's friends and looks for userId among their friend_user_id
     * values. Errors become an AssertionError so the check can run inside a waitFor lambda.
     */
    private static boolean hasFriend(String onlineId, String userId) {
        try {
            JSONArray friends = post(API + "userspace/friends", "online_id", onlineId).getJSONArray("friends");
            for (int i = 0; i < friends.length(); i++) {
                if (userId.equals(friends.getJSONObject(i).getString("friend_user_id"))) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aRequestSentFromTheDetailIsListedAndAccepted() throws Exception {
        // [0] is the online id, [1] the user id passed to the detail screen, and [2] the name the
        // detail screen shows.
        String[] ann = emailUser("ann");
        String[] bob = emailUser("bob");
        SApplication app = SApplication.getInstance();
        PrefUtils.saveOnlineId(app, ann[0]);
        UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class,
                new Intent(app, UserDetailActivity.class).putExtra("userid", bob[1])).setup().get();
        final TextView name = (TextView) detail.findViewById(R.id.tv_catalogname);
        // Waits for bob's name, which shows the detail has loaded before its button is read.
        waitFor(() -> bob[2].equals(name.getText().toString()));
        TextView operate = (TextView) detail.findViewById(R.id.btn_userdetail_operate);
        // Ann and bob are not friends yet, so the button offers to add one.
        assertEquals(detail.getString(R.string.text_add_friend), operate.getText().toString());
        operate.performClick();
        Intent apply = shadowOf(detail).getNextStartedActivity();
        assertEquals(ApplyBuddyActivity.class.getName(), apply.getComponent().getClassName());
        final ApplyBuddyActivity buddy = Robolectric.buildActivity(ApplyBuddyActivity.class, apply).setup().get();
        // Sends the request; the screen finishes once it is done and shows the apply_send_success
        // toast.
        buddy.findViewById(R.id.topBar_action_create).performClick();
        waitFor(buddy::isFinishing);
        assertEquals(buddy.getString(R.string.apply_send_success), ShadowToast.getTextOfLatestToast());
        // A sent request alone does not make them friends on the server.
        assertFalse(hasFriend(bob[0], ann[1]));

        // Bob opens his new-friend list from the friends screen's header.
        PrefUtils.saveOnlineId(app, bob[0]);
        // Built after switching the online id, so this list loads bob's data.
        FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class).setup().get();
        final ListView friendList = (ListView) friends.findViewById(R.id.listView);
        waitFor(() -> friendList.getAdapter() != null);
        // Position 0 is the list's header, which holds the link to new-friend requests.
        friendList.getAdapter().getView(0, null, friendList).findViewById(R.id.req_add_friend).performClick();
        Intent news = shadowOf(friends).getNextStartedActivity();
        assertEquals(AcceptAddFriendActivity.class.getName(), news.getComponent().getClassName());
        AcceptAddFriendActivity accept = Robolectric.buildActivity(AcceptAddFriendActivity.class, news).setup().get();
        final ListView list = (ListView) accept.findViewById(R.id.listview);
        // Exactly one request, ann's, follows the header, so her row is at position 1.
        waitFor(() -> rows(list) == 1);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(ann[2], ((TextView) row.findViewById(R.id.txt_name)).getText().toString());
        final TextView button = (TextView) row.findViewById(R.id.txt_add);
        assertEquals(accept.getString(R.string.req_friend_accept), button.getText().toString());

        button.performClick();
        // The button's text changes to the accepted label once the server confirms the accept.
        waitFor(() -> accept.getString(R.string.req_friend_accepted).equals(button.getText().toString()));
        // A redrawn row keeps the accepted look.
        assertEquals(accept.getString(R.string.req_friend_accepted), ((TextView) list.getAdapter()
                .getView(1, null, list).findViewById(R.id.txt_add)).getText().toString());
        // Accepting records the friendship on both sides.
        assertTrue(hasFriend(bob[0], ann[1]));
        assertTrue(hasFriend(ann[0], bob[1]));
    }

    @Test
    public void aFriendIsRemovedFromTheirDetail() throws Exception {
        String[] ann = emailUser("ann");
        String[] bob = emailUser("bob");
        // Makes them friends directly on the server, so the detail opens with the delete button.
        AccountServer.befriend(ann, bob);
        SApplication app = SApplication.getInstance();
        PrefUtils.saveOnlineId(app, ann[0]);
        UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class,
                new Intent(app, UserDetailActivity.class).putExtra("userid", bob[1])).setup().get();
        final TextView operate = (TextView) detail.findViewById(R.id.btn_userdetail_operate);
        // Waits until the detail has loaded the friendship and offers deletion.
        waitFor(() -> detail.getString(R.string.text_delete_friend).equals(operate.getText().toString()));

        // The delete takes a single tap here; the button then offers adding again and the
        // ViewDeletesuccess toast appears.
        operate.performClick();
        waitFor(() -> detail.getString(R.string.text_add_friend).equals(operate.getText().toString()));
        assertEquals(detail.getString(R.string.ViewDeletesuccess), ShadowToast.getTextOfLatestToast());
        assertFalse(hasFriend(ann[0], bob[1]));
        // The friendship is gone on both sides on the server.
        assertFalse(hasFriend(bob[0], ann[1]));
    }

    @Test
    public void contactsWithAnAccountAreOfferedOnceContactsMayBeRead() throws Exception {
        String[] ann = emailUser("ann");
        String[] bob = phoneUser();
        // Splits the number 3-4-rest, so "13912345678" becomes "139 1234 5678"; bob's row
        // appearing below shows a spaced number still matches his account.
        String spaced = bob[2].substring(0, 3) + " " + bob[2].substring(3, 7) + " " + bob[2].substring(7);
        // The second contact's number belongs to no account, so it must not be offered.
        Contacts.people = new String[][] {{"Bob", spaced}, {"Nobody", AccountServer.newPhone()}};
        // Registered under the contacts authority, so the app's contact queries reach Contacts.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        SApplication app = SApplication.getInstance();
        PrefUtils.saveOnlineId(app, ann[0]);
        AcceptAddFriendActivity accept = Robolectric.buildActivity(AcceptAddFriendActivity.class).setup().get();
        final ListView requests = (ListView) accept.findViewById(R.id.listview);
        waitFor(() -> requests.getAdapter() != null);
        // Position 0 is the header holding the contacts link.
        View header = requests.getAdapter().getView(0, null, requests);

        // Refused: a message, and the contacts are not read.
        header.findViewById(R.id.add_contact_friend).performClick();
        // Delivers the permission reply directly, with request code 10 and READ_CONTACTS denied.
        accept.onRequestPermissionsResult(10, new String[] {Manifest.permission.READ_CONTACTS},
                new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请允许通讯录权限！", ShadowToast.getTextOfLatestToast());
        // None of the screens started after the refusal may be AddFriendActivity.
        for (Intent asked; (asked = shadowOf(accept).getNextStartedActivity()) != null; ) {
            assertFalse(asked.getComponent() != null
                    && AddFriendActivity.class.getName().equals(asked.getComponent().getClassName()));
        }

        // With the permission granted in advance, the next tap opens the contacts screen directly.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        header.findViewById(R.id.add_contact_friend).performClick();
        Intent open = shadowOf(accept).getNextStartedActivity();
        assertEquals(AddFriendActivity.class.getName(), open.getComponent().getClassName());
        AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class, open).setup().get();
        final ListView list = (ListView) add.findViewById(R.id.listview);
        // Only bob is offered; the contact without an account gives no row.
        waitFor(() -> rows(list) == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(bob[2], ((TextView) row.findViewById(R.id.txt_name)).getText().toString());
        // The row's message ends with the contact's name as stored in the address book.
        assertTrue(((TextView) row.findViewById(R.id.txt_msg)).getText().toString().endsWith(":Bob"));
        final TextView button = (TextView) row.findViewById(R.id.txt_add);
        assertEquals(add.getString(R.string.add_friend), button.getText().toString());

        button.performClick();
        // The button is disabled once the request has been sent.
        waitFor(() -> !button.isEnabled());
        assertEquals(add.getString(R.string.wait_authority), button.getText().toString());
        // The server holds exactly one request for bob, and it comes from ann's user id.
        JSONArray applies = post(API + "userspace/friends/news", "online_id", bob[0]).getJSONArray("applys");
        assertEquals(1, applies.length());
        assertEquals(ann[1], applies.getJSONObject(0).getString("apply_user_id"));
    }
}
