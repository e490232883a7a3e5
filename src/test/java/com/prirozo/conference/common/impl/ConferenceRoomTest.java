/*
 * Drives a client joining a meeting through the conference wrapper classes, against a SiteServer
 * started in this process and a MeetingRoom whose other members the tests create themselves. setUp
 * starts the site, points Config at it, resets the room registry and the factory's user list,
 * installs handlers that record every message the conference and user objects post, and starts a
 * conference under a fresh id. join then initialises and joins, and remote adds further members
 * with their own callbacks; both idle the main looper so posted messages reach the recorders.
 * Tests read the recorded events and the user object's roster, message map and privileges, and
 * tearDown leaves the conference and stops the site.
 */
package com.prirozo.conference.common.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prirozo.conference.callback.CallbackManager;
import com.prirozo.conference.chat.callback.ChatCallback;
import com.prirozo.conference.common.CommonFactory;
import com.prirozo.conference.confctrl.ConfCtrlService;
import com.prirozo.conference.confctrl.callback.ConfCallbackImpl;
import com.prirozo.conference.domain.DocBean;
import com.prirozo.conference.domain.LoginBean;
import com.prirozo.conference.domain.MessageBean;
import com.prirozo.conference.domain.UserBean;
import com.prirozo.conference.transfer.Config;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.prirozo.conference.standin.SiteServer;
import com.prirozo.conference.standin.MeetingRoom;

/** Joining a meeting through the SDK wrapper: join result, roster, chat. */
@RunWith(RobolectricTestRunner.class)
public class ConferenceRoomTest {

	private SiteServer site;
	private SiteServer.User host;
	private String confId;
	private ConferenceCommonImpl conferenceCommon;
	private UserCommonImpl userCommon;
	/**
	 * Keeps only msg.what of each conference message, in arrival order; tests check the first
	 * entry and whether a code appears at all.
	 */
	private final List<Integer> conferenceEvents = new ArrayList<Integer>();
	/**
	 * Holds copies made with Message.obtain, because the looper recycles a message after
	 * handleMessage returns, which would clear what and obj before the assertions read them.
	 */
	private final List<Message> userEvents = new ArrayList<Message>();

	@Before
	public void setUp() throws Exception {
		site = new SiteServer("box");
		host = site.addUser("alice", "secret", true);
		// Port 0 lets the server take any free port; the real address is read back with getUrl.
		site.start(0);
		Config.Site_URL = site.getUrl();
		new Config().setLoginBean(null);
		Config.SiteName = Config.getSiteName(site.getUrl());
		MeetingRoom.reset();
		CallbackManager.IS_LEAVED = true;

		CommonFactory factory = CommonFactory.getInstance();
		// The factory is a process-wide singleton, so the implementations are installed only once
		// and later tests reuse them; that is why the user list is cleared and new handlers are
		// set on each run.
		if (factory.getChatCommom() == null) {
			// as ConferenceEnvironment.initialize fills it
			factory.setAudioCommon(new AudioCommonImpl())
					.setConferenceCommon(new ConferenceCommonImpl())
					.setDocCommon(new DocCommonImpl())
					.setSdCommon(new ShareDtCommonImpl())
					.setUserCommon(new UserCommonImpl())
					.setVideoCommon(new VideoCommonImpl())
					.setChatCommom(new ChatCommomImpl());
		}
		conferenceCommon = (ConferenceCommonImpl) factory.getConferenceCommon();
		userCommon = (UserCommonImpl) factory.getUserCommon();
		userCommon.cleanUserList();
		// Both handlers sit on the main looper, so messages reach them only when a test idles it,
		// as join and remote do.
		conferenceCommon.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				conferenceEvents.add(msg.what);
			}
		});
		userCommon.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				userEvents.add(Message.obtain(msg));
			}
		});

		com.prirozo.conference.domain.ConferenceBean bean = new com.prirozo.conference.domain.ConferenceBean();
		bean.setName("review");
		bean.setConfPassword("pw");
		bean.setConfType("0");
		// The first two characters of getConfId's result are dropped and the rest becomes the
		// bean's id, which startConf uses and which join later logs in with.
		confId = Config.getConfId(host.id, "alice", "1", bean).substring(2);
		bean.setId(confId);
		Config.startConf(host.id, "alice", "1", bean);
	}

	@After
	public void tearDown() {
		// The conference is left while the site is still running, before stop.
		ConfCtrlService.getInstance().ctrl_Leave_Conference();
		site.stop();
	}

	/**
	 * Runs initConfig with the login, initSDK, then joinConference with getParam, in that order,
	 * and idles the main looper so every message they posted reaches the recording handlers.
	 */
	private void join(String name) {
		LoginBean login = new LoginBean(confId, name, "pw");
		login.setType("meeting");
		conferenceCommon.initConfig(login);
		conferenceCommon.initSDK();
		conferenceCommon.joinConference(conferenceCommon.getParam());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A member of the room in another process: its own callbacks. */
	private MeetingRoom.Member remote(String name, boolean isHost, ChatCallback chat) {
		// Each remote member gets its own CallbackManager, so the roster and join callbacks for it
		// go to the empty overrides here and not to the client under test.
		CallbackManager callbacks = new CallbackManager();
		callbacks.setConfCallback(new ConfCallbackImpl() {
			@Override
			public void onRosterUpdate(int action, int uid, String username, int role) {
			}

			@Override
			public void onJoinConference(int result) {
			}
		});
		callbacks.setChatCallback(chat);
		MeetingRoom.Member member = MeetingRoom.enter(confId, 0, name, isHost, callbacks);
		// welcome is called for the new member on the room; idling then delivers whatever the room
		// posted to the client.
		MeetingRoom.get(confId).welcome(member);
		shadowOf(Looper.getMainLooper()).idle();
		return member;
	}

	@Test
	public void joiningReportsInitAndJoinAndListsSelf() {
		join("bob");

		// The first conference message must be 101, and a 0 must appear among them.
		assertEquals(Integer.valueOf(101), conferenceEvents.get(0));
		assertTrue(conferenceEvents.contains(0));
		UserBean self = userCommon.getSelf();
		assertEquals("bob", self.getUsername());
		assertEquals(ConfCtrlService.getInstance().getSelfID(), self.getUid());
		assertFalse(userCommon.isHost());
		// Bob's entry sits at index 1; index 0 holds an entry with uid 0, as the roster test
		// shows.
		assertEquals(self.getUid(), userCommon.getUserArrayList().get(1).getUid());

		// without private chat, made host and then an ordinary member again: private chat goes again
		ConfCallbackImpl server = new ConfCallbackImpl();
		// The privilege is turned off first, so that the true after onUserRole can only come from
		// the role change.
		server.onUpdateUserPriviledge(UserCommonImpl.PRIVATE_CHAT_PRIVILIGE, false);
		server.onUserRole(self.getUid(), UserCommonImpl.ROLE_HOST);
		assertTrue(userCommon.isHost());
		assertTrue(userCommon.getPrivateChatPriviledge());
		server.onUserRole(self.getUid(), UserCommonImpl.ROLE_OTHERS);
		assertFalse(userCommon.isHost());
		assertFalse(userCommon.getPrivateChatPriviledge());
	}

	@Test
	public void rosterPutsTheHostFirstAndDropsWhoLeaves() {
		join("bob");
		MeetingRoom.Member alice = remote("alice", true, null);
		MeetingRoom.Member carol = remote("carol", false, null);

		LinkedList<UserBean> users = userCommon.getUserArrayList();
		// Four entries: the uid-0 entry, alice as host at index 1 with role 1, then bob and carol.
		assertEquals(4, users.size());
		assertEquals(0, users.get(0).getUid());
		assertEquals(alice.uid, users.get(1).getUid());
		assertEquals(1, users.get(1).getRole());
		assertEquals(carol.uid, userCommon.getUser(carol.uid).getUid());

		// After carol leaves, getUser4Phone returns null, the roster is back to three, and the
		// last user message has what 1 and carries carol's UserBean as obj.
		MeetingRoom.get(confId).leave(carol.uid);
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(userCommon.getUser4Phone(carol.uid));
		assertEquals(3, userCommon.getUserArrayList().size());
		Message last = userEvents.get(userEvents.size() - 1);
		assertEquals(1, last.what);
		assertEquals(carol.uid, ((UserBean) last.obj).getUid());
	}

	@Test
	public void rosterEventsBeforeTheJoinAreDropped() {
		// No join happens in this test, so the update for uid 77 must leave no user behind.
		new ConfCallbackImpl().onRosterUpdate(0, 77, "early", 0);

		assertNull(userCommon.getUser4Phone(77));
	}

	@Test
	public void receivedChatIsKeptPerSenderAndMarkerStripped() {
		join("bob");
		MeetingRoom.Member alice = remote("alice", true, null);

		MeetingRoom room = MeetingRoom.get(confId);
		// The public message is addressed to 0 and ends with characters the client must strip,
		// leaving "hello all"; the private one is addressed to bob's uid.
		room.chat(alice.uid, "alice", "hello all~%){;<", 0, true);
		room.chat(alice.uid, "alice", "just you", userCommon.getSelf().getUid(), false);
		shadowOf(Looper.getMainLooper()).idle();

		// getMessageMap is keyed by conversation: 0 for public chat, the sender's uid for private
		// chat, each holding a list in arrival order.
		MessageBean publicMsg = userCommon.getMessageMap().get(0).get(0);
		assertEquals("hello all", publicMsg.getMessage());
		assertTrue(publicMsg.isComeMeg());
		MessageBean privateMsg = userCommon.getMessageMap().get(alice.uid).get(0);
		assertEquals("just you", privateMsg.getMessage());
		assertEquals("alice", privateMsg.getUsername());
		// The private message leaves alice's roster entry marked as not read, and the last user
		// message posted has what 3003.
		assertFalse(userCommon.getUser4Phone(alice.uid).isReadedMsg());
		assertEquals(3003, userEvents.get(userEvents.size() - 1).what);
	}

	@Test
	public void sentChatReachesTheOtherMemberIntact() {
		join("bob");
		final List<String> got = new ArrayList<String>();
		// Each delivery is recorded as recvID|username|text|isPublic, so one string comparison
		// checks all four fields.
		MeetingRoom.Member alice = remote("alice", true, new ChatCallback() {
			@Override
			public void onReceiveChat(int recvID, int senID, String username, String chatText, boolean isPublic) {
				got.add(recvID + "|" + username + "|" + chatText + "|" + isPublic);
			}
		});

		MessageBean message = new MessageBean();
		message.setUsername("bob");
		message.setMessage("模型 ok?");
		message.setUid(alice.uid);
		message.setPublic(false);
		// No looper idle follows the send, so the delivery must already have happened; on alice's
		// side recvID is bob's own uid, and the non-ASCII text must arrive unchanged.
		CommonFactory.getInstance().getChatCommom().chatSendMsg(message);

		assertEquals(1, got.size());
		assertEquals(userCommon.getSelf().getUid() + "|bob|模型 ok?|false", got.get(0));
	}

	@Test
	public void sharedDocumentArrivesWithItsPage() {
		join("bob");
		MeetingRoom.Member alice = remote("alice", true, null);
		DocCommonImpl docCommon = (DocCommonImpl) CommonFactory.getInstance().getDocCommon();
		final List<Integer> docEvents = new ArrayList<Integer>();
		docCommon.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				docEvents.add(msg.what);
			}
		});
		// The doc object is shared through the factory, so earlier tests' documents are cleared
		// first.
		docCommon.clearDocs();
		byte[] page = new byte[] {1, 2, 3, 4};

		MeetingRoom room = MeetingRoom.get(confId);
		// The title is kept verbatim, the ~~ separators included, and the returned docId is the
		// key into getDocMap.
		int docId = room.shareDoc(alice.uid, "photo.jpg~~alice~~10:00", 1);
		// Page 1, 640×480, four bytes; the doc must then report one page, width 640, page id 1 and
		// length 4, and both 1002 and 1001 must appear among the doc messages.
		room.newPage(alice.uid, docId, 1, 640, 480, page, page.length);
		shadowOf(Looper.getMainLooper()).idle();

		DocBean doc = docCommon.getDocMap().get(docId);
		assertEquals("photo.jpg~~alice~~10:00", doc.getTitle());
		assertEquals(1, doc.getPageCount());
		assertEquals(640, doc.getPageWidth());
		assertEquals(1, doc.getPage().getPageID());
		assertEquals(page.length, doc.getPage().getLength());
		assertTrue(docEvents.contains(1002));
		assertTrue(docEvents.contains(1001));
	}
}
