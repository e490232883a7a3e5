/*
 * Small 2D helpers for distances and directions between points; offsetPoint steps a given distance
 * from p1 toward p2 using angleBetween.
 */
package ht.sview.util;

import android.graphics.Point;

public class GeometryUtil {

	public static int distance(float x1, float y1, float x2, float y2) {
		return (int) Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
	}

	/**
	 * 计算在直线上某点offset距离的点位置
	 */
	public static Point offsetPoint(final Point p1, final Point p2, int offset) {
		// For p1 (0,0), p2 (3,4) and offset 10, theta is acos(0.6), so cos is 0.6 and sin is 0.8,
		// giving (6,8); each component is truncated toward zero.
		float theta = angleBetween(p1, p2);
		int offsetX = (int) (offset * Math.cos(theta));
		int offsetY = (int) (offset * Math.sin(theta));

		return new Point(p1.x + offsetX, p1.y + offsetY);
	}

	// 求两点之间的线角度
	public static float angleBetween(final Point pt1, final Point pt2) {
		float c = pt2.x - pt1.x;
		float d = pt2.y - pt1.y;

		float r = (float) Math.sqrt(c * c + d * d);
		float a = (float) Math.acos(c / r);
		// acos alone covers only 0..π, so the sign comes from the y order, giving a result in [-π,
		// π].
		if (pt2.y < pt1.y) {
			a = -1 * a;
		} else {
			a = 1 * a;
		}
		return a;
	}
}
