/*
 * Robolectric shadow adding a pixel read to android.opengl.GLES20 under the engine stand-in:
 * Robolectric has no GL, so glReadPixels hands back what SViewEngine would draw for the view the
 * engine last rendered (the GLES 2 snapshot path reads through it).
 */
package ht.svbase.engine;

import java.nio.Buffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowGLES20;

import android.opengl.GLES20;

@DoNotInstrument
@Implements(GLES20.class)
public class ShadowEngineGLES20 extends ShadowGLES20 {

	/**
	 * Format and type are ignored, unlike GLES20; only an array-backed IntBuffer is filled.
	 */
	@Implementation
	protected static void glReadPixels(int x, int y, int width, int height, int format, int type,
			Buffer pixels) {
		ShadowEngineGLSurfaceView.readPixels(x, y, width, height, pixels);
	}
}
