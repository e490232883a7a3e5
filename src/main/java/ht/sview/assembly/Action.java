package ht.sview.assembly;

/**
 * One operation that runs through perform.
 */
public interface Action {

	/**
	 * Execute the specific operation.
	 */
	void perform();
}
