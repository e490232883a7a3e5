/*
 * Drives the meeting entry screen end to end against an in-process site server and meeting room.
 * The class setup starts the servers and registers two users. Each test then clears shared static
 * state, points the app's "Conference" preferences at the site, waits for the site's name to
 * arrive, logs in through the settings screen and builds the viewer activity. The tests create,
 * join, chat in and leave meetings, polling with waitUntil because the replies arrive on other
 * threads. The teardown stops the session refresh and the manager's timer, then rethrows any crash
 * caught on a background thread so the test that caused it fails.
 */
package ht.sview.meeting.action.activity;

import static ht.sview.meeting.action.activity.MeetingSettingsTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.prirozo.conference.standin.MeetingRoom;
import com.prirozo.conference.standin.SiteServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import com.prirozo.conference.callback.CallbackManager;
import com.prirozo.conference.chat.callback.ChatCallback;
import com.prirozo.conference.confctrl.callback.ConfCallbackImpl;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ht.sview.ASViewActivity;
import ht.sview.ConferenceEnvironment;
import ht.sview.ConferenceManager;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.SplashActivity;
import ht.sview.dialog.InConferenceView;
import ht.sview.dialog.JoinConferenceDialog;
import server.StubServer;

/**
 * The meeting entry of the Mine tab (JoinMeetingDialog, over the viewer): creating a meeting and
 * joining one from the list with its password, against the site and room stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
public class JoinMeetingDialogTest {

	/**
	 * Shared by every test in the class: started once in startServers and stopped once in
	 * stopSite.
	 */
	private static SiteServer site;
	private static SiteServer.User alice;
	private static SiteServer.User bob;
	private SharedPreferences prefs;
	private ASViewActivity viewer;
	/**
	 * Written by the default uncaught-exception handler on whichever thread fails and read in
	 * tearDown on the test thread, hence volatile.
	 */
	private static volatile Throwable crash;

	@BeforeClass
	public static void startServers() throws Exception {
		StubServer.start();
		site = new SiteServer("SView");
		// The tests read the site's address only through getUrl, both for the preferences and for
		// the direct requests in startMeetingElsewhere.
		site.start(0);
		// Registered once for the whole class: the tests log in as the first user and use the
		// second as a meeting host on another device.
		alice = site.addUser("alice.m", "secret", true);
		bob = site.addUser("bob.m", "pw", true);
	}

	@Before
	public void setUp() {
		// Installed before each test so that an exception on a timer or network thread is recorded
		// for tearDown instead of being lost.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
			e.printStackTrace();
			crash = e;
		});
		// Clears the room, the active flag and the manager singleton so that nothing from an
		// earlier test leaks into this one.
		MeetingRoom.reset();
		ConferenceManager.conferenceActive = false;
		// one app per test: the singletons made for an earlier test's app are dropped
		ConferenceManager.instance = null;
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Conference", Context.MODE_PRIVATE);
		// commit writes synchronously, so the address is stored before the environment below is
		// created and reads it.
		prefs.edit().putString("siteUrl", site.getUrl()).commit();
		ConferenceEnvironment.instance = null;
		ConferenceEnvironment.getInstance();
		// The site was created with the name "SView", so seeing that value in siteName shows the
		// new environment has reached this site.
		waitUntil(() -> "SView".equals(prefs.getString("siteName", null)));
		// The login runs before the viewer is built, so the viewer starts with a logged-in user
		// whose nickname is "Alice".
		logIn("alice.m", "secret", "Alice");
		Intent viewer = new Intent(SApplication.getInstance(), ASViewActivity.class);
		viewer.setAction(SApplication.appDisplayName);
		// (the viewer is not resumed: its onResume fails in the title bar, see the report)
		this.viewer = Robolectric.buildActivity(ASViewActivity.class, viewer).create().start().get();
	}

	@After
	public void tearDown() throws Exception {
		// Null when the test never made a manager; then there is no session or timer to stop.
		ConferenceManager manager = ConferenceManager.instance;
		if (manager != null) {
			if (manager.session != null) {
				manager.session.stopRealtimeRefresh();
			}
			// the meeting's macro timer (ended by the leave, which most of these tests do not do)
			java.lang.reflect.Field timer = ConferenceManager.class.getDeclaredField("timer");
			// The timer field is not accessible from here, so reflection is used; cancelling it
			// keeps its task from firing into the next test.
			timer.setAccessible(true);
			((java.util.Timer) timer.get(manager)).cancel();
		}
		ViewerMeeting.endModelPolls();
		MeetingRoom.reset();
		// Turns a crash on another thread into a failure of this test, after the room has already
		// been reset.
		if (crash != null) {
			throw new AssertionError("a thread crashed", crash);
		}
	}

	@AfterClass
	public static void stopSite() {
		site.stop();
	}

	@Test
	public void createAMeeting() throws Exception {
		// setup() takes the activity through create, start, resume and visible, so its buttons can
		// be clicked at once.
		JoinMeetingDialog entry = Robolectric.buildActivity(JoinMeetingDialog.class).setup().get();
		entry.findViewById(R.id.id_createconference).performClick();
		// The click on the create button opened this form as the latest alert dialog.
		AlertDialog create = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The title field is prefilled with the login nickname followed by the localized word for
		// a conference.
		assertEquals("Alice " + entry.getString(R.string.conference), entry.confTitleInput.getText().toString());
		entry.confTitleInput.setText("Gearbox review");
		entry.confPasswordInput.setText("4321");
		// a nickname with a space and characters a link reserves
		prefs.edit().putString("loginNickname", "Alice & Co #2").commit();
		// The nickname is changed before the meeting is confirmed, so the invite built afterwards
		// carries the new one.
		create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The entry screen finishes only after the meeting has been created and joined.
		waitUntil(entry::isFinishing);

		// The id comes from the preference the app stores on creating, and is then checked against
		// the site's own record.
		String id = prefs.getString("hss_meetingid", null);
		SiteServer.Meeting meeting = site.meeting(id);
		assertEquals("Gearbox review", meeting.name);
		assertEquals("4321", meeting.password);
		assertEquals(alice.id, meeting.hostId);
		assertEquals("1", meeting.status);
		assertNotNull(MeetingRoom.get(id));
		assertTrue(ConferenceManager.conferenceActive);

		// the invite's link reads back the host's name and the meeting's password
		ht.sview.view.AlertDialogView invite = null;
		// Scans every dialog shown so far and keeps the last one that is still showing and holds
		// an alert view, which is the invite.
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && ViewerMeeting.findAlertView(d) != null) {
				invite = ViewerMeeting.findAlertView(d);
			}
		}
		invite.okButton.performClick();
		// The invite's OK opens a list of ways to share, and the first item is picked.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		String text = ViewerMeeting.started(Intent.ACTION_CHOOSER).<Intent>getParcelableExtra(Intent.EXTRA_INTENT)
				.getStringExtra(Intent.EXTRA_TEXT);
		// With the link on the last line, lastIndexOf('\n') + 1 points at its first character;
		// with no newline, -1 + 1 = 0 and the whole text is parsed.
		Uri link = Uri.parse(text.substring(text.lastIndexOf('\n') + 1));
		// getQueryParameter decodes the value, so "Alice & Co #2" comes back whole only if the
		// space, "&" and "#" were encoded; the full text is the failure message.
		assertEquals(text, "Alice & Co #2", link.getQueryParameter("host"));
		assertEquals(text, "4321", link.getQueryParameter("pwd"));
	}

	@Test
	public void joinAMeetingFromTheListWithItsPassword() throws Exception {
		// The meeting exists on the site only; no room is entered until the app joins.
		String id = startMeetingElsewhere(bob, "Bob's meeting", "7788");
		JoinMeetingDialog entry = Robolectric.buildActivity(JoinMeetingDialog.class).setup().get();
		entry.findViewById(R.id.id_joinconference).performClick();
		waitUntil(() -> entry.conferenceListDialog != null && entry.conferenceListDialog.isShowing());
		// conferenceIds and conferenceNames are parallel arrays, so the index found for the id
		// also selects the name.
		int index = java.util.Arrays.asList(entry.conferenceIds).indexOf(id);
		assertEquals("Bob's meeting", entry.conferenceNames[index]);
		// The list's listener is called directly with that index, as a tap on the row would call
		// it.
		entry.conferenceSelectListener.onClick(entry.conferenceListDialog, index);
		assertTrue(entry.passwordDialog.isShowing());

		// a wrong password is refused here, before the site is asked
		entry.passwordInput.setText("1111");
		entry.passwordDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> entry.getString(R.string.conferencepwdwrong).equals(ShadowToast.getTextOfLatestToast()));
		// No room exists yet, which shows the wrong password never got past the screen.
		assertNull(MeetingRoom.get(id));

		entry.passwordInput.setText("7788");
		entry.passwordDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(entry::isFinishing);
		assertEquals(id, prefs.getString("hss_meetingid", null));
		// The site records the attendee by nickname, not by the login name "alice.m".
		assertTrue(site.meeting(id).attendees.contains("Alice"));
		assertNotNull(MeetingRoom.get(id));
		assertTrue(ConferenceManager.conferenceActive);
	}

	@Test
	public void chatWithAnAttendeeOfTheMeeting() throws Exception {
		String id = startMeetingElsewhere(bob, "Design chat", "");
		// Synchronized because the chat callback runs on the room's thread while the test thread
		// reads the list.
		List<String> bobGot = java.util.Collections.synchronizedList(new ArrayList<String>());
		CallbackManager bobDevice = new CallbackManager();
		bobDevice.setConfCallback(new ConfCallbackImpl() {
			@Override
			public void onRosterUpdate(int action, int uid, String username, int role) {
			}

			@Override
			public void onJoinConference(int result) {
			}
		});
		bobDevice.setChatCallback(new ChatCallback() {
			@Override
			public void onReceiveChat(int recvID, int senID, String username, String chatText, boolean isPublic) {
				bobGot.add(username + ":" + chatText + ":" + isPublic);
			}
		});
		MeetingRoom.Member bobInRoom = MeetingRoom.enter(id, bob.id, bob.name, true, bobDevice);
		// The second user enters and is welcomed first, so the app joins a room that already has
		// its host.
		MeetingRoom.get(id).welcome(bobInRoom);
		JoinMeetingDialog entry = Robolectric.buildActivity(JoinMeetingDialog.class).setup().get();
		entry.findViewById(R.id.id_joinconference).performClick();
		waitUntil(() -> entry.conferenceListDialog != null && entry.conferenceListDialog.isShowing());
		// No password is typed here; the meeting was started with an empty one.
		entry.conferenceSelectListener.onClick(entry.conferenceListDialog,
				java.util.Arrays.asList(entry.conferenceIds).indexOf(id));
		waitUntil(entry::isFinishing);
		// the host is asked for the scene a second after the join, while the main thread runs on
		assertFalse(bobGot.toString(), bobGot.toString().contains("RequestInit"));
		waitUntil(() -> bobGot.toString().contains("RequestInit"));

		// the viewer's conference button opens the in-meeting panel; its attendee button the chat
		InConferenceView panel = viewer.getQuickBar().showJointConfig();
		panel.contentView.findViewById(R.id.inconf_attender).performClick();
		Intent opened = shadowOf(viewer).getNextStartedActivity();
		assertEquals(AttenderActivity.class.getName(), opened.getComponent().getClassName());
		AttenderActivity chat = Robolectric.buildActivity(AttenderActivity.class, opened).setup().get();
		// The attendee list and its adapter are filled asynchronously, so the test waits for both
		// before reading them.
		waitUntil(() -> chat.findViewById(R.id.et_inconf_att_chat) != null
				&& ((ListView) chat.findViewById(R.id.lv_inconf_att_list)).getAdapter() != null);
		ListView attenders = (ListView) chat.findViewById(R.id.lv_inconf_att_list);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < attenders.getAdapter().getCount(); i++) {
			com.prirozo.conference.domain.UserBean u = (com.prirozo.conference.domain.UserBean) attenders.getAdapter().getItem(i);
			// Each row is written as uid/username/role; the public-chat row reads "0/null/6 " and
			// the replace below shortens it to "0 ".
			names.append(u.getUid()).append('/').append(u.getUsername()).append('/').append(u.getRole()).append(' ');
		}
		// everyone (the public chat), then the host, then this user
		assertEquals("0 1002/bob.m/1 1001/Alice/0 ", names.toString().replace("0/null/6", "0"));
		((EditText) chat.findViewById(R.id.et_inconf_att_chat)).setText("Is the shaft too long?");
		chat.findViewById(R.id.btn_inconf_att_chat).performClick();
		// the app's own cursor (an AddMark macro, sent on the same channel) may come before or after
		waitUntil(() -> bobGot.contains("Alice:Is the shaft too long?:true"));

		// A public message from the host to receiver 0; the list then holds two entries, the one
		// sent and this one.
		MeetingRoom.get(id).chat(bob.id, bob.name, "No, it fits", 0, true);
		ListView messages = (ListView) chat.findViewById(R.id.lv_inconf_att_chat);
		waitUntil(() -> messages.getAdapter().getCount() == 2);
	}

	@Test
	public void leaveTheMeeting() throws Exception {
		String id = startMeetingElsewhere(bob, "Leave me", "");
		List<String> bobSaw = new ArrayList<String>();
		CallbackManager bobDevice = new CallbackManager();
		bobDevice.setConfCallback(new ConfCallbackImpl() {
			@Override
			public void onRosterUpdate(int action, int uid, String username, int role) {
				// Records the roster action code with the name, so the waits below can tell the
				// event seen after joining from the one seen after leaving.
				bobSaw.add(action + ":" + username);
			}

			@Override
			public void onJoinConference(int result) {
			}
		});
		bobDevice.setChatCallback(new ChatCallback() {
			@Override
			public void onReceiveChat(int recvID, int senID, String username, String chatText, boolean isPublic) {
			}
		});
		MeetingRoom.Member bobInRoom = MeetingRoom.enter(id, bob.id, bob.name, true, bobDevice);
		MeetingRoom.get(id).welcome(bobInRoom);
		JoinMeetingDialog entry = Robolectric.buildActivity(JoinMeetingDialog.class).setup().get();
		entry.findViewById(R.id.id_joinconference).performClick();
		waitUntil(() -> entry.conferenceListDialog != null && entry.conferenceListDialog.isShowing());
		entry.conferenceSelectListener.onClick(entry.conferenceListDialog,
				java.util.Arrays.asList(entry.conferenceIds).indexOf(id));
		waitUntil(entry::isFinishing);
		waitUntil(() -> bobSaw.contains("0:Alice"));

		InConferenceView panel = viewer.getQuickBar().showJointConfig();
		// the panel knows this user once its own cursor is on the model view
		waitUntil(() -> viewer.sview.findViewById(R.id.cursor_name) != null);
		panel.contentView.findViewById(R.id.inconf_back).performClick();
		AlertDialog leave = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The back button asks for confirmation with the leave prompt before anything is left.
		assertEquals(viewer.getString(R.string.leaveprompt), shadowOf(leave).getMessage().toString());
		leave.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the confirmation posted to the main looper, after which the active flag is
		// already cleared.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ConferenceManager.conferenceActive);
		// the native leave runs a second later
		waitUntil(() -> bobSaw.contains("1:Alice"));

		// the history of the meeting is written
		File saved = new File(SApplication.workingPath + "data/history/" + id, id + ".json");
		// The history is written under the working path, in a folder named after the meeting id.
		assertTrue(saved.isFile());
	}

	@Test
	public void anEmptyMeetingIdFindsNoMeeting() throws Exception {
		// The quick bar's join view calls joinConference directly, without the list or password
		// dialog.
		JoinConferenceDialog join = viewer.getQuickBar().showJointView();
		// an empty meeting id finds no meeting on the site
		join.joinConference("", "", "");
		// The failure reaches the user as the server-timeout toast, and no conference becomes
		// active.
		waitUntil(() -> viewer.getString(R.string.ConfSysErrCode_Server_Response_Timeout)
				.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ConferenceManager.conferenceActive);
	}

	/** Logs in through the meeting settings screen. */
	static void logIn(String user, String password, String nickname) {
		// Static so that other tests in this package can log in the same way.
		SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.id_user)).setText(user);
		((EditText) screen.findViewById(R.id.id_pwd)).setText(password);
		((EditText) screen.findViewById(R.id.id_nick)).setText(nickname);
		screen.findViewById(R.id.id_submit).performClick();
		// The settings screen finishes once the login has been accepted.
		waitUntil(screen::isFinishing);
	}

	/** Another device's host creates and starts a meeting on the site; returns its id. */
	static String startMeetingElsewhere(SiteServer.User host, String name, String password) throws Exception {
		// getConf asks the site to create the meeting for the given host; its reply is text that
		// carries the new id between confId tags.
		String reply = get(site.getUrl() + "/meeting/remoteServlet?funcName=getConf&userId=" + host.id
				+ "&userName=" + enc(host.name) + "&conferenceName=" + enc(name) + "&confPassword=" + enc(password));
		// "<confId>" is 8 characters long, so for a reply holding "<confId>42</confId>" the
		// substring is "42".
		String id = reply.substring(reply.indexOf("<confId>") + 8, reply.indexOf("</confId>"));
		get(site.getUrl() + "/meeting/remoteServlet?funcName=startConf&confId=" + id + "&userId=" + host.id
				+ "&userName=" + enc(host.name) + "&confPassword=" + enc(password));
		return id;
	}

	private static String enc(String s) throws Exception {
		// URLEncoder uses form encoding, where a space becomes "+"; replacing it with %20 gives,
		// for example, "Bob%27s%20meeting".
		return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
	}

	static String get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// The delimiter \A matches only at the start of the input, so the whole body is read
			// as one token; an empty body returns "".
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}
}
