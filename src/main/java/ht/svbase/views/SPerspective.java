/*
 * Integer codes for fixed view directions (front, back, sides, top, bottom, isometric, custom). It
 * also holds a separate block of draw-mode codes from 0x15 to 0x1B, whose values differ from those
 * in SModelDrawMode.
 */
package ht.svbase.views;

/**
 * 固定视角
 */
public class SPerspective {
	public static final int Front    = 0x0000;
	public static final int Back     = 0x0001;
	public static final int Right    = 0x0002;
	public static final int Left     = 0x0003;
	public static final int Top      = 0x0004;
	public static final int Bottom   = 0x0005;
	public static final int Isometric   = 0x0006;
	public static final int Custom       = 0x0009;
	
	public static final int DrawMode_Solid           				    	   = 0x0015;
	public static final int DrawMode_Transparent               				   = 0x0016;
	public static final int DrawMode_SolidAndWire       		   		       = 0x0017;
	public static final int DrawMode_WireFrame               				   = 0x0018;
	public static final int DrawMode_ShowTriangle                			   = 0x0019;
	public static final int DrawMode_ShowTriangleEdge                		   = 0x001A;
	public static final int DrawMode_ShowBox               					   = 0x001B;
	
	/**
	 * A per-instance array of twelve floats, unlike the static constants; nothing in this class
	 * fills it.
	 */
	public final float[] CustomMatrix   = new float[12];
}
