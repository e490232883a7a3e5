/*
 * Robolectric shadow standing in for the native side of ht.svbase.natives.Natives
 * (libASViewBase.so, not available): parameters and view locks, kept by SViewEngine.
 */
package ht.svbase.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;


@Implements(className = "ht.svbase.natives.Natives", isInAndroidSdk = false)
public class ShadowNatives {

	@Implementation
	protected static String nativeGetParameter(String key, int nativeID) {
		return SViewEngine.getParameter(key, nativeID);
	}

	@Implementation
	protected static void nativeSetParameter(String key, String value, int nativeID) {
		SViewEngine.setParameter(key, value, nativeID);
	}

	@Implementation
	protected static void nativeSetGlobalParameter(String key, String value) {
		SViewEngine.setGlobalParameter(key, value);
	}

	@Implementation
	protected static String nativeGetDataManagerVersion(int nativeID) {
		return "";
	}

	@Implementation
	protected static String nativeGetLog(int start, int end) {
		return "";
	}

	@Resetter
	public static void reset() {
		SViewEngine.reset();
	}
}
