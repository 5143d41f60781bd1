/*
 * Converts greyscale buffers of one byte per pixel into opaque ARGB bitmaps, compresses them to
 * PNG or JPEG in memory, and writes byte arrays to files. Each save method ends in write, which
 * returns true or false and logs any failure. The cropped JPEG first copies the rows inside a
 * barcode's bounding box into a smaller buffer, then converts that buffer the same way.
 */
package com.honeywell.barcode;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Environment;

import com.honeywell.misc.HSMLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves and converts the decoder's greyscale images: one byte of luminance per pixel, row by row.
 * A file name that is not an absolute path is placed in the external storage directory.
 */
public class ImageUtils
{
	public static boolean SaveRawImage(String fileName, byte[] image)
	{
		return write(fileName, image);
	}

	public static boolean SaveImageAsPNG(String fileName, byte[] grey, int width, int height)
	{
		return write(fileName, compress(CreateGreyscaleBitmap(grey, width, height), Bitmap.CompressFormat.PNG, 100));
	}

	public static boolean SaveImageAsJPG(String fileName, byte[] grey, int width, int height, int quality)
	{
		return write(fileName, compress(CreateGreyscaleBitmap(grey, width, height), Bitmap.CompressFormat.JPEG, quality));
	}

	public static Bitmap CreateGreyscaleBitmap(byte[] grey, int width, int height)
	{
		int[] pixels = new int[width * height];
		for (int i = 0; i < pixels.length; i++)
		{
			// Masking with 0xFF reads the byte as 0 to 255; without it, values above 127 would be
			// negative and spill into the other channels. For example, 0x80 gives g = 128 and the
			// pixel 0xFF808080.
			int g = grey[i] & 0xFF;
			pixels[i] = 0xFF000000 | (g << 16) | (g << 8) | g;
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	/**
	 * @return the JPEG bytes of the part of the image inside the bounds' corners
	 */
	public static byte[] CreateCroppedGreyscaleJpg(byte[] grey, int width, int height, BarcodeBounds bounds, int quality)
	{
		Point[] corners = { bounds.getTopLeft(), bounds.getTopRight(), bounds.getBottomRight(), bounds.getBottomLeft() };
		// The box starts inverted, so any corner narrows it; then it is clamped to the image, and
		// right and bottom gain one to become exclusive. Corners (10,20), (50,18), (52,60) and
		// (9,62) give a box from 9 to 53 and from 18 to 63, a crop of 44 × 45.
		int left = width, top = height, right = 0, bottom = 0;
		for (Point p : corners)
		{
			left = Math.min(left, p.x);
			top = Math.min(top, p.y);
			right = Math.max(right, p.x);
			bottom = Math.max(bottom, p.y);
		}
		left = Math.max(0, left);
		top = Math.max(0, top);
		right = Math.min(width, right + 1);
		bottom = Math.min(height, bottom + 1);

		byte[] crop = new byte[(right - left) * (bottom - top)];
		// Copies one crop row per image row, starting at y·width + left.
		for (int y = top; y < bottom; y++)
			System.arraycopy(grey, y * width + left, crop, (y - top) * (right - left), right - left);
		return compress(CreateGreyscaleBitmap(crop, right - left, bottom - top), Bitmap.CompressFormat.JPEG, quality);
	}

	private static byte[] compress(Bitmap bitmap, Bitmap.CompressFormat format, int quality)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG ignores the quality value.
		bitmap.compress(format, quality, out);
		return out.toByteArray();
	}

	private static boolean write(String fileName, byte[] data)
	{
		File file = new File(fileName);
		// A relative name such as "last.raw" resolves under external storage. If the parent
		// directory is missing, the open fails and the method returns false.
		if (!file.isAbsolute())
			file = new File(Environment.getExternalStorageDirectory(), fileName);
		try (FileOutputStream out = new FileOutputStream(file))
		{
			out.write(data);
			return true;
		}
		catch (Exception e)
		{
			HSMLog.e(e);
			return false;
		}
	}
}
