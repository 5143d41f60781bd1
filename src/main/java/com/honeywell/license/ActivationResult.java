package com.honeywell.license;

/**
 * The outcome of an activation or deactivation.
 */
public enum ActivationResult
{
	SUCCESS,
	FAILED_UNKNOWN;

	/**
	 * @param result
	 *            the decoder's answer: 1 = success, any other value = failure
	 */
	public static ActivationResult fromInt(int result)
	{
		return result == 1 ? SUCCESS : FAILED_UNKNOWN;
	}
}
