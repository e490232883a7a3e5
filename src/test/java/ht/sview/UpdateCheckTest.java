package ht.sview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import ht.sview.account.AccountServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The update check (UpdateChecker): the update server's product list against the running build's
 * version code; a newer build is offered in a dialog whose "update" queues its download.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which the in-process server uses too
public class UpdateCheckTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    private static int versionCode() throws Exception {
        Context app = SApplication.getInstance();
        return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
    }

    @Test
    public void aNewerBuildIsOfferedAndUpdateQueuesItsDownload() throws Exception {
        int current = versionCode();
        String url = "http://update-server.example/download/SView-" + (current + 1) + ".apk";
        StubServer.start().offerVersion(current + 1, "SView-" + (current + 1) + ".apk", url);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        new UpdateChecker(current, host).execute();
        AccountServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(host.getString(R.string.soft_update_title), shadowOf(offer).getTitle().toString());

        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) host.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        long id = host.getSharedPreferences("config", Context.MODE_PRIVATE).getLong("sviewdownid", -1);
        DownloadManager.Request request = downloads.getRequest(id);
        assertEquals(url, shadowOf(request).getUri().toString());
        assertEquals("SView-" + (current + 1) + ".apk", shadowOf(request).getTitle().toString());
    }

    @Test
    public void theRunningBuildIsToldItIsCurrent() throws Exception {
        int current = versionCode();
        StubServer.start().offerVersion(current, "SView-" + current + ".apk",
                "http://update-server.example/download/SView-" + current + ".apk");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        new UpdateChecker(current, host).execute();
        AccountServer.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(host.getString(R.string.soft_isnew), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
