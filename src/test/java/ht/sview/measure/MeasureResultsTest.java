package ht.sview.measure;

import static ht.sview.dialog.ToolsViewer.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ht.svbase.engine.SViewEngine;
import ht.svbase.measure.Measure;
import ht.sview.ModelCommandBar;
import ht.sview.ModelQuickBar;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.dialog.MeasureDialog;
import ht.sview.dialog.MeasureDialog2;
import ht.sview.dialog.PerspectiveDialog;
import ht.sview.dialog.PropertyDialog;
import ht.sview.dialog.ToolsViewer;
import ht.sview.dialog.VolumePropertyDialog;

/**
 * Job 2: the results of each measure type, through the distance panel that the VIP check's
 * success branch shows, with taps on the model as the user makes them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
public class MeasureResultsTest {

	/**
	 * Two boxes along x: left 4 on a side at the origin, right from x 20 to 24 and 8 wide and high;
	 * their facing faces (x 4 and x 20) are 16 apart.
	 */
	static final String TWO_BOXES = ToolsViewer.box("left", 0, 0, 0, 4, 4, 4)
			+ ToolsViewer.box("right", 20, 0, 0, 24, 8, 8);

	/** A closed tetrahedron with legs 6 along the axes: volume 36. */
	static final String TETRAHEDRON = "solid tetra\n"
			+ " facet normal 0 0 -1\n  outer loop\n   vertex 0 0 0\n   vertex 0 6 0\n   vertex 6 0 0\n"
			+ "  endloop\n endfacet\n"
			+ " facet normal 0 -1 0\n  outer loop\n   vertex 0 0 0\n   vertex 6 0 0\n   vertex 0 0 6\n"
			+ "  endloop\n endfacet\n"
			+ " facet normal -1 0 0\n  outer loop\n   vertex 0 0 0\n   vertex 0 0 6\n   vertex 0 6 0\n"
			+ "  endloop\n endfacet\n"
			+ " facet normal 1 1 1\n  outer loop\n   vertex 6 0 0\n   vertex 0 6 0\n   vertex 0 0 6\n"
			+ "  endloop\n endfacet\n"
			+ "endsolid tetra\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ToolsViewer v;
	private MeasureDialog2 panel;

	private void open() throws Throwable {
		v = new ToolsViewer(folder.getRoot(), "blocks.stl", TWO_BOXES);
		ModelCommandBar cb = v.activity.getCommandBar();
		cb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_measure));
		MeasureDialog dialog = (MeasureDialog) cb.getActiveDialog();
		panel = dialog.getDistanceTool();
		dialog.showPanel(panel);
	}

	/** A tap where a world point shows. */
	private void tapOn(float x, float y, float z) {
		v.tapAt(v.onScreen(x, y, z));
	}

	/** The standard view a button of the quick bar's view popup sets. */
	private void view(int button) {
		ModelQuickBar qb = v.activity.getQuickBar();
		qb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_perspective));
		tap(((PerspectiveDialog) qb.getCurrentPopup()).contentView.findViewById(button));
	}

	private float value(Measure measure, String key) {
		return Float.parseFloat(SViewEngine.shape(v.sview.getNativeViewID(), measure.getID()).properties.get(key));
	}

	private PropertyDialog propertyDialog() throws Exception {
		Field f = MeasurePropertyTool.class.getDeclaredField("dialog");
		f.setAccessible(true);
		return (PropertyDialog) f.get(v.frame.getPanel().getCurrent());
	}

	private static String value(PropertyDialog dialog, String key) {
		for (PropertyDialog.PropertyItem item : dialog.getItems()) {
			if (item.getKey().equals(key)) {
				return item.getValue();
			}
		}
		throw new AssertionError(key + " is not shown");
	}

	@Test
	public void eachMeasureTypeShowsItsResult() throws Throwable {
		open();

		// Point to point: two points picked on the boxes' tops, (2, 2, 4) and (22, 4, 8), then the
		// label's place: the root of 20 * 20 + 2 * 2 + 4 * 4.
		tap(panel.contentView.findViewById(R.id.id_ppDis));
		tapOn(2, 2, 4);
		tapOn(22, 4, 8);
		tapOn(12, 4, 8);
		List<Measure> distances = v.sview.getMeasureManager().getMeasures(1);
		assertEquals(1, distances.size());
		assertEquals(Math.sqrt(420), value(distances.get(0), "Distance"), 0.2);

		// Face to face: the left box's face at x 4, seen in the axonometric view; then, in the left
		// view, the right box's face at x 20 where the left box does not cover it.
		tap(panel.contentView.findViewById(R.id.id_ssDis));
		tapOn(4, 2, 2);
		view(R.id.sview_persdialog_left);
		tapOn(20, 6, 6);
		tapOn(12, 6, 6);
		assertEquals(16f, value(v.sview.getMeasureManager().getMeasures(6).get(0), "Distance"), 0.001f);

		// Line to line angle: the left box's top edges at y 4 and at x 4, each picked beside it.
		view(R.id.sview_persdialog_axis);
		tap(panel.contentView.findViewById(R.id.id_llAngle));
		tapOn(2, 3.5f, 4);
		tapOn(3.5f, 2, 4);
		tapOn(2, 2, 4);
		assertEquals(90f, value(v.sview.getMeasureManager().getMeasures(Measure.MEASURE_TYPE_LINE_LINE_ANGLE).get(0),
				"Angle"), 0.001f);

		// Coordinate: one pick shows the picked point on the right box's top.
		tap(panel.contentView.findViewById(R.id.id_coordinate));
		tapOn(22, 7, 8);
		PropertyDialog shown = propertyDialog();
		assertTrue(shown.isShowing2());
		assertEquals(22f, Float.parseFloat(value(shown, "X")), 0.2f);
		assertEquals(8f, Float.parseFloat(value(shown, "Z")), 0.001f);

		// Length, circle, arc and model: one pick shows what was picked on the right box (the top's
		// edge at y 8, the top, the box), each 4 long in x.
		int[] types = { R.id.id_length, R.id.id_circle, R.id.id_arc, R.id.id_model };
		for (int type : types) {
			tap(panel.contentView.findViewById(type));
			tapOn(22, 7, 8);
			shown = propertyDialog();
			assertTrue(shown.isShowing2());
			assertEquals("right", value(shown, "Name"));
			assertEquals("4.0", value(shown, "Length"));
		}
	}

	@Test
	public void measureWithNothingSelectedShowsNothing() throws Throwable {
		open();
		tap(panel.contentView.findViewById(R.id.id_length));
		int before = v.sview.getMeasureManager().getMeasures(101).size();

		v.tapAt(new int[] { 2, 2 });

		assertFalse(propertyDialog().isShowing2());
		assertEquals(before, v.sview.getMeasureManager().getMeasures(101).size());
		assertEquals(0, ((MeasureCommand) v.frame.getPanel().getCurrent()).state);
	}
	/** Behind the VIP check: the volume mode its success branch starts; the picked part's volume is shown. */
	@Test
	public void volumeOfThePickedPartIsShown() throws Throwable {
		v = new ToolsViewer(folder.getRoot(), "tetra.stl", TETRAHEDRON);
		ModelCommandBar cb = v.activity.getCommandBar();
		cb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_measure));
		MeasureDialog dialog = (MeasureDialog) cb.getActiveDialog();
		dialog.toggleMeasure(106);

		tapOn(1, 1, 1);

		Field f = MeasurePropertyTool.class.getDeclaredField("panel");
		f.setAccessible(true);
		VolumePropertyDialog panel = (VolumePropertyDialog) f.get(v.frame.getPanel().getCurrent());
		assertTrue(panel.isShowing2());
		TextView value = (TextView) panel.contentView.findViewById(R.id.text_value);
		assertEquals(36f, Float.parseFloat(value.getText().toString()), 0.001f);
	}
}
