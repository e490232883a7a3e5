/*
 * Light writer with a public no-argument constructor and no state.
 */
package ht.svbase.render;

public class SLightWriter {
	
	public SLightWriter(){
		
	}
}
