/*
 * Round-trips macros through their JSON text: a MacroFactory create method builds a macro, toJSON
 * turns it into a string, and fromJSON rebuilds it on the same SView. The envelope is an object
 * under SViewMacros with Name, Description and Parameters, where Parameters is itself JSON text.
 * Tests check the rebuilt class, name and parameters, and that an unknown name gives null.
 */
package ht.svbase.macro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ht.svbase.views.SView;

/**
 * The conference sync sends macro.toJSON() as text and rebuilds it with MacroFactory.fromJSON.
 */
@RunWith(RobolectricTestRunner.class)
public class MacroFactoryTest {

    private SView sView;

    @Before
    public void setUp() {
        // A set-up activity gives the SView its context; each test gets its own view.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        sView = new SView(activity);
    }

    @Test
    public void viewMacroSurvivesTheJsonRoundTrip() throws Exception {
        // Perspective macro for view type 3; its parameters carry the SET_VIEW operator and that
        // type.
        Macro sent = MacroFactory.createPerpective(sView, 3);
        String text = sent.toJSON().toString();

        Macro received = MacroFactory.fromJSON(sView, text);

        assertTrue(received instanceof ViewMacro);
        assertEquals(sent.getName(), received.getName());
        assertEquals(sent.getDescription(), received.getDescription());
        // Parameters is a string, so it is parsed again to read its fields.
        JSONObject params = new JSONObject(received.getParameters());
        assertEquals(ViewMacro.SET_VIEW, params.getString(ViewMacro.OPERATOR));
        assertEquals(3, params.getInt(ViewMacro.VIEW_TYPE));
    }

    @Test
    public void jsonHasTheSViewMacrosEnvelopeMacroFactory2Reads() throws Exception {
        Macro macro = MacroFactory.createShowExplosition(sView, 2, 80f);

        // Reads the raw envelope to check the field names themselves, not only what fromJSON
        // rebuilds.
        JSONObject envelope = new JSONObject(macro.toJSON().toString()).getJSONObject("SViewMacros");

        assertEquals("Explosion", envelope.getString("Name"));
        JSONObject params = new JSONObject(envelope.getString("Parameters"));
        assertEquals(2, params.getInt("Direction"));
        // The 80f strength is read back as the double 80.0 with no tolerance.
        assertEquals(80.0, params.getDouble("Strength"), 0.0);
        // The description is generated, so only that it is not empty is checked.
        assertTrue(envelope.getString("Description").length() > 0);
    }

    @Test
    public void cameraMacroIsNamedCameraSoTheConferenceKeepsOnlyTheLast() throws Exception {
        Macro macro = MacroFactory.createCamera(sView);

        Macro received = MacroFactory.fromJSON(sView, macro.toJSON().toString());

        assertEquals("Camera", received.getName());
        // Parameters are compared as strings, so their field order must survive too.
        assertEquals(macro.getParameters(), received.getParameters());
    }

    @Test
    public void unknownNameGivesNullForMacroFactory2() throws Exception {
        // A well-formed envelope whose name, Mark, maps to no macro class in fromJSON.
        String text = "{\"SViewMacros\":{\"Name\":\"Mark\",\"Parameters\":\"{}\",\"Description\":\"\"}}";

        assertNull(MacroFactory.fromJSON(sView, text));
    }

    @Test
    public void shapeMacrosOfEveryKindAreReadBack() throws Exception {
        // Five shape and display macros, using shape 7 where one is taken; createDisplayMode gets
        // null as its last argument.
        Macro[] macros = {MacroFactory.createSelectedShape(sView, 7),
                MacroFactory.createUnSelectedShape(sView, 7), MacroFactory.createUnSelectedAll(sView),
                MacroFactory.createRestoreShape(sView, 7), MacroFactory.createDisplayMode(sView, 1, null)};
        for (Macro macro : macros) {
            Macro received = MacroFactory.fromJSON(sView, macro.toJSON().toString());
            // The macro name is the failure message, so a kind that fromJSON returns null for is
            // named.
            assertNotNull(macro.getName(), received);
            // Same class and same parameter text as the macro that was sent.
            assertEquals(macro.getClass(), received.getClass());
            assertEquals(macro.getParameters(), received.getParameters());
        }
    }
}
