// Stand-in for the IM SDK (com.yuntongxun.ecsdk): voice message body: the local file when sending, the file's URL once on the cloud.
package com.yuntongxun.ecsdk.im;

import java.io.File;

public class ECVoiceMessageBody extends ECFileMessageBody {
	private final File localFile;
	private final int duration;

	public ECVoiceMessageBody(File localFile, int duration) {
		this.localFile = localFile;
		this.duration = duration;
	}

	/**
	 * The file to upload; null for a received message.
	 */
	public File getLocalFile() {
		return localFile;
	}
}
