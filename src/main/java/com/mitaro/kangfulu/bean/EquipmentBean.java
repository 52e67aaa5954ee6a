/*
 * Detail view of an equipment company: it inherits the list-row fields of SquipmentBean and adds
 * contact data, counters, an agency flag and the product list. Being Serializable, an instance can
 * travel in an Intent. For that to work, each ProductBean held in product must be serializable
 * too.
 */
package com.mitaro.kangfulu.bean;

import java.io.Serializable;
import java.util.List;

/*
 * 设备企业详情实体类（列表行为SquipmentBean）
 */
public class EquipmentBean extends SquipmentBean implements Serializable {
	private String html;// 图文详情链接
	private Integer praseNumber;// 点赞次数
	private Integer readNumber;// 阅读次数
	private String register;// 联系人
	private String phone;// 联系电话
	private String equipmentAddress;// 企业地址
	/**
	 * A Boolean, so there are three states: true, false, and null when unset; unboxing it into a
	 * boolean while it is null throws.
	 */
	private Boolean type;// 是否代理产品
	private String userid;
	private List<ProductBean> product;// 产品

	public EquipmentBean() {
		super();
	}

	public String getHtml() {
		return html;
	}
	public void setHtml(String html) {
		this.html = html;
	}
	public Integer getPraseNumber() {
		return praseNumber;
	}
	public void setPraseNumber(Integer praseNumber) {
		this.praseNumber = praseNumber;
	}
	public Integer getReadNumber() {
		return readNumber;
	}
	public void setReadNumber(Integer readNumber) {
		this.readNumber = readNumber;
	}
	public String getRegister() {
		return register;
	}
	public void setRegister(String register) {
		this.register = register;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getEquipmentAddress() {
		return equipmentAddress;
	}
	public void setEquipmentAddress(String equipmentAddress) {
		this.equipmentAddress = equipmentAddress;
	}
	public Boolean getType() {
		return type;
	}
	public void setType(Boolean type) {
		this.type = type;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public List<ProductBean> getProduct() {
		return product;
	}
	public void setProduct(List<ProductBean> product) {
		this.product = product;
	}
}
