package ht.sview.meeting.action.activity;

import static ht.sview.account.AccountServer.waitFor;
import static ht.sview.account.AccountServer.signedInPhoneUser;
import static ht.sview.account.AccountServer.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import ht.sview.ConferenceManager;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.account.HomeActivity;
import ht.sview.util.PrefUtils;
import server.StubServer;

/**
 * The meeting entry of the home screen's Mine tab: with camera and microphone allowed it opens the
 * meeting dialog (JoinMeetingDialog, whose jobs JoinMeetingDialogTest runs); during a meeting it
 * refuses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
public class MeetingEntryTest {

	private static StubServer server;

	@BeforeClass
	public static void startServer() {
		server = StubServer.start();
	}

	@Before
	public void freshApp() {
		// a fresh install: the process-wide download table of an earlier test's app is let go
		org.robolectric.util.ReflectionHelpers.setStaticField(ht.sview.db.DownloadDao.class, "instance", null);
		// The flag is static and outlives the app, so it is cleared before and after each test.
		ConferenceManager.conferenceActive = false;
	}

	@After
	public void noMeeting() {
		ConferenceManager.conferenceActive = false;
	}

	@Test
	public void theMineTabOpensTheMeetingDialogOutsideAMeetingOnly() throws Exception {
		// the app's start opens the viewer, then the home screen over it
		new ht.sview.dialog.ToolsViewer();
		HomeActivity home = mineTab(signedInPhoneUser());
		// Camera and microphone are granted first; the entry opens the dialog only when both are
		// allowed.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO);
		home.findViewById(R.id.si_meeting).performClick();
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(JoinMeetingDialog.class.getName(), opened.getComponent().getClassName());
		JoinMeetingDialog entry = Robolectric.buildActivity(JoinMeetingDialog.class, opened).setup().get();
		assertTrue(entry.findViewById(R.id.id_createconference).isShown());

		// during a meeting the entry refuses
		ConferenceManager.conferenceActive = true;
		// Same click with a meeting active: nothing is started and the "in meeting" toast is shown
		// instead.
		home.findViewById(R.id.si_meeting).performClick();
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals(home.getString(R.string.inmeetting), ShadowToast.getTextOfLatestToast());
	}

	/** The home screen on its Mine tab, once the user's info (with the bound phone) has come. */
	private static HomeActivity mineTab(String onlineId) throws InterruptedException {
		PrefUtils.saveOnlineId(SApplication.getInstance(), onlineId);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.tab_mine).performClick();
		// Waits for the phone as well as the row, since the row can appear before the user's info
		// has come.
		waitFor(() -> home.findViewById(R.id.si_meeting) != null && !TextUtils.isEmpty(PrefUtils.getPhone(home)));
		// Drains what the home screen started on its own, so the next started activity read is the
		// one the click opened.
		while (shadowOf(home).getNextStartedActivity() != null) {
			// the screens the home screen opens on its own start
		}
		return home;
	}

}
