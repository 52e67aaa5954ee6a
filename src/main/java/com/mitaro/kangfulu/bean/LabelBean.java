/*
 * Holds one label for nursing staff: an id, an up/down flag, a name and a type, plus a separate
 * isSelect flag. That flag is not part of the constructed data and can be toggled on its own.
 */
package com.mitaro.kangfulu.bean;

/**护理人员标签*/
public class LabelBean {
	private int id;
	private Boolean isUpDown;
	private String lableName;
	private String type; 
	/**
	 * Sets only the name; id stays 0, isUpDown and type stay null and isSelect stays false.
	 */
	public LabelBean(String lableName) {
		this.lableName = lableName;
	}
	/**
	 * Not set by either constructor and not printed by toString, so it starts false on every new
	 * instance.
	 */
	private boolean isSelect;
	public boolean isSelect() {
		return isSelect;
	}
	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
	public LabelBean() {
		super();
	}
	public LabelBean(int id, Boolean isUpDown, String lableName, String type) {
		super();
		this.id = id;
		this.isUpDown = isUpDown;
		this.lableName = lableName;
		this.type = type;
	}
	public int getId() {
		return id;
	}
	public Boolean getIsUpDown() {
		return isUpDown;
	}
	public String getLableName() {
		return lableName;
	}
	public String getType() {
		return type;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setIsUpDown(Boolean isUpDown) {
		this.isUpDown = isUpDown;
	}
	public void setLableName(String lableName) {
		this.lableName = lableName;
	}
	public void setType(String type) {
		this.type = type;
	}
	@Override
	public String toString() {
		return "LabelBean [id=" + id + ", isUpDown=" + isUpDown
				+ ", lableName=" + lableName + ", type=" + type + "]";
	}
	
	

}
