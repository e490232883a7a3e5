/*
 * Opens a DXF drawing in SView2DActivity the way the home list does, drives its view and quick
 * bar, and reads the results from the fields of the DrawingEngine view. Before each test,
 * openFromTheHomeList writes DXF to a temporary folder and sends it through
 * HomeActivity.launchViewer. It then starts the activity from the intent that call produced and
 * waits in awaitModel for the loader thread, so every test begins with a loaded model and its
 * engine. Quick bar buttons are pressed with tap, which sends a down and an up and idles the main
 * looper. Gestures use touch, which builds one event from any number of finger positions.
 * SView2DOpenCountTest reuses write, awaitModel and DXF.
 */
package ht.sview.sview2d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import ht.sv2dbase.views.ModelView;
import ht.sv2dbase.views.SView2D;
import ht.sview.R;
import ht.sview.activity.ShareToThirdActivity;
import ht.sview.account.HomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import shadow.ht.sv2dbase.natives.DrawingEngine;

/**
 * The 2D screen as the home lists open it (HomeActivity.launchViewer): the drawing and its title,
 * the gestures, and the quick bar's home, regenerate, render mode, view, layouts, layers,
 * background and share.
 */
@RunWith(RobolectricTestRunner.class)
public class SView2DActivityTest {

	/**
	 * A minimal DXF holding a LAYER table with layers 0 and Walls, one LINE on Walls from (0, 0)
	 * to (100, 50), and two LAYOUT objects, Model and Layout1. The tests expect two layouts and
	 * two layers from it.
	 */
	static final String DXF = "0\nSECTION\n2\nHEADER\n9\n$TILEMODE\n70\n1\n0\nENDSEC\n"
			+ "0\nSECTION\n2\nTABLES\n0\nTABLE\n2\nLAYER\n70\n2\n"
			+ "0\nLAYER\n2\n0\n70\n0\n62\n7\n"
			+ "0\nLAYER\n2\nWalls\n70\n0\n62\n1\n"
			+ "0\nENDTAB\n0\nENDSEC\n"
			+ "0\nSECTION\n2\nENTITIES\n0\nLINE\n8\nWalls\n10\n0\n20\n0\n11\n100\n21\n50\n"
			+ "0\nENDSEC\n"
			+ "0\nSECTION\n2\nOBJECTS\n"
			+ "0\nLAYOUT\n1\n\n100\nAcDbLayout\n1\nModel\n71\n0\n"
			+ "0\nLAYOUT\n1\n\n100\nAcDbLayout\n1\nLayout1\n71\n1\n"
			+ "0\nENDSEC\n0\nEOF\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Set in openFromTheHomeList before each test: the written file, the started screen, its 2D
	 * view, and the engine state for that view's native id.
	 */
	private File file;
	private SView2DActivity activity;
	private SView2D view;
	private DrawingEngine.View engine;

	/**
	 * Writes content as US-ASCII bytes and overwrites any file of that name; try-with-resources
	 * closes the stream even if the write throws.
	 */
	static File write(File dir, String name, String content) throws IOException {
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(content.getBytes(StandardCharsets.US_ASCII));
		}
		return file;
	}

	/** Waits for the loader thread of a 2D screen to hand the opened drawing to the view. */
	static void awaitModel(SView2D view) throws InterruptedException {
		// Polls up to 250 times at 20 ms, about 5 s, and stops as soon as the model is set.
		for (int i = 0; i < 250 && view.getModel() == null; i++) {
			Thread.sleep(20);
		}
		// After a short further wait, the main looper is idled so that messages posted to the main
		// thread run before the test goes on.
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
		// Fails the test if no model arrived within the wait.
		assertNotNull(view.getModel());
	}

	/** A finger pressed and lifted on the view (the quick bar and popups act on the lift). */
	static void tap(View v) {
		// Down and up share one time and the point (1, 1), and idling afterwards runs what the
		// lift posted.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static MotionEvent touch(int action, float... xy) {
		// xy holds x, y pairs, so touch(ACTION_MOVE, 30, 50) makes one pointer at (30, 50) and
		// four values make two pointers; an odd last value is dropped by the integer division.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			// Pointer ids follow the index, so each finger keeps the same id across the events of
			// one gesture.
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		long t = SystemClock.uptimeMillis();
		return MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Before
	public void openFromTheHomeList() throws Exception {
		file = write(folder.getRoot(), "plan.dxf", DXF);
		// A bare Activity acts as the home screen that launchViewer starts from.
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();

		HomeActivity.launchViewer(home, file.getPath());
		// The intent that launchViewer started is taken from the home's shadow, and it must name
		// SView2DActivity.
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(SView2DActivity.class.getName(), intent.getComponent().getClassName());

		// The 2D screen is built from that same intent, so it opens the file as an open from the
		// home list would.
		activity = Robolectric.buildActivity(SView2DActivity.class, intent).setup().get();
		view = (SView2D) activity.findViewById(R.id.sview_sview2d);
		awaitModel(view);
		// Looked up after the model is loaded, by the native id of the view.
		engine = DrawingEngine.view(view.getNativeViewID());
	}

	@Test
	public void homeListOpensTheDrawingWithItsNameInTheTitle() {
		// The title is SView - followed by the file name, without its folder.
		assertEquals("SView - plan.dxf", activity.getTitleBar().titleText.getText().toString());
		assertEquals(file.getPath(), view.getModlePath());
		assertEquals(file.getPath(), engine.filePath);
		assertEquals(2, view.getModel().getLayouts().size());
		assertEquals(2, view.getModel().getLayers().size());
		// the viewer's start hands the work folder to the engine
		assertEquals(SView2D.getConfig().getDataPath(), DrawingEngine.getWorkPath());
	}

	@Test
	public void dragPansPinchZoomsAndTwoFingersTurnInAShadedMode() {
		ModelView modelView = view.getModelView();
		// A one-finger drag from (10, 10) to (30, 50) moves the drawing by (20, 40).
		modelView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
		modelView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 30, 50));
		modelView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 30, 50));
		assertEquals(20f, engine.offsetX, 0.01f);
		assertEquals(40f, engine.offsetY, 0.01f);

		// two fingers spread apart: zoom in at their focus
		view.setRenderMode(1);
		modelView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		// The second finger goes down as pointer index 1, shifted into the action's pointer-index
		// bits.
		modelView.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				100, 100, 200, 100));
		// Each step moves the fingers apart by 40 in x and lifts the second finger by 20 in y. At
		// step 5 they are at (0, 100) and (300, 200), so the gap grows and the line between them
		// tilts, giving a scale above 1 and a nonzero rotation.
		for (int i = 1; i <= 5; i++) {
			modelView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100 - 20 * i, 100, 200 + 20 * i, 100 + 20 * i));
		}
		assertTrue(engine.scale > 1f);
		assertNotEquals(0f, engine.rotation, 0.0001f);
	}

	@Test
	public void homeRestoresTheViewAndRefreshRegenerates() {
		// The view is moved and zoomed by hand so that home has something to undo.
		engine.offsetX = 55;
		engine.scale = 3;
		tap(activity.findViewById(R.id.sview2d_quickbar_home));
		assertEquals(0f, engine.offsetX, 0f);
		assertEquals(1f, engine.scale, 0f);

		// Each tap on refresh must regenerate exactly once.
		int regens = engine.regenCount;
		tap(activity.findViewById(R.id.sview2d_quickbar_refresh));
		assertEquals(regens + 1, engine.regenCount);
	}

	@Test
	public void perspectivePopupSetsRenderModeAndViewDirection() {
		tap(activity.findViewById(R.id.sview2d_quickbar_perspective));
		PerspectiveDialogLayer popup = activity.getQuickBar().perspectivePopup;
		assertTrue(popup.isShowing());
		// The popup opens with 2D optimized pressed, which matches render mode 0 as checked at the
		// end.
		assertTrue(popup.contentView.findViewById(R.id.sview_persdialog_k2DOptimized).isPressed());

		tap(popup.contentView.findViewById(R.id.sview_persdialog_kWireframe));
		// Wireframe sets render mode 1 in both the engine and the view, and switches the gesture
		// control type to 1.
		assertEquals(1, engine.renderMode);
		assertEquals(1, view.getRenderMode());
		assertEquals(1, view.getModelView().getControlType());

		// offsetX is set so that the reset done by a view direction can be seen.
		engine.offsetX = 12;
		tap(popup.contentView.findViewById(R.id.sview_persdialog_left));
		// The left view sets view type 2 and clears the pan.
		assertEquals(2, engine.viewType);
		assertEquals(0f, engine.offsetX, 0f);

		tap(popup.contentView.findViewById(R.id.sview_persdialog_k2DOptimized));
		assertEquals(0, engine.renderMode);
		assertEquals(0, view.getModelView().getControlType());
	}

	@Test
	public void layoutListSwitchesTheCurrentLayout() {
		tap(activity.findViewById(R.id.sview2d_quickbar_layouts));
		LayoutListLayer popup = activity.getQuickBar().layoutsPopup;
		assertTrue(popup.isShowing());
		ListView list = popup.listView;
		assertEquals(2, list.getAdapter().getCount());

		// The row view comes from the adapter, so the click passes a real view; row 1 is Layout1.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals("Layout1", engine.currentLayout);
		assertTrue(view.getModel().getLayouts() != null);
		// In the model that the view holds, Model is no longer the current layout.
		assertFalse(view.getModel().getLayouts().get(0).isCurrent());
		// A new Model for the view is loaded in an instance initializer, so it reads the layouts
		// afresh and finds Layout1 current.
		assertTrue(new ht.sv2dbase.model.Model(view) {{ load(); }}.getLayouts().get(1).isCurrent());
	}

	@Test
	public void layerListHidesAndShowsALayer() {
		tap(activity.findViewById(R.id.sview2d_quickbar_layers));
		LayerDialog popup = activity.getQuickBar().layersPopup;
		assertTrue(popup.isShowing());
		ListView list = popup.layerList;
		assertEquals(2, list.getAdapter().getCount());

		// Each click on row 1 toggles the Walls layer in the engine, first hidden and then shown
		// again.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertFalse(engine.layers.get("Walls"));
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertTrue(engine.layers.get("Walls"));

		// the layouts popup closes the layers popup
		tap(activity.findViewById(R.id.sview2d_quickbar_layouts));
		assertFalse(popup.isShowing());
	}

	@Test
	public void backgroundColourFromAPresetOrTheDefault() {
		tap(activity.findViewById(R.id.sview2d_quickbar_setbackcolor));
		View content = activity.getQuickBar().colorPopup.getContentView();
		// White is chosen, then OK applies it as an RGBA float array and closes the popup.
		content.findViewById(R.id.btn_white).performClick();
		content.findViewById(R.id.id_btnOK).performClick();
		assertArrayEquals(new float[] { 1f, 1f, 1f, 1f }, engine.background, 0.001f);
		assertFalse(activity.getQuickBar().colorPopup.isShowing());

		// OK with no choice since the popup opened applies 243/241/250
		tap(activity.findViewById(R.id.sview2d_quickbar_setbackcolor));
		activity.getQuickBar().colorPopup.getContentView().findViewById(R.id.id_btnOK).performClick();
		assertArrayEquals(new float[] { 243 / 255f, 241 / 255f, 250 / 255f, 1f }, engine.background, 0.001f);
	}

	@Test
	public void colourWheelPicksTheBackground() {
		tap(activity.findViewById(R.id.sview2d_quickbar_setbackcolor));
		View content = activity.getQuickBar().colorPopup.getContentView();
		ht.sview.widget.ColorPickerView wheel = (ht.sview.widget.ColorPickerView) content.findViewById(R.id.cpv);
		// The wheel is measured and laid out by hand at 400 by 400, so its range image has a size
		// to touch.
		wheel.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		wheel.layout(0, 0, 400, 400);
		android.widget.ImageView range = (android.widget.ImageView) wheel.findViewById(R.id.iv_color_range);
		// A down and a move at the centre of the range image pick a colour there. The pixel under
		// that point is then read from the image's bitmap to know what to expect.
		float x = range.getWidth() / 2f;
		float y = range.getHeight() / 2f;
		range.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
		range.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x, y));
		int picked = ((android.graphics.drawable.BitmapDrawable) range.getDrawable()).getBitmap().getPixel((int) x, (int) y);
		// a point of the wheel, not the transparent corner around it
		assertEquals(255, android.graphics.Color.alpha(picked));
		content.findViewById(R.id.id_btnOK).performClick();
		// OK must apply that pixel's red, green and blue, each divided by 255, with alpha 1.
		assertArrayEquals(new float[] { android.graphics.Color.red(picked) / 255f, android.graphics.Color.green(picked) / 255f,
				android.graphics.Color.blue(picked) / 255f, 1f }, engine.background, 0.001f);
	}

	@Test
	public void shareSendsTheDrawingToTheShareScreen() {
		tap(activity.findViewById(R.id.sview2d_quickbar_share));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		// The first item of the share choices leads to ShareToThirdActivity.
		shadowOf(dialog).clickOnItem(0);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShareToThirdActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(file.getPath(), share.getStringExtra("filePath"));
		// The preview icon path is the drawing's path with .png appended.
		assertEquals(file.getPath() + ".png", share.getStringExtra("preIcon"));
		// The default passed is true, so false here means the extra was set to false.
		assertFalse(share.getBooleanExtra("isTrend", true));
	}

	@Test
	public void backLeavesTheDrawing() {
		// A back key-down finishes the screen.
		activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
				new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}
}
