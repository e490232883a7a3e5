/*
 * Each test turns macro recording on, drives one tool (section, distance measure, gesture paint or
 * text note), and takes the macro the manager recorded. It then turns recording off and removes
 * the tool's result. Replay goes through sent(), which turns the macro into JSON text and reads it
 * back with MacroFactory2, so anything that does not survive that round trip makes the replay
 * differ. The replayed result is compared with the values captured before removal: clip state,
 * distance string, stroke string, note text and GUID.
 */
package ht.sview.macro;

import static ht.sview.dialog.ToolsViewer.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ht.svbase.engine.SViewEngine;
import ht.svbase.macro.Macro;
import ht.svbase.macro.MacrosManager;
import ht.svbase.measure.Measure;
import ht.svbase.note.TextNote;
import ht.sview.ModelCommandBar;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.dialog.MeasureDialog;
import ht.sview.dialog.MeasureDialog2;
import ht.sview.dialog.NoteDialog;
import ht.sview.dialog.SectionDialog2;
import ht.sview.dialog.ToolsViewer;

/**
 * Job 7: a tool's work is recorded as a macro while recording is on (as a meeting does), and the
 * macro, sent as the meeting sends it (JSON) and read back, replays to the same result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
public class ToolMacrosTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Throws IndexOutOfBoundsException when nothing was recorded, because size() - 1 is then -1.
	 */
	private static Macro last(MacrosManager macros) {
		List<Macro> list = macros.getMacrosList();
		return list.get(list.size() - 1);
	}

	/** The macro as the meeting sends it and the other side reads it. */
	private static Macro sent(ToolsViewer v, Macro macro) throws Exception {
		// The macro goes through its JSON string, not the object, so the replay sees only what the
		// JSON carries.
		return MacroFactory2.createMacroFromJson(v.sview, macro.toJSON().toString());
	}

	@Test
	public void recordedSectionReplaysToTheSameCut() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		MacrosManager macros = v.sview.getMacrosManager();
		macros.setRecord(true);
		ModelCommandBar cb = v.activity.getCommandBar();
		cb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_section));
		SectionDialog2 dialog = (SectionDialog2) cb.getActiveDialog();
		dialog.togglePopup();
		// X is pressed, then Z; the seek bar below then sets the cut's offset.
		tap(dialog.sectionPopup.contentView.findViewById(R.id.id_section_popx));
		tap(dialog.sectionPopup.contentView.findViewById(R.id.id_section_popz));
		SeekBar bar = (SeekBar) dialog.sectionPopup.contentView.findViewById(R.id.seekBarX);
		bar.setProgress(40);
		// The listener is called with fromUser true, as a drag would call it, so the change is
		// recorded as a user's.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 40, true);
		ToolsViewer.idle();
		Macro section = last(macros);
		assertEquals(ShowSectionMacro.multiSectionMacroName, section.getName());
		macros.setRecord(false);

		SViewEngine.View engine = SViewEngine.view(v.sview.getNativeViewID());
		// Clearing the cut first means clipOn can only be true again because the replay turned it
		// on.
		v.sview.clearClipPlane();
		assertFalse(engine.clipOn);
		assertTrue(macros.execute(sent(v, section)));

		assertTrue(engine.clipOn);
		// The replay must give the axis value 3 and the offset 40 that the seek bar set.
		assertEquals(3, engine.clipAxis);
		assertEquals(40f, engine.clipOffset, 0.001f);
	}

	@Test
	public void recordedMeasureReplaysToTheSameMeasure() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		MacrosManager macros = v.sview.getMacrosManager();
		macros.setRecord(true);
		ModelCommandBar cb = v.activity.getCommandBar();
		cb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_measure));
		MeasureDialog dialog = (MeasureDialog) cb.getActiveDialog();
		MeasureDialog2 panel = dialog.getDistanceTool();
		dialog.showPanel(panel);
		int id = v.sview.getNativeViewID();
		tap(panel.contentView.findViewById(R.id.id_ppDis));
		// Two taps pick the points; the third places the label, as in the measure tests.
		v.tapAt(v.onScreen(9, 1, 0));
		v.tapAt(v.onScreen(4, 5, 10));
		v.tapAt(v.onScreen(9, 9, 0));
		Measure made = v.sview.getMeasureManager().getMeasures(1).get(0);
		// The distance is kept as its string, so the replay must match its formatting too.
		String distance = SViewEngine.shape(id, made.getID()).properties.get("Distance");
		Macro add = last(macros);
		assertEquals("Measure", add.getName());
		macros.setRecord(false);

		// Clearing removes the measure by GUID, so finding that GUID after replay proves the macro
		// made it again.
		v.sview.getMeasureManager().clear();
		assertTrue(v.sview.getMeasureManager().getMeasureByGUID(made.getGUID()) == null);
		assertTrue(macros.execute(sent(v, add)));

		Measure replayed = v.sview.getMeasureManager().getMeasureByGUID(made.getGUID());
		assertEquals(distance, SViewEngine.shape(id, replayed.getID()).properties.get("Distance"));
	}

	@Test
	public void recordedGesturePaintReplaysToTheSameStrokes() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		MacrosManager macros = v.sview.getMacrosManager();
		startNoteToolRecording(v, R.id.sview_voicedialog_gesturepaint);
		int id = v.sview.getNativeViewID();
		int[] from = SViewEngine.worldToScreen(id, new float[] { 1, 1, 0 });
		int[] to = SViewEngine.worldToScreen(id, new float[] { 9, 9, 0 });
		View screen = v.sview.getS3dNativeView();
		long t = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
		// A single move at the midpoint, e.g. halfway between pixels 100 and 300 is 200, between
		// the down and the up.
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (from[0] + to[0]) / 2f,
				(from[1] + to[1]) / 2f, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to[0], to[1], 0));
		ToolsViewer.idle();
		Measure drawn = v.sview.getMeasureManager().getMeasures(154).get(0);
		String strokes = SViewEngine.shape(id, drawn.getID()).strokes;
		Macro add = null;
		// Keeps the last macro named GestureNote, whatever is recorded after it; add stays null if
		// there is none, and sent() then throws NullPointerException.
		for (Macro m : macros.getMacrosList()) {
			if (m.getName().equals("GestureNote")) {
				add = m;
			}
		}
		macros.setRecord(false);

		v.sview.getMeasureManager().clear();
		assertTrue(macros.execute(sent(v, add)));

		List<Measure> replayed = v.sview.getMeasureManager().getMeasures(154);
		assertEquals(1, replayed.size());
		// The replay makes a new engine shape with a new ID, yet its strokes string must equal the
		// recorded one.
		assertTrue(replayed.get(0).getID() != drawn.getID());
		assertEquals(strokes, SViewEngine.shape(id, replayed.get(0).getID()).strokes);
	}

	@Test
	public void recordedTextNoteReplaysToTheSameNote() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		MacrosManager macros = v.sview.getMacrosManager();
		startNoteToolRecording(v, R.id.sview_voicedialog_textnote);
		v.tapAt(v.onScreen(9, 1, 0));
		ToolsViewer.answer("valve");
		Measure made = v.sview.getMeasureManager().getMeasures(150).get(0);
		Macro add = last(macros);
		assertEquals("TextNote", add.getName());
		macros.setRecord(false);

		v.sview.getMeasureManager().clear();
		// The return value is not checked here; the lookup by GUID below fails with a
		// NullPointerException if the replay made no note.
		macros.execute(sent(v, add));

		TextNote replayed = (TextNote) v.sview.getMeasureManager().getMeasureByGUID(made.getGUID());
		assertTrue(replayed.getID() != made.getID());
		assertEquals("valve", replayed.getText());
	}

	@Test
	public void aTextNoteThatReadsAsItsAuthorsNameReplaysWhole() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		MacrosManager macros = v.sview.getMacrosManager();
		startNoteToolRecording(v, R.id.sview_voicedialog_textnote);
		v.tapAt(v.onScreen(9, 1, 0));
		// The note's text is the device model string, and it must come back unchanged after the
		// replay.
		ToolsViewer.answer(android.os.Build.MODEL);
		Measure made = v.sview.getMeasureManager().getMeasures(150).get(0);
		macros.setRecord(false);

		v.sview.getMeasureManager().clear();
		macros.execute(sent(v, last(macros)));
		assertEquals(android.os.Build.MODEL, ((TextNote) v.sview.getMeasureManager().getMeasureByGUID(made.getGUID())).getText());
	}

	/** Recording on (as in a meeting), the note dialog opened from the command bar and one of its tools pressed. */
	private static void startNoteToolRecording(ToolsViewer v, int tool) {
		// Recording is turned on before the dialog opens, so everything the tool does afterwards
		// is recorded.
		v.sview.getMacrosManager().setRecord(true);
		ModelCommandBar cb = v.activity.getCommandBar();
		cb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_note));
		tap(((NoteDialog) cb.getActiveDialog()).contentView.findViewById(tool));
	}
}
