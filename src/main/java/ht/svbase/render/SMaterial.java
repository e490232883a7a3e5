/*
 * Base description of a material with names, string IDs and a type code. toJson serialises only
 * the ambient texture path and the shape ID.
 */
package ht.svbase.render;

import org.json.JSONException;
import org.json.JSONObject;

public class SMaterial{
	
	private String disPlayName;
	private String name;
    
    private String ID;		
    
    private String nativeID;		
    
    private  int materialType; 
	/**
	 * Material type codes; ResourceManager requests MaterialType_Phong for the default material.
	 */
	public static final int MaterialType_Base = 0;
	public static final int MaterialType_Phong = 1;
	public static final int MaterialType_Pbr = 2;
	public static final int MaterialType_Shader = 3;
	
	
    private String ambientTexturePath = "";		
    
    /**
     * Stays -1 until setShapeID is called, and toJson writes it as given.
     */
    private int shapeID = -1;					
    public void setAmbientTexturePath(String path)
    {
    	ambientTexturePath = path;
    }
    public void setShapeID(int id)
    {
    	shapeID = id;
    }
    /**
     * For a fresh object toJson gives {"ShapeId":-1,"AmbientTexturePath":""}. On a JSONException
     * the stack trace is printed and the object built so far is serialised.
     */
    public String toJson()
    {
    	
		JSONObject jsonMaterialAttr = new JSONObject();
		try {
			jsonMaterialAttr.put("ShapeId", shapeID);
			jsonMaterialAttr.put("AmbientTexturePath", ambientTexturePath);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonMaterialAttr.toString();

    }
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public void setNativeID(String guid){
		nativeID = guid;
	}
	public String getNativeID(){
		return nativeID;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getMaterialType() {
		return materialType;
	}
	public void setMaterialType(int materialType) {
		this.materialType = materialType;
	}
	public String getDisPlayName() {
		return disPlayName;
	}
	public void setDisPlayName(String disPlayName) {
		this.disPlayName = disPlayName;
	}
	
	
}
