/*
 * Small value type for 3D points and directions. It has public x, y and z fields and constant axis
 * vectors, and each arithmetic call allocates a fresh result. Equality and hashing use the exact
 * float bits.
 */
package ht.svbase.base;

/**
 * Three-component float vector. The arithmetic methods return a new vector and leave this one
 * unchanged.
 */
public class Vector3 {
	/**
	 * Treat these as read-only: the fields are public, so writing to one of these constants
	 * changes it for every user.
	 */
	public static final Vector3 X = new Vector3(1.0f, 0.0f, 0.0f);
	public static final Vector3 Y = new Vector3(0.0f, 1.0f, 0.0f);
	public static final Vector3 Z = new Vector3(0.0f, 0.0f, 1.0f);
	public static final Vector3 NX = new Vector3(-1.0f, 0.0f, 0.0f);
	public static final Vector3 NY = new Vector3(0.0f, -1.0f, 0.0f);
	public static final Vector3 NZ = new Vector3(0.0f, 0.0f, -1.0f);
	public static final Vector3 Zero = new Vector3(0.0f, 0.0f, 0.0f);

	public float x;
	public float y;
	public float z;

	public Vector3() {
	}

	public Vector3(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Vector3(Vector3 v) {
		this(v.x, v.y, v.z);
	}

	public float X() {
		return x;
	}

	public float Y() {
		return y;
	}

	public float Z() {
		return z;
	}

	public Vector3 add(Vector3 v) {
		return new Vector3(x + v.x, y + v.y, z + v.z);
	}

	/** this - v */
	public Vector3 reduce(Vector3 v) {
		return new Vector3(x - v.x, y - v.y, z - v.z);
	}

	public Vector3 multiply(float f) {
		return new Vector3(x * f, y * f, z * f);
	}

	public float DotProduct(Vector3 v) {
		return x * v.x + y * v.y + z * v.z;
	}

	public float Length() {
		return (float) Math.sqrt(x * x + y * y + z * z);
	}

	/** Unit vector in the same direction; a zero vector stays zero. */
	public Vector3 Normalized() {
		float len = Length();
		// Exact zero test; the zero case returns a copy rather than this, like the other methods.
		// For example (3,0,4) has length 5 and gives (0.6,0,0.8).
		if (len == 0) {
			return new Vector3(this);
		}
		return new Vector3(x / len, y / len, z / len);
	}

	public Vector3 Abs() {
		return new Vector3(Math.abs(x), Math.abs(y), Math.abs(z));
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Vector3)) {
			return false;
		}
		Vector3 v = (Vector3) o;
		// Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, unlike ==.
		// This keeps equals consistent with the floatToIntBits-based hashCode.
		return Float.compare(x, v.x) == 0 && Float.compare(y, v.y) == 0 && Float.compare(z, v.z) == 0;
	}

	@Override
	public int hashCode() {
		// 31-based mix of the raw bits of x, y and z; integer overflow simply wraps.
		return (Float.floatToIntBits(x) * 31 + Float.floatToIntBits(y)) * 31 + Float.floatToIntBits(z);
	}

	@Override
	public String toString() {
		return x + "," + y + "," + z;
	}
}
