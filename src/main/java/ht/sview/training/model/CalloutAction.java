/*
 * Holds one action's type, name and callout list; each setter stores its argument as given, and
 * the list kept is the caller's own, not a copy.
 */
package ht.sview.training.model;

import java.util.List;

/**
 * One Exam_CalloutAction. Filled by ExamConfigParser.
 */
public class CalloutAction {
	private String actionType;
	private String name;
	private List<Callout> callouts;

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCallouts(List<Callout> callouts) {
		this.callouts = callouts;
	}
}
