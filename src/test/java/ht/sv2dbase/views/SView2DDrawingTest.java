/*
 * Drives SView2D end to end on real files: each test writes a drawing into a temporary folder,
 * loads it through loadModel with a file Uri, and checks the Model the view then exposes. Layouts
 * and layers are read from that model after loading. One test edits them and builds a second Model
 * on the same view, so its checks see only what was pushed out, not the first Model's objects.
 * Variants of the shared DXF text are made by string replacement.
 */
package ht.sv2dbase.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import ht.sv2dbase.model.LayerItem;
import ht.sv2dbase.model.LayoutItem;
import ht.sv2dbase.model.Model;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Opening a drawing in SView2D and reading its layouts and layers through ModelNatives (the engine
 * is the stand-in registered in robolectric.properties).
 */
@RunWith(RobolectricTestRunner.class)
public class SView2DDrawingTest {

	/**
	 * Minimal ASCII DXF: a HEADER with $TILEMODE 1, a LAYER table of three layers whose colours
	 * (group 62) are 7, 1 and -5, and an OBJECTS section with two LAYOUT entries, Model and
	 * Layout1, whose group 71 tab order is 0 and 1. The tests index layers and layouts by this
	 * order.
	 */
	private static final String DXF = "0\nSECTION\n2\nHEADER\n9\n$TILEMODE\n70\n1\n0\nENDSEC\n"
			+ "0\nSECTION\n2\nTABLES\n0\nTABLE\n2\nLAYER\n70\n3\n"
			+ "0\nLAYER\n2\n0\n70\n0\n62\n7\n"
			+ "0\nLAYER\n2\nWalls\n70\n0\n62\n1\n"
			+ "0\nLAYER\n2\nHidden\n70\n0\n62\n-5\n"
			+ "0\nENDTAB\n0\nENDSEC\n"
			+ "0\nSECTION\n2\nOBJECTS\n"
			+ "0\nLAYOUT\n1\n\n100\nAcDbLayout\n1\nModel\n71\n0\n"
			+ "0\nLAYOUT\n1\n\n100\nAcDbLayout\n1\nLayout1\n71\n1\n"
			+ "0\nENDSEC\n0\nEOF\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private SView2D view;

	@Before
	public void setUp() {
		// A fresh view for each test, so no loaded model or path carries over from another test.
		view = new SView2D(RuntimeEnvironment.getApplication());
	}

	/**
	 * Writes the raw bytes to a new file in the per-test temporary folder, which the rule deletes
	 * after the test.
	 */
	private File write(String name, byte[] content) throws IOException {
		File file = new File(folder.getRoot(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(content);
		}
		return file;
	}

	/**
	 * getModel is read straight after loadModel with no waiting, so the tests expect loading to be
	 * finished on return.
	 */
	private Model open(File file) {
		view.loadModel(Uri.fromFile(file));
		return view.getModel();
	}

	@Test
	public void openedDrawingListsItsLayoutsAndLayers() throws IOException {
		File file = write("plan.dxf", DXF.getBytes(StandardCharsets.US_ASCII));
		Model model = open(file);

		List<LayoutItem> layouts = model.getLayouts();
		assertEquals(2, layouts.size());
		assertEquals("Model", layouts.get(0).getName());
		// With $TILEMODE 1 model space is current, so the Model layout is the current one.
		assertTrue(layouts.get(0).isCurrent());
		assertEquals("Layout1", layouts.get(1).getName());
		assertFalse(layouts.get(1).isCurrent());

		List<LayerItem> layers = model.getLayers();
		assertEquals(3, layers.size());
		// Layer 0 sits at index 0; Walls has the positive colour 1, so it is visible.
		assertEquals("Walls", layers.get(1).getName());
		assertTrue(layers.get(1).isVisible());
		// a negative layer colour is a layer switched off
		assertEquals("Hidden", layers.get(2).getName());
		assertFalse(layers.get(2).isVisible());
		// getModlePath reports the path of the file the Uri pointed to.
		assertEquals(file.getPath(), view.getModlePath());
	}

	@Test
	public void layerVisibilityAndCurrentLayoutReachTheEngine() throws IOException {
		Model model = open(write("plan.dxf", DXF.getBytes(StandardCharsets.US_ASCII)));
		model.getLayers().get(1).setVisible(false);
		model.getLayouts().get(1).setCurrent(true);

		// The second Model re-reads through load(), so the checks below see what setVisible and
		// setCurrent sent out.
		Model reread = new Model(view);
		reread.load();
		assertFalse(reread.getLayers().get(1).isVisible());
		// Making Layout1 current also clears Model's flag, so only one layout is current.
		assertFalse(reread.getLayouts().get(0).isCurrent());
		assertTrue(reread.getLayouts().get(1).isCurrent());
	}

	@Test
	public void paperSpaceIsCurrentWhenTileModeIsOff() throws IOException {
		// Only the TILEMODE value changes, from 1 to 0, which makes Layout1 current instead of
		// Model.
		String dxf = DXF.replace("$TILEMODE\n70\n1\n", "$TILEMODE\n70\n0\n");
		Model model = open(write("sheet.dxf", dxf.getBytes(StandardCharsets.US_ASCII)));
		assertFalse(model.getLayouts().get(0).isCurrent());
		assertTrue(model.getLayouts().get(1).isCurrent());
	}

	@Test
	public void unreadableFileLeavesAModelWithoutLayoutsOrLayers() throws IOException {
		// Twelve bytes under a .dwg name that the engine cannot read; the lists then come back
		// null, not empty.
		Model model = open(write("part.dwg", new byte[] { 'A', 'C', '1', '0', '1', '8', 0, 0, 0, 0, 6, 0 }));
		assertNull(model.getLayouts());
		assertNull(model.getLayers());
	}

	@Test
	public void openedDrawingIsCopiedIntoTheDownloadFolder() throws IOException {
		// The expected copy is under sample/download in the data path taken from the static
		// config.
		File data = new File(SView2D.getConfig().getDataPath());
		open(write("plan.dxf", DXF.getBytes(StandardCharsets.US_ASCII)));
		assertTrue(new File(data, "sample/download/plan.dxf").exists());
	}
}
