/*
 * One problem of a wearing part: ID, name, code, and the texts for reason, investigation and
 * solution, plus lists of related parts, animations and images. The texts are fixed by the
 * constructor, while the lists start empty and can be replaced.
 */
package ht.svbase.repair.bean;

import java.util.LinkedList;

public class SProblem {
	int ID;
	String name;
	String code;
	String reason;
	String investigate;
	String solve;
	/**
	 * The lists start empty, so getters return an empty list rather than null unless a setter is
	 * given null.
	 */
	LinkedList<SPart> relationPartList = new LinkedList<SPart>();
	LinkedList<SRelationAnimation> relationAnimationList = new LinkedList<SRelationAnimation>();
	LinkedList<SRelationImage> relationImageList = new LinkedList<SRelationImage>();
	public SProblem(int iD, String name, String code,String reason,String investigate,String solve) {
		super();
		ID = iD;
		this.name = name;
		this.code = code;
		this.reason = reason;
		this.investigate = investigate;
		this.solve = solve;
	}
	
	
	
	public int getID() {
		return ID;
	}



	public String getName() {
		return name;
	}



	public String getCode() {
		return code;
	}



	public String getReason() {
		return reason;
	}



	public String getInvestigate() {
		return investigate;
	}



	public String getSolve() {
		return solve;
	}



	public LinkedList<SRelationAnimation> getRelationAnimationList() {
		return relationAnimationList;
	}



	/**
	 * Setters store the given list itself. The reader passes lists built with addFirst, so they
	 * arrive in reverse document order.
	 */
	public void setRelationAnimationList(
			LinkedList<SRelationAnimation> relationAnimationList) {
		this.relationAnimationList = relationAnimationList;
	}



	public LinkedList<SRelationImage> getRelationImageList() {
		return relationImageList;
	}



	public void setRelationImageList(LinkedList<SRelationImage> relationImageList) {
		this.relationImageList = relationImageList;
	}



	public LinkedList<SPart> getRelationPartList() {
		return relationPartList;
	}



	public void setRelationPartList(LinkedList<SPart> relationPartList) {
		this.relationPartList = relationPartList;
	}



	

}
