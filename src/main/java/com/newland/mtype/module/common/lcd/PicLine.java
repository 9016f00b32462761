/*
 * Immutable line from a start point to an end point in one colour.
 */
package com.newland.mtype.module.common.lcd;

/**
 * A line to draw.
 */
public class PicLine {

	private final Point startPoint;

	private final Point endPoint;

	private final Color color;

	/**
	 * The points and colour are stored as given, so null values pass through unchecked.
	 */
	public PicLine(Point startPoint, Point endPoint, Color color) {
		this.startPoint = startPoint;
		this.endPoint = endPoint;
		this.color = color;
	}

	public Point getStartPoint() {
		return startPoint;
	}

	public Point getEndPoint() {
		return endPoint;
	}

	public Color getColor() {
		return color;
	}
}
