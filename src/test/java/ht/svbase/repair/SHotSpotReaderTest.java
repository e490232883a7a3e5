/*
 * Feeds readHotSpotXml a fixed XML text and inspects the reader's public hotSpotList. The first
 * hotspot has a web action, a view action and an unknown action; the second has only an unknown
 * action.
 */
package ht.svbase.repair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ht.svbase.repair.bean.SHotSpot;
import ht.svbase.repair.bean.SHotSpotOpenUrlAction;
import ht.svbase.repair.bean.SHotSpotOpenViewAction;
import ht.svbase.views.SView;

/**
 * Hotspots of the maintenance manual, read from the hotspot XML text.
 */
@RunWith(RobolectricTestRunner.class)
public class SHotSpotReaderTest {

    /**
     * HotSpot 3 carries StartPos and EndPos as space-separated triples and a Links list; HotSpot 4
     * is disabled and hidden.
     */
    private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<Root><HotSpots>\n"
            + " <HotSpot ID=\"3\" Name=\"Pump\" Ref=\"P1\" Enable=\"true\" Text=\"Oil pump\" Visible=\"true\""
            + "   StartPos=\"1 2 3\" EndPos=\"4 5 6\">\n"
            + "  <Links><Link>INS:0</Link></Links>\n"
            + "  <Actions>\n"
            + "   <Action ID=\"1\" Type=\"OpenWeb\" Url=\"https://example.com/pump\"/>\n"
            + "   <Action ID=\"2\" Type=\"OpenView\" ViewID=\"12\"/>\n"
            + "   <Action ID=\"3\" Type=\"Unknown\"/>\n"
            + "  </Actions>\n"
            + " </HotSpot>\n"
            + " <HotSpot ID=\"4\" Name=\"Lid\" Ref=\"L1\" Enable=\"false\" Text=\"\" Visible=\"false\">\n"
            + "  <Actions><Action ID=\"1\" Type=\"Unknown\"/></Actions>\n"
            + " </HotSpot>\n"
            + "</HotSpots></Root>";

    @Test
    public void readsHotspotsWithTheirUrlAndViewActions() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SHotSpotReader reader = new SHotSpotReader(new SView(activity));

        // Parsing fills hotSpotList; nothing is returned.
        reader.readHotSpotXml(XML);

        // The second hotspot has no action the reader knows, so it is dropped.
        assertEquals(1, reader.hotSpotList.size());
        SHotSpot spot = reader.hotSpotList.get(0);
        assertEquals(3, spot.getID());
        assertEquals("Pump", spot.getName());
        // Three actions in the XML, two kept: the Unknown type is skipped and the known ones keep
        // their XML order.
        assertEquals(2, spot.getActionList().size());
        assertTrue(spot.getActionList().get(0) instanceof SHotSpotOpenUrlAction);
        SHotSpotOpenUrlAction web = (SHotSpotOpenUrlAction) spot.getActionList().get(0);
        assertEquals("OpenWeb", web.getType());
        // The Url attribute is kept exactly as written.
        assertEquals("https://example.com/pump", web.getUrl());
        // The ViewID attribute 12 is parsed to an int.
        assertEquals(12, ((SHotSpotOpenViewAction) spot.getActionList().get(1)).getViewID());
    }
}
