/*
 * Measure command that adds nothing; its constructor only passes the frame up.
 */
package ht.sview.measure;

import ht.sview.frame.SViewFrame;

public class SimpleMeasureTool extends MeasureCommand {

	public SimpleMeasureTool(SViewFrame frame) {
		super(frame);
	}

}
