/*
 * Directional light that adds a settable diffuse colour to SLight.
 */
package ht.svbase.render;

import ht.svbase.model.SColor;

public class SDirectionalLight extends SLight {
	SColor diffuse;

	public void setDiffuse(SColor c) {
		diffuse=c;
	}
 

}
