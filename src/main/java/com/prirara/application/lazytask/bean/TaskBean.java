/*
 * Holds one task as a serializable record with plain getters and setters and no validation.
 * Coordinates and the time are kept as strings, while state, pay type and the yes/no flags are
 * kept as ints. toString lists only some of the fields.
 */
package com.prirara.application.lazytask.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape. Adding or removing
 * a field changes it, and instances serialized earlier then fail to deserialize with
 * InvalidClassException.
 */
public class TaskBean implements Serializable{
	private int taskID;
	private String taskTitle;
	private String taskFileUrl;
	private int taskMoney;
	
	private int taskWonCount;
	private int taskCommentCount;
	
	/**
	 * Stored as text, so any distance math must parse it first; the field and accessor names keep
	 * this spelling.
	 */
	private String taskLongtitude;
	private String taskLatitude;
	private int taskState;
	private int taskUserID;
	private String taskTime;
	private int taskPayType;
	private String taskUserName;
	private String taskUserIconUrl;
	/**
	 * Held as a double and not derived from the coordinates anywhere in this class.
	 */
	private double taskDistance;
	
	//是否收藏
	private int taskCollectionStatus;
	private int taskUserPaymentStar;
	//当前用户是否是发布任务用户
	private int isMe;//0:不是 1：是
	//是否对其进行评论
	private int isCommented;//0:未评论 1：已评论
	
	public int getIsCommented() {
		return isCommented;
	}
	public void setIsCommented(int isCommented) {
		this.isCommented = isCommented;
	}
	public int getIsMe() {
		return isMe;
	}
	public void setIsMe(int isMe) {
		this.isMe = isMe;
	}
	public int getTaskWonCount() {
		return taskWonCount;
	}
	public void setTaskWonCount(int taskWonCount) {
		this.taskWonCount = taskWonCount;
	}
	public int getTaskCommentCount() {
		return taskCommentCount;
	}
	public void setTaskCommentCount(int taskCommentCount) {
		this.taskCommentCount = taskCommentCount;
	}
	/**
	 * Defaults to false, and unlike most fields it appears in toString.
	 */
	private boolean listenIcon;
	public int getTaskID() {
		return taskID;
	}
	public void setTaskID(int taskID) {
		this.taskID = taskID;
	}
	public String getTaskTitle() {
		return taskTitle;
	}
	public void setTaskTitle(String taskTitle) {
		this.taskTitle = taskTitle;
	}
	public String getTaskFileUrl() {
		return taskFileUrl;
	}
	public void setTaskFileUrl(String taskFileUrl) {
		this.taskFileUrl = taskFileUrl;
	}
	public int getTaskMoney() {
		return taskMoney;
	}
	public void setTaskMoney(int taskMoney) {
		this.taskMoney = taskMoney;
	}
	public String getTaskLongtitude() {
		return taskLongtitude;
	}
	public void setTaskLongtitude(String taskLongtitude) {
		this.taskLongtitude = taskLongtitude;
	}
	public String getTaskLatitude() {
		return taskLatitude;
	}
	public void setTaskLatitude(String taskLatitude) {
		this.taskLatitude = taskLatitude;
	}
	public int getTaskState() {
		return taskState;
	}
	public void setTaskState(int taskState) {
		this.taskState = taskState;
	}
	public int getTaskUserID() {
		return taskUserID;
	}
	public void setTaskUserID(int taskUserID) {
		this.taskUserID = taskUserID;
	}
	public String getTaskTime() {
		return taskTime;
	}
	public void setTaskTime(String taskTime) {
		this.taskTime = taskTime;
	}
	public int getTaskPayType() {
		return taskPayType;
	}
	public void setTaskPayType(int taskPayType) {
		this.taskPayType = taskPayType;
	}
	public String getTaskUserName() {
		return taskUserName;
	}
	public void setTaskUserName(String taskUserName) {
		this.taskUserName = taskUserName;
	}
	public String getTaskUserIconUrl() {
		return taskUserIconUrl;
	}
	public void setTaskUserIconUrl(String taskUserIconUrl) {
		this.taskUserIconUrl = taskUserIconUrl;
	}
	public double getTaskDistance() {
		return taskDistance;
	}
	public void setTaskDistance(double taskDistance) {
		this.taskDistance = taskDistance;
	}
	public int getTaskUserPaymentStar() {
		return taskUserPaymentStar;
	}
	public void setTaskUserPaymentStar(int taskUserPaymentStar) {
		this.taskUserPaymentStar = taskUserPaymentStar;
	}
	public int getTaskCollectionStatus() {
		return taskCollectionStatus;
	}
	public void setTaskCollectionStatus(int taskCollectionStatus) {
		this.taskCollectionStatus = taskCollectionStatus;
	}
	
	@Override
	public String toString() {
		// Includes listenIcon but leaves out the won and comment counts, collection status,
		// payment star, isMe and isCommented, so log lines do not show those values.
		return "TaskBean [taskID=" + taskID + ", taskTitle=" + taskTitle
				+ ", taskFileUrl=" + taskFileUrl + ", taskMoney=" + taskMoney
				+ ", taskLongtitude=" + taskLongtitude + ", taskLatitude="
				+ taskLatitude + ", taskState=" + taskState + ", taskUserID="
				+ taskUserID + ", taskTime=" + taskTime + ", taskPayType="
				+ taskPayType + ", taskUserName=" + taskUserName
				+ ", taskUserIconUrl=" + taskUserIconUrl + ", taskDistance="
				+ taskDistance + ", listenIcon=" + listenIcon + "]";
	}
	public boolean isListenIcon() {
		return listenIcon;
	}
	public void setListenIcon(boolean listenIcon) {
		this.listenIcon = listenIcon;
	}
	
	

}
