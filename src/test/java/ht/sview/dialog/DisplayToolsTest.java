/*
 * Drives the quick bar's perspective and display popups on a viewer holding the two-part model
 * from ToolsViewer, then reads the results back from the SView parameters, the selector, the
 * parts' visibility and the engine's shape records. Each test builds its own viewer and opens a
 * popup with ModelQuickBar.onViewTouched. It then takes that popup from getCurrentPopup, so a
 * popup must be opened before its contentView is searched. Buttons are pressed either with
 * ToolsViewer.tap, which sends a down and an up event and then drains the main looper, or with
 * performClick, which fires the listener directly.
 */
package ht.sview.dialog;

import static ht.sview.dialog.ToolsViewer.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import ht.svbase.base.Vector3;
import ht.svbase.engine.SViewEngine;
import ht.svbase.model.SModel;
import ht.svbase.model2d.Vector2;
import ht.svbase.natives.ShapeNatives;
import ht.svbase.views.SModelDrawMode;
import ht.sview.ModelQuickBar;
import ht.sview.R;
import ht.sview.SApplication;

/** Job 2: perspective and display, opened from the quick bar of the viewer with a model open. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
public class DisplayToolsTest {

	/**
	 * Each test gets a fresh folder for the model file ToolsViewer writes, so tests share no
	 * files.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void perspectiveDialogSetsViewDirectionProjectionDrawModeAndOrbit() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		ModelQuickBar qb = v.activity.getQuickBar();

		// getCurrentPopup returns the popup that the touched quick bar button showed; the cast
		// fails if a different kind of popup is showing.
		qb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_perspective));
		PerspectiveDialog dialog = (PerspectiveDialog) qb.getCurrentPopup();
		assertTrue(dialog.isShowing2());

		tap(dialog.contentView.findViewById(R.id.sview_persdialog_top));
		// The test pins the value the top view button must leave in the view's perspective: 4.
		assertEquals(4, v.sview.getPerspective());
		tap(dialog.contentView.findViewById(R.id.sview_persdialog_wire));
		assertEquals(SModelDrawMode.WireFrame, v.sview.getDrawMode());
		// The projection is read before the tap so the check holds from either start: 0 must
		// become 1, and any other value must become 0.
		int projection = v.sview.getCameraProjectionType();
		tap(dialog.contentView.findViewById(R.id.sview_persdialog_cameraprojection));
		assertEquals(projection == 0 ? 1 : 0, v.sview.getCameraProjectionType());
		tap(dialog.contentView.findViewById(R.id.sview_persdialog_constraintmode));
		// The constraint button must leave the orbit mode at 1.
		assertEquals(1, v.sview.getParameters().getOrbitMode());
	}

	@Test
	public void perspectiveTogglesGridBoxSpinCentreAndRefusesMultiSelectWhileMoving() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		ModelQuickBar qb = v.activity.getQuickBar();
		qb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_perspective));
		PerspectiveDialog dialog = (PerspectiveDialog) qb.getCurrentPopup();
		// The three flags are read first, so each click is checked as a flip of its starting value
		// rather than against a fixed default.
		boolean grid = v.sview.getParameters().isShowTrilateralEdge();
		boolean box = v.sview.getParameters().isShowBox();
		boolean spin = v.sview.isAutoSeletRotateCenter();

		// No looper idle follows these clicks, so the toggles must take effect within the click
		// itself for the asserts below to pass.
		dialog.contentView.findViewById(R.id.gridmode).performClick();
		dialog.contentView.findViewById(R.id.showingboundingbox).performClick();
		dialog.contentView.findViewById(R.id.spincenter).performClick();
		assertEquals(!grid, v.sview.getParameters().isShowTrilateralEdge());
		assertEquals(!box, v.sview.getParameters().isShowBox());
		assertEquals(!spin, v.sview.isAutoSeletRotateCenter());

		// With the assembly move tool open, multi-select is refused.
		qb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_views));
		AssemblyDialog views = (AssemblyDialog) qb.getCurrentPopup();
		// showPanel brings up the move editor inside the assembly popup, while the perspective
		// dialog is still reached through the reference taken earlier.
		views.showPanel(views.getAssemblyEditor());
		assertTrue(views.getAssemblyEditor().isShowing2());
		// The flag is read while the move editor shows; the click must leave it unchanged and show
		// the no_support_mul toast instead.
		boolean multi = v.sview.getParameters().isMulSelect();
		dialog.contentView.findViewById(R.id.multiselect).performClick();
		assertEquals(multi, v.sview.getParameters().isMulSelect());
		assertTrue(ShadowToast.showedToast(v.activity.getString(R.string.no_support_mul)));
	}

	@Test
	public void fitCentreBringsTheTappedPointToTheMiddle() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		ModelQuickBar qb = v.activity.getQuickBar();
		qb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_setproperties));
		DisplayDialog dialog = (DisplayDialog) qb.getCurrentPopup();
		tap(dialog.contentView.findViewById(R.id.sview_displaydialog_selFitCenter));
		// The fit-centre button switches the gesture mode to 7, the mode the tap on the view below
		// relies on.
		assertEquals(7, v.sview.getParameters().getGestureMode());
		// (10, 10, 0) is a corner of the flat base square in TWO_PARTS; its screen position is
		// taken before the tap so the same world point can be projected again afterwards.
		Vector3 corner = new Vector3(10, 10, 0);
		Vector2 at = ShapeNatives.WorldToScreenProjection(corner, v.sview.getNativeViewID());

		tapAt(v.sview.getS3dNativeView(), at.x, at.y);

		Vector2 now = ShapeNatives.WorldToScreenProjection(corner, v.sview.getNativeViewID());
		// After the tap, that corner must project within 2 pixels of the view's centre on each
		// axis: for a view 480 pixels wide, x must lie between 238 and 242.
		assertEquals(v.sview.getS3dNativeView().getWidth() / 2f, now.x, 2f);
		assertEquals(v.sview.getS3dNativeView().getHeight() / 2f, now.y, 2f);
	}

	/**
	 * Down and up at one point, 10 ms apart, then the main looper is drained so work posted by the
	 * gesture runs before the caller checks.
	 */
	private static void tapAt(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
		ToolsViewer.idle();
	}

	@Test
	public void displayDialogHidesTheSelectedPartAndExchangesVisibility() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		ModelQuickBar qb = v.activity.getQuickBar();
		qb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_setproperties));
		DisplayDialog dialog = (DisplayDialog) qb.getCurrentPopup();
		assertTrue(dialog.isShowing2());
		// The test treats submodel 0 as the base square and submodel 1 as the upright pin triangle
		// of TWO_PARTS.
		SModel base = v.part(0);
		SModel pin = v.part(1);

		v.sview.getSelector().addShape(pin);
		// Hiding acts only on the selected pin: the base must stay visible and the selection must
		// be emptied.
		tap(dialog.contentView.findViewById(R.id.sview_displaydialog_hideself));
		assertFalse(pin.isVisible());
		assertTrue(base.isVisible());
		assertTrue(v.sview.getSelector().isEmpty());

		// The exchange swaps visibility, so the hidden pin shows again and the visible base is
		// hidden.
		tap(dialog.contentView.findViewById(R.id.sview_displaydialog_showexchange));
		assertTrue(pin.isVisible());
		assertFalse(base.isVisible());
	}

	@Test
	public void aPresetColourIsGivenToTheSelectedPartOnly() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		ModelQuickBar qb = v.activity.getQuickBar();
		qb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_setproperties));
		DisplayDialog dialog = (DisplayDialog) qb.getCurrentPopup();
		SModel pin = v.part(1);
		v.sview.getSelector().addShape(pin);

		tap(dialog.contentView.findViewById(R.id.sview_displaydialog_modelcolor));
		// The colour picker is a PopupWindow outside the quick bar, so it is found as the latest
		// popup window the application shadow recorded.
		PopupWindow colours = shadowOf(v.activity.getApplication()).getLatestPopupWindow();
		colours.getContentView().findViewById(R.id.btn_black).performClick();
		colours.getContentView().findViewById(R.id.id_btnOK).performClick();

		int view = v.sview.getNativeViewID();
		// The pin's engine colour must be black, checked as R + G + B summing to 0 within 0.001;
		// the base's red channel must still read 0.8, showing the colour reached only the selected
		// part.
		float[] pinColour = SViewEngine.shape(view, pin.getID()).color;
		assertEquals(0f, pinColour[0] + pinColour[1] + pinColour[2], 0.001f);
		assertEquals(0.8f, SViewEngine.shape(view, v.part(0).getID()).color[0], 0.001f);
		// Confirming with OK also clears the selection and closes the picker.
		assertTrue(v.sview.getSelector().isEmpty());
		assertFalse(colours.isShowing());
	}

	@Test
	public void partActionsWithNothingSelectedOnlyAskForASelection() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		ModelQuickBar qb = v.activity.getQuickBar();
		qb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_setproperties));
		DisplayDialog dialog = (DisplayDialog) qb.getCurrentPopup();

		// The selector is empty here, so the colour button must only show the selectmodel toast,
		// and both parts must stay visible.
		tap(dialog.contentView.findViewById(R.id.sview_displaydialog_modelcolor));

		assertTrue(ShadowToast.showedToast(v.activity.getString(R.string.selectmodel)));
		assertTrue(v.part(0).isVisible() && v.part(1).isVisible());
	}
}
