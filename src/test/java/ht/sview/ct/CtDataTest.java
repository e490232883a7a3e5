/*
 * Checks how CT patient data reaches the app. AttributeParser reads a userInfo.xml into a two-item
 * list: the attributes first, then one slice plane per position entry. The quick bar's CT
 * perspective and full-screen buttons are then driven on a viewer built by ToolsViewer. The parser
 * tests write XML into a temporary folder and read it back. The viewer tests check the view's
 * settings and which activities the app starts.
 */
package ht.sview.ct;

import static ht.sview.dialog.ToolsViewer.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ht.svbase.base.Plane;
import ht.sview.ModelQuickBar;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.bean.CTAttributeBean;
import ht.sview.bean.CTPictureBean;
import ht.sview.ct.widget.StandardImageProgrammaticWithOnClick;
import ht.sview.ct.data.AttributeParser;
import ht.sview.dialog.ToolsViewer;

/** Job 8: the CT patient data and slice planes, and the CT perspective from the quick bar. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
public class CtDataTest {

	/**
	 * A fresh folder for each test holds its XML, model files and slice pictures.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void patientAttributesAndOneSlicePlanePerRectangle() throws Exception {
		File info = folder.newFile("userInfo.xml");
		Files.write(info.toPath(), ("<ct><attributes><attribute name=\"Name\">Li</attribute>"
				+ "<attribute name=\"Age\">40</attribute></attributes>"
				+ "<images><position>0 0 1 5 5 1 12,0 0 2 5 5 2 13</position></images></ct>")
				.getBytes(StandardCharsets.UTF_8));

		// The result is a raw list: item 0 holds CTAttributeBean rows in document order and item 1
		// holds Plane objects, so both are cast.
		List list = new AttributeParser().parseFile(info.getPath());

		List<CTAttributeBean> attributes = (List<CTAttributeBean>) list.get(0);
		assertEquals(2, attributes.size());
		assertEquals("Name", attributes.get(0).getName());
		assertEquals("Li", attributes.get(0).getText());
		List<Plane> planes = (List<Plane>) list.get(1);
		assertEquals(2, planes.size());
		// Entries are split on commas into seven space-separated values each; the seventh value
		// becomes the plane's imgName tag, as a string.
		assertEquals("12", planes.get(0).getTag("imgName"));
		assertEquals("13", planes.get(1).getTag("imgName"));
	}

	@Test
	public void formattedXmlWithAnEmptyAttributeKeepsEveryItem() throws Exception {
		File info = folder.newFile("userInfo.xml");
		// Line breaks and spaces around the entries, as in pretty-printed XML, must not cost the
		// second entry or the empty attribute.
		Files.write(info.toPath(), ("<ct><attributes><attribute name=\"Name\"></attribute></attributes>\n"
				+ "<images><position>\n 0 0 1 5 5 1 12, 0 0 2 5 5 2 13\n</position></images></ct>")
				.getBytes(StandardCharsets.UTF_8));

		List list = new AttributeParser().parseFile(info.getPath());

		// An empty attribute still gives a row, with empty text.
		assertEquals("", ((List<CTAttributeBean>) list.get(0)).get(0).getText());
		assertEquals("13", ((List<Plane>) list.get(1)).get(1).getTag("imgName"));
	}

	@Test
	public void aMissingFileGivesNoData() {
		// A file that does not exist yields an empty list, not null or an exception.
		assertTrue(new AttributeParser().parseFile(new File(folder.getRoot(), "none.xml").getPath()).isEmpty());
	}

	@Test
	public void ctPerspectiveSetsTheViewDirectionAndTransparency() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		ModelQuickBar qb = v.activity.getQuickBar();

		// Goes through the quick bar's touch handler, as a tap on the button does.
		qb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_ctperspective));
		assertTrue(qb.getCurrentPopup() instanceof ht.sview.ctpanel.PerspectiveDialog);
		assertTrue(qb.ctPerspectiveDialog.isShowing2());

		tap(qb.ctPerspectiveDialog.contentView.findViewById(R.id.sview_persdialog_ct_left));
		assertEquals(3, v.sview.getPerspective());
		tap(qb.ctPerspectiveDialog.contentView.findViewById(R.id.sview_persdialog_transparent));
		assertTrue(v.sview.getParameters().isShowTransparent());
		// The transparency button toggles, so a second tap turns it off again.
		tap(qb.ctPerspectiveDialog.contentView.findViewById(R.id.sview_persdialog_transparent));
		assertFalse(v.sview.getParameters().isShowTransparent());
	}

	@Test
	public void fullScreenShowsTheCurrentSlice() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "head.stl", ToolsViewer.TWO_PARTS);
		List<CTPictureBean> slices = new ArrayList<CTPictureBean>();
		for (int i = 0; i < 2; i++) {
			File png = new File(folder.getRoot(), "w" + i + ".png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				// Widths 10 and 11 make the two pictures differ; each is written as a lossless PNG
				// into the folder.
				Bitmap.createBitmap(10 + i, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			slices.add(new CTPictureBean(png.getPath(), "w" + i));
		}
		// What the CT model's configuration and slice lists give the app.
		SApplication.getInstance().getUserInfo().setModelType("CT");
		// Both slices go into the app-wide W picture list before the quick bar is asked for full
		// screen.
		SApplication.getInstance().setPictureListW(slices);
		ModelQuickBar qb = v.activity.getQuickBar();

		qb.onViewTouched(v.frame.findViewById(R.id.id_full));

		// Starts are read from the application, and the loop skips any that are not the
		// full-screen viewer. If none is found, the loop ends with null and the next line fails.
		Intent started = shadowOf(v.activity.getApplication()).getNextStartedActivity();
		while (started != null && !StandardImageProgrammaticWithOnClick.class.getName().equals(started.getComponent().getClassName())) {
			started = shadowOf(v.activity.getApplication()).getNextStartedActivity();
		}
		// The index travels as a string extra; "0" is the first slice.
		assertEquals("0", started.getStringExtra("curIndex"));
		StandardImageProgrammaticWithOnClick full = Robolectric.buildActivity(StandardImageProgrammaticWithOnClick.class, started)
				.setup().get();
		// The viewer's image is the first child of the content view; a BitmapDrawable shows that
		// the slice file was decoded.
		ImageView image = (ImageView) ((ViewGroup) full.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(image.getDrawable() instanceof BitmapDrawable);
	}
}
