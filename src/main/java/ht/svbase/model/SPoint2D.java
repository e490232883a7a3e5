/*
 * Holds a plain 2D float point that can be cloned.
 */
package ht.svbase.model;

public class SPoint2D implements Cloneable {

	private float x;
	private float y;
	
	public SPoint2D() {}
	
	public SPoint2D(float x, float y){
		this.x = x;
		this.y = y;
	}

	public float[] array(){
		float[] ret = {x, y};
		return ret;
	}
	
	@Override
	public Object clone(){
		SPoint2D point = null;
		try {
			// A shallow copy is enough because the only fields are primitive floats.
			point = (SPoint2D)super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return point;
	}

	public void setX(float x){this.x = x;}
	public void setY(float y){this.y = y;}
	
	public float X(){return x;}
	public float Y(){return y;}
}
