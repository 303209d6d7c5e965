// Stand-in for the share SDK (com.umeng.socialize): an image to share, kept as a drawable resource id.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	private final Context context;
	private final int resId;

	public UMImage(Context context, int resId) {
		this.context = context;
		this.resId = resId;
	}
}
