/*
 * Serializable bean for one comment. It holds the comment row's ids and text, display data for the
 * comment's author and for the user it replies to, and a creation time in epoch milliseconds.
 * getcDateStr turns that time into a short label for display.
 */
package com.briroza.factoryfamily.entity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommentInfoObj implements Serializable {

    private static final long serialVersionUID = 1L;

    private String avatarSrc;
    private Integer toUser;// 被回复的人
    private String toavatarSrc;
    private String toUserName;
    private String touxiangUrl;
    private Integer star;
    private String userName;
    // 评论表
    private Integer id;
    private Integer tPId;
    private Integer uId;
    private String content;
    /**
     * Creation time in epoch milliseconds. Only getcDateStr reads it; a null value sends that
     * method to its "just now" fallback.
     */
    private Long cDate;
    
    public String getAvatarSrc() {
		return avatarSrc;
	}

	public void setAvatarSrc(String avatarSrc) {
		this.avatarSrc = avatarSrc;
	}

	public String getToavatarSrc() {
		return toavatarSrc;
	}

	public void setToavatarSrc(String toavatarSrc) {
		this.toavatarSrc = toavatarSrc;
	}

	public String getToUserName() {
		return toUserName;
	}

	public void setToUserName(String toUserName) {
		this.toUserName = toUserName;
	}

	public String getTouxiangUrl() {
		return touxiangUrl;
	}

	public void setTouxiangUrl(String touxiangUrl) {
		this.touxiangUrl = touxiangUrl;
	}

	public Integer getStar() {
		return star;
	}

	public void setStar(Integer star) {
		this.star = star;
	}
    
    public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
	
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer gettPId() {
        return tPId;
    }

    public void settPId(Integer tPId) {
        this.tPId = tPId;
    }

    public Integer getuId() {
        return uId;
    }

    public void setuId(Integer uId) {
        this.uId = uId;
    }

    public Integer getToUser() {
        return toUser;
    }

    public void setToUser(Integer toUser) {
        this.toUser = toUser;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getcDate() {
        return cDate;
    }

    /**
     * Formats cDate and the current time with the same pattern, then compares substrings.
     * Characters 0-10 are the date, 11-16 are HH:mm and 0-4 are the year. The same day gives "今天 "
     * plus the time, e.g. "今天 14:07". The same year but another day gives characters 5-16, in the
     * form MM-dd HH:mm. Any other year gives yyyy-MM-dd. Both strings use the device's default
     * time zone.
     */
    public String getcDateStr() {
        String resultstr = "";
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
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
            // Any failure ends here, including a null cDate that cannot be unboxed for new Date.
            // The failure is printed, and the label becomes "刚刚" (just now) rather than the empty
            // starting value.
            resultstr = "刚刚";
        }

        return resultstr;
    }

    public void setcDate(Long cDate) {
        this.cDate = cDate;
    }

}
