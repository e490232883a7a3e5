package shadow.ht.sv2dbase.natives;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric shadow standing in for the native side of ht.sv2dbase.natives.Natives
 * (libASView2dBase): keeps the engine's work folder.
 */
@Implements(className = "ht.sv2dbase.natives.Natives", isInAndroidSdk = false)
public class ShadowNatives {

	@Implementation
	protected static boolean nativeSetWorkPath(String path) {
		DrawingEngine.workPath = path;
		return true;
	}
}
