package ht.sview.training.model;

import java.util.List;

/**
 * One Camera element: its window and vectors. Filled by ExamConfigParser.
 */
public class Camera2 {
	private String window;
	private List<Vector4> vectors;

	public void setWindow(String window) {
		this.window = window;
	}

	/**
	 * Keeps the caller's list itself, not a copy of it.
	 */
	public void setVectors(List<Vector4> vectors) {
		this.vectors = vectors;
	}
}
