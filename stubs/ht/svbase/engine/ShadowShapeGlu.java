/*
 * Robolectric shadow standing in for the native shape accessors of ht.svbase.natives.ShapeGlu
 * (libASViewBase.so): id, name, colour, alpha, visibility and selection of the shape SViewEngine
 * holds at a native address. The second argument is the shape type the callers pass.
 */
package ht.svbase.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;


@Implements(className = "ht.svbase.natives.ShapeGlu", isInAndroidSdk = false)
public class ShadowShapeGlu {

	@Implementation
	protected static int nativeId(long address, int type) {
		SViewEngine.Shape s = SViewEngine.shape(address);
		return s == null ? -1 : s.id;
	}

	@Implementation
	protected static String nativeName(long address, int type) {
		SViewEngine.Shape s = SViewEngine.shape(address);
		return s == null ? null : s.name;
	}

	@Implementation
	protected static void nativeSetName(String name, long address, int type) {
		SViewEngine.Shape s = SViewEngine.shape(address);
		if (s != null) {
			s.name = name;
		}
	}

	@Implementation
	protected static boolean nativeVisible(long address, int type) {
		SViewEngine.Shape s = SViewEngine.shape(address);
		return s != null && s.visible;
	}

	@Implementation
	protected static void nativeSetVisible(boolean show, long address, int type) {
		SViewEngine.setVisible(SViewEngine.shape(address), show, false);
	}

	@Implementation
	protected static void nativeSetVisibleRelSub(boolean show, long address, int type) {
		SViewEngine.setVisible(SViewEngine.shape(address), show, true);
	}

	@Implementation
	protected static float nativeAlpha(long address, int type) {
		SViewEngine.Shape s = SViewEngine.shape(address);
		return s == null ? 1f : s.color[3];
	}

	@Implementation
	protected static void nativeSetAlpha(float alpha, long address, int type) {
		SViewEngine.Shape s = SViewEngine.shape(address);
		if (s != null) {
			s.color[3] = alpha;
		}
	}

	@Implementation
	protected static void nativeColor(float[] color, long address, int type) {
		SViewEngine.Shape s = SViewEngine.shape(address);
		if (s != null && color != null) {
			System.arraycopy(s.color, 0, color, 0, Math.min(4, color.length));
		}
	}

	@Implementation
	protected static void nativeSetColor(float r, float g, float b, float a, long address, int type) {
		SViewEngine.Shape s = SViewEngine.shape(address);
		if (s != null) {
			s.color[0] = r;
			s.color[1] = g;
			s.color[2] = b;
			s.color[3] = a;
		}
	}

	@Implementation
	protected static boolean nativeSelected(long address, int type) {
		SViewEngine.Shape s = SViewEngine.shape(address);
		return s != null && s.selected;
	}

	@Implementation
	protected static void nativeSetSelected(boolean selected, long address, int type) {
		SViewEngine.Shape s = SViewEngine.shape(address);
		if (s != null) {
			SViewEngine.select(s.view.id, s.id, selected);
		}
	}

	@Implementation
	protected static void nativeSetId(int id, long address, int type) {
		SViewEngine.setId(SViewEngine.shape(address), id);
	}

	@Implementation
	protected static String nativeGetPropertyFast(String propertyName, long address, int type) {
		SViewEngine.Shape s = SViewEngine.shape(address);
		return s == null ? null : s.properties.get(propertyName);
	}
}
