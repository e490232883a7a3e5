/*
 * Replaces the native view calls with Java that reads and updates a DrawingEngine view record
 * looked up by the int handle: init and finit drop that record, open and restore refit it, pan and
 * zoom shift its offsets and scale, rotate and orbit change it only when the render mode is not 0,
 * and pan, zoom and fit report whether a file path is set.
 */
package shadow.ht.sv2dbase.natives;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric shadow standing in for the native side of ht.sv2dbase.natives.ViewNatives
 * (libASView2dBase): opens drawings through DrawingEngine and keeps each view's state.
 */
@Implements(className = "ht.sv2dbase.natives.ViewNatives", isInAndroidSdk = false)
public class ShadowViewNatives {

	@Implementation
	protected static boolean nativeInit(int sViewPtr) {
		// a new view starts from the engine's defaults
		DrawingEngine.remove(sViewPtr);
		DrawingEngine.view(sViewPtr).initialized = true;
		return true;
	}

	@Implementation
	protected static boolean nativeFinit(int sViewPtr) {
		DrawingEngine.remove(sViewPtr);
		return true;
	}

	@Implementation
	protected static boolean nativeOpen(String filePath, int sViewPtr) {
		DrawingEngine.View v = DrawingEngine.view(sViewPtr);
		boolean opened = DrawingEngine.open(v, filePath);
		DrawingEngine.fit(v);
		return opened;
	}

	@Implementation
	protected static boolean nativeClose(int sViewPtr) {
		DrawingEngine.close(DrawingEngine.view(sViewPtr));
		return true;
	}

	@Implementation
	protected static boolean nativeCreateRenderer(int sViewPtr, int width, int height) {
		DrawingEngine.View v = DrawingEngine.view(sViewPtr);
		v.width = width;
		v.height = height;
		v.rendererCreated = true;
		return true;
	}

	@Implementation
	protected static boolean nativeRenderFrame(int sViewPtr) {
		return DrawingEngine.view(sViewPtr).rendererCreated;
	}

	@Implementation
	protected static boolean nativeDestroyRenderer(int sViewPtr) {
		DrawingEngine.view(sViewPtr).rendererCreated = false;
		return true;
	}

	@Implementation
	protected static boolean nativeRestoreView(int sViewPtr) {
		DrawingEngine.View v = DrawingEngine.view(sViewPtr);
		v.viewType = 0;
		DrawingEngine.fit(v);
		return v.filePath != null;
	}

	@Implementation
	protected static boolean nativeViewTranslate(float x, float y, int sViewPtr) {
		DrawingEngine.View v = DrawingEngine.view(sViewPtr);
		v.offsetX += x;
		v.offsetY += y;
		return v.filePath != null;
	}

	@Implementation
	protected static boolean nativeViewScaleInPnt(float s, float x, float y, int sViewPtr) {
		DrawingEngine.View v = DrawingEngine.view(sViewPtr);
		if (s <= 0) {
			return false;
		}
		// the point under (x, y) stays where it is
		v.offsetX = x - (x - v.offsetX) * s;
		v.offsetY = y - (y - v.offsetY) * s;
		v.scale *= s;
		return v.filePath != null;
	}

	/** Only the 3D render modes (wireframe and shaded) can be turned. */
	@Implementation
	protected static boolean nativeViewCanRotate(int sViewPtr) {
		return DrawingEngine.view(sViewPtr).renderMode != 0;
	}

	@Implementation
	protected static boolean nativeViewRotate(float theta, int sViewPtr) {
		DrawingEngine.View v = DrawingEngine.view(sViewPtr);
		if (v.renderMode == 0) {
			return false;
		}
		v.rotation += theta;
		return true;
	}

	@Implementation
	protected static boolean nativeViewOrbit(float x, float y, int sViewPtr) {
		DrawingEngine.View v = DrawingEngine.view(sViewPtr);
		if (v.renderMode == 0) {
			return false;
		}
		v.rotation += x;
		return true;
	}

	@Implementation
	protected static boolean nativeViewRegen(int sViewPtr) {
		DrawingEngine.View v = DrawingEngine.view(sViewPtr);
		if (v.filePath == null) {
			return false;
		}
		v.regenCount++;
		return true;
	}

	@Implementation
	protected static boolean nativeSetBackgroundColor(float r, float g, float b, float a, int sViewPtr) {
		DrawingEngine.view(sViewPtr).background = new float[] { r, g, b, a };
		return true;
	}

	@Implementation
	protected static boolean nativeSnapShot(String path, int mode, int sViewPtr) {
		return DrawingEngine.snapshot(DrawingEngine.view(sViewPtr), path);
	}

	@Implementation
	protected static boolean nativeFitViewZoom(int sViewPtr) {
		DrawingEngine.View v = DrawingEngine.view(sViewPtr);
		DrawingEngine.fit(v);
		return v.filePath != null;
	}

	@Implementation
	protected static boolean nativeViewSetRenderMode(int mode, int sViewPtr) {
		DrawingEngine.view(sViewPtr).renderMode = mode;
		return true;
	}

	@Implementation
	protected static boolean nativeSet3DViewType(int type, int sViewPtr) {
		DrawingEngine.view(sViewPtr).viewType = type;
		return true;
	}
}
