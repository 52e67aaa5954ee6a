/*
 * Home-rehabilitation profile of one person, held as plain fields; ReplenishProfileBean extends it
 * without adding anything, so both carry the same data.
 */
package com.mitaro.kangfulu.bean;

import java.util.List;

/**居家康复资料（prepareExtend）*/
public class ExtendBean {
	private int id;
	private String username;
	/**
	 * Age is text here, unlike the Integer age in AppointOrderDetailBean.Details, so convert it
	 * before any arithmetic.
	 */
	private String age;
	private String sex;
	private String address;
	private String userid;
	/**
	 * Picture entries as strings; null until set, and the getter returns the stored list itself.
	 */
	private List<String> listPic;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public List<String> getListPic() {
		return listPic;
	}
	public void setListPic(List<String> listPic) {
		this.listPic = listPic;
	}
}
