/*
 * Receives native document-sharing events and relays them to the DocCommon held by CommonFactory,
 * first packing raw arguments into DocBean, PageBean or AnnotationBean objects. Every callback
 * first checks CallbackManager.IS_LEAVED and silently drops the event when it is set. Annotation
 * callbacks differ mainly in the type string they give the bean and in extras such as fill type,
 * line pattern or pointer name.
 */
package com.prirozo.conference.shareDoc.callback;

import com.prirozo.conference.callback.CallbackManager;
import com.prirozo.conference.common.CommonFactory;
import com.prirozo.conference.common.impl.DocCommonImpl;
import com.prirozo.conference.domain.AnnotationBean;
import com.prirozo.conference.domain.DocBean;
import com.prirozo.conference.domain.PageBean;
import com.prirozo.conference.shareDoc.DocCommon;
import com.prirozo.conference.util.ColorUtil;
import com.prirozo.conference.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.logging.Logger;

public class DSCallbackImpl implements DSCallback {
	private Logger log = Logger.getLogger(DSCallbackImpl.class.getName());
	/**
	 * Looked up once when this object is created; every callback forwards to this same instance.
	 */
	private DocCommon docCommon = CommonFactory.getInstance().getDocCommon();

	@Override
	public void onShareDoc(int docId, int shareType, String title,
			int pageCount) {
		if(!CallbackManager.IS_LEAVED) {
			DocBean docBean = new DocBean();
			docBean.setDocID(docId);
			docBean.setTitle(title);
			docBean.setPageCount(pageCount);
			docBean.setType(shareType);
			docCommon.onShareDoc(docBean);
		}
	}

	// 输出文档内容
	@SuppressWarnings("unused")
	private String getDataString(byte[] data) {
		// Builds a debug dump such as "data: length:2\n1,2" for {1, 2}; deleteCharAt strips the
		// last comma, or the newline when the array is empty.
		StringBuffer sb = new StringBuffer();
		sb.append("data:").append(" length:").append("" + data.length)
				.append("\n");
		for (int i = 0; i < data.length; i++) {
			sb.append(data[i]).append(",");
		}
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}

	// 切换文档
	@Override
	public void onSwitchDoc(int docID) {
		if(!CallbackManager.IS_LEAVED)
		docCommon.onSwitchDoc(docID);
	}

	// 关闭文档
	@Override
	public void onCloseDoc(int docID) {
		if(!CallbackManager.IS_LEAVED)
		docCommon.onCloseDoc(docID);
	}

	// 获取文档回调函数
	@Override
	public void onNewPage(int docID, int sumPages, int pageID, int minePage) {
		if(!CallbackManager.IS_LEAVED)
		docCommon.onNewPage(docID, sumPages, pageID, minePage);
	}

	@Override
	public void onNewPageStep(int docID, int sum, int pageID, int mine,
			long currentStep) {
		if(!CallbackManager.IS_LEAVED)
		docCommon.onNewPageStep(docID, sum, pageID, mine, currentStep);
	}

	@Override
	public void onPageData(int docID, int pageID, int length, byte[] raw_data,
			int width, int height, boolean flag) {
		if(!CallbackManager.IS_LEAVED) {
			PageBean pageBean = new PageBean();
			pageBean.setDocID(docID);
			pageBean.setPageID(pageID);
			pageBean.setLength(length);
			pageBean.setRawDate(raw_data);
			pageBean.setWidth(width);
			pageBean.setHeight(height);
			// Clears the shared static DocCommonImpl.isAnimation flag before the page is handed
			// on, so the receiver runs with it already false.
			DocCommonImpl.isAnimation = false;

			docCommon.onPageData(pageBean);
		}
	}

	@Override
	public void onPageStepData(int docID, int pageID, long gesgNo,
			int demises, byte[] raw_data, int width, int height,
			boolean lastFlag) {
		if(!CallbackManager.IS_LEAVED) {
			PageBean pageBean = new PageBean();
			pageBean.setDocID(docID);
			pageBean.setPageID(pageID);
			pageBean.setCurrentStep(gesgNo);
			// The demises value is stored as the page length, and gesgNo becomes the page's
			// current step.
			pageBean.setLength(demises);
			pageBean.setRawDate(raw_data);
			pageBean.setWidth(width);
			pageBean.setHeight(height);
			DocCommonImpl.isAnimation = false;
			docCommon.onPageStepData(pageBean);
		}
	}

	@Override
	public void onPageClose(int docID, int pageID) {
		if(!CallbackManager.IS_LEAVED)
		docCommon.onPageClose(docID, pageID);
	}

	@Override
	public void onSwitchPage(int docID, int pageID) {
		if(!CallbackManager.IS_LEAVED)
		docCommon.onSwitchPage(docID, pageID);
	}

	@Override
	public void onSwitchPageStep(int docID, int pageID, long gesgNo) {
		if(!CallbackManager.IS_LEAVED)
		docCommon.onSwitchPageStep(docID, pageID, gesgNo);
	}

	@Override
	public void onNewWhiteBoard(int docId, int pageId, int width, int height) {
		if(!CallbackManager.IS_LEAVED) {
			PageBean pageBean = new PageBean();
			pageBean.setDocID(docId);
			pageBean.setPageID(pageId);
			pageBean.setWidth(width);
			pageBean.setHeight(height);
			// Whiteboard pages carry only ids and size; no raw data or length is set.
			docCommon.onNewWhiteBoard(pageBean);
		}
	}

	@Override
	public void onCloseWhiteBoard(int docId, int pageId) {
		if(!CallbackManager.IS_LEAVED)
		docCommon.onCloseWhiteBoard(docId, pageId);
	}

	@Override
	public void onSwitchWhiteBoard(int docId, int pageId) {
		if(!CallbackManager.IS_LEAVED)
		docCommon.onSwitchWhiteBoard(docId, pageId);
	}

	@Override
	public void onRemoveAnnotation(int localId, int objectId, int mine) {
		// Arguments are forwarded by position: localId as docID, objectId as pageID and mine as
		// annotationID.
		if(!CallbackManager.IS_LEAVED)
		docCommon.onRemoveAnno(localId, objectId, mine);
	}

	@Override
	public void onRemoveAnnotationByUid(int localId, int objectId, int uid) {
		// Same positional mapping, with uid taking the userID slot.
		if(!CallbackManager.IS_LEAVED)
		docCommon.onRemoveOneAnno(localId, objectId, uid);
	}

	@Override
	public void onRemoveAllAnnotation(int localId, int pageId) {
		if(!CallbackManager.IS_LEAVED)
		docCommon.onRemoveAllAnnotation(localId, pageId);
	}

	@Override
	public void onCreateLineAnnt(int localId, int pageId, int objectId,
			int userId, int color, int lineWidth, int drawStyle, int[] points) {
		if(!CallbackManager.IS_LEAVED) {
			// Starts with type LINE; drawStyle 1, 2 or 3 then sets pattern line, arrow or
			// "2arrow", and any other value leaves the pattern as the constructor set it.
			AnnotationBean anno = new AnnotationBean(objectId, userId, color,
					lineWidth, points, DocCommon.LINE);
			if (drawStyle == 1) {
				anno.setLinePattern(DocCommon.LINE);
			} else if (drawStyle == 2) {
				anno.setLinePattern(DocCommon.ARROW);
			} else if (drawStyle == 3) {
				anno.setLinePattern(DocCommon.DOUBLE_ARROW);
			}
			docCommon.onReceiveAnno(anno, localId, pageId);
		}
	}
	

	@Override
	public void onCreatePolyLineAnnt(int localId, int pageId, int objectId,
			int userId, int color, int lineWidth, int[] points) {
		if(!CallbackManager.IS_LEAVED) {
			AnnotationBean anno = new AnnotationBean(objectId, userId, color,
					lineWidth, points, "polyline");
			docCommon.onReceiveAnno(anno, localId, pageId);
		}
	}

	@Override
	public void onCreateRectAnnt(int localId, int pageId, int objectId,
			int userId, int color, int lineWidth, int fillType, int[] points) {
		if(!CallbackManager.IS_LEAVED) {
			AnnotationBean anno = new AnnotationBean(objectId, userId, color,
					lineWidth, points, "rect");
			// Rectangles and ellipses keep the native fill type on the bean; the other shapes here
			// set none.
			anno.setFilltype(fillType);
			docCommon.onReceiveAnno(anno, localId, pageId);
		}
	}

	@Override
	public void onCreateEllipseAnnt(int localId, int pageId, int objectId,
			int userId, int color, int lineWidth, int fillType, int[] points) {
		if(!CallbackManager.IS_LEAVED) {
			AnnotationBean anno = new AnnotationBean(objectId, userId, color,
					lineWidth, points, "ellipse");
			anno.setFilltype(fillType);
			docCommon.onReceiveAnno(anno, localId, pageId);
		}
	}

	@Override
	public void onCreateHilightAnnt(int localId, int pageId, int objectId,
			int userId, int color, int lineWidth, int[] point) {
		if(!CallbackManager.IS_LEAVED) {
			// A highlight travels as a "polygon" bean marked with polygon pattern "hilight", so it
			// differs from onCreatePolygonAnnt only in that pattern.
			AnnotationBean anno = new AnnotationBean(objectId, userId, color,
					lineWidth, point, "polygon");
			anno.setPolygonPattern("hilight");
			docCommon.onReceiveAnno(anno, localId, pageId);
		}
	}

	@Override
	public void onCreatePolygonAnnt(int localId, int pageId, int objectId,
			int userId, int color, int lineWidth, int[] points) {
		if(!CallbackManager.IS_LEAVED) {
			AnnotationBean anno = new AnnotationBean(objectId, userId, color,
					lineWidth, points, "polygon");
			docCommon.onReceiveAnno(anno, localId, pageId);
		}
	}

	@Override
	public void onCreateCheckAnnt(int localId, int pageId, int objectId,
			int userId, int color, int checkType, int lineWidth, int[] points) {
		if(!CallbackManager.IS_LEAVED) {
			String checkTypeStr = null;
			// Any check type other than CHECK_RIGHT or CHECK_WRONG is logged and the event dropped
			// without reaching docCommon.
			if (checkType == DocCommon.CHECK_RIGHT) {
				checkTypeStr = "right";
			} else if (checkType == DocCommon.CHECK_WRONG) {
				checkTypeStr = "wrong";
			} else {
				log.info("checkType is wrong");
				return;
			}
			AnnotationBean anno = new AnnotationBean(objectId, userId, color,
					lineWidth, points, checkTypeStr);
			docCommon.onReceiveAnno(anno, localId, pageId);
		}
	}

	@Override
	public void onCreatePointerAnnt(int localId, int pageId, int objectId,
			int userId, int color, int lineWidth_BmpId, int lineStyle,
			int pointsCnt, byte[] name, int[] points) {
		if(!CallbackManager.IS_LEAVED) {
			// Pointers get a fixed line width of 1; lineWidth_BmpId is stored as the bitmap id
			// and, through ColorUtil.getHex, also replaces the color given to the constructor.
			AnnotationBean anno = new AnnotationBean(objectId, userId, color,
					1, points, "pointer");
			String str_name = null;
			try {
				// Mirrors DocumentService.createPointerAnnt: the bytes pass through
				// StringUtil.addUnicodeByteTitle and are decoded with the "unicode" charset; if
				// decoding throws, the name stays null.
				str_name = new String(StringUtil.addUnicodeByteTitle(name), "unicode");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			anno.setBmpId(lineWidth_BmpId);
			anno.setColor(ColorUtil.getHex(lineWidth_BmpId));
			anno.setRoleOrname(str_name);
			anno.setPointerAnnt(true);
			docCommon.onReceiveAnno(anno, localId, pageId);
		}
	}

	/**
	 * Formats interleaved coordinates as pairs: {1, 2, 3, 4, 5} gives "length=5\n(1,2) (3,4) ",
	 * with an odd trailing value left out.
	 */
	private String getPoints(int[] points) {
		StringBuffer sb = new StringBuffer("length=" + points.length + "\n");
		for (int i = 0; i < points.length - 1; i += 2) {
			sb.append("(" + points[i] + "," + points[i + 1] + ") ");
		}
		return sb.toString();
	}

}
