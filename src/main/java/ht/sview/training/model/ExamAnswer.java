package ht.sview.training.model;

/**
 * One Exam_Answer of a step. Filled by ExamConfigParser.
 */
public class ExamAnswer {
	/**
	 * Raw text, not parsed to a boolean; null until setCorrect is called.
	 */
	private String correct;
	private String text;
	private String feedback;

	public void setCorrect(String correct) {
		this.correct = correct;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setFeedback(String feedback) {
		this.feedback = feedback;
	}
}
