package ht.sview.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import ht.svbase.engine.SViewEngine;
import ht.svbase.model.SModel;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.dialog.ToolsViewer;
import server.StubServer;

/**
 * Job 5, the material library panel of the viewer: a VIP job, so the command bar's button refuses
 * (no VIP is granted), and the panel is opened as the button's success branch opens it. The list
 * comes from the server stand-in; a chosen material is downloaded and applied to the selected part.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ViewerMaterialTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @After
    public void stopGlide() {
        // The material grid loads its pictures through Glide, whose threads would outlive the test.
        Glide.tearDown();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 5 s of real time, advancing the main looper 20 ms per round so posted
        // callbacks and responses are handled.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Checked again so a timeout becomes a failure.
        assertTrue(done.getAsBoolean());
    }

    private static View item(RecyclerView list, int position) {
        // Holders exist only for laid-out items: the list is laid out 1080 wide and up to 1920
        // high, and a position outside that gives a null holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void aMaterialFromTheServersLibraryIsAppliedToTheSelectedPart() throws Throwable {
        ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
        final View categories = v.activity.findViewById(R.id.material_list);
        final View materials = v.activity.findViewById(R.id.material);
        File image = new File(new FrameConfig().getWorkingPath() + "MaterialImages/steel.png");
        // Deleted first, so the later isFile check proves the image was downloaded during this
        // test.
        image.delete();

        // The command bar's button is behind the VIP check, which refuses.
        ShadowToast.reset();
        ToolsViewer.tap(v.activity.getCommandBar().getContainer().findViewById(R.id.sview_modelbar_materialrendering));
        assertTrue(ShadowToast.showedToast(v.activity.getString(R.string.buyVip)));
        // The refusal must leave the category panel hidden.
        assertEquals(View.GONE, categories.getVisibility());

        // What its success branch calls: the categories from the server.
        v.activity.resetMaterials();
        waitFor(() -> categories.getVisibility() == View.VISIBLE);
        RecyclerView categoryList = (RecyclerView) v.activity.findViewById(R.id.recyclerview);
        // The served list has two categories.
        assertEquals(2, categoryList.getAdapter().getItemCount());
        View metals = item(categoryList, 0);
        assertEquals("金属", ((TextView) metals.findViewById(R.id.text)).getText().toString());

        // A category lists its materials.
        metals.performClick();
        waitFor(() -> materials.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, categories.getVisibility());
        RecyclerView grid = (RecyclerView) v.activity.findViewById(R.id.recyclerview_list);
        // three materials and the "more" footer
        waitFor(() -> grid.getAdapter().getItemCount() == 4);

        // With no part selected, a material asks for one.
        ShadowToast.reset();
        item(grid, 0).performClick();
        // With nothing selected, a tap only shows this toast.
        assertEquals(v.activity.getString(R.string.select_shape), ShadowToast.getTextOfLatestToast());

        SModel pin = v.part(1);
        v.sview.getSelector().addShape(pin);
        item(grid, 0).performClick();
        // The selection is cleared once the material has been downloaded and applied, which ends
        // the wait.
        waitFor(() -> v.sview.getSelector().getShape() == null);

        assertTrue(image.isFile());
        SViewEngine.Shape applied = SViewEngine.shape(v.sview.getNativeViewID(), pin.getID());
        assertEquals("MaterialImages/steel.png", applied.material);
        // The unselected part gets no material.
        assertNull(SViewEngine.shape(v.sview.getNativeViewID(), v.part(0).getID()).material);
    }
}
