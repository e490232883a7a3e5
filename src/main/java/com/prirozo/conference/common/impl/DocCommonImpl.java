/*
 * Keeps the client-side state of documents shared in a conference and turns incoming document
 * events into handler messages for the display layer. Remote callbacks (onShareDoc, onPageData,
 * onPageStepData, onCloseDoc, the annotation callbacks) update docMap, currentDoc, per-page step
 * counts and the whiteboard numbering. Outgoing actions (shareDoc, switchDoc, closeDoc, newBoard,
 * annotation creation) are forwarded to the DocumentService singleton. A document is normally
 * announced through onShareDoc before its pages arrive, because page and step callbacks ignore
 * document IDs that are not in docMap. Titles ending in "emf" are opened but not kept in the map.
 */
package com.prirozo.conference.common.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;

import com.prirozo.conference.domain.AnnotationBean;
import com.prirozo.conference.domain.AnnotationType;
import com.prirozo.conference.domain.DocBean;
import com.prirozo.conference.domain.EraserBean;
import com.prirozo.conference.domain.PageBean;
import com.prirozo.conference.shareDoc.DocCommon;
import com.prirozo.conference.shareDoc.DocumentService;

import java.io.ByteArrayInputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class DocCommonImpl extends BaseCommon implements DocCommon {

	/**
	 * Document kinds compared by ordinal with DocBean.getType(), so the constant order must match
	 * the numbers in the comments (DOC_TYPE_WB is 5).
	 */
	public static enum DocType {
		DOC_TYPE_UNKNOWN,
		DOC_TYPE_EMFFILE, // 1 文档：emf格式的文档
		DOC_TYPE_BMPFILE, // 2 文档：bmp格式的文档
		DOC_TYPE_JPEGFILE, // 3 文档：jpeg格式的文档
		DOC_TYPE_IMFFILE, // 4 文档：imf格式的文档
		DOC_TYPE_WB, // 5 白板文档
		DOC_TYPE_PPT, // 6 文档：PPT文档
		DOC_TYPE_WMFFILE, // 7 文档：WMF格式的文档
		DOC_TYPE_PNGFILE, // 8 文档：PNG格式的文档
		DOC_TYPE_SCREEHSHOT // 9共享屏幕
	};

	private static final String TAG = DocCommonImpl.class.getSimpleName();
	private Logger log = Logger.getLogger(this.getClass());
	private DocumentService documentService = DocumentService.getInstance();

	/**
	 * Shared documents keyed by document ID in insertion order; getNextdocId relies on that order
	 * to pick the document shown after a close.
	 */
	private LinkedHashMap<Integer, DocBean> docMap = new LinkedHashMap<Integer, DocBean>();
	
	/**
	 * Highest known step count per document, then per page ID, recorded by onNewPageStep and
	 * copied onto incoming pages.
	 */
	private LinkedHashMap<Integer, LinkedHashMap<Integer, Long>> stepCounts = new LinkedHashMap<Integer, LinkedHashMap<Integer, Long>>();

	private EraserBean eraser = new EraserBean();
	private DocBean currentDoc = null;
	private Bitmap bitmap = null;
	private SoftReference softRef = null;
	private int docCount = 0;
	/**
	 * Static display width read by computeSampleSize as the divisor for page scaling.
	 */
	public static int mWidth = 0, mHeight = 0;
	
	public static boolean isAnimation = false;
	public static boolean isWhiteBoard = false;
	public static boolean isStartPointer = false; // 开始画箭头
	public static boolean isAnnotation = false;
	public boolean getPrivateAnnoPriviledge() {
		return privateAnnoPriviledge;
	}

	public boolean getPrivateShareDocPriviledge() {
		return privateShareDocPriviledge;
	}

	private boolean isStartToShowPage = false;
	
	public boolean isStartToShowPage() {
		return isStartToShowPage;
	}

	public void setStartToShowPage(boolean isStartToShowPage) {
		this.isStartToShowPage = isStartToShowPage;
	}

	private boolean privateAnnoPriviledge = false;
	private boolean privateShareDocPriviledge = false;

	public void setAnnotation(AnnotationType annotation) {
		this.annotation = annotation;
	}

	private AnnotationType annotation;

	/**
	 * Highest whiteboard number in use; newBoard titles the next board with this plus one.
	 */
	private int currentBoardCount = 0;
	/**
	 * Numbers of all open whiteboards, used by onCloseDoc to reset currentBoardCount to 0 once the
	 * last board closes.
	 */
	private java.util.Set<Integer> boardSet = new java.util.HashSet<Integer>();

	public DocCommonImpl() {
		super();
	}

	@Override
	public void onShareDoc(DocBean doc) {
		// 白板标题中的编号记入白板集合
		try {
			// A whiteboard titled 白板3 yields 3, raising currentBoardCount to 3 if it was lower; a
			// title whose remainder is not a number throws and is swallowed, leaving the counters
			// unchanged.
			if (doc.getType() == DocType.DOC_TYPE_WB.ordinal()) {
				String title = doc.getTitle();
				if (title != null) {
					int boardCount = Integer.valueOf(title.replace("白板", ""));
					boardSet.add(boardCount);
					currentBoardCount = (boardCount > currentBoardCount ? boardCount
							: currentBoardCount);
				} 
			}
		} catch (Exception e) {
			
		}
		// Titles ending in "emf" are announced but never stored, so their pages are not displayed
		// by onPageData.
		if (!doc.getTitle().toLowerCase().endsWith("emf")) {
			if (docMap.get(doc.getDocID()) == null) { // 避免重复设置文件
				docMap.put(doc.getDocID(), doc);
				docCount++;
			} else {
				// A repeated document ID keeps the bean already held, along with its page and
				// annotations, and does not increment docCount; onSwitchDoc depends on this when
				// it passes the map's own bean back in.
				doc = docMap.get(doc.getDocID());
			}
			this.currentDoc = doc;
			handler.sendMessage(handler.obtainMessage(Doc_OPEN, doc));
		} else {
			handler.sendMessage(handler.obtainMessage(Doc_OPEN, doc));
		}
	}

	/**
	 * 收到页面数据，解码后显示
	 * */
	@Override
	public void onPageData(PageBean pb) {
		isWhiteBoard = false;
		setStartToShowPage(true);
		// 释放其他文档的页面
		for (Map.Entry<Integer, DocBean> entry : docMap.entrySet()) {
			DocBean curDoc = entry.getValue();
			if (curDoc.getDocID() != pb.getDocID()) {
				curDoc.removePage();
			}
		}
		// 内存回收
		System.gc();
		
		DocBean doc = docMap.get(pb.getDocID());
		if (doc != null) {
			// A stored document whose title ends in "emf" is removed here instead of being
			// displayed.
			if (doc.getTitle().toLowerCase().endsWith("emf")) {
				docMap.remove(doc.getDocID());
			} else {
					// Applies any step count recorded earlier by onNewPageStep, because page data
					// can arrive after the step notification.
					if (stepCounts.containsKey(doc.getDocID())) {
						if (stepCounts.get(doc.getDocID()).containsKey(pb.getPageID())) {
							pb.setStepCount(stepCounts.get(doc.getDocID()).get(pb.getPageID()));	
						}
					}
					doc.setPageWidth(pb.getWidth());
					doc.setPageHeight(pb.getHeight());
					// The old page is removed before the new one is attached, so annotations of
					// the previous page do not carry over.
					doc.removePage();
					doc.setPage(pb);
				try {
					// 有可能出现有数据长度但是data数据为空
					if (pb.getLength() > 0 && pb.getData() == null) {
						if(pb.getRawDate() != null) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeByteArray(pb.getRawDate(), 0,
								pb.getLength(), options);
						// Downsampling is chosen from the raw byte length: 4 MB gives 4, 500 KB
						// gives 2, 100 KB gives 1.
						options.inSampleSize = (pb.getRawDate().length > 3 * 1024 * 1024) ? 4
								: ((pb.getRawDate().length >= 300 * 1024) ? 2 : 1);
					    options.inJustDecodeBounds = false;
					   
						ByteArrayInputStream bArrayInputStream = new ByteArrayInputStream(pb.getRawDate());
						// The decoded bitmap is also held in the bitmap field, so the soft
						// reference alone does not control when it can be collected.
						softRef = new SoftReference<Bitmap>(BitmapFactory.decodeStream(bArrayInputStream,null, options));
						bitmap = (Bitmap) softRef.get();
						pb.setData(bitmap);
					    } 
					} else if (pb.getLength() == 0) { // 空数据支持白板
						isWhiteBoard = true;
						pb.setLength(1);
						doc.removePage();
						doc.setPage(pb);
					}
					currentDoc = doc;
					handler.obtainMessage(DOC_SHOW,
							pb.getDocID()).sendToTarget();
				} catch (Exception e) {
					log.error("bitmap error " + e.getMessage());
				}
			}
		}
	}
	
	@Override
	public void onPageStepData(PageBean pb) {
		isWhiteBoard = false;
		setStartToShowPage(true);
		// 释放其他文档的页面
		for (Map.Entry<Integer, DocBean> entry : docMap.entrySet()) {
			DocBean curDoc = entry.getValue();
			if (curDoc.getDocID() != pb.getDocID()) {
				curDoc.removePage();
			}
		}
		// 内存回收
		System.gc();
		
		DocBean doc = docMap.get(pb.getDocID());
		if (doc != null) {
			if (doc.getTitle().toLowerCase().endsWith("emf")) {
				docMap.remove(doc.getDocID());
			} else {
					if (stepCounts.containsKey(doc.getDocID())) {
						if (stepCounts.get(doc.getDocID()).containsKey(pb.getPageID())) {
							pb.setStepCount(stepCounts.get(doc.getDocID()).get(pb.getPageID()));	
						}
					}
					doc.setPageWidth(pb.getWidth());
					doc.setPageHeight(pb.getHeight());
					doc.removePage();
					doc.setPage(pb);
				try {
					if (pb.getData() == null) {
						if(pb.getRawDate() != null) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeByteArray(pb.getRawDate(), 0, pb.getLength(), options);
				        // The bounds-only decode fills outWidth, which computeSampleSize divides
				        // by the display width.
				        int sampleSize = computeSampleSize(options);
						// An extra factor is added by size: 2000 px wide on an 800 px display
						// gives 2000/800+1 = 3, and a 500 KB image adds 1 for a sample size of 4.
						sampleSize +=  (pb.getRawDate().length > 3 * 1024 * 1024) ? 3
								: ((pb.getRawDate().length >= 300 * 1024) ? 1 : 0);
						options.inSampleSize = sampleSize;
						options.inJustDecodeBounds = false;
					   
						ByteArrayInputStream bArrayInputStream = new ByteArrayInputStream(pb.getRawDate());
						softRef = new SoftReference<Bitmap>(BitmapFactory.decodeStream(bArrayInputStream,null, options));
						bitmap = (Bitmap) softRef.get();
						pb.setData(bitmap);
					    } 
					} 
					currentDoc = doc;
					handler.obtainMessage(DOC_SHOW,
							pb.getDocID()).sendToTarget();
				} catch (Exception e) {
					log.error("bitmap error " + e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Returns the image width divided by mWidth plus one; it needs the bounds pass to have run
	 * first, and outHeight is read but not used.
	 */
	private int computeSampleSize(final BitmapFactory.Options options) {
		 int width = options.outWidth;
		 int height = options.outHeight;
		 return width / mWidth+1;
	}
	

	@Override
	public void onCloseDoc(int docID) {
		// 文档删除
		try {
			// Undoes onShareDoc's whiteboard bookkeeping: closing board 3 while currentBoardCount
			// is 3 lowers it to 2, and an empty boardSet resets it to 0.
			if (docMap.get(docID).getType() == DocType.DOC_TYPE_WB.ordinal()) {
				String title = docMap.get(docID).getTitle();
				if (title != null) {
					int boardCount = Integer.valueOf(title.replace("白板", ""));
					boardSet.remove(boardCount);
					currentBoardCount = (boardCount>0&&boardCount>=currentBoardCount ? (boardCount-1)
							: currentBoardCount);
					if (boardSet.size()<1) {
						currentBoardCount = 0;
					}
				} 
			}
		} catch (Exception e) {
			
		}
		
		log.info("closeDoc =============== " + docID);
		// The map entry and counter are updated even if the bookkeeping above threw.
		docMap.remove(docID);
		docCount--;
		handler.sendEmptyMessage(DOC_CLOSE);
	}

	@Override
	public void onNewPage(int docID, int pageNum, int width, int height) {
		// 白板只有一页
		DocBean doc = docMap.get(docID);
		if (doc != null) {
			// Whiteboards are fixed at one page and take their size from this event without
			// notifying the UI; other documents update the page count and post NEW_PAGE with the
			// document ID and page number.
			if (doc.getType() == DocType.DOC_TYPE_WB.ordinal()) {
				docMap.get(docID).setPageCount(1);
				docMap.get(docID).setPageHeight(height);
				docMap.get(docID).setPageWidth(width);
			} else {
				docMap.get(docID).setPageCount(pageNum);
				handler.sendMessage(handler.obtainMessage(NEW_PAGE,
						doc.getDocID(), pageNum));
			}
		}
	}
	
	@Override
	public void onNewPageStep(int docID, int pageNum, int width, int height, long stepcount) {
		Log.i("AlwaysTest", "onNewPageStep");
		DocBean doc = docMap.get(docID);
		if (doc == null) {
			Log.i("AlwaysTest", "onNewPageStep:doc == null");
		} else {
			if (stepCounts.containsKey(docID)) {
				if (stepCounts.get(docID).containsKey(pageNum)) {
					long count = stepCounts.get(docID).get(pageNum);
					Log.i("AlwaysTest", "onNewPageStep:count=" + count);
					if (count < stepcount) {
						stepCounts.get(docID).put(pageNum, stepcount);
					}
				} else {
					stepCounts.get(docID).put(pageNum, stepcount);
				}
			} else {
				LinkedHashMap<Integer,Long> stepCountMap = new LinkedHashMap<Integer,Long>();
				stepCountMap.put(pageNum,stepcount);
				stepCounts.put(docID, stepCountMap);
			}
		}
	}

	public void showAnnotationButton() {
		handler.sendMessage(handler
				.obtainMessage(DOC_ANNOTATION_BAR_SHOW));
		privateAnnoPriviledge = true;
	}

	public int getPageCount(int docID) { 
		int pageCount = 0;
		if (docMap.containsKey(docID)) {
			pageCount = docMap.get(docID).getPageCount();
		}
		return pageCount;
	}
	
	/**
	 * Returns 0 when no step count is stored for the document and page.
	 */
	public long getStepCount(int docID, int pageID) { 
		long stepCount = 0;
		if (stepCounts.containsKey(docID) && stepCounts.get(docID).containsKey(pageID)) {
			// Reads through a shallow copy of the outer map; the inner page maps are the same
			// objects.
			stepCount = ((LinkedHashMap<Integer, LinkedHashMap<Integer, Long>>) stepCounts.clone()).get(docID).get(pageID);
		}
		return stepCount;
	}

	/**
	 * 显示交互白板
	 * */
	private void showWhiteBoard(int pageId, int width, int height) {
		System.gc();
		if (currentDoc != null) {
			PageBean pb = new PageBean();
			pb.setDocID(currentDoc.getDocID());
			pb.setPageID(pageId);
			Bitmap localBitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.RGB_565);
			Canvas localCanvas = new Canvas(localBitmap);
			localCanvas.drawColor(Color.WHITE);
			pb.setData(localBitmap);
			currentDoc.removePage();
			currentDoc.setPage(pb);
			handler.sendMessage(handler.obtainMessage(
					DOC_SHOW, pb.getDocID()));
		} else {
			log.info("currentDoc is null!!");
		}
	}
	/**
	 * Shows or hides the annotation bar and stores the permission that getPrivateAnnoPriviledge
	 * reports.
	 */
	public void onEnableAnnotation(boolean isEnable) {
		if (isEnable) {
			handler.sendMessage(handler.obtainMessage(
					DOC_ANNOTATION_BAR_SHOW));
		} else {
			handler.sendMessage(handler.obtainMessage(
					DOC_ANNOTATION_BAR_HIDDEN));
		}
		privateAnnoPriviledge = isEnable;
	}

	@Override
	public void onPageClose(int docID, int pageNum) {

	}

	@Override
	public void onSwitchPage(int docID, int pageId) {

	}
	
	@Override
	public void onSwitchPageStep(int docID, int pageId, long stepCount) {
		
	}

	@Override
	public void onNewWhiteBoard(PageBean pageBean) {
		// 新建白板
	}

	@Override
	public void onCloseWhiteBoard(int iDocId, int iPageId) {
		// 关闭白板
	}

	@Override
	public void onSwitchWhiteBoard(int iDocId, int iPageId) {
		// 切换白板
	}

	@Override
	public void onRemoveAnno(int docID, int pageID, int annotationID) {
		log.info("onRemoveAnnotation docID=" + docID + " pageID=" + pageID
				+ " annID=" + annotationID);

		// Removal only applies to the page that is displayed now.
		if (!checkPage(docID, pageID))
			return;
		// 置空文档中相应的批注
		if (currentDoc != null && currentDoc.getPage() != null) {
			ArrayList<AnnotationBean> listAnnotationBeans = currentDoc.getPage()
					.getAnnotations();
			System.out.println("onRemoveAnnotation "
					+ listAnnotationBeans.size());
			for (AnnotationBean annotationBean : listAnnotationBeans) {
				if (annotationBean.getAnnotationID() == annotationID) {
					// Returns right after removing, because continuing the for-each over the
					// modified list would throw ConcurrentModificationException; only the first
					// annotation with that ID is removed.
					listAnnotationBeans.remove(annotationBean);
					handler.obtainMessage(2).sendToTarget();
					return;
				}
			}
		}
	}

	@Override
	public void onRemoveAllAnnotation(int docID, int pageID) {
		log.info("onRemoveAllAnnotation docID=" + docID + " pageID=" + pageID);
		if (currentDoc != null && currentDoc.getPage() != null) {
			// 发送Handler前，置空文档中对应页的批注
			if (currentDoc.getPage().getPageID() == pageID) {
				currentDoc.getPage().removeAllAnnotation();
				handler.obtainMessage(2).sendToTarget();  

			}
		}
	}

	@Override
	public void onRemoveOneAnno(int docID, int pageID, int userID) {
		log.info("onRemoveOneAnno docID=" + docID + " pageID=" + pageID
				+ " userID=" + userID);
		if (!checkPage(docID, pageID))
			return;
		if (currentDoc != null && currentDoc.getPage() != null) {
			ArrayList<AnnotationBean> listAnnotationBeans = currentDoc.getPage()
					.getAnnotations();
			// Uses the iterator's remove so that every annotation by that user can be removed in
			// one pass.
			Iterator<AnnotationBean> iterator = listAnnotationBeans.iterator();
			while (iterator.hasNext()) {
				AnnotationBean annotationBean = iterator.next();
				if (annotationBean.getUserId() == userID) {
					iterator.remove();

				}
			}
		}
		// The refresh message is posted even when the page check inside did not match.
		handler.obtainMessage(2).sendToTarget();  

	}

	/**
	 * Resets shared documents, current document, annotation permission and whiteboard numbering;
	 * boardSet, stepCounts and docCount are kept.
	 */
	public void clearDocs() {
		if (docMap != null)
			docMap.clear();
		currentDoc = null;
		privateAnnoPriviledge = false;
		currentBoardCount = 0;
	}

	/**
	 * 收到批注，加入当前页
	 * 
	 * @param iDocId
	 *            文档ID
	 * @param iPageId
	 *            页面ID
	 * **/
	@Override
	public void onReceiveAnno(AnnotationBean annotationBean, int iDocId,
			int iPageId) {
		// Annotations for any document or page other than the one displayed now are dropped.
		if (currentDoc == null || currentDoc.getDocID() != iDocId
				|| currentDoc.getPage() == null
				|| currentDoc.getPage().getPageID() != iPageId)
			return;

		annotationBean.setDocID(iDocId);
		annotationBean.setPageID(currentDoc.getPage().getPageID());
		// 批注屏幕宽高
		annotationBean.setWidth(currentDoc.getPage().getWidth());
		annotationBean.setHeight(currentDoc.getPage().getHeight());
		currentDoc.getPage().addAnnotation(annotationBean);
		handler.obtainMessage(1,
				annotationBean).sendToTarget();

	}

	@Override
	public void onSwitchDoc(int iDocId) {
		// 切换文档
		if (docMap.get(iDocId) != null) {
			setStartToShowPage(true);
			onShareDoc(docMap.get(iDocId));
		} else {
			log.info("switch doc failed:can't find the doc");
		}
	}

	@Override
	public int sendAnno(AnnotationBean annotationBean) {
		return documentService.createPolyLineAnnt(annotationBean);
	}

	public AnnotationType getAnnotation() {
		return annotation;
	}

	public EraserBean getEraser() {
		return eraser;
	}

	public DocBean getDoc(int docID) {
		return docMap.get(docID);
	}

	public DocBean getCurrentDoc() {
		return currentDoc;
	}

	public void setCurrentDoc(DocBean doc) {
		currentDoc = doc;
	}

	@Override
	public boolean removeOneAnno(AnnotationBean annotation) {
		if (annotation == null)
			return false;
		return documentService.removeAnnotation(annotation);
	}

	@Override
	public boolean removeAllAnno() {
		return false;
	}

	@Override
	public boolean removeAnnotation(int userID) {
		DocBean doc = null;
		// Iterates over a shallow copy of the map, so changes to docMap during the service calls
		// do not break the loop; the result is false in every case.
		for (Map.Entry<Integer, DocBean> entry : ((HashMap<Integer, DocBean>) docMap
				.clone()).entrySet()) {
			doc = entry.getValue();
			if (doc != null && doc.getPage() != null)
				documentService.removeAnnotationByUid(doc.getPage(), userID);
		}
		return false;
	}

	/**
	 * True only when a current document with a page exists and both its document ID and page ID
	 * match.
	 */
	private boolean checkPage(int docID, int pageID) {
		return !(currentDoc == null
				|| currentDoc.getPage() == null
				|| (currentDoc != null && currentDoc.getDocID() != docID) || currentDoc
				.getPage().getPageID() != pageID);
	}

	private boolean checkDoc(int docID) {
		if (currentDoc != null && currentDoc.getDocID() == docID) {
			return true;
		} else {
			log.info("docId is wrong!! docID=" + docID);
			return false;
		}
	}

	public void dismissSeekbar() {
		handler.obtainMessage(DOC_DISMISS_SEEKBAR)
				.sendToTarget();
	}

	/**
	 * 当前文件关闭，播放下一个文档
	 */
	private int getNextdocId(int curDocId) {
		java.util.List<Integer> array = new ArrayList<Integer>();
		if (docMap.size() == 1) {
			return 0;
		}
		DocBean doc = null;
		boolean flag = false;
		for (Map.Entry<Integer, DocBean> entry : docMap.entrySet()) {
			doc = entry.getValue();
			array.add(doc.getDocID());
			if (flag) {
				return doc.getDocID();
			}
			if (doc.getDocID() == curDocId) {
				flag = true;
			}
		}
		return array.get(array.size() - 2);
	}

	public LinkedHashMap<Integer, DocBean> getDocMap() {
		return docMap != null ? docMap : (docMap = new LinkedHashMap<Integer, DocBean>());
	}

	public void setDocMap(LinkedHashMap<Integer, DocBean> docMap) {
		this.docMap = docMap;
	}

	@Override
	public void switchDoc(int docID) {
		DocumentService.getInstance().switchDoc(docID);
	}
	@Override
	public void switchPage(int docId, int pageId) {
		DocumentService.getInstance().switchPage(docId, pageId);
	}
	
	@Override
	public void switchPageStep(int docId, int pageId, long stepCount) {
		DocumentService.getInstance().switchPageStep(docId, pageId, stepCount);
	}

	@Override
	public void closeDoc(int docID) {
		// The next document is chosen before the close request, while the closing document is
		// still in docMap.
		int nextDocId = getNextdocId(docID);
		DocumentService.getInstance().closeDoc(docID, nextDocId);
	}

	@Override
	public int shareDoc(DocBean doc) {
		return DocumentService.getInstance().shareDoc(doc);
	}

	/**
	 * 新建白板
	 */
	@Override
	public int newBoard() {
		int docId = 0;
		// The title is built from currentBoardCount before onShareDoc raises it, so the server and
		// local bean get the same number.
		docId = DocumentService.getInstance().newBoard("白板"+ (1+currentBoardCount));
		// 本地模拟白板
		DocBean doc = new DocBean();
		doc.setTitle("白板"+ (currentBoardCount+1));
		doc.setPageCount(1);
		doc.setDocID(docId);
		doc.setLocal(true);
		doc.setType(DocType.DOC_TYPE_WB.ordinal());
		onShareDoc(doc);
		PageBean pb = new PageBean();
		pb.setDocID(docId);
		// Fixed page size given to the whiteboard page in both the server request and the local
		// display.
		pb.setWidth(4200);
		pb.setHeight(5940);
		pb.setPageID(1);
		newBoardPage(pb);
		onPageData(pb);
		return docId;
	}
	

	@Override
	public int newPage(PageBean pageBean) {
		return DocumentService.getInstance().newPage(pageBean);
	}
	
	@Override
	public int newBoardPage(PageBean pageBean) {
		return DocumentService.getInstance().newBoardPage(pageBean);
	}

	@Override
	public int createPointerAnnt(AnnotationBean annotationBean) {
		return DocumentService.getInstance().createPointerAnnt(annotationBean);
	}

	@Override
	public int createPolyLine(AnnotationBean annotationBean) {
		log.info("createPolygon!!");
		return documentService.createPolyLineAnnt(annotationBean);
	}

	/**
	 * Stores the share-document permission and shows or hides the share button when a handler
	 * exists.
	 */
	public void onEnableShareDoc(boolean isEnable) {
		privateShareDocPriviledge = isEnable;
		if (handler != null) {
			handler.sendEmptyMessage(isEnable?DOC_SHOW_SHAREBUTTON:DOC_DISMISS_SHAREBUTTON);
		}
	}

}
