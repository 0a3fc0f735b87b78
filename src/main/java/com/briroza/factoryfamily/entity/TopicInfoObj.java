/*
 * Holds one discussion topic with its name, description, cover image, post image, participant
 * count and an ended flag. It is read-only after loading and Serializable so it can be passed in a
 * Bundle.
 */
package com.briroza.factoryfamily.entity;

import java.io.Serializable;

/**
 * 话题
 */
public class TopicInfoObj implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String description;
	private String imgsrc;
	/** 话题下帖子的图片，有则优先显示 **/
	private String tpostimg;
	/** 参与人数 **/
	private int num;
	/** 话题是否已结束 **/
	private boolean isoverDate;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getImgsrc() {
		return imgsrc;
	}

	public String getTpostimg() {
		return tpostimg;
	}

	public int getNum() {
		return num;
	}

	public boolean isIsoverDate() {
		return isoverDate;
	}
}
