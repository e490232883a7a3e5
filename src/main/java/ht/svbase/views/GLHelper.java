/*
 * Static helpers for OpenGL ES views: reading rendered pixels into Android bitmaps, querying
 * fixed-function matrices and the viewport, and moving points between model, eye, clip and window
 * space. Pixel capture, either from the current framebuffer or from a temporary offscreen
 * framebuffer drawn by the native renderer, fills a set of static arrays that persist between
 * calls, swaps the red and blue bytes and flips rows before building the Bitmap. The two
 * hand-written project/unproject routines share one static scratch array, so calls to them must
 * not overlap.
 */
package ht.svbase.views;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLU;
import android.opengl.Matrix;
import android.util.Log;

import ht.svbase.natives.ViewNatives;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

@SuppressLint("FloatMath")
public class GLHelper {
	private SView sView;

	public GLHelper(SView sView) {
		this.sView = sView;
	}

	/**
	 * Static pixel caches shared by getBitmap and getBitmapOffscreen; init sizes them to w*h, and
	 * pixelBuffer wraps pixels so glReadPixels writes straight into that array.
	 */
	static int[] pixels = null;
	static int[] flippedPixels = null;
	static int cachedWidth = 0;
	static int cachedHeight = 0;
	static IntBuffer pixelBuffer = null;

	/**
	 * Reallocates only when the size differs from the cached one: 640x480 followed by 640x480
	 * reuses both arrays, while a later 320x240 replaces both.
	 */
	private static void init(int w, int h) {
		if (pixels == null || cachedWidth != w || cachedHeight != h) {
			pixels = new int[w * h];
			pixelBuffer = IntBuffer.wrap(pixels);
		}
		if (flippedPixels == null || cachedWidth != w || cachedHeight != h) {
			flippedPixels = new int[w * h];
		}
		cachedWidth = w;
		cachedHeight = h;
	}

	/**
	 * Reads a w x h block at (x, y) of the bound framebuffer, then rewrites each pixel into
	 * flippedPixels with the top and bottom rows exchanged, because GL rows start at the bottom
	 * while Bitmap rows start at the top.
	 */
	public static Bitmap getBitmap(GL10 gl, int x, int y, int w, int h) {
		init(w, h);
		// Rewinds the shared buffer so the read fills the array from element 0.
		pixelBuffer.position(0);
		gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE,
				pixelBuffer);
		for (int i = 0; i < h; i++) {
			for (int j = 0; j < w; j++) {
				int pix = pixels[i * w + j];
				// Exchanges bits 16-23 with bits 0-7 and keeps alpha and green: 0xFF112233 gives
				// pb = 0x11 and pr = 0x330000, so pix1 = 0xFF332211.
				int pb = (pix >> 16) & 0xff;
				int pr = (pix << 16) & 0xff0000;
				int pix1 = (pix & 0xff00ff00) | pr | pb;
				flippedPixels[(h - i - 1) * w + j] = pix1;
			}
		}
		return Bitmap.createBitmap(flippedPixels, w, h,
				Bitmap.Config.ARGB_8888);
	}

	public static float[] getModelPoint(float[] screen, float[] view) {
		float[] result = new float[4];
		Matrix.multiplyMV(result, 0, view, 0, screen, 0);
		return result;
	}

	public static float[] getModelView(GL11 gl) {
		float[] mw = new float[16];
		gl.glGetFloatv(GL11.GL_MODELVIEW_MATRIX, mw, 0);
		return mw;
	}

	/**
	 * Transforms both 4-element points by mw and returns their Euclidean distance over x, y and z,
	 * ignoring w; with an identity mw, (0,0,0,1) and (3,4,0,1) give 5.
	 */
	public static float getModelViewDistanse(float[] v1, float[] v2, float[] mw) {
		float[] mwp1 = getModelViewPoint(v1, mw);
		float[] mwp2 = getModelViewPoint(v2, mw);
		float a = (mwp1[0] - mwp2[0]) * (mwp1[0] - mwp2[0])
				+ (mwp1[1] - mwp2[1]) * (mwp1[1] - mwp2[1]);
		float b = (mwp1[2] - mwp2[2]) * (mwp1[2] - mwp2[2]);
		return (float) Math.sqrt(a + b);
	}

	public static float[] getModelViewPoint(float[] model, float[] modelview) {
		float[] result = new float[4];
		Matrix.multiplyMV(result, 0, modelview, 0, model, 0);
		return result;
	}

	public static float[] getProjectionView(GL11 gl) {
		float[] pr = new float[16];
		gl.glGetFloatv(GL11.GL_PROJECTION_MATRIX, pr, 0);
		return pr;
	}

	public static float[] getProjectPoint(float x, float y, float z, float[] mw,
			float[] projection, int[] viewport) {
		float[] pped = new float[4];
		GLU.gluProject(x, y, z, mw, 0, projection, 0, viewport, 0, pped, 0);
		pped[1] = viewport[3] - pped[1];
		return pped;
	}

	public static float[] getProjectPoint(float[] model, float[] modelView,
			float[] projection, int[] viewport) {
		return getProjectPoint(model[0], model[1], model[2], modelView,
				projection, viewport);
	}

	/**
	 * Takes an eye-space point back to model space by multiplying it with the inverse of
	 * modelView.
	 */
	public static float[] getSceneViewPoint(float[] mvPoint, float[] modelView) {
		float [] v=new float[4];
		float [] m=new float[16];
		Matrix.invertM(m, 0, modelView, 0);
		Matrix.multiplyMV(v, 0, m, 0, mvPoint, 0);
		return v;
	}
	/**
	 * Applies modelView to the point first, then the inverse of projection, in that order.
	 */
	public static float[] getSceneViewPoint(float[] mvPoint, float[] projection,float[] modelView) {
		float [] v=new float[4];
		float [] m=new float[16];
		Matrix.multiplyMV(v, 0, modelView, 0, mvPoint, 0);
		Matrix.invertM(m, 0, projection, 0);
		Matrix.multiplyMV(v, 0, m, 0, v, 0);
		return v;
	}
	/**
	 * Keeps only the translation column (indices 12, 13, 14 of the column-major src) and sets
	 * everything else to identity, dropping any rotation or scale; dst must hold 16 floats.
	 */
	public static void getTranMatrix(float[] src, float[] dst) {
		dst[0] = 1;
		dst[4] = 0;
		dst[8] = 0;
		dst[12] = src[12];

		dst[1] = 0;
		dst[5] = 1;
		dst[9] = 0;
		dst[13] = src[13];

		dst[2] = 0;
		dst[6] = 0;
		dst[10] = 1;
		dst[14] = src[14];

		dst[3] = 0;
		dst[7] = 0;
		dst[11] = 0;
		dst[15] = 1;
	}

	/**
	 * Unprojects both window points on the near plane (depth 0) and measures their distance in x
	 * and y only; y is passed unflipped and the gluUnProject results are compared without dividing
	 * by w.
	 */
	public static float getUnProjectDistance(float x1, float y1, float x2,
			float y2, float[] mw, float[] projection, int[] viewport) {
		float[] world1 = new float[4];
		float[] world2 = new float[4];
		GLU.gluUnProject(x1, y1, 0, mw, 0, projection, 0, viewport, 0, world1, 0);
		GLU.gluUnProject(x2, y2, 0, mw, 0, projection, 0, viewport, 0, world2, 0);
		float d1 = (world1[0] - world2[0]) * (world1[0] - world2[0]);
		float d2 = (world1[1] - world2[1]) * (world1[1] - world2[1]);
		return (float) Math.sqrt(d1 + d2);
	}

	/**
	 * Builds a pick ray: the top-origin y is flipped to GL's bottom origin, then the point is
	 * unprojected at depth 0 into argin[0..3] and at depth 1 into argin[4..7].
	 */
	public static float[] getUnProjectLine(float x, float y, float[] mv, float[] projection,
			int[] viewport) {
		float[] argin = new float[8];
		GLU.gluUnProject(x, viewport[3] - y, 0, mv, 0, projection, 0, viewport, 0, argin,
				0);
		GLU.gluUnProject(x, viewport[3] - y, 1, mv, 0, projection, 0, viewport, 0, argin,
				4);
		// Index 3 is divided last, so x, y and z are scaled by the original w before w itself
		// becomes 1; the same holds for index 7 in the next loop.
		for (int i = 0; i < 4; i++) {
			argin[i] /= argin[3];
		}
		for (int i = 4; i < 8; i++) {
			argin[i] /= argin[7];
		}
		return argin;
	}

	/**
	 * Same flip and w division as getUnProjectLine, but at one caller-chosen depth z in the 0 to 1
	 * window range.
	 */
	public static float[] getUnProjectPoint(float x, float y, float z, float[] mv, float[] projection,
			int[] viewport) {
		float[] argin = new float[4];
		GLU.gluUnProject(x, viewport[3] - y, z, mv, 0,
				projection, 0, viewport, 0, argin, 0);
		for (int i = 0; i < 4; i++) {
			argin[i] /= argin[3];
		}
		return argin;
	}

	/**
	 * Takes its depth from the depth buffer at the given pixel instead of from the caller, so the
	 * result lies on the rendered surface under (x, y).
	 */
	public static float[] getUnProjectPoint(float x, float y, float[] mv, float[] projection,
			int[] viewport) {
		float[] argin = new float[4];

		float depth;
		// A direct 4-byte buffer in native order holds exactly one float depth value from the 1x1
		// read.
		ByteBuffer dpBuffer = ByteBuffer.allocateDirect(4);
		dpBuffer.order(ByteOrder.nativeOrder());
		FloatBuffer dp = dpBuffer.asFloatBuffer();
		dp.position(0);
		// The flipped y is used both for the depth read and for the unprojection; x is truncated
		// to a whole pixel only for the read.
		y = viewport[3] - y;
		GLES20.glReadPixels((int) x, (int) y, 1, 1,
				GLES20.GL_DEPTH_COMPONENT, GLES20.GL_FLOAT, dp);
		depth = dp.get(0);
		GLU.gluUnProject(x, y, depth, mv, 0, projection,
				0, viewport, 0, argin, 0);
		for (int i = 0; i < 4; i++) {
			argin[i] /= argin[3];
		}
		return argin;
	}
	/**
	 * Returns the viewport as x, y, width, height.
	 */
	public static int[] getViewPort(GL11 gl) {
		int[] vp = new int[4];
		gl.glGetIntegerv(GL11.GL_VIEWPORT, vp, 0);
		return vp;
	}
	/**
	 * Scratch space for gluNativeProject and gluNativeUnProject: slots 0-15 hold a matrix, 16-19
	 * an input vector, 20-23 a result in the project routine, and 16-31 the inverse matrix in the
	 * unproject routine.
	 */
	private static final float[] sScratch = new float[8 * 4];
	 /**  
     * Map object coordinates to window coordinates.  
     * @param objX object x coord 1st.  
     * @param objY object y coord 2st.  
     * @param objZ object z coord 3st.  
     * @param mvMatrix current model_view matrix  
     * @param projMatrix current projection matrix  
     * @param viewport    current viewport. x,y,width,height  
     * @param win_pos  [out] window coordinate x,y,z  
     * @return          false if the projected w is zero, otherwise true.  
     * @see gluProject  
     */  
	public static boolean gluNativeProject(/* GLfloat */ float objX, /* GLfloat */ float objY,
			/* GLfloat */ float objZ, /* GLfloat const */ float[] mvMatrix, /* GLfloat const */ float[] projMatrix,
			/* GLint const */ int[] viewport, /* GLfloat */ float[] win_pos)

	{
		final float[] finalMatrix = sScratch;

		// Combined projection * modelview in slots 0-15.
		Matrix.multiplyMM(finalMatrix, 0, projMatrix, 0, mvMatrix, 0);

		final int x = 0;
		final int y = 1;
		final int z = 2;

		// The object point, with w = 1, goes into slots 16-19 so one array feeds multiplyMV.
		finalMatrix[16+0] = objX;
		finalMatrix[16+1] = objY;
		finalMatrix[16+2] = objZ;
		finalMatrix[16+3] = 1.0f;

		final int resultOffset = 20;
		// Clip-space result lands in slots 20-23, which overlap neither the matrix nor the input
		// vector.
		Matrix.multiplyMV(finalMatrix, resultOffset, finalMatrix, 0, finalMatrix, 16);
		final int rw = 23;
		if (finalMatrix[rw] == 0.0f)
			return false;
		final int ox = 20;
		final int oy = 21;
		final int oz = 22;
		final float invW = 1.0f / finalMatrix[rw];

		/*
		 * Map x,y to viewport and z to range 0-1 
		 */
		win_pos[x] = viewport[0] + viewport[2] * (finalMatrix[ox] * invW + 1.0f) * 0.5f;
		// Maps NDC -1..1 onto the viewport: with viewport (0, 0, 800, 600), an NDC x of 0 gives
		// 400 and an NDC y of 1 gives 600.
		win_pos[y] = viewport[1] + viewport[3] * (finalMatrix[oy] * invW + 1.0f) * 0.5f;
		// Depth goes from -1..1 to 0..1, so NDC z 0 becomes 0.5.
		win_pos[z] = (finalMatrix[oz] * invW + 1.0f) * 0.5f;

		return true;
	}
	 /**
	  * Inverts proj * model into slots 16-31 and returns false if it is singular; slots 0-3 are
	  * then reused for the NDC point, which is safe because the product is no longer needed. The
	  * result keeps its w undivided.
	  */
	 public static boolean gluNativeUnProject(float winx, float winy, float winz,
	            float[] model, float[] proj, int[] view, float[] result) {
	        float[] matrix = sScratch;
	        final int coordOffset = 16;

	        Matrix.multiplyMM(matrix, 0, proj, 0, model, 0);
	        if (!Matrix.invertM(matrix, 16, matrix, 0)) return false;

	        // With view (0, 0, 800, 600), winx 400 maps to NDC 0 and winx 800 to 1.
	        matrix[0] = ((winx - view[0]) * 2.0f / view[2]) - 1.0f;
	        matrix[1] = ((winy - view[1]) * 2.0f / view[3]) - 1.0f;
	        matrix[2] = (2.0f * winz) - 1.0f;
	        matrix[3] = 1.0f;

	        Matrix.multiplyMV(result, 0, matrix, coordOffset, matrix, 0);
	        return true;
	    }

	/**
	 * Same result as getBitmap.
	 */
	public static Bitmap sanpShotbBitmap(GL10 gl, int x, int y, int width, int height) {
		return getBitmap(gl, x, y, width, height);
	}

	/**
	 * Captures the region, optionally scales it, and writes it to fullName at quality 100; any
	 * exception, including one from capture, makes it return false, and the stream is closed in
	 * every case.
	 */
	public static boolean snapshot(GL10 gl, int x, int y, int w, int h, float scale,
			String fullName, Bitmap.CompressFormat format) {
		boolean success = true;
		FileOutputStream fos = null;
		try {
			Bitmap bitmap = getBitmap(gl, x, y, w, h);
			if (scale != 1.0f) {
				// Scaled sizes are truncated: w = 801 with scale 0.5 gives 400.
				int scaleW = (int) (w * scale);
				int scaleH = (int) (h * scale);
				bitmap = Bitmap.createScaledBitmap(bitmap, scaleW, scaleH, true);
			}
			fos = new FileOutputStream(fullName);
			bitmap.compress(format, 100, fos);
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return success;
	}

	public static Bitmap sanpShotBitmapOffscreen(GL10 gl, int renderId, int x, int y,
			int width, int height) {
		return getBitmapOffscreen(gl, renderId, x, y, width, height);
	}

	/**
	 * Renders frame renderId into a temporary framebuffer with an RGBA8 colour and 16-bit depth
	 * renderbuffer of width x height, reads the region back, restores the earlier viewport and
	 * deletes all three objects, so nothing is kept between calls. An incomplete framebuffer is
	 * only logged and capture continues.
	 */
	public static Bitmap getBitmapOffscreen(GL10 gl, int renderId, int x, int y, int width,
			int height) {
		IntBuffer framebuffer = IntBuffer.allocate(1);
		IntBuffer colorRenderbuffer = IntBuffer.allocate(1);
		IntBuffer depthRenderbuffer = IntBuffer.allocate(1);
		init(width, height);
		pixelBuffer.position(0);
		if (SViewParameters.getOpenGLESVersion() == 1) {
			int hackFrameBuf = 0;
			int hackRenderBuf = 0;
			int hackRenderBuf1 = 0;
			// Both hackFrameBuf and hackRenderBuf hold the framebuffer target, so the attach calls
			// below bind to the framebuffer, while hackRenderBuf1 is the renderbuffer target.
			hackFrameBuf=hackRenderBuf = GLES11Ext.GL_FRAMEBUFFER_OES;
			hackRenderBuf1 = GLES11Ext.GL_RENDERBUFFER_OES;
			GLES11Ext.glGenFramebuffersOES(1, framebuffer);//创建帧缓冲
			GLES11Ext.glBindFramebufferOES(hackFrameBuf, framebuffer.get(0));
			GLES11Ext.glGenRenderbuffersOES(1, colorRenderbuffer);//创建渲染缓冲
			GLES11Ext.glBindRenderbufferOES(hackRenderBuf1, colorRenderbuffer.get(0));
			GLES11Ext.glRenderbufferStorageOES(hackRenderBuf1, GLES11Ext.GL_RGBA8_OES, width,
					height);
			GLES11Ext.glBindRenderbufferOES(hackRenderBuf1, 0);
			GLES11Ext.glFramebufferRenderbufferOES(hackRenderBuf, GLES11Ext.GL_COLOR_ATTACHMENT0_OES,
					hackRenderBuf1, colorRenderbuffer.get(0));
			GLES11Ext.glGenRenderbuffersOES(1, depthRenderbuffer);
			GLES11Ext.glBindRenderbufferOES(hackRenderBuf1, depthRenderbuffer.get(0));
			GLES11Ext.glRenderbufferStorageOES(hackRenderBuf1, GLES11Ext.GL_DEPTH_COMPONENT16_OES, width,
					height);
			GLES11Ext.glBindRenderbufferOES(hackRenderBuf1, 0);
			// 将深度缓冲区附加到当前绑定的帧缓冲区
			GLES11Ext.glFramebufferRenderbufferOES(hackRenderBuf, GLES11Ext.GL_DEPTH_ATTACHMENT_OES,
					hackRenderBuf1, depthRenderbuffer.get(0));
			// 检查当前帧缓冲区配置状态
			if (GLES11Ext.glCheckFramebufferStatusOES(hackFrameBuf) != GLES11Ext.GL_FRAMEBUFFER_COMPLETE_OES) {
				Log.i("sssss", "ERROR::FRAMEBUFFER:: Framebuffer is not complete!");
			}
			GLES11Ext.glBindFramebufferOES(hackFrameBuf, 0);
			GL11 gLL11 = (GL11) gl;
			// The viewport is saved before being set to the offscreen size so it can be put back
			// after the read.
			int[] savedViewport = getViewPort(gLL11);
			GLES11Ext.glBindFramebufferOES(hackFrameBuf, framebuffer.get(0));
			gLL11.glViewport(0, 0, width, height);
			ht.svbase.util.Log.Err("");
			// Called while the offscreen framebuffer is bound, so GL drawing done by this call
			// goes into it instead of the screen.
			ViewNatives.rendererRender(renderId);
			gl.glReadPixels(x, y, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE,
					pixelBuffer);
			// Rebinding 0 sends later drawing back to the default framebuffer. The viewport is
			// then restored to its previous value.
			GLES11Ext.glBindFramebufferOES(hackFrameBuf, 0);
			gLL11.glViewport(savedViewport[0], savedViewport[1], savedViewport[2], savedViewport[3]);
			// Same red/blue swap and row flip as getBitmap, into the shared flippedPixels array.
			for (int i = 0; i < height; i++) {
				for (int j = 0; j < width; j++) {
					int pix = pixels[i * width + j];
					int pb = (pix >> 16) & 0xff;
					int pr = (pix << 16) & 0xff0000;
					int pix1 = (pix & 0xff00ff00) | pr | pb;
					flippedPixels[(height - i - 1) * width + j] = pix1;
				}
			}
			GLES11Ext.glDeleteFramebuffersOES(1, framebuffer);
			GLES11Ext.glDeleteRenderbuffersOES(1, depthRenderbuffer);
			GLES11Ext.glDeleteRenderbuffersOES(1, colorRenderbuffer);
		} else {
			// OpenGL ES 2.0+ path with the same steps through core GLES20 calls.
			GLES20.glGenFramebuffers(1, framebuffer);//创建帧缓冲
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer.get(0));
			GLES20.glGenRenderbuffers(1, colorRenderbuffer);//创建渲染缓冲
			GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, colorRenderbuffer.get(0));
			GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES11Ext.GL_RGBA8_OES, width,
					height);
			GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
			GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
					GLES20.GL_RENDERBUFFER, colorRenderbuffer.get(0));
			GLES20.glGenRenderbuffers(1, depthRenderbuffer);
			GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, depthRenderbuffer.get(0));
			GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16,
					width, height);
			GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
			// 将深度缓冲区附加到当前绑定的帧缓冲区
			GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT,
					GLES20.GL_RENDERBUFFER, depthRenderbuffer.get(0));
			// 检查当前帧缓冲区配置状态
			if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) != GLES20.GL_FRAMEBUFFER_COMPLETE) {
				Log.i("sssss", "ERROR::FRAMEBUFFER:: Framebuffer is not complete!");
			}
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
			GL11 gLL11 = (GL11) gl;
			int[] savedViewport = new int[4];
			GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, savedViewport, 0);
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer.get(0));
			GLES20.glViewport(0, 0, width, height);
			ViewNatives.rendererRender(renderId);
			GLES20.glReadPixels(x, y, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,
					pixelBuffer);
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
			GLES20.glViewport(savedViewport[0], savedViewport[1], savedViewport[2], savedViewport[3]);
			for (int i = 0; i < height; i++) {
				for (int j = 0; j < width; j++) {
					int pix = pixels[i * width + j];
					int pb = (pix >> 16) & 0xff;
					int pr = (pix << 16) & 0xff0000;
					int pix1 = (pix & 0xff00ff00) | pr | pb;
					flippedPixels[(height - i - 1) * width + j] = pix1;
				}
			}
			GLES20.glDeleteFramebuffers(1, framebuffer);
			GLES20.glDeleteRenderbuffers(1, depthRenderbuffer);
			GLES20.glDeleteRenderbuffers(1, colorRenderbuffer);
		}
		
		

		// Both branches leave the converted image in flippedPixels, so the bitmap is built from
		// the shared cache.
		return Bitmap.createBitmap(flippedPixels, width, height, Bitmap.Config.ARGB_8888);
	}
}
