package ht.svbase.render;

/**
 * Spot light: a point light with a cone angle and penumbra; its direction is the rotation kept by
 * SLight.
 */
public class SSpotLight extends SPointLight {
	/**
	 * Package-private with no setters, so only code in ht.svbase.render can set these.
	 */
	float angle;
	float penumbra;
	public float getAngle() {
		return angle;
	}
	public float getPenumbra() {
		return penumbra;
	}
}
