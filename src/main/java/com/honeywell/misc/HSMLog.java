package com.honeywell.misc;

import android.util.Log;

/**
 * The decoder library's log, written through android.util.Log.
 */
public class HSMLog
{
	private static final String TAG = "HSMLog";

	/**
	 * Logs the name of the calling method, when verbose logging is on: it runs on every frame.
	 */
	public static void trace()
	{
		if (!Log.isLoggable(TAG, Log.VERBOSE))
			return;
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		if (stack.length > 2)
			Log.v(TAG, stack[2].getClassName() + "." + stack[2].getMethodName());
	}

	public static void d(String msg)
	{
		Log.d(TAG, msg);
	}

	public static void d(String tag, String msg)
	{
		Log.d(tag, msg);
	}

	public static void e(Exception e)
	{
		Log.e(TAG, String.valueOf(e.getMessage()), e);
	}

	public static void e(String msg)
	{
		Log.e(TAG, msg);
	}
}
