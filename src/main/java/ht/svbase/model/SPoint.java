/*
 * Holds a 3D point as a three-float array, with accessors, a homogeneous form, a deep clone and a
 * text round trip.
 */
package ht.svbase.model;

import android.annotation.SuppressLint;

import ht.svbase.base.Vector3;

public class SPoint extends SShape  {
	
	private float[] XYZ = new float[3];
	private SBody body;

	public SPoint() {
		init();
		
	}
	
	public SPoint(float x, float y, float z) {
		setXYZ(x, y, z);
		init();
	}
	
	public SPoint(Vector3 vector) {
		setXYZ(vector.x, vector.y, vector.z);
		init();
	}
	
	/**
	 * Keeps the caller's array rather than copying it, and skips init, so the shape type is not
	 * set to SHAPE_POINT.
	 */
	public SPoint(float[] xyz){
		this.XYZ = xyz;
	}

	/**
	 * Returns the internal array, so writes to it change the point; getXYZ does the same.
	 */
	public float[] array() { return XYZ;}

	public float[] array4f(){
		float[] v=new float[4];
		v[0]=XYZ[0];
		v[1]=XYZ[1];
		v[2]=XYZ[2];
		// w = 1 makes the point translate under 4x4 matrix transforms.
		v[3]=1.0f;
		return v;
	}
	
	/**
	 * The copy gets its own XYZ array, independent of the original. Returns null if
	 * cloning fails.
	 */
	public Object clone(){
		SPoint p = null;
		try {
			p=(SPoint)super.clone();
			p.XYZ = XYZ.clone();

		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return p;
	}
	
	public boolean equal(SPoint point){
		// Compares exact float values with no tolerance.
		return (point.X() == X() && point.Y() == Y() && point.Z() == Z());
	}
	
	public float[] getXYZ(){ return XYZ; }
	
	public void setX(float x){this.XYZ[0] = x;}
	public void setXYZ(float x, float y, float z){
		this.XYZ[0] = x; 
		this.XYZ[1] = y; 
		this.XYZ[2] = z;
	}
	public void setXYZ(float[] xyz){
		this.XYZ[0] = xyz[0]; 
		this.XYZ[1] = xyz[1]; 
		this.XYZ[2] = xyz[2];
	}
	public void setY(float y){this.XYZ[1] = y;}
	public void setZ(float z){this.XYZ[2] = z;}
	
	public float X(){return this.XYZ[0];}
	public float Y(){return this.XYZ[1];}
	public float Z(){return this.XYZ[2];}

	// 初始化
	private void init() {
		this.setType(ShapeType.SHAPE_POINT);
	}
	
	public SBody getBody() {
		return body;
	}

	public void setBody(SBody body) {
		this.body = body;
	}

	@SuppressLint("DefaultLocale")
	public String toString() {
		// Gives six decimals per axis, e.g. "1.000000 2.000000 3.000000", which setWithStr can
		// parse back.
		return String.format("%f %f %f", XYZ[0], XYZ[1], XYZ[2]);
	}

	public void setWithStr(String str) {
		final String splitter = " ";
		String[] strarray = str.split(splitter);
		// Only a string with exactly three single-space-separated tokens is applied; anything else
		// leaves the point unchanged, and a non-numeric token throws NumberFormatException.
		if (strarray.length == 3) {
			for (int i = 0; i < strarray.length; i++) {
				XYZ[i] = Float.parseFloat(strarray[i]);
			}
		}

	}
}
