/*
 * Receives perspective and page index when a SetView macro with an index other than -1 replays.
 */
package ht.svbase.macro;

/**
 * ViewMacroListener
 */
public interface ViewMacroListener {
    public void onSetView(int perspective, int index);
}
