/*
 * Camera manager bound to one SView, which is given at construction.
 */
package ht.svbase.render;

import ht.svbase.views.SView;

public class SCameraManager {
	SView sview;
	public SCameraManager(SView view){
		sview = view;
		
	}
	public SLight CreateCamera(SCamera camera){
		return null; 
	}
	public void addCamera(SCamera camera){
		
	}
	public void removeCamera(SCamera camera){
		
	}
}
