/*
 * Opens the template material screen from the display popup's material button and checks how it
 * lists the templates read from the app's work folder and applies the chosen one. The material
 * button starts SetTemplateMaterialDialog as an activity. Each test therefore takes the intent the
 * viewer started and builds that activity with Robolectric. One test runs with no template file.
 * The other writes a file of two templates, selects the pin, and checks the engine's shape
 * properties after OK.
 */
package ht.sview.dialog;

import static ht.sview.dialog.ToolsViewer.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import ht.svbase.engine.SViewEngine;
import ht.svbase.views.SViewParameters;
import ht.sview.ModelQuickBar;
import ht.sview.R;
import ht.sview.SApplication;

/**
 * Job 3: the template material dialog. (The VIP-only material library, refused and tried from
 * behind its check, is ht.sview.frame.ViewerMaterialTest.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
public class MaterialsTest {

	/**
	 * Each test writes its model into its own temporary folder.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void templateMaterialDialogOpensFromDisplayAndAsksForAPartToApplyTo() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		ModelQuickBar qb = v.activity.getQuickBar();
		qb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_setproperties));
		DisplayDialog display = (DisplayDialog) qb.getCurrentPopup();

		tap(display.contentView.findViewById(R.id.sview_displaydialog_modelmaterial));
		// The material button starts an activity rather than showing a popup; the started intent
		// is read from the shadow and used to build the screen.
		Intent started = shadowOf(v.activity).getNextStartedActivity();
		assertEquals(SetTemplateMaterialDialog.class.getName(), started.getComponent().getClassName());
		SetTemplateMaterialDialog materials = Robolectric.buildActivity(SetTemplateMaterialDialog.class, started)
				.setup().get();
		// No template file in the work folder: no templates.
		assertEquals(0, ((ViewGroup) materials.findViewById(R.id.sview_material_lay)).getChildCount());

		// With nothing selected, OK must only show the selectmodel toast.
		materials.findViewById(R.id.id_material_ok).performClick();
		assertTrue(ShadowToast.showedToast(v.activity.getString(R.string.selectmodel)));
	}

	@Test
	public void aTemplateFromTheWorkFolderIsAppliedToTheSelectedPart() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		// The template file goes under the app's default work path, not the temporary folder, as a
		// JSON array of two entries whose names the screen later uses as view tags.
		File templates = new File(SViewParameters.getAppDefaultWorkPath() + "data/materialTemplate/materialTemplate2.material");
		templates.getParentFile().mkdirs();
		Files.write(templates.toPath(), ("[{\"name\":\"materialTemplate_Wood\",\"type\":\"0\",\"imagePath\":\"wood\"},"
				+ "{\"name\":\"materialTemplate_Steel\",\"type\":\"0\",\"imagePath\":\"steel\"}]").getBytes(StandardCharsets.UTF_8));
		try {
			// The template pictures load with Universal Image Loader, which the app sets up in
			// SViewFrame.initGraphics; nothing calls that yet (the viewer's and shell's part).
			if (!ImageLoader.getInstance().isInited()) {
				// ImageLoader is a process-wide singleton, so it is set up only when no earlier
				// test in the run has done so.
				ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(v.activity));
			}
			v.sview.getSelector().addShape(v.part(1));
			ModelQuickBar qb = v.activity.getQuickBar();
			qb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_setproperties));
			tap(((DisplayDialog) qb.getCurrentPopup()).contentView.findViewById(R.id.sview_displaydialog_modelmaterial));
			SetTemplateMaterialDialog materials = Robolectric.buildActivity(SetTemplateMaterialDialog.class,
					shadowOf(v.activity).getNextStartedActivity()).setup().get();
			ViewGroup row = (ViewGroup) materials.findViewById(R.id.sview_material_lay);
			// The row must hold one child for each entry in the file.
			assertEquals(2, row.getChildCount());

			// Each template's view is tagged with its name, so Steel is found and picked by its
			// tag.
			row.findViewWithTag("materialTemplate_Steel").performClick();
			materials.findViewById(R.id.id_material_ok).performClick();

			// OK must store the picked name under the pin's Material property, empty the selection
			// and finish the screen.
			assertEquals("materialTemplate_Steel",
					SViewEngine.shape(v.sview.getNativeViewID(), v.part(1).getID()).properties.get("Material"));
			assertTrue(v.sview.getSelector().getShapes().isEmpty());
			assertTrue(materials.isFinishing());
		} finally {
			// The file is deleted in finally, so later tests in the same run again find no
			// templates.
			templates.delete();
		}
	}
}
