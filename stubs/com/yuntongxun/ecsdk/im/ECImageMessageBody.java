// Stand-in for the IM SDK (com.yuntongxun.ecsdk): image message body (the stand-in cloud carries voice only).
package com.yuntongxun.ecsdk.im;

public class ECImageMessageBody extends ECFileMessageBody {
	private String thumbnailFileUrl;

	public String getThumbnailFileUrl() {
		return thumbnailFileUrl;
	}
}
