/*
 * Direct native bindings for model queries: sub-model and body counts and IDs, prototype ID, world
 * bounding boxes and positions. Several calls take a caller-provided array together with a count.
 * None of these calls checks whether the library is loaded.
 */
package ht.svbase.natives;

public class ModelGlu {
	public static native int nativeSubModelCount(long nativeID);

	public static native int nativeGetModelWorldBoundingBox(float[] box,
			int count, long nextIDLastTime);

	public static native int nativeGetTotalWorldBoundingBox(float[] box,
			int count, long nextIDLastTime);

	public static native void nativeGetBodies(long[] nativeIDlis,
			int bodiesCount, long nextIDLastTime);

	public static native int nativeBodiesCount(long nativeID);

	public static native int nativeGetModelPosition(float[] box, int count,
			long nextIDLastTime);

	public static native int nativeProtoTypeID(long viewID);

	public static native void nativeGetSubModel(long[] nativeIDlis, int count,
			long nextIDLastTime);

	public static native int nativeGetModelOrignalPosition(float[] box,
			int count, long nextIDLastTime);

}
