/*
 * Controls a native viewer's section and clipping planes by sending JSON commands to
 * ViewNatives.sectionManagerOperator for the SView's native view, then redrawing that SView. Each
 * command is a two-key object: "Op" names the operation and "Par0" carries its one argument. The
 * boolean setters store their value in a field before sending, so the getters answer from that
 * field without asking the native side. A JSONException is only printed, and the refresh still
 * runs.
 */
package ht.svbase.Section;

import ht.svbase.natives.ViewNatives;
import ht.svbase.views.SView;

import org.json.JSONException;
import org.json.JSONObject;

public class SectionManager {
	private SView viewControl;
	/**
	 * These are the two JSON keys every message uses, one for the operation name and one for its
	 * single argument.
	 */
	private static String Op = "Op";
	private static String Par0 = "Par0";
	
	/**
	 * The SView is kept rather than its ID, so each call reads getNativeViewID() again at the
	 * moment it sends.
	 */
	public SectionManager(SView svControl){
		this.viewControl = svControl;
	}
	
	/**
	 * Sends {"Op":"OpenThreePlaneSection","Par0":true} as a string to the native layer for this
	 * view, then redraws.
	 */
	public void OpenThreePlaneSection(){
		try {
			JSONObject json = new JSONObject();
			json.put(Op, "OpenThreePlaneSection");
			json.put(Par0, true);
			ViewNatives.sectionManagerOperator(viewControl
							.getNativeViewID(), json.toString());
		} catch (JSONException e) {
			// Only a JSON build failure lands here. No command is sent, but the refresh after the
			// catch still redraws the view.
			e.printStackTrace();
		}
		viewControl.refresh();
	}
	public void ShowAxisDragger(){
		try {
			JSONObject json = new JSONObject();
			json.put(Op, "OpenThreePlaneSection");
			json.put(Par0, true);
			ViewNatives.sectionManagerOperator(viewControl
							.getNativeViewID(), json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		viewControl.refresh();
	}
	public void ShowRotateDragger(){
		try {
			JSONObject json = new JSONObject();
			json.put(Op, "OpenThreePlaneSection");
			json.put(Par0, true);
			ViewNatives.sectionManagerOperator(viewControl
							.getNativeViewID(), json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		viewControl.refresh();
	}	
	
	public void ResetThreePlaneSection(){
		try {
			JSONObject json = new JSONObject();
			json.put(Op, "OpenThreePlaneSection");
			json.put(Par0, true);
			ViewNatives.sectionManagerOperator(viewControl
							.getNativeViewID(), json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		viewControl.refresh();
	}
	
	public void CloseAllSectionPlanes(){
		try {
			JSONObject json = new JSONObject();
			json.put(Op, "OpenThreePlaneSection");
			json.put(Par0, true);
			ViewNatives.sectionManagerOperator(viewControl
							.getNativeViewID(), json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		viewControl.refresh();
	}
	
	/**
	 * Cached flag, true at start. Because it is assigned before the JSON step, getEnableXY returns
	 * the requested value even if nothing reached the native side.
	 */
	private boolean _enableXY = true;
	public boolean getEnableXY(){ return _enableXY; }
	/**
	 * Example: setEnableXY(false) sends {"Op":"SetEnableXY","Par0":false} and then refreshes. The
	 * XZ and YZ setters follow the same steps with their own op names.
	 */
	public void setEnableXY(boolean value){
		this._enableXY = value;
		try {
			JSONObject json = new JSONObject();
			json.put(Op, "SetEnableXY");
			json.put(Par0, value);
			ViewNatives.sectionManagerOperator(viewControl
							.getNativeViewID(), json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		viewControl.refresh();	
	}
	
	private boolean _enableXZ = true;
	public boolean getEnableXZ(){ return _enableXZ; }
	public void setEnableXZ(boolean value){
		this._enableXZ = value;
		try {
			JSONObject json = new JSONObject();
			json.put(Op, "SetEnableXZ");
			json.put(Par0, value);
			ViewNatives.sectionManagerOperator(viewControl
							.getNativeViewID(), json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		viewControl.refresh();	
	}
	
	private boolean _enableYZ = true;
	public boolean getEnableYZ(){ return _enableYZ; }
	public void setEnableYZ(boolean value){
		this._enableYZ = value;
		try {
			JSONObject json = new JSONObject();
			json.put(Op, "SetEnableYZ");
			json.put(Par0, value);
			ViewNatives.sectionManagerOperator(viewControl
							.getNativeViewID(), json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		viewControl.refresh();	
	}
	
	
	/**
	 * The caches start true and are never read back from the native layer, so they match it only
	 * if every change goes through these setters.
	 */
	private boolean _ShowPlaneRect = true;
	public boolean getShowPlaneRect(){ return _ShowPlaneRect; }
	public void setShowPlaneRect(boolean value){
		this._ShowPlaneRect = value;
		try {
			JSONObject json = new JSONObject();
			json.put(Op, "SetShowPlaneRect");
			json.put(Par0, value);
			ViewNatives.sectionManagerOperator(viewControl
							.getNativeViewID(), json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		viewControl.refresh();	
	}
	
	private boolean _ShowClipPlane = true;
	public boolean getShowClipPlane(){ return _ShowClipPlane; }
	public void setShowClipPlane(boolean value){
		this._ShowClipPlane = value;
		try {
			JSONObject json = new JSONObject();
			json.put(Op, "SetShowClipPlane");
			json.put(Par0, value);
			ViewNatives.sectionManagerOperator(viewControl
							.getNativeViewID(), json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		viewControl.refresh();	
	}
	
	private boolean _ShowCappingPlane = true;
	public boolean getShowCappingPlane(){ return _ShowCappingPlane; }
	/**
	 * There is no check against the cached value, so setting the same value again still sends a
	 * command and redraws.
	 */
	public void setShowCappingPlane(boolean value){
		this._ShowCappingPlane = value;
		try {
			JSONObject json = new JSONObject();
			json.put(Op, "SetShowCappingPlane");
			json.put(Par0, value);
			ViewNatives.sectionManagerOperator(viewControl
							.getNativeViewID(), json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		viewControl.refresh();	
	}
	
	/**
	 * The op sent here is "SetReversePlane", not a name built from the property, so renaming this
	 * property must leave that string alone.
	 */
	private boolean _ReverseClipPlane = true;
	public boolean getReverseClipPlane(){ return _ReverseClipPlane; }
	public void setReverseClipPlane(boolean value){
		this._ReverseClipPlane = value;
		try {
			JSONObject json = new JSONObject();
			json.put(Op, "SetReversePlane");
			json.put(Par0, value);
			ViewNatives.sectionManagerOperator(viewControl
							.getNativeViewID(), json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		viewControl.refresh();	
	}
}
