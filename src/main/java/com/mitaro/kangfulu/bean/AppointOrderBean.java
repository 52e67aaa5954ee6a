/*
 * Holds one appointment order as a mutable, serializable bean that other code fills and reads
 * through getters and setters; nothing here computes, rounds or checks a value. Most fields start
 * non-null: both dates default to the moment the bean is constructed, strings to empty, Boolean
 * flags to false and preTime to 0L. So a bean built with the no-argument constructor can be read
 * without null checks, except for id and serviceCharge, which stay null. The comment flag is
 * reachable through two accessor pairs that share one field.
 */
package com.mitaro.kangfulu.bean;

import java.io.Serializable;
import java.util.Date;

/**预约订单实体类*/
public class AppointOrderBean  implements Serializable {
	/**
	 * A primitive int, so it defaults to 0; it is stored separately from the Boolean
	 * completeStatus, and neither is updated when the other changes, so callers must set each one
	 * they read.
	 */
	private int payStatus;//支付状态
	private Integer id;
	/**
	 * Evaluated per instance at construction, not when the order is saved; a bean created now and
	 * stored later keeps the construction time unless setCreatetime overwrites it.
	 */
	private Date createtime = new Date();// 创建预约时间
	private Date preparetime = new Date();//预约服务时间
	private String orderCode = "";// 订单号
	private String way = "";// 预约方式
	private Boolean ordersStatus = false; // 预约订单状态
	private Boolean finshStatus = false; // 预约订单完成状态
	private Boolean completeStatus = false; // 支付状态
	private Boolean isComment = false;//是否评价
	private String object = "";// 预约对象（可配多个）
	private String requirement = ""; // 服务要求
	/**
	 * Both amounts are plain doubles with no rounding applied here, so the two-decimal form
	 * described for actualPrice depends on whoever sets it; for example 0.1 + 0.2 would be stored
	 * as 0.30000000000000004.
	 */
	private double toltalMoney; // 订单钱数
	private double actualPrice; // 结算价格，保留两位小数 （0.00），优惠后的实际价格
	private String discountNote = ""; // 优惠注释 例如：**优惠**元
	private String userid = ""; // 用户id， 对应用户表中的id
	private String isuserid = "";//护理人员id
	private String type = "";//护理项目的类型
	private Long preTime = 0l ;// 预约服务时间id
	/**
	 * Has no default and is not a constructor parameter, so it stays null until setServiceCharge
	 * is called; unboxing it to double before then throws NullPointerException.
	 */
	private Double serviceCharge;//小额收取服务费
	
	public int getPayStatus() {
		return payStatus;
	}


	public void setPayStatus(int payStatus) {
		this.payStatus = payStatus;
	}

	
	

	public AppointOrderBean() {
		super();
	}


	/**
	 * Copies each argument as given, nulls included, so passing null replaces the non-null field
	 * default; payStatus and serviceCharge are not parameters and stay 0 and null.
	 */
	public AppointOrderBean(Integer id, Date createtime, Date preparetime,
			String orderCode, String way, Boolean ordersStatus,
			Boolean finshStatus, Boolean completeStatus, Boolean isComment,
			String object, String requirement, double toltalMoney,
			double actualPrice, String discountNote, String userid,
			String isuserid, String type, Long preTime) {
		super();
		this.id = id;
		this.createtime = createtime;
		this.preparetime = preparetime;
		this.orderCode = orderCode;
		this.way = way;
		this.ordersStatus = ordersStatus;
		this.finshStatus = finshStatus;
		this.completeStatus = completeStatus;
		this.isComment = isComment;
		this.object = object;
		this.requirement = requirement;
		this.toltalMoney = toltalMoney;
		this.actualPrice = actualPrice;
		this.discountNote = discountNote;
		this.userid = userid;
		this.isuserid = isuserid;
		this.type = type;
		this.preTime = preTime;
	}


	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Date getCreatetime() {
		return createtime;
	}

	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}

	public Date getPreparetime() {
		return preparetime;
	}

	public void setPreparetime(Date preparetime) {
		this.preparetime = preparetime;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public String getWay() {
		return way;
	}

	public void setWay(String way) {
		this.way = way;
	}

	public Boolean getOrdersStatus() {
		return ordersStatus;
	}

	public void setOrdersStatus(Boolean ordersStatus) {
		this.ordersStatus = ordersStatus;
	}

	public Boolean getFinshStatus() {
		return finshStatus;
	}

	public void setFinshStatus(Boolean finshStatus) {
		this.finshStatus = finshStatus;
	}

	public Boolean getCompleteStatus() {
		return completeStatus;
	}

	public void setCompleteStatus(Boolean completeStatus) {
		this.completeStatus = completeStatus;
	}

	public Boolean getIsComment() {
		return isComment;
	}

	public void setIsComment(Boolean isComment) {
		this.isComment = isComment;
	}

	public String getObject() {
		return object;
	}

	public void setObject(String object) {
		this.object = object;
	}

	public String getRequirement() {
		return requirement;
	}

	public void setRequirement(String requirement) {
		this.requirement = requirement;
	}

	public double getToltalMoney() {
		return toltalMoney;
	}

	public void setToltalMoney(double toltalMoney) {
		this.toltalMoney = toltalMoney;
	}

	public double getActualPrice() {
		return actualPrice;
	}

	public void setActualPrice(double actualPrice) {
		this.actualPrice = actualPrice;
	}

	public String getDiscountNote() {
		return discountNote;
	}

	public void setDiscountNote(String discountNote) {
		this.discountNote = discountNote;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getIsuserid() {
		return isuserid;
	}

	public void setIsuserid(String isuserid) {
		this.isuserid = isuserid;
	}

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	
	
	public Long getPreTime() {
		return preTime;
	}
	public void setPreTime(Long preTime) {
		this.preTime = preTime;
	}


	/**
	 * Reads the same isComment field as getIsComment, so a value set through setIsComment is
	 * visible here and vice versa.
	 */
	public Boolean getComment() {
		return isComment;
	}


	public void setComment(Boolean comment) {
		isComment = comment;
	}

	public Double getServiceCharge() {
		return serviceCharge;
	}

	public void setServiceCharge(Double serviceCharge) {
		this.serviceCharge = serviceCharge;
	}

	@Override
	public String toString() {
		// Prints neither payStatus nor serviceCharge; the dates appear in Date.toString form.
		return "AppointOrderBean [id=" + id + ", createtime=" + createtime
				+ ", preparetime=" + preparetime + ", orderCode=" + orderCode
				+ ", way=" + way + ", ordersStatus=" + ordersStatus
				+ ", finshStatus=" + finshStatus + ", completeStatus="
				+ completeStatus + ", isComment=" + isComment + ", object="
				+ object + ", requirement=" + requirement + ", toltalMoney="
				+ toltalMoney + ", actualPrice=" + actualPrice
				+ ", discountNote=" + discountNote + ", userid=" + userid
				+ ", isuserid=" + isuserid + ", type=" + type + ", preTime="
				+ preTime + "]";
	}

	

}
