/*
 * Builds and replays clipping-plane macros used to keep section state in step during a meeting.
 * The three create methods pack one state into a JSON string stored as the macro's parameters, and
 * onHandler parses that string back and applies it to the SView. A "Close" operator clears the
 * clip planes, a payload holding Axis1 drives the three-plane call, and anything else drives the
 * single-plane call.
 */
package ht.sview.macro;

import ht.svbase.macro.Macro;
import ht.svbase.views.SView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 剖切宏：单剖面（Section）、多剖面（MSection）与关闭剖切，用于会议中同步剖切状态
 */
public class ShowSectionMacro extends Macro {
	public static final String sectionMacroName = "Section";
	public static final String multiSectionMacroName = "MSection";
	public static final String showOperator = "Show";
	public static final String closeOperator = "Close";

	public ShowSectionMacro(SView sView) {
		super(sView);
		// Every instance starts named "Section"; createMultiSection renames it to "MSection" after
		// construction.
		setName(sectionMacroName);
	}

	@Override
	public boolean onHandler() {
		boolean result = false;
		SView sView = getSView();
		try {
			// The parameters must be the JSON written by a create method; malformed text or a
			// missing key throws JSONException, caught below, so the handler returns false.
			JSONObject jsobj = new JSONObject(getParameters());
			String sOperator = jsobj.getString("Operator");
			// Close is tested first, so a close payload needs only the Operator key.
			if (sOperator.equals(closeOperator)) {
				sView.clearClipPlane();
			} else if (jsobj.has("Axis1")) {
				sView.setMultiClipPlane(jsobj.getInt("Axis1"), jsobj.getInt("Axis2"), jsobj.getInt("Axis3"),
						(float) jsobj.getDouble("Offset1"), (float) jsobj.getDouble("Offset2"),
						(float) jsobj.getDouble("Offset3"), jsobj.getBoolean("Reverse"),
						jsobj.getBoolean("Enabled"), jsobj.getBoolean("Stencil"));
			} else {
				sView.setClipPlane(jsobj.getInt("Axis"), (float) jsobj.getDouble("Offset"),
						jsobj.getBoolean("Reverse"), jsobj.getBoolean("Enabled"), jsobj.getBoolean("Stencil"));
			}
			// Reached only when every key read was present and the view call returned.
			result = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 单剖面：参数依次对应 SView.setClipPlane 的剖切轴、偏移、反向、启用与剖面填充
	 */
	public static ShowSectionMacro createSection(SView sView, int axis, float offset, boolean reverse,
			boolean enabled, boolean stencil) {
		ShowSectionMacro macro = new ShowSectionMacro(sView);
		JSONObject jsobj = new JSONObject();
		try {
			jsobj.put("Operator", showOperator);
			jsobj.put("Axis", axis);
			// Offsets are stored as double and narrowed back to float in onHandler.
			jsobj.put("Offset", (double) offset);
			jsobj.put("Reverse", reverse);
			jsobj.put("Enabled", enabled);
			jsobj.put("Stencil", stencil);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		macro.setParameters(jsobj.toString());
		macro.setDescription(sectionMacroName);
		return macro;
	}

	/**
	 * 多剖面：参数依次对应 SView.setMultiClipPlane
	 */
	public static ShowSectionMacro createMultiSection(SView sView, int x, int y, int z, float xOffset, float yOffset,
			float zOffset, boolean reverse, boolean enabled, boolean stencil) {
		ShowSectionMacro macro = new ShowSectionMacro(sView);
		macro.setName(multiSectionMacroName);
		JSONObject jsobj = new JSONObject();
		try {
			jsobj.put("Operator", showOperator);
			jsobj.put("Axis1", x);
			jsobj.put("Axis2", y);
			jsobj.put("Axis3", z);
			jsobj.put("Offset1", (double) xOffset);
			jsobj.put("Offset2", (double) yOffset);
			jsobj.put("Offset3", (double) zOffset);
			jsobj.put("Reverse", reverse);
			jsobj.put("Enabled", enabled);
			jsobj.put("Stencil", stencil);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		macro.setParameters(jsobj.toString());
		// The description follows the macro name, so multi-section macros read "MSection".
		macro.setDescription(multiSectionMacroName);
		return macro;
	}

	/**
	 * 关闭剖切
	 */
	public static ShowSectionMacro createCloseSection(SView sView) {
		ShowSectionMacro macro = new ShowSectionMacro(sView);
		JSONObject jsobj = new JSONObject();
		try {
			jsobj.put("Operator", closeOperator);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		macro.setParameters(jsobj.toString());
		// Closing uses the single-section name and description, whichever kind of section was
		// open.
		macro.setDescription(sectionMacroName);
		return macro;
	}
}
