/*
 * Holds a company shown in the popular list with its id, name, logo and type. It is Serializable
 * so a whole object can travel between screens in an Intent or Bundle.
 */
package com.briroza.factoryfamily.entity;

import java.io.Serializable;

/**
 * 热门公司（hottype "1" 为广告）
 */
public class CompanyinfoObj implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String hotlogo;
	private String hottype;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHotlogo() {
		return hotlogo;
	}

	public void setHotlogo(String hotlogo) {
		this.hotlogo = hotlogo;
	}

	public String getHottype() {
		return hottype;
	}
}
