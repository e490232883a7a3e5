/*
 * Combines wearing-part data and hotspots for one view behind a single object. Each read and query
 * passes to an SWearingPartManager or an SHotSpotManager built in the constructor. The combined
 * queries pair a wearing part's path from the first with hotspot link paths from the second. Both
 * read methods should run before the queries, and clear empties the readers' lists in place.
 */
package ht.svbase.repair;

import ht.svbase.model.SModel;
import ht.svbase.repair.bean.SHotSpot;
import ht.svbase.repair.bean.SHotSpotAction;
import ht.svbase.repair.bean.SPart;
import ht.svbase.repair.bean.SProblem;
import ht.svbase.repair.bean.SWearingPart;
import ht.svbase.views.SView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SWearingManual {
    SView sview;
    // 易损件管理类
    SWearingPartManager wearingPartManager;
    // 热点操作类
    SHotSpotManager hotSpotManager;

    /**
     * 易损件和热点管理类,这里负责两者的综合管理.如热点和易损件的关系绑定等.
     * 
     * @param sview
     *            SView实例
     */
    public SWearingManual(SView sview) {
	this.sview = sview;
	if (wearingPartManager == null) {
	    wearingPartManager = new SWearingPartManager(sview);
	}
	if (hotSpotManager == null) {
	    hotSpotManager = new SHotSpotManager(sview);
	}
    }

    /**
     * 读取易损件详细文件
     * 
     * @param xml
     *            路径
     */
    public void readWearingPartFile(String xml) {
	wearingPartManager.readFile(xml);
    }

    /**
     * 读取热点文件
     * 
     * @param xml
     *            热点xml内容
     */
    public void readHotSpotFile(String xml) {
	hotSpotManager.readFile(xml);
    }

    /**
     * 通过部件ID获取易损件
     * 
     * @param SPartId
     *            部件ID
     * @return
     */
    public SWearingPart getReportSWearingPart(int SPartId) {
	SWearingPart wearingPart = wearingPartManager
		.getWearingPartByPartID(SPartId);
	return wearingPart;
    }

    /**
     * 通过部件ID获取易损件列表
     * 
     * @param SPartId
     *            部件ID
     * @return
     */
    public LinkedList<SWearingPart> getWearingPartList(int SPartId) {
	LinkedList<SWearingPart> wearingPart = wearingPartManager
		.getWearingPartList(SPartId);
	return wearingPart;
    }

    /**
     * 根据关键字搜索相关的信息并返回这些信息具体内容
     * 
     * @param key
     * @return
     */
    public Map<Map<String, LinkedList<SWearingPart>>, String> getSearchResult(
	    String key) {
	Map<Map<String, LinkedList<SWearingPart>>, String> result = null;
	result = new HashMap<Map<String, LinkedList<SWearingPart>>, String>();
	// The manager's map is copied into a new HashMap, so changes to the result do not touch the
	// manager's map; the map keys are themselves maps.
	result.putAll(wearingPartManager.getSearchResult(key));
	return result;
    }

    /**
     * 获取某个部件或子部件下的热点
     * 
     * @param SShapeId
     * @return
     */
    public LinkedList<SHotSpot> getHotSpotList(int SShapeId) {
	LinkedList<SHotSpot> result = hotSpotManager
		.showHotSpotOnPart(SShapeId);
	return result;
    }

    /**
     * Returns the hotspots on the shape whose links resolve to the same path as the wearing part
     * found by SPartId, each once. For example, if shape 7 has spots A and B and only B links to
     * the part's path, the result is [B].
     */
    public LinkedList<SHotSpot> getHotSpotList(int SPartId, int SShapeId) {
	LinkedList<SHotSpot> result = new LinkedList<SHotSpot>();
	LinkedList<SHotSpot> hotSpotsOnShape = hotSpotManager
		.showHotSpotOnPart(SShapeId);
	SWearingPart wearingPart = wearingPartManager
		.getWearingPartByID(SPartId);
	// The wearing part is found with getWearingPartByID, and its own part ID is then used to look
	// up the path compared below.
	String path = wearingPartManager.getWearingPartPathByPartID(wearingPart
		.getPartID());
	if (hotSpotsOnShape.size() > 0) {
	    for (SHotSpot hotspot : hotSpotsOnShape) {
		LinkedList<String> hotSpotPart = hotSpotManager
			.getHotSpotPartPath(hotspot);
		for (String itemPath : hotSpotPart) {
		    if (itemPath.equals(path)) {
			if (!result.contains(hotspot)) {
			    result.add(hotspot);
			}
		    }
		}

	    }
	}
	return result;
    }

    /**
     * 根据部件ID得到对应部件路径
     * 
     * @param partID
     * @return
     */
    public String getWearingPartPath(int partID) {
	return wearingPartManager.getWearingPartPathByPartID(partID);
    }

    /**
     * 根据部件ID得到部件
     * 
     * @param partID
     * @return
     */
    public SPart getSpart(int partID) {
	return wearingPartManager.getSPartByPartID(partID);
    }

    /**
     * 得到所有的部件热点
     * 
     * @return
     */
    public LinkedList<SHotSpot> getAllHotSpot() {
	return hotSpotManager.getAllHotSpotList();
    }

    /**
     * 得到所有易损件
     * 
     * @return
     */
    public LinkedList<SWearingPart> getAllSWearingPart() {
	return wearingPartManager.getAllWearingPartList();
    }

    /**
     * 得到所有部件
     * 
     * @return
     */
    public LinkedList<SPart> getAllSPart() {
	return wearingPartManager.getAllPartList();
    }

    /**
     * 得到所有模块问题
     * 
     * @return
     */
    public LinkedList<SProblem> getAllSproblem() {
	// Concatenates each wearing part's problem list in part order; a problem shared by two parts
	// appears twice.
	LinkedList<SProblem> result = new LinkedList<SProblem>();
	LinkedList<SWearingPart> wearingPart = wearingPartManager
		.getAllWearingPartList();
	for (SWearingPart w : wearingPart) {
	    LinkedList<SProblem> problems = w.getProblemList();
	    result.addAll(problems);
	}

	return result;
    }

    /**
     * 清除所有数据。即SPart、SWearingPart、SHotSpot列表.
     */
    public void clear() {
	// Clears the lists inside the readers directly, so the hotspot list that callers got from
	// getAllHotSpot is emptied too.
	this.wearingPartManager.reader.partList.clear();
	this.wearingPartManager.reader.wearingPartList.clear();
	this.hotSpotManager.reader.hotSpotList.clear();
    }

    /**
     * 高亮显示Part
     * 
     * @param partID
     */
    public void setPartHight(int partID) {
	SModel shape = sview.getModel(partID);

	// An unknown ID gives null from getModel, and nothing is selected.
	if (shape != null) {
	    sview.getSelector().addShape(shape);
	}
    }

    /**
     * 获取所有类型为type类型的热点
     * 
     * @param type
     * @return
     */
    public LinkedList<SHotSpot> getHotSpotsByType(String type) {
	LinkedList<SHotSpot> result = new LinkedList<SHotSpot>();
	for (SHotSpot spot : getAllHotSpot()) {
	    for (SHotSpotAction action : spot.getActionList()) {
		// The type match ignores case, so "openweb" finds OpenWeb actions; a spot is added once
		// per matching action.
		if (action.getType().toLowerCase().equals(type.toLowerCase())) {
		    result.add(spot);
		}
	    }
	}
	return result;
    }

    /**
     * 获取部件ID为partID的部件上的热点
     * 
     * @param partID
     *            部件ID
     * @return 该部件上的所有热点
     */
    public List<SHotSpot> getHotSpotOnPart(int partID) {
	// Deletes every hotspot note first; the returned spots have no notes until one is created for
	// them.
	hotSpotManager.hideAllHotSpot();
	SWearingPart wearingPart = getReportSWearingPart(partID);
	String path = wearingPartManager.getWearingPartPathByPartID(wearingPart
		.getPartID());
	List<SHotSpot> result = hotSpotManager.getHotSpotByPart(path);

	return result;
    }
}
