package com.sydero.game;

/** A design size in pixels. */
public class RectSize {

	public final int width;
	public final int height;

	public RectSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
