package ht.svbase.views;

import ht.svbase.base.Vector3;

/**
 * Rotation quaternion (x, y, z, w).
 */
public class Quaternion {
	public float x;
	public float y;
	public float z;
	/**
	 * w = 1 with x = y = z = 0 is the identity, which every early return in the constructor keeps.
	 */
	public float w = 1.0f;

	/**
	 * The shortest rotation that turns direction from into direction to. If either vector has
	 * zero length there is no direction to turn to, and the rotation is the identity.
	 */
	public Quaternion(Vector3 from, Vector3 to) {
		Vector3 f = from.Normalized();
		Vector3 t = to.Normalized();
		if (f.Length() == 0 || t.Length() == 0) {
			return;
		}
		float d = f.DotProduct(t);
		// Using >= also catches rounding just above 1 for equal directions.
		if (d >= 1.0f) {
			return;
		}
		if (d <= -1.0f) {
			// Opposite directions: half a turn about any axis perpendicular to from.
			Vector3 axis = cross(Vector3.X, f);
			// When from lies along X its cross product with X is zero, so Y is used instead.
			if (axis.Length() < 1e-6f) {
				axis = cross(Vector3.Y, f);
			}
			axis = axis.Normalized();
			x = axis.x;
			y = axis.y;
			z = axis.z;
			w = 0;
			return;
		}
		Vector3 c = cross(f, t);
		// s = 2cos(θ/2). For 90° d = 0, so s = √2 and w ≈ 0.707, and x, y, z form |c|/√2 ≈ 0.707
		// along the axis.
		float s = (float) Math.sqrt((1 + d) * 2);
		x = c.x / s;
		y = c.y / s;
		z = c.z / s;
		w = s * 0.5f;
	}

	private static Vector3 cross(Vector3 a, Vector3 b) {
		return new Vector3(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
	}
}
