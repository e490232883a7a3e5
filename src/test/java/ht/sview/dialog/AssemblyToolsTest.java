/*
 * Drives the assembly dialog that the quick bar's views button opens over a two-part model, and
 * checks each action against both the Java model tree and the native engine's shapes. Every test
 * builds a ToolsViewer in a temporary folder, touches the views button and casts the current popup
 * to AssemblyDialog. Tools and view-menu entries are reached by item position, so those positions
 * are part of what is tested. A selection goes through the viewer's selector, then fireSelectEvent
 * and ToolsViewer.idle, so the dialog sees it before a tool runs. Prompts are answered through
 * Robolectric's latest AlertDialog.
 */
package ht.sview.dialog;

import static ht.sview.dialog.ToolsViewer.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ht.svbase.engine.SViewEngine;
import ht.svbase.model.SModel;
import ht.sview.ModelQuickBar;
import ht.sview.R;
import ht.sview.SApplication;

/** Job 1: the assembly tree and its tools menu, opened from the quick bar with a model open. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
public class AssemblyToolsTest {

	/**
	 * Gives each test its own empty directory for the model file the viewer writes, removed after
	 * the test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void treeListsThePartsAndTheToolsMenuDeletesTheSelectedOne() throws Throwable {
		// TWO_PARTS yields a root named "pump.stl" with two sub-models: part(0) named "base" and
		// part(1), the "pin" these tests act on.
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		ModelQuickBar qb = v.activity.getQuickBar();
		qb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_views));
		AssemblyDialog dialog = (AssemblyDialog) qb.getCurrentPopup();
		assertTrue(dialog.isShowing2());
		ListView tree = (ListView) dialog.contentView.findViewById(R.id.sview_viewdialog_assemblylist);
		// The tree may show only the collapsed root, so the test asks for at least one row rather
		// than three.
		assertTrue(tree.getAdapter().getCount() >= 1);

		// Nothing selected: delete only asks for a selection.
		tap(dialog.contentView.findViewById(R.id.sview_viewdialog_opentoolsmenu_button));
		// Position 1 of the tools list is the delete entry; with an empty selection it only shows
		// the result_unselected toast and deletes nothing.
		dialog.toolsList.performItemClick(null, 1, 1);
		assertTrue(ShadowToast.showedToast(v.activity.getString(R.string.result_unselected)));

		SModel pin = v.part(1);
		v.sview.getSelector().addShape(pin);
		v.sview.getSelector().fireSelectEvent();
		// Drains pending work so the select event reaches the dialog before the assertion reads
		// its assembly command.
		ToolsViewer.idle();
		assertSame(pin, dialog.assemblyCommand.getSelectedShape());
		tap(dialog.contentView.findViewById(R.id.sview_viewdialog_opentoolsmenu_button));
		dialog.toolsList.performItemClick(null, 1, 1);
		// Delete asks for confirmation first; nothing is removed until the positive button is
		// clicked.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ToolsViewer.idle();

		// Two parts minus the deleted pin leaves one sub-model, and it must still be "base", so
		// the delete hit the selected part and not its neighbour.
		assertEquals(1, v.sview.getRootModel().getSubModels().size());
		assertEquals("base", v.part(0).getName());
		assertFalse(v.sview.getRootModel().getSubModels().contains(pin));
		// The engine must have dropped the pin's shape as well, not only the Java tree.
		assertNull(SViewEngine.shape(v.sview.getNativeViewID(), pin.getID()));
	}

	@Test
	public void aTreeRowHidesAndSelectsItsPart() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		ModelQuickBar qb = v.activity.getQuickBar();
		qb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_views));
		AssemblyDialog dialog = (AssemblyDialog) qb.getCurrentPopup();
		ListView tree = (ListView) dialog.contentView.findViewById(R.id.sview_viewdialog_assemblylist);
		// The tree may start collapsed, with the pin row not yet built.
		View pinRow = row(tree, "pin");
		if (pinRow == null) {
			// Clicking assembly_ivExEc on the root row makes the root's children appear, after
			// which the pin row can be found.
			row(tree, "pump.stl").findViewById(R.id.assembly_ivExEc).performClick();
			pinRow = row(tree, "pin");
		}

		// Unticking the row's visibility box hides only its own part; "base" must stay visible.
		pinRow.findViewById(R.id.assembly_chbVisible).performClick();
		assertFalse(v.part(1).isVisible());
		assertTrue(v.part(0).isVisible());

		// Tapping the row's text puts that part into the viewer's selection.
		pinRow.findViewById(R.id.assembly_tvText).performClick();
		assertTrue(v.sview.getSelector().getShapes().contains(v.part(1)));
	}

	/**
	 * Builds each row afresh through the adapter (no recycled view) and returns the first whose
	 * text equals the name exactly, or null when no row matches.
	 */
	private static View row(ListView tree, String name) {
		for (int i = 0; i < tree.getAdapter().getCount(); i++) {
			View row = tree.getAdapter().getView(i, null, tree);
			if (name.equals(((TextView) row.findViewById(R.id.assembly_tvText)).getText().toString())) {
				return row;
			}
		}
		return null;
	}

	@Test
	public void aCopiedPartIsPastedIntoTheSelectedAssembly() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		ModelQuickBar qb = v.activity.getQuickBar();
		qb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_views));
		AssemblyDialog dialog = (AssemblyDialog) qb.getCurrentPopup();
		SModel pin = v.part(1);
		SModel root = v.sview.getRootModel();

		// Position 2 of the tools list copies the selected pin; position 4 then pastes it under
		// the root selected next.
		select(v, pin);
		tap(dialog.contentView.findViewById(R.id.sview_viewdialog_opentoolsmenu_button));
		dialog.toolsList.performItemClick(null, 2, 2);
		select(v, root);
		tap(dialog.contentView.findViewById(R.id.sview_viewdialog_opentoolsmenu_button));
		dialog.toolsList.performItemClick(null, 4, 4);

		assertTrue(ShadowToast.showedToast(v.activity.getString(R.string.result_sucess)));
		// The paste appends: base, pin, then the copy at index 2.
		assertEquals(3, root.getSubModels().size());
		SModel copy = root.getSubModels().get(2);
		assertEquals("pin", copy.getName());
		// The copy is a new model with its own ID, not the pin added a second time.
		assertTrue(copy != pin && copy.getID() != pin.getID());
		// The native view's root must show the same three children as the Java tree.
		assertEquals(3, SViewEngine.view(v.sview.getNativeViewID()).root.children.size());

		// Stepping through the name matches "pump.stl", "pin" and the copy: previous goes back
		// to the match before the one shown, and wraps from the first to the last.
		ht.svbase.views.Ssearch search = v.sview.getModelView().getSearch();
		// With matches ordered root, pin, copy: next gives root then pin; previous from pin goes
		// back to root; previous from root wraps to the copy; next from the copy wraps to root.
		assertSame(root, search.searchNextShape("p"));
		assertSame(pin, search.searchNextShape("p"));
		assertSame(root, search.searchPriShape("p"));
		assertSame(copy, search.searchPriShape("p"));
		assertSame(root, search.searchNextShape("p"));
	}

	/**
	 * Clears first so the new part replaces the old selection instead of joining it.
	 */
	private static void select(ToolsViewer v, SModel part) {
		v.sview.getSelector().clear();
		v.sview.getSelector().addShape(part);
		v.sview.getSelector().fireSelectEvent();
		ToolsViewer.idle();
	}

	@Test
	public void renameFromTheToolsMenuRenamesThePartInTheModel() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		ModelQuickBar qb = v.activity.getQuickBar();
		qb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_views));
		AssemblyDialog dialog = (AssemblyDialog) qb.getCurrentPopup();
		SModel pin = v.part(1);
		v.sview.getSelector().addShape(pin);
		v.sview.getSelector().fireSelectEvent();
		ToolsViewer.idle();

		tap(dialog.contentView.findViewById(R.id.sview_viewdialog_opentoolsmenu_button));
		// Position 5 of the tools list opens a rename prompt whose view is a single EditText.
		dialog.toolsList.performItemClick(null, 5, 5);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText("locating pin");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ToolsViewer.idle();

		assertTrue(ShadowToast.showedToast(v.activity.getString(R.string.result_sucess)));
		assertEquals("locating pin", pin.getName());
		// The new name must reach the engine's shape for the same ID, not only the Java model.
		assertEquals("locating pin", SViewEngine.shape(v.sview.getNativeViewID(), pin.getID()).name);
	}

	@Test
	public void savedViewsAreAddedSwitchedAndDeleted() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		ModelQuickBar qb = v.activity.getQuickBar();
		qb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_views));
		AssemblyDialog dialog = (AssemblyDialog) qb.getCurrentPopup();
		// Counts the saved views already there, so the later checks hold whatever views the model
		// starts with.
		int before = dialog.modelViewAdapter.modelViews.size();
		// The view rows load their previews with Universal Image Loader, which the app sets up in
		// SViewFrame.initGraphics; nothing calls that yet (the viewer's and shell's part).
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(v.activity));
		}

		addView(dialog, "Front");
		assertEquals(before + 1, dialog.modelViewAdapter.modelViews.size());
		int front = -1;
		// Keeps the last index whose name is "Front"; after the refused duplicate that remains the
		// only one.
		for (int i = 0; i < dialog.modelViewAdapter.modelViews.size(); i++) {
			if ("Front".equals(dialog.modelViewAdapter.modelViews.get(i).getName())) {
				front = i;
			}
		}
		assertTrue(front >= 0);

		// A second view under the same name is refused.
		addView(dialog, "Front");
		// The second add with the same name leaves the count at before + 1.
		assertEquals(before + 1, dialog.modelViewAdapter.modelViews.size());

		// Clicking a saved view's row makes it the manager's current view.
		dialog.pmiList.performItemClick(dialog.pmiList.getAdapter().getView(front, null, dialog.pmiList), front, front);
		assertEquals("Front", v.sview.getModelViewManger().getCurrentModelView().getName());

		tap(dialog.contentView.findViewById(R.id.sview_viewdialog_openaddremonvmenu_button));
		// Position 1 of the view menu removes the view just switched to, bringing the count back
		// to where it started.
		dialog.viewMenuList.performItemClick(null, 1, 1);
		ToolsViewer.idle();
		assertEquals(before, dialog.modelViewAdapter.modelViews.size());
	}

	@Test
	public void theMoveToolPicksTheDraggerAxisAndExits() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		ModelQuickBar qb = v.activity.getQuickBar();
		qb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_views));
		AssemblyDialog dialog = (AssemblyDialog) qb.getCurrentPopup();

		tap(dialog.contentView.findViewById(R.id.sview_viewdialog_opentoolsmenu_button));
		// Position 7 of the tools list opens the move editor, which works without a selection.
		dialog.toolsList.performItemClick(null, 7, 7);
		ht.sview.assembly.AssemblyMoveDialog move = dialog.getAssemblyEditor();
		assertTrue(move.isShowing2());

		tap(move.contentView.findViewById(R.id.id_x_pop));
		// Axis buttons are exclusive: pressing X leaves the plane button unpressed, and pressing Z
		// releases X.
		assertTrue(move.contentView.findViewById(R.id.id_x_pop).isPressed());
		assertFalse(move.contentView.findViewById(R.id.id_plane_pop).isPressed());
		tap(move.contentView.findViewById(R.id.id_z_pop));
		assertTrue(move.contentView.findViewById(R.id.id_z_pop).isPressed());
		assertFalse(move.contentView.findViewById(R.id.id_x_pop).isPressed());
		// A second tap on the same axis goes back to the free (common) axis.
		tap(move.contentView.findViewById(R.id.id_z_pop));
		assertFalse(move.contentView.findViewById(R.id.id_z_pop).isPressed());

		// The exit button closes the move editor.
		tap(move.contentView.findViewById(R.id.sview_assembly_exit));
		assertFalse(move.isShowing2());
	}

	/**
	 * Position 0 of the view menu asks for a name; the prompt's view is the EditText that takes
	 * it, and idle lets the add finish before the caller counts views.
	 */
	private static void addView(AssemblyDialog dialog, String name) {
		tap(dialog.contentView.findViewById(R.id.sview_viewdialog_openaddremonvmenu_button));
		dialog.viewMenuList.performItemClick(null, 0, 0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText(name);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ToolsViewer.idle();
	}
}
