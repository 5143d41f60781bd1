package com.honeywell.barcode;

import android.content.Context;

/**
 * Eagerly created singleton. It holds no state; its only helper is static.
 */
public class GlobalState {

	private static final GlobalState instance = new GlobalState();

	private GlobalState() {
	}

	public static GlobalState getInstance() {
		return instance;
	}

	/**
	 * Looks up a resource identifier in the context's package through
	 * getResources().getIdentifier(). Returns 0 if the resource doesn't exist.
	 * 
	 * @param aContext
	 *            Android Context
	 * @param aResType
	 *            Resource type String
	 * @param aResName
	 *            Resource name String
	 * @return Integer value of Identified resource
	 */
	public static int getResId(Context aContext, String aResType,
			String aResName) {
		// Returns 0 when no such resource exists in the app's own package. Callers must check for
		// 0 before using the id.
		return (aContext.getResources().getIdentifier(aResName, aResType,
				aContext.getPackageName()));
	}

}
