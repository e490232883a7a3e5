/*
 * Tests MacrosManager without Android: setRecord gates recording, and recorded macros go to a list
 * and to a ReCordListener, while execute replays a macro. EchoMacro records a new macro from
 * inside onHandler, which shows whether a replayed macro's effects get recorded.
 */
package ht.svbase.macro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Recording the user's operations and replaying received ones (conference sync).
 */
public class MacrosManagerTest {

    /** A macro whose handling records another macro, as replayed view operations do. */
    private static class EchoMacro extends Macro {
        final MacrosManager manager;
        boolean handled;

        EchoMacro(MacrosManager manager) {
            // Built with null; EchoMacro works only through the manager.
            super(null);
            this.manager = manager;
            setName("Echo");
        }

        @Override
        public boolean onHandler() {
            handled = true;
            // Records a fresh EchoMacro through the manager, as a replayed view operation records
            // itself.
            manager.record(new EchoMacro(manager));
            return true;
        }
    }

    @Test
    public void recordsOnlyWhileRecordingAndTellsTheListener() {
        MacrosManager manager = new MacrosManager(null);
        final List<Macro> heard = new ArrayList<Macro>();
        manager.setReCordListener(new MacrosManager.ReCordListener() {
            @Override
            public void process(MacrosManager m, Macro macro) {
                heard.add(macro);
            }
        });
        Macro before = new EchoMacro(manager);
        // With recording off, record returns false and keeps nothing.
        assertFalse(manager.record(before));

        manager.setRecord(true);
        Macro during = new EchoMacro(manager);
        assertTrue(manager.record(during));

        // Only the macro recorded while on is listed, not the earlier one.
        assertEquals(1, manager.getMacrosList().size());
        assertSame(during, manager.getMacrosList().get(0));
        // The listener hears each recorded macro once, as the same instance.
        assertEquals(1, heard.size());
        assertSame(during, heard.get(0));
    }

    @Test
    public void executingAReceivedMacroDoesNotRecordItsEffects() {
        MacrosManager manager = new MacrosManager(null);
        manager.setRecord(true);
        EchoMacro received = new EchoMacro(manager);

        // execute runs onHandler, whose nested record call is not kept, so the list stays empty.
        assertTrue(manager.execute(received));

        assertTrue(received.handled);
        assertTrue(manager.getMacrosList().isEmpty());
        // Recording is still on after the replay, so it is only held back during execute.
        assertTrue(manager.isRecord());
    }

    @Test
    public void exitStopsRecordingAndForgetsTheMacros() {
        MacrosManager manager = new MacrosManager(null);
        manager.setRecord(true);
        manager.record(new EchoMacro(manager));

        // exit turns recording off and clears the list, so a later record returns false.
        manager.exit();

        assertFalse(manager.isRecord());
        assertTrue(manager.getMacrosList().isEmpty());
        assertFalse(manager.record(new EchoMacro(manager)));
    }
}
