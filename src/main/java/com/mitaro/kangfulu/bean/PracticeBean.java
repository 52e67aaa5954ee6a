/*
 * Holds one rehabilitation exercise entry: its id, name, price, video link and a play or study
 * count, plus a separate nubmer counter. Values are only stored and returned; nothing is computed.
 */
package com.mitaro.kangfulu.bean;

/**
         * 康复功法bean
         *
         */
public class PracticeBean {

	private Integer id;
	
	private String practiceName;
	
	/**
	 * Boxed, so it is null when the bean is built with the no-argument constructor; unboxing it
	 * before setPrice throws NullPointerException.
	 */
	private Double price;
	
	private String practiceUrl;    //视频链接连接
	
	private Integer rate;//播放量  或者学习次数
	
	/**
	 * The only field with a default (0); it is not a constructor parameter and is not printed by
	 * toString.
	 */
	private Integer nubmer = 0;

	public PracticeBean() {
		
	}

	/**
	 * Sets the five listed fields as given; nubmer keeps its default of 0.
	 */
	public PracticeBean(Integer id, String practiceName, Double price,
			String practiceUrl, Integer rate) {
		super();
		this.id = id;
		this.practiceName = practiceName;
		this.price = price;
		this.practiceUrl = practiceUrl;
		this.rate = rate;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getPracticeName() {
		return practiceName;
	}

	public void setPracticeName(String practiceName) {
		this.practiceName = practiceName;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public String getPracticeUrl() {
		return practiceUrl;
	}

	public void setPracticeUrl(String practiceUrl) {
		this.practiceUrl = practiceUrl;
	}

	public Integer getRate() {
		return rate;
	}

	public void setRate(Integer rate) {
		this.rate = rate;
	}

	public Integer getNubmer() {
		return nubmer;
	}

	public void setNubmer(Integer nubmer) {
		this.nubmer = nubmer;
	}

	@Override
	public String toString() {
		return "PracticeBean [id=" + id + ", practiceName=" + practiceName
				+ ", price=" + price + ", practiceUrl=" + practiceUrl
				+ ", rate=" + rate + "]";
	}
	
}
