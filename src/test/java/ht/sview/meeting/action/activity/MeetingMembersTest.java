package ht.sview.meeting.action.activity;

import static ht.sview.meeting.action.activity.MeetingSettingsTest.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.prirozo.conference.callback.CallbackManager;
import com.prirozo.conference.chat.callback.ChatCallback;
import com.prirozo.conference.confctrl.callback.ConfCallbackImpl;
import com.prirozo.conference.standin.MeetingRoom;
import com.prirozo.conference.standin.SiteServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

import android.net.Uri;
import android.widget.TextView;
import org.robolectric.Robolectric;
import ht.sview.dialog.InConferenceView;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import ht.svbase.macro.Macro;
import ht.svbase.macro.MacroFactory;
import ht.svbase.macro.SMacrosRecorder;
import ht.svbase.natives.ViewNatives;
import ht.svbase.views.SView;
import ht.sview.macro.MacroRecorder;
import ht.sview.ConferenceEnvironment;
import ht.sview.ConferenceManager;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.dialog.JoinConferenceDialog;
import ht.sview.dialog.ToolsViewer;
import ht.sview.view.AlertDialogView;
import server.StubServer;

/**
 * Members of a meeting: joining from an invite link (the splash screen's deep link, then the
 * viewer), the roster the host follows as members come, go and come back, and a member let out
 * when the host closes the meeting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
public class MeetingMembersTest extends ViewerMeeting {

	@Test
	public void theRosterIsFollowedAsMembersComeAndGo() throws Exception {
		String id = createFromTheViewer("Roster", "");
		TextView others = viewer.activity.getQuickBar().jointTipsText;
		assertEquals(View.VISIBLE, others.getVisibility());
		// the people in the meeting: this user
		assertEquals("1", others.getText().toString());
		bobJoins(id);
		waitUntil(() -> ("bob.s:" + viewer.activity.getString(R.string.joinconference))
				.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		assertEquals("2", others.getText().toString());
		assertTrue(ConferenceManager.getInstance().attenderNames.contains("bob.s"));
		// bob's app asks for the scene, as a joiner's does, and is sent it
		MeetingRoom.get(id).chat(bobUid, bob.name,
				ht.sview.macro.SceneMacro.createRequestInit(viewer.sview, bobUid).toJSON().toString(), hostUid(id), false);
		waitUntil(() -> lastMacro("Scene") != null);
		MeetingRoom.get(id).leave(bobUid);
		waitUntil(() -> ("bob.s" + viewer.activity.getString(R.string.leaveconference))
				.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		assertEquals("1", others.getText().toString());
		// who was in the meeting stays in its attendee list, once, also after coming back
		bobJoins(id);
		waitUntil(() -> "2".equals(others.getText().toString()));
		assertEquals(1, java.util.Collections.frequency(ConferenceManager.getInstance().attenderNames, "bob.s"));
	}


	@Test
	public void anInviteLinkOpensTheViewerWhichJoinsTheMeeting() throws Exception {
		String id = startMeetingElsewhere(bob, "Invited", "55");
		// a cold start: no conference environment and no site address in the process yet
		ConferenceEnvironment.instance = null;
		com.prirozo.conference.transfer.Config.Site_URL = null;
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("sview:///meeting?num=" + id + "&pwd=55&name=Invited"));
		Robolectric.buildActivity(ht.sview.SplashActivity.class, link).setup().get();
		Intent next = started(ht.sview.ASViewActivity.class);
		// the site answers in 3 s (its requests wait while its lock is held), longer than the
		// viewer waits before it joins
		java.util.concurrent.CountDownLatch held = new java.util.concurrent.CountDownLatch(1);
		Thread slowSite = new Thread(() -> {
			synchronized (site) {
				held.countDown();
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		});
		slowSite.start();
		held.await();
		Robolectric.buildActivity(ht.sview.ASViewActivity.class, next).setup();
		waitUntil(() -> ConferenceManager.conferenceActive);
		slowSite.join();
		assertTrue(site.meeting(id).attendees.contains("Alice"));
		assertNotNull(MeetingRoom.get(id));
		assertEquals(id, prefs.getString("hss_meetingid", null));
		assertEquals(site.getUrl(), prefs.getString("siteUrl", null));
	}

	@Test
	public void whenTheHostClosesTheMeetingAMemberIsLetOut() throws Exception {
		String id = startMeetingElsewhere(bob, "Closing", "9");
		bobJoins(id, true);
		JoinConferenceDialog join = viewer.activity.getQuickBar().showJointView();
		join.joinConference(id, "Closing", "9");
		waitUntil(() -> ConferenceManager.conferenceActive && bobGot.contains("0:Alice"));
		// the host is asked for the scene three seconds after the join, while the main thread runs on
		assertEquals(null, lastMacro("Scene"));
		waitUntil(() -> lastMacro("Scene") != null);
		assertTrue(lastMacro("Scene"), lastMacro("Scene").startsWith("Alice:") && lastMacro("Scene").endsWith(":false"));
		InConferenceView panel = viewer.activity.getQuickBar().showJointConfig();
		waitUntil(() -> panel.findCursor(String.valueOf(hostUid(id))) != null);

		// bob's app closes the meeting (its closeConference)
		MeetingRoom.get(id).close(bobUid);
		ToolsViewer.idle();
		assertEquals(viewer.activity.getString(R.string.leave), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertFalse(ConferenceManager.conferenceActive);
		assertTrue(new File(SApplication.workingPath + "data/history/" + id, id + ".json").isFile());
		// then this app leaves the room
		waitUntil(() -> bobGot.contains("1:Alice"));
		waitUntil(() -> com.prirozo.conference.callback.CallbackManager.IS_LEAVED);
	}
}
