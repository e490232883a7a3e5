/*
 * Opens a two-part pump model and works the animation tool. Pressing the command bar's animation
 * button on a model with no animation file beside it opens no dialog and shows the noanifile
 * toast. Showing the animation dialog directly makes the speed and loop settings checkable on both
 * the engine view and the player.
 */
package ht.sview.macro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import ht.svbase.engine.SViewEngine;
import ht.sview.ModelCommandBar;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.dialog.AnimationDialog;
import ht.sview.dialog.ToolsViewer;

/** Job 5: the animation tool from the command bar; a model with no animation file, then the dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
public class AnimationTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void modelWithoutAnimationOnlySaysSo() throws Throwable {
		// No "pump.stl.xml" is created here, so the model has no animation file.
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		ModelCommandBar cb = v.activity.getCommandBar();

		cb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_ani));

		assertNull(cb.getActiveDialog());
		assertTrue(ShadowToast.showedToast(v.activity.getString(R.string.noanifile)));
	}

	/** The dialog the success branch of the open shows: speed and loop reach the player. */
	@Test
	public void speedAndLoopReachThePlayer() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		ModelCommandBar cb = v.activity.getCommandBar();
		AnimationDialog dialog = cb.getAnimationDialog();
		// The dialog is shown straight through showDialog, without the button and its file check.
		cb.showDialog(dialog);
		SViewEngine.View engine = SViewEngine.view(v.sview.getNativeViewID());

		// Speed 2 must reach both the engine view and the player, so both are checked.
		dialog.setSpeed(2f);
		assertEquals(2f, engine.animationSpeed, 0.001f);
		assertEquals(2f, v.sview.getAnimationPlayer().getSpeed(), 0.001f);

		dialog.setLoop(true);
		assertTrue(v.sview.getAnimationPlayer().isLoop());
	}
}
