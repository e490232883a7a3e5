/*
 * Scanning activity that connects the camera, the decode loop and the actions taken on decoded
 * text. The camera opens only when the activity is resumed and the preview surface exists.
 * onResume opens it directly if hasSurface is already true; otherwise surfaceCreated does. onPause
 * closes it and resets the torch flag. Opening the camera creates a CaptureActivityHandler, which
 * calls back handleDecode. A gallery picture goes through decodeQRCodeFromFile instead, and both
 * paths end in handleResult. Lifecycle setup here runs only when the runtime class is
 * CaptureActivity itself.
 */
package ht.sview.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import ht.svbase.util.UIHelper;
import ht.sview.R;
import ht.sview.account.HomeActivity;
import ht.sview.activity.WebViewActivity;
import ht.sview.api.DownloadTask;
import ht.sview.bean.DownLoadModelBean;
import ht.sview.bean.QRCodeBean;
import ht.sview.db.DownloadDao;
import ht.sview.util.FileMd5Util;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

/**
 * The QR code scanner (Mine tab, home top bar, viewer): camera preview with the viewfinder, a
 * picture from the gallery as the other source, and the torch. What a scanned code does:
 * a Wi-Fi share code (JSON type "WifiShare") or a quick-transfer link downloads that model and
 * opens it in the viewer; any other web link opens in the web page screen; other text is shown.
 * Screens that scan for their own purpose extend it and override handleResult.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {

    /**
     * The type value a JSON code must carry to be treated as a model download.
     */
    public static final String WIFI_SHARE_TYPE = "WifiShare";
    /**
     * Path fragment that marks a web link as a model download rather than a page to show.
     */
    public static final String TRANSFER_PATH = "/quickpass/download/";
    /**
     * Request code for the gallery chooser; onActivityResult reacts only to this code.
     */
    protected static final int PICK_PICTURE_REQUEST = 100;

    private ViewfinderView viewfinderView;
    private CaptureActivityHandler captureHandler;
    private InactivityTimer inactivityTimer;
    /**
     * Whether the preview surface currently exists; the camera is opened on it only once it does.
     */
    private boolean hasSurface;
    /**
     * Torch state as shown on the button. It is reset in onPause because the camera is closed
     * there.
     */
    private boolean flashOn;
    private ImageView flashButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses return before any of this setup, so the layout, timer and buttons are left to
        // them.
        if (getClass() != CaptureActivity.class) {
            return;
        }
        setContentView(R.layout.sview_view_qrcode);
        // init keeps an existing instance, so repeated visits reuse the one CameraManager.
        CameraManager.init(getApplication());
        // The five-minute inactivity count starts here and restarts on each decode.
        inactivityTimer = new InactivityTimer(this);
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        findViewById(R.id.sview_titlebar_return_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.sview_titlebar_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                pick.setType("image/*");
                startActivityForResult(Intent.createChooser(pick, getString(R.string.QRpictrue)), PICK_PICTURE_REQUEST);
            }
        });
        flashButton = (ImageView) findViewById(R.id.sview_titlebar_flash);
        flashButton.setImageResource(R.drawable.sview_qrcode_scan_flash_nor);
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFlash();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getClass() != CaptureActivity.class) {
            return;
        }
        SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        // After a pause the surface may still exist, and surfaceCreated will not fire again, so
        // the camera is opened here. Otherwise opening waits for that callback.
        if (hasSurface) {
            initCamera(holder);
        } else {
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (getClass() != CaptureActivity.class) {
            return;
        }
        // Stops the decode loop and releases the camera while this screen is hidden.
        stopCamera();
        flashOn = false;
    }

    @Override
    protected void onDestroy() {
        // Null for subclasses, whose onCreate returned before the timer was made.
        if (inactivityTimer != null) {
            inactivityTimer.shutdown();
        }
        super.onDestroy();
    }

    private void toggleFlash() {
        // On devices without a flash, a message is shown and the torch state stays as it is.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            UIHelper.showMacroMessage(this, getString(R.string.noflash));
        } else if (!flashOn) {
            // CameraManager.get() is non-null here because onCreate called init.
            CameraManager.get().turnOnFlash();
            flashButton.setImageResource(R.drawable.sview_qrcode_scan_flash_down);
            flashOn = true;
        } else {
            CameraManager.get().turnOffFlash();
            flashButton.setImageResource(R.drawable.sview_qrcode_scan_flash_nor);
            flashOn = false;
        }
    }

    private void initCamera(SurfaceHolder holder) {
        try {
            // Does nothing if the camera is already open.
            CameraManager.get().openDriver(holder);
        } catch (IOException e) {
            // If opening fails, no handler is created, so the screen shows neither a preview nor
            // decoding.
            return;
        } catch (RuntimeException e) {
            return;
        }
        // One handler per opened camera; its constructor starts the preview and the first frame
        // and focus requests.
        if (captureHandler == null) {
            captureHandler = new CaptureActivityHandler(this, null, null);
        }
    }

    private void stopCamera() {
        if (captureHandler != null) {
            // The handler is stopped first so no decode or focus message reaches the camera after
            // closeDriver releases it.
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        // Guards the case where init never ran.
        if (CameraManager.get() != null) {
            CameraManager.get().closeDriver();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Ignores a second create callback while the flag is already set.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The next onResume will wait for surfaceCreated before opening the camera.
        hasSurface = false;
    }

    public ViewfinderView getViewfinder() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return captureHandler;
    }

    public void drawViewfinder() {
        if (viewfinderView != null) {
            viewfinderView.drawViewfinder();
        }
    }

    /**
     * A code was found in the preview: the camera stops and the text is handled.
     */
    public void handleDecode(Result result, Bitmap barcode) {
        // A decode counts as activity and restarts the five-minute timeout.
        if (inactivityTimer != null) {
            inactivityTimer.onActivity();
        }
        String text = result.getText();
        // For empty text, the failure message is shown and the method returns before the camera is
        // stopped.
        if (TextUtils.isEmpty(text)) {
            UIHelper.showMacroMessage(this, getString(R.string.scanfail));
            return;
        }
        // The camera is released before acting, since handleResult may start another screen or a
        // download.
        stopCamera();
        handleResult(text);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getClass() != CaptureActivity.class) {
            return;
        }
        // Only a successful pick that returns a URI is decoded; a cancelled chooser does nothing.
        if (requestCode == PICK_PICTURE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The picture is decoded here on the calling thread, loading the full bitmap from its
            // file path.
            Result result = decodeQRCodeFromFile(pathOf(data.getData()));
            if (result == null) {
                UIHelper.showMacroMessage(this, getString(R.string.photonoqr));
            } else {
                handleResult(result.getText());
            }
        }
    }

    private String pathOf(Uri uri) {
        // file: URIs already carry the path. Other URIs are looked up for their media DATA column,
        // falling back to the URI path when the query or its row is missing.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] column = {MediaStore.Images.Media.DATA};
        android.database.Cursor cursor = getContentResolver().query(uri, column, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : uri.getPath();
        } finally {
            cursor.close();
        }
    }

    /**
     * The QR code in a picture file, or null when there is none.
     */
    protected Result decodeQRCodeFromFile(String path) {
        // An empty path, an unreadable image or no QR code found all return null, which
        // onActivityResult reports with a message.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
        // The decoder reads the code's text bytes as UTF-8.
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        try {
            // QRCodeReader looks for QR codes only.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new BitmapLuminanceSource(bitmap))), hints);
        } catch (ReaderException e) {
            return null;
        }
    }

    /**
     * Acts on scanned text (see the class comment).
     */
    public void handleResult(String text) {
        // Model links are checked first, because a quick-transfer link would also match the
        // web-link test.
        String url = modelUrlOf(text);
        if (url != null) {
            downloadAndOpen(url);
        } else if (text.startsWith("http://") || text.startsWith("https://")) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("weburl", text);
            startActivity(intent);
            finish();
        } else {
            // Plain text is shown and the scanner closes. The download branch closes it later,
            // from its callbacks.
            UIHelper.showMessage(this, text);
            finish();
        }
    }

    /**
     * The address of a model to fetch when the text is a Wi-Fi share code or a quick-transfer
     * link, else null.
     */
    static String modelUrlOf(String text) {
        if (text == null) {
            return null;
        }
        String trimmed = text.trim();
        // JSON-looking text can only be a share code. For JSON whose type is WifiShare with a
        // non-empty url, that url is returned. Any other JSON, or malformed JSON, gives null.
        if (trimmed.startsWith("{")) {
            try {
                QRCodeBean bean = new Gson().fromJson(trimmed, QRCodeBean.class);
                if (bean != null && WIFI_SHARE_TYPE.equals(bean.type) && !TextUtils.isEmpty(bean.url)) {
                    return bean.url;
                }
            } catch (JsonSyntaxException e) {
                return null;
            }
            return null;
        }
        // The quick-transfer path may appear anywhere in the link. The trimmed text is returned,
        // so surrounding whitespace is dropped.
        if ((trimmed.startsWith("http://") || trimmed.startsWith("https://")) && trimmed.contains(TRANSFER_PATH)) {
            return trimmed;
        }
        return null;
    }

    private void downloadAndOpen(String url) {
        // The file name is the URL-decoded last path segment: "a%20b.svl" gives "a b.svl", and
        // "a%2Fb" gives "a/b", which the next check rejects.
        String name = Uri.decode(url.substring(url.lastIndexOf('/') + 1));
        // Names that contain a slash after decoding, or that are . or .., are rejected before any
        // download starts.
        if (name.contains("/") || name.equals(".") || name.equals("..")) {
            UIHelper.showMessage(this, getString(R.string.download_model_fail));
            finish();
            return;
        }
        // The task is given the QR-code source kind and the file name.
        DownloadTask task = new DownloadTask(this, null, DownLoadModelBean.resourceQRCode, name);
        task.setListener(new DownloadTask.DownloadCallback() {
            @Override
            public void onFailure(int code) {
                UIHelper.showMessage(CaptureActivity.this, getString(R.string.download_model_fail));
                finish();
            }

            @Override
            public void onProgress(String progress) {
            }

            @Override
            public void onSuccess(String path) {
                File file = new File(path);
                // The record stores the finished file's path, name and MD5 with the QR-code
                // source; then the viewer opens it and the scanner closes.
                DownLoadModelBean bean = new DownLoadModelBean(null, path, file.getName(), FileMd5Util.computeMd5(file));
                bean.source = DownLoadModelBean.resourceQRCode;
                new DownloadDao(CaptureActivity.this).insert(bean);
                HomeActivity.openModelFile(CaptureActivity.this, path);
                finish();
            }
        });
        // The notice shows before the request starts; progress updates are ignored.
        UIHelper.showMessage(this, getString(R.string.start_download_model));
        task.execute(url, "GET");
    }
}
