package com.honeywell.plugins.decode;

import android.graphics.Bitmap;

import com.honeywell.barcode.HSMDecodeResult;
import com.honeywell.plugins.PluginResultListener;

/**
 * Receives the unique barcodes that the PanoramicDecodePlugin collected, with their images in the
 * same order.
 */
public interface PanoramicDecodeResultListener extends PluginResultListener
{
	void onPanoramicDecodeResult(HSMDecodeResult[] results, Bitmap[] images);
}
