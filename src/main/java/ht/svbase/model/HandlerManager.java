/*
 * Forwards tool operations (add, remove, show, hide) to the native layer through HandlerGlu. Each
 * call passes the native handle that setsView looks up from the view's native ID, so the
 * constructor must set a view before other calls reach the right native object. Every native call
 * is skipped when Natives.isLoaded() is false.
 */
package ht.svbase.model;

import ht.svbase.natives.HandlerGlu;
import ht.svbase.natives.Natives;
import ht.svbase.views.SView;

public class HandlerManager {

    /**
     * Native handle passed to every HandlerGlu call; it stays 0 until setsView runs with a
     * non-null view while the natives are loaded.
     */
    long nativeAddress = 0;
    
    private SView sView;
    
    public HandlerManager(SView inSView) {
        setsView(inSView);
    }

    public SModel GetSVLTool(String fileName) {
        if (Natives.isLoaded()){
        }
        return null;
    }

    public void AddSVLToolS(String arrayFiles, String arrayPaths) {
        if (Natives.isLoaded()){
            HandlerGlu.nativeAddSVLTool(arrayFiles, arrayPaths, nativeAddress);
        }
    }

    public void RemoveSVLTools(String inTools) {
        if (Natives.isLoaded()){
            HandlerGlu.nativeRemoveSVLTool(inTools, nativeAddress);
        }
    }

    public void HideALLSVLTools() {
        if (Natives.isLoaded()){
            HandlerGlu.nativeHideALLSVLTools(nativeAddress);
        }
    }

    public void ShowSVLTools(String arrayFiles) {
        if (Natives.isLoaded()){
            HandlerGlu.nativeShowSVLTool(arrayFiles, nativeAddress);
        }
    }

    public void HideSVLTools(String arrayFiles) {
        if (Natives.isLoaded()){
            HandlerGlu.nativeHideSVLTool(arrayFiles, nativeAddress);
        }
    }

    public void setsView(SView inSView) {
        sView = inSView;
        if (sView != null) {
            if (Natives.isLoaded()){
                // A null view or unloaded natives leaves the previous handle in place rather than
                // resetting it.
                nativeAddress = HandlerGlu.nativeGetNativeAddress(sView.getNativeViewID());
            }
        }
    }

    public SView getsView() {
        return sView;
    }
}
