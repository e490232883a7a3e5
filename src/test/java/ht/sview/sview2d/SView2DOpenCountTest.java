/*
 * Counts drawing opens in SView2DActivity. The count is kept under KEY_AOPEN_LOG in the
 * FILE_OPEN_LOG SharedPrefsDao store as an SViewOpenLog of app version and times opened. Most
 * tests seed that log, open a file through open, and then read the log and the next activity the
 * app started. A stored 4 for the running version becomes 5 and starts a market view, while a
 * stored 5 becomes 6 and starts nothing. A log of another version is replaced by one for this
 * version with count 1, and a file that fails to load still counts. The setup registers one store
 * activity so that a market intent can resolve.
 */
package ht.sview.sview2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import ht.sv2dbase.views.SView2D;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.bean.SViewOpenLog;
import ht.sview.util.SharedPrefsDao;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Opening drawings counts the opens of an app version; the fifth open of the same version asks
 * for a rating in the app store. A file that is not a drawing is tried once and leaves the screen
 * without layouts or layers.
 */
@RunWith(RobolectricTestRunner.class)
public class SView2DOpenCountTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Application app;
	private SharedPrefsDao store;
	private int version;

	@Before
	public void oneMarketInstalled() {
		app = RuntimeEnvironment.getApplication();
		// A second SharedPrefsDao on the same store name reads the count, and the running version
		// code is taken for seeding logs.
		store = new SharedPrefsDao(app, "FILE_OPEN_LOG");
		version = SApplication.instance.getVersionCode(SApplication.instance);
		ResolveInfo market = new ResolveInfo();
		market.activityInfo = new ActivityInfo();
		market.activityInfo.packageName = "com.example.market";
		market.activityInfo.name = "Store";
		// One resolvable activity is registered for a market view intent on this app's package, so
		// a rating request has a target whose package the test can check.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?netID=" + app.getPackageName())), market);
	}

	/** Opens a drawing as the home lists do and returns the view once the loader thread is done. */
	private SView2D open(String name, String content) throws Exception {
		File file = SView2DActivityTest.write(folder.getRoot(), name, content);
		Intent intent = new Intent(app, SView2DActivity.class);
		// The path is carried as the intent's data under ACTION_SEND.
		intent.setAction(Intent.ACTION_SEND);
		intent.setData(Uri.parse(file.getPath()));
		SView2DActivity activity = Robolectric.buildActivity(SView2DActivity.class, intent).setup().get();
		SView2D view = (SView2D) activity.findViewById(R.id.sview_sview2d);
		SView2DActivityTest.awaitModel(view);
		// After the model arrives, the helper polls up to 50 times at 20 ms, about 1 s, for a log
		// to be stored, and it returns either way.
		for (int i = 0; i < 50 && !countIsStored(); i++) {
			Thread.sleep(20);
		}
		return view;
	}

	private boolean countIsStored() {
		// Any stored log counts, so a log seeded before open already makes this true and the wait
		// in open ends at once.
		return store.getObject("KEY_AOPEN_LOG", SViewOpenLog.class) != null;
	}

	private Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void fifthOpenOfAVersionAsksForARating() throws Exception {
		store.putObject("KEY_AOPEN_LOG", new SViewOpenLog(version, 4));
		open("plan.dxf", SView2DActivityTest.DXF);
		// The seeded log ends the wait in open at once, so a further 100 ms pause comes before the
		// started activity and the count are read.
		Thread.sleep(100);
		Intent rate = nextStarted();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// The rating opens the market details page for this app's package and is aimed at the one
		// registered store.
		assertEquals("market://details?id=" + app.getPackageName(), rate.getDataString());
		assertEquals("com.example.market", rate.getPackage());
		assertEquals(5, ((SViewOpenLog) store.getObject("KEY_AOPEN_LOG", SViewOpenLog.class)).getTime());
	}

	@Test
	public void onlyTheFifthOpenOfTheSameVersionAsks() throws Exception {
		store.putObject("KEY_AOPEN_LOG", new SViewOpenLog(version, 5));
		open("plan.dxf", SView2DActivityTest.DXF);
		Thread.sleep(100);
		// A stored 5 goes to 6 and starts nothing.
		assertNull(nextStarted());
		assertEquals(6, ((SViewOpenLog) store.getObject("KEY_AOPEN_LOG", SViewOpenLog.class)).getTime());

		// another version starts counting again
		store.putObject("KEY_AOPEN_LOG", new SViewOpenLog(version + 1, 4));
		open("plan2.dxf", SView2DActivityTest.DXF);
		Thread.sleep(100);
		assertNull(nextStarted());
		SViewOpenLog log = (SViewOpenLog) store.getObject("KEY_AOPEN_LOG", SViewOpenLog.class);
		// The other version's log is replaced: its version becomes the running one and the count
		// restarts at 1, so its stored 4 does not lead to a rating.
		assertEquals(version, log.getVersion());
		assertEquals(1, log.getTime());
	}

	@Test
	public void aFileThatIsNotADrawingOpensNothing() throws Exception {
		SView2D view = open("scan.dwg", "not a drawing");
		// The load fails, yet the model exists with no layouts or layers, and the open is still
		// counted once.
		assertNull(view.getModel().getLayouts());
		assertNull(view.getModel().getLayers());
		assertEquals(1, ((SViewOpenLog) store.getObject("KEY_AOPEN_LOG", SViewOpenLog.class)).getTime());
	}

	@Test
	public void fileMacroOpensADrawingThatClosesWhenCovered() throws Exception {
		File file = SView2DActivityTest.write(folder.getRoot(), "plan.dxf", SView2DActivityTest.DXF);
		android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		ht.svbase.views.SView sView = new ht.svbase.views.SView(host);

		// Loading a .dxf through FileMacro starts SView2DActivity from the host activity.
		new ht.sview.macro.FileMacro(sView).loadModelFromUri(sView, Uri.fromFile(file));
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(SView2DActivity.class.getName(), intent.getComponent().getClassName());

		org.robolectric.android.controller.ActivityController<SView2DActivity> controller =
				Robolectric.buildActivity(SView2DActivity.class, intent).setup();
		SView2DActivity activity = controller.get();
		SView2D view = (SView2D) activity.findViewById(R.id.sview_sview2d);
		SView2DActivityTest.awaitModel(view);
		assertEquals("SView - plan.dxf", activity.getTitleBar().titleText.getText().toString());
		assertEquals(file.getPath(), view.getModlePath());

		// Pausing and stopping the screen is enough to make it finish.
		controller.pause().stop();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void onlyDwgAndDxfAreDrawings() {
		// A drawing name must end in .dwg or .dxf in any case; a dot in a folder name does not
		// matter, a .svl after .dwg is refused, and a bare dxf is refused.
		assertTrue(SView2DFrame.isSupportedFile("plan.DWG"));
		assertTrue(SView2DFrame.isSupportedFile("/sdcard/a.b/plan.dxf"));
		assertEquals(false, SView2DFrame.isSupportedFile("plan.dwg.svl"));
		assertEquals(false, SView2DFrame.isSupportedFile("dxf"));
	}
}
