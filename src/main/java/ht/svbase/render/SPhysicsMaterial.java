/*
 * Holds the inputs of a physically based material on top of SMaterial: six texture maps, four
 * colours, shininess, opacity, an ambient occlusion intensity, a normal map scale, and a
 * displacement scale and bias. Every member is a plain getter or setter with no checks, so callers
 * fill it in and readers pull values back out. Until set, each map, colour and the normal map
 * scale is null and each float is 0.
 */
package ht.svbase.render;

import ht.svbase.model.SColor;
import ht.svbase.model2d.Vector2;

public class SPhysicsMaterial extends SMaterial {
 /**
  * Fields are package-private, so other classes in ht.svbase.render can read them directly without
  * the getters.
  */
 STexture diffuseMap;
 STexture ambientOcclusiontMap;
 STexture emissiveMap;
 STexture displacementMap;
 STexture normalMap;
 STexture envMap;
 
 SColor diffuseColor;
 SColor specularColor;
 SColor ambientColor;
 SColor emissiveColor;
 
 /**
  * Capitalised field; setShininess writes to it from its lower-case parameter.
  */
 float Shininess;
 float opacity;
 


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
 * Declared after the methods that use them; Java resolves fields regardless of their order in the
 * class.
 */
float aoMapIntensity;
 /**
  * Held as a Vector2; null until setNormalMapScalue is called.
  */
 Vector2 normalMapScalue;
 float  displacementScale;
 float  displacementBias;
 
 
public STexture getDiffuseMap() {
	return diffuseMap;
}
public void setDiffuseMap(STexture diffuseMap) {
	 
}

public STexture getEmissiveMap() {
	return emissiveMap;
}
public void setEmissiveMap(STexture emissiveMap) {
	this.emissiveMap = emissiveMap;
}
public STexture getNormalMap() {
	return normalMap;
}
public void setNormalMap(STexture normalMap) {
	this.normalMap = normalMap;
}
public STexture getDisplacementMap() {
	return displacementMap;
}
public void setDisplacementMap(STexture displacementMap) {
	this.displacementMap = displacementMap;
}
public STexture getEnvMap() {
	return envMap;
}
public void setEnvMap(STexture envMap) {
	this.envMap = envMap;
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
	Shininess = shininess;
}
public float getOpacity() {
	return opacity;
}
public void setOpacity(float opacity) {
	this.opacity = opacity;
}
public Vector2 getNormalMapScalue() {
	return normalMapScalue;
}
public void setNormalMapScalue(Vector2 normalMapScalue) {
	this.normalMapScalue = normalMapScalue;
}

public STexture getAmbientOcclusiontMap() {
	return ambientOcclusiontMap;
}
public void setAmbientOcclusiontMap(STexture ambientOcclusiontMap) {
	this.ambientOcclusiontMap = ambientOcclusiontMap;
}



}
