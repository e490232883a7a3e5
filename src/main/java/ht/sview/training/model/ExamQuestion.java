/*
 * Keeps a step's question as seven raw strings: the shown text and a separate raw text, the title,
 * an image guid and name, a margin and a background colour. None is parsed or checked here, so
 * values never set stay null.
 */
package ht.sview.training.model;

/**
 * The Exam_Question element of a step. Filled by ExamConfigParser.
 */
public class ExamQuestion {
	private String text;
	private String rawText;
	private String title;
	private String imageGuid;
	private String imageName;
	private String textMargin;
	private String backgroundColor;

	public void setText(String text) {
		this.text = text;
	}

	public void setRawText(String rawText) {
		this.rawText = rawText;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setImageGuid(String imageGuid) {
		this.imageGuid = imageGuid;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public void setTextMargin(String textMargin) {
		this.textMargin = textMargin;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
}
