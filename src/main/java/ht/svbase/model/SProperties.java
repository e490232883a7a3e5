/*
 * Holds string properties in a LinkedHashMap, so keys come back in the order they were first
 * added.
 */
package ht.svbase.model;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class SProperties {
	
	private Map<String, String> mProperties = new LinkedHashMap<String, String>();
	
	public SProperties() {}
	
	/**
	 * 增加属性信息
	 * @param key
	 * @param value
	 */
	public void AddProperty(String key, String value){
		// Adding an existing key replaces its value but keeps its original position.
		mProperties.put(key, value);		
	}
	
	/**
	 * 增加一组属性信息
	 * @param dictionary
	 */
	public void AddProperties(Map<String, String> dictionary){
		mProperties.putAll(dictionary);
	}
	
	/**
	 * 属性信息是否为空
	 */
	public boolean isEmpty(){
		return mProperties.isEmpty();
	}	
	
	public void removeProperty(String key){
		if (mProperties.containsKey(key)) {
			mProperties.remove(key);
		}
	}
	
	/**
	 * 获取属性信息
	 * @param key
	 */
	public String getProperty(String key){
		// An absent key gives an empty string rather than null.
		if (mProperties.containsKey(key)) {
			return mProperties.get(key);
		}
		else {
			return "";
		}
	}
	
	/**
	 * 清除属性信息
	 */
	public void clear(){
		mProperties.clear();
	}
	
	/**
	 *返回属性的键(key)的集合 
	 */
	public Set<String> getKeys(){
		// Returns the map's live key view, so changes to the properties show up in it;
		// getProperties likewise returns the map itself.
		return mProperties.keySet();
	}

	/*****************************************
	 * get set
	 ******************************************/
	public Map<String, String> getProperties() {
		return mProperties;
	}
}
