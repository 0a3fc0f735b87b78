/*
 * Serializable bean for a topic post. It holds post and topic ids, author id, text, like and
 * comment counters, status, image and type, plus display fields such as nickname, avatar, topic
 * name and two flags. The creation time is stored in epoch milliseconds, and getcDateStr renders
 * it with today, same-year and older rules.
 */
package com.briroza.factoryfamily.entity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TopicpostInfoObj implements Serializable {
	
	private String avatarSrc;
	/**
	 * Primitive, so it is false until set; its accessors are isShowRange and setShowRange.
	 */
	private boolean isShowRange;
	
	


	public boolean isShowRange() {
		return isShowRange;
	}

	public void setShowRange(boolean isShowRange) {
		this.isShowRange = isShowRange;
	}

	public String getNickName() {
		return nickName;
	}

	private String nickName;
	
	public String getAvatarSrc() {
		return avatarSrc;
	}

	public void setAvatarSrc(String avatarSrc) {
		this.avatarSrc = avatarSrc;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	private String topicName;
	
	public String getTopicName() {
		return topicName;
	}

	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}

	/**
	 * Boxed Boolean, so unlike isShowRange it stays null until a value is set.
	 */
	private Boolean isvoerDate;
	
	private static final long serialVersionUID = 1L;
	
	public Boolean getIsvoerDate() {
		return isvoerDate;
	}

	public void setIsvoerDate(Boolean isvoerDate) {
		this.isvoerDate = isvoerDate;
	}

	public Integer getId() {
		return id;
	}
	public String getIslike() {
		return islike;
	}

	public void setIslike(String islike) {
		this.islike = islike;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer gettId() {
		return tId;
	}

	public void settId(Integer tId) {
		this.tId = tId;
	}

	public Integer getuId() {
		return uId;
	}

	public void setuId(Integer uId) {
		this.uId = uId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getNumLike() {
		return numLike;
	}

	public void setNumLike(int numLike) {
		this.numLike = numLike;
	}

	public int getNumComments() {
		return numComments;
	}

	public void setNumComments(int numComments) {
		this.numComments = numComments;
	}

	public Long getcDate() {
		return cDate;
	}
	
	/**
	 * Same day returns "今天 " plus HH:mm from characters 11-16. Same year returns characters 5-16
	 * (MM-dd HH:mm); otherwise it returns the first 10 characters (yyyy-MM-dd). Both strings are
	 * formatted in the default time zone.
	 */
	public String getcDateStr() {

		String resultstr = "";
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date date = new Date(cDate);
			String itemstr = simpleDateFormat.format(date);

			Date nowdate = new Date();
			String nowstr = simpleDateFormat.format(nowdate);
			String substr = nowstr.subSequence(0, 10).toString();
			if (substr.equalsIgnoreCase(itemstr.subSequence(0, 10).toString())) {
				resultstr = "今天 " + itemstr.subSequence(11, 16).toString();
			} else {

				String yearstr = substr.subSequence(0, 4).toString();
				String yearstritem = itemstr.subSequence(0, 4).toString();
				if (yearstr.equalsIgnoreCase(yearstritem)) {
					resultstr = itemstr.subSequence(5, 16).toString();
				} else {
					resultstr = itemstr.subSequence(0, 10).toString();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A null cDate throws while being unboxed for new Date and lands here, so the label
			// becomes "刚刚" (just now).
			resultstr = "刚刚";
		}

		return resultstr;

	}

	public void setcDate(Long cDate) {
		this.cDate = cDate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getImgsrc() {
		return imgsrc;
	}

	public void setImgsrc(String imgsrc) {
		this.imgsrc = imgsrc;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	private Integer id;
	private Integer tId;
	private Integer uId;
	private String content;
	private String description;
	/**
	 * Public in addition to getIslike and setIslike; it holds a String, not a boolean.
	 */
	public String islike;
	/**
	 * Primitive counters default to 0, so a post whose counts were never set reports zero rather
	 * than null.
	 */
	private int numLike;
	private int numComments;
	private Long cDate;
	private String status;
	private String imgsrc;
	private String type;

}
