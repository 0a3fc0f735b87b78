/*
 * Holds one city for an alphabetically grouped list. The name and city code identify it, and the
 * pinyin spelling with its first letter supply the sort and section key.
 */
package com.briroza.factoryfamily.entity;

/**
 * 城市，按拼音首字母排序
 */
public class CityInfoObj {

	private String city;
	private String citycode;
	private String spell;// 拼音
	private String sortLetters;// 首字母

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCitycode() {
		return citycode;
	}

	public void setCitycode(String citycode) {
		this.citycode = citycode;
	}

	public void setSpell(String spell) {
		this.spell = spell;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
