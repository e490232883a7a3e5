package ht.sview.training.model;

/**
 * One Visible element of PartsVisibility. Filled by ExamConfigParser.
 */
public class Visible {
	private String path;
	/**
	 * Raw text, not parsed to a boolean; null until set.
	 */
	private String visible;

	public void setPath(String path) {
		this.path = path;
	}

	public void setVisible(String visible) {
		this.visible = visible;
	}
}
