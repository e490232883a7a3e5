/*
 * Reads a QR code either live from the camera or from a picked gallery image, and hands its text
 * back to the caller. On the camera path CameraManager opens the camera on the preview surface and
 * CaptureActivityHandler drives decoding, reporting through handleDecode; hasSurface decides
 * whether onResume opens the camera or surfaceCreated does. A picked image is resolved to a file
 * path and decoded with ZXing on a worker thread, which posts a success to the handler field on
 * the main thread. Both paths end in handleResult, which sets the result and finishes; onPause,
 * back, the return button and stopCamera release the camera.
 */
package ht.sview.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.LuminanceSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import ht.svbase.util.Log;
import ht.svbase.util.UIHelper;
import ht.sview.R;
import ht.sview.ConferenceConstants;
import ht.sview.db.DownloadDao;
import ht.sview.qrcode.CaptureActivity;
import ht.sview.qrcode.ViewfinderView;
import ht.sview.qrcode.CameraManager;
import ht.sview.qrcode.CaptureActivityHandler;
import ht.sview.qrcode.InactivityTimer;
import ht.sview.qrcode.BitmapLuminanceSource;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 扫码搜索
 */

public class SearchByScanActivity extends CaptureActivity implements SurfaceHolder.Callback {
    /**
     * Log tag; it takes the superclass's simple name.
     */
    private final String tag = CaptureActivity.class.getSimpleName();
    /**
     * Request code for the gallery chooser, matched again in onActivityResult.
     */
    private final int photoRequestCode = 100;
    /**
     * Message codes understood by the handler field: 1 passes a decoded string to handleResult, 11
     * stops the camera and hides the viewfinder, 12 reopens the preview.
     */
    private final int decodeSucceededMsg = 1;
    private final int stopPreviewMsg = 11;
    private final int restartPreviewMsg = 12;
    /**
     * Applied to both the left and right channel of the beep player.
     */
    private final float beepVolume = 0.10f;
    /**
     * Vibration length in milliseconds after a camera decode.
     */
    private final long vibrateDuration = 200L;
    /**
     * Rewinds the beep after each play so the next start plays it from the beginning.
     */
    private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };
    private WifiManager wifiManager;
    private WifiInfo wifiInfo;
    LoaderManager loaderManager;
    private ViewfinderView viewfinderView;
    /**
     * True while the preview surface exists; set in surfaceCreated, cleared in surfaceDestroyed,
     * and read by onResume to choose between opening the camera now and waiting for the callback.
     */
    private boolean hasSurface;
    /**
     * Told of each decode through onActivity and shut down in onDestroy.
     */
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    /**
     * Recomputed on each onResume from the ringer mode.
     */
    private boolean playBeep;
    private boolean vibrate;
    /**
     * Tracks whether the torch was switched on from the flash button; onResume turns the torch off
     * and resets this.
     */
    private boolean flashOn = false;
    private LinearLayout titleReturnLayout;
    private ImageView photoButton;
    private ImageView flashButton;
    /**
     * Created in initCamera once the driver opens and set back to null by stopCamera and onPause,
     * so null here means no capture handler is running.
     */
    private CaptureActivityHandler captureHandler;
    /**
     * Both are reset to null in onResume and passed unchanged to each new CaptureActivityHandler.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private DownloadDao historyDb;

    /**
     * Created as a field on the main thread, so messages sent from the gallery worker thread are
     * handled on the main thread; getHandler returns captureHandler, not this.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case decodeSucceededMsg:
                    Bundle bundle = msg.getData();
                    String result = bundle.getString("result");
                    handleResult(result);
                    break;
                case stopPreviewMsg:
                    stopCamera();
                    viewfinderView.setVisibility(View.GONE);
                    break;
                case restartPreviewMsg:
                    restartPreview();
                    break;
                default:
                    break;
            }
        }
    };

    String pendingText = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sview_view_qrcode);
        historyDb = new DownloadDao(this);
        wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();

        inactivityTimer = new InactivityTimer(this);

        // CameraManager must be initialised before any CameraManager.get() call in the flash
        // button, initCamera or closeDriver.
        CameraManager.init(getApplication());

        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

        titleReturnLayout = (LinearLayout) findViewById(R.id.sview_titlebar_return_lay);
        titleReturnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopCamera();
                finish();
            }
        });

        photoButton = (ImageView) findViewById(R.id.sview_titlebar_photo);
        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a chooser over the image picker; the picked URI comes back in
                // onActivityResult with photoRequestCode.
                Intent innerIntent = new Intent(Intent.ACTION_PICK, null);
                innerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*");
                Intent wrapperIntent = Intent.createChooser(innerIntent, SearchByScanActivity.this.getString(R.string.QRpictrue));
                startActivityForResult(wrapperIntent, photoRequestCode);
            }
        });
        flashButton = (ImageView) findViewById(R.id.sview_titlebar_flash);
        flashButton.setImageResource(R.drawable.sview_qrcode_scan_flash_nor);
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A device without a flash only gets a message; otherwise each tap flips the icon,
                // the torch and flashOn together.
                if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                    UIHelper.showMacroMessage(SearchByScanActivity.this, getString(R.string.noflash));
                } else if (!flashOn) {
                    flashButton.setImageResource(R.drawable.sview_qrcode_scan_flash_down);
                    CameraManager.get().turnOnFlash();
                    flashOn = true;
                } else {
                    flashButton.setImageResource(R.drawable.sview_qrcode_scan_flash_nor);
                    CameraManager.get().turnOffFlash();
                    flashOn = false;
                }
            }
        });
        // Starts false so the first onResume registers the surface callback instead of opening the
        // camera.
        hasSurface = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView _surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder _surfaceHolder = _surfaceView.getHolder();
        // A surface that survived a pause is already usable, so the camera opens here; otherwise
        // surfaceCreated opens it later.
        if (hasSurface) {
            initCamera(_surfaceHolder);
        } else {
            _surfaceHolder.addCallback(this);
            //noinspection deprecation
            _surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;
        playBeep = true;
        AudioManager _audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // No beep in silent or vibrate ringer modes, so initBeepSound creates no player then.
        if (_audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;
        // Registers the same return behaviour as onCreate again: release the camera, then finish.
        titleReturnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopCamera();
                finish();
            }
        });
        // Coming back to the foreground leaves the torch off and flashOn false.
        if (flashOn) {
            CameraManager.get().turnOffFlash();
            flashOn = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The capture handler is quit and dropped before the driver closes; with the field null,
        // the next initCamera builds a new handler.
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    @Override
    public void handleDecode(Result obj, Bitmap barcode) {
        // Called by the capture framework with a decoded result; activity is recorded and beep and
        // vibration given before the text is checked.
        inactivityTimer.onActivity();
        playBeepAndVibrate();

        String barcodeStr = obj.getText();
        // An empty decode only shows the scan-failed message; non-empty text queues message 11 to
        // stop the camera and goes back at once through handleResult.
        if (barcodeStr.equals("")) {
            UIHelper.showMacroMessage(this, getString(R.string.scanfail));
        } else {
            Message msg = new Message();
            msg.what = stopPreviewMsg;
            handler.sendMessage(msg);
            handleResult(barcodeStr);
        }
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        // If the camera can't be opened, the method returns with captureHandler left as it was, so
        // no new decoding starts.
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        // An existing handler is kept; only a null one, after stopCamera or onPause, is replaced.
        if (captureHandler == null) {
            captureHandler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Keeps a repeated callback from opening the camera a second time.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so the next onResume waits for a fresh surfaceCreated.
        hasSurface = false;
    }

    @Override
    public ViewfinderView getViewfinder() {
        return viewfinderView;
    }

    /**
     * The capture framework gets captureHandler here, which is null whenever the camera is
     * stopped.
     */
    @Override
    public Handler getHandler() {
        return captureHandler;
    }

    @Override
    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    private void initBeepSound() {
        // The player is built once and reused, and only while beeping is allowed.
        if (playBeep && mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepCompletionListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                // The raw resource is read through its file descriptor with offset and length, and
                // the descriptor is closed once the data source is set.
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(beepVolume, beepVolume);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // On an IO failure the player is dropped, and playBeepAndVibrate then skips the
                // sound.
                mediaPlayer = null;
            }
        }
    }

    private void playBeepAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        // vibrate is set true on every onResume, so each camera decode vibrates for 200 ms.
        if (vibrate) {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(vibrateDuration);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick with photoRequestCode is handled; cancelled picks and other codes
        // are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case photoRequestCode:
                    Uri photoUri = data.getData();
                    // Path lookup and decoding run on a new thread so they stay off the main
                    // thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The URI is resolved to the image's file path before decoding.
                            Result _result = decodeQRCodeFromFile(getPhotoPath(photoUri));
                            if (null == _result) {
                                // The worker thread has no Looper, so one is prepared before
                                // showing the no-QR message, and Looper.loop then runs this
                                // thread's message queue.
                                Looper.prepare();
                                UIHelper.showMacroMessage(SearchByScanActivity.this, getString(R.string.photonoqr));
                                Looper.loop();
                            } else {
                                // A success goes to the main-thread handler as message 1, the
                                // Result's string form under "result", and ends in handleResult.
                                Message msg = new Message();
                                msg.what = decodeSucceededMsg;
                                Bundle bdl = new Bundle();
                                bdl.putString("result", _result.toString());
                                msg.setData(bdl);
                                handler.sendMessage(msg);
                            }
                        }
                    }).start();
                    break;
                default:
                    break;
            }
        }
    }

    private String getPhotoPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] _projection = {MediaStore.Images.Media.DATA};
        Cursor _cursor = getContentResolver().query(uri, _projection, null, null, null);
        // Returns null when the query yields no cursor, the DATA column is absent or the cursor
        // has no rows; the finally block closes the cursor on each path once it is open.
        if (_cursor == null) {
            return null;
        }
        try {
            int _index = _cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (_index >= 0 && _cursor.moveToFirst()) {
                return _cursor.getString(_index);
            }
        } finally {
            _cursor.close();
        }
        return null;
    }

    @Override
    protected Result decodeQRCodeFromFile(String path) {
        Result _result = null;
        // A null or empty path, as getPhotoPath can return, skips decoding and yields null.
        if (!TextUtils.isEmpty(path)) {
            Hashtable<DecodeHintType, String> _hints = new Hashtable<>();
            // use UTF-8
            _hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
            BitmapFactory.Options _options = new BitmapFactory.Options();
            _options.inJustDecodeBounds = true;
            _options.inJustDecodeBounds = false;
            // sample size from the image height, at least 1
            _options.inSampleSize = (int) (_options.outHeight / 200f) > 0 ? (int) (_options.outHeight / 200f) : 1;
            final Bitmap _bitmap = BitmapFactory.decodeFile(path, _options);
            if (null != _bitmap) {
                // The bitmap becomes a luminance source, is binarised by HybridBinarizer and read
                // by QRCodeReader with the UTF-8 hint.
                LuminanceSource _source = new BitmapLuminanceSource(_bitmap);
                BinaryBitmap _binaryBitmap = new BinaryBitmap(new HybridBinarizer(_source));
                QRCodeReader _reader = new QRCodeReader();
                try {
                    _result = _reader.decode(_binaryBitmap, _hints);
                } catch (NotFoundException e) {
                    _bitmap.recycle();
                    e.printStackTrace();
                } catch (ChecksumException e) {
                    _bitmap.recycle();
                    e.printStackTrace();
                } catch (FormatException e) {
                    _bitmap.recycle();
                    e.printStackTrace();
                }
            }
        }
        return _result;
    }

    void restartPreview() {
        // Shows the viewfinder again and reopens the camera on the current preview surface,
        // reversing what message 11 does.
        android.util.Log.d(tag, "hasSurface " + hasSurface);
        viewfinderView.setVisibility(View.VISIBLE);
        SurfaceView _surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder _surfaceHolder = _surfaceView.getHolder();
        initCamera(_surfaceHolder);
    }

    void stopCamera() {
        // Same order as onPause: quit and drop the capture handler, then close the driver.
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        CameraManager.get().closeDriver();
    }

    /**
     * The text is returned to the caller with action ACTION_SEND under "result", using
     * SCAN_TO_SEARCH_RESULT_CODE as the result code.
     */
    @Override
    public void handleResult(String obj) {
        Log.Err("扫描结果：" + obj);
        // The launching intent is reused, so its existing extras go back along with "result".
        Intent intent = this.getIntent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra("result", obj);
        this.setResult(ConferenceConstants.SCAN_TO_SEARCH_RESULT_CODE, intent);
        this.finish();
    }

    @Override
    public void onBackPressed() {
        // The superclass handles the back press first, then the camera is released.
        super.onBackPressed();
        stopCamera();
    }
}
