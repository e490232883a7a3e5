/*
 * A Java-side front for native material and texture lookups in one SView. Each call forwards to
 * ViewNatives with the view's native ID. getOrCreateMaterial also caches the returned material by
 * name in sMaterialMap.
 */
package ht.svbase.render;

import ht.svbase.natives.ViewNatives;
import ht.svbase.views.SView;

import java.util.HashMap;
import java.util.Map;

public class ResourceManager {
	/**
	 * Keyed by material name; the first object cached for a name is the one kept.
	 */
	Map<String,SMaterial> sMaterialMap = new HashMap<String,SMaterial>();
	Map<String,STexture> sTextureMap = new HashMap<String,STexture>();
	Map<String,SMaterial> modelDefaultMaterialMap = new HashMap<String,SMaterial>();
	SView sView;
	/**
	 * Filled lazily by getDefaultMaterial on its first call.
	 */
	SPhysicsMaterial defaultMaterial;
	boolean m_dirty;
	public ResourceManager(SView rView) {
		sView = rView;
		m_dirty = true;
	}
	
	public SMaterial getOrCreateMaterial(String name,int nativeType){
		SMaterial scMaterial = ViewNatives.getOrCreateMaterial(name, nativeType, sView.getNativeViewID());
		// A later call for a cached name still returns the fresh native object, but the map keeps
		// the earlier one.
		if (!sMaterialMap.containsKey(scMaterial.getName()))
			sMaterialMap.put(scMaterial.getName(), scMaterial);
		return scMaterial;
	}
	public STexture getOrCreateTextTure(String name,int nativeType){
		STexture sTexture = ViewNatives.getOrCreateTextTure(name, nativeType, sView.getNativeViewID());
		if(!sTextureMap.containsKey(sTexture)){
			
		}
		return sTexture;
	}
	public  String getAllMaterials(){
		return  ViewNatives.getAllMaterials(sView.getNativeViewID());
	}
	public void clear(){
		
	}
	/**
	 * Unlike getOrCreateMaterial, the result is not put into sMaterialMap.
	 */
	public void addMaterial(String name,int nativeType)
	{
		ViewNatives.getOrCreateMaterial(name, nativeType, sView.getNativeViewID());
	}
	/**
	 * Removes the material natively by name; any sMaterialMap entry for it is left in place.
	 */
	public boolean removeMaterial(SMaterial material){
		return ViewNatives.removeMaterial(material.getName(), sView.getNativeViewID());
		
	}
	/**
	 * Caches the material once; the cast assumes MaterialType_Phong yields an SPhysicsMaterial.
	 */
	public void getDefaultMaterial(){
		if (defaultMaterial == null) {
			defaultMaterial = (SPhysicsMaterial) getOrCreateMaterial("m3d_default_material", SMaterial.MaterialType_Phong);
		}
	}
}
