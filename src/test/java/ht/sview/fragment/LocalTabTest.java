/*
 * Drives the home screen's local tab and the model detail screen under Robolectric, with a stub
 * server standing in for the cloud service. Before each test, freshProcess clears the app's
 * singleton instances and resets static folder paths and list modes, then runs the launch counting
 * that copies the sample models. Helpers build the home screen and drain the screens it starts by
 * itself, switch the pager to the sample page 0 or the download page 1, wait for the first row to
 * bind, and open a row's detail screen from the intent the home screen started. The detail
 * screen's actions are reached by their child index in ll_controller (1 upload, 2 share, 4 rename,
 * 5 delete), so that order is part of what is tested.
 */
package ht.sview.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.account.HomeActivity;
import ht.sview.activity.ModelDetailActivity;
import ht.sview.activity.UpLoadedListActivity;
import ht.sview.bean.DownLoadModelBean;
import ht.sview.db.DownloadDao;
import ht.sview.db.FileTransferDbManager;
import ht.sview.util.CacheManager;
import ht.sview.util.PrefUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.StubServer;

import static ht.sview.account.AccountServer.waitFor;
import static ht.sview.account.AccountServer.signedInPhoneUser;
import static ht.sview.account.AccountServer.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Local tab: page 0 lists the sample models copied on the first launch, page 1 the downloaded
 * ones, as a grid or a list; the tab's search finds downloaded models; a model's detail screen
 * renames, deletes, and uploads it (tagged) to the user's cloud space.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LocalTabTest {

    /**
     * Shared by every test in the class; it is started once, before any test runs.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
        // Prints exceptions that reach the default handler, so a failure on a background thread
        // shows in the test output.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
    }

    /**
     * Each test is a fresh install with its own storage; the app's process-wide statics are set
     * the way a new process sets them when its classes load.
     */
    @Before
    public void freshProcess() {
        // Nulling the singleton fields makes the next getInstance build a new instance bound to
        // this test's storage instead of the previous test's.
        ReflectionHelpers.setStaticField(DownloadDao.class, "instance", null);
        ReflectionHelpers.setStaticField(CacheManager.class, "instance", null);
        ReflectionHelpers.setStaticField(FileTransferDbManager.class, "instance", null);
        ReflectionHelpers.setStaticField(LocalFileFragment.class, "downloadDir", SApplication.workingPath + "sample/download");
        ReflectionHelpers.setStaticField(LocalFileFragment2.class, "sampleDir", SApplication.workingPath + "sample");
        // Both list-mode flags are static, so a test that toggled the layout would otherwise leave
        // the next test starting in list mode.
        LocalFileFragment.isListMode = false;
        LocalFileFragment2.listMode = false;
        SApplication.getInstance().checkLaunchCount(); // as the splash screen does on start
    }

    private static HomeActivity home() {
        // setup runs the activity through create, start and resume; idling the main looper then
        // runs what those callbacks posted.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Each getNextStartedActivity call removes one intent from the queue, so the empty loop
        // drains them all and later calls see only intents the test itself causes.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the screens the home screen opens on its own start (sign-in)
        }
        return home;
    }

    private static RecyclerView page(HomeActivity home, int index) throws InterruptedException {
        LocalMainFragment local = (LocalMainFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_container);
        local.viewPager.setCurrentItem(index);
        // Index 0 is the grid fragment and 1 the list fragment; the fragment's view exists only
        // once the pager has created that page.
        waitFor(() -> (index == 0 ? local.gridFragment : local.listFragment).getView() != null);
        final RecyclerView list = (RecyclerView) (index == 0 ? local.gridFragment : local.listFragment).getView().findViewById(R.id.local_rv);
        // Waits until the adapter has rows and position 0 is bound, so callers can reach view
        // holders right away.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0
                && list.findViewHolderForAdapterPosition(0) != null);
        return list;
    }

    /**
     * Depth-first search that returns the first TextView whose whole text equals the given text,
     * or null when none matches.
     */
    private static TextView textView(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static ModelDetailActivity detailOf(HomeActivity home, RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.local_rl_detail).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        // The click must start ModelDetailActivity; the test then builds that activity from the
        // same intent, extras included.
        assertEquals(ModelDetailActivity.class.getName(), detail.getComponent().getClassName());
        return Robolectric.buildActivity(ModelDetailActivity.class, detail).setup().get();
    }

    @Test
    public void sampleModelIsListedItsDetailRenamesItButDoesNotDeleteIt() throws Exception {
        HomeActivity home = home();
        RecyclerView list = page(home, 0);
        // An empty snapshot file next to the sample gives the detail screen a second related file
        // to list.
        Files.write(new File(SApplication.samplePath, "basic_solids.stl.png").toPath(), new byte[0]); // its snapshot
        ModelDetailActivity detail = detailOf(home, list, 0);
        String path = detail.getIntent().getStringExtra("modelPath");
        assertTrue(path, new File(path).exists());
        // the related files (the model and its snapshot): a scroll recycles the first row for the second name
        ListView files = (ListView) detail.findViewById(R.id.describe_modelfilelist);
        View first = files.getAdapter().getView(0, null, files);
        TextView second = (TextView) files.getAdapter().getView(1, null, files).findViewById(R.id.tv_item);
        // Passing the first row back as the convert view for position 1 checks that the adapter
        // rebinds a recycled row with the second file's name.
        files.getAdapter().getView(1, first, files);
        assertEquals(second.getText().toString(), ((TextView) first.findViewById(R.id.tv_item)).getText().toString());
        LinearLayout controls = (LinearLayout) detail.findViewById(R.id.ll_controller);

        controls.getChildAt(4).performClick();
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) rename.findViewById(R.id.alert_dialog_edit_content_tv)).setText("my sample");
        rename.findViewById(R.id.alert_dialog_ok_btn).performClick();
        // Rename stores the new name as the download record's nickname, keyed by file path.
        assertEquals("my sample", DownloadDao.getInstance(detail).getByFilePath(path).file_nickname);

        controls.getChildAt(5).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alert_dialog_ok_btn).performClick();
        // Deleting a sample is refused: the warning toast shows, the file stays, and the detail
        // screen remains open.
        assertEquals(detail.getString(R.string.myfile_delete_warn), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(path).exists());
        assertFalse(detail.isFinishing());
    }

    @Test
    public void downloadedModelIsFoundBySearchOpenedAndDeleted() throws Exception {
        File dir = new File(SApplication.downloadPath, "gearbox");
        dir.mkdirs();
        File model = new File(dir, "gearbox.stl");
        Files.write(model.toPath(), "solid gearbox\nendsolid".getBytes("UTF-8"));
        // as the net library records a model it has downloaded
        DownLoadModelBean record = new DownLoadModelBean("net-1", model.getAbsolutePath(), "gearbox.stl", "md5");
        record.source = DownLoadModelBean.resourceCloud;
        DownloadDao.getInstance(SApplication.getInstance()).insert(record);
        HomeActivity home = home();
        RecyclerView list = page(home, 1);
        LocalMainFragment local = (LocalMainFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_container);
        EditText key = (EditText) local.listFragment.getView().findViewById(R.id.searchView).findViewById(R.id.edit_key);

        // An empty search key only raises the no_key toast.
        key.setText("");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(home.getString(R.string.no_key), ShadowToast.getTextOfLatestToast());

        Intent viewer = openFoundGearbox(home, list, key);
        assertEquals(ht.sview.ASViewActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer is opened with the model's absolute path as its intent data.
        assertEquals(model.getAbsolutePath(), viewer.getData().toString());

        ModelDetailActivity detail = detailOf(home, list, 1);
        ((LinearLayout) detail.findViewById(R.id.ll_controller)).getChildAt(5).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alert_dialog_ok_btn).performClick();
        // Deleting a downloaded model closes the detail screen and removes both the file and its
        // download record.
        assertTrue(detail.isFinishing());
        assertFalse(model.exists());
        assertNull(DownloadDao.getInstance(detail).getByFilePath(model.getAbsolutePath()));

        // a model whose name only begins with its folder's name shares the folder: only the model goes
        File shared = new File(SApplication.downloadPath, "gear");
        shared.mkdirs();
        File other = new File(shared, "gear.stl");
        Files.write(other.toPath(), "solid gear\nendsolid".getBytes("UTF-8"));
        // gearbox.stl now lives in the "gear" folder next to gear.stl.
        model = new File(shared, "gearbox.stl");
        Files.write(model.toPath(), "solid gearbox\nendsolid".getBytes("UTF-8"));
        detail = Robolectric.buildActivity(ModelDetailActivity.class,
                new Intent(home, ModelDetailActivity.class).putExtra("modelPath", model.getAbsolutePath())).setup().get();
        ((LinearLayout) detail.findViewById(R.id.ll_controller)).getChildAt(5).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alert_dialog_ok_btn).performClick();
        assertFalse(model.exists());
        // Only the chosen model is deleted; the folder and the other model in it remain.
        assertTrue(other.exists());
    }

    /** Searches the local tab for "gear" and opens the model it finds, as a user taps its row. */
    private static Intent openFoundGearbox(HomeActivity home, RecyclerView list, EditText key) throws Exception {
        key.setText("gear");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // After the search the test expects exactly two items, with the found model at position 1.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_local_container).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void modelDetailUploadsTheTaggedModelToTheCloudSpaceAndUploadHistoryListsIt() throws Exception {
        // Gives the stub server a "Material" label with the value "steel" for the tag dialog to
        // offer.
        server.addLabel("Material", "steel");
        String onlineId = signedInPhoneUser();
        // Storing the online ID marks the app as signed in before the home screen is built.
        PrefUtils.saveOnlineId(SApplication.getInstance(), onlineId);
        HomeActivity home = home();
        ModelDetailActivity detail = detailOf(home, page(home, 0), 0);
        String path = detail.getIntent().getStringExtra("modelPath");

        ((LinearLayout) detail.findViewById(R.id.ll_controller)).getChildAt(1).performClick();
        AlertDialog tags = ShadowAlertDialog.getLatestAlertDialog();
        // The tags load asynchronously, so the test waits for the "steel" entry before tapping it.
        waitFor(() -> textView(tags.findViewById(R.id.tags_ll_root), "steel") != null);
        textView(tags.findViewById(R.id.tags_ll_root), "steel").performClick();
        tags.findViewById(R.id.tags_tv_sure).performClick();
        String name = new File(path).getName();
        final String[] files = new String[1];
        // The upload runs in the background; the test polls the user's space listing until a file
        // with the model's name appears, keeping the last listing for the assertions.
        waitFor(() -> {
            try {
                files[0] = post("https://server.example/v5/service/userspace/files", "onlineid", onlineId,
                        "parentfolderid", "0", "orderby", "0", "ordertype", "1").getJSONArray("files").toString();
                return files[0].contains(name);
            } catch (Exception e) {
                return false;
            }
        });
        // The uploaded file must carry the chosen tag.
        assertTrue(files[0], files[0].contains("\"name\":\"steel\""));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().equals(detail.getString(R.string.upload_succcess)));

        home.findViewById(R.id.tab_mine).performClick();
        // The mine tab is ready once its upload history item exists and the signed-in phone number
        // has been stored.
        waitFor(() -> home.findViewById(R.id.si_upload_history) != null
                && !android.text.TextUtils.isEmpty(PrefUtils.getPhone(home)));
        // Drains whatever the mine tab started, so the next intent read is the history screen.
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        home.findViewById(R.id.si_upload_history).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(UpLoadedListActivity.class.getName(), opened.getComponent().getClassName());
        UpLoadedListActivity history = Robolectric.buildActivity(UpLoadedListActivity.class, opened).setup().get();
        ListView uploaded = (ListView) history.findViewById(R.id.listView);
        // The one model uploaded above is the only row in the upload history.
        assertEquals(1, uploaded.getAdapter().getCount());
    }

    /** A model outside the app's folder opens after the storage request, which carries its row; the scan, asked for next, carries none. */
    @Test
    public void scanOpensAfterAModelOutsideTheAppWasOpened() throws Exception {
        // With storage and camera already granted, neither the model open nor the scan stops for a
        // permission request.
        shadowOf(SApplication.getInstance()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA);
        // The model lies in the app's files directory, outside the sample and download folders.
        File model = new File(SApplication.getInstance().getFilesDir(), "gearbox.stl");
        Files.write(model.toPath(), "solid gearbox\nendsolid".getBytes("UTF-8"));
        DownloadDao.getInstance(SApplication.getInstance()).insert(new DownLoadModelBean("net-1", model.getAbsolutePath(), "gearbox.stl", "md5"));
        PrefUtils.saveOnlineId(SApplication.getInstance(), signedInPhoneUser());
        HomeActivity home = home();
        LocalMainFragment local = (LocalMainFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_container);
        EditText key = (EditText) local.listFragment.getView().findViewById(R.id.searchView).findViewById(R.id.edit_key);
        // Opening the model found by search must hand its absolute path to the viewer before the
        // scan is tried.
        assertEquals(model.getAbsolutePath(), openFoundGearbox(home, page(home, 1), key).getData().toString());

        home.findViewById(R.id.tab_mine).performClick();
        waitFor(() -> home.findViewById(R.id.si_myscan) != null && !android.text.TextUtils.isEmpty(PrefUtils.getPhone(home)));
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        home.findViewById(R.id.si_myscan).performClick();
        // The scan item opens the QR capture screen.
        assertEquals(ht.sview.qrcode.CaptureActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sharingFromTheDetailAsksASignedOutUserToSignIn() throws Exception {
        HomeActivity home = home();
        ModelDetailActivity detail = detailOf(home, page(home, 0), 0);

        ((LinearLayout) detail.findViewById(R.id.ll_controller)).getChildAt(2).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alert_dialog_ok_btn).performClick();

        // No online ID was saved in this test, so the confirmed share sends the user to the login
        // screen.
        Intent login = shadowOf(detail).getNextStartedActivity();
        assertEquals(ht.sview.account.LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void sortButtonSwitchesTheSamplesBetweenGridAndList() throws Exception {
        HomeActivity home = home();
        RecyclerView list = page(home, 0);
        // The samples page starts as a grid because freshProcess cleared the list-mode flags.
        assertTrue(list.getLayoutManager() instanceof android.support.v7.widget.GridLayoutManager);

        // Each sort tap swaps the layout manager: grid to list, then back to grid.
        home.findViewById(R.id.topbar_sort).performClick();
        assertFalse(list.getLayoutManager() instanceof android.support.v7.widget.GridLayoutManager);
        home.findViewById(R.id.topbar_sort).performClick();
        assertTrue(list.getLayoutManager() instanceof android.support.v7.widget.GridLayoutManager);
    }
}
