/*
 * Holds one serializable chat entry with a direction, a time count and an image. The image comes
 * either from an icon path or from a header resource id, depending on which constructor is used.
 */
package com.prirara.application.lazytask.bean;

import java.io.Serializable;

public class ChatMessageBean implements Serializable {

	/**
	 * Intended values for direction; setDirection and the constructors accept any int.
	 */
	public static final int MESSAGE_LEFT = 0;
	public static final int MESSAGE_RIGHT = 1;

	private static final long serialVersionUID = 1L;

	private String url;
	private int headerId;

	private int timeCount;
	private int direction;

	private String iconPath;

	
	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public ChatMessageBean() {

	}

	/**
	 * Leaves headerId at 0 and url at null.
	 */
	public ChatMessageBean(String iconPath, int direction, int timeCount) {
		super();
		this.iconPath = iconPath;

		this.timeCount = timeCount;
		this.direction = direction;
	}

	/**
	 * Leaves iconPath and url at null.
	 */
	public ChatMessageBean(int headerId, int direction, int timeCount) {
		super();
		this.headerId = headerId;

		this.timeCount = timeCount;
		this.direction = direction;
	}

	public int getHeaderId() {
		return headerId;
	}

	public void setHeaderId(int headerId) {
		this.headerId = headerId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getTimeCount() {
		return timeCount;
	}

	public void setTimeCount(int timeCount) {
		this.timeCount = timeCount;
	}

}
