/*
 * Serializable record of one voice chat message. Only userId, timeCount and fileUrl have getters;
 * chattingId, time and taskId are set but read back only through toString.
 */
package com.prirara.application.lazytask.bean;

import java.io.Serializable;

/**
 * 一条语音聊天记录，对应 chatting_table 的一行
 */
public class ChattingDataBaseBean implements Serializable {

	/**
	 * A fixed id keeps serialized copies readable while the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	private String chattingId;
	/**
	 * A long, unlike the string time fields of the other beans.
	 */
	private long time;
	private String taskId;
	private String userId;
	/**
	 * Stored as text, not as a number.
	 */
	private String timeCount;
	private String fileUrl;

	public void setChattingId(String chattingId) {
		this.chattingId = chattingId;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTimeCount() {
		return timeCount;
	}

	public void setTimeCount(String timeCount) {
		this.timeCount = timeCount;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	@Override
	public String toString() {
		// Lists all six fields, including the three that have no getters.
		return "ChattingDataBaseBean [chattingId=" + chattingId + ", time=" + time
				+ ", taskId=" + taskId + ", userId=" + userId + ", timeCount="
				+ timeCount + ", fileUrl=" + fileUrl + "]";
	}
}
