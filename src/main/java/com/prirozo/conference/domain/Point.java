/*
 * An immutable pair of float coordinates, set once by the constructor; it has no setters and is
 * Serializable.
 */
package com.prirozo.conference.domain;

import java.io.Serializable;

/** A point of an annotation. */
public class Point implements Serializable {

	private static final long serialVersionUID = 1L;

	private float x;
	private float y;

	public Point(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}
}
