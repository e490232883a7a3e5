package ht.sview.training.model;

/**
 * One Examination entry of a task's ExamMode. Filled by ExamConfigParser.
 */
public class Option {
	/**
	 * Raw text, not a boolean; getEnabled returns it unchanged, null until set.
	 */
	private String enabled;
	private String name;

	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEnabled() {
		return enabled;
	}

	public String getName() {
		return name;
	}
}
