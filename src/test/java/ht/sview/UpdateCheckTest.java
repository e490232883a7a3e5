/*
 * Checks that the app offers an update only when the stub server lists a build newer than the
 * running one. Each test first calls openHomeWith, which sets the server's offer, stores an online
 * id the server issued and builds HomeActivity, whose start runs the check. Because the answer
 * arrives on other threads, each test polls with AccountServer.waitFor for a dialog or toast. A
 * newer offer is followed from home's prompt through the settings download to an install intent; a
 * withdrawn offer should end in a failure toast, and an equal version code in a "latest" toast.
 */
package ht.sview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import ht.sview.account.AccountServer;
import ht.sview.account.HomeActivity;
import ht.sview.dialog.SettingActivity;
import ht.sview.util.PrefUtils;
import ht.sview.view.UpdateDialog;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The update check home starts (UpdateChecker): the update server's product list against the
 * running build's version code. A newer build is offered by home's prompt and by the settings,
 * whose "check update" downloads it and hands it to the installer; the running build is told it
 * is the latest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which the in-process server uses too
public class UpdateCheckTest {

    /**
     * Runs once, before any test, so the app's requests have a server to answer them.
     */
    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @AfterClass
    public static void offerNone() {
        // every signed-in home checks, so later tests get the server's empty list again
        StubServer.start().offerVersion(0, "", "");
    }

    /**
     * Read from the package manager for the app's own package, so every offer is relative to
     * whatever build the tests run as; a build of 12 is offered 13 as newer.
     */
    private static int versionCode() throws Exception {
        Context app = SApplication.getInstance();
        return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
    }

    /** Offers that build, signs a user in and opens home, which checks for an update. */
    private static void openHomeWith(int offered) throws Exception {
        // The file name and the address both carry the offered number, so 13 gives "SView-13.apk"
        // at .../SView-13.apk; the first test looks for that address in the prompt.
        StubServer.start().offerVersion(offered, "SView-" + offered + ".apk",
                "http://update-server.example/download/SView-" + offered + ".apk");
        // Saved before home is built, so home opens for a user the server really has signed in.
        PrefUtils.saveOnlineId(SApplication.getInstance(), AccountServer.signedInPhoneUser());
        // setup drives the activity to resumed, which starts the check, and returns without
        // waiting for its answer.
        Robolectric.buildActivity(HomeActivity.class).setup();
    }

    /**
     * Scans every dialog shown so far and skips closed prompts, which stay in that list; returns
     * null when none is open.
     */
    private static UpdateDialog shownUpdateDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof UpdateDialog && d.isShowing()) {
                return (UpdateDialog) d;
            }
        }
        return null;
    }

    @Test
    public void aNewerBuildIsPromptedOnHomeAndDownloadedFromTheSettings() throws Exception {
        int newer = versionCode() + 1;
        openHomeWith(newer);
        // Each of up to 200 rounds advances the main looper by 50 ms and sleeps 25 ms before the
        // final assert.
        AccountServer.waitFor(() -> shownUpdateDialog() != null);
        UpdateDialog prompt = shownUpdateDialog();
        String url = "http://update-server.example/download/SView-" + newer + ".apk";
        assertTrue(((TextView) prompt.findViewById(R.id.alert_dialog_tv_desc)).getText().toString().contains(url));
        prompt.findViewById(R.id.close).performClick();

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The settings show the offered version code as text, "13" for an offer of 13.
        assertEquals(String.valueOf(newer), ((TextView) settings.findViewById(R.id.tv_versionCode)).getText().toString());
        settings.findViewById(R.id.rl_update).performClick();
        shownUpdateDialog().findViewById(R.id.alertdialog_updateview_ok).performClick();
        // not on Wi-Fi, so the app asks first
        AlertDialog mobileData = ShadowAlertDialog.getLatestAlertDialog();
        mobileData.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The app saves the download under its own name built from the offered number, not the
        // server's "SView-13.apk".
        File apk = new File(SApplication.updateDir, "SView_测试下V" + newer + ".apk");
        // The download runs off the main thread, and the install intent is only started once it
        // has finished.
        AccountServer.waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent install = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Expects the offered file name and number joined by a space, e.g. "SView-13.apk 13", as
        // the saved bytes.
        assertEquals("SView-" + newer + ".apk " + newer, new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    @Test
    public void aDownloadTheServerRefusesEndsWithAMessage() throws Exception {
        openHomeWith(versionCode() + 1);
        AccountServer.waitFor(() -> shownUpdateDialog() != null);
        shownUpdateDialog().findViewById(R.id.close).performClick();
        // the build is withdrawn before it is fetched, so its address answers 404
        StubServer.start().offerVersion(0, "", "");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_update).performClick();
        shownUpdateDialog().findViewById(R.id.alertdialog_updateview_ok).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Taken straight after confirming mobile data, so that the progress dialog's dismissal can
        // be checked after the failure.
        Dialog progress = ShadowDialog.getLatestDialog();
        String failed = SApplication.getInstance().getString(R.string.net_access_fail);
        AccountServer.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!progress.isShowing());
    }

    @Test
    public void theRunningBuildIsToldItIsTheLatest() throws Exception {
        // Offering exactly the running code means no newer build exists.
        openHomeWith(versionCode());
        String latest = SApplication.getInstance().getString(R.string.soft_isnew);
        // the check's answer on home
        AccountServer.waitFor(() -> latest.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shownUpdateDialog());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The version field stays empty when nothing newer is offered.
        assertEquals("", ((TextView) settings.findViewById(R.id.tv_versionCode)).getText().toString());
        // Clears home's earlier toast, so the next assert sees only this click's answer.
        ShadowToast.reset();
        settings.findViewById(R.id.rl_update).performClick();
        // Asserted without waiting, so the settings check must answer within the click.
        assertEquals(latest, ShadowToast.getTextOfLatestToast());
        assertNull(shownUpdateDialog());
    }
}
