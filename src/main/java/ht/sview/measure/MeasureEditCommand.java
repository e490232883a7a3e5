/*
 * Keeps all of MeasureCommand's behavior, so its measure type stays MEASURE_NONE.
 */
package ht.sview.measure;

import ht.sview.frame.SViewFrame;

public class MeasureEditCommand extends MeasureCommand {

	public MeasureEditCommand(SViewFrame frame) {
		super(frame);
	
	}

}
