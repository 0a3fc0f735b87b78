/*
 * Holds one read-only notification. isread is a string, so compare it with "0" or "1" rather than
 * treating it as a boolean.
 */
package com.briroza.factoryfamily.entity;

/**
 * 通知
 */
public class NotificationObj {

	private String id;
	private String title;
	private String body;
	private String isread;// 0:未读 1:已读

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getBody() {
		return body;
	}

	public String getIsread() {
		return isread;
	}
}
