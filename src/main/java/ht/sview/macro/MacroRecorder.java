/*
 * Static helpers used while a collaborative session records. Each one first checks that the view's
 * MacrosManager exists and is recording. If so, it builds a macro through MacroFactory2, FileMacro
 * or MarkMacro and passes it to record; otherwise it does nothing. The view itself must be
 * non-null, because getMacrosManager is called on it first.
 */
package ht.sview.macro;

import android.net.Uri;

import ht.svbase.macro.Macro;
import ht.svbase.macro.MacrosManager;
import ht.svbase.util.FileHelper;
import ht.svbase.views.SView;

import java.io.File;

/**
 * 协同
 */
public class MacroRecorder {
    public static void recordViewState(SView sView, int axis, float offset, boolean reverse, boolean enabled, boolean stencil) {

        MacrosManager macrosManager = sView.getMacrosManager();
        if (macrosManager != null && macrosManager.isRecord()) {
            Macro cmdMacro = MacroFactory2.createViewStateMacro(sView, axis, offset, reverse, enabled, stencil);
            macrosManager.record(cmdMacro);
        }
    }

    public static void recordViewPosition(SView sView, int x, int y, int z, float xOffset, float yOffset, float zOffset, boolean reverse, boolean enabled, boolean stencil) {
        MacrosManager macrosManager = sView.getMacrosManager();
        if (macrosManager != null && macrosManager.isRecord()) {
            Macro cmdMacro = MacroFactory2.createViewPositionMacro(sView, x, y, z, xOffset, yOffset, zOffset, reverse, enabled, stencil);
            macrosManager.record(cmdMacro);
        }
    }

    public static void recordFileOpen(SView sView, Uri uri) {
        MacrosManager macrosManager = sView.getMacrosManager();
        if (macrosManager != null && macrosManager.isRecord()) {
            // The URI string is re-encoded with FileHelper.encodeUnRecognChar before its path is
            // taken. FileMacro then reads that file to compute the MD5 sent with the open command.
            uri = Uri.parse(FileHelper.encodeUnRecognChar(uri.toString()));
            FileMacro fileMacro = FileMacro.createOpenFile(sView, new File(uri.getPath()));
            macrosManager.record(fileMacro);
        }
    }

    /**
     * This is the only helper that reports back: it returns record's result, or false when nothing
     * is recording.
     */
    public static boolean recordHideMarkByName(SView sView, String uuid) {
        System.out.println(System.currentTimeMillis() + "startTime");
        MacrosManager macrosManager = sView.getMacrosManager();
        if (macrosManager != null && macrosManager.isRecord()) {
            Macro cmdMacro = MarkMacro.createHideMarkByName(sView, uuid);
            return macrosManager.record(cmdMacro);
        }
        return false;
    }

    public static void recordAddMark(SView sView, String androidID, String uuid) {
        MacrosManager macrosManager = sView.getMacrosManager();
        if (macrosManager != null && macrosManager.isRecord()) {
            Macro cmdMacro = MarkMacro.createAddMark(sView, androidID, uuid);
            macrosManager.record(cmdMacro);
        }
    }

    public static void recordHideMark(SView sView, String uuid) {
        MacrosManager macrosManager = sView.getMacrosManager();
        if (macrosManager != null && macrosManager.isRecord()) {
            Macro cmdMacro = MarkMacro.createHideMark(sView, uuid);
            macrosManager.record(cmdMacro);
        }
    }

    /**
     * The argument order differs from the factory's: center comes first here, while createMoveMark
     * takes uuid, androidID, then center.
     */
    public static void recordMoveMark(SView sView, String center, String uuid, String androidID) {
        MacrosManager macrosManager = sView.getMacrosManager();
        if (macrosManager != null && macrosManager.isRecord()) {
            Macro cmdMacro = MarkMacro.createMoveMark(sView, uuid, androidID, center);
            macrosManager.record(cmdMacro);
        }
    }

}
