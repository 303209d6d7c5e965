/*
 * Plain holder for one evaluation shown to users: who wrote it, when, the text, the avatar path,
 * and three numeric scores.
 */
package com.prirara.application.lazytask.bean;

/**
 * 一条评价：评价人、时间、内容和三项星级
 */
public class EvaluationBean {

	private String name;
	private String time;
	private String content;
	/**
	 * Path of the evaluator's avatar image.
	 */
	private String iconPath;
	/**
	 * The three scores are doubles, so fractional ratings fit.
	 */
	private double speed;
	private double attitude;
	private double pay;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public double getSpeed() {
		return speed;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}

	public double getAttitude() {
		return attitude;
	}

	public void setAttitude(double attitude) {
		this.attitude = attitude;
	}

	public double getPay() {
		return pay;
	}

	public void setPay(double pay) {
		this.pay = pay;
	}
}
