/*
 * Shared contract for document sharing: message codes, annotation constants and byte-size
 * thresholds, outgoing calls that start or change shared documents, whiteboards and annotations,
 * and incoming callbacks that DSCallbackImpl invokes after turning native events into beans.
 */
package com.prirozo.conference.shareDoc;

import com.prirozo.conference.domain.AnnotationBean;
import com.prirozo.conference.domain.DocBean;
import com.prirozo.conference.domain.PageBean;

public interface DocCommon {

	int DOC_SHOW=1001;
	int Doc_OPEN=1002;
	int DOC_CLOSE=1003;
	int NEW_PAGE=1004;
	int Doc_STEP = 10021 ;
	int DOC_ANNOTATION_BAR_SHOW = 1006;
	int DOC_ANNOTATION_BAR_HIDDEN = 1007;
	
	int DOC_DISMISS_SEEKBAR=3001;
	
	int DOC_DISMISS_SHAREBUTTON=4001;
	int DOC_SHOW_SHAREBUTTON = 4002 ;
	
	int POINTER=1;
	int ANNOTATION=2;


	/**
	 * DSCallbackImpl turns check types 1 and 2 into "right" and "wrong" annotations and drops any
	 * other value.
	 */
	int CHECK_RIGHT=1;
	int CHECK_WRONG=2;
	
	/**
	 * Line patterns chosen in DSCallbackImpl.onCreateLineAnnt from drawStyle 1, 2 and 3
	 * respectively.
	 */
	String ARROW = "arrow" ;
	String LINE = "line" ;
	String DOUBLE_ARROW = "2arrow" ;
	
	/**
	 * Byte thresholds: 100*1024 = 102400, 300*1024 = 307200 and 3*1024*1024 = 3145728.
	 */
	int MIN_BIT_SIZE = 100*1024 ;
	int MID_BIT_SIZE = 300*1024 ;
	int MAX_BIT_SIZE = 3*1024*1024 ;
	/**
	 * 基于文档的批注指定删除操作
	 */
	int ANNOTATION_OPT_TYPE_DEL = 2;
	/**
	 * 基于文档的批注的有特权添加删除操作的用户id
	 */
	int ANNOTATION_OPT_TYPE_ADD = 1 ;
	/**
	 * 基于文档的批注的无权限操作
	 */
	int NO_ANNO_PRIVILIGE = 0 ;
	
	/**
	 * 本地文档模块调用协议
	 * */	
	int shareDoc(DocBean docBean);	
	int newBoard();	
	int newPage(PageBean pageBean);
	int newBoardPage(PageBean pageBean);
	int createPolyLine(AnnotationBean annotationBean);
	int createPointerAnnt(AnnotationBean annotationBean);
	boolean removeOneAnno(AnnotationBean annotationBean);
	boolean removeAllAnno();
	void switchDoc(int docID);
	void switchPage(int docID,int pageID);
	void closeDoc(int docID);
	void switchPageStep(int docID,int pageID,long gesgNo);
	boolean removeAnnotation(int userID);
	int sendAnno(AnnotationBean annotationBean);

	
	/***************************************************/
	
	/**
	 * 网络文档回调函数
	 */
	void onShareDoc(DocBean docBean);
	/**
	 * DSCallbackImpl fills these four int slots, in order, with its docID, sumPages, pageID and
	 * minePage arguments.
	 */
	void onNewPage(int docID,int pageNum,int width,int height);
	void onNewPageStep(int docID,int pageNum,int width,int height,long gesgNo);
	void onPageData(PageBean pageBean);
	void onPageStepData(PageBean pageBean);
	void onCloseDoc(int docID);
	void onPageClose(int docID,int pageNum);
	void onSwitchDoc(int docID);
	void onSwitchPage(int docID,int pageId);
	void onSwitchPageStep(int docID,int pageId,long gesgNo);	
	void onReceiveAnno(AnnotationBean annotationBean, int docID, int pageID);
	void onNewWhiteBoard(PageBean pageBean);
	void onCloseWhiteBoard(int docId, int pageId);
	void onSwitchWhiteBoard(int docId, int pageId);
	/**
	 * DSCallbackImpl.onRemoveAnnotation forwards its localId, objectId and mine arguments into
	 * these three slots in order.
	 */
	void onRemoveAnno(int docID, int pageID, int annotationID);
	/** 基于uid删除批注
	 * 
	 * @param docID
	 * @param pageID
	 * @param userID
	 */
	void onRemoveOneAnno(int docID, int pageID, int userID);
	void onRemoveAllAnnotation(int docID, int pageID);
}
