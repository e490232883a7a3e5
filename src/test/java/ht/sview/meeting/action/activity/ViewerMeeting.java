/*
 * Provides the fixture shared by the meeting tests. The site server starts once per class, and
 * before every test the static singletons are reset, Alice logs in and ToolsViewer opens gear.stl
 * from a temporary folder. bob's device is a CallbackManager whose callbacks append plain strings
 * to bobGot and bobPages, which the tests poll. The helpers create a meeting through the viewer's
 * UI, find started activities and query the app server. tearDown stops the meeting timer and the
 * model polls, then rethrows any background-thread crash.
 */
package ht.sview.meeting.action.activity;

import static ht.sview.meeting.action.activity.MeetingSettingsTest.waitUntil;
import static org.junit.Assert.assertEquals;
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
import java.util.Map;
import java.util.Timer;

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
 * A meeting run from the viewer's conference button with a model open (ToolsViewer): the site and
 * room stand-ins, this user (Alice) logged in to the site, and bob, another member, whose device
 * is a CallbackManager of the test. Base of the meeting tests that need the viewer.
 */
public abstract class ViewerMeeting {

	/**
	 * Holds the model the viewer opens; it is removed after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Shared by all tests of a class; started in startServers and stopped in stopSite.
	 */
	static SiteServer site;
	static SiteServer.User bob;
	/**
	 * volatile because any thread's uncaught-exception handler writes it, while the test thread
	 * reads it in tearDown.
	 */
	private static volatile Throwable crash;
	SharedPreferences prefs;
	ToolsViewer viewer;
	/** The documents and pages bob's device got. */
	final List<String> bobPages = Collections.synchronizedList(new ArrayList<String>());
	/** What bob's device got: chats (sender:text:public), roster changes (action:name), leaves. */
	final List<String> bobGot = Collections.synchronizedList(new ArrayList<String>());

	@BeforeClass
	public static void startServers() throws Exception {
		StubServer.start();
		site = new SiteServer("SView");
		site.start(0);
		// The accounts used by the tests: alice.s logs in on this device, and bob is kept for his
		// device.
		site.addUser("alice.s", "secret", true);
		bob = site.addUser("bob.s", "pw", true);
	}

	@AfterClass
	public static void stopSite() {
		site.stop();
	}

	@Before
	public void setUp() throws Throwable {
		crash = null;
		// Crashes on background threads are remembered here and fail the test in tearDown instead
		// of going unnoticed.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
			e.printStackTrace();
			crash = e;
		});
		// Static state left by a previous test is cleared, so each test starts with no room, no
		// active conference and no manager.
		MeetingRoom.reset();
		ConferenceManager.conferenceActive = false;
		ConferenceManager.instance = null;
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Conference", Context.MODE_PRIVATE);
		// The site URL is written to the Conference preferences before the environment is
		// recreated; the siteName wait below shows that the site's name arrived.
		prefs.edit().putString("siteUrl", site.getUrl()).commit();
		ConferenceEnvironment.instance = null;
		ConferenceEnvironment.getInstance();
		// the meeting SDK's users and documents start empty, as in a new process
		((com.prirozo.conference.common.impl.UserCommonImpl) com.prirozo.conference.common.CommonFactory.getInstance()
				.getUserCommon()).cleanUserList();
		((com.prirozo.conference.common.impl.DocCommonImpl) com.prirozo.conference.common.CommonFactory.getInstance()
				.getDocCommon()).clearDocs();
		// "SView" matches the name the site server was created with.
		waitUntil(() -> "SView".equals(prefs.getString("siteName", null)));
		JoinMeetingDialogTest.logIn("alice.s", "secret", "Alice");
		// the image loader, which the home screen's lists set up before a meeting is opened
		ht.sview.util.ImageLoader2.getInstance(RuntimeEnvironment.getApplication());
		// The viewer opens gear.stl, which is why meeting file names in the tests start with
		// "<id>_gear".
		viewer = new ToolsViewer(modelDir(), "gear.stl", ToolsViewer.TWO_PARTS);
	}

	/** Where the model the viewer has open lies. */
	File modelDir() {
		return tmp.getRoot();
	}

	@After
	public void tearDown() throws Exception {
		// The instance is null when a test never created a meeting.
		ConferenceManager manager = ConferenceManager.instance;
		if (manager != null) {
			if (manager.session != null) {
				manager.session.stopRealtimeRefresh();
			}
			// the meeting's macro timer (ended by the leave, which these tests do not do)
			Field timer = ConferenceManager.class.getDeclaredField("timer");
			timer.setAccessible(true);
			((Timer) timer.get(manager)).cancel();
		}
		endModelPolls();
		MeetingRoom.reset();
		// Queued main-looper work runs before the crash check, so failures it causes are caught
		// too.
		shadowOf(Looper.getMainLooper()).idle();
		if (crash != null) {
			throw new AssertionError("a thread crashed", crash);
		}
	}

	/** The macros bob got, in order. */
	List<JSONObject> macros() {
		List<JSONObject> list = new ArrayList<JSONObject>();
		synchronized (bobGot) {
			for (String s : bobGot) {
				// Only chats carrying SViewMacros are kept; json strips the "sender:" prefix and
				// the ":public" suffix, e.g. "Alice:{…}:true" gives "{…}".
				if (s.contains("\"SViewMacros\"")) {
					try {
						list.add(new JSONObject(json(s)).getJSONObject("SViewMacros"));
					} catch (org.json.JSONException e) {
						throw new AssertionError(e);
					}
				}
			}
		}
		return list;
	}

	int hostUid(String id) {
		// The id argument is not used: this is the uid of the SDK's own user, the host.
		return ((com.prirozo.conference.common.impl.UserCommonImpl) com.prirozo.conference.common.CommonFactory
				.getInstance().getUserCommon()).getSelf().getUid();
	}

	int bobUid;

	void bobJoins(String id) {
		bobJoins(id, false);
	}

	/** bob's device enters the room of the meeting (as its host, or not) and is welcomed. */
	void bobJoins(String id, boolean host) {
		MeetingRoom.Member bobInRoom = bobEnters(id, host); // (opens the room, if the host is not in one)
		MeetingRoom.get(id).welcome(bobInRoom);
		ToolsViewer.idle();
	}

	/** bob's device enters the room of the meeting (as its host, or not): it gets the room's chats from now on, but nobody is told yet. */
	MeetingRoom.Member bobEnters(String id, boolean host) {
		// Each call makes a new CallbackManager, so every bobEnters gives bob a fresh device.
		CallbackManager bobDevice = new CallbackManager();
		bobDevice.setConfCallback(new ConfCallbackImpl() {
			@Override
			public void onRosterUpdate(int action, int uid, String username, int role) {
				bobGot.add(action + ":" + username);
			}

			@Override
			public void onJoinConference(int result) {
			}

			@Override
			public void onConferenceLeave(int reason) {
				bobGot.add("left:" + reason);
			}
		});
		bobDevice.setChatCallback(new ChatCallback() {
			@Override
			public void onReceiveChat(int recvID, int senID, String username, String chatText, boolean isPublic) {
				bobGot.add(username + ":" + chatText + ":" + isPublic);
			}
		});
		bobDevice.setDsCallback(new com.prirozo.conference.shareDoc.callback.DSCallbackImpl() {
			@Override
			public void onShareDoc(int docId, int shareType, String title, int pageCount) {
				bobPages.add("doc:" + docId + ":" + title);
			}

			@Override
			public void onNewPage(int docID, int sumPages, int pageID, int minePage) {
			}

			@Override
			public void onPageData(int docID, int pageID, int length, byte[] data, int width, int height,
					boolean isLast) {
				bobPages.add("page:" + docID + ":" + width + "x" + height + ":" + length);
			}
		});
		// Entering does not announce bob; bobJoins calls welcome afterwards. bobUid is overwritten
		// on every entry.
		MeetingRoom.Member bobInRoom = MeetingRoom.enter(id, bob.id, bob.name, host, bobDevice);
		bobUid = bobInRoom.uid;
		return bobInRoom;
	}

	/** The last macro of that name bob got, as "sender:json:public". */
	String lastMacro(String name) {
		synchronized (bobGot) {
			for (int i = bobGot.size() - 1; i >= 0; i--) {
				// Searches newest first and matches the macro name as the substring
				// "Name":"<name>".
				if (bobGot.get(i).contains("\"SViewMacros\"") && bobGot.get(i).contains("\"Name\":\"" + name + "\"")) {
					return bobGot.get(i);
				}
			}
		}
		return null;
	}

	static String json(String chat) {
		// Cuts from the first '{' to the last '}'; the chat must contain braces, or substring
		// throws.
		return chat.substring(chat.indexOf('{'), chat.lastIndexOf('}') + 1);
	}

	/** The host creates the meeting from the viewer's conference button; returns its id. */
	String createFromTheViewer(String title, String password) {
		return createFromTheViewer(title, password, null);
	}

	/**
	 * The host creates the meeting from the viewer's conference button; returns its id. If given,
	 * roomOpened is run with the meeting's id once the host's device is in the meeting's room and
	 * before the viewer has heard that the meeting started (the main looper does not run between).
	 */
	String createFromTheViewer(String title, String password, java.util.function.Consumer<String> roomOpened) {
		// Goes through the real UI: the join panel, its create button, the create dialog's title
		// and password, then confirm.
		JoinConferenceDialog join = viewer.activity.getQuickBar().showJointView();
		join.contentView.findViewById(R.id.id_create_Conf).performClick();
		AlertDialog create = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) create.findViewById(R.id.conf_title)).setText(title);
		((EditText) create.findViewById(R.id.conf_password)).setText(password);
		create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		if (roomOpened != null) {
			// Runs on the test thread before any main-looper idle, so the viewer has not yet
			// handled the meeting start.
			roomOpened.accept(roomOfTheHost());
		}
		// Idling inside the condition lets the main looper progress while the test waits for the
		// conference to become active.
		waitUntil(() -> {
			ToolsViewer.idle();
			return ConferenceManager.conferenceActive;
		});
		// The app stores the new meeting's id in the Conference preferences under hss_meetingid.
		String id = prefs.getString("hss_meetingid", null);
		assertNotNull(MeetingRoom.get(id));
		assertEquals(title, site.meeting(id).name);
		return id;
	}

	/**
	 * The id of the room the host's device has entered and been welcomed in (its user list has the
	 * host), waited for on this thread without running the main looper. setUp reset the rooms and
	 * the SDK's user list, so it is this test's meeting.
	 */
	static String roomOfTheHost() {
		com.prirozo.conference.common.impl.UserCommonImpl users = (com.prirozo.conference.common.impl.UserCommonImpl) com.prirozo.conference.common.CommonFactory
				.getInstance().getUserCommon();
		// Tries up to 500 times with 10 ms sleeps, about five seconds in all.
		for (int i = 0; i < 500; i++) {
			synchronized (MeetingRoom.class) {
				// The private static rooms map is read by reflection while holding the class's
				// lock.
				Map<String, MeetingRoom> rooms = org.robolectric.util.ReflectionHelpers.getStaticField(MeetingRoom.class,
						"rooms");
				// Exactly one room is expected because setUp reset the rooms.
				if (rooms.size() == 1 && users.getUserArrayList().size() > 1) { // the host and the placeholder for all
					return rooms.keySet().iterator().next();
				}
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("the host's device did not enter a room");
	}

	static AlertDialogView findAlertView(android.app.Dialog dialog) {
		// Searches the decor view's tree breadth-first, appending each group's children to the
		// list as it goes. The first AlertDialogView found is returned, or null if there is none.
		View content = dialog.getWindow().getDecorView();
		List<View> all = new ArrayList<View>();
		all.add(content);
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i) instanceof AlertDialogView) {
				return (AlertDialogView) all.get(i);
			}
			if (all.get(i) instanceof android.view.ViewGroup) {
				android.view.ViewGroup g = (android.view.ViewGroup) all.get(i);
				for (int c = 0; c < g.getChildCount(); c++) {
					all.add(g.getChildAt(c));
				}
			}
		}
		return null;
	}

	/** A one-finger drag on the model view, as the screen's touch handler gets it. */
	static void drag(View view, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		// 25 moves at 10 ms steps are interpolated linearly, e.g. from (0,0) to (100,50) step 5 is
		// at (20,10); the up follows at 300 ms.
		for (int i = 1; i <= 25; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 25, y0 + (y1 - y0) * i / 25, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x1, y1, 0));
		ToolsViewer.idle();
	}

	/**
	 * Ends the meetings' model polls (MeetingModelManager.MeetingRefreshLoader, a loop that sleeps
	 * ten seconds between polls and ends when interrupted): an upload that ends after the test
	 * would start them again, and their replies would reach the next test.
	 */
	static void endModelPolls() {
		// Any thread whose current stack contains runRefreshLoop is interrupted, once per thread.
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement e : t.getValue()) {
				if (e.getMethodName().equals("runRefreshLoop")) {
					t.getKey().interrupt();
					break;
				}
			}
		}
	}

	/** Another device's host creates and starts a meeting on the site; returns its id. */
	static String startMeetingElsewhere(SiteServer.User host, String name, String password) throws Exception {
		String reply = JoinMeetingDialogTest.get(site.getUrl() + "/meeting/remoteServlet?funcName=getConf&userId=" + host.id
				+ "&userName=" + enc(host.name) + "&conferenceName=" + enc(name) + "&confPassword=" + enc(password));
		// The id lies between the confId tags; 8 is the length of "<confId>".
		String id = reply.substring(reply.indexOf("<confId>") + 8, reply.indexOf("</confId>"));
		// The meeting is first created with getConf, then started with startConf under the same
		// host and password.
		JoinMeetingDialogTest.get(site.getUrl() + "/meeting/remoteServlet?funcName=startConf&confId=" + id + "&userId="
				+ host.id + "&userName=" + enc(host.name) + "&confPassword=" + enc(password));
		return id;
	}

	private static String enc(String s) throws Exception {
		// URLEncoder turns spaces into '+', which is then replaced with %20, so "Their docs" gives
		// "Their%20docs".
		return java.net.URLEncoder.encode(s, "UTF-8").replace("+", "%20");
	}

	/** The next started activity of that class (others started meanwhile are passed over). */
	static Intent started(Class<?> screen) {
		Intent next;
		// Consumes the queue of started intents: those that don't match are discarded for good,
		// and an empty queue fails the test.
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
				return next;
			}
		}
		throw new AssertionError(screen.getSimpleName() + " was not started");
	}

	/** The next started activity with that action (others started meanwhile are passed over). */
	static Intent started(String action) {
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			// action.equals is called on the argument, so intents with no action simply don't
			// match.
			if (action.equals(next.getAction())) {
				return next;
			}
		}
		throw new AssertionError(action + " was not started");
	}

	/** The meeting_state of the meeting on the app server (0 open, 1 closed), or null. */
	static String meetingStateOnTheAppServer(String id) {
		JSONObject meeting = meetingOnTheAppServer(id);
		// optString gives an empty string when the field is missing, so only a failed lookup
		// yields null.
		return meeting == null ? null : meeting.optString("meeting_state");
	}

	/** The model name of the meeting on the app server (its meeting info), or null. */
	static String modelNameOnTheAppServer(String id) {
		JSONObject meeting = meetingOnTheAppServer(id);
		return meeting == null ? null : meeting.optString("model_name");
	}

	static JSONObject meetingOnTheAppServer(String id) {
		try {
			// POSTs meeting_id as a form body to the local app server. The meeting object is
			// returned only when "return" is "0"; any error gives null, so waitUntil callers can
			// keep polling.
			java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
					"http://127.0.0.1/service/meeting/info").openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(("meeting_id=" + id).getBytes("UTF-8"));
			String reply = new String(c.getInputStream().readAllBytes(), "UTF-8");
			JSONObject o = new JSONObject(reply);
			return "0".equals(o.optString("return")) ? o.getJSONObject("meeting") : null;
		} catch (Exception e) {
			return null;
		}
	}
}
