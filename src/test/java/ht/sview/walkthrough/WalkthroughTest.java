package ht.sview.walkthrough;

import static ht.sview.dialog.ToolsViewer.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;
import android.widget.ToggleButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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

	@Test
	public void firstPersonWithJoystickSpeedAndAngle() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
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
		assertEquals(70f, manager.getCameraFov(), 0.001f);
	}

	@Test
	public void orbitAndFixedPointTakeTurns() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		ModelCommandBar cb = v.activity.getCommandBar();
		cb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_walking));
		WalkthroughDialog dialog = (WalkthroughDialog) cb.getActiveDialog();

		tap(dialog.contentView.findViewById(R.id.sview_walkingdialog_surround));
		assertTrue(dialog.contentView.findViewById(R.id.sview_walkingdialog_surround).isPressed());
		assertTrue(!dialog.contentView.findViewById(R.id.sview_walkingdialog_fixedpoint).isPressed());

		tap(dialog.contentView.findViewById(R.id.sview_walkingdialog_fixedpoint));
		assertTrue(dialog.contentView.findViewById(R.id.sview_walkingdialog_fixedpoint).isPressed());
		assertTrue(!dialog.contentView.findViewById(R.id.sview_walkingdialog_surround).isPressed());
	}
}
