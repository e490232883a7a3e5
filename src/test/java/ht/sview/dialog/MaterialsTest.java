package ht.sview.dialog;

import static ht.sview.dialog.ToolsViewer.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import ht.sview.ModelCommandBar;
import ht.sview.ModelQuickBar;
import ht.sview.R;
import ht.sview.SApplication;
import server.StubServer;

/** Job 3: the template material dialog, and the VIP-only material library tried from behind its check. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MaterialsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	@Test
	public void templateMaterialDialogOpensFromDisplayAndAsksForAPartToApplyTo() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		ModelQuickBar qb = v.activity.getQuickBar();
		qb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_setproperties));
		DisplayDialog display = (DisplayDialog) qb.getCurrentPopup();

		tap(display.contentView.findViewById(R.id.sview_displaydialog_modelmaterial));
		Intent started = shadowOf(v.activity).getNextStartedActivity();
		assertEquals(SetTemplateMaterialDialog.class.getName(), started.getComponent().getClassName());
		SetTemplateMaterialDialog materials = Robolectric.buildActivity(SetTemplateMaterialDialog.class, started)
				.setup().get();
		// The templates are the engine's: its stand-in reads none from the template files.
		assertEquals(0, ((ViewGroup) materials.findViewById(R.id.sview_material_lay)).getChildCount());

		materials.findViewById(R.id.id_material_ok).performClick();
		assertTrue(ShadowToast.showedToast(v.activity.getString(R.string.selectmodel)));
	}

	@Test
	public void materialLibraryIsRefusedWithoutVipAndListsTheLibraryBehindTheCheck() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		ModelCommandBar cb = v.activity.getCommandBar();

		cb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_materialrendering));
		assertTrue(ShadowToast.showedToast(v.activity.getString(R.string.buyVip)));

		// What the VIP branch calls: the library's first page, empty on the stand-in server.
		v.activity.resetMaterials();
		long end = System.currentTimeMillis() + 5000;
		while (!ShadowToast.showedToast(v.activity.getString(R.string.nodata)) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue(ShadowToast.showedToast(v.activity.getString(R.string.nodata)));
	}
}
