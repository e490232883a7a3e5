/*
 * Robolectric shadow standing in for the licence natives of ht.svbase.base.LicenseManager
 * (libASViewBase.so's licence check). It answers as a licence server that refuses: init reports a
 * missing licence file or a failed authentication, verify always fails, no licence info is given.
 */
package ht.svbase.engine;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;


@Implements(className = "ht.svbase.base.LicenseManager", isInAndroidSdk = false)
public class ShadowLicenseManager {

	@Implementation
	protected static int nativeLicenseInit(String licensePath, String tmpPath) {
		return new File(licensePath).isFile() ? SViewEngine.LIC_AUTHENTICATIONFAILURE
				: SViewEngine.LIC_UNEXISTEDFILE;
	}

	@Implementation
	protected static int nativeLicenseVerify(String productName, String productVer, String deviceId,
			String userInfo, String modeString) {
		return SViewEngine.LIC_AUTHENTICATIONFAILURE;
	}

	@Implementation
	protected static String nativeGetLicInfo(String key) {
		return "";
	}
}
