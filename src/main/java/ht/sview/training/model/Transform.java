package ht.sview.training.model;

import java.util.List;

/**
 * One Trans element of PartsTransform. Filled by ExamConfigParser.
 */
public class Transform {
	private String path;
	/**
	 * Keeps the caller's list itself, not a copy of it.
	 */
	private List<Vector4> vectors;

	public void setPath(String path) {
		this.path = path;
	}

	public void setVectors(List<Vector4> vectors) {
		this.vectors = vectors;
	}
}
