/*
 * Checks the repair tree built from a maintenance manual: the command bar's repair button opens a
 * RepairDialog, setWearingParts fills its adapter's rows, and taps on rows show info, open
 * pictures or select parts on the model. Each test starts a ToolsViewer on a two-part model in a
 * temporary folder. The tests that use openRepairTree read MANUAL into the viewer's wearing manual
 * before the tree is filled, so the rows come from what was read. The builder test sets the view
 * on RepairTreeBuilder before it calls buildProblemChildren.
 */
package ht.sview.repair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.LinkedList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ht.svbase.repair.bean.SRelationImage;
import ht.svbase.repair.bean.SWearingPart;
import ht.sview.ModelCommandBar;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.dialog.ToolsViewer;

/** Job 6: the repair tree of parts, problems and relations, from the model's maintenance XML. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
public class RepairTreeTest {

	/**
	 * One wearing part with PartID 20 and two problems: E5 has a reason, a fix and relations to
	 * parts 10 and 20, and E6 has none. Parts 10 (Bolt, path 0|1) and 20 (Seal, path 0|2) are
	 * listed apart. The tests expect the wearing part to be named Seal, after Part 20, not after
	 * its own Name attribute.
	 */
	private static final String MANUAL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<Manual>\n"
			+ " <WearingParts>\n"
			+ "  <WearingPart ID=\"1\" Name=\"ignored\" PartID=\"20\">\n"
			+ "   <Problems>\n"
			+ "    <Problem ID=\"5\" Code=\"E5\" Name=\"Leak\">\n"
			+ "     <Reason>Worn seal</Reason><Solve>Replace the seal</Solve>\n"
			+ "     <RelationParts><RelationPart PartID=\"10\"/><RelationPart PartID=\"20\"/></RelationParts>\n"
			+ "    </Problem>\n"
			+ "    <Problem ID=\"6\" Code=\"E6\" Name=\"Noise\"><Reason>Loose</Reason><Solve>Tighten</Solve></Problem>\n"
			+ "   </Problems>\n"
			+ "  </WearingPart>\n"
			+ " </WearingParts>\n"
			+ " <Parts>\n"
			+ "  <Part ID=\"10\" PlcPath=\"0|1\" BarCode=\"B10\" Name=\"Bolt\"/>\n"
			+ "  <Part ID=\"20\" PlcPath=\"0|2\" BarCode=\"B20\" Name=\"Seal\"/>\n"
			+ " </Parts>\n"
			+ "</Manual>";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The command bar's repair button shows the panel; a part row and a problem row show their info. */
	@Test
	public void theRepairButtonShowsThePanelAndItsRowsShowTheirInfo() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		RepairDialog repair = openRepairTree(v);
		assertTrue(repair.isShowing2());

		// The tree's first row is the part, the second its first problem.
		ListView rows = (ListView) repair.contentView.findViewById(R.id.listView);
		TextView intro = (TextView) repair.infoPanel.contentView.findViewById(R.id.text_intro);
		// A tap on the part row shows the info panel with the part's name, and a tap on the
		// problem row replaces the intro with text ending in that problem's reason.
		rows.performItemClick(null, 0, 0);
		assertTrue(repair.infoPanel.isShowing2());
		assertEquals("Seal", intro.getText().toString());
		rows.performItemClick(null, 1, 1);
		assertTrue(intro.getText().toString().endsWith("Worn seal"));
	}

	/** A picture row opens the picture from the "<model>_manual" folder beside the model, where its row icon is read. */
	@Test
	public void aPictureRowOpensThePictureFromTheManualFolderBesideTheModel() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		RepairDialog repair = openRepairTree(v);
		// The picture is added to problem E5 after the tree was first filled, so setWearingParts
		// is called again to rebuild the rows with an IMAGE node.
		v.sview.getSWearingManual().getAllSWearingPart().get(0).getProblemList().get(0)
				.getRelationImageList().add(new SRelationImage("Seal", "views/seal.png"));
		repair.setWearingParts(v.sview.getSWearingManual().getAllSWearingPart());
		int picture = -1;
		// The loop keeps the last IMAGE row; with the single picture added there is just one.
		for (int i = 0; i < repair.adapter.nodes.size(); i++) {
			if (repair.adapter.nodes.get(i).kind == TreeNode.NodeType.IMAGE) {
				picture = i;
			}
		}

		((ListView) repair.contentView.findViewById(R.id.listView)).performItemClick(null, picture, picture);

		// The model pump.stl gives the folder pump_manual beside it, and the picture's relative
		// path views/seal.png is joined under that folder to form the imgPath extra.
		Intent started = shadowOf(v.activity.getApplication()).getNextStartedActivity();
		assertEquals(new File(folder.getRoot(), "pump_manual/views/seal.png").getPath(), started.getStringExtra("imgPath"));
	}

	/** The relations below a problem. */
	@Test
	public void aProblemListsItsPicturesAnimationsAndRelatedParts() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		// The manual is read straight into the viewer and no dialog is opened, so only the builder
		// is exercised.
		v.sview.getSWearingManual().readWearingPartFile(MANUAL);
		SWearingPart seal = v.sview.getSWearingManual().getAllSWearingPart().get(0);
		assertEquals("Seal", seal.getName());
		RepairTreeBuilder.setView(v.sview);
		// A problem node for E5 is made by hand as the parent the children are built under.
		TreeNode problem = new TreeNode(1, "E5(Leak)", null, true, 1, TreeNode.NodeType.PROBLEM,
				seal.getProblemList().get(0));

		LinkedList<TreeNode> relations = RepairTreeBuilder.buildProblemChildren(seal.getProblemList().get(0), problem);

		// Three group rows come in the order pictures, animations, related parts, and the first
		// two are there although E5 lists no pictures or animations.
		assertEquals(3, relations.size());
		assertEquals(v.activity.getString(R.string.Associated_pic), relations.get(0).getTitle());
		assertEquals(v.activity.getString(R.string.associated_anim), relations.get(1).getTitle());
		assertEquals(v.activity.getString(R.string.associated_part), relations.get(2).getTitle());
		LinkedList<TreeNode> related = relations.get(2).getChildren();
		// Related parts come out as Seal then Bolt, not in the file's order of 10 then 20.
		assertEquals(2, related.size());
		assertEquals("Seal", related.get(0).getTitle());
		assertEquals("Bolt", related.get(1).getTitle());
	}

	@Test
	public void aRelatedPartInTheTreeIsSelectedOnTheModel() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		RepairDialog repair = openRepairTree(v);

		// As the search screen shows a wearing part it found, in the info panel.
		repair.ensureInfoPanel().showWearingPart(v.sview.getSWearingManual().getAllSWearingPart().get(0));
		// Showing the wearing part selects its model part: PartID 20 has path 0|2, which is the
		// second part, part(1).
		assertTrue(v.sview.getSelector().getShapes().contains(v.part(1)));
		int bolt = -1;
		// The loop keeps the last PART_ITEM row titled Bolt, which is found under E5's related
		// parts.
		for (int i = 0; i < repair.adapter.nodes.size(); i++) {
			TreeNode node = repair.adapter.nodes.get(i);
			if (node.kind == TreeNode.NodeType.PART_ITEM && "Bolt".equals(node.getTitle())) {
				bolt = i;
			}
		}
		// Row 0 is still the Seal wearing part, so a Bolt row must be found at an index above 0.
		assertEquals("Seal", repair.adapter.nodes.get(0).getTitle());
		assertTrue(bolt > 0);
		ListView rows = (ListView) repair.contentView.findViewById(R.id.listView);
		rows.performItemClick(null, bolt, bolt);

		// The manual names the bolt by the file's path "0|1": the model's first part.
		assertEquals(1, v.sview.getSelector().getShapes().size());
		assertTrue(v.sview.getSelector().getShapes().contains(v.part(0)));
	}

	@Test
	public void noWearingPartsShowsOneNoInformationRow() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		ModelCommandBar cb = v.activity.getCommandBar();
		cb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_repair));

		// An empty list does not leave the tree empty; it gets a single row carrying the
		// no_relat_info text.
		cb.repairDialog.setWearingParts(new LinkedList<SWearingPart>());

		assertEquals(1, cb.repairDialog.adapter.nodes.size());
		assertEquals(v.activity.getString(R.string.no_relat_info), cb.repairDialog.adapter.nodes.get(0).getTitle());
	}

	/** Taps the command bar's repair button, then fills its tree as the search screen does with the parts it found. */
	private static RepairDialog openRepairTree(ToolsViewer v) {
		// The manual is read before the button is tapped and setWearingParts runs, so the rows are
		// built from its one wearing part.
		v.sview.getSWearingManual().readWearingPartFile(MANUAL);
		ModelCommandBar cb = v.activity.getCommandBar();
		cb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_repair));
		cb.repairDialog.setWearingParts(v.sview.getSWearingManual().getAllSWearingPart());
		return cb.repairDialog;
	}
}
