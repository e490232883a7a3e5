/*
 * Point light that adds decay and distance values to SLight, stored without checks.
 */
package ht.svbase.render;

public class SPointLight extends SLight {
	float decay;
	float distance;
	public float getDecay() {
		return decay;
	}
	public void setDecay(float decay) {
		this.decay = decay;
	}
	public float getDistance() {
		return distance;
	}
	public void setDistance(float distance) {
		this.distance = distance;
	}
	
}
