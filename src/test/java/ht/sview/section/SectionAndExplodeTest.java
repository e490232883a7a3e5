/*
 * Drives the section and explode dialogs from the command bar of a ToolsViewer on a two-part
 * model. It checks the clip and explosion state that SViewEngine.view records for the viewer's
 * native view. Seek bars are moved through drag, which calls the bar's listener as a user's drag
 * would and then idles. The last test turns macro recording on before the explode dialog is used,
 * then clears the explosion and replays the last recorded macro.
 */
package ht.sview.section;

import static ht.sview.dialog.ToolsViewer.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SeekBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import ht.svbase.engine.SViewEngine;
import ht.svbase.macro.Macro;
import ht.svbase.macro.MacrosManager;
import ht.sview.ModelCommandBar;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.dialog.ExplosiveDialog;
import ht.sview.dialog.SectionDialog2;
import ht.sview.dialog.ToolsViewer;

/** Jobs 3, 4 and 7: the section and explode tools from the command bar, and the macros they record. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
public class SectionAndExplodeTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A user's drag of a seek bar, as its listener receives it. */
	private static void drag(SeekBar bar, int progress) {
		bar.setProgress(progress);
		// The listener is called by hand with fromUser true, the flag that a user's drag carries.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
		ToolsViewer.idle();
	}

	@Test
	public void xSectionWithItsSliderClipsTheModel() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		ModelCommandBar cb = v.activity.getCommandBar();
		cb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_section));
		SectionDialog2 dialog = (SectionDialog2) cb.getActiveDialog();
		// The axis popup is opened first; its contentView holds the X and Z buttons, the X slider
		// and the X reversal used below.
		dialog.togglePopup();
		SectionDialog2.SectionPopup popup = dialog.sectionPopup;
		SViewEngine.View engine = SViewEngine.view(v.sview.getNativeViewID());

		// Z is on when the dialog opens: X is added, then Z is taken away.
		tap(popup.contentView.findViewById(R.id.id_section_popx));
		assertTrue(engine.clipOn);
		tap(popup.contentView.findViewById(R.id.id_section_popz));
		assertTrue(engine.clipOn);
		// With only X left on, the engine's clip axis reads 3.
		assertEquals(3, engine.clipAxis);

		drag((SeekBar) popup.contentView.findViewById(R.id.seekBarX), 40);
		// The X slider at 40 gives a clip offset of 40, the same as the bar's progress.
		assertEquals(40f, engine.clipOffset, 0.001f);

		// X turned round keeps its plane, now facing the other way; Z stays off
		tap(popup.contentView.findViewById(R.id.reversalX));
		assertEquals(-1, engine.clipDirections[0]);
		assertEquals(40f, engine.clipOffsets[0], 0.001f);
		assertEquals(0, engine.clipDirections[2]);

		// Taking X away leaves no plane on, so clipping ends.
		tap(popup.contentView.findViewById(R.id.id_section_popx));
		assertFalse(engine.clipOn);
	}

	@Test
	public void sectionWithNoModelOnlyAsksForOne() throws Throwable {
		// A ToolsViewer made without arguments has no model loaded.
		ToolsViewer v = new ToolsViewer();
		ModelCommandBar cb = v.activity.getCommandBar();

		cb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_section));

		// No dialog is opened; instead a toast asks for a model first.
		assertNull(cb.getActiveDialog());
		assertTrue(ShadowToast.showedToast(v.activity.getString(R.string.openmodelfirst)));
	}

	@Test
	public void explodeAlongZxWithTheStrengthSlider() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		ModelCommandBar cb = v.activity.getCommandBar();
		cb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_explosive));
		ExplosiveDialog dialog = (ExplosiveDialog) cb.getActiveDialog();
		SViewEngine.View engine = SViewEngine.view(v.sview.getNativeViewID());

		tap(dialog.contentView.findViewById(R.id.sview_explosivedialog_zxdirection));
		// ZX records explosion direction 1, and the slider that follows does not change it.
		assertEquals(1, engine.explosionDirection);
		drag((SeekBar) dialog.contentView.findViewById(R.id.sview_explosivedialog_seekBar), 40);
		assertEquals(1, engine.explosionDirection);
		// The explosion percent is twice the slider's progress, so 40 gives 80.
		assertEquals(80f, engine.explosionPercent, 0.001f);

		tap(dialog.contentView.findViewById(R.id.sview_voicedialog_close));
		// Closing the dialog takes the explosion back to 0.
		assertEquals(0f, engine.explosionPercent, 0.001f);
	}

	@Test
	public void recordedExplosionReplaysToTheSameResult() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		MacrosManager macros = v.sview.getMacrosManager();
		// Recording starts before the dialog opens. The replay below shows that the last recorded
		// macro alone carries both the YZ direction and the strength from the drag.
		macros.setRecord(true);
		ModelCommandBar cb = v.activity.getCommandBar();
		cb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_explosive));
		ExplosiveDialog dialog = (ExplosiveDialog) cb.getActiveDialog();
		SViewEngine.View engine = SViewEngine.view(v.sview.getNativeViewID());
		tap(dialog.contentView.findViewById(R.id.sview_explosivedialog_yzdirection));
		drag((SeekBar) dialog.contentView.findViewById(R.id.sview_explosivedialog_seekBar), 30);
		Macro last = macros.getMacrosList().get(macros.getMacrosList().size() - 1);
		macros.setRecord(false);

		// clearExplosive resets the percent to 0, so the replay's effect can be seen.
		v.sview.clearExplosive();
		assertEquals(0f, engine.explosionPercent, 0.001f);
		macros.execute(last);
		ToolsViewer.idle();

		// YZ is direction 2, and the replayed strength is 60, twice the 30 that was dragged.
		assertEquals(2, engine.explosionDirection);
		assertEquals(60f, engine.explosionPercent, 0.001f);
	}
}
