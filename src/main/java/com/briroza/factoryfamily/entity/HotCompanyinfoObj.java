/*
 * Serializable holder for a list of CompanyinfoObj entries; the list starts as an empty ArrayList,
 * so the getter returns null only after setHotCompanies(null).
 */
package com.briroza.factoryfamily.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HotCompanyinfoObj implements Serializable {
	
	private List<CompanyinfoObj> hotCompanies=new ArrayList<>();

	public List<CompanyinfoObj> getHotCompanies() {
		return hotCompanies;
	}

	public void setHotCompanies(List<CompanyinfoObj> hotCompanies) {
		this.hotCompanies = hotCompanies;
	}

}
