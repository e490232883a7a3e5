/*
 * Direct native bindings that show, hide, add, remove and query named tools on the view given by
 * viewID, and fetch a native address for it. Unlike the wrapper classes, these calls carry no
 * library-loaded check.
 */
package ht.svbase.natives;

public class HandlerGlu {

	public static native void nativeHideALLSVLTools(long viewID);

	public static native void nativeShowSVLTool(String toolName, long viewID);

	public static native int nativeGetSVLTool(String x, long viewID);

	public static native void nativeRemoveSVLTool(String toolName, long viewID);

	public static native void nativeAddSVLTool(String toolName, String x,
			long viewID);

	public static native void nativeHideSVLTool(String toolName, long viewID);

	public static native long nativeGetNativeAddress(long viewID);
}
