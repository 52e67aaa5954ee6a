/*
 * Holds one equipment entry for display, made up of its id, logo and name, all null until set
 * through a setter or the three-argument constructor.
 */
package com.mitaro.kangfulu.bean;

/*
 * 订购设备展示实体类
 */
public class SquipmentBean {
	private Integer id;
	/**
	 * Prints all three fields, showing "null" for any that are unset.
	 */
	@Override
	public String toString() {
		return "SquipmentBean [id=" + id + ", logo=" + logo
				+ ", equipmentName=" + equipmentName + "]";
	}
	private String logo;//logo
	private String equipmentName;//设备名称
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public String getEquipmentName() {
		return equipmentName;
	}
	public void setEquipmentName(String equipmentName) {
		this.equipmentName = equipmentName;
	}
	
	
	/**
	 * Copies the three arguments as given, nulls included.
	 */
	public SquipmentBean(Integer id, String logo, String equipmentName) {
		super();
		this.id = id;
		this.logo = logo;
		this.equipmentName = equipmentName;
	}
	public SquipmentBean() {
		super();
	}
	
}
