/*
 * Holds a single process-wide static switch that stays off until other code sets it.
 */
package ht.sview.dialog;

/**
 * 全局开关：为真时测量面板复位后直接进入外形属性测量
 */
public class GlobalFlags {
	public static boolean overallPropertyMode = false;
}
