/*
 * Integer codes for directions: XYZ for all three axes, and X, Y and Z for a single axis.
 */
package ht.svbase.views;

public class SDirection {
	public static final int XYZ   = 0x0000;
	public static final int X     = 0x0001;
	public static final int Y     = 0x0002;
	public static final int Z     = 0x0003;
}
