/*
 * Plain holder for one task comment. TaskCommentListAdapter reads the name, date, text, avatar
 * path and like fields, and after a successful like it sets zanStatus to 1 and raises zanCount by
 * one. userID and taskID have setters only.
 */
package com.prirara.application.lazytask.bean;

/**
 * 任务的一条文字评论，zanStatus 为1表示当前用户已赞
 */
public class TaskCommentBean {

	private int userID;
	private int taskID;
	/**
	 * May contain emoji tags such as "[smile.png]", which the list adapter renders as images.
	 */
	private String comment;
	private String date;
	private String name;
	/**
	 * Sent to the server as taskReviewId when liking.
	 */
	private int commentId;
	private int zanStatus;
	/**
	 * Raised by one locally after a successful like, without reloading from the server.
	 */
	private int zanCount;
	/**
	 * Avatar path relative to the server address.
	 */
	private String header;

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public void setTaskID(int taskID) {
		this.taskID = taskID;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCommentId() {
		return commentId;
	}

	public void setCommentId(int commentId) {
		this.commentId = commentId;
	}

	public int getZanStatus() {
		return zanStatus;
	}

	public void setZanStatus(int zanStatus) {
		this.zanStatus = zanStatus;
	}

	public int getZanCount() {
		return zanCount;
	}

	public void setZanCount(int zanCount) {
		this.zanCount = zanCount;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}
}
