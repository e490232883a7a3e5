/*
 * Callback run by DesignPanel.exitDesign before the design state is cleared.
 */
package ht.sview.design;

public interface ExitListener {
	public void onExit();
}
