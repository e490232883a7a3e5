/*
 * Opens the camera, shows its preview on this surface and, while sharing is on, forwards each
 * preview frame to the video module. The preview needs both an open camera and a live surface, so
 * whichever comes second starts it: openCamera when surfaceReady is set, surfaceCreated when
 * cameraEnabled is set. Losing the surface only stops the preview, while releaseCamera stops it
 * and frees the camera. Display orientation comes from portrait and rotation and is reapplied on
 * every change while a camera is open.
 */
package ht.sview.meeting.action.activity;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.prirozo.conference.common.CommonFactory;
import com.prirozo.conference.common.impl.VideoCommonImpl;

import java.io.IOException;

/**
 * The camera preview of this member. While it is shared, each preview frame (NV21) goes to the
 * meeting through the video module.
 */
public class LocalVideoView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * Public copy of previewing, set and cleared together with it.
	 */
	public boolean previewReady = false;

	private Camera camera;
	/**
	 * Index below Camera.getNumberOfCameras(), cycled by switchCamera.
	 */
	private int cameraId = 0;
	/**
	 * The wish for a camera, kept even when opening failed; surfaceCreated and switchCamera reopen
	 * only while it is true.
	 */
	private boolean cameraEnabled = false;
	private boolean sharing = false;
	private boolean previewing = false;
	private boolean surfaceReady = false;
	private boolean portrait = true;
	private int style = 0;
	private int rotation = 0;
	/**
	 * Read once when a camera opens and sent with every frame; both stay 0 until a camera
	 * reporting a preview size has opened.
	 */
	private int previewWidth;
	private int previewHeight;

	public LocalVideoView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public LocalVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setCameraEnabled(boolean enabled) {
		cameraEnabled = enabled;
		if (enabled) {
			openCamera();
		} else {
			releaseCamera();
		}
	}

	/** Whether the camera is open. */
	public boolean getCamera() {
		return camera != null;
	}

	public boolean isCameraReleased() {
		return camera == null;
	}

	public boolean isPreviewing() {
		return previewing;
	}

	private void openCamera() {
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open(cameraId);
		} catch (RuntimeException e) {
			camera = null;
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		if (size != null) {
			previewWidth = size.width;
			previewHeight = size.height;
		}
		applyOrientation();
		// Without a surface the preview waits for surfaceCreated.
		if (surfaceReady) {
			startPreview();
		}
	}

	public void startPreview() {
		if (camera == null) {
			return;
		}
		try {
			// A failure here is only printed; the preview is still started.
			camera.setPreviewDisplay(getHolder());
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.setPreviewCallback(this);
		camera.startPreview();
		previewing = true;
		previewReady = true;
	}

	public void stopPreview() {
		if (camera != null) {
			// The callback is removed before stopping so no frame is delivered after.
			camera.setPreviewCallback(null);
			camera.stopPreview();
		}
		previewing = false;
		previewReady = false;
	}

	public void releaseCamera() {
		if (camera != null) {
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** Front and back camera in turn, when the device has both. */
	public void switchCamera() {
		if (Camera.getNumberOfCameras() < 2) {
			return;
		}
		// Taken before releaseCamera clears previewing.
		boolean wasPreviewing = previewing;
		releaseCamera();
		// With two cameras this goes 0, 1, 0, and so on.
		cameraId = (cameraId + 1) % Camera.getNumberOfCameras();
		if (cameraEnabled) {
			openCamera();
			// openCamera already starts the preview when the surface is ready; this call runs only
			// when it did not.
			if (wasPreviewing && !previewing) {
				startPreview();
			}
		}
	}

	/** -1 fills the parent; any other value is a size in pixels (1 hides the preview). */
	public void resize(int width, int height) {
		ViewGroup.LayoutParams params = getLayoutParams();
		int w = width == -1 ? ViewGroup.LayoutParams.MATCH_PARENT : width;
		int h = height == -1 ? ViewGroup.LayoutParams.MATCH_PARENT : height;
		if (params == null) {
			params = new ViewGroup.LayoutParams(w, h);
		} else {
			params.width = w;
			params.height = h;
		}
		setLayoutParams(params);
	}

	public void setShareing(boolean sharing) {
		this.sharing = sharing;
	}

	public void setPortrait(boolean portrait) {
		this.portrait = portrait;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public void changeToPortrait() {
		portrait = true;
		applyOrientation();
	}

	public void changeToLandscape() {
		portrait = false;
		applyOrientation();
	}

	/** The screen's turn from its natural position (-90, 0, 180), added to the preview's. */
	public void setCameraPortraitRight(int rotation) {
		this.rotation = rotation;
		applyOrientation();
	}

	private int displayDegrees() {
		// Portrait adds 90 to the screen turn; +360 keeps negative turns in range, e.g. portrait
		// with -90 gives (90 - 90 + 360) % 360 = 0, landscape with 180 gives 180.
		return ((portrait ? 90 : 0) + rotation + 360) % 360;
	}

	private void applyOrientation() {
		if (camera != null) {
			camera.setDisplayOrientation(displayDegrees());
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// Frames arrive only while the preview callback is set, and are dropped unless sharing.
		if (sharing && data != null) {
			VideoCommonImpl videoCommon = (VideoCommonImpl) CommonFactory.getInstance().getVideoCommon();
			// The whole NV21 buffer goes out with the size captured when the camera opened.
			videoCommon.sendMyVideoData(data, data.length, false, previewWidth, previewHeight, false);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		if (cameraEnabled) {
			openCamera();
			// With surfaceReady now true, openCamera may have started the preview already; this
			// check avoids starting it twice.
			if (!previewing) {
				startPreview();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera stays open; the preview resumes at the next surfaceCreated if the camera is
		// still enabled.
		surfaceReady = false;
		stopPreview();
	}
}
