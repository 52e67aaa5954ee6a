/*
 * Carries a user id with three counts whose names also appear as Integer fields in UserBean, along
 * with constructors, accessors and a one-line toString.
 */
package com.mitaro.kangfulu.bean;

public class UserCoupounBean {
	/**
	 * The counts are primitive ints, so they default to 0 and can never be null. userid has no
	 * initializer and starts as null.
	 */
	private int couponNumber;
	private int gold;
	private int trainNumbe;
	private String userid;
	public UserCoupounBean() {
		super();
	}
	public UserCoupounBean(int couponNumber, int gold, int trainNumbe, String userid) {
		super();
		this.couponNumber = couponNumber;
		this.gold = gold;
		this.trainNumbe = trainNumbe;
		this.userid = userid;
	}
	public int getCouponNumber() {
		return couponNumber;
	}
	public void setCouponNumber(int couponNumber) {
		this.couponNumber = couponNumber;
	}
	public int getGold() {
		return gold;
	}
	public void setGold(int gold) {
		this.gold = gold;
	}
	public int getTrainNumbe() {
		return trainNumbe;
	}
	public void setTrainNumbe(int trainNumbe) {
		this.trainNumbe = trainNumbe;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	@Override
	public String toString() {
		return "UserCoupounBean [couponNumber=" + couponNumber + ", gold=" + gold + ", trainNumbe=" + trainNumbe
				+ ", userid=" + userid + "]";
	}
	
	
}
