package com.honeywell.barcode;

/**
 * The camera that HSMDecoder scans with.
 */
public enum ActiveCamera
{
	FRONT_FACING,
	REAR_FACING
}
