/*
 * Picks the EGL config for the GL surface by calling eglChooseConfig twice: first to count the
 * configs with at least 4 bits per colour channel that can render OpenGL ES 2, then to fetch them.
 * The configs are scanned in the order EGL returned them.
 */
package ht.svbase.views;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

import android.opengl.GLSurfaceView;

/**
 * Chooses an EGL config for OpenGL ES 2 with at least the given depth and stencil sizes and
 * exactly the given colour sizes; when none matches exactly, the first config offered is used.
 */
public class S3DNativeViewConfigChooser implements GLSurfaceView.EGLConfigChooser {
	/**
	 * EGL10 has no constant for the OpenGL ES 2 renderable bit, so its value is written here.
	 */
	private static final int EGL_OPENGL_ES2_BIT = 4;

	protected int mRedSize;
	protected int mGreenSize;
	protected int mBlueSize;
	protected int mAlphaSize;
	protected int mDepthSize;
	protected int mStencilSize;
	/**
	 * Scratch array reused by every attribute query.
	 */
	private int[] mValue = new int[1];

	public S3DNativeViewConfigChooser(int r, int g, int b, int a, int depth, int stencil) {
		mRedSize = r;
		mGreenSize = g;
		mBlueSize = b;
		mAlphaSize = a;
		mDepthSize = depth;
		mStencilSize = stencil;
	}

	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		int[] attribs = { EGL10.EGL_RED_SIZE, 4, EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4,
				EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE };
		int[] num = new int[1];
		egl.eglChooseConfig(display, attribs, null, 0, num);
		int numConfigs = num[0];
		// No config meets even the minimal spec, so there is nothing to fall back to.
		if (numConfigs <= 0) {
			throw new IllegalArgumentException("No configs match configSpec");
		}
		EGLConfig[] configs = new EGLConfig[numConfigs];
		egl.eglChooseConfig(display, attribs, configs, numConfigs, num);
		for (EGLConfig config : configs) {
			int d = attrib(egl, display, config, EGL10.EGL_DEPTH_SIZE);
			int s = attrib(egl, display, config, EGL10.EGL_STENCIL_SIZE);
			// Depth and stencil are minimums: a requested depth of 16 accepts a 24-bit config.
			if (d < mDepthSize || s < mStencilSize) {
				continue;
			}
			if (attrib(egl, display, config, EGL10.EGL_RED_SIZE) == mRedSize
					&& attrib(egl, display, config, EGL10.EGL_GREEN_SIZE) == mGreenSize
					&& attrib(egl, display, config, EGL10.EGL_BLUE_SIZE) == mBlueSize
					&& attrib(egl, display, config, EGL10.EGL_ALPHA_SIZE) == mAlphaSize) {
				return config;
			}
		}
		// This fallback also skips the depth and stencil filter, so the returned config may have
		// less depth than was asked for.
		return configs[0];
	}

	private int attrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute) {
		if (egl.eglGetConfigAttrib(display, config, attribute, mValue)) {
			return mValue[0];
		}
		// A failed query reads as 0, which fails any nonzero depth or stencil minimum.
		return 0;
	}
}
