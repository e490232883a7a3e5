/*
 * Plane in the form n·p + d = 0, with string-keyed tags.
 */
package ht.svbase.base;

import java.util.HashMap;

public class 	Plane {
	  private HashMap<String, Object> tag = new HashMap<String, Object>();
	  
	  Vector3 absNormal_;

	  Vector3 normal_;

	  float d_;
	  
	  /**
	   * Stores the normal as given, without normalizing, and leaves absNormal_ null.
	   */
	  public Plane(float a, float b, float c, float d) {
		  this.normal_= new Vector3(a,b,c);
		  this.d_ = d;
	  } 
	  
	  public Plane(Vector3 normal, Vector3 point) {
		  this.define(normal, point);
	  }
	  
	  public void define(Vector3 normal, Vector3 point) {
		  this.normal_ = normal.Normalized(); // new normal vector  
		  this.absNormal_ = this.normal_.Abs();
		  // Chosen so that point satisfies n·p + d = 0; normal (0,0,2) through (0,0,3) gives a
		  // unit normal (0,0,1) and d = -3.
		  this.d_ = -this.normal_.DotProduct(point); //distance between plane and origin
	  }

	  public Vector3 getNormal() {
		  return normal_;
	  }
	  
	  public void setNormal(Vector3 normal){
		  this.normal_ = normal;
	  }

	  public float getD() {
		  return d_;
	  }
	  
	  public void setD(float d){
		  this.d_ = d;
	  }
	  
	  public Vector3 Project(Vector3 point) { return new Vector3(point).reduce(normal_.multiply((normal_.DotProduct(point) + d_))); }
	  public Object getTag(String key) {return tag.get(key);}
	  public void setTag(String key, Object value) {tag.put(key, value);}
	  /**
	   * Sign of n·p + d: with that plane, (0,0,5) gives 2, so 1; (0,0,3) gives 0.
	   */
	  public int position(Vector3 point) {
		float dist = this.normal_.x * point.x + this.normal_.y * point.y + this.normal_.z * point.z
		+ this.d_;
		 return dist > 0 ? 1:(dist < 0 ? -1 : 0);
	  }
	  
}
