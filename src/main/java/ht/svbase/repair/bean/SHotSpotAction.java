/*
 * Base for hot-spot actions. Subclasses set the package-private type and id directly.
 */
package ht.svbase.repair.bean;

public class SHotSpotAction {
	String type;	
	int id;	
	
	public int getId() {
		return id;
	}
	public String getType() {
		return type;
	}	
}
