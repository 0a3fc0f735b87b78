/*
 * Holds one account record returned by the server. Password, access token and nickname can be
 * changed through this class, while id and phone have only getters and stay as received.
 */
package com.briroza.factoryfamily.entity;

/**
 * 账号信息（account/selAccountByPhone 的 objValue）
 */
public class AccountInfoObj {

	private String uId;// 用户id
	private String cellPhone;
	private String password;
	private String accesstoken;// 天翼登录的令牌
	private String nickName;

	public String getuId() {
		return uId;
	}

	public String getCellPhone() {
		return cellPhone;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAccesstoken() {
		return accesstoken;
	}

	public void setAccesstoken(String accesstoken) {
		this.accesstoken = accesstoken;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
}
