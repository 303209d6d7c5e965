package com.prirara.application.lazytask.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Push helpers.
 */
public class Utils {

	/**
	 * Reads a string meta-data value of the application from the manifest.
	 * 
	 * @return the value, or null when the key is missing
	 */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			// Without GET_META_DATA, metaData would be null.
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				// A value that is not a string, such as a plain number, also gives null.
				return ai.metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
			// The trace is printed and null is returned.
			e.printStackTrace();
		}
		return null;
	}
}
