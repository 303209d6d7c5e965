// Stand-in for the share SDK (com.umeng.socialize): ShareAction.share() reports to its listener at once, so no result comes back through here.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
	private static UMShareAPI instance;

	public static synchronized UMShareAPI get(Context context) {
		if (instance == null)
			instance = new UMShareAPI();
		return instance;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
