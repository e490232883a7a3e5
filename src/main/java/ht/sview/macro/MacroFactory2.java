/*
 * Rebuilds macros from JSON: it tries the base MacroFactory first and falls back to name matching
 * for this package's macro types. It also wraps the ShowSectionMacro factories with a null-view
 * check.
 */
package ht.sview.macro;

import ht.svbase.macro.Macro;
import ht.svbase.macro.MacroFactory;
import ht.svbase.views.SView;

import org.json.JSONException;
import org.json.JSONObject;

public class MacroFactory2 {

    public MacroFactory2() {

    }

    /**
     * The fallback expects input such as
     * {"SViewMacros":{"Name":"File","Parameters":"...","Description":"..."}}, which becomes a
     * FileMacro carrying those strings. An unknown name returns null, and a missing key throws
     * JSONException.
     */
    public static Macro createMacroFromJson(SView sView, String strJson) throws JSONException {
        Macro macro = MacroFactory.fromJSON(sView, strJson);
        JSONObject jsobj = new JSONObject(strJson);
        if (macro == null) {
            JSONObject jsobjmacro = jsobj.getJSONObject("SViewMacros");
            String name = jsobjmacro.getString("Name");
            if (name.equals(FileMacro.fileMacroName)) {
                macro = new FileMacro(sView);
            } else if (name.equals(SceneMacro.sceneMacroName)) {
                macro = new SceneMacro(sView);
            } else if (name.equals("Section") || name.equals("MSection")) {
                macro = new ShowSectionMacro(sView);
            } else if (name.equals(MarkMacro.markName)) {
                macro = new MarkMacro(sView);
            }
            if (macro != null) {
                macro.setParameters(jsobjmacro.getString("Parameters"));
                macro.setDescription(jsobjmacro.getString("Description"));
            }
        }
        return macro;
    }

    /**
     * Each of these three factories returns null when the view is null.
     */
    public static Macro createViewStateMacro(SView sView, int axis, float offset, boolean reverse, boolean enabled, boolean stencil) {
        return sView != null ? ShowSectionMacro.createSection(sView, axis, offset, reverse, enabled, stencil) : null;
    }

    public static Macro createViewPositionMacro(SView sView, int x, int y, int z, float xOffset, float yOffset, float zOffset, boolean reverse, boolean enabled, boolean stencil) {
        return sView != null ? ShowSectionMacro.createMultiSection(sView, x, y, z, xOffset, yOffset, zOffset, reverse, enabled, stencil) : null;
    }

    public static Macro createDefaultMacro(SView sView) {
        return sView != null ? ShowSectionMacro.createCloseSection(sView) : null;
    }
}
