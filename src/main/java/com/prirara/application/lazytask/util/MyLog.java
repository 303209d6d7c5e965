/*
 * Static logging wrappers that write to android.util.Log under one fixed tag, or to standard
 * output for out, each only while enabled is true.
 */
package com.prirara.application.lazytask.util;

import android.util.Log;

public class MyLog {

	private static boolean enabled = true;
	private static String TAG = "XXX";

	public static void v(String s) {
		if (enabled)
			Log.v(TAG, s);
	}

	public static void d(String s) {
		if (enabled)
			Log.d(TAG, s);
	}

	public static void i(String s) {
		if (enabled)
			Log.i(TAG, s);
	}

	public static void w(String s) {
		if (enabled)
			Log.w(TAG, s);
	}

	public static void e(String s) {
		if (enabled)
			Log.e(TAG, s);
	}

	public static void out(String s) {
		if (enabled)
			System.out.println(s);
	}

}
