/*
 * Robolectric shadow standing in for the native model accessors of ht.svbase.natives.ModelGlu
 * (libASViewBase.so): the model tree, boxes and positions kept by SViewEngine, by native address.
 */
package ht.svbase.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;


@Implements(className = "ht.svbase.natives.ModelGlu", isInAndroidSdk = false)
public class ShadowModelGlu {

	@Implementation
	protected static int nativeSubModelCount(long nativeID) {
		SViewEngine.Shape s = SViewEngine.shape(nativeID);
		return s == null ? 0 : s.children.size();
	}

	@Implementation
	protected static void nativeGetSubModel(long[] ids, int count, long nativeID) {
		SViewEngine.Shape s = SViewEngine.shape(nativeID);
		for (int i = 0; s != null && i < count && i < s.children.size() && i < ids.length; i++) {
			ids[i] = s.children.get(i).address;
		}
	}

	@Implementation
	protected static int nativeGetModelWorldBoundingBox(float[] box, int count, long nativeID) {
		return copy(SViewEngine.worldBox(SViewEngine.shape(nativeID)), box, count);
	}

	/** Callers pass the view id as the last argument. */
	@Implementation
	protected static int nativeGetTotalWorldBoundingBox(float[] box, int count, long viewId) {
		return copy(SViewEngine.totalBox((int) viewId), box, count);
	}

	@Implementation
	protected static int nativeGetModelPosition(float[] pos, int count, long nativeID) {
		float[] b = SViewEngine.worldBox(SViewEngine.shape(nativeID));
		return b == null ? 0 : copy(center(b), pos, count);
	}

	@Implementation
	protected static int nativeGetModelOrignalPosition(float[] pos, int count, long nativeID) {
		SViewEngine.Shape s = SViewEngine.shape(nativeID);
		return s == null || s.box == null ? 0 : copy(center(s.box), pos, count);
	}

	/** Each part is its own prototype. */
	@Implementation
	protected static int nativeProtoTypeID(long nativeID) {
		SViewEngine.Shape s = SViewEngine.shape(nativeID);
		return s == null ? -1 : s.id;
	}

	@Implementation
	protected static int nativeBodiesCount(long nativeID) {
		return 0;
	}

	private static float[] center(float[] b) {
		return new float[] { (b[0] + b[3]) / 2, (b[1] + b[4]) / 2, (b[2] + b[5]) / 2 };
	}

	private static int copy(float[] from, float[] to, int count) {
		if (from == null || to == null) {
			return 0;
		}
		int n = Math.min(Math.min(count, to.length), from.length);
		System.arraycopy(from, 0, to, 0, n);
		return n;
	}
}
