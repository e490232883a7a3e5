/*
 * Transforms point v by the row-major 4×4 matrix m with w = 1, ignoring the bottom row and
 * skipping perspective division.
 */
package ht.svbase.util;

public class SMath {

	public static float[] Point3fMatrix4X4(float[] v, float[] m) {
		float[] retVal = { 0, 0, 0 };
		float w = 1.0f;

		retVal[0] = v[0] * m[0] + v[1] * m[1] + v[2] * m[2] + m[3] * w;
		retVal[1] = v[0] * m[4] + v[1] * m[5] + v[2] * m[6] + m[7] * w;
		retVal[2] = v[0] * m[8] + v[1] * m[9] + v[2] * m[10] + m[11] * w;
		return retVal;
	}
	
}
