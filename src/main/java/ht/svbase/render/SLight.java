/*
 * Plain property holder for one light, built on SModel. SLightManager fills its fields and then
 * passes the whole object to ViewNatives.initLight. Setters store the given references without
 * copying them.
 */
package ht.svbase.render;

import ht.svbase.base.Vector3;
import ht.svbase.model.SColor;
import ht.svbase.model.SModel;
import ht.svbase.views.Quaternion;

public class SLight extends SModel{
		/**
		 * Type codes passed as int to createLight; the same code is stored through setLightType.
		 */
		public static final int BASE_LIGHT = 0;
		public static final int  AMBIENT_LIGHT = 1;
		public static final int  DIRECTION_LIGHT= 2;
		public static final int  POINT_LIGHT = 3;
		public static final int  SPOT_LIGHT = 4;
		public static final int  HEISPHERE_LIGHT = 5;
		int lightType;
		/**
		 * getName and setName are overridden to use this field, so these accessors bypass SModel's
		 * own name handling.
		 */
		String name;
		@Override
		public String getName() {
			return name;
		}
		@Override
		public void setName(String name) {
			this.name = name;
		}
		/**
		 * The manager's defaults are 0.9 for the directional light and 0.5 for the hemisphere
		 * light.
		 */
		float intensity;
		boolean castShadow;
		SColor lightColor;
		/**
		 * For the default directional light this is the centre of the scene's bounding box.
		 */
		Vector3 position;
		Quaternion quaternion;
		/**
		 * The two display flags are set to false by the manager for its default lights.
		 */
		boolean showSimpleSign;
		boolean showAllSign;
		public int getLightType() {
			return lightType;
		}
		public void setLightType(int lightType) {
			this.lightType = lightType;
		}
		public float getIntensity() {
			return intensity;
		}
		public void setIntensity(float intensity) {
			this.intensity = intensity;
		}
		public boolean isCastShadow() {
			return castShadow;
		}
		public void setCastShadow(boolean castShadow) {
			this.castShadow = castShadow;
		}
		public SColor getLightColor() {
			return lightColor;
		}
		public void setLightColor(SColor lightColor) {
			this.lightColor = lightColor;
		}
		public boolean isShowSimpleSign() {
			return showSimpleSign;
		}
		public void setShowSimpleSign(boolean showSimpleSign) {
			this.showSimpleSign = showSimpleSign;
		}
		public boolean isShowAllSign() {
			return showAllSign;
		}
		public void setShowAllSign(boolean showAllSign) {
			this.showAllSign = showAllSign;
		}
		public Quaternion getRotation() {
			return quaternion;
		}
		public void setRotation(Quaternion roatiolaQuaternion) {
			this.quaternion = roatiolaQuaternion;
		}
		public Vector3 getPosition() {
			return position;
		}
		public void setPosition(Vector3 position) {
			this.position = position;
		}


 
	
}
