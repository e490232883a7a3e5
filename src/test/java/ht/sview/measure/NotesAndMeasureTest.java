/*
 * Tests, run under Robolectric with SApplication, that the viewer's command bar opens the note and
 * measure dialogs and that their buttons set the current command on the frame's panel. Each test
 * builds a fresh ToolsViewer over a temporary folder holding pump.stl. It touches a command-bar
 * button, casts the bar's active dialog, then taps views and checks the panel's current command,
 * its measure type, toasts and the model view list. The distance panel is reached through
 * showPanel, which shows it directly instead of through the VIP check that the refusal test
 * exercises.
 */
package ht.sview.measure;

import static ht.sview.dialog.ToolsViewer.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import ht.sview.dialog.ToolsViewer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ht.svbase.model.SModelView;
import ht.sview.ModelCommandBar;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.dialog.MeasureDialog;
import ht.sview.dialog.MeasureDialog2;
import ht.sview.dialog.NoteDialog;
import ht.sview.measure.MeasureCommand.MeasureType;

/** Jobs 1 and 2: notes and measuring, opened from the command bar of the viewer with a model open. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
public class NotesAndMeasureTest {

	/**
	 * A new root per test keeps one test's saved views and files from reaching another; the folder
	 * is deleted after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void noteDialogStartsTheTextNoteAndSavesTheViewWithItsNotes() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		ModelCommandBar cb = v.activity.getCommandBar();
		cb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_note));
		NoteDialog dialog = (NoteDialog) cb.getActiveDialog();

		tap(dialog.contentView.findViewById(R.id.sview_voicedialog_textnote));
		MeasureCommand current = v.frame.getPanel().getCurrent();
		assertTrue(current instanceof TextNoteCommand);
		assertEquals(MeasureType.MEASURE_TEXT_NOTE, current.getMeasureType());
		assertEquals(150, current.getMeasure().getMeasureType());

		// The count is taken before saving, so the saved view is expected at index views, one past
		// the old end of the list.
		int views = v.sview.getModelViewManger().getModelViewList().size();
		tap(dialog.contentView.findViewById(R.id.sview_voicedialog_save));
		assertEquals(views + 1, v.sview.getModelViewManger().getModelViewList().size());
		SModelView saved = v.sview.getModelViewManger().getModelViewList().get(views);
		assertTrue(saved.getName().startsWith("TextNote_"));
		// The success toast is checked by its resource text, so the check follows any change to
		// the string resource.
		assertTrue(ShadowToast.showedToast(v.activity.getString(R.string.saveviewsuccess)));
	}

	@Test
	public void sequenceAndVoiceNotesEachStartTheirOwnCommand() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		ModelCommandBar cb = v.activity.getCommandBar();
		cb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_note));
		NoteDialog dialog = (NoteDialog) cb.getActiveDialog();

		// Both taps go to the same open dialog, and each one replaces the panel's current command,
		// so every check reads getCurrent right after its own tap.
		tap(dialog.contentView.findViewById(R.id.sview_voicedialog_sequencenumber));
		assertTrue(v.frame.getPanel().getCurrent() instanceof SequenceNumberCommand);
		assertEquals(153, v.frame.getPanel().getCurrent().getMeasure().getMeasureType());

		tap(dialog.contentView.findViewById(R.id.sview_voicedialog_voicenote));
		assertTrue(v.frame.getPanel().getCurrent() instanceof VoiceNoteMeasure);
		assertEquals(MeasureType.MEASURE_VOICE_NOTE, v.frame.getPanel().getMeasureType());
	}

	@Test
	public void measuringWithoutVipIsRefused() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		ModelCommandBar cb = v.activity.getCommandBar();
		cb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_measure));
		MeasureDialog dialog = (MeasureDialog) cb.getActiveDialog();

		// Without VIP the distance button shows the buyVip toast and starts no command, which
		// leaves getCurrent null.
		tap(dialog.contentView.findViewById(R.id.id_distance));
		assertTrue(ShadowToast.showedToast(v.activity.getString(R.string.buyVip)));
		assertNull(v.frame.getPanel().getCurrent());

		// Volume is refused the same way, and the measure dialog stays open afterwards.
		tap(dialog.contentView.findViewById(R.id.id_volume));
		assertNull(v.frame.getPanel().getCurrent());
		assertTrue(dialog.isShowing2());
	}

	/** Behind the VIP check: the distance panel its success branch shows. */
	private static MeasureDialog2 showPanel(ToolsViewer v) {
		ModelCommandBar cb = v.activity.getCommandBar();
		cb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_measure));
		MeasureDialog dialog = (MeasureDialog) cb.getActiveDialog();
		// Calling showPanel here skips the VIP branch, so the distance tools can be tested without
		// a VIP account.
		MeasureDialog2 panel = dialog.getDistanceTool();
		dialog.showPanel(panel);
		assertTrue(panel.isShowing2());
		return panel;
	}

	/** The distance panel's buttons, each to its tool. */
	@Test
	public void eachMeasureTypeStartsItsTool() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		MeasureDialog2 panel = showPanel(v);
		MeasureManager2 manager = v.frame.getPanel();

		// Each tap replaces the manager's current tool. The integer measure types are compared
		// exactly as the tools report them, and a changed value fails only the tap that produced
		// it.
		tap(panel.contentView.findViewById(R.id.id_ppDis));
		assertTrue(manager.getCurrent() instanceof DistanceMeasureTool);
		assertEquals(1, manager.getCurrent().getMeasure().getMeasureType());
		tap(panel.contentView.findViewById(R.id.id_ssDis));
		assertEquals(6, manager.getCurrent().getMeasure().getMeasureType());
		tap(panel.contentView.findViewById(R.id.id_llAngle));
		assertTrue(manager.getCurrent() instanceof AngleMeasureTool);
		assertEquals(MeasureType.MEASURE_ANGLE, manager.getMeasureType());
		tap(panel.contentView.findViewById(R.id.id_coordinate));
		assertEquals(100, manager.getCurrent().getMeasure().getMeasureType());
		tap(panel.contentView.findViewById(R.id.id_arc));
		assertEquals(102, manager.getCurrent().getMeasure().getMeasureType());
		tap(panel.contentView.findViewById(R.id.id_model));
		assertEquals(105, manager.getCurrent().getMeasure().getMeasureType());
	}

	/** The panel's type menu names the chosen type; closing the panel after its confirm ends measuring. */
	@Test
	public void theTypeMenuNamesTheTypeAndClosingThePanelEndsMeasuring() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		MeasureDialog2 panel = showPanel(v);
		TextView type = (TextView) panel.contentView.findViewById(R.id.id_typeText);

		// The type menu is opened again before each pick, and its items are tapped through
		// measurePopup's contentView.
		tap(panel.contentView.findViewById(R.id.id_measuretype));
		tap(panel.measurePopup.contentView.findViewById(R.id.id_angle_pop));
		assertEquals(v.activity.getString(R.string.measure_angle), type.getText().toString());
		tap(panel.contentView.findViewById(R.id.id_measuretype));
		tap(panel.measurePopup.contentView.findViewById(R.id.id_property_pop));
		assertEquals(v.activity.getString(R.string.measure_porperty), type.getText().toString());

		// Closing first asks for confirmation in an alert dialog; the positive button confirms the
		// close.
		tap(panel.contentView.findViewById(R.id.sview_voicedialog_close));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The close finishes in posted work, so the looper is idled before the panel's state is
		// read.
		ToolsViewer.idle();
		assertFalse(panel.isShowing2());
		// Once the panel closes, the type label falls back to distance, whatever type was picked
		// before.
		assertEquals(v.activity.getString(R.string.measure_distance), type.getText().toString());
	}
}
