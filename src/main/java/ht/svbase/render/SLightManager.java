/*
 * Creates and tracks lights for one SView. createDeFaultLights builds an ambient, a directional
 * and a hemisphere light. For each one it asks the native side for a light of that type, stores
 * the returned address on the Java object and fills its properties, then calls initNativeLight
 * with the filled object. Only the directional light is added to the lights list.
 */
package ht.svbase.render;

import ht.svbase.base.Vector3;
import ht.svbase.model.SColor;
import ht.svbase.natives.ViewNatives;
import ht.svbase.views.Quaternion;
import ht.svbase.views.SView;

import java.util.ArrayList;
import java.util.List;

public class SLightManager {
	/**
	 * A Java-side list only; addLight, removeLight and removeAllLight change this list and make no
	 * native call.
	 */
	List<SLight> lights;
	SView sview;
	public SLightManager(SView view){
		sview = view;
		lights = new ArrayList<SLight>();
	}
	/**
	 * Returns the native address of a new light of the given type in this view.
	 */
	public long createLight(int lightType){
		return ViewNatives.createLight(lightType,sview.getNativeViewID());
	}
	public void initNativeLight(SLight light){
		ViewNatives.initLight(light, sview.getNativeViewID());
	}
	public void addLight(SLight light){
		lights.add(light);
	} 
	public void removeLight(SLight light){
		lights.remove(light);
	}
	public void removeAllLight(){
		lights.clear();
	}
	public void createDeFaultLights(SView view) {
		// With a null view no light is created.
		if (view==null) {
			return;
		}
		// The centre of the root model's world bounding box becomes the directional light's
		// position.
		Vector3 center = view.getRootModel().getWorldBoudingBox().Center();
		// environmentLight
		SAmbientLight ambientLight = new SAmbientLight();
		// The ambient light gets only its type and name before native init, and it is not added to
		// lights.
		long nativePtr = createLight(SLight.AMBIENT_LIGHT);
		ambientLight.setNativeAddress(nativePtr);
		ambientLight.setLightType(SLight.AMBIENT_LIGHT);
		ambientLight.setName("ambientLight");
		initNativeLight(ambientLight);
		// directionLight
		SDirectionalLight dlight = new SDirectionalLight();
		nativePtr = createLight(SLight.DIRECTION_LIGHT);
		if (dlight != null) {
			set_DeFaultDirectionLightProp(dlight, nativePtr, center);
			initNativeLight(dlight);
			addLight(dlight);
		}
		SHeimisphereLight lightHeimisphere= new SHeimisphereLight();
		nativePtr = createLight(SLight.HEISPHERE_LIGHT);
		if (lightHeimisphere != null) {
			set_DeFaultHeisphereLightProp(lightHeimisphere, nativePtr);
			initNativeLight(lightHeimisphere);
		}
	}
	private void set_DeFaultHeisphereLightProp(SHeimisphereLight light, long nativeaddress) {
		light.setNativeAddress(nativeaddress);
		light.setLightType(SLight.HEISPHERE_LIGHT);
		light.setIntensity(0.5f);

		// Positioned straight up at (0, 1, 0).
		Vector3 v0 = new Vector3(.0f, 1.0f, .0f);
		light.setPosition(v0);

		SColor white = new SColor(1.0f,1.0f,1.0f,1.0f);
		light.setLightColor(white);

		// The ground colour is the same opaque white as the light colour.
		SColor groundcolor = new SColor(1.0f,1.0f,1.0f,1.0f);
		light.setGroundColor(groundcolor);

		light.setName("heimisphereLight");

		// display
		light.setShowAllSign(false);
	}
	/**
	 * camerapos receives the bounding-box centre from createDeFaultLights.
	 */
	private void set_DeFaultDirectionLightProp(SDirectionalLight light, long nativeaddress, Vector3 camerapos) {
		light.setNativeAddress(nativeaddress);
		light.setLightType(SLight.DIRECTION_LIGHT);
		light.setIntensity(0.9f);

		SColor white = new SColor(1.0f,1.0f,1.0f,1.0f);
		light.setLightColor(white);
		
		Quaternion q = new Quaternion(new Vector3(0, 0, 1.0f) , new Vector3(0, 0, 0));
		light.setRotation(q);

		light.setPosition(camerapos);
		// display
		light.setShowAllSign(false);
		light.setShowSimpleSign(false);
		light.setName("directionalLight");
	}
	
	
}
