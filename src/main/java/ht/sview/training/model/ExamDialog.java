/*
 * Keeps the dialog settings of a step as raw strings, including the sizes and the splitter
 * distance; nothing here parses them, so any conversion to numbers or a flag falls to the code
 * that reads them.
 */
package ht.sview.training.model;

/**
 * The Exam_Dialog element of a step. Filled by ExamConfigParser.
 */
public class ExamDialog {
	private String width;
	private String height;
	private String splitterDistance;
	private String ensureCorrectNumberSelected;

	public void setWidth(String width) {
		this.width = width;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setSplitterDistance(String splitterDistance) {
		this.splitterDistance = splitterDistance;
	}

	public void setEnsureCorrectNumberSelected(String ensureCorrectNumberSelected) {
		this.ensureCorrectNumberSelected = ensureCorrectNumberSelected;
	}
}
