/*
 * Wraps native view functions as static methods, each taking an integer view id as sViewPtr. Each
 * wrapper calls its native counterpart only when Natives.isLoaded() is true. Otherwise it returns
 * false, or 0 for getRenderMode, so callers get a neutral value instead of an
 * UnsatisfiedLinkError. SView2D drives these with its own id: init when the view is built, open
 * when a model is loaded, and close followed by finish on destroy.
 */
package ht.sv2dbase.natives;

import ht.sv2dbase.graphics.BackgroundColor;

public class ViewNatives {

	/**
	 * The view id comes last in most signatures but first in nativeCreateRenderer, so keep
	 * argument order matched to the native side when editing.
	 */
	private static native boolean nativeRestoreView(int sViewPtr);
	private static native boolean nativeInit(int sViewPtr);
	private static native boolean nativeFinit(int sViewPtr);
	private static native boolean nativeOpen(String filePath, int sViewPtr);
	private static native boolean nativeCreateRenderer(int sViewPtr,int width,int height);
	private static native boolean nativeRenderFrame(int sViewPtr);
	private static native boolean nativeDestroyRenderer(int sViewPtr);
	private static native boolean nativeClose(int sViewPtr);
	private static native boolean nativeViewTranslate(float x, float y,int sViewPtr);
	private static native boolean nativeViewScale(float s,int sViewPtr);
	private static native boolean nativeViewScaleInPnt(float s,float x,float y,int sViewPtr);
	private static native boolean nativeViewCanRotate(int sViewPtr);
	private static native boolean nativeViewRotate(float theta,int sViewPtr);
	private static native boolean nativeViewOrbit(float x,float y,int sViewPtr);
	private static native boolean nativeViewRegen(int sViewPtr);
	private static native boolean nativeSetBackgroundColor(float r,float g,float b,float a,int sViewPtr);
	private static native boolean nativeSnapShot(String path,int mode,int sViewPtr);
	private static native boolean nativeFitViewZoom(int sViewPtr);
	private static native boolean nativeViewSetRenderMode(int mode ,int sViewPtr);
	private static native int nativeViewGetRenderMode(int sViewPtr);
	private static native boolean nativeSet3DViewType(int type,int sViewPtr);
	
	public static boolean restoreView(int sViewPtr){
		if(Natives.isLoaded()){ return ViewNatives.nativeRestoreView(sViewPtr); }
		return false;
	}

	public static boolean init(int sViewPtr){
		if(Natives.isLoaded()){return ViewNatives.nativeInit(sViewPtr);  }
		return false;
	}
	/**
	 * Maps to nativeFinit. SView2D.destroy calls it after close, under its lock.
	 */
	public static boolean finish(int sViewPtr){
		if(Natives.isLoaded()){return ViewNatives.nativeFinit(sViewPtr); }
		return false;
	}
	/**
	 * SView2D only reaches this with a non-empty path, and it records that path whatever this
	 * returns.
	 */
	public static boolean open(String filePath,int sViewPtr){
		if(Natives.isLoaded()){return ViewNatives.nativeOpen(filePath,sViewPtr);}
		return false;
	}

	/**
	 * Width and height are passed unchanged alongside the view id.
	 */
	public static boolean createRenderer(int sViewPtr,int width,int height) {
		if(Natives.isLoaded()){return ViewNatives.nativeCreateRenderer(sViewPtr, width, height);}
		return false;
	}

	public static boolean renderFrame(int sViewPtr) {
		if(Natives.isLoaded()){return ViewNatives.nativeRenderFrame(sViewPtr);}
		return false;
	}

	public static boolean destroyRenderer(int sViewPtr) {
		if(Natives.isLoaded()){return ViewNatives.nativeDestroyRenderer(sViewPtr);}
		return false;
	}

	public static boolean close(int sViewPtr){
		if(Natives.isLoaded()){return ViewNatives.nativeClose(sViewPtr);}
		return false;
	}
	
	public static boolean translate(float x,float y,int sViewPtr){
		if(Natives.isLoaded()){return ViewNatives.nativeViewTranslate(x, y, sViewPtr);}
		return false;
	}

	public static boolean scale(float s,int sViewPtr){
		if(Natives.isLoaded()){return ViewNatives.nativeViewScale(s, sViewPtr);}
		return false;
		
	}

	/**
	 * Like scale, but also passes a point x, y with the factor s.
	 */
	public static boolean scaleAtPoint(float s, float x, float y, int sViewPtr) {
		if(Natives.isLoaded()){return ViewNatives.nativeViewScaleInPnt(s, x, y, sViewPtr);}
		return false;
		
	}

	/**
	 * False covers both a native "no" and a missing library.
	 */
	public static boolean canRotate(int sViewPtr) {
		if(Natives.isLoaded()){return ViewNatives.nativeViewCanRotate(sViewPtr);}
		return false;
	}

	public static boolean rotate(float theta, int sViewPtr) {
		if(Natives.isLoaded()){return ViewNatives.nativeViewRotate(theta, sViewPtr);}
		return false;
	}

	public static boolean orbit(float x, float y, int sViewPtr) {
		if(Natives.isLoaded()){return ViewNatives.nativeViewOrbit(x, y, sViewPtr);}
		return false;
	}
	
	/**
	 * Without the library this returns 0, which callers cannot tell apart from a native mode of 0.
	 */
	public static int getRenderMode(int sViewPtr){
		if(Natives.isLoaded()){return ViewNatives.nativeViewGetRenderMode(sViewPtr);}
		return 0;
		
	}
	
	public static boolean setRenderMode(int mode,int sViewPtr){
		if(Natives.isLoaded()){return ViewNatives.nativeViewSetRenderMode(mode, sViewPtr);}
		return false;
		
	}
	
	public static boolean fitViewZoom(int sViewPtr){
		if(Natives.isLoaded()){return ViewNatives.nativeFitViewZoom(sViewPtr);}
		return false;
		
	}
	
	public static boolean set3DViewType(int type,int sViewPtr){
		if(Natives.isLoaded()){return ViewNatives.nativeSet3DViewType(type, sViewPtr);}
		return false;
		
	}
	
	public static boolean regen(int sViewPtr){
		if(Natives.isLoaded()){return ViewNatives.nativeViewRegen(sViewPtr);}
		return false;		
	}
	
	/**
	 * The four colour components are read only inside the loaded branch, so a null color is not
	 * touched when the library is missing.
	 */
	public static boolean setBackgroundColor(BackgroundColor color ,int sViewPtr){
		if(Natives.isLoaded()){return ViewNatives.nativeSetBackgroundColor(color.red, color.green, color.blue, color.alpha, sViewPtr);}
		return false;		
	}
	
	/**
	 * SView2D calls this from a render callback, so it runs on the thread that is drawing the
	 * ModelView.
	 */
	public static boolean snapShot(String path,int mode, int sViewPtr){
		if(Natives.isLoaded()){return ViewNatives.nativeSnapShot(path,mode,sViewPtr);}
		return false;		
	}
	
	
}
