/*
 * Keeps all of MeasureCommand's behavior, so its measure type stays MEASURE_NONE.
 */
package ht.sview.measure;

import ht.sview.frame.SViewFrame;

public class MeasureSelectCommand extends MeasureCommand {

	public MeasureSelectCommand(SViewFrame frame) {
		super(frame);

	}

}
