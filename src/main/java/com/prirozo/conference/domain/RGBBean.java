package com.prirozo.conference.domain;

/** A colour as its red, green and blue parts. */
public class RGBBean {

	private int r;
	private int g;
	private int b;

	/**
	 * Values are kept as given, with no range check and no setters.
	 */
	public RGBBean(int r, int g, int b) {
		this.r = r;
		this.g = g;
		this.b = b;
	}

	public int getR() {
		return r;
	}

	public int getG() {
		return g;
	}

	public int getB() {
		return b;
	}
}
