/*
 * Each test builds a ToolsViewer over a temporary folder with a two-part "pump.stl" model and
 * drives one hotspot path. The first test reads hotspot XML and selects parts: the sector menu
 * must appear only for the linked part, and clicking its single item must show the description in
 * the repair dialog's info panel. The OpenFile tests resolve a picture name against the
 * "pump_hotspotres" folder beside the model and check which activity start was recorded. The last
 * test opens ShowImgActivity directly on a missing file.
 */
package ht.sview.repair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ht.svbase.repair.bean.SHotSpotOpenUrlAction;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.dialog.ToolsViewer;

/** Job 6: a hotspot's picture, resolved beside the model and shown full screen in ShowImgActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
public class HotSpotActionTest {

	/**
	 * A new folder for each test, removed afterwards, so files from one test never reach another.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** One hotspot on the pin (the model's 2nd part, by the file's path "0|2") that shows a description. */
	private static final String HOTSPOTS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Root><HotSpots>"
			+ "<HotSpot ID=\"1\" Name=\"Pin check\" Ref=\"\" Enable=\"true\" Text=\"\" Visible=\"true\">"
			+ "<Links><Link>INS:0|2</Link></Links>"
			+ "<Actions><Action ID=\"1\" Type=\"ShowDescription\" Text=\"Check the pin for wear\"/></Actions>"
			+ "</HotSpot></HotSpots></Root>";

	@Test
	public void selectingAPartWithAHotspotOpensTheFanMenuAndItsActionRuns() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		// The hotspots are loaded before any selection, so the selections below can find them.
		v.sview.getSWearingManual().readHotSpotFile(HOTSPOTS);
		SectorMenuView menu = v.frame.getSectorMenuView();

		// The base has no hotspot: no menu.
		v.sview.getSelector().addShape(v.part(0));
		// assertFalse rather than an equality check accepts both INVISIBLE and GONE.
		assertFalse(menu.getVisibility() == View.VISIBLE);
		// Clearing the selection means the next addShape is judged on its own.
		v.sview.getSelector().clear();

		v.sview.getSelector().addShape(v.part(1));
		assertEquals(View.VISIBLE, menu.getVisibility());
		ViewGroup items = (ViewGroup) menu.findViewById(R.id.container);
		// The one action gives exactly one menu item.
		assertEquals(1, items.getChildCount());

		items.getChildAt(0).performClick();
		// Runs queued work so the action's effect on the dialog can be seen.
		ToolsViewer.idle();

		assertFalse(menu.getVisibility() == View.VISIBLE);
		WearingInfoDialog info = v.activity.getCommandBar().repairDialog.infoPanel;
		assertTrue(info.isShowing2());
		assertEquals("Check the pin for wear",
				((TextView) info.contentView.findViewById(R.id.text_intro)).getText().toString());
	}

	@Test
	public void openFileShowsThePictureFromTheModelsHotspotFolder() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		// The picture folder is the model name without its extension plus "_hotspotres", which
		// gives "pump_hotspotres" here.
		File pictures = new File(folder.getRoot(), "pump_hotspotres");
		assertTrue(pictures.mkdir());
		File picture = new File(pictures, "seal.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// A blank 8×6 PNG is enough for the viewer to decode a bitmap.
			Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		v.frame.handleHotSpotAction(new SHotSpotOpenUrlAction(1, "OpenFile", "seal.png"));

		// Activities started from the viewer are only recorded on the application's shadow, not
		// run.
		Intent started = shadowOf(v.activity.getApplication()).getNextStartedActivity();
		assertEquals(ShowImgActivity.class.getName(), started.getComponent().getClassName());
		// The extra holds the resolved path: the hotspot folder joined with the action's file
		// name.
		assertEquals(picture.getPath(), started.getStringExtra("imgPath"));
		ShowImgActivity shown = Robolectric.buildActivity(ShowImgActivity.class, started).setup().get();
		assertNotNull(((BitmapDrawable) image(shown).getDrawable()).getBitmap());
		image(shown).performClick();
		// Clicking the picture closes the viewer.
		assertTrue(shown.isFinishing());
	}

	@Test
	public void aPictureOutsideTheHotspotFolderIsNotOpened() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);

		// Resolved against pump_hotspotres, this name climbs back to the temporary folder itself,
		// beside the hotspot folder rather than inside it.
		v.frame.handleHotSpotAction(new SHotSpotOpenUrlAction(1, "OpenFile", "pump_/../../secret.png"));

		// Drains every recorded start; starts of other screens are allowed, but none may target
		// ShowImgActivity.
		for (Intent started; (started = shadowOf(v.activity.getApplication()).getNextStartedActivity()) != null;) {
			assertFalse(ShowImgActivity.class.getName().equals(started.getComponent().getClassName()));
		}
	}

	@Test
	public void aMissingPictureClosesTheViewer() throws Throwable {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ShowImgActivity.class);
		// This file is never created.
		intent.putExtra("imgPath", new File(folder.getRoot(), "none.png").getPath());

		ShowImgActivity shown = Robolectric.buildActivity(ShowImgActivity.class, intent).setup().get();

		assertTrue(shown.isFinishing());
		// With no image loaded, the view holds no BitmapDrawable.
		assertFalse(image(shown).getDrawable() instanceof BitmapDrawable);
	}

	private static ImageView image(ShowImgActivity shown) {
		// Takes the first child of the content frame, which relies on ShowImgActivity using an
		// ImageView as its whole content.
		return (ImageView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
	}
}
