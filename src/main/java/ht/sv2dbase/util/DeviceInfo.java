package ht.sv2dbase.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * What the device offers the 2D viewer: the app version, the texture quality and a device level.
 */
public class DeviceInfo {

	public static int getVersionCode(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// 0 when the package lookup fails.
			return 0;
		}
	}

	/**
	 * 0 low, 1 medium, 2 high, from the OpenGL ES version the device reports.
	 */
	public static int getMaxTextureQuality(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// reqGlEsVersion holds the major version in the upper 16 bits and the minor in the lower:
		// 0x20000 is 2.0, 0x30000 is 3.0, and 0x30001 (3.1) also gives 2.
		int glEs = am.getDeviceConfigurationInfo().reqGlEsVersion;
		if (glEs >= 0x30000) {
			return 2;
		} else if (glEs >= 0x20000) {
			return 1;
		}
		return 0;
	}

	/**
	 * 0 for a low-RAM device, 1 otherwise.
	 */
	public static int getDeviceLevel(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		return am.isLowRamDevice() ? 0 : 1;
	}
}
