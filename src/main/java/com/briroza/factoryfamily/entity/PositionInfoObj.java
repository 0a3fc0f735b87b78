/*
 * Holds a job opening with its company, pay, head count, rating, interview and report details,
 * coordinates and text descriptions. It is Serializable so a position can be handed between
 * screens in a Bundle. Everything is read-only here except status, which lets a screen mark an
 * application locally without reloading.
 */
package com.briroza.factoryfamily.entity;

import java.io.Serializable;

/**
 * 职位信息
 */
public class PositionInfoObj implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String cId;// 公司id
	private String name;
	private String companyName;
	private String salary;
	private String num;// 招聘人数
	private int star;// 星级 0-5
	/**
	 * status describes the applicant's progress while state describes the posting itself, so a
	 * withdrawn posting (state 0) can still carry any status.
	 */
	private int status;// 0未申请，1已申请，2已录用，4已过期
	private int state;// 1正常，0已撤销
	/**
	 * The date fields are raw long values, and this class fixes no unit or time zone for them.
	 */
	private long cDate;
	private String interviewAddr;
	private long interviewDate;
	private long expirDate;
	private String reportAddress;
	private long reportTime;
	private String cityname;
	private String location;
	private double locLat;
	private double locLong;
	private String reqExperience;
	private String welfare;
	private String specialWelfare;
	private String description;

	public String getId() {
		return id;
	}

	public String getcId() {
		return cId;
	}

	public String getName() {
		return name;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getSalary() {
		return salary;
	}

	public String getNum() {
		return num;
	}

	public int getStar() {
		return star;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getState() {
		return state;
	}

	public long getcDate() {
		return cDate;
	}

	public String getInterviewAddr() {
		return interviewAddr;
	}

	public long getInterviewDate() {
		return interviewDate;
	}

	public long getExpirDate() {
		return expirDate;
	}

	public String getReportAddress() {
		return reportAddress;
	}

	public long getReportTime() {
		return reportTime;
	}

	public String getCityname() {
		return cityname;
	}

	public String getLocation() {
		return location;
	}

	public double getLocLat() {
		return locLat;
	}

	public double getLocLong() {
		return locLong;
	}

	public String getReqExperience() {
		return reqExperience;
	}

	public String getWelfare() {
		return welfare;
	}

	public String getSpecialWelfare() {
		return specialWelfare;
	}

	public String getDescription() {
		return description;
	}
}
