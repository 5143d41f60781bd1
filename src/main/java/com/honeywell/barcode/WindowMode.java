package com.honeywell.barcode;

/**
 * Decode window modes: OFF decodes the whole image, CENTERING keeps barcodes that are at least
 * partly inside the window, WINDOWING decodes inside the window only.
 */
public enum WindowMode
{
	OFF,
	CENTERING,
	WINDOWING
}
