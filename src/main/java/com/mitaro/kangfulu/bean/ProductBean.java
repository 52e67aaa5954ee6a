/*
 * Holds one product entry: a name, a description, a download link, an image link, a registration
 * state, mixed text-and-image HTML, a download file name, its own id and the id of the equipment
 * it belongs to. Every String field defaults to empty and both Integer fields to null, and values
 * are only stored and returned.
 */
package com.mitaro.kangfulu.bean;

import java.io.Serializable;

public class ProductBean implements Serializable {
	/**
	 * Null by default and set by neither constructor, so it needs setEquipmentId before it can be
	 * read as a key.
	 */
	private Integer equipmentId;//所属设备的编号，外键
	private  String productName = "";// 产品名称
	private  String introduce = "";// 产品描述
	private  String uplod = "";// 下载链接
	private String productImage = "";// 产品图片链接
	private String productRegister = "";// 注册状态
	private String html = "";//图文混排
	private String fileName  = "";//下载后的文件名
    private Integer id;//主键
	public ProductBean() {
		super();

	}

	/**
	 * Sets id and the five listed text fields as given, nulls included; equipmentId stays null,
	 * and html and fileName stay empty.
	 */
	public ProductBean(Integer id, String productName, String introduce,
			String uplod, String productImage, String productRegister,EquipmentBean equipment ) {
		super();
		this.id = id;
		this.productName = productName;
		this.introduce = introduce;
		this.uplod = uplod;
		this.productImage = productImage;
		this.productRegister = productRegister;

	}

	public Integer getId() {
		return id;
	}

	public String getProductName() {
		return productName;
	}

	public String getIntroduce() {
		return introduce;
	}

	public String getUplod() {
		return uplod;
	}

	public String getProductImage() {
		return productImage;
	}

	public String getProductRegister() {
		return productRegister;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public void setUplod(String uplod) {
		this.uplod = uplod;
	}

	public void setProductImage(String productImage) {
		this.productImage = productImage;
	}

	public void setProductRegister(String productRegister) {
		this.productRegister = productRegister;
	}

	public Integer getEquipmentId() {
		return equipmentId;
	}

	public void setEquipmentId(Integer equipmentId) {
		this.equipmentId = equipmentId;
	}

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}


}
