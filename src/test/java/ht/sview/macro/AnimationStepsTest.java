package ht.sview.macro;

import static ht.sview.dialog.ToolsViewer.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ht.svbase.animation.AnimationPlayer;
import ht.svbase.engine.SViewEngine;
import ht.sview.ModelCommandBar;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.dialog.AnimationDialog;
import ht.sview.dialog.AnimationListDialog;
import ht.sview.dialog.ToolsViewer;

/**
 * Job 5: the model's animation (the file beside the model, read by the engine) from the command
 * bar: its steps play in order, the step list picks a step, previous/next move between steps and
 * exit rewinds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
public class AnimationStepsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ToolsViewer v;
	private AnimationDialog dialog;
	private final List<String> played = Collections.synchronizedList(new ArrayList<String>());

	private void open() throws Throwable {
		// The player looks for the animation under the model's name with ".xml" added.
		new File(folder.getRoot(), "pump.stl.xml").createNewFile();
		v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		v.sview.getAnimationPlayer().addTaskListener(new AnimationPlayer.AnimatinTaskListener() {
			public void onActive(Object player, Object task) {
			}

			public void onExecute(Object player, Object task) {
				played.add(((AnimationPlayer.AnimationTask) task).getName());
			}

			public void onStopTask(Object player, Object task) {
			}

			public void onTick(Object player, Object task) {
			}
		});
		ModelCommandBar cb = v.activity.getCommandBar();
		cb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_ani));
		dialog = (AnimationDialog) cb.getActiveDialog();
		assertSame(cb.getAnimationDialog(), dialog);
	}

	@After
	public void exit() throws Exception {
		if (dialog != null && dialog.isShowing2()) {
			tap(dialog.contentView.findViewById(R.id.sview_anidialog_exit));
		}
		// The player's timer may still be handing on its last tick.
		Thread.sleep(250);
		ToolsViewer.idle();
	}

	/** Waits, running the main looper, until n steps have started and the last has ended. */
	private void playUntil(int n) throws InterruptedException {
		SViewEngine.View engine = SViewEngine.view(v.sview.getNativeViewID());
		long end = System.currentTimeMillis() + 8000;
		while ((played.size() < n || engine.animationPlaying) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			ToolsViewer.idle();
		}
		Thread.sleep(250);
		ToolsViewer.idle();
	}

	@Test
	public void openedAnimationPlaysTheStepsInOrder() throws Throwable {
		open();
		AnimationPlayer player = v.sview.getAnimationPlayer();
		assertEquals(2, player.getAnimationTasks().size());

		// Opening the dialog plays from the start, step by step, to the end.
		playUntil(2);
		assertEquals(java.util.Arrays.asList("base", "pin"), new ArrayList<String>(played));
		assertEquals(100.0, SViewEngine.view(v.sview.getNativeViewID()).animationTick, 0.001);

		// Dragging the bar back to 2 percent seeks into the first step, which plays again.
		played.clear();
		SeekBar bar = (SeekBar) dialog.contentView.findViewById(R.id.sview_anidialog_position);
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 2, true);
		playUntil(1);
		assertTrue(played.contains("base"));

		tap(dialog.contentView.findViewById(R.id.sview_anidialog_exit));
		assertFalse(dialog.isShowing2());
	}

	/**
	 * In single-step mode a step picked from the list plays alone, as do the steps next and
	 * previous take; the camera option reaches the engine.
	 */
	@Test
	public void stepListPlaysTheStepPickedAlone() throws Throwable {
		open();
		playUntil(2);
		tap(dialog.contentView.findViewById(R.id.sview_anidialog_more));
		((CompoundButton) dialog.morePopup.getContentView().findViewById(R.id.sview_anidialog_step)).performClick();
		CompoundButton camera = (CompoundButton) dialog.morePopup.getContentView()
				.findViewById(R.id.sview_anidialog_cbUseCamera);
		boolean followed = SViewEngine.view(v.sview.getNativeViewID()).animationCamera;
		camera.performClick();
		assertEquals(!followed, SViewEngine.view(v.sview.getNativeViewID()).animationCamera);
		assertEquals(camera.isChecked(), SViewEngine.view(v.sview.getNativeViewID()).animationCamera);
		played.clear();

		AnimationListDialog list = dialog.modelDialog.togglePopup();
		assertTrue(list.isShowing2());
		ListView rows = (ListView) list.contentView.findViewById(R.id.listView1);
		shadowOf(rows).populateItems();
		// The process, then its two steps.
		assertEquals(3, rows.getAdapter().getCount());
		rows.getChildAt(1).performClick();
		playUntil(1);

		assertEquals(java.util.Arrays.asList("base"), new ArrayList<String>(played));

		// Next and previous move one step each way, each played alone.
		played.clear();
		tap(dialog.contentView.findViewById(R.id.sview_anidialog_next));
		playUntil(1);
		assertEquals(java.util.Arrays.asList("pin"), new ArrayList<String>(played));
		played.clear();
		tap(dialog.contentView.findViewById(R.id.sview_anidialog_pre));
		playUntil(1);
		assertEquals(java.util.Arrays.asList("base"), new ArrayList<String>(played));

		// The process row can be picked too.
		rows.getChildAt(0).performClick();
		ToolsViewer.idle();
		assertSame(v.sview.getAnimationPlayer().getAllProcess().get(0), dialog.modelDialog.getSelectedTask());
	}
}
