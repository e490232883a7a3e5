package ht.sview.dialog;

import static ht.sview.dialog.ToolsViewer.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import ht.svbase.model.SModel;
import ht.svbase.views.SModelDrawMode;
import ht.sview.ModelQuickBar;
import ht.sview.R;
import ht.sview.SApplication;

/** Job 2: perspective and display, opened from the quick bar of the viewer with a model open. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
public class DisplayToolsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void perspectiveDialogSetsViewDirectionProjectionDrawModeAndOrbit() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		ModelQuickBar qb = v.activity.getQuickBar();

		qb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_perspective));
		PerspectiveDialog dialog = (PerspectiveDialog) qb.getCurrentPopup();
		assertTrue(dialog.isShowing2());

		tap(dialog.contentView.findViewById(R.id.sview_persdialog_top));
		assertEquals(4, v.sview.getPerspective());
		tap(dialog.contentView.findViewById(R.id.sview_persdialog_wire));
		assertEquals(SModelDrawMode.WireFrame, v.sview.getDrawMode());
		int projection = v.sview.getCameraProjectionType();
		tap(dialog.contentView.findViewById(R.id.sview_persdialog_cameraprojection));
		assertEquals(projection == 0 ? 1 : 0, v.sview.getCameraProjectionType());
		tap(dialog.contentView.findViewById(R.id.sview_persdialog_constraintmode));
		assertEquals(1, v.sview.getParameters().getOrbitMode());
	}

	@Test
	public void displayDialogHidesTheSelectedPartAndExchangesVisibility() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		ModelQuickBar qb = v.activity.getQuickBar();
		qb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_setproperties));
		DisplayDialog dialog = (DisplayDialog) qb.getCurrentPopup();
		assertTrue(dialog.isShowing2());
		SModel base = v.part(0);
		SModel pin = v.part(1);

		v.sview.getSelector().addShape(pin);
		tap(dialog.contentView.findViewById(R.id.sview_displaydialog_hideself));
		assertFalse(pin.isVisible());
		assertTrue(base.isVisible());
		assertTrue(v.sview.getSelector().isEmpty());

		tap(dialog.contentView.findViewById(R.id.sview_displaydialog_showexchange));
		assertTrue(pin.isVisible());
		assertFalse(base.isVisible());
	}

	@Test
	public void partActionsWithNothingSelectedOnlyAskForASelection() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		ModelQuickBar qb = v.activity.getQuickBar();
		qb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_setproperties));
		DisplayDialog dialog = (DisplayDialog) qb.getCurrentPopup();

		tap(dialog.contentView.findViewById(R.id.sview_displaydialog_modelcolor));

		assertTrue(ShadowToast.showedToast(v.activity.getString(R.string.selectmodel)));
		assertTrue(v.part(0).isVisible() && v.part(1).isVisible());
	}
}
