/*
 * Collects the string keys that senders and receivers of intents must agree on: extra names for
 * passing rename, city and position data between screens, and broadcast actions that announce user
 * info, avatar and publish changes. Both sides read the same constant, so a value only needs
 * changing here.
 */
package com.briroza.factoryfamily.constant;

/**
 * Intent 的 extra 名称和广播的 action
 */
public class ExtraNames {

	public static final String RENAME_TYPE = "rename_type";

	public static final String CITY_FROM = "city_from";
	public static final String CITY_CODE = "city_code";

	public static final String POSITION_FROM = "position_from";
	public static final String POSITION_KEYWORD = "position_keyword";
	public static final String POSITION_COMPANYID = "position_companyid";
	public static final String POSITION_COMPANYNAME = "position_companyname";
	public static final String POSITION_ID = "position_id";

	public static final String BROADCAST_USERINFO = "com.briroza.factoryfamily.BROADCAST_USERINFO";
	public static final String BROADCAST_UPDATE_AVATAR = "com.briroza.factoryfamily.BROADCAST_UPDATE_AVATAR";
	public static final String BROADCAST_PUBLISH_DONE = "com.briroza.factoryfamily.BROADCAST_PUBLISH_DONE";
	public static final String BROADCAST_HOT_CHAT_PUBLISH_DONE = "com.briroza.factoryfamily.BROADCAST_HOT_CHAT_PUBLISH_DONE";
	public static final String BROADCAST_HOT_CHAT_REPLY_PUBLISH_DONE = "com.briroza.factoryfamily.BROADCAST_HOT_CHAT_REPLY_PUBLISH_DONE";
}
