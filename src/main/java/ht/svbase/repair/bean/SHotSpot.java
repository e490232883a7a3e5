/*
 * A repair hot spot: display data, a list of actions, start and end positions stored as text, and
 * link strings that can resolve to a model. Positions are parsed on every call. The related shape
 * is resolved lazily through native path conversions and then cached. setSView has to be called
 * before the first resolution of an INS link, because the native calls read the view ID from
 * sView.
 */
package ht.svbase.repair.bean;

import ht.svbase.base.Vector3;
import ht.svbase.model.SModel;
import ht.svbase.model.SShape;
import ht.svbase.natives.ShapeNatives;
import ht.svbase.note.CommonNote;
import ht.svbase.views.SView;

import java.util.LinkedList;
import java.util.List;

/**
 * 维修热点
 */
public class SHotSpot {
	int ID;
	String name;
	String ref;
	boolean isEnable;
	String describe;
	boolean isVisible;
	List<SHotSpotAction> actionList = new java.util.ArrayList<SHotSpotAction>();
	String startPos;
	String endPos;
	LinkedList<String> linkStr = new LinkedList<String>();
	SShape relationShape = null;
	CommonNote commonNote;
	String type;
	SView sView;
	public SHotSpot(int iD, String name, String ref, String describe,
			boolean isEnable, boolean isVisible, String startPos, String endPos) {
		super();
		this.ID = iD;
		this.name = name;
		this.ref = ref;
		this.describe = describe;
		this.isEnable = isEnable;
		this.isVisible = isVisible;
		this.startPos = startPos;
		this.endPos = endPos;	
	}

	/**
	 * A successful resolution is cached, so a later setLinkStr has no effect on it. A null result
	 * is not cached and is resolved again on the next call.
	 */
	public SShape getRelationShape() {
		if(relationShape == null)
			relationShape = getRelationShape(linkStr);
		return relationShape;
	}

	public void setRelationShape(SShape relationShape) {
		this.relationShape = relationShape;
	}

	public CommonNote getCommonNote() {
		return commonNote;
	}

	public void setCommonNote(CommonNote commonNote) {
		this.commonNote = commonNote;
	}

	public int getID() {
		return ID;
	}

	public String getName() {
		return name;
	}

	public String getRef() {
		return ref;
	}

	public boolean isEnable() {
		return isEnable;
	}

	public String getDescribe() {
		return describe;
	}

	public boolean isVisible() {
		return isVisible;
	}

	public void setVisible(boolean b) {
		 isVisible = b;
	}
	public void hide() {
	}
	public void show() {
	}

	public List<String> getLinkStr() {
		return linkStr;
	}

	public void setLinkStr(LinkedList<String> linkStr) {
		this.linkStr = linkStr;
	}

	public void setActionList(List<SHotSpotAction> actionList) {
		this.actionList = actionList;
	}

	public List<SHotSpotAction> getActionList() {
		return actionList;
	}	
	
	/**
	 * Expects at least three space-separated floats. "1 2.5 -3" gives (1, 2.5, -3). Fewer tokens
	 * or double spaces make the parse throw.
	 */
	public Vector3 getStartPos() {
		String pos = startPos;
		String[] ps = pos.split(" ");
		return new Vector3(Float.parseFloat(ps[0]), Float.parseFloat(ps[1]),
				Float.parseFloat(ps[2]));
	}

	public Vector3 getEndPos() {
		String pos = endPos;
		String[] ps = pos.split(" ");
		return new Vector3(Float.parseFloat(ps[0]), Float.parseFloat(ps[1]),
				Float.parseFloat(ps[2]));
	}
	
	public void setSView(SView sView){
		this.sView = sView;
	}

	/**
	 * Only the first link string is used, and only when it contains "INS:". Text after the last
	 * colon is the instance path: "INS:1:5" gives "5", and "INS:" gives "" and then "0". That path
	 * is converted to an M3D path, then to an SVL path, then to an ID whose model is returned, or
	 * null.
	 */
	private SShape getRelationShape(LinkedList<String> linkStr){
		SShape tempShape = null;
		if(!linkStr.isEmpty() && linkStr.get(0).contains("INS:")){
			String insPath =  linkStr.get(0).substring(linkStr.get(0).lastIndexOf(":")+1);
			if(insPath.equals(""))
				insPath = "0";
			String animationPath = ShapeNatives.animationPathToM3D(sView.getNativeViewID(), insPath);
			String svlPath = ShapeNatives.M3DPathToSVLPath(sView.getNativeViewID(), animationPath);
			int m3dID = ShapeNatives.getId(svlPath, sView.getNativeViewID());
			SModel m = sView.getModel(m3dID);
			if(m != null)
				return m;
		}
		return tempShape;
	}
}
