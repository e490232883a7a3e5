/*
 * Holds one process-wide mode value; reset puts it back to 0.
 */
package ht.sview.measure;

/**
 * 测量/批注的当前模式；批注面板关闭时复位
 */
public class MeasureSettings {
	private static int mode = 0;

	public static void setMode(int mode) {
		MeasureSettings.mode = mode;
	}

	public static void reset() {
		mode = 0;
	}
}
