/*
 * Wraps the native 2D view in a GL surface that draws only when asked. Touch gestures, zoom-to-fit
 * and layout changes act on the native view while holding the SView2D's lock object, then request
 * a frame. Every native call holds that same lock, whether it comes from the UI thread or the
 * render thread, so input and drawing never reach the native view at the same time. Each frame may
 * first regenerate the drawing, then renders it, then runs a snapshot of the registered callbacks
 * after the lock is released.
 */
package ht.sv2dbase.views;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import ht.sv2dbase.natives.ViewNatives;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Drawing surface of an SView2D. The native engine renders into its GL surface; one finger pans
 * (control type 0) or orbits (control type 1), two fingers zoom at their focus and rotate.
 */
public class ModelView extends GLSurfaceView {

	/**
	 * Called on the render thread after a frame, while the GL context is current.
	 */
	public interface RenderCallback {
		/**
		 * Callbacks run on a copy of the list taken for that frame, so one may add or remove
		 * callbacks while it runs.
		 */
		void onRender(ModelView view, GL10 gl);
	}

	private SView2D sView2D;
	private int controlType = 0;
	/**
	 * Set on the UI side by markLayoutDirty and cleared on the render thread in onDrawFrame, so
	 * any number of marks before the next frame cost a single regen.
	 */
	private boolean layoutDirty = false;
	private final List<RenderCallback> renderCallbacks = new ArrayList<RenderCallback>();
	/**
	 * Gets every touch event before the switch in onTouchEvent, so pinch zoom runs alongside the
	 * two-finger rotation and pan logic.
	 */
	private ScaleGestureDetector scaleDetector;
	private float lastX;
	private float lastY;
	/**
	 * Angle in radians from pointer 0 to pointer 1 at the last two-finger event; each MOVE rotates
	 * by the difference, e.g. lastAngle 0.10 and current 0.25 give rotate(0.15).
	 */
	private float lastAngle;
	/**
	 * Set when a second finger lands and cleared only on the next ACTION_DOWN. After lifting back
	 * to one finger the remaining finger does not pan, because lastX and lastY were not updated
	 * during the two-finger phase.
	 */
	private boolean multiTouch = false;

	public ModelView(SView2D sView2D) {
		super(sView2D.getContext());
		this.sView2D = sView2D;
		setEGLContextClientVersion(2);
		setRenderer(new Renderer());
		// Frames are drawn only on requestRender, which is why every change below ends with a call
		// to it.
		setRenderMode(RENDERMODE_WHEN_DIRTY);
		scaleDetector = new ScaleGestureDetector(getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// onScale runs on the UI thread while frames render on the GL thread; the
						// shared lock keeps the two apart.
						synchronized (ModelView.this.sView2D.getLockObject()) {
							ViewNatives.scaleAtPoint(detector.getScaleFactor(),
									detector.getFocusX(), detector.getFocusY(),
									ModelView.this.sView2D.getNativeViewID());
						}
						requestRender();
						return true;
					}
				});
	}

	private class Renderer implements GLSurfaceView.Renderer {
		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			synchronized (sView2D.getLockObject()) {
				// The native renderer is created at the surface size here, and again at the new
				// size whenever the surface changes; onSurfaceCreated leaves all setup to this
				// call.
				ViewNatives.createRenderer(sView2D.getNativeViewID(), width, height);
			}
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			synchronized (sView2D.getLockObject()) {
				// Regenerating before renderFrame makes this very frame show the newly active
				// layout; the flag is reset while the lock is still held.
				if (layoutDirty) {
					ViewNatives.regen(sView2D.getNativeViewID());
					layoutDirty = false;
				}
				ViewNatives.renderFrame(sView2D.getNativeViewID());
			}
			List<RenderCallback> callbacks;
			synchronized (renderCallbacks) {
				// Copying under the list's own lock lets addRenderCallback and
				// removeRenderCallback run on other threads while the frame iterates the copy.
				callbacks = new ArrayList<RenderCallback>(renderCallbacks);
			}
			for (RenderCallback callback : callbacks) {
				callback.onRender(ModelView.this, gl);
			}
		}
	}

	public int getControlType() {
		return controlType;
	}

	public void setControlType(int controlType) {
		this.controlType = controlType;
	}

	public void addRenderCallback(RenderCallback callback) {
		synchronized (renderCallbacks) {
			// Duplicates are ignored, so a callback registered twice still runs once per frame.
			if (!renderCallbacks.contains(callback)) {
				renderCallbacks.add(callback);
			}
		}
	}

	public void removeRenderCallback(RenderCallback callback) {
		synchronized (renderCallbacks) {
			renderCallbacks.remove(callback);
		}
	}

	/**
	 * A drawing was opened: fit it into the view and draw it.
	 */
	public void onModelOpened() {
		synchronized (sView2D.getLockObject()) {
			ViewNatives.fitViewZoom(sView2D.getNativeViewID());
		}
		requestRender();
	}

	/**
	 * The active layout changed: the next frame regenerates the drawing first.
	 */
	public void markLayoutDirty() {
		layoutDirty = true;
		requestRender();
	}

	public void shutdown() {
		// Clearing first keeps callbacks out of any frame drawn before teardown. destroyRenderer
		// is queued so that it runs on the render thread, where createRenderer and renderFrame
		// also run.
		synchronized (renderCallbacks) {
			renderCallbacks.clear();
		}
		queueEvent(new Runnable() {
			@Override
			public void run() {
				synchronized (sView2D.getLockObject()) {
					ViewNatives.destroyRenderer(sView2D.getNativeViewID());
				}
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		int id = sView2D.getNativeViewID();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new gesture resets the multi-touch state and anchors the pan at the first finger.
			multiTouch = false;
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			multiTouch = true;
			// Only the second finger sets the rotation baseline; a third finger leaves it alone.
			if (event.getPointerCount() == 2) {
				lastAngle = angle(event);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() == 2) {
				float currentAngle = angle(event);
				synchronized (sView2D.getLockObject()) {
					// Rotation is applied only when the native view allows it, but lastAngle is
					// updated either way, so an allowed rotation later starts from the current
					// angle.
					if (ViewNatives.canRotate(id)) {
						ViewNatives.rotate(currentAngle - lastAngle, id);
					}
				}
				lastAngle = currentAngle;
			} else if (!multiTouch) {
				// Pixel deltas since the previous event, e.g. last (100,200) and now (110,195)
				// give (10,-5); control type 0 pans, any other value orbits.
				float dx = event.getX() - lastX;
				float dy = event.getY() - lastY;
				synchronized (sView2D.getLockObject()) {
					if (controlType == 0) {
						ViewNatives.translate(dx, dy, id);
					} else {
						ViewNatives.orbit(dx, dy, id);
					}
				}
				lastX = event.getX();
				lastY = event.getY();
			}
			requestRender();
			break;
		default:
			break;
		}
		return true;
	}

	private static float angle(MotionEvent event) {
		// Angle in radians, between -π and π, of the vector from pointer 0 to pointer 1.
		return (float) Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0));
	}
}
