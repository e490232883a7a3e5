/*
 * A Phong-style material that adds colours, shininess, opacity and several texture maps, each with
 * its scale, bias or intensity factor, to SMaterial. All members are plain fields with getters and
 * setters that do no validation. Setters store the reference they are given, with no copy.
 */
package ht.svbase.render;

import ht.svbase.model.SColor;
import ht.svbase.model2d.Vector2;

public class SPhongMaterial extends SMaterial {
 

	/**
	 * Leaves every field at its Java default: colours, textures and normalMapScalue are null, and
	 * the floats, opacity included, are 0 until set.
	 */
	public SPhongMaterial() {
	}

	
	 SColor diffuseColor;
	 SColor specularColor;
	 SColor ambientColor;
	 SColor emissiveColor;
	 /**
	  * Shininess and opacity are stored as given, with no range check.
	  */
	 float Shininess;
	 float opacity;	 
	 STexture normalMap;
	 /**
	  * Scale factor that belongs with normalMap.
	  */
	 Vector2 normalMapScalue;
	 STexture diffuseMap;
	 STexture specularMap;
	 STexture displacementMap;
	 /**
	  * displacementScale and displacementBias belong with displacementMap and default to 0.
	  */
	 float displacementScale ;  
	 float displacementBias ; 
	 STexture ambientOcclusiontMap;
	 /**
	  * Intensity factor for ambientOcclusiontMap, 0 until set.
	  */
	 float aoMapIntensity ;
	 STexture envMap;	
	 STexture emissiveMap;
	 
	 
	public Vector2 getNormalMapScalue() {
		return normalMapScalue;
	}
	public void setNormalMapScalue(Vector2 normalMapScalue) {
		this.normalMapScalue = normalMapScalue;
	}
	public SColor getDiffuseColor() {
		return diffuseColor;
	}
	public void setDiffuseColor(SColor diffuseColor) {
		this.diffuseColor = diffuseColor;
	}
	public SColor getSpecularColor() {
		return specularColor;
	}
	public void setSpecularColor(SColor specularColor) {
		this.specularColor = specularColor;
	}
	public SColor getAmbientColor() {
		return ambientColor;
	}
	public void setAmbientColor(SColor ambientColor) {
		this.ambientColor = ambientColor;
	}
	public SColor getEmissiveColor() {
		return emissiveColor;
	}
	public void setEmissiveColor(SColor emissiveColor) {
		this.emissiveColor = emissiveColor;
	}
	public float getShininess() {
		return Shininess;
	}
	public void setShininess(float shininess) {
		// Writes the capitalised Shininess field that getShininess reads.
		Shininess = shininess;
	}
	public float getOpacity() {
		return opacity;
	}
	public void setOpacity(float opacity) {
		this.opacity = opacity;
	}
	public void setAmbientOcclusiontMap(STexture ambientOcclusiontMap){
		this.ambientOcclusiontMap = ambientOcclusiontMap;
	}
	public float getAoMapIntensity() {
		return aoMapIntensity;
	}
	public void setAoMapIntensity(float aoMapIntensity) {
		this.aoMapIntensity = aoMapIntensity;
	}
	public float getDisplacementScale() {
		return displacementScale;
	}
	public void setDisplacementScale(float displacementScale) {
		this.displacementScale = displacementScale;
	}
	public float getDisplacementBias() {
		return displacementBias;
	}
	public void setDisplacementBias(float displacementBias) {
		this.displacementBias = displacementBias;
	}
     /**
      * The texture setters replace the stored reference, and passing null clears the map.
      */
     public void setDiffuseMap(STexture map){
    	 diffuseMap = map;
     }
     public void setNormalMap(STexture map){
    	 normalMap = map;
     }
     public void setSpecularMap(STexture map){
    	 specularMap = map;
     }
     public void setDisplacementMap(STexture map){
    	 displacementMap = map;
     }
     public void setEnvMap(STexture map){
         envMap = map;                                
    	 
     }
     public void setEmissiveMap(STexture map){
    	 emissiveMap = map;
     }
	public STexture getDiffuseMap() {
		return diffuseMap;
	}
	public STexture getNormalMap() {
		return normalMap;
	}
	public STexture getSpecularMap() {
		return specularMap;
	}
	public STexture getDisplacementMap() {
		return displacementMap;
	}
	public STexture getEnvMap() {
		return envMap;
	}
	public STexture getEmissiveMap() {
		return emissiveMap;
	}
	public STexture getAmbientOcclusiontMap() {
		return ambientOcclusiontMap;
	}
	
}
