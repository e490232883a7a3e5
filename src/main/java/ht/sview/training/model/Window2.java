package ht.sview.training.model;

import java.util.List;

/**
 * One Window element of PartsIn. Filled by ExamConfigParser.
 */
public class Window2 {
	private String name;
	/**
	 * Keeps the caller's list itself, not a copy of it.
	 */
	private List<String> paths;

	public void setName(String name) {
		this.name = name;
	}

	public void setPaths(List<String> paths) {
		this.paths = paths;
	}
}
