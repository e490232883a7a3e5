/*
 * Holds a list of parts and looks them up linearly by bar code or ID, returning the first match or
 * null. getPartList returns the live list, which is how callers fill it.
 */
package ht.svbase.repair;

import ht.svbase.repair.bean.SPart;

import java.util.List;

public class SpartManager {
	List<SPart> partList = new java.util.ArrayList<SPart>();
	
	public List<SPart> getPartList() {
		return partList;
	}
	
	public SPart getPartByBarCode(String barCode){
		for(SPart p:partList){
			if(p.getBarCode().equals(barCode))
				return p;
		}
		return null;
	}
	
	public SPart getPartByID(int ID){
		for(SPart p:partList){
			if(p.getID() == ID)
				return p;
		}
		return null;
	}
	
}
