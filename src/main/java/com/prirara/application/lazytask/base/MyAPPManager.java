package com.prirara.application.lazytask.base;

import android.content.Context;

/**
 * Holds the application context, set once by BaseApplication, for code that has no context of
 * its own.
 */
public class MyAPPManager {
	private static Context mContext;

	public static void setContext(Context context) {
		// The application context is kept so the static field holds no activity. getContext
		// returns null until this has run.
		mContext = context.getApplicationContext();
	}

	public static Context getContext() {
		return mContext;
	}
}
