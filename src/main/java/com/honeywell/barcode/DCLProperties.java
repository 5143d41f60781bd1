/*
 * Holds integer constants that DecodeManager passes as the type argument of its native SetProperty
 * and SetStringProperty calls. setDecoderDefaults uses four of them in this way:
 * DEC_ADD_SEARCH_TIME_ADDENDA, DEC_MSI_MIN_LENGTH, DEC_OCR_TEMPLATE and DEC_OCR_ACTIVE_TEMPLATES.
 */
package com.honeywell.barcode;

/**
 * Every member is a static final int initialised with a literal, so javac inlines the values into
 * calling classes, and changing one takes effect only once those callers are recompiled.
 */
public final class DCLProperties {
	/**
	 * The three values are 0, 2 and 3, with no 1; the raw number is what reaches any consumer, so
	 * renumbering them changes their meaning.
	 */
	public static final int WINDOWING_OFF                     = 0;
	public static final int WINDOWING_ON                      = 2;
	public static final int WINDOWING_ON_INSIDE_ONLY          = 3;
	/**
	 * These give the two ends of a range from 1 to 30, and nothing in this class enforces that
	 * range.
	 */
	public static final int POSTAL_INDEX_MIN                  = 1;
	public static final int POSTAL_INDEX_MAX                  = 30;

	/**
	 * These keys mean nothing to Java; SetProperty(type, value) hands the int to the native
	 * library as it is, so each key must equal exactly what the library expects.
	 */
	public static final int DEC_USE_MLD                       = 0x1A002001;
	public static final int DEC_DECODE_TIMING_CONTROL         = 0x1A003001;
	public static final int DEC_DECODE_TIME                   = 0x1A003002;
	public static final int DEC_SEARCH_TIME                   = 0x1A003003;
	/**
	 * setDecoderDefaults sets this to 0 each time a decoder is created with defaults.
	 */
	public static final int DEC_ADD_SEARCH_TIME_ADDENDA       = 0x1A003004;
	public static final int DEC_ADD_SEARCH_TIME_CONCAT        = 0x1A003005;
	public static final int DEC_ADD_SEARCH_TIME_UPC_COMPOSITE = 0x1A003006;

	public static final int DEC_DECODE_VIGOR                  = 0x1A001001;
	public static final int DEC_IQ_FILTER_MODE                = 0x1A001002;
	public static final int DEC_VIDEO_REVERSE_ENABLED         = 0x1A001004;
	public static final int DEC_MONOCOLOR_ENABLED             = 0x1A007001;
	public static final int DEC_SHOW_NO_READ_ENABLED          = 0x1A001005;
	public static final int DEC_SHOW_DECODE_DEBUG             = 0x1A001006;
	public static final int DEC_IMAGE_MIRRORED                = 0x1C001013;
	public static final int DEC_COMBINE_COMPOSITES            = 0x1A001007;	

	public static final int DEC_IMAGE_HEIGHT                  = 0x1A001008;
	public static final int DEC_IMAGE_WIDTH                   = 0x1A001009;
	public static final int DEC_IMAGE_LINE_DELTA              = 0x1A00100A;
	public static final int DEC_WINDOW_MODE                   = 0x1A00100B;
	public static final int DEC_WINDOW_TOP                    = 0x1A00100C;
	public static final int DEC_WINDOW_BOTTOM                 = 0x1A00100D;
	public static final int DEC_WINDOW_LEFT                   = 0x1A00100E;
	public static final int DEC_WINDOW_RIGHT                  = 0x1A00100F;
	public static final int DEC_IMAGE_CENTER_X                = 0x1A001010;
	public static final int DEC_IMAGE_CENTER_Y                = 0x1A001011;
	public static final int DEC_GET_ENERGY                    = 0x1A001012;

	public static final int DEC_ECI_HANDLING                  = 0x1B001006;

	public static final int DEC_DUMP_SETTINGS                 = 0x1A005002;
	public static final int DEC_PRINT_RESULTS                 = 0x1A005001;
	public static final int DEC_DISPLAY_DATA                  = 0x1A005003;
	public static final int DEC_RESET_DECODER                 = 0x1A005004;
	public static final int DEC_FAST_DECODER_ENABLED          = 0x1A005005;
	public static final int DEC_FULL_DECODER_ENABLED          = 0x1A005006;
	public static final int POSTAL_ENABLED                    = 0x1A110001;
	/**
	 * setDecoderDefaults sends this one through SetStringProperty, with a byte array ending in 0,
	 * instead of through SetProperty with an int.
	 */
	public static final int DEC_OCR_TEMPLATE                  = 0x9A02D002;
	/**
	 * This is set to 1 right after the template is stored in setDecoderDefaults.
	 */
	public static final int DEC_OCR_ACTIVE_TEMPLATES          = 0x1B02D003;

	public static final int DEC_COUPON_CODE_MODE              = 0x1A006001;
	public static final int DEC_EANUCC_EMULATION_MODE         = 0x1A006002;
	public static final int DEC_COMBINE_COUPON_CODES          = 0x1A006004;
	/**
	 * setDecoderDefaults sets this to 6.
	 */
	public static final int DEC_MSI_MIN_LENGTH                = 0x1A021002;

	public static final int DEC_SECURITY_LEVEL                = 0x1A002002;
}
