package ht.sview.dialog;

/**
 * 测量面板的复位标记，由 MeasureDialog 在取得测距面板时清除
 */
public class MeasureFlags {
	/**
	 * Static, so a single pending reset is shared process-wide; it starts false.
	 */
	public static boolean resetPending = false;
}
