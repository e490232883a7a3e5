/*
 * Extends Measure with two int values kept only in Java, a walkthrough shape id starting at -1 and
 * a native rotate-centre id starting at 0, each with a plain getter and setter.
 */
package ht.svbase.walkthrough;

import ht.svbase.measure.Measure;

public class WalkThrough extends Measure {
	private int walkThroughShape = -1;
	private int nativeRotateCenterId = 0;
	public WalkThrough() {
	}
	
	//当前漫游物体id
	public int getWalkThroughShape() {
		return walkThroughShape;
	}
	
	public void setWalkThroughShape(int walkThroughShape) {
		this.walkThroughShape = walkThroughShape;
	}
	
	
	public int getNativeRotateCenterId() {
		return nativeRotateCenterId;
	}

	public void setNativeRotateCenterId(int nativeRotateCenterId) {
		this.nativeRotateCenterId = nativeRotateCenterId;
	}
	
	
}
