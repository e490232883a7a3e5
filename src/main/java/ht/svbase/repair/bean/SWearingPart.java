/*
 * A wearing part: its own ID, the ID of the SPart it refers to, a name, and its list of problems.
 * The reader sets the name after construction to the matching part's name, or "" when none
 * matches.
 */
package ht.svbase.repair.bean;

import java.util.LinkedList;

public class SWearingPart {
	/**
	 * Starts empty and is replaced by the reader through setProblemList.
	 */
	LinkedList<SProblem> problemList = new LinkedList<SProblem>();
	int ID;
	int partID;
	String name;

	public SWearingPart(int iD, String name, int partID) {
		super();
		ID = iD;
		this.name = name;
		this.partID = partID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public int getPartID() {
		return partID;
	}

	public void setPartID(int partID) {
		this.partID = partID;
	}

	public LinkedList<SProblem> getProblemList() {
		return problemList;
	}

	public void setProblemList(LinkedList<SProblem> problemList) {
		this.problemList = problemList;
	}

}
