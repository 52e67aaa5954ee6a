/*
 * Holds one row of appointment search results: record counts, an order code, status flags, the
 * person's real name and username, a numeric project type and a text status. No field has a
 * default. The eight-argument constructor fills only the order fields, and the names, createtime,
 * type and text status are left for setters.
 */
package com.mitaro.kangfulu.bean;

import java.util.Date;

/**预约搜索实体类*/
public class PrepareSBean {
	/**
	 * These three Integers are only stored; none is derived from ordersStatus or finshStatus, and
	 * all are null until set.
	 */
	private Integer isprepare;

	private Integer ordersRecord;

	private Integer finshRecord;

	/**
	 * Held as a Long, while createtime is a Date, PrepareBean uses a String and AppointOrderBean
	 * uses a Date; any conversion between these forms happens outside this class.
	 */
	private Long preparetime;// 预约时间

	private String orderCode;// 订单编号

	private Boolean ordersStatus;// 预约状态

	private Boolean finshStatus;// 预约订单完成状态

	private Integer id;
	
	private Date createtime;// 查询预约时间返回的字段
	
	private String realname;
	
	private String username;
	
	/**
	 * An Integer here, whereas AppointOrderBean and PrepareBean hold type as a String.
	 */
	private Integer type;// 护理项目类别名
	
	/**
	 * A free-form string stored independently of the two Boolean flags; nothing here keeps it
	 * consistent with them.
	 */
	private String orderStatusV2;// 预约订单的状态，待支付，待服务、待评价

	public Integer getIsprepare() {
		return isprepare;
	}

	public void setIsprepare(Integer isprepare) {
		this.isprepare = isprepare;
	}

	

	public Date getCreatetime() {
		return createtime;
	}

	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}

	public Integer getOrdersRecord() {
		return ordersRecord;
	}

	public void setOrdersRecord(Integer ordersRecord) {
		this.ordersRecord = ordersRecord;
	}

	public Integer getFinshRecord() {
		return finshRecord;
	}

	public void setFinshRecord(Integer finshRecord) {
		this.finshRecord = finshRecord;
	}

	public Long getPreparetime() {
		return preparetime;
	}

	public void setPreparetime(Long preparetime) {
		this.preparetime = preparetime;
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
	

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
	public Integer  getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}
	

	public String getOrderStatusV2() {
		return orderStatusV2;
	}

	public void setOrderStatusV2(String orderStatusV2) {
		this.orderStatusV2 = orderStatusV2;
	}

	/**
	 * Sets eight fields; createtime, realname, username, type and orderStatusV2 stay null.
	 */
	public PrepareSBean(Integer isprepare, Integer ordersRecord,
			Integer finshRecord, Long preparetime, String orderCode,
			Boolean ordersStatus, Boolean finshStatus, Integer id) {
		super();
		this.isprepare = isprepare;
		this.ordersRecord = ordersRecord;
		this.finshRecord = finshRecord;
		this.preparetime = preparetime;
		this.orderCode = orderCode;
		this.ordersStatus = ordersStatus;
		this.finshStatus = finshStatus;
		this.id = id;
	}

	public PrepareSBean() {
		super();
	}

	@Override
	public String toString() {
		// Prints only the eight fields the constructor sets; the names, createtime, type and
		// orderStatusV2 are left out.
		return "PrepareSBean [isprepare=" + isprepare + ", ordersRecord="
				+ ordersRecord + ", finshRecord=" + finshRecord
				+ ", preparetime=" + preparetime + ", orderCode=" + orderCode
				+ ", ordersStatus=" + ordersStatus + ", finshStatus="
				+ finshStatus + ", id=" + id + "]";
	}
	
}
