/*
 * Holds one comment on a company with author name, avatar, text, star rating and time. Every field
 * except the new-item flag is read-only here, so only that local marker changes after loading.
 */
package com.briroza.factoryfamily.entity;

/**
 * 公司评价
 */
public class CompannyCommentInfoObj {

	private String nickname;
	private String avatarSrc;
	private String content;
	private int star;
	private long cDate;
	private boolean isNew;// 刚发表的评价，本地标记

	public String getNickname() {
		return nickname;
	}

	public String getAvatarSrc() {
		return avatarSrc;
	}

	public String getContent() {
		return content;
	}

	public int getStar() {
		return star;
	}

	public long getcDate() {
		return cDate;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}
}
