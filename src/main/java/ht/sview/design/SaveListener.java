/*
 * Receives the process XML that DesignPanel builds when save is pressed.
 */
package ht.sview.design;

public interface  SaveListener{
	public void onSave(String string);
}
