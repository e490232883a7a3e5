/*
 * Forwards selection requests for a view to native methods, passing shape IDs and the view ID
 * across JNI. Every public method that does work first checks Natives.isLoaded, so without the
 * native library the calls do nothing and the ones that return a value yield null. Coordinate
 * picking works differently from the rest. It packs its request as JSON, sends it through one
 * generic native operation and parses the JSON reply into a point.
 */
package ht.svbase.natives;

import ht.svbase.base.Vector3;
import ht.svbase.model.SShape;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectNatives {

    /**
     * Adds one shape to the view's selection by its ID. When the library is loaded, the shape must
     * be non-null because getID is called on it.
     */
    public static void add(SShape shape, int viewID) {
    	if(Natives.isLoaded){
        nativeSelectAdd(shape.getID(), viewID);
    	}
    }

    public static void clear(int viewID) {
    	if(Natives.isLoaded){
        nativeSelectClear(viewID);
    	}
    }

    public static void getAll(int viewID) {
    }

    /**
     * Returns the native geometry description string for one shape, or null when the native
     * library is not loaded.
     */
    public static String getShapGeoInfo(int viewID, int shapeID) {
    	if(Natives.isLoaded){
        return nativeGetShapeGeoInfo(viewID, shapeID);
    	}
    	return null;
    }

    public static void remove(SShape shape, int viewID) {
    	if(Natives.isLoaded){
        nativeSelectRemove(shape.getID(), viewID);
    	}
    }

    public static void selectShape(int viewID, int shapeID){
    	if(Natives.isLoaded){
    		nativeSelectShape(viewID, shapeID);
    	}
    }
    
    public static void unSelectShape(int viewID, int shapeID){
    	if(Natives.isLoaded){
    		nativeUnSelectShape(viewID, shapeID);
    	}
    }
    public static void set(SShape shape, int viewID) {
    	if(Natives.isLoaded){
    	}
    }

    /**
     * Sends every shape ID of the list in a single native call, with flag 0 and the count. An
     * empty list sends an empty array and a count of 0, and the list must be non-null whenever
     * natives are loaded.
     */
    public static void set(List<SShape> list, int viewID) {
    	if(Natives.isLoaded){
        int count = list.size();
        int[] shapeIDs = new int[list.size()];
        for (int i = 0; i < list.size(); ++i) {
            shapeIDs[i] = list.get(i).getID();
        }
        nativeSelectSetAll(0, shapeIDs, count, viewID);
    	}
    }

    /**
     * Sends a "SelCoord" request holding the screen X/Y and the inModel flag, then reads
     * "Intersect" from the reply. Only when it is true are CoorX/Y/Z narrowed to float and
     * returned as a Vector3. A miss, an unloaded library or a reply that fails to parse (the
     * JSONException is printed and swallowed) all return null.
     */
    public static Vector3 selectCoordinate(float srcX, float srcY,Boolean inModel ,int viewID) {
    	if(!Natives.isLoaded){
    		return null;
    	}
        Vector3 point = null;
        JSONObject object = new JSONObject();
        try {
            object.put("Operator", "SelCoord");
            object.put("InModle", inModel);
            object.put("SrcX", srcX);//屏幕坐标X
            object.put("SrcY", srcY);//屏幕坐标Y
            String info = nativeSelectOpera(object.toString(), viewID);
            JSONObject return_object = new JSONObject(info);
            boolean isSucess = return_object.getBoolean("Intersect");
            if (isSucess) {
                float x = (float) return_object.getDouble("CoorX");
                float y = (float) return_object.getDouble("CoorY");
                float z = (float) return_object.getDouble("CoorZ");
                point = new Vector3(x, y, z);
            }else {
                point = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return point;
    }

    private static native void nativeSelectAdd(int shapeID, int viewID);

    private static native void nativeSelectClear(int viewID);

    private static native void nativeSelectGetAll(int viewID);

    private static native void nativeSelectRemove(int shapeID, int viewID);

    private static native void nativeSelectSet(int shapeID, int flag, int viewID);

    private static native void nativeSelectSetAll(int flag, int[] shapeIDs, int count, int viewID);

    private static native void nativeSelectShape(int viewID, int shapeID);
    
    private static native void nativeUnSelectShape(int viewID, int shapeID);

    private static native String nativeSelectOpera(String opera, int viewID);

    private static native String nativeGetShapeGeoInfo(int viewID, int ShapeID);
}
