/*
 * Robolectric shadow standing in for the GL thread of android.opengl.GLSurfaceView under the
 * engine stand-in: Robolectric has no EGL/GL, so no GL thread is started. A render request runs
 * the renderer's frame at once on the calling thread with a GL10 stand-in whose pixel read hands
 * back what SViewEngine would draw, so a snapshot (which waits for a frame) returns.
 */
package ht.svbase.engine;

import java.lang.reflect.Proxy;
import java.nio.Buffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowGLSurfaceView;

import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import ht.svbase.engine.SViewEngine;

@DoNotInstrument
@Implements(GLSurfaceView.class)
public class ShadowEngineGLSurfaceView extends ShadowGLSurfaceView {

	private GLSurfaceView.Renderer renderer;
	private boolean created;
	private int width;
	private int height;
	private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;

	/** A GL10/GL11 that does nothing but read back the engine's picture. */
	static final GL10 GL = (GL10) Proxy.newProxyInstance(ShadowEngineGLSurfaceView.class.getClassLoader(),
			new Class<?>[] { GL10.class, GL11.class }, (proxy, method, args) -> {
				if ("glReadPixels".equals(method.getName()) && args.length == 7) {
					readPixels((Integer) args[0], (Integer) args[1], (Integer) args[2], (Integer) args[3],
							(Buffer) args[6]);
					return null;
				}
				Class<?> r = method.getReturnType();
				if (r == boolean.class) {
					return false;
				}
				if (r == int.class) {
					return 0;
				}
				if (r == float.class) {
					return 0f;
				}
				if (r == String.class) {
					return "";
				}
				return null;
			});

	static void readPixels(int x, int y, int w, int h, Buffer buffer) {
		if (buffer instanceof IntBuffer && buffer.hasArray()) {
			SViewEngine.readPixels(x, y, w, h, ((IntBuffer) buffer).array());
		}
	}

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer) {
		this.renderer = renderer;
	}

	@Implementation
	protected void setRenderMode(int mode) {
		renderMode = mode;
	}

	@Implementation
	protected int getRenderMode() {
		return renderMode;
	}

	/**
	 * Draws at once on the caller's thread, unlike GLSurfaceView, which only asks its GL thread
	 * for a frame.
	 */
	@Implementation
	protected void requestRender() {
		drawFrame();
	}

	/**
	 * Runs the event at once, where GLSurfaceView queues it for its GL thread.
	 */
	@Implementation
	protected void queueEvent(Runnable r) {
		r.run();
	}

	@Implementation
	protected void surfaceCreated(SurfaceHolder holder) {
		created = false;
	}

	@Implementation
	protected void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		width = w;
		height = h;
		if (renderer != null && created) {
			renderer.onSurfaceChanged(GL, w, h);
		}
	}

	@Implementation
	protected void surfaceDestroyed(SurfaceHolder holder) {
		created = false;
	}

	@Implementation
	protected void onPause() {
	}

	@Implementation
	protected void onResume() {
	}

	/** One frame: the surface is created and sized (the view's size, else the screen's) first. */
	private synchronized void drawFrame() {
		if (renderer == null) {
			return;
		}
		if (!created) {
			int w = realView.getWidth() > 0 ? realView.getWidth() : width;
			int h = realView.getHeight() > 0 ? realView.getHeight() : height;
			if (w <= 0 || h <= 0) {
				DisplayMetrics m = realView.getResources().getDisplayMetrics();
				w = m.widthPixels;
				h = m.heightPixels;
			}
			width = w;
			height = h;
			renderer.onSurfaceCreated(GL, null);
			renderer.onSurfaceChanged(GL, w, h);
			created = true;
		}
		renderer.onDrawFrame(GL);
	}
}
