/*
 * Article record for lists and detail pages: title, author, work unit, time, page and list-image
 * locations, and two counters, all held as plain fields.
 */
package com.mitaro.kangfulu.bean;

/**
 * 科普/专业文章：html 为文章页地址，createtime 为毫秒，logo 为列表图
 */
public class SpecialArticleBean {
	private int id;
	private String title;
	private String author;
	private String workunit;
	/**
	 * Primitive long milliseconds, so an unset time is 0. CommonUtil.formatDateWith_ still renders
	 * 0 as a real date, rather than the empty string it gives for null.
	 */
	private long createtime;
	private String html;
	private String logo;
	/**
	 * Primitive counters; absent values become 0.
	 */
	private int praisenumber;
	private int readnumber;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getWorkunit() {
		return workunit;
	}
	public void setWorkunit(String workunit) {
		this.workunit = workunit;
	}
	public long getCreatetime() {
		return createtime;
	}
	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}
	public String getHtml() {
		return html;
	}
	public void setHtml(String html) {
		this.html = html;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public int getPraisenumber() {
		return praisenumber;
	}
	public void setPraisenumber(int praisenumber) {
		this.praisenumber = praisenumber;
	}
	public int getReadnumber() {
		return readnumber;
	}
	public void setReadnumber(int readnumber) {
		this.readnumber = readnumber;
	}
}
