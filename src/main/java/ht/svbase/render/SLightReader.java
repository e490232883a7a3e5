/*
 * Keeps a light list for one SView; initLights calls initLight only when that list is empty.
 */
package ht.svbase.render;

import ht.svbase.views.SView;

import java.util.ArrayList;
import java.util.List;

public class SLightReader {
     List<SLight> lightList;
     SView sview;
     /**
      * Package-private, so only ht.svbase.render code can construct it.
      */
     SLightReader(SView sView){
    	 this.sview = sView;
    	 lightList = new ArrayList<SLight>();
     }
     public void readLightFile()
     {
    	 
     }
     
     
     public void initLights(){
    	 if(lightList.size() == 0){
    		 initLight();
    	 }
     }
     public void initLight(){
    	 
     }
}
