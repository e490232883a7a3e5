/*
 * Hot-spot action that refers to a view by its integer ID.
 */
package ht.svbase.repair.bean;

public class SHotSpotOpenViewAction extends SHotSpotAction {
	int viewID;

	public int getViewID() {
		return viewID;
	}

	public SHotSpotOpenViewAction(int id, String type,int viewID) {
		super();
		this.id = id;
		this.type = type;
		this.viewID = viewID;
	}

}
