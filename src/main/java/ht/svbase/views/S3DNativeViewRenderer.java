/*
 * Drives the native renderer for one GL view from the GLSurfaceView render thread. Each frame
 * first sends any pending redraw and delayed-redraw requests to ViewNatives. Then, under a lock,
 * it either captures an offscreen snapshot or renders the native view. getSnapshotImage runs on
 * another thread: it raises the volatile isSnapShot flag, refreshes the view, and polls until the
 * render thread has stored the bitmap and cleared the flag. Surface creation and resizing are
 * passed to the native side with the view ID taken at construction.
 */
package ht.svbase.views;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import ht.svbase.model.SModel;
import ht.svbase.natives.ViewNatives;
import ht.svbase.util.ImageHelper;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class S3DNativeViewRenderer implements GLSurfaceView.Renderer {

	public Bitmap snapShotbBitmap = null;
	public volatile boolean isSnapShot = false;   // 快照标志为，主要用于线程间的不同步解决
	public static final int FRAME_BUFFER_COUNT = 2;
	private boolean allowRedraw = true;

	private boolean requestFlag = true;
	private boolean requestDelayDrawFlag = true;
	
	private S3DNativeView sNativeView = null;
	/**
	 * Static, so every renderer instance shares this one lock.
	 */
	private static Object lockObject = new Object();

	private IntBuffer priFBO = IntBuffer.allocate(1);
	private int nativeViewID = -1;
	private SModel model;
	/**
	 * Leaves sNativeView null and nativeViewID at -1.
	 */
	public S3DNativeViewRenderer()
	{}
	
	public S3DNativeViewRenderer(S3DNativeView _NativeView) {
		sNativeView = _NativeView;
		this.nativeViewID = sNativeView.getSView().getNativeViewID();
	}
	
	public SModel getModel()
	{
		return model;
	}
	@Override
	public void onDrawFrame(GL10 gl) {
		// Both flags start true, so the first frame sends both requests.
		if(requestFlag)
		{
			requestFlag = false;
			ViewNatives.requestRedraw(nativeViewID);
		}
	
		if(requestDelayDrawFlag)
		{
			requestDelayDrawFlag = false;
			// A delayed-draw request also sends an immediate redraw ahead of the delayed one.
			ViewNatives.requestRedraw(nativeViewID);
			ViewNatives.requestDelayRedraw(nativeViewID);
		}
		synchronized (lockObject) {
			// A frame with a pending snapshot captures at the scene's current width and height,
			// rounded with corner radius 30, and skips the normal render.
			if(isSnapShot)
			{
				snapShotbBitmap = ImageHelper.toRoundCorner(GLHelper.sanpShotBitmapOffscreen(gl, nativeViewID, 0, 0, sNativeView.getScene().width, sNativeView.getScene().height),30);
				// Clearing the flag after storing the bitmap is what releases the polling loop in
				// getSnapshotImage.
				isSnapShot = false;
			}
			else if(allowRedraw)
			{
				 // With allowRedraw false, frames without a snapshot render nothing.
				 ViewNatives.rendererRender(nativeViewID);
			}

		}
	}
	
	/**
	 * 在另一个线程获取渲染图
	 * @return
	 */
	public Bitmap getSnapshotImage() {
		isSnapShot = true;
		sNativeView.refresh();
		// Polls every 5 ms with no timeout and keeps looping after an interrupt, so it returns
		// only after a frame has taken the snapshot. It must not run on the render thread, which
		// is the thread that clears the flag.
		while (isSnapShot){
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Bitmap temp = snapShotbBitmap;
		// The field is cleared so that each bitmap is handed out only once.
		snapShotbBitmap = null;

		return temp;
	}
	
	public void allowRedraw(boolean isAll)
	{
		// Taking the lock makes a change wait for any frame in progress to finish.
		synchronized (lockObject) {
			allowRedraw = isAll;
		}
	}
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// The size is stored on the scene so that later snapshots use the current surface size.
		ViewNatives.rendererResize(width, height, nativeViewID);
		sNativeView.getScene().width = width;
		sNativeView.getScene().height = height;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

		ViewNatives.rendererInit(nativeViewID);
	}
	
	/**
	 * @category 手动刷新
	 */
	public void requestRedraw()
	{
		requestFlag = true;
	}
	
	/**
	 * @category 手动刷新
	 */
	public void requestDelayDraw()
	{
		requestDelayDrawFlag = true;
	}
	
	public void setModel(SModel model)
	{
		this.model = model;
	}
}
