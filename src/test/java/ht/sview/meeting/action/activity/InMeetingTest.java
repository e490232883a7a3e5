/*
 * Each test opens a meeting with the inherited createFromTheViewer and usually lets bob's device
 * join through bobJoins. It then drives the in-meeting panel that showJointConfig returns and
 * checks both sides: the screens the panel starts, found with started, and what bob's device
 * recorded in bobGot and bobPages. lastMark reads back the marks members receive by scanning bob's
 * macros from newest to oldest, and operation reads saved snapshots and views from
 * ConferenceManager's operations list. Asynchronous effects are awaited with waitUntil, often
 * after ToolsViewer.idle has run pending main-looper work.
 */
package ht.sview.meeting.action.activity;

import static ht.sview.meeting.action.activity.MeetingSettingsTest.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prirozo.conference.common.CommonFactory;
import com.prirozo.conference.common.impl.AudioCommonImpl;
import com.prirozo.conference.standin.MeetingRoom;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import ht.svbase.engine.SViewEngine;
import ht.sview.ConferenceManager;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.dialog.InConferenceView;
import ht.sview.dialog.JoinConferenceDialog;
import ht.sview.dialog.ToolsViewer;
import ht.sview.macro.MarkMacro;
import ht.sview.meeting.action.bean.MeetingOperationBean;

/**
 * In the meeting, from the viewer's in-meeting panel: cursors, meeting info and its attendees,
 * a photo shared as a document, a snapshot saved as a document, a saved view, the audio toggle,
 * and the host's leave, which closes the meeting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
public class InMeetingTest extends ViewerMeeting {

	@Test
	public void cursorsOfTheHostAndOfAMemberGoBothWays() throws Exception {
		// bob is in the room before the viewer hears that its meeting has started: the panel it then
		// makes announces the host's cursor once, to whoever is in the room when the macro timer
		// next sends (bob, had he come later, could miss it)
		MeetingRoom.Member[] bobInRoom = new MeetingRoom.Member[1];
		// The lambda stores into an array element because a lambda can only capture effectively
		// final locals. bobEnters only puts bob's device in the room, so welcome has to be called
		// separately on the next line.
		String id = createFromTheViewer("Cursors", "", room -> bobInRoom[0] = bobEnters(room, false));
		// welcome tells the room about bob, and ToolsViewer.idle then lets the main looper handle
		// that roster change before the panel is opened.
		MeetingRoom.get(id).welcome(bobInRoom[0]);
		ToolsViewer.idle();
		InConferenceView panel = viewer.activity.getQuickBar().showJointConfig();
		// hostUid ignores its argument and returns the uid of the SDK's own user, which the panel
		// uses as the key for the host's cursor.
		String self = String.valueOf(hostUid(id));
		// the host's own cursor is shown to the members
		waitUntil(() -> panel.findCursor(self) != null && lastMark("AddMark") != null);
		assertEquals("Alice", lastMark("AddMark").getString("Marker"));
		assertEquals(self, lastMark("AddMark").getString("UUid"));

		// dragged, its place goes out in world coordinates
		View cursor = panel.findCursor(self).getView();
		long t = SystemClock.uptimeMillis();
		// The touch coordinates are relative to the cursor view: it goes down at (10,10) and is
		// released at (-30,-50), a move of (-40,-60). The view's resulting screen position is then
		// kept in x and y.
		cursor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		cursor.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, -30, -50, 0));
		cursor.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, -30, -50, 0));
		float x = cursor.getX();
		float y = cursor.getY();
		waitUntil(() -> lastMark("MoveMark") != null);
		String center = lastMark("MoveMark").getString("Center");
		// Center must hold three underscore-separated components; the next step passes this string
		// back unchanged as bob's position.
		assertEquals(3, center.split("_").length);

		// bob's cursor, sent from that place, shows here at the same spot
		String bobMove = MarkMacro.createMoveMark(viewer.sview, String.valueOf(bobUid), "bob.s", center).toJSON()
				.toString();
		// The macro reaches the viewer as a chat from bob in the room, which is how macros travel
		// between devices.
		MeetingRoom.get(id).chat(bobUid, bob.name, bobMove, 0, true);
		waitUntil(() -> panel.findCursor(String.valueOf(bobUid)) != null);
		View bobCursor = panel.findCursor(String.valueOf(bobUid)).getView();
		assertEquals("bob.s", ((TextView) bobCursor.findViewById(R.id.cursor_name)).getText().toString());
		// The 1.5-pixel tolerance absorbs rounding from the screen-to-world conversion and back.
		assertEquals(x, bobCursor.getX(), 1.5f);
		assertEquals(y, bobCursor.getY(), 1.5f);

		// the cursor button hides the host's cursor, for the members too
		panel.contentView.findViewById(R.id.inconf_cursor).performClick();
		// Hiding takes effect locally at once, while the HideMark reaches bob asynchronously,
		// hence the wait that follows.
		assertEquals(View.GONE, cursor.getVisibility());
		waitUntil(() -> lastMark("HideMark") != null);
		assertEquals(self, lastMark("HideMark").getString("UUid"));

		// bob leaves: his cursor goes
		MeetingRoom.get(id).leave(bobUid);
		// Removing bob from the room changes the roster, and the panel must drop his cursor in
		// response.
		waitUntil(() -> panel.findCursor(String.valueOf(bobUid)) == null);
	}

	@Test
	public void meetingInfoListsTheAttendees() throws Exception {
		// The second argument is the meeting password, which the info screen must show back as
		// "42".
		String id = createFromTheViewer("Info", "42");
		bobJoins(id);
		InConferenceView panel = viewer.activity.getQuickBar().showJointConfig();
		panel.contentView.findViewById(R.id.inconf_info).performClick();
		// The modelName extra comes from the model the viewer opened in setUp.
		Intent opened = started(ConfInfoActivity.class);
		assertEquals("gear.stl", opened.getStringExtra("modelName"));
		// Robolectric only records started activities, so the recorded intent is replayed into a
		// freshly built ConfInfoActivity.
		ConfInfoActivity info = Robolectric.buildActivity(ConfInfoActivity.class, opened).setup().get();
		ListView attendees = (ListView) info.findViewById(R.id.id_joinUser_list);
		// The attendee list fills asynchronously, so its adapter is awaited before any field is
		// read.
		waitUntil(() -> attendees.getAdapter() != null);
		assertEquals("Info", ((TextView) info.findViewById(R.id.id_conf_title)).getText().toString());
		assertEquals(id, ((TextView) info.findViewById(R.id.id_conf_id)).getText().toString());
		assertEquals("42", ((TextView) info.findViewById(R.id.id_conf_pwd)).getText().toString());
		assertEquals("Alice", ((TextView) info.findViewById(R.id.id_conf_master)).getText().toString());
		List<Object> names = new ArrayList<Object>();
		for (int i = 0; i < attendees.getAdapter().getCount(); i++) {
			names.add(attendees.getAdapter().getItem(i));
		}
		assertTrue(names.toString(), names.contains("Alice") && names.contains("bob.s"));
		// Checking both names and a count of exactly two means the list holds only the host and
		// bob, with no duplicates.
		assertEquals(names.toString(), 2, names.size());

		// its share button shares the meeting's link
		info.findViewById(R.id.id_shareConf).performClick();
		// The first entry of the share dialog's list is picked; the chooser intent then carries
		// the real share intent in EXTRA_INTENT.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent share = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
		String text = share.getStringExtra(Intent.EXTRA_TEXT);
		// The link must carry the meeting number, the host's name and the password as query
		// parameters.
		assertTrue(text, text.contains("/service/system/meeting?") && text.contains("&num=" + id + "&")
				&& text.contains("&host=Alice&") && text.contains("&pwd=42&"));
		// Sharing also finishes the info screen.
		assertTrue(info.isFinishing());
	}

	@Test
	public void aPhotoIsSharedAsADocumentListedAndOpened() throws Exception {
		String id = createFromTheViewer("Docs", "");
		bobJoins(id);
		InConferenceView panel = viewer.activity.getQuickBar().showJointConfig();
		panel.contentView.findViewById(R.id.inconf_doc).performClick();
		Intent opened = started(DocInfoActivity.class);
		DocInfoActivity docs = Robolectric.buildActivity(DocInfoActivity.class, opened).setup().get();
		// External storage is reported mounted before the add-file and camera clicks, so the
		// camera path can write its file.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		docs.findViewById(R.id.tv_inconf_addfile).performClick();
		docs.findViewById(R.id.share_menu_camera).performClick();
		Intent imageIntent = started(ImageActivity.class);

		// Permissions are granted before ImageActivity is set up, so that setup already sends the
		// capture intent read next.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		org.robolectric.android.controller.ActivityController<ImageActivity> camera = Robolectric
				.buildActivity(ImageActivity.class, imageIntent).setup();
		Intent capture = shadowOf(camera.get()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// the camera app writes its photo where it is told
		Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// No camera app runs, so the test writes a 64x48 JPEG itself at the EXTRA_OUTPUT path.
		Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xff336699);
		try (FileOutputStream o = new FileOutputStream(out.getPath())) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		// The result comes back with null data, so the screen must rely on the output path it
		// chose.
		shadowOf(camera.get()).receiveResult(capture, Activity.RESULT_OK, null);
		assertTrue(camera.get().isFinishing());

		// bob's device gets the document and its page; the list here shows it
		waitUntil(() -> bobPages.size() > 1);
		ToolsViewer.idle();
		ListView list = (ListView) docs.findViewById(R.id.id_docList);
		waitUntil(() -> list.getAdapter().getCount() == 1);
		String title = String.valueOf(((com.prirozo.conference.domain.DocBean) list.getAdapter().getItem(0)).getTitle());
		// The title must begin with IMG_ and contain the sharer's name between ~~ marks.
		assertTrue(title, title.startsWith("IMG_") && title.contains("~~Alice~~"));
		// Row 0 is rendered first, as the list itself would do, before the click that opens it.
		list.getAdapter().getView(0, null, list);
		shadowOf(list).performItemClick(0);
		Intent detail = started(DetailDocActivity.class);
		// picPath must name a file that is already on disk.
		assertTrue(new File(detail.getStringExtra("picPath")).isFile());
		// Building DetailDocActivity with that intent checks that the screen can be set up from it
		// without throwing.
		Robolectric.buildActivity(DetailDocActivity.class, detail).setup();
	}

	@Test
	public void aSnapshotIsSavedAsADocumentAndAViewIsSaved() throws Exception {
		String id = createFromTheViewer("Snap", "");
		bobJoins(id);
		InConferenceView panel = viewer.activity.getQuickBar().showJointConfig();
		// Waiting for the host's cursor ensures the panel is fully set up before the save buttons
		// are used.
		waitUntil(() -> panel.findCursor(String.valueOf(hostUid(id))) != null);
		panel.contentView.findViewById(R.id.inconf_saveimg_layout).performClick();
		// Each save is recorded in ConferenceManager.operations under its action, with the file
		// name as its result.
		waitUntil(() -> operation(MeetingOperationBean.MeetingOperationAction.IMAGE.getValue()) != null);
		String image = operation(MeetingOperationBean.MeetingOperationAction.IMAGE.getValue()).getResult();
		// The name must start with the meeting id followed by the model's base name, e.g.
		// "<id>_gear…png".
		assertTrue(image, image.startsWith(id + "_gear") && image.endsWith(".png"));
		assertTrue(new File(ConferenceManager.getInstance().sessionDir, image).isFile());
		// The snapshot is also shared to bob as a document, hence the wait for his pages.
		waitUntil(() -> bobPages.size() > 1);

		panel.contentView.findViewById(R.id.inconf_saveview_layout).performClick();
		waitUntil(() -> operation(MeetingOperationBean.MeetingOperationAction.VIEW.getValue()) != null);
		String view = operation(MeetingOperationBean.MeetingOperationAction.VIEW.getValue()).getResult();
		assertTrue(view, view.startsWith(id + "_gear") && view.endsWith(".view"));
		// the view is kept in the model (the engine) under that name, with the camera of now
		SViewEngine.View engine = SViewEngine.view(viewer.sview.getNativeViewID());
		SViewEngine.ModelView saved = null;
		for (SViewEngine.ModelView v : engine.modelViews.values()) {
			if (v.name.equals(view)) {
				saved = v;
			}
		}
		assertNotNull(saved);
		// The saved view's camera position must equal the engine's current position to within
		// 0.0001.
		assertArrayEquals(engine.position, saved.position, 0.0001f);
	}

	@Test
	public void theAudioButtonTurnsTheMicrophoneOnAndOff() throws Exception {
		createFromTheViewer("Audio", "");
		InConferenceView panel = viewer.activity.getQuickBar().showJointConfig();
		AudioCommonImpl audio = (AudioCommonImpl) CommonFactory.getInstance().getAudioCommon();
		AudioManager speaker = (AudioManager) viewer.activity.getSystemService(Context.AUDIO_SERVICE);
		// RECORD_AUDIO is granted before the first click so that recording can start.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		panel.contentView.findViewById(R.id.inconf_audio).performClick();
		// idle runs the queued start on the main looper before the checks. The second click needs
		// no idle, because its stop is checked right away.
		ToolsViewer.idle();
		assertTrue(audio.isRecording());
		assertTrue(speaker.isSpeakerphoneOn());
		panel.contentView.findViewById(R.id.inconf_audio).performClick();
		assertFalse(audio.isRecording());
		assertFalse(speaker.isSpeakerphoneOn());

		// on again, a phone call that comes in stops the microphone
		panel.contentView.findViewById(R.id.inconf_audio).performClick();
		assertTrue(audio.isRecording());
		android.telephony.TelephonyManager phone = (android.telephony.TelephonyManager) viewer.activity
				.getSystemService(Context.TELEPHONY_SERVICE);
		// A ringing call state notifies the app's phone-state listener, and idle delivers that
		// notification before the check.
		shadowOf(phone).setCallState(android.telephony.TelephonyManager.CALL_STATE_RINGING, "5550100");
		ToolsViewer.idle();
		assertFalse(audio.isRecording());
	}

	@Test
	public void theHostLeavesAndClosesTheMeeting() throws Exception {
		String id = createFromTheViewer("Close", "");
		bobJoins(id);
		InConferenceView panel = viewer.activity.getQuickBar().showJointConfig();
		waitUntil(() -> panel.findCursor(String.valueOf(hostUid(id))) != null);
		// The host's cursor and the model name on the app server must both exist before the host
		// leaves, so the meeting is fully registered.
		waitUntil(() -> modelNameOnTheAppServer(id) != null);
		panel.contentView.findViewById(R.id.inconf_back).performClick();
		AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
		// The prompt is two string resources joined by CRLF.
		assertEquals(viewer.activity.getString(R.string.leaveprompt) + "\r\n" + viewer.activity.getString(R.string.caution),
				shadowOf(leave).getMessage().toString());
		leave.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ToolsViewer.idle();
		// conferenceActive is a static flag, so this checks that the app as a whole left the
		// meeting.
		assertFalse(ConferenceManager.conferenceActive);
		// bob is told the host closed the meeting, and sees the host go
		assertTrue(bobGot.toString(), bobGot.contains("left:40300"));
		// Roster entries are recorded as "action:name".
		waitUntil(() -> bobGot.contains("1:Alice"));
		// the app server has the meeting closed
		waitUntil(() -> "1".equals(meetingStateOnTheAppServer(id)));
		// (the SDK's leave ends a second later)
		waitUntil(() -> com.prirozo.conference.callback.CallbackManager.IS_LEAVED);
		// Leaving writes the meeting's history as <id>.json under workingPath/data/history/<id>.
		assertTrue(new File(SApplication.workingPath + "data/history/" + id, id + ".json").isFile());
	}

	@Test
	public void aDocumentAnotherMemberSharesIsSignalledListedAndOpened() throws Exception {
		String id = createFromTheViewer("Their docs", "");
		bobJoins(id);
		InConferenceView panel = viewer.activity.getQuickBar().showJointConfig();
		// bob's app shares a photo of one page
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xff884422);
		java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// shareDoc returns the document id that newPage needs. The title has the same
		// name~~sharer~~time shape as the host's own documents.
		int doc = MeetingRoom.get(id).shareDoc(bobUid, "IMG_bob.jpg~~bob.s~~2026-12-14 01:00:00", 1);
		// A single page of 40x30 is sent with the JPEG bytes and their length.
		MeetingRoom.get(id).newPage(bobUid, doc, 1, 40, 30, jpeg.toByteArray(), jpeg.size());
		// the doc button shows its dot (at once, or when the panel next shows)
		waitUntil(() -> panel.docRedDot.getVisibility() == View.VISIBLE || SApplication.isNetworkReady);

		panel.contentView.findViewById(R.id.inconf_doc).performClick();
		DocInfoActivity docs = Robolectric.buildActivity(DocInfoActivity.class, started(DocInfoActivity.class)).setup()
				.get();
		assertFalse(SApplication.isNetworkReady);
		ListView list = (ListView) docs.findViewById(R.id.id_docList);
		// The list must hold exactly bob's one document, checked without a further wait.
		assertEquals(1, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list);
		shadowOf(list).performItemClick(0);
		Intent detail = started(DetailDocActivity.class);
		File page = new File(detail.getStringExtra("picPath"));
		// The page file takes the title's part before the first ~~, so "IMG_bob.jpg~~bob.s~~…"
		// gives "IMG_bob.jpg".
		assertEquals("IMG_bob.jpg", page.getName());
		assertTrue(page.isFile());
	}

	private static MeetingOperationBean operation(int action) {
		// The list is copied before iterating because meeting threads may add to it meanwhile. The
		// first operation with that action is returned, or null if there is none.
		for (MeetingOperationBean o : new ArrayList<MeetingOperationBean>(ConferenceManager.getInstance().operations)) {
			if (o.getAction() == action) {
				return o;
			}
		}
		return null;
	}

	/**
	 * Walks bob's macros from newest to oldest and keeps only those named Mark. Their Parameters
	 * string is parsed as JSON, and the first one whose Operator matches is returned. Malformed
	 * JSON fails the test, and null means no such mark has arrived yet.
	 */
	private JSONObject lastMark(String operator) {
		List<JSONObject> all = macros();
		for (int i = all.size() - 1; i >= 0; i--) {
			try {
				if (all.get(i).getString("Name").equals("Mark")) {
					JSONObject p = new JSONObject(all.get(i).getString("Parameters"));
					if (operator.equals(p.optString("Operator"))) {
						return p;
					}
				}
			} catch (org.json.JSONException e) {
				throw new AssertionError(e);
			}
		}
		return null;
	}
}
