package ht.sview.dialog;

import static ht.sview.dialog.ToolsViewer.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ht.svbase.model.SModel;
import ht.sview.ModelQuickBar;
import ht.sview.R;
import ht.sview.SApplication;

/** Job 1: the assembly tree and its tools menu, opened from the quick bar with a model open. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
public class AssemblyToolsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void treeListsThePartsAndTheToolsMenuDeletesTheSelectedOne() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		ModelQuickBar qb = v.activity.getQuickBar();
		qb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_views));
		AssemblyDialog dialog = (AssemblyDialog) qb.getCurrentPopup();
		assertTrue(dialog.isShowing2());
		ListView tree = (ListView) dialog.contentView.findViewById(R.id.sview_viewdialog_assemblylist);
		assertTrue(tree.getAdapter().getCount() >= 1);

		// Nothing selected: delete only asks for a selection.
		tap(dialog.contentView.findViewById(R.id.sview_viewdialog_opentoolsmenu_button));
		dialog.toolsList.performItemClick(null, 1, 1);
		assertTrue(ShadowToast.showedToast(v.activity.getString(R.string.result_unselected)));

		SModel pin = v.part(1);
		v.sview.getSelector().addShape(pin);
		v.sview.getSelector().fireSelectEvent();
		ToolsViewer.idle();
		assertSame(pin, dialog.assemblyCommand.getSelectedShape());
		tap(dialog.contentView.findViewById(R.id.sview_viewdialog_opentoolsmenu_button));
		dialog.toolsList.performItemClick(null, 1, 1);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ToolsViewer.idle();

		assertEquals(1, v.sview.getRootModel().getSubModels().size());
		assertEquals("base", v.part(0).getName());
		assertFalse(v.sview.getRootModel().getSubModels().contains(pin));
	}
}
