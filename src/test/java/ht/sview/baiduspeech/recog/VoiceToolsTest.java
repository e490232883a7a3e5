package ht.sview.baiduspeech.recog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.baidu.aip.asrwakeup3.a.c.b_2;

import ht.svbase.engine.SViewEngine;
import ht.sview.ModelCommandBar;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.dialog.ToolsViewer;

/**
 * Job 8: a spoken command naming a 3D tool, from the viewer's microphone through the recogniser
 * and the viewer's command handler to the tool.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
public class VoiceToolsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ToolsViewer v;

	/**
	 * The bus is process-wide: viewers of earlier tests, still subscribed, would also hear this
	 * test's commands. At a process start there is no bus yet.
	 */
	@Before
	public void freshBus() throws Exception {
		Field bus = EventBus.class.getDeclaredField("defaultInstance");
		bus.setAccessible(true);
		bus.set(null, null);
	}

	@After
	public void stopListening() {
		// EventBus is process-wide: the viewer would otherwise hear the next test's posts.
		if (v != null && EventBus.getDefault().isRegistered(v.activity)) {
			EventBus.getDefault().unregister(v.activity);
		}
	}

	/** Taps the viewer's microphone and lets the recogniser hear the text. */
	private void say(String text) {
		// The tap starts listening; the text has to be given after it.
		v.activity.findViewById(R.id.speech).performClick();
		b_2.input(text);
		// A fixed count of tasks, since running until idle would never return while the microphone
		// pulses.
		run(20);
	}

	/**
	 * The microphone keeps pulsing after it has heard (the looper never goes idle): run queued
	 * tasks one by one.
	 */
	private static void run(int tasks) {
		for (int i = 0; i < tasks; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	@Test
	public void spokenExplodeOpensTheToolAndExplodesStepByStep() throws Throwable {
		v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		ModelCommandBar cb = v.activity.getCommandBar();
		SViewEngine.View engine = SViewEngine.view(v.sview.getNativeViewID());

		say("爆炸");
		// The command opened the explosion dialog as the command bar's active dialog.
		assertSame(cb.getExplosiveDialog2(), cb.getActiveDialog());
		// The explosion grows in 51 steps of 100 ms, on the viewer's own timer.
		long end = System.currentTimeMillis() + 10000;
		// At 51 steps of 100 ms the full explosion takes about 5.1 s, within the 10 s cap. The
		// sleep lets the viewer's timer fire, and run(5) carries out what it posted.
		while (engine.explosionPercent < 102f && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			run(5);
		}
		// The finished explosion reads 102 percent, with the seek bar at step 51.
		assertEquals(102f, engine.explosionPercent, 0.001f);
		assertEquals(51, ((android.widget.SeekBar) cb.getExplosiveDialog2().contentView
				.findViewById(R.id.sview_explosivedialog_seekBar)).getProgress());
	}

	@Test
	public void spokenMeasureMeetsTheVipCheck() throws Throwable {
		v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		ModelCommandBar cb = v.activity.getCommandBar();

		say("测量");

		// The user in this test has no VIP, so the tool is refused with a toast and no dialog
		// becomes active.
		assertEquals(v.activity.getString(R.string.buyVip), ShadowToast.getTextOfLatestToast());
		assertNull(cb.getActiveDialog());
	}
}
