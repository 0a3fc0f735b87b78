package com.umeng.socialize.bean;

/**
 * Stand-in for the umeng social SDK (not the real SDK): the share platforms the app posts to.
 */
public enum SHARE_MEDIA {
	QQ, WEIXIN_CIRCLE
}
