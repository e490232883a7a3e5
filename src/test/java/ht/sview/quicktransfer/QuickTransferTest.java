/*
 * Uploads a model to StubServer through UpLoadActivity and reads the outcome back from the screen.
 * modelWithPreview writes the model under SApplication.samplePath, with a blue 32×32 PNG preview
 * beside it named after the model, and openUpload passes both paths to the screen. The first test
 * decodes the QR image with ZXing, downloads its link to compare bytes and checks the newest
 * history entry. The second deletes the model before submitting and expects the failure toast with
 * the QR image still hidden. WifiShareTest reuses modelWithPreview and decodeQr.
 */
package ht.sview.quicktransfer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.util.UploadHistoryStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Quick transfer: a model is uploaded to the transfer server and its download link shown as a QR
 * code (UpLoadActivity, opened by the model detail screen with the model and its preview).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class QuickTransferTest {

    @BeforeClass
    public static void startServer() {
        // One server serves every test in the class, so file names carry a nanoTime suffix to keep
        // uploads apart.
        StubServer.start();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
    }

    /**
     * Checks the condition first, then runs up to 200 rounds that each advance the main looper 20
     * ms and sleep 25 ms of real time, about 5 s in all. The final assert fails without a message
     * if the condition never held.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Writes a model and its preview picture beside it, as downloaded models are kept. */
    static File modelWithPreview(String name, byte[] data) throws Exception {
        // mkdirs does nothing when the folder already exists.
        File dir = new File(SApplication.samplePath);
        dir.mkdirs();
        File model = new File(dir, name);
        Files.write(model.toPath(), data);
        Bitmap preview = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        preview.eraseColor(Color.BLUE);
        // The preview name replaces everything from the last dot: "transfer90123.svlx" gives
        // "transfer90123.png". A name without a dot makes lastIndexOf return -1, and substring
        // then throws.
        try (FileOutputStream out = new FileOutputStream(new File(dir, name.substring(0, name.lastIndexOf('.')) + ".png"))) {
            preview.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return model;
    }

    /** Opens the upload screen the way ModelDetailActivity does (extras filePath and preIcon). */
    private static UpLoadActivity openUpload(File model) {
        Intent intent = new Intent(SApplication.getInstance(), UpLoadActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("filePath", model.getAbsolutePath());
        // replace swaps every ".svlx" in the path; in the paths used here it appears only as the
        // extension.
        intent.putExtra("preIcon", model.getAbsolutePath().replace(".svlx", ".png"));
        // preIcon was put directly as an extra while filePath travels in the bundle, and putExtras
        // merges the bundle into the same extras.
        intent.putExtras(bundle);
        return Robolectric.buildActivity(UpLoadActivity.class, intent).setup().get();
    }

    static String decodeQr(Bitmap bitmap) throws Exception {
        // getPixels fills ARGB ints row by row with a stride equal to the width, and
        // RGBLuminanceSource turns them into the luminance values the binarizer reads.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    @Test
    public void uploadedModelGetsAQrCodeOfItsDownloadLinkAndAHistoryEntry() throws Exception {
        // nanoTime makes the content unique, so the downloaded bytes cannot match an earlier
        // upload.
        byte[] data = ("svlx model " + System.nanoTime()).getBytes("UTF-8");
        // For example, a nanoTime of 1234567890123 gives the suffix 90123 and the name
        // transfer90123.svlx.
        File model = modelWithPreview("transfer" + System.nanoTime() % 100000 + ".svlx", data);
        UpLoadActivity upload = openUpload(model);
        ((EditText) upload.findViewById(R.id.et_fileinfo)).setText("for the workshop");

        upload.findViewById(R.id.btn_upload_submit).performClick();
        final ImageView qr = (ImageView) upload.findViewById(R.id.iv_qrcodeimage);
        waitFor(() -> qr.getVisibility() == View.VISIBLE);

        String link = decodeQr(((BitmapDrawable) qr.getDrawable()).getBitmap());
        // The link itself is the assertion message, so a failure shows what the QR code held.
        assertTrue(link, link.startsWith("https://transfer.example/quickpass/download/"));
        // Downloading the link shows that the server stored exactly the uploaded bytes.
        try (InputStream in = new URL(link).openStream()) {
            assertArrayEquals(data, in.readAllBytes());
        }
        List<UpLoadHistoryBean> history = UploadHistoryStore.loadHistory();
        // The store puts the newest upload first.
        UpLoadHistoryBean last = history.get(0);
        assertEquals(link, last.url);
        assertEquals(model.getAbsolutePath(), last.filePath);
        assertEquals("for the workshop", last.fileInfo);
    }

    @Test
    public void aReplyWithoutOkAndAnIdIsAFailedUpload() throws Exception {
        File model = modelWithPreview("refused" + System.nanoTime() % 100000 + ".svlx", new byte[]{1, 2, 3});
        UpLoadActivity upload = openUpload(model);
        // The transfer server refuses an upload without its model part.
        model.delete();

        upload.findViewById(R.id.btn_upload_submit).performClick();
        // Any toast ends the wait, and the next line checks that it is the failure message.
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals(upload.getString(R.string.uploadfail), ShadowToast.getTextOfLatestToast());
        // A failed upload leaves the QR image gone.
        assertEquals(View.GONE, upload.findViewById(R.id.iv_qrcodeimage).getVisibility());
    }
}
