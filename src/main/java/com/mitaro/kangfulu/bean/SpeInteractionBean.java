/*
 * One interaction post: its text, a type code, a creation time and the posting user, with plain
 * getters and setters.
 */
package com.mitaro.kangfulu.bean;

/**
 * 互动：type 0 普通互动，1 专业互动；user 为发表人
 */
public class SpeInteractionBean {
	private Integer id;
	private String content;
	/**
	 * Integer, so besides 0 and 1 it can be null; compare with equals, or unbox only after a null
	 * check.
	 */
	private Integer type;
	private Long createtime;
	private UserBean user;

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public Long getCreatetime() {
		return createtime;
	}
	public void setCreatetime(Long createtime) {
		this.createtime = createtime;
	}
	public UserBean getUser() {
		return user;
	}
	public void setUser(UserBean user) {
		this.user = user;
	}
}
