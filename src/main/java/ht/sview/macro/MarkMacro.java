/*
 * Syncs collaboration cursors ("marks") between participants. Each macro's JSON carries an
 * Operator, a UUid and, depending on the operator, a Marker label and a Center. onHandler applies
 * the JSON to the InConferenceView taken from the top activity's quick bar, which owns the cursor
 * list. AddMark creates or shows a cursor, HideMark hides it, MoveMark projects a world position
 * to the screen and moves the cursor, and the hide-by-name operator hides and removes it. The
 * static factories build the matching JSON for MacroRecorder.
 */
package ht.sview.macro;

import android.content.Context;
import android.graphics.Color;
import android.view.WindowManager;

import ht.svbase.base.Vector3;
import ht.svbase.macro.Macro;
import ht.svbase.model2d.Vector2;
import ht.svbase.natives.ShapeNatives;
import ht.svbase.views.SView;
import ht.sview.ASViewActivity;
import ht.sview.SApplication;
import ht.sview.dialog.InConferenceView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 光标层级命令
 *@ClassName: MarkMacro
 */
public class MarkMacro extends Macro {
	
    public static final String markName = "Mark";
	
    public static final String createMarkText = "创建光标";
	public static final String showMarkText = "显示光标";
	
	public static final String closeMarkText = "关闭光标";
	public static final String moveMarkText = "移动光标";
	/**
	 * This text also serves as the operator value for hide-by-name, both in createHideMarkByName
	 * and in onHandler.
	 */
	public static final String hideMarkText = "隐藏光标";
	
    public static final String androidIdKey = "androidID";// 指定ID
    public static final String markerParam = "Marker";// 标记名称
    
    public static final String addMarkOperator = "AddMark";// 创建指定位置光标
    public static final String hideMarkOperator = "HideMark";// 隐藏光标
    
    public static final String moveMarkOperator = "MoveMark";// 移动光标
    /**
     * This key is the same as markerParam, so the label a MoveMark reads is the androidID that
     * createMoveMark wrote.
     */
    public static final String markerLabel = "Marker";//光标文本
    public static final String uuidParam = "UUid";// 光标UUid
    public static final String centerParam = "Center";//光标中心位置（世界坐标）
	SView sView;
	InConferenceView markHelper;

	public MarkMacro(SView view) {
		super(view);
		sView = view;
		setName(markName);
		// The cursor helper is captured at construction, so a top activity with a quick bar must
		// exist whenever a MarkMacro is built, including when it is built from JSON.
		markHelper=SApplication.getInstance().getTopActivity().getQuickBar().jointConfigDialog;
	}
	
	@Override
	public boolean onHandler() {		
		boolean result = false;
		String strParameter = getParameters();
		try {
			JSONObject jsobj = new JSONObject(strParameter);
			// UUid is read for every operator; if it is absent, the JSONException makes the
			// handler return false.
			String sUUid = jsobj.getString("UUid");
			String sOperator = jsobj.getString("Operator");
			if (sOperator.equals(addMarkOperator)) {
				String androidID = jsobj.getString(markerParam);
				try{
				// A new cursor starts at the centre of the area left after removing the quick bar
				// width and the command bar height. For example, a 1920x1080 display with a
				// 120-wide quick bar and an 80-tall command bar gives x=1800 and y=1000, so the
				// cursor appears at (900, 500). Exceptions here are only printed, and the handler
				// still returns true.
				if (markHelper.findCursor(sUUid)==null) {
					
					WindowManager wm = (WindowManager) sView.getContext().getSystemService(Context.WINDOW_SERVICE);
					int x=wm.getDefaultDisplay().getWidth()-ASViewActivity.instance.getQuickBar().getContainer().getWidth();
					int y=wm.getDefaultDisplay().getHeight()-ASViewActivity.instance.getCommandBar().getContainer().getHeight();
					markHelper. addCursor(sUUid,x/2, y/2, androidID, Color.DKGRAY);	
					markHelper. showCursor(sUUid);
				} else {
					markHelper.showCursor(sUUid);
				}
				}catch (Exception e) {
					e.printStackTrace();
				}
			} else if (sOperator.equals(hideMarkOperator)) {
				if(markHelper.findCursor(sUUid)!=null){
					markHelper.hideCursor(sUUid);
				}
			} else if (sOperator.equals(moveMarkOperator)) {	
				String center = jsobj.getString(centerParam);
				String label = jsobj.getString(markerLabel);
				// Center is "x_y_z" in world coordinates; for example "1.5_0_-2.25" splits into
				// three parts. Fewer than three parts make the handler return false.
				String[] coords=center.split("_");
				for(int k=0;k<coords.length;k++){
				}
				if (coords.length < 3) {
					return false;
				}
				// A part that is not a float makes parseFloat throw, and the handler returns
				// false.
				try {
					placeMarkAt(sUUid, label, coords[0], coords[1], coords[2]);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return false;
				}
			}else if (sOperator.equals(hideMarkText)) {
				if(markHelper.findCursor(sUUid)!=null){
					markHelper.hideCursor(sUUid);
					// Hide-by-name also drops the cursor from the list, so a later AddMark
					// recreates it at the screen centre.
					markHelper.cursors.remove(markHelper.findCursor(sUUid));
				}
			}
			// Any operator, including one not recognized above, yields true once the JSON parses.
			result = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 创建光标
	 * @param sView
	 * @param androidID
	 * @param uuid
	 * @return
	 */
	public static MarkMacro createAddMark(SView sView,String androidID, String uuid) {
		// Each factory returns null for a null view and otherwise returns a macro whose parameters
		// are the JSON built here.
		MarkMacro macro = null;
		if (sView != null) {
			macro = new MarkMacro(sView);
			JSONObject jsobj = new JSONObject();// 创建json对象
			try {
				jsobj.put("Operator", addMarkOperator);
				jsobj.put(markerParam, androidID);
				jsobj.put(uuidParam, uuid);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			macro.setParameters(jsobj.toString());

			macro.setDescription(showMarkText);

		}

		return macro;
	}
	public static MarkMacro createHideMark(SView sView, String uuid) {
		MarkMacro macro = null;
		if (sView != null) {
			macro = new MarkMacro(sView);
			JSONObject jsobj = new JSONObject();// 创建json对象
			try {
				jsobj.put("Operator", hideMarkOperator);
				jsobj.put(uuidParam, uuid);			
			} catch (JSONException e) {
				e.printStackTrace();
			}
			macro.setParameters(jsobj.toString());

			macro.setDescription(closeMarkText);

		}

		return macro;
	}
	public static MarkMacro createMoveMark(SView sView, String uuid,
			String androidID, String center) {
		MarkMacro macro = null;
		if (sView != null) {
			macro = new MarkMacro(sView);
			JSONObject jsobj = new JSONObject();// 创建json对象
			try {
				jsobj.put("Operator", moveMarkOperator);
				jsobj.put(uuidParam, uuid);
				jsobj.put(markerParam, androidID);
				jsobj.put(centerParam, center);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			macro.setParameters(jsobj.toString());

			macro.setDescription(moveMarkText);

		}

		return macro;
	}
		/**
		 * The operator written here is hideMarkText, which onHandler treats as hide-and-remove.
		 */
		public static MarkMacro createHideMarkByName(SView sView, String uuid) {
			MarkMacro macro = null;
			if (sView != null) {
				macro = new MarkMacro(sView);
				JSONObject jsobj = new JSONObject();// 创建json对象
				try {
					jsobj.put("Operator", hideMarkText);
					jsobj.put(uuidParam, uuid);			
				} catch (JSONException e) {
					e.printStackTrace();
				}
				macro.setParameters(jsobj.toString());

				macro.setDescription(hideMarkText);

			}

			return macro;
		}
	/**
	 * 接收到命令后设置光标位置并显示
	 * @param userId
	 * @param androidId
	 * @param x
	 * @param y
	 * @param z
	 */
	public void placeMarkAt(String userId, String androidId, String x, String y, String z) {
		// The three strings are parsed and projected to screen pixels through the native view ID.
		// A cursor not yet known is added and shown at that point, and then moved there through
		// the quick bar's dialog.
		float fX = Float.parseFloat(x);
		float fY = Float.parseFloat(y);
		float fZ = Float.parseFloat(z);
		Vector3 worldCoordinate = new Vector3(fX, fY, fZ);
		Vector2 screenPos = ShapeNatives.WorldToScreenProjection(worldCoordinate, getSView().getNativeViewID());
        float screenX = screenPos.x;
        float screenY = screenPos.y;
           
            if(markHelper.findCursor(userId)==null){
	        	markHelper.addCursor(userId,screenX,screenY , androidId, Color.DKGRAY);
				markHelper.showCursor(userId);
            }
    
        ASViewActivity.instance.getQuickBar().jointConfigDialog.moveCursorTo(userId,screenX,screenY);
    }

}
