package ht.sv2dbase.graphics;

/**
 * Background colour of the 2D view, each channel from 0 to 1.
 */
public class BackgroundColor {
	public float red;
	public float green;
	public float blue;
	public float alpha;

	/**
	 * Values are stored as given; nothing clamps them to 0..1.
	 */
	public BackgroundColor(float red, float green, float blue, float alpha) {
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
	}
}
