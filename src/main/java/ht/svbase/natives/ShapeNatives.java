/*
 * Wraps the JNI entry points of a native shape and scene library in static Java helpers, each
 * keyed by a document id. Most helpers first check Natives.isLoaded and, when it is false, return
 * a fallback such as -1, null, false or an empty string without calling native code. Many
 * operations are sent as JSON text: an Operator value or a flag key selects the action, and the
 * JSON reply is parsed for keys such as ShapeId, Path, Tran or Value. A JSONException is printed
 * and leaves the fallback in place. The copy and add calls hand a fresh SModel to the native call
 * and return it only when that call reports true.
 */
package ht.svbase.natives;

import android.R;
import android.util.Log;

import ht.svbase.base.Vector3;
import ht.svbase.model.SColor;
import ht.svbase.model.SLine;
import ht.svbase.model.SModel;
import ht.svbase.model.SPoint;
import ht.svbase.model.SShape;
import ht.svbase.model.SText;
import ht.svbase.model2d.Vector2;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state and every member is static, so the docId argument of each call is the only thing
 * that selects the native document.
 */
public class ShapeNatives {

    /**
     * Takes an SVL-style path and returns the matching M3D path; animationPathToM3D swaps '|'
     * separators for backslashes before calling it.
     */
    private static native String nativeAnimationPathToM3D(int docId, String svlPath);

    /**
     * Together with nativeM3dPathToSVLpath, converts between the SVL and M3D path forms; the
     * wrappers return an empty string instead when the library is not loaded.
     */
    private static native String nativeSVLpathToM3dPath(int docId, String svlPath);

    private static native String nativeM3dPathToSVLpath(int docId, String m3dPath);

    /**
     * Query entry shared by getPath, getId, getTransform and getWorldPosition. The request JSON
     * carries one flag key plus an ID or a Path, and each caller parses the returned text as JSON.
     */
    private static native String nativeGetShapeStates(String info, int docId);

    /**
     * Update entry shared by setInitColor, setColor and setTransform; its boolean result goes back
     * to the caller unchanged.
     */
    private static native boolean nativeSetShapeStates(String info, int docId);

    private static native void nativeSetShapeVisiable(int sobjID, boolean visiable, int docId);

    /**
     * Like nativeSetShapeVisiable, plus a resub flag that the wrapper passes through as given.
     */
    private static native void nativeSetShapeVisiableResub(int sobjID, boolean visiable, boolean resub, int docId);

    /**
     * Returns the picked shape id for a screen point and view size; selectShape uses -1 as the
     * not-loaded result.
     */
    private static native int nativeSelectShape(float x, float y, int docWidth, int docHeight, int docId);

    private static native void nativeRemoveShape(int shapeId, int docId);

    /**
     * Both projection entries take a three-element {x, y, z} array. World-to-screen answers with
     * integers, screen-to-world answers with floats, and the wrappers read only the first two or
     * three elements.
     */
    private static native int [] nativeWorldToScreenProjection(float[] point, int docId);

    private static native float [] nativeScreenToWorldProjection(float[] point, int docId);


    /**
     * Takes the same JSON payload as nativeSetWorldPosition ({fromX, fromY, fromZ, modelId}); the
     * two wrappers differ only in which of these entries they call.
     */
    private static native void nativeSetPosition(String result, int docId);

    private static native void nativeSetWorldPosition(String result, int docId);

    /**
     * Unprojects a screen point against a shape. The Operator value chooses the world or local
     * variant, and the reply holds X, Y and Z.
     */
    private static native String nativeScreenPointUnprojectOperator(String info, int docId);

    private static native long nativeGetShapeAddress(int shapeId, int docId);

    /**
     * Creation entry used by createShape and addPointHandler; the JSON reply carries the new
     * ShapeId.
     */
    private static native String nativeCreateShape(String info, int docId);

    private static native void nativeTransformShape(String info, int docId);

    private static native String nativeShapePropertyOperator(String info, int docId);

    /**
     * Note entry behind the add helpers, the note XML helpers and the note property helpers. The
     * Operator value selects the action, and only some callers read ShapeId, XMLValue or Value
     * from the reply.
     */
    private static native String nativeNoteOperator(String info, int docId);

    private static native int nativeSelectFeaturePnt(float x, float y, int docId);

    private static native boolean nativeMoveTo(int shapeId, int destShapeId, int docId);

    /**
     * Receives a fresh SModel from assemblyCopyTo, which returns that object only when this call
     * reports true.
     */
    private static native boolean nativeCopyTo(int shapeId, int destShapeId, int docId, SModel newModel);

    private static native boolean nativeRename(int shapeId, int docId, String name);

    private static native boolean nativeDelete(int shapeId, int docId);

    /**
     * Receives a fresh SModel in the same way as nativeCopyTo; both add wrappers keep the object
     * only on a true result.
     */
    private static native boolean nativeAddModelByFilePath(int shapeId, String path, int docId, SModel newModel);

    private static native boolean nativeSetModelMaterial(int shapeId, String materialName, int docId);

    private static native void nativeSetNoteTextValue(int docId, String value, int sNoteSObjID);

    private static native String nativeGetNoteTextValue(int docId, int sNoteSObjID);


    /**
     * Passes straight through: false without the library, otherwise whatever the native call
     * reports.
     */
    public static boolean setModelMaterial(int shapeId, String materialName, int docId) {
        if (Natives.isLoaded) {
            return nativeSetModelMaterial(shapeId, materialName, docId);
        }
        return false;
    }

    /**
     * m3d路径转换为 SVL路径
     */
    public static String M3DPathToSVLPath(int docId, String path) {
        // The empty string is the not-loaded result; otherwise the native answer is returned as
        // is.
        String result = "";
        if (Natives.isLoaded) {
            result = nativeM3dPathToSVLpath(docId, path);
        }
        return result;
    }

    /**
     * SVL路径转换为  m3d路径
     */
    public static String SVLPathToM3DPath(int docId, String path) {
        // Mirrors M3DPathToSVLPath in the other direction, with the same empty-string fallback.
        String result = "";
        if (Natives.isLoaded) {
          result = nativeSVLpathToM3dPath(docId, path);
        }
        return result;
    }

    public static String animationPathToM3D(int docId, String svlPath) {
        String result = "";
        if (Natives.isLoaded) {
            // Every '|' becomes a single backslash before the call, so "A|B|C" is sent as A\B\C;
            // the native answer is returned directly.
            result = nativeAnimationPathToM3D(docId,
                    svlPath.replace("|", "\\"));
        }
        return result;
    }

    // assembly

    public static boolean assemblyMoveTo(int shapeId, int destShapeId, int docId) {
        // false when the library is absent, otherwise the native move result.
        boolean result = false;
        if (Natives.isLoaded) {
            result = nativeMoveTo(shapeId, destShapeId, docId);
        }
        return result;
    }

    /**
     * Returns the SModel given to the native copy only when the copy reports success; null covers
     * both a failed copy and a missing library.
     */
    public static SModel assemblyCopyTo(int shapeId, int destShapeId, int docId) {
        SModel newModel = null;
        if (Natives.isLoaded) {
            newModel = new SModel();
            if (!nativeCopyTo(shapeId, destShapeId, docId, newModel)) {
                newModel = null;
            }
        }
        return newModel;
    }

    public static boolean assemblyDelete(int shapeId, int docId) {
        boolean result = false;
        if (Natives.isLoaded) {
            result = nativeDelete(shapeId, docId);
        }
        return result;
    }

    /**
     * Here the name argument carries the file path. The new model's ID is logged whatever the
     * outcome, and null is returned when the native add reports false or the library is absent.
     */
    public static SModel assemblyAddModelByFilePath(int parentId, String name, int docId) {
        SModel result = null;
        if (Natives.isLoaded) {
            SModel newModel = new SModel();
             boolean msg = nativeAddModelByFilePath(parentId, name, docId, newModel);
            Log.e("add msg", "msg=" + msg+" ; model="+newModel.getID());
            if (msg == false) {
                Log.e("add wrong","msg="+msg);
            } else {
                result = newModel;
            }
        }
        return result;
    }

    /**
     * Uses the same native add as assemblyAddModelByFilePath but takes the parent as an SModel, so
     * model must not be null because its ID is read.
     */
    public static SModel addModelByFilePath(String path, SModel model, int id) {
        SModel newModel = null;
        if (Natives.isLoaded) {
            newModel = new SModel();
            // The arguments go in the order ModelManager uses for assemblyAddModelByFilePath
            // (the view id first, the parent model's ID third); the new model is returned only
            // when the native call reports success.
            if (!nativeAddModelByFilePath(id, path, model.getID(), newModel)) {
                newModel = null;
            }
        }
        return newModel;
    }

    /**
     * Passes the new name through and returns the native boolean, or false without the library.
     */
    public static boolean assemblyRename(int shapeId, int docId, String name) {
        boolean result = false;
        if (Natives.isLoaded) {
            result = nativeRename(shapeId, docId, name) ;
        }
        return result;
    }

    /**
     * Packs the point into a float triple and turns the integer answer into a Vector2; null is
     * returned only when the library is not loaded.
     */
    public static Vector2 WorldToScreenProjection(Vector3 modelPnt, int docId) {
        Vector2 point = null;
        if (Natives.isLoaded) {
            float[]  pntFloat = {modelPnt.x,modelPnt.y,modelPnt.z};
            int[] screenPnt = nativeWorldToScreenProjection(pntFloat, docId);
            point = new Vector2(screenPnt[0], screenPnt[1]);
        }
        return point;
    }

    /**
     * z is sent as the third element after the screen x and y. For example, screen (120, 80) with
     * z 0.5 is sent as {120, 80, 0.5}, and the three floats returned become the Vector3.
     */
    public static Vector3 ScreenToWorldProjection(Vector2 scrP,float z, int docId) {
        Vector3 point = null;
        if (Natives.isLoaded) {
            float[]  pntFloat = {scrP.x,scrP.y,z};
            float[] worldPnt = nativeScreenToWorldProjection(pntFloat, docId);
            point = new Vector3(worldPnt[0], worldPnt[1], worldPnt[2]);
        }
        return point;
    }

    /**
     * Sends the GetPath flag with the shape id and reads the Path key. An empty string comes back
     * if the library is absent, or if the reply is not JSON or lacks that key.
     */
    public static String getPath(int svlShape, int docId) {
        String result = "";
        if (Natives.isLoaded) {
            JSONObject param = new JSONObject();
            try {
                param.put("GetPath", true);
                param.put("ID", svlShape);
                String text = param.toString();
                JSONObject myJsonObject = new JSONObject(nativeGetShapeStates(text, docId));

                result = myJsonObject.getString("Path");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Sends the colour as separate ClrA, ClrR, ClrG and ClrB fields under the SetInitClr operator;
     * the result is the native reply, or false when nothing was sent.
     */
    public static boolean setInitColor(int svlShape, SColor color, int docId) {
        boolean result = false;
        if (Natives.isLoaded) {
            JSONObject param = new JSONObject();
            try {
                param.put("Operator", "SetInitClr");
                param.put("ClrA", color.A);
                param.put("ClrR", color.R);
                param.put("ClrG", color.G);
                param.put("ClrB", color.B);
                param.put("ID", svlShape);
                String text = param.toString();
                result = nativeSetShapeStates(text, docId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Inverse of getPath: sends the path with the GetID flag and reads ID from the reply; -1 marks
     * a missing library or an unreadable reply.
     */
    public static int getId(String path, int docId) {
        int id = -1;
        if (Natives.isLoaded) {
            JSONObject param = new JSONObject();
            try {
                param.put("GetID", true);
                param.put("Path", path);
                String text = param.toString();
                id = new JSONObject(nativeGetShapeStates(text, docId))
                        .getInt("ID");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return id;
    }

    public static JSONObject getColor(int shapeId, int docId) {
        JSONObject color = new JSONObject();
        if (Natives.isLoaded) {

        }
        return color;
    }

    /**
     * Unlike setInitColor, the colour goes as a nested JSON object under Clr together with the
     * SetClr flag, so its inner keys are whatever the caller put in jsColor.
     */
    public static boolean setColor(int shapeId, JSONObject jsColor, int docId) {
        boolean result = false;
        if (Natives.isLoaded) {
            JSONObject param = new JSONObject();
            try {
                param.put("SetClr", true);
                param.put("Clr", jsColor);
                param.put("ID", shapeId);
                String text = param.toString();
                result = nativeSetShapeStates(text, docId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * The transform travels as an opaque string under the Tran key in both directions.
     */
    public static String getTransform(int shapeId, int docId) {
        String transform = null;
        if (Natives.isLoaded) {
            JSONObject param = new JSONObject();
            try {
                param.put("GetTran", true);
                param.put("ID", shapeId);
                String text = param.toString();

                // transform first holds the whole reply. If parsing or the Tran lookup throws,
                // that raw reply text is what gets returned; null comes back only when the library
                // is absent.
                transform = nativeGetShapeStates(text, docId);
                JSONObject myJsonObject = new JSONObject(transform);

                transform = myJsonObject.getString("Tran");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return transform;
    }

    /**
     * Sends the string under Tran with the SetTran flag and returns the native boolean.
     */
    public static boolean setTransform(int shapeId, String transform, int docId) {
        boolean result = false;
        if (Natives.isLoaded) {
            JSONObject param = new JSONObject();
            try {
                param.put("SetTran", true);
                param.put("Tran", transform);
                param.put("ID", shapeId);
                String text = param.toString();
                result = nativeSetShapeStates(text, docId);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * The reply nests the coordinates inside a GetWorldPosition object with PosX, PosY and PosZ;
     * each double is narrowed to float.
     */
    public static Vector3 getWorldPosition(int shapeId, int docId) {
        Vector3 worldPos = null;
        if (Natives.isLoaded) {
            JSONObject param = new JSONObject();
            try {
                param.put("GetWorldPosition", true);
                param.put("ID", shapeId);
                String text = param.toString();
                String result = nativeGetShapeStates(text, docId);
                JSONObject myJsonObject = new JSONObject(result);
                JSONObject jsonObject = myJsonObject
                        .getJSONObject("GetWorldPosition");
                float x = (float) jsonObject.getDouble("PosX");
                float y = (float) jsonObject.getDouble("PosY");
                float z = (float) jsonObject.getDouble("PosZ");
                worldPos = new Vector3(x, y, z);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return worldPos;
    }

    /**
     * 0 is the not-loaded result; otherwise the value is whatever the native side reports for the
     * shape.
     */
    public static long getShapeNativeAddress(int shapeId, int docId) {
        long address = 0;
        if (Natives.isLoaded) {
            address = nativeGetShapeAddress(shapeId, docId);

        }
        return address;
    }

    /**
     * Only SHAPE_TEXT_NOTE adds an Operator; for any other type the request is the empty object
     * "{}", and the native reply still decides the returned ShapeId.
     */
    public static int createShape(int shapeType, int docId) {
        int shapeId = -1;
        if (Natives.isLoaded) {
            JSONObject param = new JSONObject();
            try {
                if (shapeType == SShape.ShapeType.SHAPE_TEXT_NOTE.getValue()) {
                    param.put("Operator", "CreateTextNote");

                }

                String text = param.toString();
                text = nativeCreateShape(text, docId);
                shapeId = new JSONObject(text).getInt("ShapeId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return shapeId;
    }

    /**
     * Sends the ScreenToWorldPointByShape operator with the shape id and screen x and y, and
     * builds a Vector3 from the reply's X, Y and Z; -1-style fallbacks do not apply here, null is
     * the failure value.
     */
    public static Vector3 screenToWorldPointByShape(Vector2 point, int shapeId,
            int docId) {
        Vector3 worldPoint = null;
        if (Natives.isLoaded) {
            JSONObject param = new JSONObject();
            try {
                param.put("Operator", "ScreenToWorldPointByShape");
                param.put("modelId", shapeId);
                param.put("ScrX", point.x);
                param.put("ScrY", point.y);
                String text = param.toString();
                text = nativeScreenPointUnprojectOperator(text, docId);
                JSONObject jItem = new JSONObject(text);

                worldPoint = new Vector3((float) jItem.getDouble("X"),
                        (float) jItem.getDouble("Y"), (float) jItem
                                .getDouble("Z"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return worldPoint;
    }

    /**
     * Same request and parsing as screenToWorldPointByShape except for the
     * ScreenToLocalPointByShape operator.
     */
    public static Vector3 screenToLocalPointByShape(Vector2 point, int shapeId,
                                                    int docId) {
        Vector3 localPoint = null;
        if (Natives.isLoaded) {
            JSONObject param = new JSONObject();
            try {
                param.put("Operator", "ScreenToLocalPointByShape");
                param.put("modelId", shapeId);
                param.put("ScrX", point.x);
                param.put("ScrY", point.y);
                String text = param.toString();
                text = nativeScreenPointUnprojectOperator(text, docId);
                JSONObject jItem = new JSONObject(text);

                localPoint = new Vector3((float) jItem.getDouble("X"),
                        (float) jItem.getDouble("Y"), (float) jItem
                        .getDouble("Z"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return localPoint;
    }

  /**
   * Sends the move from fromPoint to toPoint for modelId with a fixed SColor(1, 0, 0, 0.5f), whose
   * R, G, B and A fields go out as toR, toG, toB and toA.
   */
  public static void transformShape(Vector3 fromPoint, Vector3 toPoint, int modelId,
                                    int docId) {
        if (Natives.isLoaded) {
            JSONObject shape = new JSONObject();
            try {
                // Android's JSONObject.put rejects NaN or infinite numbers with a JSONException,
                // so such a coordinate aborts the request before anything is sent.
                shape.put("fromX", fromPoint.x);
                shape.put("fromY", fromPoint.y);
                shape.put("fromZ", fromPoint.z);
                shape.put("toX", toPoint.x);
                shape.put("toY", toPoint.y);
                shape.put("toZ", toPoint.z);
                shape.put("modelId", modelId);


                SColor lineColor = new SColor(1, 0, 0, 0.5f);
                shape.put("toR", lineColor.R);
                shape.put("toG", lineColor.G);
                shape.put("toB", lineColor.B);
                shape.put("toA", lineColor.A);
                nativeTransformShape(shape.toString(), docId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Same request as the four-argument overload, but the colour keys are added only when
     * lineColor is non-null; a null colour sends no colour fields at all.
     */
    public static void transformShape(Vector3 fromPoint, Vector3 toPoint,
                                      SColor lineColor, int modelId, int docId) {
        if (Natives.isLoaded) {
            JSONObject shape = new JSONObject();
            try {
                shape.put("fromX", fromPoint.x);
                shape.put("fromY", fromPoint.y);
                shape.put("fromZ", fromPoint.z);
                shape.put("toX", toPoint.x);
                shape.put("toY", toPoint.y);
                shape.put("toZ", toPoint.z);
                shape.put("modelId", modelId);

                if (lineColor != null) {
                    shape.put("toR", lineColor.R);
                    shape.put("toG", lineColor.G);
                    shape.put("toB", lineColor.B);
                    shape.put("toA", lineColor.A);
                }

                nativeTransformShape(shape.toString(), docId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    public static void transformShapeInLocal(Vector3 fromPoint, Vector3 toPoint,
                                             int modelId, int docId) {

    }

    public static void transformShapeInWorld(Vector3 fromPoint, Vector3 toPoint,
                                             int modelId, int docId) {

    }

    // 2D
    public static void transformShapeInWorld(Vector2 fromPoint, Vector2 toPoint,
                                             int modelId, int docId) {

    }

    /**
     * Reuses the fromX, fromY and fromZ keys of the transform request to carry the target
     * position, with modelId naming the shape.
     */
    public static void setPosition(Vector3 pos, int shapeId, int docId) {
        if (Natives.isLoaded) {
            JSONObject shape = new JSONObject();
            try {
                    shape.put("fromX", pos.x);
                    shape.put("fromY", pos.y);
                    shape.put("fromZ", pos.z);
                    shape.put("modelId", shapeId);

                nativeSetPosition(shape.toString(), docId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same payload as setPosition; only the native entry differs.
     */
    public static void setWorldPosition(Vector3 pos, int shapeId, int docId) {
        if (Natives.isLoaded) {
            JSONObject shape = new JSONObject();
            try {
                    shape.put("fromX", pos.x);
                    shape.put("fromY", pos.y);
                    shape.put("fromZ", pos.z);
                    shape.put("modelId", shapeId);

                nativeSetWorldPosition(shape.toString(), docId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes straight through and does nothing without the library.
     */
    public static void RemoveShape(int shapeId, int docId) {
        if (Natives.isLoaded) {
            nativeRemoveShape(shapeId, docId);
        }
    }

    /**
     * Returns the native pick result, or -1 when the library is not loaded.
     */
    public static int selectShape(float x, float y, int docWidth, int docHeight,
                                  int docId) {
        if (Natives.isLoaded) {
            return nativeSelectShape(x, y, docWidth, docHeight, docId);
        }
        return -1;
    }

    /**
     * Returns the native feature-point pick, or -1 when the library is not loaded.
     */
    public static int selectFeaturePnt(float x, float y, int docId) {
        if (Natives.isLoaded) {

            return nativeSelectFeaturePnt(x, y, docId);
        }
        return -1;
    }

    /**
     * The path and prop arguments are not sent; only the operator and ID reach the native side.
     * Without the library or on a bad reply false is returned.
     */
    public static boolean setShapeProperty(R.string path, R.string prop, int modelId, int docId) {
        if (Natives.isLoaded) {
            JSONObject param = new JSONObject();
            try {
                param.put("Operator", "SetProperty");
                param.put("ID", modelId);

                String text = param.toString();
                text = nativeShapePropertyOperator(text, docId);
                // The ShapeId read back only checks that the reply parses and has that key; true
                // is reached only when both hold.
                modelId = new JSONObject(text).getInt("ShapeId");
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Sends the "SetProperty" operator and always returns null; the parsed reply is not used.
     */
    public static String getShapeProperty(R.string path, int modelId, int docId) {
        if (!Natives.isLoaded)
            return null;
        JSONObject param = new JSONObject();
        try {
            param.put("Operator", "SetProperty");
            param.put("ID", modelId);

            String text = param.toString();
            text = nativeShapePropertyOperator(text, docId);
            // The parsed reply is the only check made; a bad reply prints its exception and the
            // method ends with the same null.
            JSONObject jsonobject = new JSONObject(text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds an AddLine request under parentId with both end points and both arrow types, and
     * returns the reply's ShapeId, or -1.
     */
    public static int addLine(int parentId, SLine line, int docId) {
        int shapeId = -1;
        if (Natives.isLoaded) {
            JSONObject param = new JSONObject();
            try {
                param.put("Operator", "AddLine");
                param.put("ParentShapeId", parentId);

                SPoint start = line.getStartPoint();
                param.put("StartPntX", start.X());
                param.put("StartPntY", start.Y());
                param.put("StartPntZ", start.Z());

                SPoint end = line.getEndPoint();
                param.put("EndPntX", end.X());
                param.put("EndPntY", end.Y());
                param.put("EndPntZ", end.Z());

                SColor color = line.getColor();
                // The colour's R, G and B go out under keys named LineColorX, LineColorY and
                // LineColorZ; alpha is not sent.
                param.put("LineColorX", color.R);
                param.put("LineColorY", color.G);
                param.put("LineColorZ", color.B);
                param.put("StartArrowType", line.getStartArrow());
                param.put("EndArrowType", line.getEndArrow());

                String text = param.toString();
                text = nativeNoteOperator(text, docId);
                shapeId = new JSONObject(text).getInt("ShapeId");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return shapeId;
    }

    /**
     * Sends one text with its font size and start position, and returns the reply's ShapeId, or
     * -1.
     */
    public static int addText(int parentId, SText text, int docId) {
        int shapeId = -1;
        if (Natives.isLoaded) {
            JSONObject param = new JSONObject();

            try {
                param.put("Operator", "AddText");
                param.put("ParentShapeId", parentId);
                param.put("FontSize", text.getFontSize());
                param.put("Text", text.getText());
                SPoint point = text.getStartPosition();
                param.put("StartX", point.X());
                param.put("StartY", point.Y());
                param.put("StartZ", point.Z());

                String textInfo = param.toString();
                textInfo = nativeNoteOperator(textInfo, docId);
                shapeId = new JSONObject(textInfo).getInt("ShapeId");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return shapeId;
    }

    /**
     * Flattens the list into numbered keys. For two texts the request holds FontSize0, Text0,
     * ColorR0 and so on, then FontSize1, Text1, ColorR1 and so on, with Count set to 2; startPoint
     * is sent as CenterX, CenterY and CenterZ.
     */
    public static int addTexts(int parentId, List<SText> texts,
                               SPoint startPoint, int docId) {
        int shapeId = -1;
        if (Natives.isLoaded) {
            // A null or empty list returns -1 before any JSON is built, so the native side never
            // sees a Count of 0.
            if (texts == null || texts.size() <= 0) {
                return shapeId;
            }

            JSONObject param = new JSONObject();

            try {
                param.put("Operator", "AddTexts");
                param.put("ParentShapeId", parentId);
                param.put("Count", texts.size());
                param.put("CenterX", startPoint.X());
                param.put("CenterY", startPoint.Y());
                param.put("CenterZ", startPoint.Z());

                // index rises in list order, so suffix 0 belongs to the first element and the last
                // suffix is Count - 1.
                int index = 0;
                for (SText text : texts) {
                    String str = String.valueOf(index);

                    param.put("FontSize" + str, text.getFontSize());
                    param.put("Text" + str, text.getText());
                    // every text is forced to opaque black
                    SColor TextColor = text.getColor();
                    TextColor.R = 0.0F;
                    TextColor.G = 0.0F;
                    TextColor.B = 0.0F;
                    TextColor.A = 1.0F;

                    param.put("ColorR" + str, TextColor.R);
                    param.put("ColorG" + str, TextColor.G);
                    param.put("ColorB" + str, TextColor.B);
                    param.put("ColorA" + str, TextColor.A);

                    index++;
                }

                String textInfo = param.toString();
                textInfo = nativeNoteOperator(textInfo, docId);
                shapeId = new JSONObject(textInfo).getInt("ShapeId");
                return shapeId;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Sends an AddPoint request with the coordinates under parentId, and returns the reply's
     * ShapeId, or -1.
     */
    public static int addPoint(int parentId, SPoint point, int docId) {
        int shapeId = -1;
        if (Natives.isLoaded) {
            JSONObject param = new JSONObject();
            try {
                param.put("Operator", "AddPoint");
                param.put("ParentShapeId", parentId);
                param.put("X", point.X());
                param.put("Y", point.Y());
                param.put("Z", point.Z());
                String text = param.toString();
                text = nativeNoteOperator(text, docId);
                shapeId = new JSONObject(text).getInt("ShapeId");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return shapeId;
    }

    /**
     * Goes through nativeCreateShape rather than the note entry and has no parent id. Because size
     * is boxed, a null Float makes Android's put drop the size key instead of sending a value.
     */
    public static int addPointHandler(Vector3 worldPnt, Float size, int docId) {
        int shapeId = -1;
        if (Natives.isLoaded) {
            JSONObject param = new JSONObject();
            try {
                param.put("Operator", "AddPointHandler");

                param.put("X", worldPnt.x);
                param.put("Y", worldPnt.y);
                param.put("Z", worldPnt.z);
                param.put("size", size);
                String text = param.toString();
                text = nativeCreateShape(text, docId);
                shapeId = new JSONObject(text).getInt("ShapeId");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return shapeId;
    }

    /**
     * The native call returns nothing, so the boolean carries no result from it.
     */
    public static boolean setShapeVisiable(int sObjId, boolean visiable, int docId) {
        if (Natives.isLoaded) {
            nativeSetShapeVisiable(sObjId, visiable, docId);
        }
        return false;
    }

    /**
     * Adds the resub flag, passed to the native side unchanged.
     */
    public static boolean setShapeVisiable(int sObjId, boolean visiable,
            boolean resub, int docId) {
        if (Natives.isLoaded) {
            nativeSetShapeVisiableResub(sObjId, visiable, resub, docId);
        }
        return false;
    }

    /**
     * Returns the note's text from the reply's XMLValue key; null when the library is absent or
     * the reply cannot be parsed.
     */
    public static String GetNoteXMLValue(int sObjId, int docId) {
        if (Natives.isLoaded) {
            JSONObject param = new JSONObject();
            try {
                param.put("Operator", "GetNoteXMLValue");
                param.put("ID", sObjId);
                String text = param.toString();
                text = nativeNoteOperator(text, docId);
                JSONObject note = new JSONObject(text);
                String xmlValue = note.getString("XMLValue");
                return xmlValue;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Counterpart of GetNoteXMLValue: sends XML with CreateNoteFromXML and returns the new
     * ShapeId, or -1 on failure.
     */
    public static int CreateNoteFromXML(String xmlValue, int docId) {
        int shapeId = -1;

        if (Natives.isLoaded) {
            JSONObject param = new JSONObject();
            try {
                param.put("Operator", "CreateNoteFromXML");
                param.put("XMLValue", xmlValue);
                String text = param.toString();
                text = nativeNoteOperator(text, docId);
                shapeId = new JSONObject(text).getInt("ShapeId");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return shapeId;

    }

    /**
     * Differs from CreateNoteFromXML only in its Operator value; -1 is returned when the library
     * is absent or the reply cannot be read.
     */
    public static int CreateVoiceNoteFromXML(String xmlValue, int docId) {

        if (Natives.isLoaded) {
            JSONObject param = new JSONObject();
            try {
                param.put("Operator", "CreateVoiceNoteFromXML");
                param.put("XMLValue", xmlValue);
                String text = param.toString();
                String newText = nativeNoteOperator(text, docId);
                int shapeId = new JSONObject(newText).getInt("ShapeId");
                return shapeId;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return -1;

    }

    /**
     * Same flow as CreateVoiceNoteFromXML with the CreateSequenceNoteFromXML operator.
     */
    public static int CreateSequenceNoteFromXML(String xmlValue, int docId) {

        if (Natives.isLoaded) {
            JSONObject param = new JSONObject();
            try {
                param.put("Operator", "CreateSequenceNoteFromXML");
                param.put("XMLValue", xmlValue);
                String text = param.toString();
                String newText = nativeNoteOperator(text, docId);
                int shapeId = new JSONObject(newText).getInt("ShapeId");
                return shapeId;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return -1;

    }

    /**
     * Same flow again with the CreateThreeDGestureNoteFromXML operator.
     */
    public static int CreateThreeDGestureNoteFromXML(String xmlValue, int docId) {

        if (Natives.isLoaded) {
            JSONObject param = new JSONObject();
            try {
                param.put("Operator", "CreateThreeDGestureNoteFromXML");
                param.put("XMLValue", xmlValue);
                String text = param.toString();
                String newText = nativeNoteOperator(text, docId);
                int shapeId = new JSONObject(newText).getInt("ShapeId");
                return shapeId;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return -1;

    }

    /**
     * Reads one named property: Key picks it, and the reply's Value string is returned, or null.
     */
    public static String GetNoteProperty(String key, int shapeId, int docId) {
        if (Natives.isLoaded) {
            JSONObject param = new JSONObject();
            try {

                param.put("Operator", "GetNoteProperty");
                param.put("ID", shapeId);
                param.put("Key", key);
                String text = param.toString();
                text = nativeNoteOperator(text, docId);
                JSONObject note = new JSONObject(text);
                text = note.getString("Value");
                return text;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * true only means the request was built and passed on; the reply text is assigned but never
     * examined.
     */
    public static boolean SetNoteProperty(String key, String value, int shapeId, int docId) {
        boolean result = false;
        if (Natives.isLoaded) {
            JSONObject param = new JSONObject();
            try {
                param.put("Operator", "SetNoteProperty");
                param.put("Key", key);
                param.put("Value", value);
                param.put("ID", shapeId);
                String text = param.toString();
                text = nativeNoteOperator(text, docId);
                result = true;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Same pattern as SetNoteProperty: strMedia travels as Value, and true reflects only that the
     * request was sent.
     */
    public static boolean SetVoiceNoteValue(String key, String strMedia, int shapeId, int docId) {
        boolean result = false;
        if (Natives.isLoaded) {
            JSONObject param = new JSONObject();
            try {
                param.put("Operator", "SetVoiceNoteValue");
                param.put("Key", key);
                param.put("Value", strMedia);
                param.put("ID", shapeId);
                String text = param.toString();
                text = nativeNoteOperator(text, docId);
                result = true;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Reads Value from the reply for the given Key; null when the library is absent or the reply
     * cannot be parsed.
     */
    public static String GetVoiceNoteValue(String key, int shapeId, int docId) {
        if (Natives.isLoaded) {
            JSONObject param = new JSONObject();
            try {
                param.put("Operator", "GetVoiceNoteValue");
                param.put("ID", shapeId);
                param.put("Key", key);

                String text = param.toString();
                String newText = nativeNoteOperator(text, docId);
                String value = new JSONObject(newText).getString("Value");
                return value;
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return null;

    }

    /**
     * A null pos skips the call and leaves the result false. Otherwise the result is true once the
     * request with ScrX and ScrY is sent, whatever the reply says.
     */
    public static boolean updateNoteImagePos(Vector2 pos, int shapeId, int docId) {
        boolean result = false;
        if (Natives.isLoaded) {

            if (pos != null) {
                JSONObject param = new JSONObject();
                try {
                    param.put("Operator", "UpdateNoteImagePos");
                    param.put("ScrX", pos.x);
                    param.put("ScrY", pos.y);
                    param.put("ID", shapeId);
                    String text = param.toString();
                    text = nativeNoteOperator(text, docId);
                    result = true;

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
        return result;
    }

    /**
     * Sends the text through the note entry with UpdateNoteTextValue; setNoteTextValue reaches a
     * dedicated native entry instead.
     */
    public static boolean updateNoteTextValue(String value, int shapeId, int docId) {
        boolean result = false;
        if (Natives.isLoaded) {
            JSONObject param = new JSONObject();
            try {
                param.put("Operator", "UpdateNoteTextValue");
                param.put("TextValue", value);
                param.put("ID", shapeId);
                String text = param.toString();
                text = nativeNoteOperator(text, docId);
                result = true;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * The argument order changes at the boundary: the native call takes the document id first and
     * the shape id last.
     */
    public static void setNoteTextValue(int shapeId, String value,int docID) {
        if (Natives.isLoaded) {
            nativeSetNoteTextValue(docID, value, shapeId);
        }
    }

    /**
     * null when the library is absent; otherwise the native string is returned directly.
     */
    public static String getNoteTextValue(int shapeId,int docID) {
        String value = null;
        if (Natives.isLoaded) {
        return    value = nativeGetNoteTextValue(docID, shapeId);
        }

        return value;
    }

}
