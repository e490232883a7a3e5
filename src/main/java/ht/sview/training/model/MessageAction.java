/*
 * Holds one message action's type and name with its list of message body strings; the setters keep
 * the given values and the caller's list as they are.
 */
package ht.sview.training.model;

import java.util.List;

/**
 * One Exam_MsgAction with its message bodies. Filled by ExamConfigParser.
 */
public class MessageAction {
	private String actionType;
	private String name;
	private List<String> messageBodies;

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setMessageBodies(List<String> messageBodies) {
		this.messageBodies = messageBodies;
	}
}
