/*
 * Stores a 3D gesture note as a list of freehand strokes and turns them into a native note.
 * create() serialises every stroke's points, color and width into one JSON document and passes it
 * with the view ID to native creation. It then binds this object to the returned ID and records
 * the GUID, the device model as user name and the current time as native properties. createFromXml
 * rebuilds a note from saved XML and copies those stored properties onto the Java object.
 */
package ht.svbase.note;

import android.os.Build;

import ht.svbase.measure.Measure;
import ht.svbase.model.SShape;
import ht.svbase.natives.MeasureNatives;
import ht.svbase.natives.Natives;
import ht.svbase.natives.ShapeNatives;
import ht.svbase.util.TimerHelper;
import ht.svbase.views.SView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class ThreeDGestureNote extends Measure {
    /**
     * Strokes in drawing order; index i here matches index i in the LineSet, ColorSet and
     * LineWidthSet arrays built from it.
     */
    private List<SGestureStroke> gestureStrokes;

    public ThreeDGestureNote() {
        gestureStrokes = new ArrayList<SGestureStroke>();
    }

    public List<SGestureStroke> getGestureStrokes() {
        return gestureStrokes;
    }

    /**
     * Keeps the given list itself, which must be non-null before create() because serialisation
     * iterates it.
     */
    public void setGestureStrokes(List<SGestureStroke> gestureStrokes) {
        this.gestureStrokes = gestureStrokes;
    }

    @Override
    protected void init() {
        super.init();
        setType(SShape.ShapeType.SHAPE_THREED_GESTURE_NOTE);
        setMeasureType(MEASURE_THREED_GESTURE_NOTE);
    }

    /**
     * Builds three arrays in step by stroke index. For example, one black stroke of width 6
     * through (10,20) and (30,40) gives LineSet [[{X:10,Y:20},{X:30,Y:40}]], ColorSet
     * [{R:0,G:0,B:0,A:1}] and LineWidthSet [6]. A JSONException is printed and an empty string is
     * returned instead.
     */
    private String Get3DGestureNoteInfoStr() {
        try {
            JSONObject jsonObject = new JSONObject();
            //LineSet
            JSONArray lineSetArray = new JSONArray();
            for (int index = 0; index < gestureStrokes.size(); index++) {
                JSONArray lineArray = new JSONArray();
                ArrayList<Integer> list = gestureStrokes.get(index).points;
                int j = 0;
                // Reads the flat list two entries at a time: i steps over X,Y pairs while j counts
                // points, so [10,20,30,40] gives points 0 and 1.
                for (int i = 0; i < list.size(); i = i + 2, j++) {
                    JSONObject tmpPntobj = new JSONObject();
                    Integer X = list.get(i);
                    Integer Y = list.get(i + 1);
                    tmpPntobj.put("X", X);
                    tmpPntobj.put("Y", Y);
                    lineArray.put(j, tmpPntobj);
                }
                lineSetArray.put(index, lineArray);
            }
            jsonObject.put("LineSet", lineSetArray);


            //ColorSet
            JSONArray colorSetArray = new JSONArray();
            for (int index = 0; index < gestureStrokes.size(); index++) {
                // The color is a packed ARGB int, and each channel becomes a 0..1 float, so
                // Color.RED (0xFFFF0000) gives R 1.0, G 0.0, B 0.0. The stroke's alpha byte is
                // never read, since A is fixed at 1.0.
                int color = gestureStrokes.get(index).getColor();
                JSONObject tmpColorObj = new JSONObject();
                // 获取rgb直接右移16位
                tmpColorObj.put("R", ((color >> 16) & 0xFF) / 255f);
                //获取G，0xFF对应ARGB扣除前两位后两位，就剩中间两位即为GREEN
                tmpColorObj.put("G", ((color >> 8) & 0xFF) / 255f);
                //取得蓝色右移0位，即取最后两位，再 & 运算，后八位即为blue。
                tmpColorObj.put("B", ((color >> 0) & 0xFF) / 255f);
                tmpColorObj.put("A", 1.0);
                colorSetArray.put(index, tmpColorObj);
            }

            jsonObject.put("ColorSet", colorSetArray);
            JSONArray lineWidthSet = new JSONArray();
            for (int index = 0; index < gestureStrokes.size(); index++) {
                // Width is sent unchanged; a stroke left at its default sends 6.
                float width = gestureStrokes.get(index).width;
                lineWidthSet.put(index, width);
            }
            jsonObject.put("LineWidthSet", lineWidthSet);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Native creation runs only while the ID is invalid, so an already-bound note runs only
     * super.create() and returns false. The user name saved is Build.MODEL and the time is the
     * current time, not the note's author or createDate fields.
     */
    @Override
    public boolean create() {
        boolean isSuccess = false;
        if (!Natives.nativeIDValid(getID())) {
            // A view must be attached here because its native view ID is read unconditionally.
            int viewID = getsView().getNativeViewID();
            String lineJsonInfo = Get3DGestureNoteInfoStr();
            int id = MeasureNatives.create3DGestureNote(lineJsonInfo, viewID);
            if (Natives.nativeIDValid(id)) {

                setsView(getsView());
                InitNative(id);
                setID(id);
                //保存属性
                ShapeNatives.SetNoteProperty("Guid", getGUID(), getID(), getsView()
                        .getNativeViewID());
                ShapeNatives.SetNoteProperty("UserName", Build.MODEL, getID(),
                        getsView().getNativeViewID());
                ShapeNatives.SetNoteProperty("CreateTime",
                        TimerHelper.getCurrentTime("yyyy-MM-dd HH:mm:ss"), getID(),
                        getsView().getNativeViewID());
                isSuccess = true;
            }
        }
        super.create();
        return isSuccess;
    }

    /**
     * Returns false regardless of what super.delete() reports.
     */
    @Override
    public boolean delete() {
        super.delete();
        return false;
    }

    /**
     * Returns null when no view is attached or when the ID is still -1; otherwise returns the
     * native XML for this note.
     */
    public String getXMLValue() {
        SView sview = getsView();
        String xmlValue = null;
        if (sview != null && getID() != -1) {
            int nativeviewID = sview.getNativeViewID();
            xmlValue = ShapeNatives.GetNoteXMLValue(getID(), nativeviewID);
        }
        return xmlValue;
    }

    /**
     * 通过记事本的XML恢复立体注释
     */
    public static ThreeDGestureNote createFromXml(String xml, SView sView) {
        // Null or empty XML returns null, and a failed native parse returns an unbound note; sView
        // must be non-null when XML is given. Properties are read before create(), which sees the
        // valid ID and skips native creation. As a result, the saved GUID, user name and time are
        // not overwritten by the device model and current time.
        ThreeDGestureNote threeDGestureNote = null;
        if (xml != null && xml.length() > 0) {
            threeDGestureNote = new ThreeDGestureNote();
            //创建立体注释
            int id = ShapeNatives.CreateThreeDGestureNoteFromXML(xml, sView.getNativeViewID());
            if (Natives.nativeIDValid(id)) {
                threeDGestureNote.setsView(sView);
                threeDGestureNote.InitNative(id);
                threeDGestureNote.setID(id);
                //根据记录本中的id获取属性值
                String guid = ShapeNatives.GetNoteProperty("Guid", threeDGestureNote.getID(), sView.getNativeViewID());
                String createTime = ShapeNatives.GetNoteProperty("CreateTime"
                        , threeDGestureNote.getID(), sView.getNativeViewID());
                String createUser = ShapeNatives.GetNoteProperty("UserName"
                        , threeDGestureNote.getID(), sView.getNativeViewID());
                //创建注释对象
                threeDGestureNote.create();
                //设置属性值
                threeDGestureNote.setAuthor(createUser);
                threeDGestureNote.setCreateDate(TimerHelper.getDateFromString(createTime,
                        "yyyy-MM-dd HH:mm:ss"));
                threeDGestureNote.setGUID(guid);

            }
        }
        return threeDGestureNote;
    }
}
