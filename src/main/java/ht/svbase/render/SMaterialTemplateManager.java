/*
 * Loads material templates for one SView from native data and applies them to shapes. initData
 * clears the map, picks one of two template files under the app work path by its flag, and fetches
 * that file's data as JSON from native code. It then parses the data into templateMaterialMap,
 * keyed by material name. In global-effect mode three fixed entries are added. The remaining
 * methods forward the shape ID, material name and view ID to ViewNatives and return the native
 * boolean.
 */
package ht.svbase.render;

import ht.svbase.model.SShape;
import ht.svbase.natives.ViewNatives;
import ht.svbase.views.SView;
import ht.svbase.views.SViewParameters;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SMaterialTemplateManager {
	/**
	 * A later entry with the same name replaces an earlier one. The getter returns this live map,
	 * so changes callers make to it show here.
	 */
	Map<String,SMaterialTemplate> templateMaterialMap =  new HashMap<String, SMaterialTemplate>();
	SView sview;
	public SMaterialTemplateManager(SView view){
		this.sview = view;
	}
	public Map<String,SMaterialTemplate> getTemplateMaterialMap(){
		
		return templateMaterialMap; 
	}
	
	public void initData(boolean isCustomEffect)
	{
		// Because the map is cleared first, it holds only the latest load. After a parse error it
		// keeps whatever entries were parsed before the failure.
		templateMaterialMap.clear();
		String MaterialPath = SViewParameters.getAppDefaultWorkPath() + "data/materialTemplate/materialTemplate1.material";
		// true selects materialTemplate1, and false selects materialTemplate2.
		if(!isCustomEffect)
		{
			MaterialPath = SViewParameters.getAppDefaultWorkPath() + "data/materialTemplate/materialTemplate2.material";
		}
		String metaiTemplate =  ViewNatives.getAllTemplateMaterialData(MaterialPath,sview.getNativeViewID());
		parseTemplateData(metaiTemplate);
	}
	private void parseTemplateData(String templateDatas)
	{
		try {
			JSONObject jsonObject = new JSONObject(templateDatas);
			
			// optString returns "" for a missing key; a literal "null" string is also treated as
			// no data.
			String templateString = jsonObject.optString("meterialData");
			if(templateString != null && !templateString.isEmpty() && !templateString.equals("null")){
				// The value is a string that holds a JSON array, so it is parsed a second time.
				JSONArray arrayList = new JSONArray(templateString);
				for(int i= 0;i < arrayList.length();i++){
					JSONObject templateData = arrayList.getJSONObject(i);
					String name = templateData.optString("name");
					String type = templateData.optString("type");
					templateData.optString("imagePath");
					String materialName = name;
					// Takes the text after the last "materialTemplate_" (17 characters),
					// lowercased; e.g. "x_materialTemplate_Wood" gives "wood". With no marker,
					// lastIndexOf gives -1, so the cut starts at index 16, or at the end of a shorter name.
					String showName = name.substring(Math.min(name.lastIndexOf("materialTemplate_")+17, name.length()), name.length()).toLowerCase();
					// Built from the JSON type, the full name and the trimmed show name.
					SMaterialTemplate companyNameData = new SMaterialTemplate(type,materialName, showName);
					// Outside global-effect mode the show name is set again and the material type
					// is forced to "normal".
					if(!sview.isGlobalEffect())
					{
						companyNameData.setShowName(showName);
						companyNameData.setMaterialType("normal");
					}
					templateMaterialMap.put(materialName, companyNameData);
				}
				// Added after the loop, so these three replace any parsed entry with the same key.
				// Each is built with "1" as its first argument.
				if(sview.isGlobalEffect())
				{
					
					String name1= "1";
					String showName1= "mosha";
					String materialName1= "mosha";
					SMaterialTemplate temp1 = new SMaterialTemplate(name1,showName1, materialName1);
					
					String name2= "1";
					String showName2= "guangliang";
					String materialName2= "guangliang";
					SMaterialTemplate temp2 = new SMaterialTemplate(name2,showName2, materialName2);
					
					String name3= "1";
					String showName3= "lasi";
					String materialName3= "lasi";
					SMaterialTemplate temp3 = new SMaterialTemplate(name3,showName3, materialName3);
					templateMaterialMap.put("mosha", temp1);
					templateMaterialMap.put("guangliang", temp2);
					templateMaterialMap.put("lasi", temp3);
				}
			}
					
		} catch (JSONException e) {
			e.printStackTrace();
		}
		

	}
	/**
	 * Passes both shape.getID() and the separate ShapeID to the native call.
	 */
	public boolean setTemplateMaterial(SShape shape,int ShapeID,String materilName){
		return ViewNatives.setTemplateMaterial(shape.getID(),materilName, ShapeID, sview.getNativeViewID());
	}
	public boolean addMaterialExternParameter(SShape shape,String MaterialName,String ImagePath,String MaterialCustomRGBA){
		return ViewNatives.addMaterialExternParameter(shape.getID(), MaterialName,ImagePath,MaterialCustomRGBA, sview.getNativeViewID());
	}
	public boolean removeMaterialExternParameter(SShape shape,String MaterialName){
		return ViewNatives.removeMaterialExternParameter(shape.getID(), MaterialName, sview.getNativeViewID());
	}
}
