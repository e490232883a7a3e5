/*
 * Builds the base layer's macros and turns recorded JSON back into macros that can run. Each
 * macro's parameters are a flat JSON object, produced by build from key/value pairs and parsed
 * again by the nested onHandler methods, which act on the SView: camera, shapes, display mode,
 * explosion, gesture notes, measures and animation. The shape, gesture note, measure and animation
 * macros carry an Operator key that their handler switches on. Recording goes through the SView's
 * macros manager: isRecord asks whether it is on, and record hands a macro over. The nested
 * handlers return false on a missing target, an unknown operator or parameters that fail to parse.
 */
package ht.svbase.macro;

import ht.svbase.measure.Measure;
import ht.svbase.model.SModel;
import ht.svbase.model2d.Vector2;
import ht.svbase.natives.MeasureNatives;
import ht.svbase.natives.Natives;
import ht.svbase.natives.ViewNatives;
import ht.svbase.note.TextNote;
import ht.svbase.note.ThreeDGestureNote;
import ht.svbase.views.SView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宏工厂: builds the macros of the base layer and reads them back from their JSON
 * ({"SViewMacros":{"Name","Parameters","Description"}}, see Macro.toJSON). fromJSON knows the
 * names of the macros made here and returns null for any other name (ht/sview's MacroFactory2
 * then tries its own).
 * <p>
 * The create* methods return the macro for the caller to record; the add/edit/delete/update
 * methods and hideShowExchange/setWalkThrough record it themselves, when recording is on.
 */
public class MacroFactory {

    /**
     * Parameter keys shared by several nested macros: OPERATOR selects the action, SHAPE_ID the
     * model, VALUE a flag or number, NOTE_STR an XML body, and GUID a note or measure.
     */
    static final String OPERATOR = "Operator";
    static final String SHAPE_ID = "ShapeID";
    static final String VALUE = "Value";
    static final String NOTE_STR = "NoteStr";
    static final String GUID = "Guid";

    /**
     * Reads a macro from its JSON; null when the name is not one of the base layer's macros.
     */
    public static Macro fromJSON(SView sView, String strJson) throws JSONException {
        // Throws JSONException when the text is not a JSON object or lacks SViewMacros or Name, so
        // malformed input fails here instead of returning null.
        JSONObject macroJson = new JSONObject(strJson).getJSONObject(Macro.MACROS_KEY);
        String name = macroJson.getString(Macro.NAME_KEY);
        Macro macro = null;
        // Exact, case-sensitive match against the name each macro class sets in its constructor;
        // for the nested classes below that is their NAME constant.
        if (name.equals(ViewMacro.NAME)) {
            macro = new ViewMacro(sView);
        } else if (name.equals(TextNoteMacro.NAME)) {
            macro = new TextNoteMacro(sView);
        } else if (name.equals(VoiceNoteMacro.NAME)) {
            macro = new VoiceNoteMacro(sView);
        } else if (name.equals(WalkThroughMacro.NAME)) {
            macro = new WalkThroughMacro(sView);
        } else if (name.equals(CameraMacro.NAME)) {
            macro = new CameraMacro(sView);
        } else if (name.equals(ShapeMacro.NAME)) {
            macro = new ShapeMacro(sView);
        } else if (name.equals(DisplayModeMacro.NAME)) {
            macro = new DisplayModeMacro(sView);
        } else if (name.equals(ExplosionMacro.NAME)) {
            macro = new ExplosionMacro(sView);
        } else if (name.equals(GestureNoteMacro.NAME)) {
            macro = new GestureNoteMacro(sView);
        } else if (name.equals(MeasureMacro.NAME)) {
            macro = new MeasureMacro(sView);
        } else if (name.equals(AnimationMacro.NAME)) {
            macro = new AnimationMacro(sView);
        }
        if (macro != null) {
            // Parameters is required, and getString throws when it is missing; Description is
            // optional, and optString gives an empty string when it is absent.
            macro.setParameters(macroJson.getString(Macro.PARAMETERS_KEY));
            macro.setDescription(macroJson.optString(Macro.DESCRIPTION_KEY));
        }
        return macro;
    }

    /**
     * 摄像机: the camera state of the view.
     */
    public static Macro createCamera(SView sView) {
        // The native camera state string is stored whole under CameraState with an empty
        // description, and CameraMacro.onHandler passes it back unchanged.
        return build(new CameraMacro(sView), "", CameraMacro.CAMERA_STATE,
                ViewNatives.getCameraStates(sView.getNativeViewID()));
    }

    /**
     * 模型方位: the placement matrix of the shape.
     */
    public static Macro createSetShapeTransform(SView sView, int shapeID) {
        // getModelPlcMtx fills these 16 floats, a 4x4 matrix, in place. Each float is widened for
        // JSONArray.put(double), which throws on NaN or infinite values; the loop then stops, so
        // the array holds only the entries before that one.
        float[] matrix = new float[16];
        sView.getModelPlcMtx(String.valueOf(shapeID), matrix);
        JSONArray array = new JSONArray();
        try {
            for (float f : matrix) {
                array.put((double) f);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Gives parameters such as {"Operator":"SetTransform","ShapeID":id,"Matrix":[16 numbers]}
        // with an empty description.
        return build(new ShapeMacro(sView), "", OPERATOR, ShapeMacro.SET_TRANSFORM, SHAPE_ID,
                shapeID, ShapeMacro.MATRIX, array);
    }

    public static Macro createSelectedShape(SView sView, int shapeID) {
        // Selection macros carry only the operator and, except for UnSelectAll, the shape ID.
        return build(new ShapeMacro(sView), "", OPERATOR, ShapeMacro.SELECT, SHAPE_ID, shapeID);
    }

    public static Macro createUnSelectedShape(SView sView, int shapeID) {
        return build(new ShapeMacro(sView), "", OPERATOR, ShapeMacro.UNSELECT, SHAPE_ID, shapeID);
    }

    public static Macro createUnSelectedAll(SView sView) {
        return build(new ShapeMacro(sView), "", OPERATOR, ShapeMacro.UNSELECT_ALL);
    }

    /**
     * Only the model ID is stored; on replay ShapeMacro looks it up with getModel and fails if the
     * model no longer exists.
     */
    public static Macro createRestoreShape(SView sView, int modelID) {
        return build(new ShapeMacro(sView), "还原模型", OPERATOR, ShapeMacro.RESTORE, SHAPE_ID,
                modelID);
    }

    /**
     * 显示模式: the draw mode (SModelDrawMode) and the label of the switch that set it (may be null).
     */
    public static Macro createDisplayMode(SView sView, int mode, String status) {
        // Status goes through putOpt, so a null label leaves the key out; replay reads only Mode.
        return build(new DisplayModeMacro(sView), "切换显示模式", DisplayModeMacro.MODE, mode,
                DisplayModeMacro.STATUS, status);
    }

    public static Macro createPerpective(SView sView, int perspective) {
        return ViewMacro.create(sView, perspective);
    }

    public static Macro createPerpective(SView sView, int perspective, int index) {
        return ViewMacro.create(sView, perspective, index);
    }

    /**
     * 爆炸: direction index and strength as given to SView.setExplosive.
     */
    public static Macro createShowExplosition(SView sView, int direction, float strength) {
        // Strength is widened to double for JSON, and replay narrows it back to float.
        return build(new ExplosionMacro(sView), "爆炸视图", ExplosionMacro.DIRECTION, direction,
                ExplosionMacro.STRENGTH, (double) strength);
    }

    /**
     * Records that the visibility of every model was flipped.
     */
    public static void hideShowExchange(SView sView) {
        // Unlike the add, edit and delete methods below, this does not check isRecord; it hands
        // the macro to the manager's record either way.
        record(sView, build(new ShapeMacro(sView), "反转显隐", OPERATOR,
                ShapeMacro.HIDE_SHOW_EXCHANGE));
    }

    /**
     * Records a model shown or hidden (with its sub-models).
     */
    static void recordShapeVisible(SView sView, int shapeID, boolean visible) {
        // Value holds the new visibility; replay reads it with getBoolean and passes it to
        // setModelVisible.
        record(sView, build(new ShapeMacro(sView), visible ? "显示模型" : "隐藏模型", OPERATOR,
                ShapeMacro.VISIBLE, SHAPE_ID, shapeID, VALUE, visible));
    }

    public static void setWalkThrough(SView sView, boolean walkThroughState, String cameraState) {
        // WalkThroughMacro builds the macro; record drops it if the result is null.
        record(sView, WalkThroughMacro.setWalkThrough(sView, walkThroughState, cameraState));
    }

    public static void addTextNote(SView sView, TextNote textNote) {
        // Checking first means no macro is built, and the note is not read, while recording is
        // off.
        if (isRecord(sView)) {
            record(sView, TextNoteMacro.createAddNTextNote(sView, textNote));
        }
    }

    public static void editTextNote(SView sView, TextNote textNote) {
        if (isRecord(sView)) {
            record(sView, TextNoteMacro.createEditTextNote(sView, textNote));
        }
    }

    public static void deleteTextNote(SView sView, Measure textNote) {
        // Only TextNote instances are recorded; any other Measure passed here is ignored.
        if (isRecord(sView) && textNote instanceof TextNote) {
            record(sView, TextNoteMacro.createDeleteTextNote(sView, (TextNote) textNote));
        }
    }

    /**
     * Records a new 3D gesture note by its XML. fromDialog tells where it was drawn (true: the
     * gesture note dialog, false: the gesture view); replay is the same for both.
     */
    public static void addGestureNote(SView sView, ThreeDGestureNote note, boolean fromDialog) {
        if (isRecord(sView)) {
            // Stores the note's XML together with its GUID; the delete macro later identifies the
            // same note by GUID alone.
            record(sView, build(new GestureNoteMacro(sView), "添加手势批注", OPERATOR,
                    GestureNoteMacro.ADD, NOTE_STR, note.getXMLValue(), GUID, note.getGUID()));
        }
    }

    public static void deleteGestureNote(SView sView, Measure note) {
        if (isRecord(sView)) {
            record(sView, build(new GestureNoteMacro(sView), "删除手势批注", OPERATOR,
                    GestureNoteMacro.DELETE, GUID, note.getGUID()));
        }
    }

    /**
     * Records a new measure by its XML.
     */
    public static void addMeasureMacro(SView sView, Measure measure) {
        if (isRecord(sView)) {
            // The XML is read from the native measure by its ID in this view; replay rebuilds it
            // with CreateMeasureFromXML and reattaches the GUID.
            record(sView, build(new MeasureMacro(sView), "添加测量", OPERATOR, MeasureMacro.ADD,
                    NOTE_STR, MeasureNatives.GetMeasureXMLValue(measure.getID(),
                            sView.getNativeViewID()), GUID, measure.getGUID()));
        }
    }

    /**
     * Records a measure's label moved to pos.
     */
    public static void updateMeasureMacro(SView sView, Measure measure, Vector2 pos) {
        if (isRecord(sView)) {
            // The label position is stored as X and Y doubles, e.g. pos (12.5, 40) stores X 12.5
            // and Y 40; replay finds the measure by GUID and calls updateImagePos.
            record(sView, build(new MeasureMacro(sView), Macro.DIS_UPDATEMEASURE, OPERATOR,
                    MeasureMacro.UPDATE, GUID, measure.getGUID(), MeasureMacro.X, (double) pos.x,
                    MeasureMacro.Y, (double) pos.y));
        }
    }

    public static void deleteMeasureMacro(SView sView, Measure measure) {
        if (isRecord(sView)) {
            record(sView, build(new MeasureMacro(sView), "删除测量", OPERATOR,
                    MeasureMacro.DELETE, GUID, measure.getGUID()));
        }
    }

    static boolean isRecord(SView sView) {
        // False for a null view, so callers may pass null.
        return sView != null && sView.getMacrosManager().isRecord();
    }

    static void record(SView sView, Macro macro) {
        // A null view or null macro is dropped without error.
        if (sView != null && macro != null) {
            sView.getMacrosManager().record(macro);
        }
    }

    /**
     * Sets the macro's description and its parameters from key/value pairs (a null value leaves
     * the key out).
     */
    static Macro build(Macro macro, String description, Object... keyValues) {
        JSONObject json = new JSONObject();
        try {
            // Pairs are read two at a time, and a trailing key without a value is skipped by the i
            // + 1 bound. For example ("Operator","Select","ShapeID",7) gives
            // {"Operator":"Select","ShapeID":7}. Every key must be a String or the cast throws.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                json.putOpt((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Stored as text, so each onHandler reparses it with new JSONObject.
        macro.setParameters(json.toString());
        macro.setDescription(description);
        return macro;
    }

    /**
     * Camera state of the view (ViewNatives camera states JSON).
     */
    static class CameraMacro extends Macro {
        /**
         * The NAME values are the wire names fromJSON matches; changing one stops macros recorded
         * under the old name from being read.
         */
        static final String NAME = "Camera";
        static final String CAMERA_STATE = "CameraState";

        CameraMacro(SView sView) {
            super(sView);
            setName(NAME);
        }

        @Override
        public boolean onHandler() {
            try {
                JSONObject json = new JSONObject(getParameters());
                SView sView = getSView();
                // The recorded state goes back to the native view as it was stored, then refresh
                // redraws.
                ViewNatives.setCameraStates(json.getString(CAMERA_STATE), sView.getNativeViewID());
                sView.refresh();
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Operations on one model/shape, or on all of them.
     */
    static class ShapeMacro extends Macro {
        static final String NAME = "Shape";
        static final String SET_TRANSFORM = "SetTransform";
        static final String SELECT = "Select";
        static final String UNSELECT = "UnSelect";
        static final String UNSELECT_ALL = "UnSelectAll";
        static final String RESTORE = "Restore";
        static final String VISIBLE = "Visible";
        static final String HIDE_SHOW_EXCHANGE = "HideShowExchange";
        static final String MATRIX = "Matrix";

        ShapeMacro(SView sView) {
            super(sView);
            setName(NAME);
        }

        @Override
        public boolean onHandler() {
            SView sView = getSView();
            try {
                JSONObject json = new JSONObject(getParameters());
                String operator = json.getString(OPERATOR);
                // ShapeID is optional, since UnSelectAll and HideShowExchange do not store it; a
                // missing one reads as -1.
                int id = json.optInt(SHAPE_ID, -1);
                if (operator.equals(SET_TRANSFORM)) {
                    JSONArray array = json.getJSONArray(MATRIX);
                    // The length follows the recorded array rather than a fixed 16.
                    float[] matrix = new float[array.length()];
                    for (int i = 0; i < matrix.length; i++) {
                        matrix[i] = (float) array.getDouble(i);
                    }
                    sView.setModelPlcMtx(String.valueOf(id), matrix);
                } else if (operator.equals(SELECT)) {
                    sView.select(id);
                } else if (operator.equals(UNSELECT)) {
                    sView.unSelect(id);
                } else if (operator.equals(UNSELECT_ALL)) {
                    sView.getSelector().clear();
                } else if (operator.equals(RESTORE)) {
                    // Restore and Visible look the model up in the current model tree, so a model
                    // missing from it makes the macro return false.
                    SModel model = sView.getModel(id);
                    if (model == null) {
                        return false;
                    }
                    sView.restoreModel(model);
                } else if (operator.equals(VISIBLE)) {
                    SModel model = sView.getModel(id);
                    if (model == null) {
                        return false;
                    }
                    sView.setModelVisible(model, json.getBoolean(VALUE), true);
                } else if (operator.equals(HIDE_SHOW_EXCHANGE)) {
                    SModel root = sView.getRootModel();
                    if (root == null) {
                        return false;
                    }
                    // The recursion flips every node on its own, assemblies and their sub-models
                    // alike.
                    exchange(root);
                } else {
                    return false;
                }
                // Reached only after a handled operator; unknown operators and missing models
                // return false without a refresh.
                sView.refresh();
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

        private static void exchange(SModel model) {
            model.setVisible(!model.isVisible(), false);
            if (model.isAssemby()) {
                for (SModel subModel : model.getSubModels()) {
                    exchange(subModel);
                }
            }
        }
    }

    static class DisplayModeMacro extends Macro {
        static final String NAME = "DisplayMode";
        static final String MODE = "Mode";
        static final String STATUS = "Status";

        DisplayModeMacro(SView sView) {
            super(sView);
            setName(NAME);
        }

        @Override
        public boolean onHandler() {
            try {
                JSONObject json = new JSONObject(getParameters());
                // Only Mode is read; Status plays no part in replay.
                getSView().setDrawMode(json.getInt(MODE));
                getSView().refresh();
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    static class ExplosionMacro extends Macro {
        static final String NAME = "Explosion";
        static final String DIRECTION = "Direction";
        static final String STRENGTH = "Strength";

        ExplosionMacro(SView sView) {
            super(sView);
            setName(NAME);
        }

        @Override
        public boolean onHandler() {
            try {
                JSONObject json = new JSONObject(getParameters());
                // Direction and Strength are both required; this handler returns without calling
                // refresh.
                getSView().setExplosive(json.getInt(DIRECTION), (float) json.getDouble(STRENGTH));
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    static class GestureNoteMacro extends Macro {
        static final String NAME = "GestureNote";
        static final String ADD = "Add";
        static final String DELETE = "Delete";

        GestureNoteMacro(SView sView) {
            super(sView);
            setName(NAME);
        }

        @Override
        public boolean onHandler() {
            SView sView = getSView();
            try {
                JSONObject json = new JSONObject(getParameters());
                String operator = json.getString(OPERATOR);
                if (operator.equals(ADD)) {
                    // A note that cannot be built from the stored XML makes the macro return
                    // false.
                    ThreeDGestureNote note = ThreeDGestureNote.createFromXml(json.optString(NOTE_STR), sView);
                    if (note == null) {
                        return false;
                    }
                    sView.getMeasureManager().add(note);
                } else if (operator.equals(DELETE)) {
                    // Returns the manager's result directly and skips the refresh.
                    return sView.getMeasureManager().removeMeasureByGUID(json.optString(GUID));
                } else {
                    return false;
                }
                sView.refresh();
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    static class MeasureMacro extends Macro {
        static final String NAME = "Measure";
        static final String ADD = "Add";
        static final String UPDATE = "Update";
        static final String DELETE = "Delete";
        static final String X = "X";
        static final String Y = "Y";

        MeasureMacro(SView sView) {
            super(sView);
            setName(NAME);
        }

        @Override
        public boolean onHandler() {
            SView sView = getSView();
            try {
                JSONObject json = new JSONObject(getParameters());
                String operator = json.getString(OPERATOR);
                if (operator.equals(ADD)) {
                    // The native ID is checked with nativeIDValid before a Java Measure wraps it.
                    int id = MeasureNatives.CreateMeasureFromXML(json.optString(NOTE_STR),
                            sView.getNativeViewID());
                    if (!Natives.nativeIDValid(id)) {
                        return false;
                    }
                    Measure measure = new Measure();
                    measure.setsView(sView);
                    measure.InitNative(id);
                    // optString with a null default leaves the GUID null, not empty, when the key
                    // is missing.
                    measure.setGUID(json.optString(GUID, null));
                    sView.getMeasureManager().add(measure);
                } else if (operator.equals(UPDATE)) {
                    Measure measure = sView.getMeasureManager().getMeasureByGUID(json.optString(GUID));
                    if (measure == null) {
                        return false;
                    }
                    // X and Y are required and narrowed to float.
                    measure.updateImagePos(new Vector2((float) json.getDouble(X), (float) json.getDouble(Y)));
                } else if (operator.equals(DELETE)) {
                    // Like GestureNoteMacro, delete returns the manager's result without
                    // refreshing.
                    return sView.getMeasureManager().removeMeasureByGUID(json.optString(GUID));
                } else {
                    return false;
                }
                sView.refresh();
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Animation playback (recorded through SMacrosRecorder).
     */
    static class AnimationMacro extends Macro {
        static final String NAME = "Animation";
        static final String PLAY = "Play";
        static final String SET_PERCENT = "SetPercent";
        static final String SINGLE_STEP = "SingleStep";
        static final String SPEED = "Speed";
        static final String CAMERA = "Camera";
        static final String LOOP = "Loop";
        static final String PERCENT = "Percent";
        static final String PAUSE = "Pause";
        static final String STOP = "Stop";

        AnimationMacro(SView sView) {
            super(sView);
            setName(NAME);
        }

        @Override
        public boolean onHandler() {
            SView sView = getSView();
            try {
                JSONObject json = new JSONObject(getParameters());
                String operator = json.getString(OPERATOR);
                if (operator.equals(PLAY)) {
                    // Play sets the whole player state from one macro: the percent first, then
                    // resume, then speed, loop, single step and camera, each a required key.
                    sView.getAnimationPlayer().setPercent((float) json.getDouble(PERCENT));
                    sView.getAnimationPlayer().resume();
                    sView.getAnimationPlayer().setSpeed((float) json.getDouble(SPEED), true);
                    sView.getAnimationPlayer().setLoop(json.getBoolean(LOOP), true);
                    sView.getAnimationPlayer().setStep(json.getBoolean(SINGLE_STEP), true);
                    sView.getAnimationPlayer().setAutoWalkCamera(json.getBoolean(CAMERA), true);
                } else if (operator.equals(PAUSE)) {
                    sView.getAnimationPlayer().pause();
                } else if (operator.equals(STOP)) {
                    // Stop also restores the view after stopping the player.
                    sView.getAnimationPlayer().stopPlayer();
                    sView.restoreView();
                } else if (operator.equals(SET_PERCENT)) {
                    sView.getAnimationPlayer().setPercent((float) json.getDouble(PERCENT));
                } else if (operator.equals(SINGLE_STEP)) {
                    sView.getAnimationPlayer().setStep(json.getBoolean(VALUE), true);
                } else if (operator.equals(SPEED)) {
                    sView.getAnimationPlayer().setSpeed((float) json.getDouble(VALUE), true);
                } else if (operator.equals(CAMERA)) {
                    // Camera updates both the stored view parameter and the running player.
                    sView.getParameters().setUseCameraWhenPlayAnimate(json.getBoolean(VALUE));
                    sView.getAnimationPlayer().setAutoWalkCamera(json.getBoolean(VALUE), true);
                } else if (operator.equals(LOOP)) {
                    sView.getAnimationPlayer().setLoop(json.getBoolean(VALUE), true);
                } else {
                    return false;
                }
                // Each animation operator returns true without calling refresh.
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }
    }
}
