package ht.sview.quicktransfer;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import ht.sview.ASViewActivity;
import ht.sview.R;
import ht.sview.SApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.URL;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Wi-Fi share: the model's folder is served on port 8080 (NanoHTTPD) while the screen is shown,
 * with a QR code of the link (WifiShareActivity, opened by the model detail screen).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
public class WifiShareTest {

    @Test
    public void modelIsServedWhileTheScreenIsShownAndItsQrCodeNamesTheLink() throws Exception {
        byte[] data = ("wifi model " + System.nanoTime()).getBytes("UTF-8");
        File model = QuickTransferTest.modelWithPreview("wifi" + System.nanoTime() % 100000 + ".svlx", data);
        Intent intent = new Intent(SApplication.getInstance(), WifiShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("filePath", model.getAbsolutePath());
        intent.putExtras(bundle);
        ActivityController<WifiShareActivity> controller = Robolectric.buildActivity(WifiShareActivity.class, intent).setup();
        // Downloads go through loopback, while the QR code may name another host, so only the
        // ":8080/name" suffix of its URL is compared.
        URL local = new URL("http://127.0.0.1:8080/" + model.getName());
        try {
            ImageView qr = (ImageView) controller.get().findViewById(R.id.iv_qrcode);
            JSONObject code = new JSONObject(QuickTransferTest.decodeQr(((BitmapDrawable) qr.getDrawable()).getBitmap()));
            assertEquals("WifiShare", code.getString("type"));
            assertTrue(code.getString("url"), code.getString("url").endsWith(":8080/" + model.getName()));
            try (InputStream in = local.openStream()) {
                assertArrayEquals(data, in.readAllBytes());
            }
        } finally {
            // pause, stop and destroy run in lifecycle order, and the check below expects the port
            // to be closed afterwards.
            controller.pause().stop().destroy();
        }
        // Reaching fail means a connection opened; ConnectException is the expected outcome and is
        // swallowed.
        try (InputStream in = local.openStream()) {
            fail("still served after the screen left");
        } catch (ConnectException expected) {
        }
    }

    @Test
    public void aModelWithNoDownloadRecordIsPackedAndServedUnderItsNameWithASpace() throws Exception {
        ASViewActivity.instance = null; // no viewer open: the model file alone is packed
        File model = QuickTransferTest.modelWithPreview("wifi model " + System.nanoTime() % 100000 + ".stl",
                "solid a\nendsolid a\n".getBytes("UTF-8"));
        Intent intent = new Intent(SApplication.getInstance(), WifiShareActivity.class);
        intent.putExtra("filePath", model.getAbsolutePath());
        ActivityController<WifiShareActivity> controller = Robolectric.buildActivity(WifiShareActivity.class, intent).setup();
        try {
            ImageView qr = (ImageView) controller.get().findViewById(R.id.iv_qrcode);
            String url = new JSONObject(QuickTransferTest.decodeQr(((BitmapDrawable) qr.getDrawable()).getBitmap())).getString("url");
            // Uri.encode turns the space into %20, so "wifi model 123.stl" is served as
            // wifi%20model%20123.stl.svp.
            String name = Uri.encode(model.getName() + ".svp");
            assertTrue(url, url.endsWith(":8080/" + name));
            // The served file is read as a zip, and only the name of its first entry is checked.
            try (ZipInputStream in = new ZipInputStream(new URL("http://127.0.0.1:8080/" + name).openStream())) {
                assertEquals(model.getName(), in.getNextEntry().getName());
            }
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
