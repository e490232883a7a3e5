/*
 * A related animation as three unparsed strings. The reader supplies "0" for type and "-1" for
 * step ID when the attributes are absent.
 */
package ht.svbase.repair.bean;

public class SRelationAnimation {
	String type;
	String processID;
	String stepID;
	public String getType() {
		return type;
	}

	public String getProcessID() {
		return processID;
	}

	public String getStepID() {
		return stepID;
	}
	public SRelationAnimation(String type, String processID, String stepID) {
		super();
		this.processID = processID;
		this.stepID = stepID;
		this.type = type;
	}
}
