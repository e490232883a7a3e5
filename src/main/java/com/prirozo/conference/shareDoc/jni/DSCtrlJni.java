/*
 * Declares the static native entry points into the AndroidAdapter library for document and
 * whiteboard sharing. They cover creating and removing annotations, sharing and closing documents
 * and pages, switching the current document, page or step, and creating boards. Every method is
 * static and declared native with no Java body. The annotation creators whose names end in WB take
 * coordinates as a float array, and the others take an int array.
 */
package com.prirozo.conference.shareDoc.jni;

public class DSCtrlJni {
	static {
		// Runs once, when the class is first initialized, so the library is loaded before any
		// native method here can be called; if it cannot be found, loading throws
		// UnsatisfiedLinkError and the class is unusable.
		System.loadLibrary("AndroidAdapter");
	}

	/**
	 * 创建批注接口
	 */
	public static native int createPointerAnnt(int docId, int pageId,
			int dataLen, int inputStyle, int type, byte[] pData, int color,
			int width, int[] points);

	/**
	 * The int array and the trailing int go to the native side unchanged; the WB variants below
	 * drop that trailing int.
	 */
	public static native int createLineAnnt(int i, int j, int k, int l, int m,
			int[] p, int n);

	public static native int createEllipseAnnt(int i, int j, int k, int l,
			int m, int[] p, int n);

	public static native int createRectAnnt(int i, int j, int k, int l, int m,
			int[] p, int n);

	public static native int createCheckAnnt(int i, int j, int k, int l, int m,
			int[] p, int n);

	/**
	 * This and the next two creators take one leading int fewer than the line, ellipse, rect and
	 * check forms.
	 */
	public static native int createPolygonAnnt(int i, int j, int k, int l,
			int[] p, int n);

	public static native int createPolyLineAnnt(int i, int j, int k, int l,
			int[] p, int n);

	public static native int createHilightAnnt(int i, int j, int k, int l,
			int[] p, int n);

	/**
	 * Whiteboard form: the points are floats and there is no trailing count argument.
	 */
	public static native int createLineAnntWB(int i, int j, int k, int l, int m,
			float[] p);

	public static native int createEllipseAnntWB(int i, int j, int k, int l,
			int m, float[] p);

	public static native int createRectAnntWB(int i, int j, int k, int l, int m,
			float[] p);

	public static native int createPolyLineAnntWB(int i, int j, int k, int l,
			int m, float[] p);

	/**
	 * 删除指定用户批注
	 */
	public static native boolean removeAntByUserId(int i, int j, int k);

	/**
	 * 删除指定anntObjid批注
	 */
	public static native boolean removeAntByObjectId(int i, int j, int k);

	/**
	 * 删除所有批注
	 */
	public static native boolean removeAllAnt(int i, int j);

	/**
	 * 白板删除指定用户批注
	 */
	public static native boolean removeAntByUserIdWB(int i, int j, int k);

	/**
	 * 白板删除指定anntObjid批注
	 */
	public static native boolean removeAntByObjectIdWB(int i, int j, int k);

	/**
	 * 白板删除所有批注
	 */
	public static native boolean removeAllAntWB(int i, int j);

	/**
	 * 文档分享接口 return docId
	 */
	public static native int shareDoc(String docUrl, int docType);

	/**
	 * 关闭文档，结束分享，对应shareDoc
	 */
	public static native boolean closeDoc(int docId, int forceClose);

	/**
	 * 请求页面分享
	 */
	public static native int newPage(int docId, int pageNo, int format,
			int dataLen, byte[] pData, int zoom);

	/**
	 * 关闭分享页面
	 */
	public static native boolean closePage(int docId, int pageNo);

	/**
	 * 切换文档
	 */
	public static native boolean switchDoc(int docId);

	/**
	 * 切换页面
	 */
	public static native boolean switchPage(int docId, int pageId);

	/**
	 * 向逻辑层请求文档页面信息
	 */
	public static native void updatePageInfoRequest(int docId, int pageId);

	/**
	 * 切换逻辑层到step步骤
	 */
	public static native boolean switchPageStep(int docId, int pageId, long step);

	/**
	 * Overloaded with the four-int newBoard below; Java picks the overload by argument types, so
	 * the native library must export both under their overloaded JNI names.
	 */
	public static native int newBoard(String LogonIDs);

	public static native boolean closeBoard(int boardId, int page);

	public static native boolean switchBoard(int boardId, int page);

	public static native int newBoard(int pageNo, int boardhandler,
			int boardcreated, int dataLen);

	public static native int newBoardPage(int boardId, int pageNo, int flags);
}
