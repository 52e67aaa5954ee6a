/*
 * One customer-service exchange: the user's message, the reply and two timestamps, all boxed so
 * any missing part reads as null.
 */
package com.mitaro.kangfulu.bean;

/**
 * 客服留言：message 留言，answer 回复
 */
public class MessageBean {
    private Integer id;
    private String message;
    /**
     * A null here is simply an unset reply; callers must handle it before using the text.
     */
    private String answer;
    private Long createtime;
    /**
     * Like createtime, a boxed Long that is null when unset.
     */
    private Long endTime;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public Long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(Long createtime) {
        this.createtime = createtime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }
}
