/*
 * Serializable hospital record used as a plain carrier: identity, name, department, address, three
 * counters and two text locations, each exposed by a pass-through getter and setter. Serializable
 * lets the whole object be passed in an Intent extra or Bundle between screens.
 */
package com.mitaro.kangfulu.bean;

import java.io.Serializable;

/**
 * 医院：hospitalLogo 为图片地址，html 为介绍页地址
 */
public class HospitalBean implements Serializable {
	private String userid;
	private String hospitalName;
	private String department;
	private String address;
	/**
	 * The three counters are int, so any that are never set read as 0 rather than null.
	 */
	private int readNumber;
	private int commentNumber;
	private int praiseNumber;
	/**
	 * Both hospitalLogo and html are just strings here; nothing checks that they hold usable
	 * addresses.
	 */
	private String hospitalLogo;
	private String html;

	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getHospitalName() {
		return hospitalName;
	}
	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}
	public String getDepartment() {
		return department;
	}
	public void setDepartment(String department) {
		this.department = department;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public int getReadNumber() {
		return readNumber;
	}
	public void setReadNumber(int readNumber) {
		this.readNumber = readNumber;
	}
	public int getCommentNumber() {
		return commentNumber;
	}
	public void setCommentNumber(int commentNumber) {
		this.commentNumber = commentNumber;
	}
	public int getPraiseNumber() {
		return praiseNumber;
	}
	public void setPraiseNumber(int praiseNumber) {
		this.praiseNumber = praiseNumber;
	}
	public String getHospitalLogo() {
		return hospitalLogo;
	}
	public void setHospitalLogo(String hospitalLogo) {
		this.hospitalLogo = hospitalLogo;
	}
	public String getHtml() {
		return html;
	}
	public void setHtml(String html) {
		this.html = html;
	}
}
