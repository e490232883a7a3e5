/*
 * Opens a two-part pump model through ToolsViewer, opens the note dialog from the command bar,
 * presses one of its tools and drives touches, confirm buttons and text answers the way a user
 * would. Then it checks the result in two places: the measure manager's list of each note type,
 * and the engine view's shapes counted by type. Every test calls open() first; it sets the v and
 * dialog fields that the helpers read. Touch positions come from world points projected with the
 * current camera, so a helper's screen coordinates hold only until the view changes.
 */
package ht.sview.gesture;

import static ht.sview.dialog.ToolsViewer.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import ht.svbase.engine.SViewEngine;
import ht.svbase.measure.Measure;
import ht.svbase.note.SequenceNumberNote;
import ht.svbase.note.TextNote;
import ht.svbase.note.ThreeDGestureNote;
import ht.svbase.views.SView;
import ht.sview.ModelCommandBar;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.dialog.NoteDialog;
import ht.sview.dialog.ToolsViewer;

/** Job 1: the notes drawn, numbered and spoken on an open model, from the note dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
public class NotesOnTheModelTest {

	/**
	 * Each test gets an empty folder for ToolsViewer to write its model into, so no test sees
	 * another's files.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Both fields stay null until open() runs; each test calls open() first.
	 */
	private ToolsViewer v;
	private NoteDialog dialog;

	/** The numbering is process-wide; at a process start it is at 0. */
	@Before
	public void numberingFromTheStart() {
		// Without this, a number placed by an earlier test in the same process would make the next
		// one read "2", and sequenceNumberIsPlacedOnThePartTapped, which expects "1", would fail.
		ht.sview.measure.SequenceNumberCommand.resetCounter();
	}

	/**
	 * The cast throws ClassCastException if the note button leaves some other dialog active.
	 */
	private void open() throws Throwable {
		v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		ModelCommandBar cb = v.activity.getCommandBar();
		cb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_note));
		dialog = (NoteDialog) cb.getActiveDialog();
	}

	/**
	 * Returns pixel coordinates on the native view for a world point under the current camera; a
	 * view change between this call and the tap moves the target.
	 */
	private int[] onScreen(float x, float y, float z) {
		return SViewEngine.worldToScreen(v.sview.getNativeViewID(), new float[] { x, y, z });
	}

	/** A finger drawn from one point to another in steps, then lifted. */
	private static void stroke(View target, int[] from, int[] to) {
		// One down time shared by every event makes the down, moves and up a single gesture.
		long t = SystemClock.uptimeMillis();
		target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
		// Four moves at quarter steps, e.g. from (100, 100) to (200, 160): (125, 115), (150, 130),
		// (175, 145), (200, 160). The last move ends on the point where the finger lifts.
		for (int i = 1; i <= 4; i++) {
			// The int product is divided by 4f, so the fraction is kept rather than truncated.
			float x = from[0] + (to[0] - from[0]) * i / 4f;
			float y = from[1] + (to[1] - from[1]) * i / 4f;
			target.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// The up comes at t + 60, after the last move at t + 40, so event times keep rising.
		target.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, to[0], to[1], 0));
		ToolsViewer.idle();
	}

	/**
	 * The test reads type 154 as gesture notes, 153 as sequence numbers and 150 as text notes; the
	 * assertions and casts below fail if that mapping changes.
	 */
	private List<Measure> notes(int type) {
		return v.sview.getMeasureManager().getMeasures(type);
	}

	/**
	 * Counts the engine's own shapes for this view, so a test also learns whether the engine
	 * received the note, apart from the Java-side list.
	 */
	private int enginesShapesOfType(int type) {
		int n = 0;
		for (SViewEngine.Shape s : SViewEngine.view(v.sview.getNativeViewID()).shapes.values()) {
			if (s.type == type) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void gesturePaintOnTheModelBecomesAGestureNote() throws Throwable {
		open();
		// The tool is pressed first, so the stroke that follows paints instead of turning the
		// camera.
		tap(dialog.contentView.findViewById(R.id.sview_voicedialog_gesturepaint));

		stroke(v.sview.getS3dNativeView(), onScreen(1, 1, 0), onScreen(9, 9, 0));

		// One stroke must give exactly one shape and one note, not one per move event.
		assertEquals(1, enginesShapesOfType(204));
		assertEquals(1, notes(154).size());
		assertTrue(notes(154).get(0) instanceof ThreeDGestureNote);
	}

	@Test
	public void gestureNoteDrawnInItsDialogIsSavedOnConfirm() throws Throwable {
		open();
		tap(dialog.contentView.findViewById(R.id.sview_voicedialog_gesturenote));
		assertTrue(dialog.measureDialog.isShowing2());
		ViewGroup content = (ViewGroup) v.frame.findViewById(R.id.main_view_content);
		// The drawing surface is taken as the last child the tool added to the main content, and
		// checked to be a GestureDrawView.
		View paper = content.getChildAt(content.getChildCount() - 1);
		assertTrue(paper instanceof GestureDrawView);

		// Plain pixel coordinates are used because the strokes land on the overlay, not on model
		// points.
		stroke(paper, new int[] { 100, 100 }, new int[] { 200, 160 });
		tap(dialog.measureDialog.contentView.findViewById(R.id.sview_gesturenotedialog_confrim));
		// The note is made on the dialog's own thread.
		long end = System.currentTimeMillis() + 5000;
		// Polls every 20 ms for up to 5 s and stops as soon as a shape appears; on timeout the
		// assertions below report the failure.
		while (enginesShapesOfType(204) == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		// A short pause and a looper run let main-thread work that follows the note's creation
		// finish before the checks.
		Thread.sleep(50);
		ToolsViewer.idle();

		assertEquals(1, enginesShapesOfType(204));
		assertEquals(1, notes(154).size());
		assertFalse(dialog.measureDialog.isShowing2());
	}

	@Test
	public void sequenceNumberIsPlacedOnThePartTapped() throws Throwable {
		open();
		tap(dialog.contentView.findViewById(R.id.sview_voicedialog_sequencenumber));
		int[] p = onScreen(9, 1, 0);
		View screen = v.sview.getS3dNativeView();
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same pixel 10 ms apart, with no move, reads as a tap on the part
		// at world (9, 1, 0).
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, p[0], p[1], 0));
		ToolsViewer.idle();

		List<Measure> numbers = notes(153);
		assertEquals(1, numbers.size());
		assertTrue(numbers.get(0) instanceof SequenceNumberNote);
		// The engine shape's first text is "1" only because the counter was reset before the test.
		assertEquals("1", SViewEngine.shape(v.sview.getNativeViewID(), numbers.get(0).getID()).texts.get(0));
	}

	@Test
	public void voiceNoteRecordsUntilCancelled() throws Throwable {
		open();
		// Permission is granted before the tool is pressed, so recording can start on the tap.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		tap(dialog.contentView.findViewById(R.id.sview_voicedialog_voicenote));
		int[] p = onScreen(9, 1, 0);
		View screen = v.sview.getS3dNativeView();
		long t = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, p[0], p[1], 0));
		ToolsViewer.idle();

		AlertDialog recording = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(recording.isShowing());
		// One shape of type 201 already exists while the recording dialog is open.
		assertEquals(1, enginesShapesOfType(201));

		recording.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ToolsViewer.idle();
		assertFalse(recording.isShowing());
		// After cancelling, no note of type 151 is kept and the canceltape toast is the latest
		// one.
		assertTrue(notes(151).isEmpty());
		assertEquals(v.activity.getString(R.string.canceltape), ShadowToast.getTextOfLatestToast());
	}
	/**
	 * Complete keeps the recording and plays it back. Robolectric's recorder writes no file, so
	 * the test puts the recording where the recorder was told to write it.
	 */
	@Test
	public void voiceNoteIsKeptAndPlayedOnComplete() throws Throwable {
		open();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		tap(dialog.contentView.findViewById(R.id.sview_voicedialog_voicenote));
		v.tapAt(onScreen(9, 1, 0));
		AlertDialog recording = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(recording.isShowing());

		String guid = v.frame.getPanel().getCurrent().getMeasure().getGUID();
		// The path is the working path plus /data/voicenote/voicenote_<guid>.3gp; for a GUID "abc"
		// the file is voicenote_abc.3gp. Files.write needs that folder to exist already.
		File recorded = new File(new File(SView.getConfig().getWorkingPath() + "/data/voicenote"),
				"voicenote_" + guid + ".3gp");
		Files.write(recorded.toPath(), new byte[] { 0, 1, 2, 3 });
		// Media info with a 1000 ms duration and no preparation delay lets the shadow player
		// prepare this file once Complete plays it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recorded.getPath()),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		recording.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ToolsViewer.idle();

		AlertDialog playing = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Playback opens a second dialog; comparing it with the recording dialog shows a new one
		// appeared.
		assertTrue(playing != recording && playing.isShowing());
		assertEquals(1, enginesShapesOfType(201));
		assertTrue(recorded.exists());
		// Closes the playback dialog before the test ends.
		playing.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ToolsViewer.idle();
	}

	/** A text note and a sequence number, each tapped and edited from the dialog, read back their new text. */
	@Test
	public void editedNotesReadBackTheirNewText() throws Throwable {
		open();
		tap(dialog.contentView.findViewById(R.id.sview_voicedialog_textnote));
		v.tapAt(onScreen(9, 1, 0));
		// Answers the text prompt that the tap on the model opens, making a note that reads
		// "valve".
		ToolsViewer.answer("valve");
		TextNote text = (TextNote) notes(150).get(0);
		tap(dialog.contentView.findViewById(R.id.sview_voicedialog_sequencenumber));
		v.tapAt(onScreen(1, 9, 0));
		SequenceNumberNote number = (SequenceNumberNote) notes(153).get(0);

		// Anchors are truncated to whole pixels by the int cast, e.g. 123.7 becomes 123; the tap
		// selects the note so the edit button works on it.
		v.tapAt(new int[] { (int) text.getAnchorX(), (int) text.getAnchorY() });
		tap(dialog.contentView.findViewById(R.id.sview_voicedialog_sequencenumberedit));
		ToolsViewer.answer("inlet valve");
		v.tapAt(new int[] { (int) number.getAnchorX(), (int) number.getAnchorY() });
		tap(dialog.contentView.findViewById(R.id.sview_voicedialog_sequencenumberedit));
		ToolsViewer.answer("7");

		// The notes fetched before editing are checked, so the edit must change those objects
		// rather than replace them.
		assertEquals("inlet valve", text.getText());
		assertEquals("7", number.getText());
	}

	/** Closing clears the notes; in a meeting (recording) only the sequence numbers go. */
	@Test
	public void closeClearsTheNotesExceptRecordedOnes() throws Throwable {
		open();
		tap(dialog.contentView.findViewById(R.id.sview_voicedialog_gesturepaint));
		stroke(v.sview.getS3dNativeView(), onScreen(1, 1, 0), onScreen(9, 9, 0));
		tap(dialog.contentView.findViewById(R.id.sview_voicedialog_sequencenumber));
		v.tapAt(onScreen(9, 1, 0));
		assertEquals(1, notes(153).size());

		// With recording on, close takes the branch that removes only the sequence numbers,
		// leaving the gesture note.
		v.sview.getMacrosManager().setRecord(true);
		close();
		assertTrue(notes(153).isEmpty());
		assertEquals(1, notes(154).size());

		v.sview.getMacrosManager().setRecord(false);
		// Close dismisses the note dialog, so it is opened again for the second close; close()
		// still uses the dialog field set by open().
		v.activity.getCommandBar().onViewTouched(v.frame.findViewById(R.id.sview_modelbar_note));
		close();
		assertTrue(notes(154).isEmpty());
	}

	/**
	 * Taps the dialog's close button, then confirms the question that follows with its positive
	 * button.
	 */
	private void close() {
		tap(dialog.contentView.findViewById(R.id.sview_voicedialog_close));
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		ToolsViewer.idle();
	}
}
