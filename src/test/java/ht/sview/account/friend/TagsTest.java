/*
 * Walks through making a tag for a friend. It goes from the friend list's header to the tag list,
 * then to the tag editor, which requires a name and at least one picked friend. It ends on a fresh
 * tag list that shows the new tag. Between steps the test reads the user's tags straight from the
 * stub server, so each check reflects what was really saved.
 */
package ht.sview.account.friend;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.util.PrefUtils;

import org.json.JSONArray;
import org.json.JSONObject;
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
import static ht.sview.account.AccountServer.befriend;
import static ht.sview.account.AccountServer.emailUser;
import static ht.sview.account.AccountServer.post;
import static ht.sview.account.AccountServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tags of friends: made from the tag list with a name and the friends picked, then listed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which the in-process server uses too
public class TagsTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
        // The app's crash reporter hands a crash on to the default handler, else it ends the
        // process; a JVM running tests has none, so one is set that only reports it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
    }

    /**
     * Asks the server for the user's tags and returns the tagResources array. Any failure becomes
     * an AssertionError, so the waitFor conditions below can call it without handling checked
     * exceptions.
     */
    private static JSONArray tags(String onlineId) {
        try {
            return post(API + "userspace/tags", "online_id", onlineId).getJSONArray("tagResources");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aTagNeedsANameAndAFriendAndIsThenListed() throws Exception {
        String[] me = emailUser("me");
        String[] amy = emailUser("amy");
        String[] zoe = emailUser("zoe");
        befriend(me, amy);
        befriend(me, zoe);
        SApplication app = SApplication.getInstance();
        PrefUtils.saveOnlineId(app, me[0]);

        FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class).setup().get();
        final ListView friendList = (ListView) friends.findViewById(R.id.listView);
        waitFor(() -> friendList.getAdapter() != null);
        // Position 0 of the friend adapter is the header row, which holds the entry to the tags
        // screen.
        friendList.getAdapter().getView(0, null, friendList).findViewById(R.id.ll_tags).performClick();
        Intent open = shadowOf(friends).getNextStartedActivity();
        assertEquals(TagsActivity.class.getName(), open.getComponent().getClassName());
        TagsActivity tagList = Robolectric.buildActivity(TagsActivity.class, open).setup().get();
        tagList.findViewById(R.id.btn_create_tag).performClick();
        // Pressing create closes the tag list and starts the editor, whose intent is read next.
        assertTrue(tagList.isFinishing());
        open = shadowOf(tagList).getNextStartedActivity();
        assertEquals(AddToTagActivity.class.getName(), open.getComponent().getClassName());

        // Built from the started intent, so the editor receives whatever extras the tag list put
        // in it.
        AddToTagActivity create = Robolectric.buildActivity(AddToTagActivity.class, open).setup().get();
        final ListView list = (ListView) create.findViewById(R.id.listView);
        // This list has no header: its two rows are the two friends, amy then zoe.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View confirm = create.findViewById(R.id.topBar_action);
        // With neither a name nor a friend, the editor asks for the name first. Once a name is
        // set, it reports the missing friend instead, and neither attempt makes a tag on the
        // server.
        confirm.performClick();
        assertEquals(create.getString(R.string.input_tag_name), ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.edit_tag_name)).setText("Team");
        confirm.performClick();
        assertEquals(create.getString(R.string.check_target_name), ShadowToast.getTextOfLatestToast());
        assertEquals(0, tags(me[0]).length());

        // Friends are sorted by name: amy, then zoe. Zoe is picked.
        View zoeRow = list.getAdapter().getView(1, null, list);
        assertEquals(zoe[2], ((TextView) zoeRow.findViewById(R.id.contactitem_nick)).getText().toString());
        // A click on the row picks that friend, so the confirm that follows has both a name and a
        // friend.
        list.performItemClick(zoeRow, 1, 1);
        confirm.performClick();
        // Saving goes through the server asynchronously, so the test polls until the tag is there.
        waitFor(() -> tags(me[0]).length() == 1);
        JSONObject tag = tags(me[0]).getJSONObject(0);
        assertEquals("Team", tag.getString("name"));
        // The count is the number of friends in the tag, returned as a string.
        assertEquals("1", tag.getString("count"));

        // Built without an intent, the tag list still loads the signed-in user's tags from the
        // server.
        final TagsActivity again = Robolectric.buildActivity(TagsActivity.class).setup().get();
        final ListView tagRows = (ListView) again.findViewById(R.id.listView);
        waitFor(() -> tagRows.getAdapter() != null && tagRows.getAdapter().getCount() == 1);
        assertEquals("Team", ((TextView) tagRows.getAdapter().getView(0, null, tagRows)
                .findViewById(R.id.tag_name)).getText().toString());
    }
}
