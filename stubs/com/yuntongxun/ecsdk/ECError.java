// Stand-in for the IM SDK (com.yuntongxun.ecsdk): the result of a login or a send.
package com.yuntongxun.ecsdk;

public class ECError {
	/**
	 * 200 on success.
	 */
	public int errorCode;
	public String errorMsg;

	ECError(int errorCode, String errorMsg) {
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}
}
