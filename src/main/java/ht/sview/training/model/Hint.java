package ht.sview.training.model;

import java.util.List;

/**
 * One Exam_AnimationAction with its animation ids. Filled by ExamConfigParser.
 */
public class Hint {
	private String title;
	private String text;
	/**
	 * Keeps the caller's list itself; later changes to it show here.
	 */
	private List<String> bodies;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setBodies(List<String> bodies) {
		this.bodies = bodies;
	}
}
