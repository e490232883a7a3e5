/*
 * Robolectric shadow standing in for the native readers and writer of ht.svbase.natives.ReadNatives
 * (libASViewBase.so): files are read and saved by SViewEngine (ASCII STL; other formats fail).
 */
package ht.svbase.engine;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ht.svbase.model.SModel;

@Implements(className = "ht.svbase.natives.ReadNatives", isInAndroidSdk = false)
public class ShadowReadNatives {

	@Implementation
	protected static int nativeReaderOpen(String filePath, boolean b, int nativeID) {
		return SViewEngine.readerOpen(filePath, nativeID);
	}

	/** Callers pass (-1, model, viewId): the view's root model is bound to the Java model. */
	@Implementation
	protected static void nativeReaderGetModel(int nativeID, SModel model, int viewId) {
		SViewEngine.View v = SViewEngine.view(viewId);
		if (v != null && v.lastReadOk && v.root != null && model != null) {
			model.setNativeAddress(v.root.address);
		}
	}

	@Implementation
	protected static float nativeReaderGetReadPercent(int nativeID) {
		SViewEngine.View v = SViewEngine.view(nativeID);
		return v == null ? -1 : v.readPercent;
	}

	@Implementation
	protected static void nativeReaderCancel(int nativeID) {
		SViewEngine.View v = SViewEngine.view(nativeID);
		if (v != null) {
			v.cancelled = true;
		}
	}

	/** The whole model is read at open, so there is nothing left to fill. */
	@Implementation
	protected static int nativeAsynFillModel(int nativeID, long address) {
		return SViewEngine.view(nativeID) == null ? -1 : 0;
	}

	@Implementation
	protected static int nativeAsynFillModelFIOS(int nativeID) {
		return SViewEngine.view(nativeID) == null ? -1 : 0;
	}

	@Implementation
	protected static void nativeSaveFile(String path, int nativeID) {
		SViewEngine.save(path, nativeID);
	}

	/** Only the "svlx" buffer reader exists, and SVLX is not a format this engine reads. */
	@Implementation
	protected static boolean nativeReadBuffer(byte[] buffer, int len, String key, int nativeID) {
		SViewEngine.View v = SViewEngine.view(nativeID);
		if (v != null) {
			v.lastReadOk = false;
		}
		return false;
	}

	@Implementation
	protected static String nativeReaderOperator(String param, int nativeID) {
		JSONObject result = new JSONObject();
		try {
			String op = new JSONObject(param).optString("Operator");
			SViewEngine.View v = SViewEngine.view(nativeID);
			if ("GetSrcFiles".equals(op)) {
				boolean open = v != null && v.lastReadOk && v.openedPath != null;
				result.put("scrFilesCount", open ? 1 : 0);
				if (open) {
					result.put("src_0", v.openedPath);
				}
			}
		} catch (JSONException e) {
			return "";
		}
		return result.toString();
	}
}
