package ht.sview.repair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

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
import ht.sview.SApplication;
import ht.sview.dialog.ToolsViewer;

/** Job 6: a hotspot's picture, resolved beside the model and shown full screen in ShowImgActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
public class HotSpotActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void openFileShowsThePictureFromTheModelsHotspotFolder() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		File pictures = new File(folder.getRoot(), "pump_hotspotres");
		assertTrue(pictures.mkdir());
		File picture = new File(pictures, "seal.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		v.frame.handleHotSpotAction(new SHotSpotOpenUrlAction(1, "OpenFile", "seal.png"));

		Intent started = shadowOf(v.activity.getApplication()).getNextStartedActivity();
		assertEquals(ShowImgActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(picture.getPath(), started.getStringExtra("imgPath"));
		ShowImgActivity shown = Robolectric.buildActivity(ShowImgActivity.class, started).setup().get();
		assertNotNull(((BitmapDrawable) image(shown).getDrawable()).getBitmap());
		image(shown).performClick();
		assertTrue(shown.isFinishing());
	}

	@Test
	public void aPictureOutsideTheHotspotFolderIsNotOpened() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);

		v.frame.handleHotSpotAction(new SHotSpotOpenUrlAction(1, "OpenFile", "pump_/../../secret.png"));

		for (Intent started; (started = shadowOf(v.activity.getApplication()).getNextStartedActivity()) != null;) {
			assertFalse(ShowImgActivity.class.getName().equals(started.getComponent().getClassName()));
		}
	}

	@Test
	public void aMissingPictureClosesTheViewer() throws Throwable {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ShowImgActivity.class);
		intent.putExtra("imgPath", new File(folder.getRoot(), "none.png").getPath());

		ShowImgActivity shown = Robolectric.buildActivity(ShowImgActivity.class, intent).setup().get();

		assertTrue(shown.isFinishing());
		assertFalse(image(shown).getDrawable() instanceof BitmapDrawable);
	}

	private static ImageView image(ShowImgActivity shown) {
		return (ImageView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
	}
}
