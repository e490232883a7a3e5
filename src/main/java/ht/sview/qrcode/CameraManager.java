/*
 * Owns the single Camera used for scanning; init creates the instance and get returns it.
 * openDriver opens the camera on a surface and picks the preview size. startPreview and
 * stopPreview keep the previewing flag that frame and focus requests check, and closeDriver
 * releases everything. Frames and focus results arrive as handler messages, one per request, so a
 * caller must ask again for each next frame. Screen size, preview size and the framing square are
 * computed once and cached; the square is cleared on close and rebuilt on next use.
 */
package ht.sview.qrcode;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * The camera of the scan screens: opens it on a preview surface, hands single preview frames and
 * auto-focus results to a handler, switches the torch, and cuts the framing square out of a
 * frame for decoding. One instance per process (init, then get).
 */
public final class CameraManager {

    /**
     * Clamp bounds, in pixels, for the side of the framing square.
     */
    private static final int MIN_FRAME = 240;
    private static final int MAX_FRAME = 720;

    /**
     * Process-wide instance. init keeps the first one made, and get returns null until init has
     * run.
     */
    private static CameraManager cameraManager;

    private final Context context;
    private Camera camera;
    /**
     * True between startPreview and the matching stopPreview. Frame and focus requests are ignored
     * while it is false.
     */
    private boolean previewing;
    private Point screenResolution;
    /**
     * Preview frame size chosen in configure. Frame messages report it as their width and height.
     */
    private Point cameraResolution;
    private Rect framingRect;

    public static void init(Context context) {
        if (cameraManager == null) {
            // The application context is kept because the static instance outlives the activity
            // that calls init.
            cameraManager = new CameraManager(context.getApplicationContext());
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    private CameraManager(Context context) {
        this.context = context;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            // Camera.open with no id opens the first back-facing camera and returns null when
            // there is none, hence the check below.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
            camera.setPreviewDisplay(holder);
            // Sizing happens once per open. Calling openDriver again on an open camera changes
            // nothing, including the surface.
            configure();
        }
    }

    public void closeDriver() {
        if (camera != null) {
            // The preview is stopped before release so the one-shot callback is cleared and
            // previewing is false for the next open.
            stopPreview();
            camera.release();
            camera = null;
            // Forces the framing square to be rebuilt on next use.
            framingRect = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // Clears any pending one-shot callback so no frame reaches a handler after the preview
            // stops.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * The next preview frame goes to the handler as message (what, width, height, data bytes).
     */
    public void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null && previewing) {
            // One-shot: a single frame is delivered, so the decode loop calls this again after
            // every failed frame.
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    if (handler != null && cameraResolution != null) {
                        // The frame size comes from cameraResolution, which configure sets to the
                        // preview size actually in use.
                        handler.obtainMessage(what, cameraResolution.x, cameraResolution.y, data).sendToTarget();
                    }
                }
            });
        }
    }

    /**
     * Focuses once; the handler gets message what (arg1 1 when focused) when done.
     */
    public void requestAutoFocus(final Handler handler, final int what) {
        if (camera != null && previewing) {
            try {
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        if (handler != null) {
                            // The 1.5 s delay paces focusing. CaptureActivityHandler answers this
                            // message with another requestAutoFocus, so focus repeats about every
                            // 1.5 s plus the focus time.
                            handler.sendMessageDelayed(handler.obtainMessage(what, success ? 1 : 0, 0), 1500L);
                        }
                    }
                });
            } catch (RuntimeException e) {
                // no auto focus on this camera
            }
        }
    }

    public void turnOnFlash() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void turnOffFlash() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlashMode(String mode) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            List<String> modes = parameters.getSupportedFlashModes();
            // Modes the camera does not list are skipped without an error.
            if (modes != null && modes.contains(mode)) {
                parameters.setFlashMode(mode);
                camera.setParameters(parameters);
            }
        }
    }

    /**
     * The square in the middle of the screen where codes are looked for: 5/8 of the shorter side,
     * between 240 and 720 pixels.
     */
    public Rect getFramingRect() {
        if (framingRect == null) {
            Point screen = getScreenResolution();
            // Example: a 1080x1920 screen gives 1080*5/8 = 675, which is within bounds, so the
            // square is 675 pixels at (202, 622). A 320x480 screen gives 200, which is raised to
            // 240.
            int side = Math.min(screen.x, screen.y) * 5 / 8;
            side = Math.max(MIN_FRAME, Math.min(MAX_FRAME, side));
            int left = (screen.x - side) / 2;
            int top = (screen.y - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    /**
     * The framing square of a preview frame (in preview coordinates) as luminance for zxing.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        // Works on a copy so the scaling below leaves the cached screen square unchanged.
        Rect rect = new Rect(getFramingRect());
        Point screen = getScreenResolution();
        // Maps screen coordinates into the frame by ratio. With a 1080x1920 screen and a 1920x1080
        // frame, left 202 becomes 202*1920/1080 = 359. Each axis is scaled on its own, with no
        // rotation.
        rect.left = rect.left * width / screen.x;
        rect.right = rect.right * width / screen.x;
        rect.top = rect.top * height / screen.y;
        rect.bottom = rect.bottom * height / screen.y;
        // Clamps the scaled square to the frame so the crop passed to zxing stays inside the data.
        rect.intersect(0, 0, width, height);
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
    }

    private Point getScreenResolution() {
        if (screenResolution == null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Each side is at least 1, so the divisions in buildLuminanceSource never divide by
            // zero.
            screenResolution = new Point(Math.max(1, metrics.widthPixels), Math.max(1, metrics.heightPixels));
        }
        return screenResolution;
    }

    private void configure() {
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size best = null;
        Point screen = getScreenResolution();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            // Picks the supported size whose pixel count is closest to the screen's, using long
            // arithmetic for the products. On a tie the earlier size is kept, and aspect ratio is
            // not compared.
            long target = (long) screen.x * screen.y;
            for (Camera.Size size : sizes) {
                if (best == null || Math.abs((long) size.width * size.height - target)
                        < Math.abs((long) best.width * best.height - target)) {
                    best = size;
                }
            }
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
            camera.setParameters(parameters);
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Reads back the size the camera accepted. If the camera reports none, the screen size is
        // used so frame messages still carry dimensions.
        cameraResolution = size != null ? new Point(size.width, size.height) : new Point(screen.x, screen.y);
    }
}
