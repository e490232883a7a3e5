/*
 * Opens the model information popup from the quick bar and reads the titles of the tree nodes its
 * list shows. The titles must switch from the whole model's entries to the selected part's
 * entries, and back again when the selection is cleared. The list is reached by reflection on the
 * dialog's private listView field. The main looper is drained after each change, so the dialog's
 * update has run before the titles are read.
 */
package ht.sview.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ht.sview.ModelQuickBar;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.repair.TreeNode;

/** Job 4: the model properties tree, opened from the quick bar; it follows the selection. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
public class ModelPropertyTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void showsTheModelsPropertiesThenThoseOfTheSelectedPart() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		ModelQuickBar qb = v.activity.getQuickBar();

		qb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_modelinfo));
		ToolsViewer.idle();
		// The dialog is read from the quick bar's modelInfoDialog field rather than from
		// getCurrentPopup.
		ModelPropertyDialog dialog = qb.modelInfoDialog;
		assertTrue(dialog.isShowing2());
		ListView list = (ListView) findList(dialog);
		assertTrue(titles(list).contains("File"));

		v.sview.getSelector().addShape(v.part(1));
		ToolsViewer.idle();
		List<String> part = titles(list);
		// Once the pin is selected, the list must show its Facets and Height entries in place of
		// the model's File entry.
		assertTrue(part.contains("Facets"));
		assertTrue(part.contains("Height"));
		assertFalse(part.contains("File"));

		v.sview.getSelector().clear();
		ToolsViewer.idle();
		assertTrue(titles(list).contains("File"));
	}

	private static ListView findList(ModelPropertyDialog dialog) throws Exception {
		// getDeclaredField reaches the private field, and setAccessible is needed before it can be
		// read.
		java.lang.reflect.Field f = ModelPropertyDialog.class.getDeclaredField("listView");
		f.setAccessible(true);
		return (ListView) f.get(dialog);
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// A list with no adapter yet yields an empty list of titles instead of throwing.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			titles.add(((TreeNode) adapter.getItem(i)).getTitle());
		}
		return titles;
	}
}
