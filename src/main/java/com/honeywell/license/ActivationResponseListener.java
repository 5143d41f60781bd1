package com.honeywell.license;

/**
 * Receives the result of an asynchronous activation or deactivation.
 */
public interface ActivationResponseListener
{
	void onActivationComplete(ActivationResult result);
}
