package ht.sview.section;

import static ht.sview.dialog.ToolsViewer.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import ht.svbase.engine.SViewEngine;
import ht.sview.ModelCommandBar;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.bean.SectionInfo;
import ht.sview.bean.SectionSaveInfoListItem;
import ht.sview.dialog.SectionDialog3;
import ht.sview.dialog.SectionInfoDialog2;
import ht.sview.dialog.ToolsViewer;
import ht.sview.util.MeasureLogDao;

/** Job 3: the body section from the command bar, with its records saved, listed, applied and edited. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
public class BodySectionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The store is a process-wide single; at a process start it is not yet made. */
	@Before
	public void freshStore() throws Exception {
		// Clearing the single by reflection makes getInstance build a new store. Otherwise the
		// other test's records would count in stored.size().
		Field instance = MeasureLogDao.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	private static void drag(SeekBar bar, int progress) {
		bar.setProgress(progress);
		// setProgress reports the change as not from the user. The listener is called again with
		// fromUser true, as a finger drag would be.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
		ToolsViewer.idle();
	}

	/** A pyramid: base 8 by 8 on z 0, apex at (4, 4, 12); halfway up its section is 4 by 4. */
	static final String PYRAMID = "solid body\n"
			+ facet(0, 0, 0, 8, 8, 0, 8, 0, 0) + facet(0, 0, 0, 0, 8, 0, 8, 8, 0)
			+ facet(0, 0, 0, 8, 0, 0, 4, 4, 12) + facet(8, 0, 0, 8, 8, 0, 4, 4, 12)
			+ facet(8, 8, 0, 0, 8, 0, 4, 4, 12) + facet(0, 8, 0, 0, 0, 0, 4, 4, 12)
			+ "endsolid body\n";

	private static String facet(float... c) {
		// The floats print with a decimal point, e.g. "vertex 8.0 0.0 0.0". The normals are all
		// zero.
		return " facet normal 0 0 0\n  outer loop\n   vertex " + c[0] + " " + c[1] + " " + c[2] + "\n   vertex " + c[3]
				+ " " + c[4] + " " + c[5] + "\n   vertex " + c[6] + " " + c[7] + " " + c[8] + "\n  endloop\n endfacet\n";
	}

	@Test
	public void sectionRecordIsSavedListedAppliedAndEdited() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "body.stl", PYRAMID);
		ModelCommandBar cb = v.activity.getCommandBar();
		cb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_person));
		SectionDialog3 dialog = (SectionDialog3) cb.getActiveDialog();
		SViewEngine.View engine = SViewEngine.view(v.sview.getNativeViewID());

		// Across Z, chosen in the direction popup.
		tap(dialog.contentView.findViewById(R.id.id_section_direction));
		tap(dialog.sectionPopup.contentView.findViewById(R.id.id_section_popz));
		// In this dialog, direction 1 is the Z choice made in the popup.
		assertEquals(1, dialog.getDirection());

		// The first move cuts halfway up and shows the section of that cut; the second keeps it.
		SeekBar bar = dialog.getSeekBar();
		// Progress 50 of the bar cuts the pyramid at z 6 of 12. The section there is 4 by 4, so
		// its circumference is 16.
		drag(bar, 50);
		assertTrue(engine.clipOn);
		ListView infos = (ListView) getInfoDialog(dialog).contentView.findViewById(R.id.sview_dialog_property_listview);
		assertEquals("16.0", ((SectionInfo) infos.getAdapter().getItem(3)).getValue());
		drag(bar, 50);

		// Save: the sizes of the cut (4 by 4, 16 round) fill the form; the record goes to the list
		// and the database.
		ht.sview.dialog.SectionInfoDialog info = getInfoDialog(dialog);
		assertTrue(info.isShowing2());
		info.contentView.findViewById(R.id.sview_sectioninfo_save).performClick();
		AlertDialog form = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) form.findViewById(R.id.etname)).setText("waist");
		// The circumference field is filled in from the cut, not typed.
		assertEquals("16.0", ((EditText) form.findViewById(R.id.etcircumference)).getText().toString());
		form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ToolsViewer.idle();

		List<SectionSaveInfoListItem> stored = MeasureLogDao.getInstance().queryByModelName("body.stl");
		assertEquals(1, stored.size());
		assertEquals("waist", stored.get(0).getSectionName());
		assertEquals("16.0", stored.get(0).getSectionCircumference());
		// The position is stored as the bar's progress, as text.
		assertEquals("50", stored.get(0).getPosition());

		// List: the saved record is a row; a tap on it moves the cut back to where it was taken.
		drag(bar, 70);
		tap(dialog.contentView.findViewById(R.id.sview_sectiondialog_showsectionsaveinfolist));
		SectionInfoDialog2 list = dialog.getSaveInfoListDialog();
		assertTrue(list.isShowing2());
		ListView rows = (ListView) list.contentView.findViewById(R.id.sview_dialog_sectioninfolist_listview);
		shadowOf(rows).populateItems();
		// populateItems makes the row views. Without it, getChildAt(0) is null.
		rows.getChildAt(0).performClick();
		assertEquals(50, dialog.getPosition());
		assertEquals(50, bar.getProgress());

		// Edit: the changed sizes are stored under the same record.
		rows.getChildAt(0).findViewById(R.id.sview_sectioninfo_edit).performClick();
		AlertDialog editor = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) editor.findViewById(R.id.etcircumference)).setText("88");
		// The editor saves on its neutral button, not the positive one the save form uses.
		editor.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		ToolsViewer.idle();
		stored = MeasureLogDao.getInstance().queryByModelName("body.stl");
		// Still one record: the edit updates the saved row instead of adding one.
		assertEquals(1, stored.size());
		assertEquals("88", stored.get(0).getSectionCircumference());
		assertEquals("waist", stored.get(0).getSectionName());
	}

	/** The sizes shown: those under 2 are taken as metres and shown in centimetres, the rest as they are. */
	@Test
	public void smallSizesAreShownTimesAHundred() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "cube.stl", ToolsViewer.box("cube", 0, 0, 0, 1.5f, 1.5f, 1.5f));
		ModelCommandBar cb = v.activity.getCommandBar();
		cb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_person));
		SectionDialog3 dialog = (SectionDialog3) cb.getActiveDialog();
		drag(dialog.getSeekBar(), 50);
		drag(dialog.getSeekBar(), 50);

		ListView rows = (ListView) getInfoDialog(dialog).contentView.findViewById(R.id.sview_dialog_property_listview);
		// Model length 1.5, then the circumference of the 1.5 by 1.5 section, 6.
		assertEquals("150.0", ((SectionInfo) rows.getAdapter().getItem(1)).getValue());
		assertEquals("6.0", ((SectionInfo) rows.getAdapter().getItem(3)).getValue());
	}

	private static ht.sview.dialog.SectionInfoDialog getInfoDialog(SectionDialog3 dialog) throws Exception {
		// infoDialog is private and read by name. Renaming the field breaks these tests only when
		// they run.
		Field f = SectionDialog3.class.getDeclaredField("infoDialog");
		f.setAccessible(true);
		return (ht.sview.dialog.SectionInfoDialog) f.get(dialog);
	}
}
