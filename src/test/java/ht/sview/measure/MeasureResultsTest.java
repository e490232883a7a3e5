package ht.sview.measure;

import static ht.sview.dialog.ToolsViewer.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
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
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.dialog.MeasureDialog;
import ht.sview.dialog.MeasureDialog2;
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

	/** Two blocks 2 long, their centres 10 apart along x. */
	static final String TWO_BLOCKS = "solid left\n"
			+ " facet normal 0 0 1\n  outer loop\n   vertex 0 0 0\n   vertex 2 0 0\n   vertex 2 2 2\n"
			+ "  endloop\n endfacet\n"
			+ "endsolid left\n"
			+ "solid right\n"
			+ " facet normal 0 0 1\n  outer loop\n   vertex 10 0 0\n   vertex 12 0 0\n   vertex 12 2 2\n"
			+ "  endloop\n endfacet\n"
			+ "endsolid right\n";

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
		v = new ToolsViewer(folder.getRoot(), "blocks.stl", TWO_BLOCKS);
		ModelCommandBar cb = v.activity.getCommandBar();
		cb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_measure));
		MeasureDialog dialog = (MeasureDialog) cb.getActiveDialog();
		panel = dialog.getDistanceTool();
		dialog.showPanel(panel);
	}

	/** A finger's tap on the model view at a screen point. */
	private void tapAt(int[] p) {
		View screen = v.sview.getS3dNativeView();
		long t = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, p[0], p[1], 0));
		ToolsViewer.idle();
	}

	private int[] onScreen(float x, float y, float z) {
		return SViewEngine.worldToScreen(v.sview.getNativeViewID(), new float[] { x, y, z });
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
		int[] left = onScreen(1, 1, 1);
		int[] right = onScreen(11, 1, 1);
		int[] label = onScreen(6, 1, 1);
		SViewEngine.View engine = SViewEngine.view(v.sview.getNativeViewID());

		// Point to point: two picks and the label's place make a distance measure of the centres.
		tap(panel.contentView.findViewById(R.id.id_ppDis));
		tapAt(left);
		tapAt(right);
		tapAt(label);
		List<Measure> distances = v.sview.getMeasureManager().getMeasures(1);
		assertEquals(1, distances.size());
		assertEquals(10f, Float.parseFloat(engine.shapes.get(distances.get(0).getID()).properties.get("Distance")),
				0.1f);

		// Face to face and line to line: the same three taps, each under its own type.
		tap(panel.contentView.findViewById(R.id.id_ssDis));
		tapAt(left);
		tapAt(right);
		tapAt(label);
		assertEquals(1, v.sview.getMeasureManager().getMeasures(6).size());
		tap(panel.contentView.findViewById(R.id.id_llAngle));
		tapAt(left);
		tapAt(right);
		tapAt(label);
		assertEquals(1, v.sview.getMeasureManager().getMeasures(ht.svbase.measure.Measure.MEASURE_TYPE_LINE_LINE_ANGLE)
				.size());

		// Coordinate: one pick shows the picked point.
		tap(panel.contentView.findViewById(R.id.id_coordinate));
		tapAt(right);
		PropertyDialog shown = propertyDialog();
		assertTrue(shown.isShowing2());
		assertEquals(11f, Float.parseFloat(value(shown, "X")), 0.1f);

		// Length, circle, arc and model: one pick shows the picked part's properties.
		int[] types = { R.id.id_length, R.id.id_circle, R.id.id_arc, R.id.id_model };
		for (int type : types) {
			tap(panel.contentView.findViewById(type));
			tapAt(right);
			shown = propertyDialog();
			assertTrue(shown.isShowing2());
			assertEquals("right", value(shown, "Name"));
			assertEquals("2.0", value(shown, "Length"));
		}
	}

	@Test
	public void measureWithNothingSelectedShowsNothing() throws Throwable {
		open();
		tap(panel.contentView.findViewById(R.id.id_length));
		int before = v.sview.getMeasureManager().getMeasures(101).size();

		tapAt(new int[] { 2, 2 });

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

		tapAt(onScreen(1, 1, 1));

		Field f = MeasurePropertyTool.class.getDeclaredField("panel");
		f.setAccessible(true);
		VolumePropertyDialog panel = (VolumePropertyDialog) f.get(v.frame.getPanel().getCurrent());
		assertTrue(panel.isShowing2());
		TextView value = (TextView) panel.contentView.findViewById(R.id.text_value);
		assertEquals(36f, Float.parseFloat(value.getText().toString()), 0.001f);
	}
}
