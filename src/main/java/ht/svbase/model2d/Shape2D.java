/*
 * Base type for 2D shapes, carrying a kind tag and a packed ARGB color that defaults to opaque
 * red, plus toString and fromString hooks that subclasses override for JSON loading. The base
 * fromString parses nothing and returns false.
 */
package ht.svbase.model2d;

import android.graphics.Color;

public class Shape2D {
	/**
	 * Package-private and defaulting to SHAPE2D_BASE. The subclasses here never change it, so
	 * CanvasHelper and Shape2DSet tell shapes apart with instanceof.
	 */
	Shape2DType type = Shape2DType.SHAPE2D_BASE;

	private int color =  Color.RED;

	public Shape2DType getType() {
		return type;
	}

	public void setType(Shape2DType type) {
		this.type = type;
	}

	public String toString() {
		return null;
	}
	
	public boolean fromString(String jsonEclipDat) {
		
		return false;
	}

	/**
	 * Each kind carries a fixed integer code from 0 to 5, returned by getValue.
	 */
	public enum Shape2DType {
		SHAPE2D_BASE(0), 
		SHAPE2D_POINT(1), 
		SHAPE2D_LINE(2),
		SHAPE2D_RECT(3),
		SHAPE2D_TEXT(4),
		SHAPE2D_Ellipse(5),; //椭圆形圆形

		private final int value;

		private Shape2DType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
