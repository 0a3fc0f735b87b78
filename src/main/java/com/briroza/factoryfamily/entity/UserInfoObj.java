/*
 * Holds the user's profile as fetched from the server. Name, ID number, birth date, sex, nickname
 * and avatar have setters and can be changed locally; id and the ID-card review state only have
 * getters. Status codes and the birth date are strings, so the birth date must be parsed into
 * milliseconds before use.
 */
package com.briroza.factoryfamily.entity;

/**
 * 用户信息（UserInfoController/getUserInfoByUid 的 objValue）
 */
public class UserInfoObj {

	private String id;
	private String name;// 真实姓名
	private String idCard;// 身份证号
	private String bDate;// 出生日期，毫秒
	private String sfzState;// 身份证审核状态 0:未上传 1:未通过 2:审核中 3:已通过
	private String sex;// 0:女 1:男
	private String nickname;
	private String avatarSrc;// 头像

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public String getbDate() {
		return bDate;
	}

	public void setbDate(String bDate) {
		this.bDate = bDate;
	}

	public String getSfzState() {
		return sfzState;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatarSrc() {
		return avatarSrc;
	}

	public void setAvatarSrc(String avatarSrc) {
		this.avatarSrc = avatarSrc;
	}
}
