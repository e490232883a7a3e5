package ht.sview.training.model;

/**
 * One AssocAssembly of a task: id and path. Filled by ExamConfigParser.
 */
public class Property2 {
	private String name;
	/**
	 * Kept as the raw text; nothing is resolved or checked here.
	 */
	private String value;

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
