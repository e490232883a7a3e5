/*
 * Encodes text with ZXing's QRCodeWriter into a BitMatrix, turns each module into an opaque black
 * or white pixel of an ARGB_8888 Bitmap, optionally stamps a logo over the centre, and, when a
 * folder is given, writes the picture there as a PNG. generateQrCode wraps createQrCodeWithLogo
 * and turns encoder exceptions into null. save runs only after the picture is complete, and its
 * failures are not passed back, so the bitmap is returned whether or not the file was written.
 */
package ht.sview.qrcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Makes square QR code pictures (quick transfer and Wi-Fi share): the text in UTF-8 with high error
 * correction, the logo, if any, drawn in the middle fifth, and the picture also written as
 * qrcode.png into the given folder.
 */
public class QrCodeGenerator {

    /**
     * A fixed name, so each call with the same folder replaces the picture written before.
     */
    public static final String FILE_NAME = "qrcode.png";

    /**
     * As createQrCodeWithLogo, but answers null instead of throwing when no code can be made.
     */
    public static Bitmap generateQrCode(String text, int size, Bitmap logo, String dir) {
        // Besides WriterException, ZXing's writer throws IllegalArgumentException for input such
        // as empty text; both end in null here.
        try {
            return createQrCodeWithLogo(text, size, logo, dir);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the picture in three stages: encode, rasterise, then overlay the logo and save; it
     * throws WriterException when the text cannot be encoded.
     */
    public static Bitmap createQrCodeWithLogo(String text, int size, Bitmap logo, String dir) throws WriterException {
        Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // A one-module quiet zone instead of ZXing's default of four leaves more of the square for
        // the code itself.
        hints.put(EncodeHintType.MARGIN, 1);
        // The matrix is scaled up to size×size when size allows; when size is smaller than the
        // code needs, the matrix is larger, which is why the real width and height are read back.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major index: with width 200, module (3, 2) lands at 2 * 200 + 3 = 403.
                pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (logo != null && logo.getWidth() > 0 && logo.getHeight() > 0) {
            // A 300-pixel code gets a 60-pixel logo at left = top = 120, covering 120 to 180;
            // level H correction lets the code still decode with that 4% of its area hidden.
            int logoSize = width / 5;
            int left = (width - logoSize) / 2;
            int top = (height - logoSize) / 2;
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(logo, null, new Rect(left, top, left + logoSize, top + logoSize), null);
        }
        if (dir != null) {
            save(bitmap, new File(dir, FILE_NAME));
        }
        return bitmap;
    }

    /**
     * Creates any missing parent folders first; if they cannot be made, nothing is written and the
     * caller is not told.
     */
    private static void save(Bitmap bitmap, File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
