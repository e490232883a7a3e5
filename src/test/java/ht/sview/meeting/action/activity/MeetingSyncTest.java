/*
 * These Robolectric tests run a meeting end to end from the viewer: the host creates it, the
 * member "bob" joins, and the tests check what goes over the wire. That covers the invite link,
 * the model name on the app server, the camera macros sent from the host's view and replayed on
 * it, the scene sent to a late joiner, and how one pass of recorded macros is filtered and
 * ordered. The last test covers downloading the meeting's model. The viewer, prefs, temp folder,
 * bob and the helpers for reading delivered macros come from the base class. Each test creates its
 * meeting first, and most then have bob join before anything is sent.
 */
package ht.sview.meeting.action.activity;

import static ht.sview.meeting.action.activity.MeetingSettingsTest.waitUntil;
import static org.junit.Assert.assertArrayEquals;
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
import java.util.Timer;

import android.net.Uri;
import android.widget.TextView;
import org.robolectric.Robolectric;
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
 * The meeting from the viewer's conference button with a model open: the host creates it and
 * shares the invite, the model goes to the app server, and the host's view reaches the other
 * members as macros, which a member replays; a late joiner is sent the scene.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
public class MeetingSyncTest extends ViewerMeeting {

	/**
	 * The nickname holds '&', '#' and a space, so it survives only if the link encodes it.
	 * Unencoded, the '&' would split the query and the '#' would start a fragment, and the decoded
	 * value would no longer be the whole name.
	 */
	@Test
	public void hostCreatesAMeetingSharesTheInviteAndSendsTheViewToAMember() throws Exception {
		// a nickname with a space and characters a link reserves
		prefs.edit().putString("loginNickname", "Alice & Co #2").commit();
		String id = createFromTheViewer("Gear review", "77");

		// the invite: its share goes out with the meeting's link
		AlertDialogView inviteView = null;
		// Every dialog still showing that contains an AlertDialogView is checked, and the last one
		// found wins, so dialogs already dismissed cannot be taken for the invite.
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && findAlertView(d) != null) {
				inviteView = findAlertView(d);
			}
		}
		assertNotNull(inviteView);
		assertEquals(viewer.activity.getString(R.string.Create_meeting_success), inviteView.titleView.getText().toString());
		inviteView.okButton.performClick();
		AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
		// Picking item 0 of the share board starts a chooser, and the real share intent sits
		// inside it as EXTRA_INTENT.
		shadowOf(board).clickOnItem(0);
		Intent chooser = shadowOf(viewer.activity).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		String text = share.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("/service/system/meeting?"));
		// The '&' on both sides makes sure num is exactly this id and not the start of a longer
		// number.
		assertTrue(text, text.contains("&num=" + id + "&"));
		assertTrue(text, text.contains("&pwd=77&"));
		// The meeting link is the last line of the share text, and getQueryParameter decodes the
		// host back before the comparison.
		assertEquals(text, "Alice & Co #2", Uri.parse(text.substring(text.lastIndexOf('\n') + 1)).getQueryParameter("host"));

		// the app server knows the meeting and the host's model
		waitUntil(() -> modelNameOnTheAppServer(id) != null);
		assertEquals("gear.stl", modelNameOnTheAppServer(id));

		// a member arrives: the host's turn of the view reaches it as a camera macro
		bobJoins(id);
		// The camera state is read before and after the drag, and the two must differ. That way
		// the macro is known to carry a state that really changed.
		String before = ViewNatives.getCameraStates(viewer.sview.getNativeViewID());
		drag(viewer.sview.getS3dNativeView(), 100, 100, 180, 140);
		String after = ViewNatives.getCameraStates(viewer.sview.getNativeViewID());
		assertNotEquals(before, after);
		waitUntil(() -> lastMacro("Camera") != null);
		JSONObject camera = new JSONObject(json(lastMacro("Camera")));
		// Parameters is itself a JSON string, and its CameraState is another one. Both sides are
		// parsed again so that only content is compared, not the exact text.
		assertEquals(new JSONObject(after).toString(),
				new JSONObject(new JSONObject(camera.getJSONObject("SViewMacros").getString("Parameters"))
						.getString("CameraState")).toString());
	}

	@Test
	public void aMemberReplaysTheMacroOfAnother() throws Exception {
		String id = createFromTheViewer("Replay", "");
		bobJoins(id);
		drag(viewer.sview.getS3dNativeView(), 100, 100, 180, 140);
		waitUntil(() -> lastMacro("Camera") != null);
		String turned = ViewNatives.getCameraStates(viewer.sview.getNativeViewID());
		String macro = json(lastMacro("Camera"));
		// The view is reset and ToolsViewer idled, and the assert proves the camera moved away. A
		// later match can then come only from the replayed macro.
		viewer.sview.restoreView();
		ToolsViewer.idle();
		assertNotEquals(turned, ViewNatives.getCameraStates(viewer.sview.getNativeViewID()));

		// bob sends it back: the macro is replayed on this view
		MeetingRoom.get(id).chat(bobUid, bob.name, macro, 0, true);
		// ToolsViewer is idled on each poll so that queued work can apply the macro before the
		// camera is read.
		waitUntil(() -> {
			ToolsViewer.idle();
			return turned.equals(ViewNatives.getCameraStates(viewer.sview.getNativeViewID()));
		});
	}

	@Test
	public void aLateJoinerAsksTheHostAndIsSentTheScene() throws Exception {
		String id = createFromTheViewer("Late", "");
		bobJoins(id);
		// what a joiner's app sends the host once it is in (ConferenceManager.sendMacroToHost)
		String request = ht.sview.macro.SceneMacro.createRequestInit(viewer.sview, bobUid).toJSON().toString();
		MeetingRoom.get(id).chat(bobUid, bob.name, request, hostUid(id), false);
		waitUntil(() -> lastMacro("Scene") != null);
		String init = lastMacro("Scene");
		// The raw message starts with the sender's name and ends with ":false", and json()
		// extracts the macro from between them.
		assertTrue(init, init.startsWith("Alice:") && init.endsWith(":false"));
		JSONObject params = new JSONObject(new JSONObject(json(init)).getJSONObject("SViewMacros").getString("Parameters"));
		assertEquals("Init", params.getString("Operator"));
		assertEquals("gear.stl", params.getString("FileName"));
	}

	@Test
	public void ofTheMacrosOfOnePassOnlyTheLastCameraAndExplosionGoAfterTheRestAndTheFileLast() throws Exception {
		String id = createFromTheViewer("Filter", "");
		bobJoins(id);
		SView sview = viewer.sview;
		List<Macro> recorded = sview.getMacrosManager().getMacrosList();
		// All records happen while the list's lock is held, so they come as one pass. Clearing
		// bobGot first drops macros from the join. The recorded order is File, Camera "first",
		// Shape, Explosion 0, Camera "second", Explosion 2. The expected result is Shape, Camera
		// "second", Explosion 2, then File, so the earlier Camera and Explosion are dropped.
		synchronized (recorded) {
			bobGot.clear();
			MacroRecorder.recordFileOpen(sview, android.net.Uri.fromFile(new File(tmp.getRoot(), "gear.stl")));
			Macro first = MacroFactory.createCamera(sview);
			first.setDescription("first");
			sview.getMacrosManager().record(first);
			SMacrosRecorder.HideSelectShape(sview, viewer.part(1).getID(), false);
			sview.getMacrosManager().record(MacroFactory.createShowExplosition(sview, 0, 0.5f));
			Macro second = MacroFactory.createCamera(sview);
			second.setDescription("second");
			sview.getMacrosManager().record(second);
			sview.getMacrosManager().record(MacroFactory.createShowExplosition(sview, 2, 0.8f));
		}
		// After four non-Mark macros arrive, 400 ms more are idled so that any extra one would
		// also show up and fail the size check.
		waitUntil(() -> macros().stream().filter(m -> !m.optString("Name").equals("Mark")).count() >= 4);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		// (the host's cursor, a Mark, goes out on its own and is left out here)
		List<String> sent = new ArrayList<String>();
		List<JSONObject> got = new ArrayList<JSONObject>();
		for (JSONObject m : macros()) {
			if (!m.getString("Name").equals("Mark")) {
				sent.add(m.getString("Name") + "/" + m.getString("Description"));
				got.add(m);
			}
		}
		assertEquals(sent.toString(), 4, sent.size());
		assertTrue(sent.toString(), sent.get(0).startsWith("Shape/"));
		assertEquals("Camera/second", sent.get(1));
		// Index 2 must be the later explosion, the one with direction 2.
		assertEquals(2, new JSONObject(got.get(2).getString("Parameters")).getInt("Direction"));
		assertTrue(sent.toString(), sent.get(3).startsWith("File/"));
	}

	@Test
	public void aMemberWithoutTheMeetingsModelDownloadsItFromTheAppServer() throws Throwable {
		String id = createFromTheViewer("Download", "");
		waitUntil(() -> modelNameOnTheAppServer(id) != null);
		// another model is open here, and the meeting's is not among this device's downloads
		tmp.newFolder("other");
		viewer.open(writeModel("plate.stl"));
		// Clearing the DAO's static instance makes the next lookup build it anew.
		org.robolectric.util.ReflectionHelpers.setStaticField(ht.sview.db.DownloadDao.class, "instance", null);

		// what the meeting's ten-second poll of the app server calls
		ConferenceManager.getInstance().session.requestMeetingInfo();
		// The question is a static alert on MeetingModelManager, and the poll is what shows it.
		waitUntil(() -> MeetingModelManager.alertDialog != null && MeetingModelManager.alertDialog.isShowing());
		AlertDialogView ask = findAlertView(MeetingModelManager.alertDialog);
		assertTrue(ask.contentView.getText().toString(), ask.contentView.getText().toString().contains("gear.stl"));
		ask.okButton.performClick();

		// downloaded, then opened in the viewer
		Intent[] opened = new Intent[1];
		// Every started intent is drained, and the last one opening ASViewActivity is kept.
		waitUntil(() -> {
			Intent next;
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (next.getComponent() != null
						&& next.getComponent().getClassName().equals(ht.sview.ASViewActivity.class.getName())) {
					opened[0] = next;
				}
			}
			return opened[0] != null;
		});
		File downloaded = new File(opened[0].getData().getPath());
		assertEquals("gear.stl", downloaded.getName());
		// The download must match the host's gear.stl in the temp root byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(tmp.getRoot(), "gear.stl").toPath()),
				Files.readAllBytes(downloaded.toPath()));
	}

	/**
	 * The two-part model text has "pin" replaced by "bolt", so this file differs from the
	 * meeting's model.
	 */
	private File writeModel(String name) throws Exception {
		File model = new File(tmp.getRoot(), "other/" + name);
		Files.write(model.toPath(), ToolsViewer.TWO_PARTS.replace("pin", "bolt").getBytes("US-ASCII"));
		return model;
	}
}
