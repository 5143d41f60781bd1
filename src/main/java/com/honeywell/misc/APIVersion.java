/*
 * Builds a version string from the constant build metadata: a path containing "tags/" gives the
 * segment after its last slash plus "." and the revision, otherwise the timestamp, "-" and the
 * revision.
 */
package com.honeywell.misc;

import java.util.Locale;

public class APIVersion
{
	private final static String date    = "2017/01/12 17:05:11";
	private final static String rev     = "1405";
	private final static String url     = "https://svn.example/decoder/tags/5.0.1";

	public static String getVersion()
	{
		String ver = "";
		try
		{
	        if (url.toLowerCase(Locale.ENGLISH).contains("tags/"))
	        {
	        	String majorMinor = url.substring(url.lastIndexOf("/") + 1);

	        	ver = majorMinor + "." + rev;	        	
	        }
	        else
	        {
	        	ver = date + "-" + rev;
	        }
		}
		catch (Exception e)
		{
			HSMLog.e(e);
		}
        return ver;
	}
}
