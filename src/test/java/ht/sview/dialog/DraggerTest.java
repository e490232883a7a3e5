/*
 * Checks that touch drags on the 3D view change a part's placement by two routes: the move editor
 * reached from the assembly popup's tools menu, and the move and restore buttons of the display
 * popup. Positions come back from ShapeNatives world positions, sizes from the part's world
 * bounding box, and screen points from WorldToScreenProjection. Because of this, each drag starts
 * where the part actually projects. A drag whose start and end points are equal acts as a press,
 * which is how the base is selected before the move editor acts on it.
 */
package ht.sview.dialog;

import static ht.sview.dialog.ToolsViewer.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ht.svbase.model.SModel;
import ht.svbase.natives.ShapeNatives;
import ht.svbase.model2d.Vector2;
import ht.svbase.base.Vector3;
import ht.sview.ModelQuickBar;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.assembly.AssemblyMoveDialog;

/**
 * Job 1's part dragger (the assembly tools' move editor) and job 2's move and restore in the
 * display dialog: a drag on the view moves the selected part.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
public class DraggerTest {

	/**
	 * Each test writes its model into its own temporary folder.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The assembly dialog's tools menu, item 7: the move tool. */
	private static AssemblyMoveDialog openMoveTool(ToolsViewer v) throws Throwable {
		v.activity.getQuickBar().onViewTouched(v.frame.findViewById(R.id.sview_modelbar_views));
		AssemblyDialog dialog = (AssemblyDialog) v.activity.getQuickBar().getCurrentPopup();
		// The tools menu must be opened by its button before the list item is clicked;
		// performItemClick passes position 7 and id 7 with no row view.
		tap(dialog.contentView.findViewById(R.id.sview_viewdialog_opentoolsmenu_button));
		dialog.toolsList.performItemClick(null, 7, 7);
		// The editor returned is the one the item click showed, read back from the assembly popup.
		return dialog.getAssemblyEditor();
	}

	@Test
	public void theMoveToolDragsTheSelectedPartAlongThePickedAxisAndRestoreBringsItBack() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		int viewId = v.sview.getNativeViewID();
		ModelQuickBar qb = v.activity.getQuickBar();
		AssemblyMoveDialog move = openMoveTool(v);
		assertTrue(move.isShowing2());

		// The base, picked on the view where only it lies.
		SModel base = v.part(0);
		// (8, 2, 0) lies on the base square but away from the pin, which stands in the plane x = 4
		// between y = 4 and y = 6, so a press there can pick only the base.
		Vector2 at = ShapeNatives.WorldToScreenProjection(new Vector3(8, 2, 0), viewId);
		View view = v.sview.getS3dNativeView();
		drag(view, at.x, at.y, at.x, at.y);
		assertTrue(v.sview.getSelector().getShapes().contains(base));
		Vector3 before = ShapeNatives.getWorldPosition(base.getID(), viewId);
		// The drag below starts from the base's own projected position so that it begins on the
		// part.
		Vector2 centre = ShapeNatives.WorldToScreenProjection(before, viewId);

		// Picking the X axis confines the move: after the drag, x must grow by more than 1 while y
		// and z stay within 1e-4.
		tap(move.contentView.findViewById(R.id.id_x_pop));
		drag(view, centre.x, centre.y, centre.x + 60, centre.y + 40);

		Vector3 moved = ShapeNatives.getWorldPosition(base.getID(), viewId);
		assertTrue(moved.x > before.x + 1);
		assertEquals(before.y, moved.y, 1e-4f);
		assertEquals(before.z, moved.z, 1e-4f);
		// The drag moved the part, not the camera.
		assertEquals(centre.y, ShapeNatives.WorldToScreenProjection(before, viewId).y, 1e-3f);

		tap(move.contentView.findViewById(R.id.sview_assembly_exit));
		qb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_setproperties));
		DisplayDialog display = (DisplayDialog) qb.getCurrentPopup();
		// The part stays selected; entering restore restores the selection.
		assertTrue(v.sview.getSelector().getShapes().contains(base));
		tap(display.contentView.findViewById(R.id.sview_explosivedialog_selrestore));

		// Restore must undo the X move, with every coordinate matching the position read before
		// the drag within 1e-4.
		Vector3 back = ShapeNatives.getWorldPosition(base.getID(), viewId);
		assertEquals(before.x, back.x, 1e-4f);
		assertEquals(before.y, back.y, 1e-4f);
		assertEquals(before.z, back.z, 1e-4f);
	}

	@Test
	public void theScaleModeScalesOnlyAlongThePickedAxis() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		int viewId = v.sview.getNativeViewID();
		AssemblyMoveDialog move = openMoveTool(v);
		SModel base = v.part(0);
		Vector2 at = ShapeNatives.WorldToScreenProjection(new Vector3(8, 2, 0), viewId);
		View view = v.sview.getS3dNativeView();
		drag(view, at.x, at.y, at.x, at.y);
		// The size is read after the in-place press has selected the base; the base is flat, so
		// its z extent is zero and must stay zero.
		Vector3 size = base.getWorldBoudingBox().Size();

		// The mode button opens a popup whose scaling entry switches the editor from moving to
		// scaling; the Y axis is picked after that.
		tap(move.contentView.findViewById(R.id.id_movetype));
		tap(move.modePopup.contentView.findViewById(R.id.sview_assembly_scaling));
		tap(move.contentView.findViewById(R.id.id_y_pop));
		// The drag runs 60 pixels right and 40 pixels up on the screen from the press point.
		drag(view, at.x, at.y, at.x + 60, at.y - 40);

		Vector3 scaled = base.getWorldBoudingBox().Size();
		// Only the y extent may grow, and by more than 20%; the x and z extents must match their
		// earlier values within 1e-4.
		assertTrue(scaled.y > size.y * 1.2f);
		assertEquals(size.x, scaled.x, 1e-4f);
		assertEquals(size.z, scaled.z, 1e-4f);
	}

	@Test
	public void theDisplayMoveDragsTheSelectedPartAcrossTheScreen() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		int viewId = v.sview.getNativeViewID();
		ModelQuickBar qb = v.activity.getQuickBar();
		qb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_setproperties));
		DisplayDialog display = (DisplayDialog) qb.getCurrentPopup();
		SModel base = v.part(0);
		SModel pin = v.part(1);
		// The base is placed in the selector before move is pressed, because the move acts on the
		// selection.
		v.sview.getSelector().addShape(base);
		tap(display.contentView.findViewById(R.id.sview_explosivedialog_selmove));
		Vector3 before = ShapeNatives.getWorldPosition(base.getID(), viewId);
		// The pin's position is read too, so it can be shown untouched after the drag.
		Vector3 pinBefore = ShapeNatives.getWorldPosition(pin.getID(), viewId);
		Vector2 centre = ShapeNatives.WorldToScreenProjection(before, viewId);

		drag(v.sview.getS3dNativeView(), centre.x, centre.y, centre.x + 60, centre.y + 40);

		Vector2 now = ShapeNatives.WorldToScreenProjection(ShapeNatives.getWorldPosition(base.getID(), viewId), viewId);
		// The view refits to the grown scene, so the part follows the finger only roughly.
		assertTrue(now.x > centre.x + 30);
		assertTrue(now.y > centre.y + 20);
		// The pin was never selected, so it must keep its x and y within 1e-4.
		Vector3 pinNow = ShapeNatives.getWorldPosition(pin.getID(), viewId);
		assertEquals(pinBefore.x, pinNow.x, 1e-4f);
		assertEquals(pinBefore.y, pinNow.y, 1e-4f);
	}

	/** One finger down at (x, y), moved in steps to (x1, y1), lifted; a press when they are equal. */
	private static void drag(View view, float x, float y, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Four move events split the path evenly: from (100, 100) to (160, 140) they land at (115,
		// 110), (130, 120), (145, 130) and (160, 140), 10 ms apart; the loop is skipped when the
		// start and end points are equal.
		for (int i = 1; i <= 4 && (x1 != x || y1 != y); i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
					x + (x1 - x) * i / 4, y + (y1 - y) * i / 4, 0));
		}
		// The up event comes at 50 ms, after the last move at 40 ms, and the looper is drained so
		// the view has reacted before the caller reads positions.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x1, y1, 0));
		ToolsViewer.idle();
	}
}
