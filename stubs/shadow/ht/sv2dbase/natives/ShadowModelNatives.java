package shadow.ht.sv2dbase.natives;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric shadow standing in for the native side of ht.sv2dbase.natives.ModelNatives
 * (libASView2dBase): layouts and layers of the drawing DrawingEngine opened.
 */
@Implements(className = "ht.sv2dbase.natives.ModelNatives", isInAndroidSdk = false)
public class ShadowModelNatives {

	@Implementation
	protected static String nativeGetLayoutSpaces(int sViewPtr) {
		return DrawingEngine.layoutsJson(DrawingEngine.view(sViewPtr));
	}

	@Implementation
	protected static String nativeGetLayers(int sViewPtr) {
		return DrawingEngine.layersJson(DrawingEngine.view(sViewPtr));
	}

	@Implementation
	protected static boolean nativeSetLayoutSpaceActivite(String laspaceName, boolean active,
			int sViewPtr) {
		DrawingEngine.View v = DrawingEngine.view(sViewPtr);
		if (!v.layouts.contains(laspaceName)) {
			return false;
		}
		if (active) {
			v.currentLayout = laspaceName;
		}
		return true;
	}

	@Implementation
	protected static boolean nativeSetLayerVisible(String laspaceName, boolean visible,
			int sViewPtr) {
		DrawingEngine.View v = DrawingEngine.view(sViewPtr);
		if (!v.layers.containsKey(laspaceName)) {
			return false;
		}
		v.layers.put(laspaceName, visible);
		return true;
	}
}
