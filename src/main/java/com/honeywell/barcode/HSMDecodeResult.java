package com.honeywell.barcode;

/**
 * HSMDecodeResult class encapsulates the processing result of the decoder.
 * 
 */
public class HSMDecodeResult {

	private String barcodeData = ""; // string representation of barcode
										// data
	private byte barcodeByteDataArray[] = null; // byte[] representation of
												// barcode data
	private String symbology = ""; // string representation of symbology
	private Integer length = 0; // barcode data length
	private Long decodeTime = 0L; // decode time
	private BarcodeBounds bounds = null; // rectangle that bounds the barcode
											// in the image
	private long symId = 0; // what type of barcode it was Symbology ID
	private long symIdEx = 0; // what type of barcode it was Symbology ID
								// Extended
	private int modifier = 0; // any modifiers found Symbology Modifier
	private int modifierEx = 0; // any extended modifiers found Symbology
								// Modifier EX

	private char hhpCodeId = 0x00; // Code ID for this barcode
	private char aimCodeLetter = 0x00; // The code letter for this barcode
										// when used with AIM.
	private char aimModifier = 0x00; // The modifier for this barcode when
										// used with AIM.

	/**
	 * Constructs a DecodeResult object with decoder data.
	 * 
	 * @param barcodeDataByteArray
	 *            barcode data as byte[]
	 * @param barcodeDataLength
	 *            barcode data length
	 * @param symbologyProvided
	 *            the barcodes symbology
	 * @param decodeTime
	 *            the time to decode the barcode
	 * @param barcodeBounds
	 *            the bounds of the barcode in the processed image
	 * @param symbologyInfo
	 *            the symbology ids encoded as a long[]
	 */
	public HSMDecodeResult(byte[] barcodeDataByteArray, int barcodeDataLength,
			String symbologyProvided, double decodeTime,
			BarcodeBounds barcodeBounds, long[] symbologyInfo) {
		// This must be assigned before the next line, because the conversion reads this field. The
		// same array is returned by getBarcodeDataBytes without copying.
		this.barcodeByteDataArray = barcodeDataByteArray;
		this.barcodeData = convertByteArrayToString(this.barcodeByteDataArray);
		// The length comes from the native side, not from the array's length.
		this.length = barcodeDataLength;
		this.symbology = symbologyProvided;
		// The cast drops the fraction. For example, 12.9 becomes 12.
		this.decodeTime = (long) decodeTime;
		this.bounds = barcodeBounds;
		// The symbology fields are filled only from exactly 7 entries, in this order. Any other
		// count leaves them all 0. A null array throws.
		if (symbologyInfo.length == 7) {
			symId = symbologyInfo[0];
			symIdEx = symbologyInfo[1];
			// The long is narrowed. Modifiers keep the low 32 bits, and the chars below keep the
			// low 16 bits.
			modifier = (int) symbologyInfo[2];
			modifierEx = (int) symbologyInfo[3];
			hhpCodeId = (char) symbologyInfo[4];
			aimCodeLetter = (char) symbologyInfo[5];
			aimModifier = (char) symbologyInfo[6];
		}
	}

	/**
	 * Gets the barcode data
	 * 
	 * @return String representation of barcode data.
	 */
	public String getBarcodeData() {
		return barcodeData;
	}

	/**
	 * Gets the barcode data in the form of a byte[].
	 * 
	 * @return byte[] of the barcode data.
	 */
	public byte[] getBarcodeDataBytes() {
		return barcodeByteDataArray;
	}

	/**
	 * Gets the symbology of the barcode
	 * 
	 * @return A string value representing barcode symbology.
	 */
	public String getSymbology() {
		return symbology;
	}

	/**
	 * Gets the length of barcode data we are returning
	 * 
	 * @return Integer representation of barcode data length
	 */
	public Integer getBarcodeDataLength() {
		return length;
	}

	/**
	 * Gets the time it took to decode this barcode.
	 * 
	 * @return Long representation of time it took to decode barcode.
	 */
	public Long getDecodeTime() {
		return decodeTime;
	}

	/**
	 * Gets the bounds of the barcode in the image.
	 * 
	 * @return A BarcodeBounds object that characterizes the bounds of the barcode
	 *         in a given image.
	 */
	public BarcodeBounds getBarcodeBounds() {
		return bounds;
	}

	/**
	 * Sets the bounds of the barcode in the image.
	 * 
	 * @param bnds
	 *            updated BarcodeBounds object
	 */
	public void setBarcodeBounds(BarcodeBounds bnds) {
		this.bounds = bnds;
	}

	/**
	 * Returns the Symbology ID
	 * 
	 * @return Long representation of the Symbology Id
	 */
	public Long getSymbologyId() {
		return symId;
	}

	/**
	 * Returns the Symbology Extended ID
	 * 
	 * @return Long representation of the Extended Symbology ID
	 */
	public Long getSymbologyIdEx() {
		return symIdEx;
	}

	/**
	 * Returns the Modifier ID
	 * 
	 * @return Integer representation of the Modifier ID
	 */
	public Integer getModifierId() {
		return modifier;
	}

	/**
	 * Returns the Modifier Extended ID
	 * 
	 * @return Integer representation of the Modifier Extended ID
	 */
	public Integer getModifierExId() {
		return modifierEx;
	}

	/**
	 * Returns the proprietary Code ID for the barcode
	 * 
	 * @return Character value representing the proprietary Code ID character
	 */
	public char getCodeId() {
		return hhpCodeId;
	}

	/**
	 * Returns the AIM defined Code ID character for the barcode
	 * 
	 * @return Character value representing the AIM defined Code ID character
	 */
	public char getAIMCodeLetter() {
		return aimCodeLetter;
	}

	/**
	 * Returns the AIM defined Modifier character for the barcode
	 * 
	 * @return Character value representing the AIM defined Modifier character
	 */
	public char getAIMModifier() {
		return aimModifier;
	}
	
	/**
	 * ISO-8859-1 maps each byte to one char from 0 to 255, so the string has exactly one char per
	 * byte. For example, byte 0x41 becomes 'A'.
	 */
	private String convertByteArrayToString(byte[] byteArray)
	{
		String result = "";
		try
		{
			// A null array throws here, and the result stays the empty string.
			result = new String(barcodeByteDataArray, "ISO-8859-1");
		}catch (Exception e)
		{
			// keeps the empty string
		}
		return result;
	}
}
