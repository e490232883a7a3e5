/*
 * Loads the native ASViewBase library once, during class initialisation, and records the outcome
 * in isLoaded. The other wrapper classes in this package read isLoaded before each native call.
 * Its own methods forward the license, global and per-view parameters, log retrieval and view
 * locking to native code. When loading failed, they do nothing or return null.
 */
package ht.svbase.natives;

public class Natives {

	static {
		// UnsatisfiedLinkError is caught, so a missing library only disables native features
		// instead of failing class initialisation.
		try {
			System.loadLibrary("ASViewBase");
			isLoaded = true;
		} catch (UnsatisfiedLinkError e) {
			isLoaded = false;
			System.err.println("WARNING: Could not load libraries!");
		}
	}

	/**
	 * Must stay without an initializer: static blocks and field initializers run in textual order,
	 * so "= false" here would run after the block above and overwrite a successful load.
	 */
	static boolean isLoaded;

	public static boolean nativeIDValid(int nativeID) {
		// Zero and negative IDs count as invalid.
		return nativeID > 0;
	}

	public static String getParameter(String key, int nativeID) {
		return isLoaded ? nativeGetParameter(key, nativeID) : null;
	}

	public static native String nativeGetDataManagerVersion(int nativeID);

	public static boolean isLoaded() {
		return isLoaded;
	}

	public static void setLicense(String license) {
		if (isLoaded)
			nativeSetLicense(license);
	}

	public static String GetNativeLogs(int Start, int End) {
		return isLoaded ? nativeGetLog(Start, End) : null;
	}

	public static void setParameter(String key, String value, int nativeID) {
		if (isLoaded)
			nativeSetParameter(key, value, nativeID);
	}

	public static void setGlobalParameter(String key, String value) {
		if (isLoaded)
			nativeSetGlobalParameter(key, value);
	}

	public static void lockView(int viewID) {
		if (isLoaded) {
			nativeLockView(viewID);
		}
	}

	public static void unLockView(int viewID) {
		if (isLoaded) {
			nativeUnLockView(viewID);
		}
	}

	// ///////////////////////////////////
	// / GLOBAL-CALLS
	// ///////////////////////////////////
	private static native void nativeSetLicense(String license);

	private static native String nativeGetLog(int Start, int End);

	private static native String nativeGetParameter(String key, int nativeID);

	private static native void nativeSetParameter(String key, String value,
			int nativeID);

	private static native void nativeSetGlobalParameter(String key, String value);

	private static native void nativeLockView(int viewID);

	private static native void nativeUnLockView(int viewID);
}
