/*
 * Serializable video entry holding name, playback address, cover image and two counters, so it can
 * be handed between screens in an Intent.
 */
package com.mitaro.kangfulu.bean;

import java.io.Serializable;

/*
 * 专业视频实体类
 */
public class VideoBean implements Serializable {
	private Integer id;
	private String videoName;// 视频名称
	private String videoUrl;// 视频地址
	private String imageUrl;// 封面
	/**
	 * Both counters are boxed Integers; unboxing a null one, for example into an int for display,
	 * throws NullPointerException.
	 */
	private Integer readNumber;// 播放次数
	private Integer praseNumber;// 点赞次数

	/**
	 * Only calls super() and leaves every field null.
	 */
	public VideoBean() {
		super();
	}

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getVideoName() {
		return videoName;
	}
	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}
	public String getVideoUrl() {
		return videoUrl;
	}
	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public Integer getReadNumber() {
		return readNumber;
	}
	public void setReadNumber(Integer readNumber) {
		this.readNumber = readNumber;
	}
	public Integer getPraseNumber() {
		return praseNumber;
	}
	public void setPraseNumber(Integer praseNumber) {
		this.praseNumber = praseNumber;
	}
}
