/*
 * Feeds readWearingPartxml a small manual and checks the reader's public partList and
 * wearingPartList. The WearingPart names PartID 20 and its Problem names related parts 10 and 20,
 * so the test shows both being resolved by ID against the Parts list.
 */
package ht.svbase.repair;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ht.svbase.repair.bean.SProblem;
import ht.svbase.repair.bean.SWearingPart;
import ht.svbase.views.SView;

/**
 * Wearing parts of the maintenance manual, read from the manual's XML text.
 */
@RunWith(RobolectricTestRunner.class)
public class SWearingPartReaderTest {

    // WearingParts come before Parts on purpose: parts are read first whatever the order.
    private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<Manual>\n"
            + " <WearingParts>\n"
            + "  <WearingPart ID=\"1\" Name=\"ignored\" PartID=\"20\">\n"
            + "   <Problems>\n"
            + "    <Problem ID=\"5\" Code=\"E5\" Name=\"Leak\">\n"
            + "     <Reason>Worn seal</Reason><Solve>Replace the seal</Solve>\n"
            + "     <RelationParts><RelationPart PartID=\"10\"/><RelationPart PartID=\"20\"/></RelationParts>\n"
            + "     <RelationAnimations><RelationAnimation ProcessID=\"2\"/></RelationAnimations>\n"
            + "    </Problem>\n"
            + "   </Problems>\n"
            + "  </WearingPart>\n"
            + " </WearingParts>\n"
            + " <Parts>\n"
            + "  <Part ID=\"10\" PlcPath=\"0|1\" BarCode=\"B10\" Name=\"Bolt\"/>\n"
            + "  <Part ID=\"20\" PlcPath=\"0|2\" BarCode=\"B20\" Name=\"Seal\"/>\n"
            + " </Parts>\n"
            + "</Manual>";

    @Test
    public void wearingPartsTakeTheirNameAndRelatedPartsFromTheParts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SWearingPartReader reader = new SWearingPartReader(new SView(activity));

        reader.readWearingPartxml(XML);

        // Both Part entries are read, though Parts comes last in the text.
        assertEquals(2, reader.partList.size());
        assertEquals(1, reader.wearingPartList.size());
        SWearingPart part = reader.wearingPartList.get(0);
        // The XML name "ignored" gives way to the name of Part 20, Seal.
        assertEquals("Seal", part.getName());
        assertEquals(20, part.getPartID());
        SProblem problem = part.getProblemList().get(0);
        // Code comes from the Problem's attribute, and Reason and Solve from its child element
        // text.
        assertEquals("E5", problem.getCode());
        assertEquals("Worn seal", problem.getReason());
        assertEquals("Replace the seal", problem.getSolve());
        // Related parts are put in front as they are found, so they come out in reverse order.
        assertEquals("Seal", problem.getRelationPartList().get(0).getName());
        assertEquals("Bolt", problem.getRelationPartList().get(1).getName());
        // The single RelationAnimation, ProcessID 2, gives one entry.
        assertEquals(1, problem.getRelationAnimationList().size());
    }
}
