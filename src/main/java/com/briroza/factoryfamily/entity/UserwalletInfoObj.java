/*
 * Holds one wallet item and is read-only here. money is only meaningful together with type, and
 * type is a string code while state is an int.
 */
package com.briroza.factoryfamily.entity;

/**
 * 钱包里可兑换的一项：耗费积分换取金额或流量
 */
public class UserwalletInfoObj {

	private String id;
	private int money;// 金额或流量
	private int credits;// 耗费的积分
	private String type;// 0:金额(￥) 1:流量(M)
	private int state;// 0:可兑换

	public String getId() {
		return id;
	}

	public int getMoney() {
		return money;
	}

	public int getCredits() {
		return credits;
	}

	public String getType() {
		return type;
	}

	public int getState() {
		return state;
	}
}
