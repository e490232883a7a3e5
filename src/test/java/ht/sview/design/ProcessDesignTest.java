package ht.sview.design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import java.util.LinkedList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ht.svbase.base.Vector3;
import ht.svbase.model.SModel;
import ht.sview.ModelQuickBar;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.dialog.ToolsViewer;

/** Job 5: process design opened from the quick bar; steps placed into the voxel grid. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
public class ProcessDesignTest {

	/**
	 * A floor, one box and its marker, as the design scenes name them: the floor's top is the
	 * grid's ground (y 0, 800 across), the box one grid cell, the marker a plate on it.
	 */
	private static final String SCENE = ToolsViewer.box("floor", -400, -10, -400, 400, 0, 400)
			+ ToolsViewer.box("g box_1", -400, 0, 300, -300, 100, 400)
			+ ToolsViewer.box("g 1", -400, 100, 300, -300, 110, 400);

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void stepDroppedOnTheModelIsPlacedSavedAndExitRestoresTheBar() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "cell.stl", SCENE);
		ModelQuickBar qb = v.activity.getQuickBar();

		qb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_process));
		ProcessDesignDialog design = qb.processPanel;
		DesignPanel panel = qb.processPopup;
		assertTrue(design.isShowing2());
		assertTrue(panel.isShowing2());
		SModel box = v.part(1);
		// The box stays hidden until a step is placed onto the model.
		assertFalse(box.isVisible());
		ListView list = (ListView) design.contentView.findViewById(R.id.sview_viewdialog_boxlist);
		assertEquals(1, list.getAdapter().getCount());

		// What the list's drag-out release does with the step under the finger.
		ProcessStep step = (ProcessStep) list.getAdapter().getItem(0);
		design.processCommand.setPendingItem(step);
		// Dropped where the floor at (150, 0, -250), a cell's centre, shows: it lands there.
		int[] drop = v.onScreen(150, 0, -250);
		// (150, 0, -250) is already a cell centre, so placing it moves nothing and the exact
		// values below hold.
		design.processCommand.placeAtScreen(drop[0], drop[1]);
		assertEquals(1, design.processManager.steps.size());
		// Placing the step shows its box again.
		assertTrue(box.isVisible());
		Vector3 placed = design.processManager.steps.get(0).getStep().getPosition();
		assertEquals(150f, placed.x, 0f);
		assertEquals(0f, placed.y, 0f);
		assertEquals(-250f, placed.z, 0f);

		panel.contentView.findViewById(R.id.design_save).performClick();
		String xml = panel.savedXml;
		assertNotNull(xml);
		LinkedList<OrderedStep> saved = design.processManager.parseSteps(xml);
		assertEquals(1, saved.size());
		// The first saved step gets index 1, not 0.
		assertEquals(1, saved.get(0).getStep().getIndex());
		// Saved positions come back as whole numbers, so they are compared with the placed values
		// cast to int.
		assertEquals((int) placed.x, saved.get(0).getStep().getPosition().x, 0f);
		assertEquals((int) placed.z, saved.get(0).getStep().getPosition().z, 0f);

		panel.contentView.findViewById(R.id.design_exit).performClick();
		assertFalse(panel.isShowing2());
	}

	@Test
	public void aDroppedBoxFallsToTheFloorOrOntoAnotherBox() {
		// The grid is static and outlives a test, so each grid test starts from a reset.
		VoxelGrid.reset();
		// Empty column: from the fourth layer down to the floor.
		assertEquals(0f, VoxelGrid.findLandingPoint(new Vector3(50, 50, 350), 1).z, 0f);
		VoxelGrid.occupy(new Vector3(50, 50, 0), 1);
		// Onto another box: it stops on the layer above it, keeping its height within the cell.
		assertEquals(150f, VoxelGrid.findLandingPoint(new Vector3(50, 50, 350), 2).z, 0f);
		// Into a taken cell: it rises to the first free layer.
		assertEquals(100f, VoxelGrid.findLandingPoint(new Vector3(50, 50, 0), 2).z, 0f);
		// Off the grid: no landing point.
		assertEquals(10000f, VoxelGrid.findLandingPoint(new Vector3(500, 0, 0), 2).x, 0f);
	}

	@Test
	public void aCellIsTakenOnlyOnTheFloorOrOnAnotherBoxAndABoxHoldsOneCell() {
		VoxelGrid.reset();
		// Cells are 100 wide with centres on the fifties: x 130 falls in 100..200 and becomes 150,
		// y -270 falls in -300..-200 and becomes -250, and z 10 drops to layer 0.
		Vector3 floor = VoxelGrid.snapToCell(new Vector3(130, -270, 10));
		assertEquals(150f, floor.x, 0f);
		assertEquals(-250f, floor.y, 0f);
		assertEquals(0f, floor.z, 0f);
		assertTrue(VoxelGrid.canPlaceAt(floor, 1));
		// Layer 100 over an empty floor cell has nothing under it, so it is refused.
		assertFalse(VoxelGrid.canPlaceAt(new Vector3(150, -250, 100), 1));
		VoxelGrid.occupy(floor, 1);
		// Box 1 holds this cell, so box 2 cannot take it.
		assertFalse(VoxelGrid.canPlaceAt(floor, 2));
		assertTrue(VoxelGrid.canPlaceAt(new Vector3(150, -250, 100), 2));
		VoxelGrid.occupy(new Vector3(150, -250, 100), 2);
		// A box with another box on top of it is not topmost.
		assertFalse(VoxelGrid.isTopmost(1));
		assertTrue(VoxelGrid.isTopmost(2));
		// Moving box 2 frees its old cell.
		VoxelGrid.occupy(new Vector3(-350, -350, 0), 2);
		assertTrue(VoxelGrid.isTopmost(1));
		// The cell above box 1 is free again and still rests on box 1, so a new box may take it.
		assertTrue(VoxelGrid.canPlaceAt(new Vector3(150, -250, 100), 3));
	}
}
