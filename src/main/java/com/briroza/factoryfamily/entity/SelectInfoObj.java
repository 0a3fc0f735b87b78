/*
 * Pairs a filter option's label with its checked state. Both are mutable so a list can toggle the
 * option in place.
 */
package com.briroza.factoryfamily.entity;

/**
 * 筛选条件（工资、食宿）
 */
public class SelectInfoObj {

	private String name;
	private boolean check;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
