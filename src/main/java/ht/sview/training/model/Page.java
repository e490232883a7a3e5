/*
 * Holds the parsed content of one step: subtitle and text, the dialog and question objects, and
 * several lists. Only subtitle, text and hotspots can be read back here. Setters store the
 * caller's references, so the list returned by getHotspots is the very one passed to setHotspots.
 */
package ht.sview.training.model;

import java.util.List;

/**
 * One Exam_Step of a task. Filled by ExamConfigParser.
 */
public class Page {
	private String subtitle;
	private String text;
	private List transforms;
	/**
	 * Go by the element types: answers holds Camera2 objects, and cameras further down holds
	 * ExamAnswer objects.
	 */
	private List<Camera2> answers;
	private List<String> hotspots;
	private List<Hint> visibles;
	private List<Scene> vectors;
	private ExamDialog dialog;
	private ExamQuestion question;
	private List<ExamAnswer> cameras;

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTransforms(List transforms) {
		this.transforms = transforms;
	}

	public void setAnswers(List<Camera2> answers) {
		this.answers = answers;
	}

	public void setHotspots(List<String> hotspots) {
		this.hotspots = hotspots;
	}

	public void setVisibles(List<Hint> visibles) {
		this.visibles = visibles;
	}

	public void setVectors(List<Scene> vectors) {
		this.vectors = vectors;
	}

	public void setDialog(ExamDialog dialog) {
		this.dialog = dialog;
	}

	public void setQuestion(ExamQuestion question) {
		this.question = question;
	}

	public void setCameras(List<ExamAnswer> cameras) {
		this.cameras = cameras;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getText() {
		return text;
	}

	public List<String> getHotspots() {
		return hotspots;
	}
}
