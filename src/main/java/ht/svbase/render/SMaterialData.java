/*
 * Package-private holder of a display name, a data type code and an image path.
 */
package ht.svbase.render;

public class SMaterialData {
	String displayName;
	int dataType;
	String imagePath;
}
