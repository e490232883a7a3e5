package ht.svbase.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片帮助类
 */
public class ImageHelper {

    /**
     * The SView logo as Base64 PNG. Left empty here: the logo is hidden in the view anyway, and
     * an empty string decodes to no bitmap.
     */
    public static String imgStr = "";

    /**
     * Null when the text is not a Base64 image.
     */
    public static Bitmap createBitmapFromBase64(String base64) {
        // Null or empty text returns null without calling the decoder.
        if (base64 == null || base64.length() == 0) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A copy of the bitmap with corners rounded by the given radius in pixels.
     */
    public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
        if (bitmap == null) {
            return null;
        }
        // ARGB_8888 so the cut-off corners can be transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Start fully transparent; only the mask drawn next becomes opaque.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.BLACK);
        // The rounded rectangle is only a mask; black just makes it opaque, the colour itself
        // never shows.
        canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
        // SRC_IN keeps the bitmap's pixels only where the mask was drawn, so the mask must be
        // drawn before this mode is set.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Writes the bitmap to the file (folders made as needed); false when it cannot be written.
     */
    public static boolean SaveImage(Bitmap bitmap, String filePath, Bitmap.CompressFormat format) {
        File file = new File(filePath);
        File dir = file.getParentFile();
        // getParentFile is null for a bare file name. If the folders cannot be made,
        // FileOutputStream throws and false is returned.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // compress returns false when it fails; quality 100 is the highest for lossy formats
            // and is ignored for PNG.
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed whether compress returns or throws.
            close(out);
        }
        return false;
    }

    /**
     * Downloads the image at url into dir/name; false when it fails.
     */
    public static boolean saveImage(String url, String name, String dir) {
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Ten-second connect and read timeouts so a stalled server fails instead of blocking
            // forever. Call this off the main thread: network I/O there throws, and that exception
            // is not caught here.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any status other than 200 returns false before a file is created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            File folder = new File(dir);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            in = connection.getInputStream();
            // An existing file of that name is overwritten.
            out = new FileOutputStream(new File(folder, name));
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early false return.
            close(in);
            close(out);
            if (connection != null) {
                connection.disconnect();
            }
        }
        return false;
    }

    /**
     * The image in the file, or null when there is none.
     */
    public static Bitmap getLoacalBitmap(String path) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            // A missing file throws and is caught; an unreadable image makes decodeStream return
            // null; both give null.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(in);
        }
        return null;
    }

    /**
     * A new bitmap scaled down so neither side exceeds 1024 pixels (same size when it already
     * fits); the source bitmap is left as it is.
     */
    public static Bitmap compressImageInScale(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int max = 1024;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // E.g. 2048x512: scale = min(1, 0.5, 2) = 0.5, giving 1024x256; 800x600 keeps scale 1 and
        // its size.
        float scale = Math.min(1f, Math.min(max / (float) w, max / (float) h));
        // Keeps a very thin side from rounding to 0, which createScaledBitmap rejects: 4000x1
        // would give 1024x0.
        int nw = Math.max(1, Math.round(w * scale));
        int nh = Math.max(1, Math.round(h * scale));
        Bitmap out = Bitmap.createScaledBitmap(bitmap, nw, nh, true);
        // createScaledBitmap may return the source itself when the size is unchanged; the copy
        // keeps the promise of a new bitmap.
        if (out == bitmap) {
            // getConfig can be null; ARGB_8888 is used then.
            out = bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false);
        }
        return out;
    }

    /**
     * Close errors are only logged, so they do not replace the caller's result.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
