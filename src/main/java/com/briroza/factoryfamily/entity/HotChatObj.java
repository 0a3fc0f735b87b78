/*
 * Carries one hot-chat post or reply as returned by the server, read-only after loading. Most
 * values, including sex, type and creation time, are strings, so callers compare them with string
 * codes and must parse createTime before doing date arithmetic. Only the reply count is numeric.
 */
package com.briroza.factoryfamily.entity;

/**
 * 热聊及热聊回复
 */
public class HotChatObj {

	/** 以字符串传给热聊回复页 **/
	private String id;
	private String title;
	private String content;
	private String star;
	private String cityname;
	/** 0女 1男 **/
	private String sex;
	/** 1图片 2视频 **/
	private String type;
	/** Constant.FEELING_STR 中的一项 **/
	private String mood;
	/** 毫秒数 **/
	private String createTime;
	private String imgSrc;
	private String video;
	/** 回复数 **/
	private int num;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getStar() {
		return star;
	}

	public String getCityname() {
		return cityname;
	}

	public String getSex() {
		return sex;
	}

	public String getType() {
		return type;
	}

	public String getMood() {
		return mood;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getImgSrc() {
		return imgSrc;
	}

	public String getVideo() {
		return video;
	}

	public int getNum() {
		return num;
	}
}
