/*
 * Direct native bindings for edge sub-models, with no library-loaded check.
 */
package ht.svbase.natives;

public class EdgeGlu {
	public static native void nativeGetSubModel(long[] nativeIDlis, int count,
			long nextIDLastTime);

	public static native int nativeSubModelCount(long viewID);
}
