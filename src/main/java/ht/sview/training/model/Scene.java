/*
 * Holds a name with lists of message actions and callout actions; each setter stores the list it
 * is given, not a copy, and unset lists stay null.
 */
package ht.sview.training.model;

import java.util.List;

/**
 * One Exam_FailureAttemptAction of a step. Filled by ExamConfigParser.
 */
public class Scene {
	private String name;
	private List<MessageAction> messageActions;
	private List<CalloutAction> calloutActions;

	public void setName(String name) {
		this.name = name;
	}

	public void setMessageActions(List<MessageAction> messageActions) {
		this.messageActions = messageActions;
	}

	public void setCalloutActions(List<CalloutAction> calloutActions) {
		this.calloutActions = calloutActions;
	}
}
