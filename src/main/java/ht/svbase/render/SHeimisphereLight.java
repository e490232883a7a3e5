/*
 * Hemisphere light that adds a ground colour to SLight.
 */
package ht.svbase.render;

import ht.svbase.model.SColor;

public class SHeimisphereLight extends SLight {
	/**
	 * The package-private constructor means only code in ht.svbase.render can create one.
	 */
	SHeimisphereLight() {
		super();
	}
	SColor groundColor;

	public SColor getGroundColor() { return groundColor;
	}

	public void setGroundColor(SColor _color){
		groundColor = _color;
	}
}
