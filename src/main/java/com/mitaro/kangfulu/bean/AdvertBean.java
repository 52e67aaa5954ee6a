/*
 * Plain data holder for one carousel advert with id, title, image and type.
 */
package com.mitaro.kangfulu.bean;

/**
 * 轮播广告：image 为图片地址，type 1 主页/视频，2 专业文章/互动，3 器械
 */
public class AdvertBean {
	/**
	 * The boxed Integer fields stay null when the source omits them, so a caller comparing type
	 * must check for null before unboxing.
	 */
	private Integer id;
	private String title;
	private String image;
	private Integer type;

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
}
