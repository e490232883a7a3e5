package ht.svbase.model2d;

/**
 * Two-component float vector (screen or 2D drawing coordinates).
 */
public class Vector2 {
	public float x;
	public float y;

	/**
	 * Leaves both components at 0; the fields are public and can be changed at any time.
	 */
	public Vector2() {
	}

	public Vector2(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
