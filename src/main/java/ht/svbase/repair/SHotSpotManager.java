/*
 * Gives a view access to hotspots read from XML and ties them to on-screen notes and model parts.
 * readFile hands XML text to an SHotSpotReader, and every query reads that reader's list through
 * getAllHotSpotList. Search and hide create or delete a CommonNote per spot. The part queries turn
 * each spot's "INS:" links into model paths through ShapeNatives and compare them with a shape
 * path. readFile must run before the queries return anything.
 */
package ht.svbase.repair;

import ht.svbase.model2d.Vector2;
import ht.svbase.natives.ShapeNatives;
import ht.svbase.natives.ViewNatives;
import ht.svbase.note.CommonNote;
import ht.svbase.repair.bean.SHotSpot;
import ht.svbase.views.SView;
import ht.svbase.views.SViewParameters;

import java.util.LinkedList;

public class SHotSpotManager {

    SHotSpotReader reader;
    // 保存所有的热点
    LinkedList<SHotSpot> hotSpots = new LinkedList<SHotSpot>();
    SView sView;

    /**
     * 热点操作管理类 .所有的关于热点的操作都在这里封装 .
     * 
     * @param sView
     *            SView实例
     */
    public SHotSpotManager(SView sView) {
	this.sView = sView;
	if (reader == null) {
	    reader = new SHotSpotReader(sView);
	}
    }

    /**
     * 读取热点xml内容
     * 
     * @param xml
     */
    public void readFile(String xml) {
	reader.readHotSpotXml(xml);
    }

    /**
     * 获取所有的热点
     * 
     * @return
     */
    public LinkedList<SHotSpot> getAllHotSpotList() {
	// hotSpots becomes the reader's own list, so callers share it and see it emptied and refilled
	// by the next readFile or by clear in SWearingManual.
	hotSpots = reader.hotSpotList;
	return hotSpots;
    }

    /**
     * 检索文字热点
     * 
     * @param keyWord
     *            检索关键字
     * @return 相关热点
     */
    public LinkedList<SHotSpot> getSearchRelateResult(String keyWord) {
	LinkedList<SHotSpot> result = new LinkedList<SHotSpot>();

	for (SHotSpot spot : getAllHotSpotList()) {
	    // The match is exact and case-sensitive on the name. Each match creates a note only if it
	    // has none yet.
	    if (spot.getName().equals(keyWord)) {
		// 找到了热点,立即创建热点对应的标注信息
		if (spot.getCommonNote() == null) {
		    createCommonNote(spot);
		}
		result.add(spot);
	    }
	}
	return result;
    }

    /**
     * 为热点创建标注
     * 
     * @param spot
     *            热点(提供标注的起止位置)
     * @return 返回一个标注
     */
    public CommonNote createCommonNote(SHotSpot spot) {
	// 创建note,并设置属性
	CommonNote commonNote = new CommonNote(sView);
	commonNote.setStartPnt(spot.getStartPos());
	commonNote.setEndPnt(spot.getEndPos());
	commonNote.setImagePath(SViewParameters.getAppDefaultWorkPath()
		+ "data/pic/pointo.png");
	commonNote.setImageSize(new Vector2(1.0F, 1.0F));
	// The note is attached to the spot only when create succeeds, but it is returned either way,
	// so callers can check it themselves.
	if (commonNote.create()) {
	    spot.setCommonNote(commonNote);
	}
	return commonNote;
    }

    /**
     * 显示某个部件或子部件下所有的热点
     * 
     * @param shapeId
     *            部件或子部件ID
     * @return 此处部件下所有的热点集合
     */
    public LinkedList<SHotSpot> showHotSpotOnPart(int shapeId) {
	// 找到shape对应的path
	String path = ViewNatives
		.getShapePath(shapeId, sView.getNativeViewID());
	LinkedList<SHotSpot> result = getHotSpotByPart(path);

	return result;
    }

    /**
     * 隐藏所有热点
     */
    public void hideAllHotSpot() {
	for (SHotSpot spot : getAllHotSpotList()) {
	    if (spot.getCommonNote() != null) {
		// 删除标注
		spot.getCommonNote().delete();
		// Nulling the reference lets getSearchRelateResult build a fresh note the next time this
		// spot matches.
		spot.setCommonNote(null);
	    }
	}
    }

   

    /**
     * 根据模型的路径返回当前模型下所有的热点
     * @param partPath
     *            模型路径
     * @return 该路径下所有的热点
     */
    public LinkedList<SHotSpot> getHotSpotByPart(String partPath) {
	LinkedList<SHotSpot> result = new LinkedList<SHotSpot>();
	for (SHotSpot spot : getAllHotSpotList()) {
	    for (String linkStr : spot.getLinkStr()) {
		// Only links holding "INS:" count; the part path is the text after the last colon, so
		// "INS:5" gives "5" and "INS:" gives the empty string, replaced by "0".
		if (linkStr.contains("INS:")) {
		    int index = linkStr.lastIndexOf(":");
		    String partNodePath = linkStr.substring(index + 1);
		    if (partNodePath.equals("")) {
			partNodePath = "0";
		    }
		    String partNodeLocalPath = ShapeNatives.animationPathToM3D(
			    sView.getNativeViewID(), partNodePath);
		    // A match needs exact string equality after conversion; contains keeps a spot with
		    // several matching links from appearing twice.
		    if (partPath.equals(partNodeLocalPath)) {
			if (!result.contains(spot)) {
			    result.add(spot);
			}
		    }
		}
	    }
	}
	return result;
    }



 

 
   /**
    * 得到热点所属所有路径
    * @param spot 热点
    * @return
    */
    public LinkedList<String> getHotSpotPartPath(SHotSpot spot) {
	// Returns the distinct converted paths of the spot's "INS:" links in link order, parsed the
	// same way as in getHotSpotByPart.
	LinkedList<String> hotLiskPaths = new LinkedList<String>();
	for (String linkStr : spot.getLinkStr()) {
	    if (linkStr.contains("INS:")) {
		int index = linkStr.lastIndexOf(":");
		String partNodePath = linkStr.substring(index + 1);
		if (partNodePath.equals("")) {
		    partNodePath = "0";
		}
		String partNodeLocalPath = ShapeNatives.animationPathToM3D(
			sView.getNativeViewID(), partNodePath);
		if (!hotLiskPaths.contains(partNodeLocalPath)) {
		    hotLiskPaths.add(partNodeLocalPath);
		}
	    }
	}
	return hotLiskPaths;
    }

   

  
}
