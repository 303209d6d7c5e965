/*
 * Serializable holder for a server reply: an error code, a result string and the operation name.
 */
package com.prirara.application.lazytask.util.download;

import java.io.Serializable;

public class PostResultBean implements Serializable{

	public int error;
	public String result;
	public String operation;

	private static final long serialVersionUID = 1L;

	@Override
	public String toString() {
		return "GetResultBean [error=" + error + ", result=" + result
				+ ", operation=" + operation + "]";
	}
	
	

}
