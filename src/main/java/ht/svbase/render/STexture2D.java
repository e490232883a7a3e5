/*
 * Two-dimensional texture kind; adds nothing to STexture.
 */
package ht.svbase.render;

public class STexture2D  extends STexture{
}
