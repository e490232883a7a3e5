/*
 * Tests the screen that shows a 3D model's linked 2D drawing and its title menu under Robolectric.
 * Each test starts from a small DXF file written to a temporary folder and an intent carrying the
 * same extras the viewer's draft button sets. The setup waits until the drawing has loaded on its
 * background thread, and the teardown waits until that loading has finished. Menu tests open the
 * popup, lay out its list so its rows have positions, and touch one row by its index. The started
 * intent, dialog or visibility change is then checked.
 */
package ht.sview.draft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import ht.sv2dbase.views.SView2D;
import ht.sview.R;
import ht.sview.account.HomeActivity;
import ht.sview.activity.ShareToThirdActivity;
import ht.sview.dialog.SettingActivity;
import ht.sview.qrcode.CaptureActivity;
import ht.sview.quicktransfer.WifiShareActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import shadow.ht.sv2dbase.natives.DrawingEngine;

/**
 * A 3D model's linked drawing, opened with the extras the viewer's draft button (ModelQuickBar)
 * puts in, and the draft title menu.
 */
@RunWith(RobolectricTestRunner.class)
public class DraftViewActivityTest {

	/**
	 * A minimal DXF with one layer table and one layout, so the loaded model is expected to report
	 * exactly one layout.
	 */
	static final String DXF = "0\nSECTION\n2\nTABLES\n0\nTABLE\n2\nLAYER\n70\n1\n"
			+ "0\nLAYER\n2\n0\n70\n0\n62\n7\n0\nENDTAB\n0\nENDSEC\n"
			+ "0\nSECTION\n2\nOBJECTS\n0\nLAYOUT\n1\nModel\n71\n0\n0\nENDSEC\n0\nEOF\n";

	/**
	 * A fresh folder for each test, so the drawing file never carries over from an earlier test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File file;
	private DraftViewActivity activity;
	private SView2D view;

	/**
	 * Sends a down and an up at the same instant at (1,1), inside any view, so the view handles
	 * them as a click. Idling the main looper afterwards runs whatever the click posted before the
	 * caller asserts.
	 */
	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the title menu and picks the item at a position of R.array.titlebutton. */
	private void pickMenuItem(int position) {
		DraftMenuController menu = activity.getMenuController();
		tap(activity.findViewById(R.id.sview_menu));
		// The popup list only exists once the menu button has been tapped, so it is fetched after
		// the tap.
		ListView list = menu.getPopupList();
		assertTrue(menu.getPopupWindow().isShowing());
		// The popup's list has no layout until it is drawn, and before layout it has no child
		// rows, so getChildAt would return null. It is laid out at 400 by 4000 so every menu row
		// fits without scrolling, which makes the child index equal the position in the menu
		// array.
		list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 400, 4000);
		View row = list.getChildAt(position);
		// Touches the vertical middle of the row; x = 10 lies inside any row.
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Before
	public void openTheLinkedDrawing() throws Exception {
		file = new File(folder.getRoot(), "section_a.dxf");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(DXF.getBytes(StandardCharsets.US_ASCII));
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DraftViewActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The file path goes both into the intent data and into the "draftDwgPath" extra, matching
		// what the draft button puts in.
		intent.setData(Uri.parse(file.getPath()));
		intent.putExtra("draftDwgName", "Section A");
		intent.putExtra("draftDwgPath", file.getPath());

		// setup() runs create, start and resume, and the resume starts loading the drawing on
		// another thread.
		activity = Robolectric.buildActivity(DraftViewActivity.class, intent).setup().get();
		view = (SView2D) activity.findViewById(R.id.sview_sview2d);
		// Polls for up to 250 × 20 ms = 5 s until the view holds a model. The short sleep and the
		// idle that follow let the UI work posted by the loader run before any test looks at the
		// screen.
		for (int i = 0; i < 250 && view.getModel() == null; i++) {
			Thread.sleep(20);
		}
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(view.getModel());
	}

	/**
	 * The screen opens the drawing on a thread of its own at each resume; the test ends once those
	 * threads are done, so nothing they post runs into the next test.
	 */
	@After
	public void waitForTheOpens() throws InterruptedException {
		// Waits at most 5 s in steps of 20 ms, then idles so anything the finished loader posted
		// runs within this test.
		for (int i = 0; i < 250 && openerRunning(); i++) {
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reports a loader as running while any live thread has a stack frame in a nested or anonymous
	 * class of DraftViewActivity, recognised by the "$" after its name.
	 */
	private static boolean openerRunning() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement e : stack) {
				if (e.getClassName().startsWith(DraftViewActivity.class.getName() + "$")) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void viewerDraftButtonOpensTheDrawingUnderItsDraftName() {
		// The title is "SView - " followed by the "draftDwgName" extra, not by the file name.
		assertEquals("SView - Section A", activity.getMenuController().titleView.getText().toString());
		assertEquals(file.getPath(), view.getModlePath());
		// The native drawing engine must have opened the same path the view reports.
		assertEquals(file.getPath(), DrawingEngine.view(view.getNativeViewID()).filePath);
		assertEquals(1, view.getModel().getLayouts().size());
	}

	@Test
	public void menuHomeShowsTheHomeScreenAndLeaves() {
		// Position 0 of the title menu is Home. The reorder flag brings an existing home screen
		// forward instead of creating another, and the drawing screen finishes itself.
		pickMenuItem(0);
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void menuQrCodeOpensTheScannerFrom2D() {
		pickMenuItem(1);
		Intent scan = shadowOf(activity).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// The scanner is told through the "from" extra that it was opened from the 2D screen.
		assertEquals("2D", scan.getStringExtra("from"));
	}

	@Test
	public void menuFullScreenHidesTheBarsUntilTheViewIsTouched() {
		pickMenuItem(2);
		assertEquals(View.GONE, activity.findViewById(R.id.sview2d_titlebar).getVisibility());
		View restore = activity.findViewById(R.id.main_view_nofull);
		// Full screen hides the title bar and shows a restore view; tapping that view brings the
		// bar back and hides the restore view again.
		assertEquals(View.VISIBLE, restore.getVisibility());

		tap(restore);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.sview2d_titlebar).getVisibility());
		assertEquals(View.GONE, restore.getVisibility());
	}

	@Test
	public void menuShareOpensTheShareScreen() {
		pickMenuItem(3);
		// Share first offers a choice dialog; its item 0 opens the share screen with the drawing's
		// path.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShareToThirdActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(file.getPath(), share.getStringExtra("filePath"));
	}

	@Test
	public void menuSendHandsTheFileToAnotherApp() {
		pickMenuItem(4);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent send = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// Item 0 of the send dialog hands the file to another app as a file URI in EXTRA_STREAM,
		// with the asviewfile text beside it.
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(activity.getString(R.string.asviewfile), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void sendOverWifiNeedsWifiOn() {
		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		// With WiFi off, the WiFi item starts nothing and shows a prompt instead. Its positive
		// button must turn WiFi on, and only a second attempt opens the WiFi share screen.
		wifi.setWifiEnabled(false);
		pickMenuItem(4);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(wifi.isWifiEnabled());

		pickMenuItem(4);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(WifiShareActivity.class.getName(), share.getComponent().getClassName());
		// This screen is given the absolute path, where the other share paths compare against
		// getPath().
		assertEquals(file.getAbsolutePath(), share.getStringExtra("filePath"));
	}

	@Test
	public void menuSettingsOpensTheSettingsWithoutFps() {
		pickMenuItem(5);
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
		// The default of true makes this pass only if the extra is explicitly set to false.
		assertFalse(settings.getBooleanExtra("isShowFPS", true));
	}

	@Test
	public void menuHelpAndAboutOpenTheirScreens() {
		pickMenuItem(6);
		assertEquals(ht.sview.dialog.HelpActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		pickMenuItem(7);
		assertEquals(ht.sview.dialog.AboutActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void returnButtonLeavesTheDrawing() {
		// The return button finishes the screen directly, without starting another.
		tap(activity.findViewById(R.id.sview2dreturn));
		assertTrue(activity.isFinishing());
	}
}
