package ht.sview.walkthrough;

import static ht.sview.dialog.ToolsViewer.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;
import android.widget.ToggleButton;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ht.svbase.engine.SViewEngine;
import ht.svbase.natives.ViewNatives;
import ht.svbase.walkthrough.WalkThroughManager;
import ht.sview.ModelCommandBar;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.dialog.ToolsViewer;

/** Job 6: the walkthrough dialog from the command bar of the viewer with a model open. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
public class WalkthroughTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The camera's position and direction, as the app reads them. */
	private static double[] camera(ToolsViewer v) throws Exception {
		// The camera state comes back as JSON with keys PosX..PosZ and DirX..DirZ; the array keeps
		// position at 0–2 and direction at 3–5.
		JSONObject c = new JSONObject(ViewNatives.getCameraStates(v.sview.getNativeViewID()));
		return new double[] { c.getDouble("PosX"), c.getDouble("PosY"), c.getDouble("PosZ"), c.getDouble("DirX"),
				c.getDouble("DirY"), c.getDouble("DirZ") };
	}

	/** Degrees from one (x, z) to another about +Y, the up direction: negative is to the right. */
	private static double turned(double x0, double z0, double x1, double z1) {
		// Signed angle from the cross and dot products of the two (x, z) vectors, in (-180, 180]:
		// from (0, 1) to (1, 0) gives +90.
		return Math.toDegrees(Math.atan2(z0 * x1 - x0 * z1, x0 * x1 + z0 * z1));
	}

	/** Pixels across the model's base edge on the screen. */
	private static int across(ToolsViewer v) {
		int id = v.sview.getNativeViewID();
		// Only the screen x of the base edge from x=0 to x=10 is compared, so the result changes
		// with the camera's field of view.
		return SViewEngine.worldToScreen(id, new float[] { 10, 0, 0 })[0]
				- SViewEngine.worldToScreen(id, new float[] { 0, 0, 0 })[0];
	}

	@Test
	public void firstPersonWithJoystickSpeedAndAngle() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		int wide = across(v);
		ModelCommandBar cb = v.activity.getCommandBar();
		cb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_walking));
		WalkthroughDialog dialog = (WalkthroughDialog) cb.getActiveDialog();
		WalkThroughManager manager = v.sview.getWalkThroughManager();

		((ToggleButton) dialog.contentView.findViewById(R.id.walkthroughmode)).setChecked(true);
		ToolsViewer.idle();
		assertEquals(0, v.sview.getWalkThrough());
		assertEquals(View.VISIBLE, v.frame.getWalkthroughRockerLay().getVisibility());
		assertTrue(((ToggleButton) dialog.contentView.findViewById(R.id.walkthroughfirsteye)).isChecked());

		((Spinner) dialog.contentView.findViewById(R.id.walkingspeedSpinner)).setSelection(4);
		((Spinner) dialog.contentView.findViewById(R.id.walkingangleSpinner)).setSelection(2);
		ToolsViewer.idle();
		assertEquals(2.0f, manager.getFixedPointRotateSpeed(), 0.001f);
		// Speed item 4 is 2.0x and angle item 2 is 70°; the half angles are 25° and 35°, and tan
		// 25° / tan 35° ≈ 0.666, so the edge shrinks to about two thirds of its pixels.
		assertEquals(70f, manager.getCameraFov(), 0.001f);
		// 70 degrees of view instead of the 50 the viewer started with show the model smaller
		assertEquals(wide * Math.tan(Math.toRadians(25)) / Math.tan(Math.toRadians(35)), across(v), 1);

		// the joystick half way ahead, then fully right, as the rocker hands it on every 50 ms
		double[] before = camera(v);
		dialog.rockerListener.onRudder(1, 90, 0.5f);
		double[] ahead = camera(v);
		// 1.5 steps (half of the joystick's 3) of a hundredth of the model's diagonal, at 2.0x
		double step = 1.5 * 2 * Math.sqrt(10 * 10 + 10 * 10 + 20 * 20) / 100;
		// step = 1.5 × 2 × √600 / 100 ≈ 0.735; the position moves by direction × step, which
		// matches only while the direction has unit length.
		for (int i = 0; i < 3; i++) {
			assertEquals(before[i] + before[i + 3] * step, ahead[i], 1e-4);
		}
		// A full push at angle 0 turns the view 0.5° to the right without moving the camera.
		dialog.rockerListener.onRudder(1, 0, 1f);
		double[] right = camera(v);
		assertEquals(-0.5, turned(ahead[3], ahead[5], right[3], right[5]), 1e-3);
		assertEquals(ahead[0], right[0], 1e-4);
	}

	@Test
	public void orbitAndFixedPointTakeTurns() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		ModelCommandBar cb = v.activity.getCommandBar();
		cb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_walking));
		WalkthroughDialog dialog = (WalkthroughDialog) cb.getActiveDialog();
		SViewEngine.View engine = SViewEngine.view(v.sview.getNativeViewID());

		tap(dialog.contentView.findViewById(R.id.sview_walkingdialog_surround));
		assertTrue(dialog.contentView.findViewById(R.id.sview_walkingdialog_surround).isPressed());
		// Orbit and fixed point are exclusive: pressing one releases the other.
		assertTrue(!dialog.contentView.findViewById(R.id.sview_walkingdialog_fixedpoint).isPressed());
		// the point tapped on the model: each frame the camera goes a degree (1.0x) round it
		int[] at = SViewEngine.worldToScreen(engine.id, new float[] { 9, 1, 0 });
		// The tap sets walkPoint to the model point under it, within a pixel on the screen.
		v.tapAt(at);
		float[] p = engine.walkPoint;
		assertEquals(at[0], SViewEngine.worldToScreen(engine.id, p)[0], 1);
		assertEquals(at[1], SViewEngine.worldToScreen(engine.id, p)[1], 1);
		double[] before = camera(v);
		// One refresh is one frame: at 1.0x the camera goes 1° right round the point and its
		// direction turns by the same angle.
		v.sview.refresh();
		double[] after = camera(v);
		assertEquals(-1, turned(before[0] - p[0], before[2] - p[2], after[0] - p[0], after[2] - p[2]), 1e-3);
		assertEquals(-1, turned(before[3], before[5], after[3], after[5]), 1e-3);
		assertEquals(2, engine.root.children.size());

		tap(dialog.contentView.findViewById(R.id.sview_walkingdialog_fixedpoint));
		assertTrue(dialog.contentView.findViewById(R.id.sview_walkingdialog_fixedpoint).isPressed());
		assertTrue(!dialog.contentView.findViewById(R.id.sview_walkingdialog_surround).isPressed());
		// the camera stands at the point tapped and turns there
		v.tapAt(SViewEngine.worldToScreen(engine.id, new float[] { 1, 9, 0 }));
		before = camera(v);
		v.sview.refresh();
		after = camera(v);
		for (int i = 0; i < 3; i++) {
			// In fixed point mode the camera stands at the tapped point, so its position equals
			// walkPoint.
			assertEquals(engine.walkPoint[i], after[i], 1e-4);
		}
		assertEquals(-1, turned(before[3], before[5], after[3], after[5]), 1e-3);
	}
}
