/*
 * Hot-spot action listing the parts to highlight. The caller's list is stored by reference, so
 * later changes to it show through getParts.
 */
package ht.svbase.repair.bean;

import java.util.List;

public class SHotSpotHighLightPartAction extends SHotSpotAction {
	private List<String> parts = new java.util.ArrayList<String>();

	public SHotSpotHighLightPartAction(int id,String type, List<String> parts) {
		super();
		this.id = id;
		this.type = type;
		this.parts = parts;
	}

	public List<String> getParts() {
		return parts;
	}
	
	

}
