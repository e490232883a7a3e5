/*
 * Hot-spot action for an animation: play mode, process ID and step ID are all kept as the strings
 * given, with no parsing or validation. SRelationAnimationPlayMode holds string constants for play
 * modes.
 */
package ht.svbase.repair.bean;

public class SHotSpotOpenAniAction extends SHotSpotAction {
	private String playMode;
	private String processID;
	private String stepID;

	public String getStepID() {
		return stepID;
	}

	public String getPlayMode() {
		return playMode;
	}

	public String getProcessID() {
		return processID;
	}

	public SHotSpotOpenAniAction(int id,String type,String playMode,String processID,String stepID) {
		super();
		this.id = id;
		this.type = type;
		this.playMode = playMode;
		this.processID = processID;
		this.stepID = stepID;
	}
	
	
}
