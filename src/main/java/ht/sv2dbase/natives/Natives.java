/*
 * Loads the ASView2dBase native library once, when the class initializes, and records success in a
 * flag. ModelNatives and ViewNatives read that flag before every native call.
 */
package ht.sv2dbase.natives;

import android.util.Log;

public class Natives {

	static boolean loaded = false;

	public static boolean isLoaded() {
		return loaded;
	}

	static {
		try {
			System.loadLibrary("ASView2dBase");
			loaded = true;
		} catch (UnsatisfiedLinkError e) {
			Log.e("JNI", "ERROR: Could not load sview2d libraries!!");
		}
	}

	private static native boolean nativeSetWorkPath(String path);

	public static boolean setWorkPath(String path) {
		if (loaded) {
			nativeSetWorkPath(path);
		}
		return true;
	}

}
