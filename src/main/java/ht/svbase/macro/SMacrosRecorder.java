/*
 * Turns user operations on views, shapes and animation into macros, but only while MacroFactory
 * reports recording on for the given view, so nothing is built otherwise. The view methods build a
 * ViewMacro and pass it to MacroFactory.record. Shape visibility goes through
 * MacroFactory.recordShapeVisible. Every animation method funnels through animation, which wraps a
 * description and key/value settings in a new AnimationMacro.
 */
package ht.svbase.macro;

import ht.svbase.views.SView;

/**
 * 宏录制: records the user's view, model and animation operations, when recording is on, as
 * macros (see MacroFactory).
 */
public class SMacrosRecorder {

    public static void restoreMacro(SView sView) {
        if (MacroFactory.isRecord(sView)) {
            MacroFactory.record(sView, ViewMacro.createRestoreView(sView));
        }
    }

    public static void createModelView(SView sView, int id, String name) {
        if (MacroFactory.isRecord(sView)) {
            MacroFactory.record(sView, ViewMacro.createModelView(sView, id, name));
        }
    }

    public static void deleteModelView(SView sView, int id) {
        if (MacroFactory.isRecord(sView)) {
            MacroFactory.record(sView, ViewMacro.deleteModelView(sView, id));
        }
    }

    public static void renameModelView(SView sView, int id, String name) {
        if (MacroFactory.isRecord(sView)) {
            MacroFactory.record(sView, ViewMacro.renameModelView(sView, id, name));
        }
    }

    public static void changeModelView(SView sView, int id) {
        if (MacroFactory.isRecord(sView)) {
            MacroFactory.record(sView, ViewMacro.changeModelView(sView, id));
        }
    }

    /**
     * A model shown (visible) or hidden.
     */
    public static void HideSelectShape(SView sView, int shapeID, boolean visible) {
        // Unlike the view methods, no macro is built here; the shape id and visibility go to
        // MacroFactory.recordShapeVisible as they are.
        if (MacroFactory.isRecord(sView)) {
            MacroFactory.recordShapeVisible(sView, shapeID, visible);
        }
    }

    /**
     * Playback started with these settings.
     */
    public static void playAnimationMacro(SView sView, String operator, float speed, float percent,
            boolean autoWalkCamera, boolean loop, boolean step) {
        // Each setting is passed as a key followed by its value; speed and percent are widened
        // from float to double.
        animation(sView, "播放动画", MacroFactory.OPERATOR, operator, MacroFactory.AnimationMacro.SPEED,
                (double) speed, MacroFactory.AnimationMacro.PERCENT, (double) percent,
                MacroFactory.AnimationMacro.CAMERA, autoWalkCamera, MacroFactory.AnimationMacro.LOOP,
                loop, MacroFactory.AnimationMacro.SINGLE_STEP, step);
    }

    /**
     * operator: "Pause" or "Stop".
     */
    public static void stopAnimationMacro(SView sView, String operator) {
        // Only an operator equal to PAUSE gets the pause description; any other value, including
        // null, gets the stop description, and the operator itself is passed on unchanged.
        animation(sView, MacroFactory.AnimationMacro.PAUSE.equals(operator) ? "暂停动画" : "停止动画",
                MacroFactory.OPERATOR, operator);
    }

    public static void animationSetPlayPercent(SView sView, int percent) {
        // This passes an empty description and keeps the percent as an int.
        animation(sView, "", MacroFactory.OPERATOR, MacroFactory.AnimationMacro.SET_PERCENT,
                MacroFactory.AnimationMacro.PERCENT, percent);
    }

    public static void animationSingleStep(SView sView, boolean value) {
        animation(sView, "设置动画单步", MacroFactory.OPERATOR, MacroFactory.AnimationMacro.SINGLE_STEP,
                MacroFactory.VALUE, value);
    }

    public static void animationPlaySpeed(SView sView, float value) {
        animation(sView, "设置动画速度", MacroFactory.OPERATOR, MacroFactory.AnimationMacro.SPEED,
                MacroFactory.VALUE, (double) value);
    }

    public static void animationPlayCamera(SView sView, boolean value) {
        animation(sView, "设置动画相机", MacroFactory.OPERATOR, MacroFactory.AnimationMacro.CAMERA,
                MacroFactory.VALUE, value);
    }

    public static void animationLoop(SView sView, boolean value) {
        animation(sView, "设置动画循环", MacroFactory.OPERATOR, MacroFactory.AnimationMacro.LOOP,
                MacroFactory.VALUE, value);
    }

    /**
     * The recording check comes before building, so no AnimationMacro is created while recording
     * is off; keyValues is handed to MacroFactory.build in the order the caller gave.
     */
    private static void animation(SView sView, String description, Object... keyValues) {
        if (MacroFactory.isRecord(sView)) {
            MacroFactory.record(sView, MacroFactory.build(new MacroFactory.AnimationMacro(sView),
                    description, keyValues));
        }
    }
}
