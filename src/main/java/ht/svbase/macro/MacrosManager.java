package ht.svbase.macro;

import ht.svbase.views.SView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 宏管理器: while recording is on, every recorded macro is kept in the macro list and handed to
 * the record listener. A macro executed here (e.g. one received from a conference) runs with
 * recording off, so replaying it does not record it again.
 */
public class MacrosManager {

    /**
     * Gets each macro as it is recorded.
     */
    public interface ReCordListener {
        void process(MacrosManager manager, Macro macro);
    }

    private SView sView;
    private volatile boolean isRecord = false;
    private ReCordListener reCordListener;
    private final List<Macro> macrosList = Collections.synchronizedList(new ArrayList<Macro>());

    public MacrosManager(SView sView) {
        this.sView = sView;
    }

    public boolean isRecord() {
        return isRecord;
    }

    public void setRecord(boolean isRecord) {
        this.isRecord = isRecord;
    }

    public void setReCordListener(ReCordListener listener) {
        this.reCordListener = listener;
    }

    /**
     * Keeps the macro when recording is on.
     *
     * @return false when it was not kept (recording off, or no macro)
     */
    public boolean record(Macro macro) {
        if (!isRecord || macro == null) {
            return false;
        }
        // The macro is added before the listener runs, so a listener reading getMacrosList already
        // finds it there.
        macrosList.add(macro);
        // Read once into a local so an exit() on another thread between the check and the call
        // cannot leave a null to call.
        ReCordListener listener = reCordListener;
        if (listener != null) {
            listener.process(this, macro);
        }
        return true;
    }

    /**
     * Carries out the macro with recording off, then restores the recording state.
     */
    public boolean execute(Macro macro) {
        if (macro == null) {
            return false;
        }
        boolean wasRecord = isRecord;
        // While the macro runs, any record() call it causes returns false, so replaying a macro
        // never records it again.
        isRecord = false;
        try {
            return macro.onHandler();
        } finally {
            // Restored in finally so recording comes back even when onHandler throws.
            isRecord = wasRecord;
        }
    }

    /**
     * The recorded macros (a synchronized list).
     */
    public List<Macro> getMacrosList() {
        return macrosList;
    }

    public void clear() {
        macrosList.clear();
    }

    /**
     * Stops recording and forgets the recorded macros and the listener.
     */
    public void exit() {
        isRecord = false;
        reCordListener = null;
        clear();
    }
}
