/*
 * Immutable rectangle with a start point, a pixel width and height, a fill choice and a colour.
 */
package com.newland.mtype.module.common.lcd;

/**
 * A rectangle to draw.
 */
public class PicRectangle {

	private final Point startPoint;

	private final int width;

	private final int height;

	private final FilledType filledType;

	private final Color color;

	/**
	 * Nothing here checks that the sizes are positive or that the fill and colour are non-null.
	 */
	public PicRectangle(Point startPoint, int width, int height, FilledType filledType, Color color) {
		this.startPoint = startPoint;
		this.width = width;
		this.height = height;
		this.filledType = filledType;
		this.color = color;
	}

	public Point getStartPoint() {
		return startPoint;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public FilledType getFilledType() {
		return filledType;
	}

	public Color getColor() {
		return color;
	}
}
