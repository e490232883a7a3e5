/*
 * Checks the meeting settings screen against a local SiteServer that holds one host user: what a
 * login writes to the "Conference" preferences and what a logout clears. setUp starts the server,
 * stores its URL as siteUrl, resets the ConferenceEnvironment and SApplication.dialog statics, and
 * then rebuilds the environment, so each test reads the new URL and not state left by an earlier
 * test. Both tests click submit and then poll with waitUntil, because the reply is handled only
 * once queued main-looper work runs.
 */
package ht.sview.meeting.action.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.prirozo.conference.standin.SiteServer;
import com.prirozo.conference.transfer.Config;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ht.sview.ConferenceEnvironment;
import ht.sview.R;
import ht.sview.SApplication;

/** Meeting settings: logging in to the meeting site the screen names, and out again. */
@RunWith(RobolectricTestRunner.class)
public class MeetingSettingsTest {

	private SiteServer site;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		site = new SiteServer("box");
		site.addUser("alice", "secret", true);
		// Port 0 lets the server pick any free port, and getUrl then carries that port.
		site.start(0);
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Conference", Context.MODE_PRIVATE);
		// commit, unlike apply, writes synchronously, so the value is stored before the
		// environment below reads it.
		prefs.edit().putString("siteUrl", site.getUrl()).commit();
		// With the singleton nulled, getInstance builds a new one that reads the siteUrl just
		// stored.
		ConferenceEnvironment.instance = null;
		SApplication.dialog = null;
		ConferenceEnvironment.getInstance();
	}

	@After
	public void tearDown() {
		site.stop();
	}

	@Test
	public void logInToTheSiteThenOut() {
		ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity screen = controller.get();
		// The screen fills its site field from the saved siteUrl.
		assertEquals(site.getUrl(), ((EditText) screen.findViewById(R.id.id_siteurl)).getText().toString());
		((EditText) screen.findViewById(R.id.id_user)).setText("alice");
		((EditText) screen.findViewById(R.id.id_pwd)).setText("secret");
		((EditText) screen.findViewById(R.id.id_nick)).setText("Alice");
		screen.findViewById(R.id.id_submit).performClick();
		// A successful login finishes the screen, so isFinishing marks the end of the round trip.
		waitUntil(screen::isFinishing);

		assertTrue(prefs.getBoolean("hss_login", false));
		assertEquals("alice", prefs.getString("loginName", null));
		assertEquals("Alice", prefs.getString("loginNickname", null));
		assertTrue(prefs.getString("loginRole", "").contains("meeting.role.init.host;"));
		assertEquals(1001, prefs.getInt("userid", 0));
		assertEquals(site.getUrl(), Config.Site_URL);
		controller.destroy();

		// A new screen reads the stored login state, so its submit button now offers logout.
		controller = Robolectric.buildActivity(SettingActivity.class).setup();
		screen = controller.get();
		Button submit = (Button) screen.findViewById(R.id.id_submit);
		assertEquals("Logout", submit.getText().toString());
		submit.performClick();
		// The default of true makes a missing key count as still logged in, so only an explicit
		// false ends the wait.
		waitUntil(() -> !prefs.getBoolean("hss_login", true));
		assertEquals(0, prefs.getInt("userid", -1));
		assertEquals("Login", submit.getText().toString());
		controller.destroy();
	}

	@Test
	public void aWrongPasswordLogsNothingIn() {
		SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.id_user)).setText("alice");
		((EditText) screen.findViewById(R.id.id_pwd)).setText("wrong");
		screen.findViewById(R.id.id_submit).performClick();
		// A refused password leaves the screen open, so the attempt is known to be over when the
		// progress dialog closes.
		waitUntil(() -> !screen.progressDialog.isShowing());

		assertFalse(screen.isFinishing());
		assertFalse(prefs.getBoolean("hss_login", false));
	}

	/**
	 * Polls up to 200 rounds, and returns as soon as the condition holds. Each round advances the
	 * main looper's clock by 50 ms, runs what falls due, checks the condition and then sleeps 20
	 * ms of real time so background threads can deliver. That allows about 10 s of looper time and
	 * 4 s of sleep before the timeout error.
	 */
	static void waitUntil(java.util.function.BooleanSupplier done) {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out");
	}
}
