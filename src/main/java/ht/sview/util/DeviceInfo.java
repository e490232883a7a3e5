package ht.sview.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class DeviceInfo {
	public static final String DEVICE_ID_PREF_KEY = "Device_ID_Preference";

	/**
	 * Prefers the telephony ID, falls back to the Wi-Fi MAC, and replaces a MAC containing
	 * "00:00:00" with a random UUID stored in preferences so later calls return the same value. A
	 * SecurityException while reading the telephony ID falls through to the Wi-Fi MAC; one while
	 * reading the MAC leaves whatever value was obtained so far, possibly "" or null.
	 */
	public static String getDeviceId(Context context) {
		String devIdShort = null;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		devIdShort = "";
		try {
			try {
				devIdShort = tm.getDeviceId();
			} catch (SecurityException se) {
				devIdShort = "";
			}

			if (devIdShort == null
					|| devIdShort.length() == 0) {
				WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				if (wm != null) {
					devIdShort = wm.getConnectionInfo().getMacAddress();
					if (devIdShort != null && devIdShort.contains("00:00:00")) {
						SharedPreferences pref = context.getSharedPreferences(
                            		  "first_pref", Context.MODE_PRIVATE);
			            String deviceId = pref.getString(DEVICE_ID_PREF_KEY, "");
			            // Compares references, not contents; this relies on getString returning
			            // the same "" default instance.
			            if (deviceId != "") {
			            	return deviceId;
			            } else {
			            	deviceId = UUID.randomUUID().toString();

				            try {
			                    pref.edit().putString(DEVICE_ID_PREF_KEY, deviceId).commit();
			            		devIdShort = deviceId;
			                } catch (SecurityException e) {
			                    return deviceId;
			                }
			            }
					}
				}
			}
		} catch (SecurityException se) {}

		return devIdShort;
	}

	/** "1" on a tablet-sized screen, else "0". */
	public static String getDeviceType(Context context) {
		int size = context.getResources().getConfiguration().screenLayout
				& android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE ? "1" : "0";
	}

	public String getModel() {
		return Build.MODEL;
	}

}
