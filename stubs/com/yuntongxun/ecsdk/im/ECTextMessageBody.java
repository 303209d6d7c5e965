// Stand-in for the IM SDK (com.yuntongxun.ecsdk): text message body (the stand-in cloud carries voice only).
package com.yuntongxun.ecsdk.im;

import com.yuntongxun.ecsdk.ECMessageBody;

public class ECTextMessageBody extends ECMessageBody {
	private final String message;

	public ECTextMessageBody(String message) {
		this.message = message;
	}
}
