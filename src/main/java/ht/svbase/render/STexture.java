/*
 * Integer codes 0 to 4 naming texture kinds, held as public statics.
 */
package ht.svbase.render;

public class STexture {
	  public static  int TEXTURE_BASE    = 0;
	  public static  int TEXTURE_2D      = 1;
	  public static  int TEXTURE_3D      = 2;
	  public static  int TEXTURE_CUBE    = 3;
	  public static  int TEXTURE_GEO     =4;
}
