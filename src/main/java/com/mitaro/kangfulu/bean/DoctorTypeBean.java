/*
 * One selectable staff level: an id, its display name and a type code.
 */
package com.mitaro.kangfulu.bean;

/**医护人员等级*/
public class DoctorTypeBean {
	private int id;
	private String levelName;
	/** 1 治疗师, 2 医师 */
	private int type;

	public DoctorTypeBean() {
		super();
	}
	/**
	 * Leaves type at 0, which is neither of the two documented codes, so set it separately when it
	 * matters.
	 */
	public DoctorTypeBean(int id, String levelName) {
		this.id = id;
		this.levelName = levelName;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getLevelName() {
		return levelName;
	}
	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}
