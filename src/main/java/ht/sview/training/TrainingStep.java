/*
 * Plain data holder for one training step: an id, a name, a description, an action string and two
 * lists of model groups, one for the groups the step works on and one for the groups used as
 * hints.
 */
package ht.sview.training;

import java.util.ArrayList;
import java.util.List;

public class TrainingStep {

	public TrainingStep(int id, String name, String description, List<ModelGroup> groups, List<ModelGroup> hintGroups) {
		this.id = id;
		this.name = name;
		this.description = description;
		// The lists are stored as given, not copied, so later changes by the caller show through
		// getGroups and getHintGroups. These assignments replace the empty lists from the field
		// initializers at the bottom.
		this.groups = groups;
		this.hintGroups = hintGroups;
	}

	private int id;
	private String name;
	private String description;
	/** "Attach" or "Detach": what the step does with its groups. */
	private String action;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<ModelGroup> getGroups() {
		return groups;
	}

	public void setGroups(List<ModelGroup> groups) {
		this.groups = groups;
	}

	public List<ModelGroup> getHintGroups() {
		return hintGroups;
	}

	public void setHintGroups(List<ModelGroup> hintGroups) {
		this.hintGroups = hintGroups;
	}

	private List<ModelGroup> groups = new ArrayList<ModelGroup>();
	private List<ModelGroup> hintGroups = new ArrayList<ModelGroup>();
}
