/*
 * Serializable doctor record, so a whole instance can be put into an Intent or Bundle and read
 * back on another screen. All fields are plain values with pass-through getters and setters.
 */
package com.mitaro.kangfulu.bean;

import java.io.Serializable;

/**
 * 医生：level 为预约级别（String，按 getStringExtra 读回；null 表示未开通预约），html 为介绍页地址
 */
public class DoctorBean implements Serializable {
	private String userid;
	private String realname;
	private String sex;
	private String levelName;
	/**
	 * Being a reference, this stays null when never set, which the class comment treats as no
	 * booking; the int counters below cannot show absence that way.
	 */
	private String level;
	private String hospitalName;
	private String department;
	/**
	 * Primitive counters: a missing value becomes 0, not null, so a zero here cannot be told apart
	 * from an unsent one.
	 */
	private int readNumber;
	private int praiseNumber;
	private int commentNumber;
	/**
	 * Held only as text; nothing in this class fetches or checks it, and the same goes for html.
	 */
	private String avatar;
	private String html;

	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getRealname() {
		return realname;
	}
	public void setRealname(String realname) {
		this.realname = realname;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getLevelName() {
		return levelName;
	}
	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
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
	public int getReadNumber() {
		return readNumber;
	}
	public void setReadNumber(int readNumber) {
		this.readNumber = readNumber;
	}
	public int getPraiseNumber() {
		return praiseNumber;
	}
	public void setPraiseNumber(int praiseNumber) {
		this.praiseNumber = praiseNumber;
	}
	public int getCommentNumber() {
		return commentNumber;
	}
	public void setCommentNumber(int commentNumber) {
		this.commentNumber = commentNumber;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getHtml() {
		return html;
	}
	public void setHtml(String html) {
		this.html = html;
	}
}
