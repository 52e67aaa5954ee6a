/*
 * Holds one appointment order's detail as plain state: the order, two UserBean parties, the
 * home-rehab profile and a list of Details rows for the service side. Nothing is computed, and
 * each getter returns exactly what its setter stored. Any part never set reads back as null,
 * including detailsList, which is not defaulted to an empty list.
 */
package com.mitaro.kangfulu.bean;

import java.util.List;

/**预约订单详情：订单、服务方、预约人、居家资料、服务方资料*/
public class AppointOrderDetailBean {
	private AppointOrderBean prepare;
	private UserBean user;
	private UserBean isuser;
	private ExtendBean extend;
	/**
	 * The getter hands out this same list, so a caller that adds to it changes the bean.
	 */
	private List<Details> detailsList;

	/**
	 * Per-row service-side data; age is an Integer, so a missing age stays null instead of 0.
	 */
	public static class Details {
		private String levelName;
		private String sex;
		private Integer age;
		private String hospitalName;
		private String department;

		public String getLevelName() {
			return levelName;
		}
		public void setLevelName(String levelName) {
			this.levelName = levelName;
		}
		public String getSex() {
			return sex;
		}
		public void setSex(String sex) {
			this.sex = sex;
		}
		public Integer getAge() {
			return age;
		}
		public void setAge(Integer age) {
			this.age = age;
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
	}

	public AppointOrderBean getPrepare() {
		return prepare;
	}
	public void setPrepare(AppointOrderBean prepare) {
		this.prepare = prepare;
	}
	public UserBean getUser() {
		return user;
	}
	public void setUser(UserBean user) {
		this.user = user;
	}
	public UserBean getIsuser() {
		return isuser;
	}
	public void setIsuser(UserBean isuser) {
		this.isuser = isuser;
	}
	public ExtendBean getExtend() {
		return extend;
	}
	public void setExtend(ExtendBean extend) {
		this.extend = extend;
	}
	public List<Details> getDetailsList() {
		return detailsList;
	}
	public void setDetailsList(List<Details> detailsList) {
		this.detailsList = detailsList;
	}
}
