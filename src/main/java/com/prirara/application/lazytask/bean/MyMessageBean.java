/*
 * Plain holder for one message in the user's inbox. The type and read state are int codes whose
 * values the class comment lists.
 */
package com.prirara.application.lazytask.bean;

/**
 * 我的消息：消息ID、时间、内容、类型(1官方 2系统 3私聊)和已读标记(1已读)
 */
public class MyMessageBean {

	/**
	 * Numeric id of the message.
	 */
	private int msgId;
	private String time;
	private String content;
	/**
	 * Int code for the source; the class comment lists 1, 2 and 3.
	 */
	private int type;
	/**
	 * Read flag as an int, so values other than 0 and 1 are not rejected.
	 */
	private int isRead;

	public int getMsgId() {
		return msgId;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}
}
