/*
 * Holds one user's account, profile and counter values as a plain mutable bean with no checks or
 * derived values. It is filled either field by field through setters or all at once through the
 * long constructor. Its details field links to a UserDetailsBean whose own user field can point
 * back here, and nothing in either class sets the reverse side. Being Serializable, it writes the
 * linked details along with its own fields, and Java serialization restores such a two-way link as
 * the same pair of objects.
 */
package com.mitaro.kangfulu.bean;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class UserBean implements Serializable {

    /**
     * The String and Integer fields start as empty strings and zeros, so a bean made with the
     * no-argument constructor returns non-null values from these getters. A setter or the full
     * constructor given null replaces that default, and the getter then returns null.
     */
    private String userid = "";
    private String username = "";;
    private String avatar = "";;
    private String phone = "";;
    private String nickname = "";;
    /**
     * Set to the moment this bean is constructed. The full constructor overwrites it with its
     * createtime argument, so after new UserBean() it reads as the construction time, not a stored
     * one.
     */
    private Date createtime = new Date();;
    private String realname = "";;
    private String password = "";;
    private Integer age = 0;
    private String sex = "";;
    private String idcard = "";;
    private String address = "";;
    private Integer gold = 0;
    private String workunit = "";;
    private Integer preparedRecord = 0;
    private Integer isprepare = 0;
    private Integer trainNumbe = 0;
    private Integer trainUse = 0;
    private Integer couponNumber = 0;
    private Integer couponUse = 0;
    private Integer articleNumber = 0;
    private String userStatus = "";;
    private Integer ordersRecord = 0;
    private Integer finshRecord = 0;
    /**
     * These flags are boxed, so unlike primitives they can be set to null. A caller that unboxes
     * getAudit() or getIsDel() after such a set throws NullPointerException.
     */
    private Boolean audit = false;
    private Boolean isDel = false;


    /**
     * These three counters, like isprepare, are not parameters of the full constructor, so after
     * it they stay 0 until their setters run.
     */
    private Integer praiseNumber = 0;
    private Integer readNumber = 0;
    private Integer commentNumber = 0;

    /**
     * Returns the boxed value, 0 by default. It is a separate field from the int isprepare kept in
     * UserDetailsBean, and neither is copied from the other.
     */
    public Integer getIsprepare() {
        return isprepare;
    }

    public void setIsprepare(Integer isprepare) {
        this.isprepare = isprepare;
    }

    public Integer getPraiseNumber() {
        return praiseNumber;
    }

    public void setPraiseNumber(Integer praiseNumber) {
        this.praiseNumber = praiseNumber;
    }

    public Integer getReadNumber() {
        return readNumber;
    }

    public void setReadNumber(Integer readNumber) {
        this.readNumber = readNumber;
    }

    public Integer getCommentNumber() {
        return commentNumber;
    }

    public void setCommentNumber(Integer commentNumber) {
        this.commentNumber = commentNumber;
    }

    /**
     * This field and the label, id, type and details fields below have no initializer. They stay
     * null after the no-argument constructor until a setter or the full constructor fills them.
     */
    private Date logintime;

    private String labelId;
    /**
     * Arrays and lists are stored and returned as the very reference that was passed in. A caller
     * that changes the array or list after setIds, setLable, setTempList or setTypes therefore
     * also changes this bean.
     */
    private String[] ids;
    private List<String> lable;
    private List<String> tempList;
    private String[] types;
    private String type;
    private UserDetailsBean details;

    /**
     * Leaves every field at its declared default.
     */
    public UserBean(){
    }
    /**
     * Assigns each argument straight into its field without checks, so a null argument replaces
     * the field's default. isprepare, praiseNumber, readNumber and commentNumber are not among the
     * arguments and keep 0.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public UserBean( String userid, String username, String avatar, String phone, String nickname, Date createtime,
            Date logintime, String realname, String password, Integer age, String sex, String idcard, String address,
            Integer gold, String workunit, Integer preparedRecord, Integer trainNumbe, Integer trainUse,
            Integer couponNumber, Integer couponUse, Integer articleNumber, String userStatus, Integer ordersRecord,
            Integer finshRecord,Boolean audit,String labelId,String[] ids, List<String> lable, List<String> tempList, String[] types,
            String type,Boolean isDel,UserDetailsBean details) {
        super();
        this.userid = userid;
        this.username = username;
        this.avatar = avatar;
        this.phone = phone;
        this.nickname = nickname;
        this.createtime = createtime;
        this.logintime = logintime;
        this.realname = realname;
        this.password = password;
        this.age = age;
        this.sex = sex;
        this.idcard = idcard;
        this.address = address;
        this.gold = gold;
        this.workunit = workunit;
        this.preparedRecord = preparedRecord;
        this.trainNumbe = trainNumbe;
        this.trainUse = trainUse;
        this.couponNumber = couponNumber;
        this.couponUse = couponUse;
        this.articleNumber = articleNumber;
        this.userStatus = userStatus;
        this.ordersRecord = ordersRecord;
        this.finshRecord = finshRecord;
        this.audit = audit;
        this.labelId = labelId;
        this.ids = ids;
        this.lable = lable;
        this.tempList = tempList;
        this.types = types;
        this.type = type;
        this.isDel = isDel;
        this.details = details;

    }
    /**
     * UserDetailsBean.toString prints a linked user only through this getter.
     */
    public String getUserid() {
        return userid;
    }
    public String getUsername() {
        return username;
    }
    public String getAvatar() {
        return avatar;
    }
    public String getPhone() {
        return phone;
    }
    public String getNickname() {
        return nickname;
    }
    public Date getCreatetime() {
        return createtime;
    }
    public Date getLogintime() {
        return logintime;
    }
    public String getRealname() {
        return realname;
    }
    public String getPassword() {
        return password;
    }
    public Integer getAge() {
        return age;
    }
    public String getSex() {
        return sex;
    }
    public String getIdcard() {
        return idcard;
    }
    public String getAddress() {
        return address;
    }
    public Integer getGold() {
        return gold;
    }
    public String getWorkunit() {
        return workunit;
    }
    public Integer getPreparedRecord() {
        return preparedRecord;
    }
    public Integer getTrainNumbe() {
        return trainNumbe;
    }
    public Integer getTrainUse() {
        return trainUse;
    }
    public Integer getCouponNumber() {
        return couponNumber;
    }
    public Integer getCouponUse() {
        return couponUse;
    }
    public Integer getArticleNumber() {
        return articleNumber;
    }
    public String getUserStatus() {
        return userStatus;
    }
    public Integer getOrdersRecord() {
        return ordersRecord;
    }
    public Integer getFinshRecord() {
        return finshRecord;
    }
    public Boolean getAudit() {
        return audit;
    }

    public String getLabelId() {
        return labelId;
    }
    /**
     * Returns null, not an empty array, when ids was never set.
     */
    public String[] getIds() {
        return ids;
    }
    public List<String> getLable() {
        return lable;
    }
    public List<String> getTempList() {
        return tempList;
    }
    public String[] getTypes() {
        return types;
    }
    public String getType() {
        return type;
    }
    public Boolean getIsDel() {
        return isDel;
    }
    public UserDetailsBean getDetails() {
        return details;
    }
    public void setUserid(String userid) {
        this.userid = userid;
    }
    public void setUsername(String username) {
        this.username = username;
    }
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
    public void setPhone(String phone) {
        this.phone = phone;
    }
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }
    public void setLogintime(Date logintime) {
        this.logintime = logintime;
    }
    public void setRealname(String realname) {
        this.realname = realname;
    }
    public void setPassword(String password) {
        this.password = password;
    }
    public void setAge(Integer age) {
        this.age = age;
    }
    public void setSex(String sex) {
        this.sex = sex;
    }
    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }
    public void setAddress(String address) {
        this.address = address;
    }
    public void setGold(Integer gold) {
        this.gold = gold;
    }
    public void setWorkunit(String workunit) {
        this.workunit = workunit;
    }
    public void setPreparedRecord(Integer preparedRecord) {
        this.preparedRecord = preparedRecord;
    }
    public void setTrainNumbe(Integer trainNumbe) {
        this.trainNumbe = trainNumbe;
    }
    public void setTrainUse(Integer trainUse) {
        this.trainUse = trainUse;
    }
    public void setCouponNumber(Integer couponNumber) {
        this.couponNumber = couponNumber;
    }
    public void setCouponUse(Integer couponUse) {
        this.couponUse = couponUse;
    }
    public void setArticleNumber(Integer articleNumber) {
        this.articleNumber = articleNumber;
    }
    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }
    public void setOrdersRecord(Integer ordersRecord) {
        this.ordersRecord = ordersRecord;
    }
    public void setFinshRecord(Integer finshRecord) {
        this.finshRecord = finshRecord;
    }
    public void setAudit(Boolean audit) {
        this.audit = audit;
    }

    public void setLabelId(String labelId) {
        this.labelId = labelId;
    }
    public void setIds(String[] ids) {
        this.ids = ids;
    }
    public void setLable(List<String> lable) {
        this.lable = lable;
    }

    public void setTempList(List<String> tempList) {
        this.tempList = tempList;
    }

    public void setTypes(String[] types) {
        this.types = types;
    }

    public void setType(String type) {
        this.type = type;
    }



    public void setIsDel(Boolean isDel) {
        this.isDel = isDel;
    }

    public void setDetails(UserDetailsBean details) {
        this.details = details;
    }

    /**
     * Builds a single line from every field except isprepare, praiseNumber, readNumber and
     * commentNumber.
     */
    @Override
    public String toString() {
        // Arrays go through Arrays.toString so their elements appear: ids of {"a","b"} prints as
        // [a, b], and a null array prints as null. Lists use their own toString, and details is
        // expanded through its own toString.
        return "UserBean [userid=" + userid + ", username=" + username + ", avatar=" + avatar + ", phone=" + phone
                + ", nickname=" + nickname + ", createtime=" + createtime + ", logintime=" + logintime + ", realname="
                + realname + ", password=" + password + ", age=" + age + ", sex=" + sex + ", idcard=" + idcard
                + ", address=" + address + ", gold=" + gold + ", workunit=" + workunit + ", preparedRecord="
                + preparedRecord + ", trainNumbe=" + trainNumbe + ", trainUse=" + trainUse + ", couponNumber="
                + couponNumber + ", couponUse=" + couponUse + ", articleNumber=" + articleNumber + ", userStatus="
                + userStatus + ", ordersRecord=" + ordersRecord + ", finshRecord=" + finshRecord + ", audit=" + audit
                + ", labelId=" + labelId + ", ids=" + Arrays.toString(ids) + ", lable=" + lable + ", tempList="
                + tempList + ", types=" + Arrays.toString(types) + ", type=" + type + ", isDel="+ isDel+", details="+details+"]";
    }





}
