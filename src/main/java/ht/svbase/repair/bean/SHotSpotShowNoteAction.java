/*
 * Hot-spot action naming a note by integer ID, together with a part string. Both are fixed at
 * construction.
 */
package ht.svbase.repair.bean;

public class SHotSpotShowNoteAction extends SHotSpotAction {
	int noteID;

	public int getNoteID() {
		return noteID;
	}
	String part;

	public String getPart() {
		return part;
	}

	public SHotSpotShowNoteAction(int id,String type,String part,int noteID) {
		super();
		this.id = id;
		this.type = type;
		this.part = part;
		this.noteID = noteID;
	}
	

}
