/*
 * Replaces "/external", or else "/attachments", with the external storage root; null input returns
 * the previous result, which is kept in shared static state.
 */
package ht.svbase.util;

import android.os.Environment;

public class TransePathUtil {
private static String path;
	public static String transePath(String paths) {
		if (paths!=null) {
			String external=Environment.getExternalStorageDirectory().getAbsolutePath();
			if (paths.contains("/external")) {
				path=paths.replace("/external", external);
			}else if (paths.contains("/attachments")) {
				path=paths.replace("/attachments", external);
			}else {
				path=paths;
			}
		}
		
		return path;
	}

}
