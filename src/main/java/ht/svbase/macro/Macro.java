package ht.svbase.macro;

import ht.svbase.views.SView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宏: one recorded user operation on an SView. Its name says which kind of macro handles it, its
 * parameters (a JSON string) say what to do, and its description is the text shown to the other
 * members of a conference. It travels as {"SViewMacros":{"Name","Parameters","Description"}}
 * (toJSON; read back by MacroFactory.fromJSON).
 */
public abstract class Macro {
    /**
     * Descriptions shown to the other conference members. They travel inside each macro, so a
     * changed text only affects macros recorded after the change.
     */
    public static final String DIS_VIEW = "切换视角";
    public static final String DIS_RESTORE = "还原视图";
    public static final String DIS_CHANGEVIEW = "切换视图";
    public static final String DIS_CREATEVIEW = "新建视图";
    public static final String DIS_DELETEVIEW = "删除视图";
    public static final String DIS_RENAME = "重命名视图";
    public static final String DIS_ADDTEXTNOTE = "添加文本批注";
    public static final String DIS_DELETETEXTNOTE = "删除文本批注";
    public static final String DIS_UPDATEMEASURE = "修改批注";
    public static final String DIS_ADDVOCIENOTE = "添加语音批注";
    public static final String DIS_DELETEVOCIENOTE = "删除语音批注";
    public static final String DIS_WALKTHROUGH = "进入漫游";
    public static final String DIS_WALKTHROUGHCANCEL = "退出漫游";

    /**
     * These keys are the stored format read back by MacroFactory.fromJSON; renaming one breaks
     * reading macros recorded before.
     */
    public static final String MACROS_KEY = "SViewMacros";
    public static final String NAME_KEY = "Name";
    public static final String PARAMETERS_KEY = "Parameters";
    public static final String DESCRIPTION_KEY = "Description";

    private SView sView;
    /**
     * Empty rather than null, so toJSON writes all three keys; org.json drops a key whose value is
     * null.
     */
    private String name = "";
    private String parameters = "";
    private String description = "";

    public Macro(SView sView) {
        this.sView = sView;
    }

    /**
     * 执行宏
     *
     * @return true when the macro was carried out
     */
    public abstract boolean onHandler();

    public SView getSView() {
        return sView;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParameters() {
        return parameters;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * {"SViewMacros":{"Name":..,"Parameters":..,"Description":..}}
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            JSONObject macro = new JSONObject();
            macro.put(NAME_KEY, name);
            macro.put(PARAMETERS_KEY, parameters);
            macro.put(DESCRIPTION_KEY, description);
            json.put(MACROS_KEY, macro);
        } catch (JSONException e) {
            // With constant keys and String values the puts do not throw.
            e.printStackTrace();
        }
        return json;
    }
}
