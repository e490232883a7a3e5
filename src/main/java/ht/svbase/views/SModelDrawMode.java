/*
 * Draw-mode codes from 0 to 7, with Solid as 0. The fields are static but not final, so any code
 * can reassign them at run time.
 */
package ht.svbase.views;

public class SModelDrawMode {
	public static int ShowBox       	 = 7;
	public static int Transparent        = 1;
	public static int OnlyShowTrilateralEdge       = 2;
	public static int WireFrame          = 3;
	public static int SolidAndWire       = 4;
	public static int ShowTrilateralEdge = 5;
	public static int Solid           	 = 0;
	public static int RetTransparent     = 6;
}
