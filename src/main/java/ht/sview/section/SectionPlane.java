/*
 * A Plane with no added state, built either from a normal and a point or from four coefficients.
 */
package ht.sview.section;

import ht.svbase.base.Plane;
import ht.svbase.base.Vector3;

public class SectionPlane extends Plane{
	public SectionPlane(Vector3 normal, Vector3 pos) {
		super(normal, pos);
	}
	
	public SectionPlane(float x,float y,float z,float d) {
		super(x, y, z, d);
	}
}
