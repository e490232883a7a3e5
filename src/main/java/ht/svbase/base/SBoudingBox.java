/*
 * Axis-aligned box held as min and max corners, with derived center, size and per-axis lengths.
 */
package ht.svbase.base;

public class SBoudingBox {
	
	public Vector3 min = new Vector3();
	
	public Vector3 max = new Vector3();
	
	public boolean defined = false;

	public SBoudingBox(Vector3 min, Vector3 max){
		this.min = min;
		this.max = max;
		this.defined = true;
	}
	//center
	public Vector3 Center(){
		
		return max.add(min).multiply(1f/2);
	}
	//size
	public Vector3 Size(){
		
		return max.reduce(min);
	}
	
	public Vector3 HalfSize(){

		return max.reduce(min).multiply(1f/2);
	}
	
	public float Length(){
		
		return max.reduce(min).Length();
	}
	
	/**
	 * The absolute value gives a non-negative length even when min.x exceeds max.x, e.g. min 4,
	 * max 1 gives 3.
	 */
	public float GetXLength(){
		float xLen = max.x - min.x;
		return xLen >= 0 ? xLen : -xLen;
	}
	
	public float GetYLength(){
		float yLen = max.y - min.y;
		return yLen >= 0 ? yLen : -yLen;
	}
	
	public float GetZLength(){
		float zLen = max.z - min.z;
		return zLen >= 0 ? zLen : -zLen;
	}
}
