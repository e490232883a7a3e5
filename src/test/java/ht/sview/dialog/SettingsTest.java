/*
 * Builds SettingActivity over a running viewer and checks what its controls change. These are the
 * viewer's parameters, the cloud model list address in ApiUrls and the config preferences, the
 * signed-in id, and the background the engine draws. Screens the settings start are read from the
 * started intents. Where their result matters, the test either builds the child activity or forges
 * its result, and hands it back with receiveResult. Each test creates the viewer first, and the
 * asserts read that viewer's SView.
 */
package ht.sview.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ToggleButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import ht.svbase.engine.SViewEngine;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.account.LoginActivity;
import ht.sview.api.ApiUrls;
import ht.sview.util.PrefUtils;

/** Job 9: the settings screen opened over the viewer, as the mine page and the drawing menu open it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
public class SettingsTest {

	/**
	 * Each test writes its model into its own temporary folder.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void renderingToggleCloudUrlSetAndResetAndLogOut() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		SettingActivity settings = Robolectric
				.buildActivity(SettingActivity.class, new Intent(v.activity, SettingActivity.class)).setup().get();
		SharedPreferences config = settings.getSharedPreferences("config", Context.MODE_PRIVATE);

		ToggleButton axis = (ToggleButton) settings.findViewById(R.id.showAxisCheckBox);
		// The flag is read before the toggle is set, so the check holds from either start; the
		// change must reach the viewer at once.
		boolean shown = v.sview.getParameters().isShowAxis();
		axis.setChecked(!shown);
		assertEquals(!shown, v.sview.getParameters().isShowAxis());

		EditText url = (EditText) settings.findViewById(R.id.et_changemodelsurl);
		// The field starts with the current list address, and each edit must be written both to
		// ApiUrls.modelListUrl and to the cloundmodelurl key in the config preferences.
		assertEquals(ApiUrls.modelListUrl, url.getText().toString());
		url.setText("https://models.test.example/list");
		assertEquals("https://models.test.example/list", ApiUrls.modelListUrl);
		assertEquals("https://models.test.example/list", config.getString("cloundmodelurl", null));

		settings.findViewById(R.id.reseturl).performClick();
		// Reset puts back the fixed default address and shows it in the field.
		assertEquals("https://app.example/service/models", ApiUrls.modelListUrl);
		assertEquals(ApiUrls.modelListUrl, url.getText().toString());
		// Setting the field's text again writes the key back, as each edit does.
		assertEquals(ApiUrls.modelListUrl, config.getString("cloundmodelurl", ApiUrls.modelListUrl));

		settings.findViewById(R.id.id_logout).performClick();
		// Log out first shows a confirmation; only its OK button clears the online id to an empty
		// string, starts LoginActivity and finishes settings.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(confirm.isShowing());
		confirm.findViewById(R.id.alert_dialog_ok_btn).performClick();
		// The looper is drained so the work posted by the confirmation has run before the checks.
		ToolsViewer.idle();
		assertEquals("", PrefUtils.getOnlineId(settings));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertTrue(settings.isFinishing());
		assertFalse(confirm.isShowing());
	}

	@Test
	public void helpAboutPagesAndAChosenBackgroundColour() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		SettingActivity settings = Robolectric
				.buildActivity(SettingActivity.class, new Intent(v.activity, SettingActivity.class)).setup().get();

		// The help page shows the page shipped for the device's country.
		settings.findViewById(R.id.id_help).performClick();
		Intent help = shadowOf(settings).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		// The default locale is saved and restored in finally, because Locale.setDefault changes
		// it for the whole JVM and later tests would otherwise see the last locale set.
		Locale device = Locale.getDefault();
		try {
			for (Locale country : new Locale[] { Locale.US, Locale.CHINA }) {
				Locale.setDefault(country);
				// A new HelpActivity is built for each locale from the same intent, so each
				// locale's page is chosen afresh.
				HelpActivity page = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
				String url = shadowOf((WebView) page.findViewById(R.id.id_helpWeb)).getLastLoadedUrl();
				// The loaded URL points into the app's assets; stripping its prefix gives the
				// asset path, which must open and contain an h1 heading.
				try (InputStream in = page.getAssets().open(url.substring("file:///android_asset/".length()))) {
					assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>"));
				}
			}
		} finally {
			Locale.setDefault(device);
		}
		settings.findViewById(R.id.id_about).performClick();
		assertEquals(AboutActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

		settings.findViewById(R.id.id_selColor).performClick();
		Intent pick = shadowOf(settings).getNextStartedActivity();
		assertEquals(SettingColorActivity.class.getName(), pick.getComponent().getClassName());
		// The colour screen's result is forged: red 255 for the top colour and blue 255 for the
		// bottom, at background position 0, and it is delivered to settings as if the picker had
		// returned.
		Intent colour = new Intent().putExtra("bgPosition", 0).putExtra("r1", 255).putExtra("g1", 0).putExtra("b1", 0)
				.putExtra("r2", 0).putExtra("g2", 0).putExtra("b2", 255);
		shadowOf(settings).receiveResult(pick, 999, colour);

		// A channel value of 255 must arrive as 1.0 and 0 as 0.0 in the top colour, and choosing a
		// colour must turn the background image off.
		assertEquals(1f, v.sview.getParameters().getBackTopColorNew().R, 0.001f);
		assertEquals(0f, v.sview.getParameters().getBackTopColorNew().G, 0.001f);
		assertFalse(v.sview.getParameters().isUseBackImage());
	}

	@Test
	public void aPictureFromTheGalleryBecomesTheBackground() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		SettingActivity settings = Robolectric
				.buildActivity(SettingActivity.class, new Intent(v.activity, SettingActivity.class)).setup().get();
		((Spinner) settings.findViewById(R.id.id_bgtypeSpinner)).setSelection(1);
		// A 20 by 10 pixel PNG is written and its bytes kept, so the test can later show that
		// choosing it leaves the file unchanged.
		File photo = folder.newFile("photo.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		byte[] picked = Files.readAllBytes(photo.toPath());

		settings.findViewById(R.id.id_selPic).performClick();
		Intent open = shadowOf(settings).getNextStartedActivity();
		assertEquals(SettingPictureActivity.class.getName(), open.getComponent().getClassName());
		SettingPictureActivity pictures = Robolectric.buildActivity(SettingPictureActivity.class, open).setup().get();
		// The album button starts the gallery; the gallery's result carries the photo's file URI
		// and must make the picture screen finish.
		pictures.findViewById(R.id.id_album).performClick();
		Intent gallery = shadowOf(pictures).getNextStartedActivity();
		shadowOf(pictures).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertTrue(pictures.isFinishing());
		// The picture screen's result code and intent are handed to settings with receiveResult,
		// completing the chain the settings screen started.
		shadowOf(settings).receiveResult(open, shadowOf(pictures).getResultCode(), shadowOf(pictures).getResultIntent());

		SViewEngine.View engine = SViewEngine.view(v.sview.getNativeViewID());
		// The engine's view record must name the photo's own path as its background image and have
		// image use switched on.
		assertEquals(photo.getPath(), engine.backgroundImage);
		assertArrayEquals(picked, Files.readAllBytes(photo.toPath()));
		assertTrue(engine.backgroundUseImage);
	}
}
