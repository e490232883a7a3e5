/*
 * Singleton adapter that flattens DocBean, PageBean and AnnotationBean fields into primitive
 * arguments for the native DSCtrlJni layer and returns its result unchanged. Point lists become
 * interleaved int arrays via getPointsArray, colors pass through ColorUtil.changeColor, and
 * pointer names are encoded to bytes before the native call.
 */
package com.prirozo.conference.shareDoc;

import com.prirozo.conference.domain.AnnotationBean;
import com.prirozo.conference.domain.DocBean;
import com.prirozo.conference.domain.PageBean;
import com.prirozo.conference.domain.Point;
import com.prirozo.conference.shareDoc.jni.DSCtrlJni;
import com.prirozo.conference.util.ColorUtil;
import com.prirozo.conference.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.logging.Logger;

public class DocumentService {
	private Logger log = Logger.getLogger(DocumentService.class.getName()) ;
	private DocumentService(){
		
	}
	private static DocumentService instance = null ;
	/**
	 * Created lazily on the first call; later calls return the same object.
	 */
	public static DocumentService getInstance(){
		if (instance==null){
			instance=new DocumentService() ;
		}
		return instance;
	}
	
	public int shareDoc(DocBean docBean){
		return DSCtrlJni.shareDoc(docBean.getTitle(),docBean.getPageCount());//共享文档
	}
	public int newBoard(String userRole){
		return DSCtrlJni.newBoard(userRole);//新建白板
	}
	public int newPage(PageBean pageBean){
		return DSCtrlJni.newPage(pageBean.getDocID(),pageBean.getPageID(),pageBean.getWidth(),pageBean.getHeight(),pageBean.getRawDate(),pageBean.getLength());
	}
	public int newBoardPage(PageBean pageBean){
		return DSCtrlJni.newBoardPage(pageBean.getDocID(),pageBean.getWidth(),pageBean.getHeight());
	}
	public boolean switchDoc(int docID){
		 return DSCtrlJni.switchDoc(docID);
	}
	public boolean closeDoc(int docID,int userID){
		 return DSCtrlJni.closeDoc(docID, userID);
	}
	public boolean switchPage(int userID,int pageID){
		 return DSCtrlJni.switchPage(userID, pageID);
	}
	public boolean switchPageStep(int userID,int pageID,long gesgNo){
		 return DSCtrlJni.switchPageStep(userID, pageID, gesgNo);
	}
	public int createRectAnnt(AnnotationBean annotationBean){
		return 0;
	}
	public int createEllipseAnnt(AnnotationBean annotationBean){
		return 0;
	}
	public int createHilightAnnt(AnnotationBean annotationBean){
		return 0;
	}
	public int createPointerAnnt(AnnotationBean annotationBean){
		int[] pointArray=getPointsArray(annotationBean.getPoints());
		byte[] roleOrname=null ;
		try {
			// The name is encoded with the "unicode" charset and passed through
			// StringUtil.removeUnicodeByteTitle; DSCallbackImpl.onCreatePointerAnnt reverses this
			// with addUnicodeByteTitle before decoding.
			roleOrname = StringUtil.removeUnicodeByteTitle(annotationBean.getRoleOrname().getBytes("unicode"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The third and fifth native arguments are fixed at 0, the bitmap id goes in the fourth,
		// and the point count passed is the flattened length, twice the number of points.
		return DSCtrlJni.createPointerAnnt(annotationBean.getDocID(),annotationBean.getPageID(),0,
				annotationBean.getBmpId(),0,roleOrname,roleOrname.length, pointArray.length,pointArray);
	}
	public int createLineAnnt(AnnotationBean annotationBean){
		
		return 0 ;
	}
	public int createPolyLineAnnt(AnnotationBean annotationBean){
		log.info("createPolyLineAnnt annoId="+annotationBean.getAnnotationID()+" docId="+annotationBean.getDocID()+" pageId="+annotationBean.getPageID()+" color="+annotationBean.getColor());
		int[] pointArray=getPointsArray(annotationBean.getPoints());
		// The bean's color is converted by ColorUtil.changeColor into the int the native call
		// takes; both the raw and the converted value are logged.
		int color = ColorUtil.changeColor(annotationBean.getColor()) ;
		log.info("color="+color) ;
		// The length passed counts ints, not points: three points give a six-element array and a
		// length of 6.
		return DSCtrlJni.createPolyLineAnnt(annotationBean.getDocID(),annotationBean.getPageID(),color,
				annotationBean.getLineWidth(),pointArray,pointArray.length);
	}
	public int createPolygonAnnt(AnnotationBean annotationBean){
		log.info("createPolyLineAnnt annoId="+annotationBean.getAnnotationID()+" docId="+annotationBean.getDocID()+" pageId="+annotationBean.getPageID()+" color="+annotationBean.getColor());
		int[] pointArray=getPointsArray(annotationBean.getPoints());
		int color = ColorUtil.changeColor(annotationBean.getColor()) ;
		log.info("color="+color) ;
		// Same argument layout as the polyline call, sent to the native polygon entry point.
		return DSCtrlJni.createPolygonAnnt(annotationBean.getDocID(),annotationBean.getPageID(),color,
				annotationBean.getLineWidth(),pointArray,pointArray.length);
	}
	public int createCheckAnnt(AnnotationBean annotationBean,int cType){
		return 0 ;
	}
	/**
	 * 基于文档的批注 指定删除
	 */
	public boolean removeAnnotation(AnnotationBean annotationBean){
		log.info("removeAnnotation "+annotationBean.getAnnotationID());
		// One annotation is identified by document, page and annotation id together.
		return DSCtrlJni.removeAntByObjectId(annotationBean.getDocID(),annotationBean.getPageID(),annotationBean.getAnnotationID());
	}
	/**
	 * 基于文档的批注 指定删除：根据uid
	 */
	public boolean removeAnnotationByUid(PageBean pageBean,int uid){
		boolean flag = false ;
		// A null page skips the native call and reports false.
		if(pageBean!=null)
		flag=DSCtrlJni.removeAntByUserId(pageBean.getDocID(),pageBean.getPageID(),uid);
		return flag;
	}
	/**
	 * 基于删除批注
	 */
	public boolean removeAllAnnotation(PageBean pageBean){
		// Unlike the uid variant, pageBean must not be null here.
		return DSCtrlJni.removeAllAnt(pageBean.getDocID(),pageBean.getPageID());
	}
	/**
	 * Interleaves coordinates as [x0, y0, x1, y1, ...], truncating fractions toward zero: points
	 * (10.7, 3.2) and (5, 8) give [10, 3, 5, 8]; an empty list gives an empty array.
	 */
	private int[] getPointsArray(List<Point> points){
		int[] pointArray = new int[points.size()*2];
		for(int j = 0;j<points.size();j++){
			pointArray[j*2]=(int)points.get(j).getX();
			pointArray[j*2+1]=(int)points.get(j).getY();
		}
		return pointArray;
	}
}
