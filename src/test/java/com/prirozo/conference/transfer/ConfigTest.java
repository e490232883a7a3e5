/*
 * JUnit tests, run under Robolectric, that check how Config and ConferenceCommonImpl read the
 * conference site's XML replies. Each test gets a fresh site server with two users, and Config's
 * static site fields are set from it before any request. Some tests go through the full create,
 * start and join path against the server. Others pass XML strings straight to Config's parsing.
 */
package com.prirozo.conference.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prirozo.conference.common.impl.ConferenceCommonImpl;
import com.prirozo.conference.domain.ConferenceBean;
import com.prirozo.conference.domain.ConfigBean;
import com.prirozo.conference.domain.LoginBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.prirozo.conference.standin.SiteServer;

/** The conference site's XML replies as Config reads them: login, create, start, join. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

	private SiteServer site;
	private SiteServer.User alice;

	@Before
	public void setUp() throws Exception {
		// The first user, created with true, is the one that creates meetings. The second, created
		// with false, only joins.
		site = new SiteServer("box");
		alice = site.addUser("alice", "secret", true);
		site.addUser("bob", "pw", false);
		site.start(0);
		// The URL and the site name derived from it go into Config's static fields, and the stored
		// login is cleared, so no state carries over from the previous test.
		Config.Site_URL = site.getUrl();
		new Config().setLoginBean(null);
		Config.SiteName = Config.getSiteName(site.getUrl());
	}

	@After
	public void tearDown() {
		site.stop();
	}

	@Test
	public void loginReadsTheCasReply() {
		// A correct password returns a LoginBean filled from the reply, with the user id the
		// server assigned and a create-role list that contains the host role.
		LoginBean login = new ConferenceCommonImpl().checkUser(new LoginBean(null, "alice", "secret"));

		assertNotNull(login);
		assertEquals(alice.id, login.getUid());
		assertEquals("alice", login.getUsername());
		assertTrue(login.getCreateConfRole().contains("meeting.role.init.host;"));
	}

	@Test
	public void loginWithWrongPasswordGivesNoUser() {
		assertNull(new ConferenceCommonImpl().checkUser(new LoginBean(null, "alice", "wrong")));
	}

	@Test
	public void createStartAndJoinAMeeting() {
		ConferenceBean bean = new ConferenceBean();
		bean.setName("review");
		bean.setConfPassword("123456");
		bean.setConfType("0");

		// The reply is a result code, a colon and the new meeting id, so the prefix "0:" means
		// success and the id follows the first two characters.
		String created = Config.getConfId(alice.id, "alice", "1", bean);
		assertTrue(created, created.startsWith("0:"));
		String confId = created.substring(2);
		bean.setId(confId);

		// Starting returns the code "0" and keeps the raw reply in a static field, and that reply
		// must name the same id.
		assertEquals("0", Config.startConf(alice.id, "alice", "1", bean));
		assertTrue(Config.startConfResponse.contains("<confId>" + confId + "</confId>"));

		ConferenceBean info = Config.getConferenceByNumber(confId);
		assertEquals("review", info.getName());
		assertEquals("123456", info.getConfPassword());
		assertEquals(String.valueOf(alice.id), info.getHostID());
		// Status "1" after start goes with type "meeting". A later test shows that status 2 gives
		// "live".
		assertEquals("1", info.getStatus());
		assertEquals("meeting", info.getType());

		// The joiner uses the meeting id and the meeting password, and the chair name in the join
		// config is still the creator's.
		LoginBean bob = new LoginBean(confId, "bob", "123456");
		ConfigBean config = new Config(bob).getConfigBean();
		assertEquals("0", config.getErrorCode());
		assertEquals(confId, config.getM_confID());
		assertEquals("review", config.getConfInfo_m_confName());
		assertEquals("bob", config.getUserName());
		assertEquals("alice", config.getConfInfo_m_chairName());
		assertTrue(Config.getTag().contains("<k>meetingNo</k><v>" + confId + "</v>"));
	}

	@Test
	public void joinErrorsKeepTheReturnCodeAndMessage() {
		// Each join failure keeps the site's return code: -2 for a wrong meeting password, and -10
		// for the id "1" with an empty password.
		ConfigBean wrongPassword = new Config(new LoginBean(startedMeeting(), "bob", "nope")).getConfigBean();
		assertEquals("-2", wrongPassword.getErrorCode());

		ConfigBean unknown = new Config(new LoginBean("1", "bob", "")).getConfigBean();
		assertEquals("-10", unknown.getErrorCode());

		// A Config built from an XML string parses it directly, without a request. The error
		// message is kept verbatim, trailing space included.
		ConfigBean needLogin = new Config("<x><return>-1</return><ErrorMessage>"
				+ "0x0604003:you should login to meeting system! </ErrorMessage></x>").getConfigBean();
		assertEquals("-1", needLogin.getErrorCode());
		assertEquals("0x0604003:you should login to meeting system! ", needLogin.getErrorMessage());
	}

	@Test
	public void joinParametersAreReadFromTheKeyValuePairs() {
		// Join parameters arrive as <p> pairs of <k> and <v>. A key with no value, here hostKey,
		// must not stop the parse.
		ConfigBean config = new Config("<x><return>0</return><message><ps>"
				+ "<p><k>meetingNo</k><v>42</v></p><p><k>MeetingDuration</k><v>90</v></p>"
				+ "<p><k>meetingCreatorId</k><v>7;carol</v></p><p><k>userId</k><v>9</v></p>"
				+ "<p><k>meetingStartTime</k><v>2020-01-02 03:04:05</v></p><p><k>hostKey</k></p>"
				+ "</ps></message></x>").getConfigBean();

		assertEquals("0", config.getErrorCode());
		assertEquals("42", config.getM_confID());
		// Numeric values become longs. meetingCreatorId holds an id and a name split at the
		// semicolon, and only the name is used as the chair name.
		assertEquals(90L, config.getConfInfo_m_durationTime());
		assertEquals("carol", config.getConfInfo_m_chairName());
		assertEquals(9L, config.getM_userID_dwUserID());
		// The start time text is expected to be read in the JVM's default time zone, which the
		// GregorianCalendar here also uses.
		assertEquals(new java.util.GregorianCalendar(2020, 0, 2, 3, 4, 5).getTimeInMillis(),
				config.getConfInfo_m_startTime());
	}

	@Test
	public void meetingInfoOfALiveMeetingIsTypedLive() {
		// getConferenceBean is static and parses the meeting-info reply: status 2 maps to type
		// "live", and needLogin true maps to 1.
		ConferenceBean live = Config.getConferenceBean("<x><return>0</return><message><confId>5</confId>"
				+ "<status>2</status><needLogin>true</needLogin></message></x>");
		assertEquals("live", live.getType());
		assertEquals(1, live.getNeedLogin());

		ConferenceBean meeting = Config.getConferenceBean("<x><return>0</return><message><confId>6</confId>"
				+ "<status>1</status><needLogin>false</needLogin></message></x>");
		assertEquals("meeting", meeting.getType());
		assertEquals(0, meeting.getNeedLogin());

		// A non-zero return code gives null instead of a bean.
		assertNull(Config.getConferenceBean("<x><return>-1</return><message><status>0</status></message></x>"));
	}

	@Test
	public void namesWithSpacesAndChineseGoThroughTheJoin() {
		// A name with a space and non-ASCII letters, and one with an ampersand, must reach the
		// server and come back unchanged, so the join request has to encode them.
		ConfigBean config = new Config(new LoginBean(startedMeeting(), "王 五", "pw1")).getConfigBean();

		assertEquals("0", config.getErrorCode());
		assertEquals("王 五", config.getUserName());
		assertEquals("Tom & Jerry", new Config(new LoginBean(startedMeeting(), "Tom & Jerry", "pw1")).getConfigBean().getUserName());
	}

	/**
	 * Creates and starts a meeting as the first user with password pw1, and returns its id without
	 * the "0:" prefix.
	 */
	private String startedMeeting() {
		ConferenceBean bean = new ConferenceBean();
		bean.setName("m");
		bean.setConfPassword("pw1");
		bean.setConfType("0");
		String confId = Config.getConfId(alice.id, "alice", "1", bean).substring(2);
		bean.setId(confId);
		Config.startConf(alice.id, "alice", "1", bean);
		return confId;
	}
}
