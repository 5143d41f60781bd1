package com.honeywell.license;

import android.content.Context;

import com.honeywell.barcode.DecodeManager;

/**
 *  This class defines methods to interact with the license server to activate 
 *  or deactivate a user's product(s).
 */
public class ActivationManager
{
	
	/**
	 * Holds only the outcome of the most recent activate or deactivate call in this process. It
	 * starts false and is never read back from the license server.
	 */
	private static boolean isActivated = false;
	public static boolean isActivated()
	{
		return isActivated;
	}
	
	/**
	 * Get error string of the last Activate/Deactivate function call
	 * @param context	Context of the caller
	 */
	public static String getLastErrorString(Context context)
	{
		// The error text comes from the DecodeManager instance; this class keeps no error state of
		// its own.
		return DecodeManager.getInstance(context).GetLastLMErrorString();
	}
	
	/**
	 * Activate library using the supplied serial number
	 * @param context	Context of the caller
	 * @param sn		Serial number of for the activation request
	 * @return			Activation result
	 */
	public static ActivationResult activate(Context context, String sn)
	{
		int res = DecodeManager.getInstance(context).activate(sn);
		ActivationResult actRes = ActivationResult.fromInt(res);
		// Any result other than SUCCESS clears the flag, even if an earlier activation had
		// succeeded.
		isActivated = (actRes == ActivationResult.SUCCESS);
		return actRes;
	}
	
	/**
	 * Asynchronously activate library using the supplied serial number
	 * @param context	Context of the caller
	 * @param sn		Serial number of for the activation request
	 * @param listener	Listener for the activation result
	 */
	public static void activateAsync(final Context context, final String sn,
									 final ActivationResponseListener listener)
	{
    	// The try only guards creating and starting the thread. activate() runs later on the new
    	// thread, and nothing it throws reaches this catch.
    	try
    	{
	        new Thread(new Runnable()
	        {
	        	public void run()
	        	{
	        		ActivationResult actRes = activate(context, sn);
	        		if (listener != null)
	        		{
	        			// The listener is called on the worker thread, not the caller's thread.
	        			// With a null listener the result is dropped.
	        			listener.onActivationComplete(actRes);
	        		}
	            }
	        }).start();
    	} 
    	catch (Exception e)
    	{
    		e.printStackTrace();
    		
    		if (listener != null)
    		{
    			// On this path the listener runs on the caller's thread before activateAsync
    			// returns.
    			listener.onActivationComplete(ActivationResult.FAILED_UNKNOWN);
    		}
    	}
	}
	
	/**
	 * Activate library using the supplied serial number and local file for deactivation later.
	 * @param context			Context of the caller
	 * @param sn				Serial number of for the activation request
	 * @param activationFile	Buffer where the activation file will be stored
	 * @return					Activation result
	 */
	public static ActivationResult activate(Context context, String sn, byte[] activationFile)
	{
		int res = DecodeManager.getInstance(context).activateWithLocalFile(sn, activationFile);
		ActivationResult actRes = ActivationResult.fromInt(res);
		// Same rule as the serial-only overload: only SUCCESS leaves the flag set.
		isActivated = (actRes == ActivationResult.SUCCESS);
		return actRes;
	}

	/**
	 * Asynchronously activate library using the supplied serial number and local file for deactivation later.
	 * @param context			Context of the caller
	 * @param sn				Serial number of for the activation request
	 * @param activationFile	Buffer where the activation file will be stored
	 * @param listener			Listener for the activation result
	 */
	public static void activateAsync(final Context context, final String sn,
									 final byte[] activationFile, 
									 final ActivationResponseListener listener)
	{
    	try
    	{
	        new Thread(new Runnable()
	        {
	        	public void run()
	        	{
	        		// Same threading rules as the serial-only activateAsync.
	        		ActivationResult actRes = activate(context, sn, activationFile);
	        		if (listener != null)
	        		{
	        			listener.onActivationComplete(actRes);
	        		}
	            }
	        }).start();
    	} 
    	catch (Exception e)
    	{
    		e.printStackTrace();
    		
    		if (listener != null)
    		{
    			listener.onActivationComplete(ActivationResult.FAILED_UNKNOWN);
    		}
    	}
	}
	
	/**
	 * Activate library using the supplied serial number and a local
	 * license server.
	 * @param context			Context of the caller
	 * @param sn				Serial number of for the activation request
	 * @param serverURL			Local license server URL
	 * @param identitiyClient	Client identity
	 * @return					Activation result
	 */
	public static ActivationResult activate(Context context, String sn, String serverURL, byte[] identitiyClient)
	{
		int res = DecodeManager.getInstance(context).activateWithLocalServer(sn, serverURL, identitiyClient);
		ActivationResult actRes = ActivationResult.fromInt(res);
		// Same rule as the serial-only overload: only SUCCESS leaves the flag set.
		isActivated = (actRes == ActivationResult.SUCCESS);
		return actRes;
	}
	
	/**
	 * Asynchronously activate library using the supplied serial number and a local
	 * license server.
	 * @param context			Context of the caller
	 * @param sn				Serial number of for the activation request
	 * @param serverURL			Local license server URL
	 * @param identitiyClient	Client identity
	 * @param listener			Listener for the activation result
	 */
	public static void activateAsync(final Context context, final String sn,
									 final String serverURL, final byte[] identitiyClient,
									 final ActivationResponseListener listener)
	{
    	try
    	{
	        new Thread(new Runnable()
	        {
	        	public void run()
	        	{
	        		// Same threading rules as the serial-only activateAsync.
	        		ActivationResult actRes = activate(context, sn, serverURL, identitiyClient);
	        		if (listener != null)
	        		{
	        			listener.onActivationComplete(actRes);
	        		}
	            }
	        }).start();
    	} 
    	catch (Exception e)
    	{
    		e.printStackTrace();
    		
    		if (listener != null)
    		{
    			listener.onActivationComplete(ActivationResult.FAILED_UNKNOWN);
    		}
    	}
	}
	
	/**
	 * Deactivate library using the supplied serial number
	 * @param context	Context of the caller
	 * @param sn		Serial number to deactivate
	 * @return			Activation result
	 */
	public static ActivationResult deactivate(Context context, String sn)
	{
		int res = DecodeManager.getInstance(context).deactivate(sn);		
		ActivationResult actRes = ActivationResult.fromInt(res);
		// Only SUCCESS clears the flag. Any other result sets it to true, whether or not an
		// activation had succeeded before.
		isActivated = (actRes != ActivationResult.SUCCESS);
		return actRes;
	}

	/**
	 * Asynchronously deactivate library using the supplied serial number
	 * @param context	Context of the caller
	 * @param sn		Serial number to deactivate
	 * @param listener	Listener for deactivation result
	 */
	public static void deactivateAsync(final Context context, final String sn,
									   final ActivationResponseListener listener)
	{
    	try
    	{
	        new Thread(new Runnable()
	        {
	        	public void run()
	        	{
	        		// The listener gets the deactivation result on the worker thread. A start
	        		// failure reports FAILED_UNKNOWN on the caller's thread.
	        		ActivationResult actRes = deactivate(context, sn);		
	        		if (listener != null)
	        		{
	        			listener.onActivationComplete(actRes);
	        		}
	            }
	        }).start();
    	} 
    	catch (Exception e)
    	{
    		e.printStackTrace();
    		
    		if (listener != null)
    		{
    			listener.onActivationComplete(ActivationResult.FAILED_UNKNOWN);
    		}
    	}
	}
	
	/**
	 * Deactivate library using the supplied serial number and a local
	 * license server.
	 * @param context			Context of the caller
	 * @param sn				Serial number to deactivate
	 * @param serverURL			Local license server URL
	 * @param identitiyClient	Client identity
	 * @return					Activation result
	 */
	public static ActivationResult deactivate(Context context, String sn, String serverURL, byte[] identitiyClient)
	{
		int res = DecodeManager.getInstance(context).deactivateLocal(sn, serverURL, identitiyClient);
		ActivationResult actRes = ActivationResult.fromInt(res);
		// Same rule as the serial-only deactivate: any result other than SUCCESS sets the flag to
		// true.
		isActivated = (actRes != ActivationResult.SUCCESS);
		return actRes;
	}	
	
	/**
	 * Asynchronously deactivate library using the supplied serial number and a local
	 * license server.
	 * @param context			Context of the caller
	 * @param sn				Serial number to deactivate
	 * @param serverURL			Local license server URL
	 * @param identitiyClient	Client identity
	 * @param listener			Listener for deactivation result
	 */
	public static void deactivateAsync(final Context context, final String sn,
									   final String serverURL, final byte[] identitiyClient,
									   final ActivationResponseListener listener)
	{
    	try
    	{
	        new Thread(new Runnable()
	        {
	        	public void run()
	        	{
	        		// Same threading rules as the serial-only deactivateAsync.
	        		ActivationResult actRes = deactivate(context, sn, serverURL, identitiyClient);		
	        		if (listener != null)
	        		{
	        			listener.onActivationComplete(actRes);
	        		}	                
	            }
	        }).start();
    	} 
    	catch (Exception e)
    	{
    		e.printStackTrace();
    		
    		if (listener != null)
    		{
    			listener.onActivationComplete(ActivationResult.FAILED_UNKNOWN);
    		}
    	}
	}
	
}
