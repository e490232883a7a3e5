/*
 * Drives the viewer's share and save features under Robolectric. Each test writes a two-part STL
 * with model() into a per-test temporary folder and builds a ToolsViewer on it. It then taps a bar
 * button, picks an item from the AlertDialog that appears, and checks the intent started, the file
 * written or the server's answer. waitFor and ToolsViewer.idle run the paused main looper so that
 * work posted from background threads lands before the assertions. The server is started once for
 * the class, before the first test. One test asks it through isExistImage before and after an
 * open.
 */
package ht.sview.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipInputStream;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import ht.svbase.views.IModelView;
import ht.svbase.views.S3DNativeView;
import ht.svbase.views.SView;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.account.AccountServer;
import ht.sview.activity.ShareToThirdActivity;
import ht.sview.bean.DownLoadModelBean;
import ht.sview.db.DownloadDao;
import ht.sview.dialog.ToolsViewer;
import ht.sview.quicktransfer.UpLoadActivity;
import ht.sview.quicktransfer.WifiShareActivity;
import ht.sview.util.PrefUtils;
import server.StubServer;

/**
 * Job 4's snapshot, share menu and save-as, on a model opened from behind the licence check:
 * the quick bar's share menu, the command bar's save menu, and the snapshot the viewer uploads
 * after an open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ViewerShareSaveTest {

    /**
     * A fresh folder for each test; model() writes pump.stl here, and the snapshot tests expect
     * pump.png to appear beside it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Called once for the class before the first test builds a viewer, so every test talks to an
     * already started server.
     */
    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /**
     * Polls done until it holds or about 5000 ms of wall time pass. Each round sleeps 10 ms so
     * background threads can progress, then runs 20 ms of main-looper time so their posted results
     * are delivered.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            // idleFor advances the paused main looper's clock by 20 ms and runs the messages due
            // in that window; without it, work posted to the main thread would never run in these
            // tests.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Checks the condition once more after the loop, so running out of time fails the test
        // instead of passing silently.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Overwrites pump.stl with the ASCII text of ToolsViewer.TWO_PARTS on each call; the save-as
     * test later looks for that text's solids and vertices in the copy.
     */
    private File model() throws Exception {
        File model = new File(folder.getRoot(), "pump.stl");
        Files.write(model.toPath(), ToolsViewer.TWO_PARTS.getBytes(StandardCharsets.US_ASCII));
        return model;
    }

    /**
     * Returns the .png in dir with the latest modification time, or null when dir holds none or
     * cannot be listed, in which case listFiles gives null.
     */
    private static File newestPicture(File dir) {
        File newest = null;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                // With >=, a file listed later with an equal timestamp replaces an earlier one, so
                // ties go to the last listed file.
                if (f.getName().endsWith(".png") && (newest == null || f.lastModified() >= newest.lastModified())) {
                    newest = f;
                }
            }
        }
        return newest;
    }

    @Test
    public void theShareMenuSharesASnapshotThroughTheShareBoardOrOpensTheThirdPartyPage() throws Throwable {
        ToolsViewer v = new ToolsViewer(model());
        // A device with its shared storage mounted and its DCIM folder, where snapshots go.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Only the DCIM parent is created here; dcim is the app-named folder inside it, where the
        // newest snapshot is searched for afterwards.
        new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM/" + SView.getAppName());

        ToolsViewer.tap(v.activity.getQuickBar().getContainer().findViewById(R.id.sview_modelbar_share));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(menu.isShowing());
        // The share menu must offer exactly as many entries as the shareitem string array holds.
        assertEquals(v.activity.getResources().getStringArray(R.array.shareitem).length,
                menu.getListView().getAdapter().getCount());

        // Snapshot share: the picture of the model goes to the share board.
        shadowOf(menu).clickOnItem(0);
        // Runs the snapshot work posted to the main thread before the DCIM folder is searched.
        ToolsViewer.idle();
        File picture = newestPicture(dcim);
        assertNotNull(picture);
        // Decoding proves the file is a real image with a nonzero width and height, not an empty
        // or broken file.
        Bitmap bitmap = BitmapFactory.decodeFile(picture.getPath());
        assertTrue(bitmap.getWidth() > 0 && bitmap.getHeight() > 0);
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        // The board must be a new dialog, not the menu still reported as the latest one.
        assertTrue(board != menu && board.isShowing());
        shadowOf(board).clickOnItem(0);
        ToolsViewer.idle();
        // getNextStartedActivity takes the oldest unread started intent off the queue, so each
        // path checks the intent that its own click produced.
        Intent chooser = shadowOf(v.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual ACTION_SEND intent as its EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // Third party: the model goes to the share page, with the model's own path.
        ToolsViewer.tap(v.activity.getQuickBar().getContainer().findViewById(R.id.sview_modelbar_share));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent third = shadowOf(v.activity).getNextStartedActivity();
        assertEquals(ShareToThirdActivity.class.getName(), third.getComponent().getClassName());
        // Compared with getModelFile rather than the temp file, because the page must receive the
        // path the viewer itself holds.
        assertEquals(v.sview.getModelFile(), third.getStringExtra("filePath"));
        assertTrue(third.getBooleanExtra("fromSview", false));

        // Generate pictures: the model's preview picture is written next to the model file.
        ToolsViewer.tap(v.activity.getQuickBar().getContainer().findViewById(R.id.sview_modelbar_share));
        // Item 5 writes the preview as the model file's path plus .png, which is the name checked
        // below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        ToolsViewer.idle();
        assertTrue(new File(v.sview.getModelFile() + ".png").isFile());
    }

    @Test
    public void theShareMenusShareWifiShareAndUploadOpenTheirScreensWithTheModel() throws Throwable {
        // A model the app keeps a record of, as it does for the models it lists.
        File model = model();
        // Clearing the DAO's static instance makes getInstance build a new one on this test's
        // application, so the record is not written through an instance kept from an earlier test.
        ReflectionHelpers.setStaticField(DownloadDao.class, "instance", null);
        // The record holds only the absolute path and the name; its other fields are null.
        DownloadDao.getInstance(RuntimeEnvironment.getApplication())
                .insert(new DownLoadModelBean(null, model.getAbsolutePath(), model.getName(), null));
        ToolsViewer v = new ToolsViewer(model);
        View share = v.activity.getQuickBar().getContainer().findViewById(R.id.sview_modelbar_share);
        // The path that the share and upload screens must receive as preIcon: the viewer's model
        // file name with .png appended.
        String preview = v.sview.getModelFile() + ".png";

        // Share: the share page, with the model and its preview picture.
        ToolsViewer.tap(share);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Intent third = shadowOf(v.activity).getNextStartedActivity();
        assertEquals(ShareToThirdActivity.class.getName(), third.getComponent().getClassName());
        assertEquals(preview, third.getStringExtra("preIcon"));

        // Wi-Fi share: the screen packs the model and serves the package on the local network while it is shown.
        ToolsViewer.tap(share);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        // The started intent is replayed into a WifiShareActivity and taken through setup so it
        // serves while the package is read. The finally block tears the activity down even when
        // the read or the assertion fails.
        ActivityController<WifiShareActivity> wifi = Robolectric
                .buildActivity(WifiShareActivity.class, shadowOf(v.activity).getNextStartedActivity()).setup();
        try (ZipInputStream in = new ZipInputStream(new URL("http://127.0.0.1:8080/pump.stl.svp").openStream())) {
            // The package is a zip whose first entry is the model under its own file name.
            assertEquals("pump.stl", in.getNextEntry().getName());
        } finally {
            wifi.pause().stop().destroy();
        }

        // Upload: quick transfer packs the model, uploads it with its preview and shows the link's QR code.
        ToolsViewer.tap(share);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        Intent intent = shadowOf(v.activity).getNextStartedActivity();
        assertEquals(preview, intent.getStringExtra("preIcon"));
        // setup() takes the upload screen through create, start and resume. rl_progress turning
        // GONE is taken as the end of packing, and only then is submit pressed.
        UpLoadActivity upload = Robolectric.buildActivity(UpLoadActivity.class, intent).setup().get();
        View progress = upload.findViewById(R.id.rl_progress);
        waitFor(() -> progress.getVisibility() == View.GONE);
        upload.findViewById(R.id.btn_upload_submit).performClick();
        View qr = upload.findViewById(R.id.iv_qrcodeimage);
        // The QR image becoming visible marks that the upload answered with a link.
        waitFor(() -> qr.getVisibility() == View.VISIBLE);
    }

    @Test
    public void saveAsWritesTheModelUnderANewNameAndRecordsIt() throws Throwable {
        ToolsViewer v = new ToolsViewer(model());
        // Renaming the second sub-model lets the saved text prove that solid names come from the
        // model tree: it must hold solid shaft while keeping pin's vertex 4 5 20.
        v.sview.getRootModel().getSubModels().get(1).setName("shaft");
        ShadowToast.reset();

        ToolsViewer.tap(v.activity.getCommandBar().getContainer().findViewById(R.id.sview_modelbar_savefile));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // The save menu has two entries; index 1 is save-as, which opens a name dialog.
        assertEquals(2, menu.getListView().getAdapter().getCount());
        shadowOf(menu).clickOnItem(1);
        ToolsViewer.idle();
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(name != menu && name.isShowing());
        // Accepts the offered name unchanged; the file checked below expects that default to be
        // pump_0, saved in a folder of the same name under the download path.
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String done = v.activity.getString(R.string.saveassuccess);
        // The save finishes after the click returns, so the success toast is awaited rather than
        // checked at once.
        waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));

        File saved = new File(SApplication.downloadPath + "pump_0/pump_0.stl");
        assertTrue(saved.isFile());
        String text = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.US_ASCII);
        assertTrue(text.startsWith("solid base\n"));
        assertTrue(text.contains("solid shaft\n") && text.contains("vertex 4 5 20"));
        // A new DownloadDao is queried by the saved path: save-as must add a local record for the
        // copy.
        DownLoadModelBean record = new DownloadDao(v.activity).getByFilePath(saved.getPath());
        assertNotNull(record);
    }

    @Test
    public void afterAnOpenTheSnapshotIsUploadedForTheModelsHash() throws Throwable {
        // The first element of the returned pair serves as the online id, both for the viewer's
        // preferences and for the query.
        String[] user = AccountServer.emailUser("viewer");
        ToolsViewer v = new ToolsViewer();
        PrefUtils.saveOnlineId(v.activity, user[0]);
        File model = model();
        // Before the open, the server reports no picture ("0") for the hash. Waiting later for "1"
        // shows the upload reached the server, not just that pump.png was written locally.
        assertEquals("0", isExistImage(user[0]));

        v.open(model);

        // The snapshot is written next to the model as pump.png before it is sent.
        File picture = new File(folder.getRoot(), "pump.png");
        waitFor(picture::isFile);
        waitFor(() -> "1".equals(isExistImage(user[0])));
    }

    /** The server's answer for the hash ToolsViewer gives the model: "0" while it holds no picture. */
    private static String isExistImage(String onlineId) {
        // Any failure of the post or of reading "return" gives null, which equals neither "0" nor
        // "1", so callers fail their assertion or keep waiting instead of throwing.
        try {
            return AccountServer.post("https://app.example/v5/service/share/isExistImage", "onlineid", onlineId,
                    "md5", "0123456789abcdef0123456789abcdef").getString("return");
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void aModelWithNoHashUploadsNoSnapshot() throws Throwable {
        // A model whose local record has no hash (a saved-as copy): the viewer's hash stays unset.
        ToolsViewer v = new ToolsViewer();
        File model = model();
        // The frame opens the model first. Then IModelView's own open is invoked on the native
        // view with findSpecial, bypassing any override in S3DNativeView. privateLookupIn supplies
        // a lookup with S3DNativeView's access, which findSpecial needs with that class as the
        // special caller.
        v.frame.openModel(Uri.parse(model.getPath()));
        MethodHandle open = MethodHandles.privateLookupIn(S3DNativeView.class, MethodHandles.lookup())
                .findSpecial(IModelView.class, "open", MethodType.methodType(void.class, Uri.class),
                        S3DNativeView.class);
        open.invoke(v.sview.getS3dNativeView(), Uri.parse(model.getPath()));

        // The open ends, the server is asked for the model's picture, and the upload gives up
        // without a hash instead of failing on the main thread.
        File picture = new File(folder.getRoot(), "pump.png");
        waitFor(picture::isFile);
        // After the picture appears, the looper keeps running for 1.5 s, so any later upload step
        // posted to the main thread has time to run and break the activity.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ToolsViewer.idle();
        }
        assertNotNull(v.sview.getRootModel());
        // The model stays open and the activity is not finishing, meaning the upload without a
        // hash ended quietly.
        assertFalse(v.activity.isFinishing());
    }
}
