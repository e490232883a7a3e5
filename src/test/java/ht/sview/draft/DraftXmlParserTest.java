/*
 * Tests how the drafts and pictures kept next to a 3D model are read from disk. A draftInfo.xml
 * file and some image files are written into a temporary folder. The files are then read either
 * through the home screen's model loading, which fills the application's draft and picture lists,
 * or directly through DraftXmlParser and PictureListLoader. The tests check which entries are
 * kept, how they are sorted, and that a broken or missing source gives an empty list.
 */
package ht.sview.draft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ht.sview.SApplication;
import ht.sview.account.HomeActivity;
import ht.sview.bean.CTPictureBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The drafts and pictures beside a 3D model: draftInfo.xml and the PNGs of its folder. */
@RunWith(RobolectricTestRunner.class)
public class DraftXmlParserTest {

	/**
	 * The two drafts are listed out of image-name order, and a third draft element sits outside
	 * <drafts>, so the tests can check both the sorting and that only <drafts> is read.
	 */
	static final String DRAFTS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root>\n<drafts>\n"
			+ "<draft name=\"Side\" imgname=\"b_side\" dwgname=\"side.dwg\" sectionpercent=\"0.5\""
			+ " sectiondirection=\"x\" viewdirection=\"left\"/>\n"
			+ "<draft name=\"Top\" imgname=\"a_top\" dwgname=\"top.dxf\" sectionpercent=\"0.25\""
			+ " sectiondirection=\"z\" viewdirection=\"top\"/>\n"
			+ "</drafts>\n<other><draft name=\"x\"/></other>\n</root>\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File write(String name, String content) throws IOException {
		File file = new File(folder.getRoot(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(content.getBytes(StandardCharsets.UTF_8));
		}
		return file;
	}

	@Test
	public void openingAModelLoadsItsDraftsAndPictures() throws IOException {
		write("draftInfo.xml", DRAFTS);
		write("b_side.png", "png");
		write("a_top.png", "png");
		write("bearing.png", "png");
		write("notes.txt", "text");
		File model = write("part.svl", "model");

		// Loading the model reads the folder that holds it, so the drafts and pictures written
		// beside part.svl end up in the application's lists.
		HomeActivity.loadModelData(model.getPath());

		List drafts = SApplication.getInstance().getDraftList();
		assertEquals(2, drafts.size());
		assertEquals("top.dxf", ((DraftInfoBean) drafts.get(0)).getDwgName());
		List<CTPictureBean> pictures = SApplication.getInstance().getPictureListX();
		assertEquals(2, pictures.size());
		assertEquals("a_top", pictures.get(0).getPicName());
		// A picture's file path is the folder path joined with its file name by "/".
		assertEquals(folder.getRoot().getPath() + "/a_top.png", pictures.get(0).getFilePath());
	}

	@Test
	public void draftsAreReadOnlyFromDraftsAndSortedByImageName() throws IOException {
		List drafts = new DraftXmlParser().parseDraftFile(write("draftInfo.xml", DRAFTS).getPath());
		assertEquals(2, drafts.size());
		DraftInfoBean first = (DraftInfoBean) drafts.get(0);
		assertEquals("Top", first.getName());
		assertEquals("a_top", first.getImgName());
		assertEquals("0.25", first.getSectionPrecent());
		assertEquals("z", first.getSectionDirection());
		assertEquals("top", first.getViewDirection());
		assertEquals("b_side", ((DraftInfoBean) drafts.get(1)).getImgName());
	}

	@Test
	public void aDraftMissingAnAttributeOrAMissingFileGivesNoDrafts() throws IOException {
		// Removing one attribute from only the first draft is expected to empty the whole result,
		// not just drop that draft.
		String broken = DRAFTS.replace(" viewdirection=\"left\"", "");
		assertTrue(new DraftXmlParser().parseDraftFile(write("draftInfo.xml", broken).getPath()).isEmpty());
		assertTrue(new DraftXmlParser().parseDraftFile(new File(folder.getRoot(), "none.xml").getPath()).isEmpty());
	}

	@Test
	public void picturesAreNamedBeforeTheFirstDotAndSortedAsText() throws IOException {
		write("10.front.png", "png");
		write("2.png", "png");
		write("bearing.png", "png");
		write("a.PNG", "png");
		// The folder path is passed with a trailing "/". "10.front.png" is named "10", taken from
		// before its first dot, and sorts before "2" because names compare as text. bearing.png
		// and a.PNG are expected to be left out.
		List<CTPictureBean> pictures = new PictureListLoader().listPictures(folder.getRoot().getPath() + "/");
		assertEquals(2, pictures.size());
		assertEquals("10", pictures.get(0).getPicName());
		assertEquals("2", pictures.get(1).getPicName());
		// A folder that does not exist gives an empty list rather than an error.
		assertTrue(new PictureListLoader().listPictures(folder.getRoot().getPath() + "/missing/").isEmpty());
	}
}
