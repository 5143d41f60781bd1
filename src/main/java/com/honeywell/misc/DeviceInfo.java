/*
 * Packs the device's make and model, OS release, app package and label, and a hashed device id
 * into a JSON object returned as bytes with a trailing zero. Both helpers swallow any exception
 * and return an empty string, so a field comes out blank rather than the call failing.
 */
package com.honeywell.misc;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

public class DeviceInfo
{
	
	public static byte[] getDeviceInfo(Context context)
	{
		String hw = Build.MANUFACTURER + " " + Build.MODEL;
		String sw = Build.VERSION.RELEASE;
		String app = getAppName(context);
		String id  = getDevId(context);		
		
		String info = String.format("{\"hw\":\"%s\",\"sw\":\"%s\",\"app\":\"%s\",\"id\":\"%s\"}", 
									 hw, // <manufacturer> <model>
									 sw, // Android release, e.g. 4.1.2
									 app, // <com.company.app>.<AppName>
									 id); // name-based UUID of the device's ANDROID_ID
		return nullTerminate(info.getBytes());	
	}
	
	private static String getAppName(Context context)
	{
		String s = "";
		try
		{
			String pkgName = context.getApplicationContext().getPackageName();
			String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
			s = pkgName + "." + appName;
		}
		catch (Exception e) 
		{
		}
		return s;	
	}
	
	private static String getDevId(Context context)
	{
		String s = "";
		try
		{
			String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); 
			// Hashing gives the same UUID for the same ANDROID_ID; if the setting is null,
			// getBytes throws and the id stays empty.
			s = UUID.nameUUIDFromBytes(id.getBytes()).toString();
		}
		catch (Exception e) 
		{
		}
	    return s;
	}

	private static byte[] nullTerminate(byte[] src)
	{
		// One byte longer than the source, so the terminator fits after the copied JSON bytes.
		byte[] dest = new byte[src.length + 1];
	    System.arraycopy(src, 0, dest, 0, src.length);
	    dest[src.length] = '\0';
		return dest; 
	}
	
}
