/*
 * Plain holder for one comment: id, target userid, text, a type code, a creation time and the
 * commenter's UserBean, with no logic beyond get and set.
 */
package com.mitaro.kangfulu.bean;

/**
 * 点评：userid 被点评的医生/医院，isuserid 点评人，user 点评人的资料
 */
public class CommentBean {
    private Integer id;
    private String userid;
    private String content;
    private Integer type;
    /**
     * A boxed Long, so an absent time reads as null; CommonUtil.formatDateWith_(Long) turns null
     * into an empty string.
     */
    private Long createtime;
    private UserBean user;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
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
