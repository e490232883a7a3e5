/*
 * Declares raw native accessors for one shape's properties, each addressed by a long native handle
 * plus a view ID. They cover ID, name, visibility, alpha, color, selection state and a property
 * read by name. There is no Java logic here, so checks such as whether the library is loaded are
 * left to callers.
 */
package ht.svbase.natives;

public class ShapeGlu {
    public static native int nativeId(long nativeId, int viewId);

    public static native String nativeName(long nativeId, int viewId);

    public static native void nativeSetName(String name, long nativeId, int viewId);

    public static native boolean nativeVisible(long nativeId, int viewId);

    public static native void nativeSetVisible(boolean show, long nativeId, int viewId);

    //设置真正的可见，包括子图元
    public static native void nativeSetVisibleRelSub(boolean show, long nativeId, int viewId);

    public static native float nativeAlpha(long nativeId, int viewId);

    public static native void nativeSetAlpha(float alpha, long nativeId, int viewId);

    /**
     * Returns nothing; the color comes back through the caller-supplied array.
     */
    public static native void nativeColor(float[] color, long nativeId, int viewId);

    public static native void nativeSetColor(float r, float g, float b, float a, long nativeId, int viewId);

    public static native boolean nativeSelected(long nativeId, int viewId);


    public static native void nativeSetSelected(boolean selected, long nativeId, int viewId);
    
    public static native void nativeSetId(int id, long nativeId, int viewId);
    
    public static native String nativeGetPropertyFast(String propertyName,long nativeId,int viewId);
}
