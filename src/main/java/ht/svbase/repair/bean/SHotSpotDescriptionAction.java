/*
 * Hot-spot action that carries a description text next to the inherited id and type.
 */
package ht.svbase.repair.bean;

public class SHotSpotDescriptionAction extends SHotSpotAction {
	private String descriptionStr;

	public String getDescriptionStr() {
		return descriptionStr;
	}

	public SHotSpotDescriptionAction(int id,String type,String description) {
		super();
		this.id = id;
		this.type = type;
		descriptionStr = description;
	}
	
}
