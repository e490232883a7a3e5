/*
 * Declares the callbacks the native document-share layer raises: documents shared, switched and
 * closed; pages and whiteboards created, filled with image data, switched and closed; and
 * annotations created or removed. Page images arrive as raw bytes with a width and height, and
 * annotation shapes arrive as int arrays of points.
 */
package com.prirozo.conference.shareDoc.callback;

/** Callbacks from the native document-share layer. */
public interface DSCallback {

	void onShareDoc(int docId, int shareType, String title, int pageCount);
	void onSwitchDoc(int docID);
	void onCloseDoc(int docID);
	void onNewPage(int docID, int sumPages, int pageID, int minePage);
	void onNewPageStep(int docID, int sum, int pageID, int mine, long currentStep);
	/**
	 * Delivers a page image as length bytes of raw_data at width by height; flag comes straight
	 * from the native layer.
	 */
	void onPageData(int docID, int pageID, int length, byte[] raw_data, int width, int height, boolean flag);
	void onPageStepData(int docID, int pageID, long gesgNo, int demises, byte[] raw_data, int width, int height, boolean lastFlag);
	void onPageClose(int docID, int pageID);
	void onSwitchPage(int docID, int pageID);
	void onSwitchPageStep(int docID, int pageID, long gesgNo);
	void onNewWhiteBoard(int docId, int pageId, int width, int height);
	void onCloseWhiteBoard(int docId, int pageId);
	void onSwitchWhiteBoard(int docId, int pageId);
	void onRemoveAnnotation(int localId, int objectId, int mine);
	void onRemoveAnnotationByUid(int localId, int objectId, int uid);
	void onRemoveAllAnnotation(int localId, int pageId);
	/**
	 * Each create method passes the annotation's local and page ids, its object id and owning
	 * user, its colour and style values, and its coordinates in points.
	 */
	void onCreateLineAnnt(int localId, int pageId, int objectId, int userId, int color, int lineWidth, int drawStyle, int[] points);
	void onCreatePolyLineAnnt(int localId, int pageId, int objectId, int userId, int color, int lineWidth, int[] points);
	void onCreateRectAnnt(int localId, int pageId, int objectId, int userId, int color, int lineWidth, int fillType, int[] points);
	void onCreateEllipseAnnt(int localId, int pageId, int objectId, int userId, int color, int lineWidth, int fillType, int[] points);
	void onCreateHilightAnnt(int localId, int pageId, int objectId, int userId, int color, int lineWidth, int[] point);
	void onCreatePolygonAnnt(int localId, int pageId, int objectId, int userId, int color, int lineWidth, int[] points);
	void onCreateCheckAnnt(int localId, int pageId, int objectId, int userId, int color, int checkType, int lineWidth, int[] points);
	/**
	 * Unlike the other create methods, this one also passes an explicit point count and a name as
	 * bytes.
	 */
	void onCreatePointerAnnt(int localId, int pageId, int objectId, int userId, int color, int lineWidth_BmpId, int lineStyle, int pointsCnt, byte[] name, int[] points);
}

