/*
 * Converts colors between int values and "#RRGGBB"-style hex text. toHex formats three channels,
 * and getHex looks up one of five preset colors by index. The two changeColor overloads convert
 * with the red and blue bytes swapped.
 */
package com.prirozo.conference.util;

import com.prirozo.conference.domain.RGBBean;

public class ColorUtil {
	public static RGBBean[] rgbList;

	/**获取白板颜色*/
	public static String getHex(int bmpId) {
		if (rgbList == null) {
			rgbList = new RGBBean[] { new RGBBean(104, 154, 198),
					new RGBBean(100, 154, 99), new RGBBean(255, 101, 154),
					new RGBBean(206, 100, 203), new RGBBean(255, 152, 0) };
		}
		System.out.println("bmpid :" + bmpId);
		// bmpId must be 0 to 4. For example, 0 gives (104,154,198) and "#689AC6", while 5 throws
		// ArrayIndexOutOfBoundsException.
		RGBBean rgb = rgbList[bmpId];
		return toHex(rgb.getR(), rgb.getG(), rgb.getB());
	}

	/**将rgb值转换成16进制的值*/
	public static String toHex(int r, int g, int b) {
		return "#" + toBrowserHexValue(r) + toBrowserHexValue(g)
				+ toBrowserHexValue(b);
	}

	/**
	 * 将-0~0x100,0~0xff 转成16进制，同时转成大写
	 */
	private static String toBrowserHexValue(int number) {
		// Masking keeps only the low byte, so 300 becomes 0x2C. Padding turns 5 into "05".
		StringBuilder builder = new StringBuilder(Integer.toHexString(number & 0xff));
		while (builder.length() < 2) {
			builder.insert(0, "0");
		}
		return builder.toString().toUpperCase();
	}
	/**
	 * 将Android颜色的int值转换成网络端的16进制值
	 */
	public static String changeColor(int color) {
		color = color & 0x00FFFFFF;

		int h = (color >> 16) & 0x000000FF;
		int m = (color >> 8) & 0x000000FF;
		int l = color & 0x000000FF;
		// Red and blue trade places and alpha is dropped: 0xFF123456 gives 0x563412, written in
		// lowercase as "#563412".
		color = (l << 16) + (m << 8) + h;
		return "#" + String.format("%06x", color);
	}
	/**
	 * 将网络端传过来的16进制的值转换为android 的颜色的int值
	 */
	public static int changeColor(String color) {
		color = color.substring(1, color.length());
		int co = Integer.parseInt(color, 16);
		int h = co & 0x000000FF;
		int m = (co >> 8) & 0x000000FF;
		int l = (co >> 16) & 0x000000FF;
		// Reverses the swap: "#563412" gives 0x123456, and the top (alpha) byte stays 0.
		co = (h << 16) + (m << 8) + l;
		return co;
	}
}
