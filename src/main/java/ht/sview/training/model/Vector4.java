package ht.sview.training.model;

/**
 * One Vector element; components kept as the raw attribute strings. Filled by ExamConfigParser.
 */
public class Vector4 {
	/**
	 * Each component is null until its setter runs; no default value is filled in.
	 */
	private String x;
	private String y;
	private String z;
	private String w;

	public void setX(String x) {
		this.x = x;
	}

	public void setY(String y) {
		this.y = y;
	}

	public void setZ(String z) {
		this.z = z;
	}

	public void setW(String w) {
		this.w = w;
	}
}
