/*
 * Builds a CT model on disk the way the home screen opens one, then drives its CT panels through
 * the command and quick bars. openCtModel writes a configuration that marks the model as CT, the
 * patient file, one PNG per slice and a box model. It then loads that data before the viewer is
 * made. The tests read the engine's clip state, the slice pager, the patient info popup and the
 * measure manager to see each panel's effect.
 */
package ht.sview.ctpanel;

import static ht.sview.dialog.ToolsViewer.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import ht.svbase.engine.SViewEngine;
import ht.sview.ModelCommandBar;
import ht.sview.ModelQuickBar;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.account.HomeActivity;
import ht.sview.dialog.ToolsViewer;
import ht.sview.measure.DistanceMeasureTool;
import ht.sview.measure.MeasureManager2;

/**
 * Job 8: a CT model (its configuration says CT; patient data and slice positions in userInfo.xml,
 * one picture per slice beside it) opened as the home screen opens it, then its CT panels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
public class CtPanelsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The model (a box 40 by 10 by 20, 0..20 along Z) with slices 0, 1 and 2 across it at Z 5, 10 and 15. */
	private ToolsViewer openCtModel() throws Throwable {
		File dir = folder.newFolder("head");
		// The ini file takes the model's full file name plus .ini, and its Model Type is what
		// marks the model as CT.
		Files.write(new File(dir, "head.stl.ini").toPath(),
				"<SViewConfig><Model Type=\"CT\"/></SViewConfig>".getBytes(StandardCharsets.UTF_8));
		// Each entry's last value names its slice picture, 0 to 2, matching the PNG files written
		// next.
		Files.write(new File(dir, "userInfo.xml").toPath(), ("<ct><attributes><attribute name=\"Name\">Li</attribute>"
				+ "<attribute name=\"Age\">40</attribute></attributes>"
				+ "<images><position>0 0 5 0 0 1 0,0 0 10 0 0 1 1,0 0 15 0 0 1 2</position></images></ct>")
				.getBytes(StandardCharsets.UTF_8));
		for (int i = 0; i < 3; i++) {
			try (FileOutputStream out = new FileOutputStream(new File(dir, i + ".png"))) {
				Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		File model = new File(dir, "head.stl");
		Files.write(model.toPath(), ToolsViewer.box("head", 0, 0, 0, 40, 10, 20).getBytes(StandardCharsets.US_ASCII));
		// What HomeActivity.launchViewer does beside starting the viewer.
		HomeActivity.loadModelData(model.getPath());
		// The viewer is made only after the data is loaded, matching the launch order.
		return new ToolsViewer(model);
	}

	@Test
	public void theSliderCutsTheModelAndPagesToTheNearestSlice() throws Throwable {
		ToolsViewer v = openCtModel();
		ModelCommandBar cb = v.activity.getCommandBar();
		ModelQuickBar qb = v.activity.getQuickBar();
		// The CT section dialog must be open first, since it owns the slider used below.
		cb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_ctsection));
		assertTrue(cb.ctSectionDialog.isShowing2());

		// Expanding the quick bar shows the slice pager, with one page per slice.
		qb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_expand));
		assertEquals(View.VISIBLE, v.activity.findViewById(R.id.popmenu).getVisibility());
		assertEquals(3, qb.pager.getAdapter().getCount());

		SeekBar slider = cb.ctSectionDialog.getSeekBar();
		// The listener is called directly with fromUser true, as a drag would call it. Progress 50
		// of the model's Z range 0..20 is Z 10, exactly the middle slice.
		shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 50, true);

		SViewEngine.View engine = SViewEngine.view(v.sview.getNativeViewID());
		assertTrue(engine.clipOn);
		assertEquals(1, engine.clipAxis); // Z
		// The clip offset keeps the slider's percentage, 50, rather than a Z coordinate.
		assertEquals(50f, engine.clipOffset, 0f);
		assertEquals(1, qb.pager.getCurrentItem());
		// The picture name shown is the current slice's imgName, 1.
		assertEquals("1", ((TextView) v.activity.findViewById(R.id.imgname)).getText().toString());
	}

	@Test
	public void aThumbnailOpensItsSliceAndMovesTheSlider() throws Throwable {
		ToolsViewer v = openCtModel();
		ModelCommandBar cb = v.activity.getCommandBar();
		ModelQuickBar qb = v.activity.getQuickBar();
		// The thumbnails load with Universal Image Loader, which the app sets up in
		// SViewFrame.initGraphics; nothing calls that yet (the viewer's and shell's part).
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(v.activity));
		}
		qb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_expand));
		// The content list button then shows the small popup, with one thumbnail per slice.
		qb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_contentList));
		assertEquals(View.VISIBLE, v.activity.findViewById(R.id.popmenulittle).getVisibility());
		assertEquals(3, qb.thumbScroll.getmContainer().getChildCount());

		qb.thumbScroll.getmContainer().getChildAt(2).performClick();
		// Lets the main looper run what the click posted before the results are read.
		ToolsViewer.idle();

		assertEquals(2, qb.pager.getCurrentItem());
		// The slice at Z 15 lies three quarters of the way up the model.
		assertEquals(75, cb.ctSectionDialog.getSeekBar().getProgress());
		// The engine's clip offset follows the slider: 15 of 20 gives 75.
		assertEquals(75f, SViewEngine.view(v.sview.getNativeViewID()).clipOffset, 0f);
	}

	@Test
	public void patientInfoListsTheAttributes() throws Throwable {
		ToolsViewer v = openCtModel();
		ModelCommandBar cb = v.activity.getCommandBar();

		// On a CT model, the model info button opens the picture popup listing the patient's
		// attributes.
		cb.onViewTouched(v.frame.findViewById(R.id.sview_notedialog_modelinfo));

		assertTrue(cb.ctPicturePopup.isShowing());
		ListView rows = (ListView) cb.ctPicturePopup.getContentView().findViewById(R.id.people_info_listView);
		assertEquals(2, rows.getAdapter().getCount());
		// Row 1 is Age, the second attribute in the file, and its text view holds 40.
		View age = rows.getAdapter().getView(1, null, rows);
		assertTrue(((TextView) age.findViewById(R.id.time)).getText().toString().contains("40"));
	}

	@Test
	public void patientInfoWithoutCtDataShowsNothing() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		ModelCommandBar cb = v.activity.getCommandBar();

		cb.onViewTouched(v.frame.findViewById(R.id.sview_notedialog_modelinfo));

		// A model without CT data never creates the popup at all.
		assertNull(cb.ctPicturePopup);
	}

	@Test
	public void ctMeasureMeasuresBetweenTwoPickedPointsAndEnds() throws Throwable {
		ToolsViewer v = openCtModel();
		ModelCommandBar cb = v.activity.getCommandBar();
		cb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_ctmeasure));
		// The CT measure button makes a NewMeasureDialog the active dialog.
		NewMeasureDialog dialog = (NewMeasureDialog) cb.getActiveDialog();
		assertTrue(dialog.isShowing2());
		MeasureManager2 manager = v.frame.getPanel();

		// The point-to-point distance button selects a DistanceMeasureTool of measure type 1 and
		// stays pressed while it is active.
		tap(dialog.contentView.findViewById(R.id.id_ppDis));
		assertTrue(manager.getCurrent() instanceof DistanceMeasureTool);
		assertEquals(1, manager.getCurrent().getMeasure().getMeasureType());
		assertTrue(dialog.contentView.findViewById(R.id.id_ppDis).isPressed());

		// Two points picked on the model's top, 30.5 apart, then the label's place.
		v.tapAt(v.onScreen(4, 5, 20));
		v.tapAt(v.onScreen(34.5f, 5, 20));
		v.tapAt(v.onScreen(20, 5, 20));
		// The first type-1 measure in the viewer's manager is the one just made. Its engine shape
		// carries Distance as text, checked within 0.2 because onScreen gives whole-pixel tap
		// positions.
		int made = v.sview.getMeasureManager().getMeasures(1).get(0).getID();
		String distance = SViewEngine.shape(v.sview.getNativeViewID(), made).properties.get("Distance");
		assertEquals(30.5f, Float.parseFloat(distance), 0.2f);

		// The same button again ends measuring.
		tap(dialog.contentView.findViewById(R.id.id_ppDis));
		assertNull(manager.getCurrent());

		// Closing asks for confirmation in an alert; its positive button hides the dialog once the
		// looper has run.
		tap(dialog.contentView.findViewById(R.id.sview_voicedialog_close));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ToolsViewer.idle();
		assertFalse(dialog.isShowing2());
	}
}
