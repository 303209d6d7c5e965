/*
 * Plain holder for one user who raised a hand: an id, name, avatar path, and a voice clip with its
 * length. TaskHandupGridViewAdapter reads only the name and the avatar path.
 */
package com.prirara.application.lazytask.bean;

/**
 * 举手用户：头像、昵称、举手语音及其时长
 */
public class GridHandupBean {

	private int id;
	private String name;
	/**
	 * Joined to the server address by the grid adapter to load the avatar.
	 */
	private String headerIcon;
	private String soundUrl;
	/**
	 * Length of the clip, kept as text.
	 */
	private String timeCount;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeaderIcon() {
		return headerIcon;
	}

	public void setHeaderIcon(String headerIcon) {
		this.headerIcon = headerIcon;
	}

	public String getSoundUrl() {
		return soundUrl;
	}

	public void setSoundUrl(String soundUrl) {
		this.soundUrl = soundUrl;
	}

	public String getTimeCount() {
		return timeCount;
	}

	public void setTimeCount(String timeCount) {
		this.timeCount = timeCount;
	}
}
