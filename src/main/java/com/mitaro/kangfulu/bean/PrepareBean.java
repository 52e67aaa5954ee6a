/*
 * Holds the same appointment-order data as AppointOrderBean, but in a different shape: times are
 * Strings, money amounts are Integers, and an extra expendId is included. Unlike AppointOrderBean,
 * no field has a default, so every field is null until a setter or the full constructor assigns
 * it. The full constructor takes the fields in alphabetical order of their names.
 */
package com.mitaro.kangfulu.bean;

public class PrepareBean {

	/**
	 * Integer, so only whole amounts fit; a double amount such as 12.50 from AppointOrderBean has
	 * to be converted by the caller before it can be stored here.
	 */
	private Integer actualPrice;
	
	private Boolean completeStatus;

	/**
	 * Kept as a String with no format check; whatever text the caller supplies is stored and
	 * returned unchanged, and the same holds for preparetime.
	 */
	private String createtime;

	private String discountNote;// 优惠注释 例如：**优惠**元
	
	private Integer expendId;//目前代表付款码
	
	private Boolean finshStatus;// 预约订单完成状态

	private Integer id;
	
	/**
	 * Null until set; a caller that tests it directly, as in if (getIsComment()), unboxes it and
	 * throws NullPointerException on an unset bean. The same applies to the other Boolean fields.
	 */
	private Boolean isComment;

	private String isuserid;// 服务人员

	private String object;// 服务对象

	private String orderCode;// 订单编号

	private Boolean ordersStatus;// 预约状态

	private String preparetime;// 预约时间

	private String requirement;// 服务要求

	private Integer toltalMoney;

	private String type;

	private String userid;

	private String way;// 预约方式

	public Integer getActualPrice() {
		return actualPrice;
	}

	public void setActualPrice(Integer actualPrice) {
		this.actualPrice = actualPrice;
	}

	public Boolean getCompleteStatus() {
		return completeStatus;
	}

	public void setCompleteStatus(Boolean completeStatus) {
		this.completeStatus = completeStatus;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getDiscountNote() {
		return discountNote;
	}

	public void setDiscountNote(String discountNote) {
		this.discountNote = discountNote;
	}

	public Integer getExpendId() {
		return expendId;
	}

	public void setExpendId(Integer expendId) {
		this.expendId = expendId;
	}

	public Boolean getFinshStatus() {
		return finshStatus;
	}

	public void setFinshStatus(Boolean finshStatus) {
		this.finshStatus = finshStatus;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Boolean getIsComment() {
		return isComment;
	}

	public void setIsComment(Boolean isComment) {
		this.isComment = isComment;
	}

	public String getIsuserid() {
		return isuserid;
	}

	public void setIsuserid(String isuserid) {
		this.isuserid = isuserid;
	}

	public String getObject() {
		return object;
	}

	public void setObject(String object) {
		this.object = object;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public Boolean getOrdersStatus() {
		return ordersStatus;
	}

	public void setOrdersStatus(Boolean ordersStatus) {
		this.ordersStatus = ordersStatus;
	}

	public String getPreparetime() {
		return preparetime;
	}

	public void setPreparetime(String preparetime) {
		this.preparetime = preparetime;
	}

	public String getRequirement() {
		return requirement;
	}

	public void setRequirement(String requirement) {
		this.requirement = requirement;
	}

	public Integer getToltalMoney() {
		return toltalMoney;
	}

	public void setToltalMoney(Integer toltalMoney) {
		this.toltalMoney = toltalMoney;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getWay() {
		return way;
	}

	public void setWay(String way) {
		this.way = way;
	}

	
	/**
	 * Parameters follow alphabetical field order, not the order of AppointOrderBean's constructor.
	 * Several neighbouring parameters share a type (for example Boolean finshStatus and Integer
	 * id, or String object and String orderCode), so arguments in the wrong position still compile
	 * and silently land in the wrong field.
	 */
	public PrepareBean(Integer actualPrice, Boolean completeStatus,
			String createtime, String discountNote, Integer expendId,
			Boolean finshStatus, Integer id, Boolean isComment, String isuserid,
			String object, String orderCode, Boolean ordersStatus,
			String preparetime, String requirement, Integer toltalMoney,
			String type, String userid, String way) {
		super();
		this.actualPrice = actualPrice;
		this.completeStatus = completeStatus;
		this.createtime = createtime;
		this.discountNote = discountNote;
		this.expendId = expendId;
		this.finshStatus = finshStatus;
		this.id = id;
		this.isComment = isComment;
		this.isuserid = isuserid;
		this.object = object;
		this.orderCode = orderCode;
		this.ordersStatus = ordersStatus;
		this.preparetime = preparetime;
		this.requirement = requirement;
		this.toltalMoney = toltalMoney;
		this.type = type;
		this.userid = userid;
		this.way = way;
	}

	@Override
	public String toString() {
		// Prints all eighteen fields, with "null" for any that are unset.
		return "PrepareBean [actualPrice=" + actualPrice + ", completeStatus="
				+ completeStatus + ", createtime=" + createtime
				+ ", discountNote=" + discountNote + ", expendId=" + expendId
				+ ", finshStatus=" + finshStatus + ", id=" + id
				+ ", isComment=" + isComment + ", isuserid=" + isuserid
				+ ", object=" + object + ", orderCode=" + orderCode
				+ ", ordersStatus=" + ordersStatus + ", preparetime="
				+ preparetime + ", requirement=" + requirement
				+ ", toltalMoney=" + toltalMoney + ", type=" + type
				+ ", userid=" + userid + ", way=" + way + "]";
	}

	/**
	 * Leaves every field null, since none has an initializer.
	 */
	public PrepareBean() {
		super();
	}

	

}
