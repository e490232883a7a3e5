/*
 * Drives one scan session across the main thread and a worker thread. Frames go from CameraManager
 * to decodeHandler on the HandlerThread, and each decode outcome comes back to this main-looper
 * handler as a message. A failed frame leads to a request for the next one; a success stops the
 * loop and goes to the activity; MSG_AUTO_FOCUS keeps re-arming focus. The running flag, cleared
 * on success or quit, makes this handler drop late messages. The constructor starts everything, so
 * the camera must be open first, and quitSynchronously must run before it is closed.
 */
package ht.sview.qrcode;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs the scanning loop of a CaptureActivity: starts the preview, decodes preview frames on a
 * worker thread until a code is found, keeps the camera focusing, and hands the result to
 * activity.handleDecode. With no formats given it looks for QR codes; with no charset the decoder
 * guesses.
 */
public final class CaptureActivityHandler extends Handler {

    /**
     * Message codes: 1 carries a frame to the decode thread, 2 ends that thread, and 3 to 5 come
     * back to this handler.
     */
    static final int MSG_DECODE = 1;
    static final int MSG_QUIT = 2;
    static final int MSG_DECODE_SUCCEEDED = 3;
    static final int MSG_DECODE_FAILED = 4;
    static final int MSG_AUTO_FOCUS = 5;

    private final CaptureActivity activity;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    /**
     * Used only on the main thread. Once it is false, this handler makes no further frame or focus
     * requests.
     */
    private boolean running;

    public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        // Bound to the main looper, so handleMessage and the activity callbacks it makes run on
        // the UI thread, whichever thread constructs this.
        super(Looper.getMainLooper());
        this.activity = activity;
        final Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
        Vector<BarcodeFormat> formats = decodeFormats;
        // Example: CaptureActivity passes null formats and a null charset, so the decoder looks
        // for QR_CODE only and gets no charset hint.
        if (formats == null || formats.isEmpty()) {
            formats = new Vector<BarcodeFormat>();
            formats.add(BarcodeFormat.QR_CODE);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        // The viewfinder callback receives the points zxing reports while it searches a frame.
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ViewfinderPointCallback(activity.getViewfinder()));
        // The one reader is used only on the decode thread, so its state is not shared across
        // threads.
        final MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);

        decodeThread = new HandlerThread("qrcode-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_DECODE) {
                    decode(reader, (byte[]) msg.obj, msg.arg1, msg.arg2);
                } else if (msg.what == MSG_QUIT) {
                    // Ends the worker loop; quitSynchronously then waits for the thread to end.
                    Looper.myLooper().quit();
                }
            }
        };
        running = true;
        // The preview must be running before the first frame request, because CameraManager
        // ignores requests otherwise.
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    private void decode(MultiFormatReader reader, byte[] data, int width, int height) {
        Result result = null;
        PlanarYUVLuminanceSource source = null;
        if (data != null) {
            // Crops the frame to the framing square; width and height are the preview size taken
            // from the message args.
            source = CameraManager.get().buildLuminanceSource(data, width, height);
            try {
                result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException e) {
                // nothing found in this frame
            } finally {
                // reset clears the reader's state between frames, whether or not a code was found.
                reader.reset();
            }
        }
        // source is non-null here, since a result can only come from a frame with data.
        if (result != null) {
            Bitmap barcode = null;
            // A thumbnail of the cropped area becomes the bitmap passed on; an empty pixel array
            // leaves it null.
            int[] pixels = source.renderThumbnail();
            if (pixels.length > 0) {
                barcode = Bitmap.createBitmap(pixels, source.getThumbnailWidth(), source.getThumbnailHeight(),
                        Bitmap.Config.ARGB_8888);
            }
            // Posted to this handler, so back on the main thread, with the result and the bitmap
            // packed in an array.
            obtainMessage(MSG_DECODE_SUCCEEDED, new Object[]{result, barcode}).sendToTarget();
        } else {
            // Failure is also reported to the main thread, which requests the next frame only if
            // the loop is still running.
            obtainMessage(MSG_DECODE_FAILED).sendToTarget();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages that arrive after a success or a quit are dropped, so handleDecode is called at
        // most once per handler.
        if (!running) {
            return;
        }
        switch (msg.what) {
            case MSG_AUTO_FOCUS:
                // Re-arms focus. Together with CameraManager's 1.5 s delay, this keeps the camera
                // focusing repeatedly.
                CameraManager.get().requestAutoFocus(this, MSG_AUTO_FOCUS);
                break;
            case MSG_DECODE_SUCCEEDED:
                // Cleared before the callback so any pending failed-frame or focus messages are
                // ignored.
                running = false;
                Object[] found = (Object[]) msg.obj;
                activity.handleDecode((Result) found[0], (Bitmap) found[1]);
                break;
            case MSG_DECODE_FAILED:
                // The next frame goes straight to the decode thread.
                CameraManager.get().requestPreviewFrame(decodeHandler, MSG_DECODE);
                break;
            default:
                break;
        }
    }

    private void restartPreviewAndDecode() {
        CameraManager.get().requestPreviewFrame(decodeHandler, MSG_DECODE);
        CameraManager.get().requestAutoFocus(this, MSG_AUTO_FOCUS);
        activity.drawViewfinder();
    }

    /**
     * Stops the preview and the decode thread, waiting for it to end; no result arrives after.
     */
    public void quitSynchronously() {
        running = false;
        // Stopping the preview clears the one-shot frame callback, so no more frames go to the
        // decode thread.
        CameraManager.get().stopPreview();
        decodeHandler.sendEmptyMessage(MSG_QUIT);
        try {
            // Waits at most half a second for the decode thread to finish its current frame.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Drops any results or focus messages queued before the thread ended.
        removeMessages(MSG_DECODE_SUCCEEDED);
        removeMessages(MSG_DECODE_FAILED);
        removeMessages(MSG_AUTO_FOCUS);
    }
}
