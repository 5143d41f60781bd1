package com.honeywell.plugins;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Helper class to represent bitmap images that should be placed onto the UI
 */
public class CanvasIcon
{
	/**
	 * Bounds in screen coordinates from the last Draw call. The rect is empty until the first
	 * draw, so Contains returns false before then.
	 */
	private Rect rect;
	public Bitmap bmp;
	
	public CanvasIcon(Bitmap image)
	{
		bmp = image;
		rect = new Rect();
	}
	
	/**
	 * Checks if the specified point is contained within this image
	 * @param x The screen x coordinate
	 * @param y The screen y coordinate
	 * @return true if the point is within the bounds of this image
	 */
	public boolean Contains(float x, float y)
	{
		// Coordinates are truncated toward zero. Rect.contains includes the left and top edges but
		// not the right and bottom.
		return rect.contains((int)x, (int)y);		
	}

	/**
	 * Draws the icon onto the specified canvas
	 * @param canvas The canvas to draw the bitmap onto
	 * @param x The left location the image should start at
	 * @param y The top location that the image should start at
	 * @param scaleX The horizontal scale factor to apply
	 * @param scaleY The vertical scale factor to apply
	 * @param paint The paint that represents the brush/pen details for the drawing
	 */
	public void Draw(Canvas canvas, int x, int y, float scaleX, float scaleY, Paint paint)
	{
		// Scaling about (x, y) keeps the top-left corner in place. Save and restore stop the scale
		// from affecting later drawing on this canvas.
		canvas.save();
		canvas.scale(scaleX, scaleY, x, y);

		this.rect.left = x;
		// Bounds use the scaled size to match what is drawn. For example, a 100x50 bitmap at (10,
		// 20) with scale 2 gives (10, 20, 210, 120).
		this.rect.right = (int)(this.rect.left + (bmp.getWidth() * scaleX));
		this.rect.top = y;
		this.rect.bottom = (int)(this.rect.top + (bmp.getHeight() * scaleY));
		
		canvas.drawBitmap(bmp, x, y, paint);
		canvas.restore();
	}
	
	/**
	 * Draws the icon onto the specified canvas
	 * @param canvas The canvas to draw the bitmap onto
	 * @param x The left location the image should start at
	 * @param y The top location that the image should start at
	 * @param paint The paint that represents the brush/pen details for the drawing
	 */
	public void Draw(Canvas canvas, int x, int y, Paint paint)
	{
		this.rect.left = x;
		this.rect.right = (this.rect.left + bmp.getWidth());
		this.rect.top = y;
		this.rect.bottom = (this.rect.top + bmp.getHeight());

		canvas.drawBitmap(bmp, x, y, paint);
	}
	
	/**
	 * Get the location of the image on the screen as last drawn
	 * @return The rectangle bounding the drawn image (left, top, right, bottom)
	 */
	public Rect GetRect() { return rect; }
	
	/**
	 * Get the width of the original image
	 * @return The width of the original source image
	 */
	public int getWidth() { return bmp.getWidth(); }
	
	/**
	 * Get the height of the original image
	 * @return The height of the original source image
	 */
	public int getHeight() { return bmp.getHeight(); }
}
