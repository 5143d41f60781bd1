package com.honeywell.barcode;

import android.graphics.Point;

/**
 * The four corners of a barcode in the image it was decoded from, and that image's size.
 */
public class BarcodeBounds
{
	private Point topLeft, topRight, bottomRight, bottomLeft;
	private int originalImageWidth, originalImageHeight;

	/**
	 * @param bounds
	 *            x,y pairs of the corners: top-left, top-right, bottom-right, bottom-left
	 * @param imageWidth
	 *            the width of the decoded image
	 * @param imageHeight
	 *            the height of the decoded image
	 */
	public BarcodeBounds(int[] bounds, int imageWidth, int imageHeight)
	{
		topLeft = new Point(bounds[0], bounds[1]);
		topRight = new Point(bounds[2], bounds[3]);
		bottomRight = new Point(bounds[4], bounds[5]);
		bottomLeft = new Point(bounds[6], bounds[7]);
		originalImageWidth = imageWidth;
		originalImageHeight = imageHeight;
	}

	public Point getTopLeft() { return topLeft; }

	public Point getTopRight() { return topRight; }

	public Point getBottomRight() { return bottomRight; }

	public Point getBottomLeft() { return bottomLeft; }

	public int getOriginalImageWidth() { return originalImageWidth; }

	public int getOriginalImageHeight() { return originalImageHeight; }
}
