/*
 * Holds a user's extended profile: institution and department names and contacts, several URL
 * fields, level values, an introduction, a bank account and flags. It also links to the owning
 * UserBean and an EquipmentBean. It is a plain mutable bean filled through setters or the long
 * constructor, with no checks or derived values. It can sit in a two-way link with UserBean, since
 * a user's details field and this bean's user field may point at each other. Nothing here sets
 * either side of that link automatically.
 */
package com.mitaro.kangfulu.bean;

import java.io.Serializable;

public class UserDetailsBean implements Serializable{
    /**
     * Returns null until setBankAccount runs, because neither the field declaration nor the full
     * constructor gives it a value.
     */
    public String getBankAccount() {
        return bankAccount;
    }

    public void setBankAccount(String bankAccount) {
        this.bankAccount = bankAccount;
    }

    /**
     * Most string fields start empty, so getters on a bean from the no-argument constructor return
     * "". unitPhone, userid, hospitalLogo and bankAccount have no initializer and start as null.
     */
    private String hospitalUrl = "";
    private String departUrl = "";
    private String otherUrl = "";
    private String unitPhone;
    /**
     * Primitive, so it is 0 when unset and can never be null, unlike the boxed doctorid.
     */
    private int id;
    private String hospitalName = "";
    private String department = "";
    private String levelName = "";
    private String level = "";
    private int levelId;
    /**
     * Boxed, so it defaults to null, and a caller unboxing getDoctorid() on an unset bean throws
     * NullPointerException.
     */
    private Integer doctorid;
    private String departPerson = "";
    private String branchPerson = "";
    private String departPhone = "";
    private String branchPhone = "";
    private String remark = "";
    private String wordUplod = "";
    private String identityUrl = "";
    private String titleUrl = "";
    private String workUrl = "";
    /**
     * Stored separately from user. The constructor and setters take both independently, so nothing
     * here keeps this value equal to user.getUserid().
     */
    private String userid;
    private String introduce = "";
    private Boolean nature = false;
    /**
     * An int here, while UserBean keeps its own isprepare as an Integer. The two are separate
     * fields, and neither is copied from the other.
     */
    private int isprepare = 0;
    private String hospitalLogo;
    private String bankAccount;

    /**
     * Back-link to the owning user. Together with UserBean.details it can form a cycle, which Java
     * serialization handles by writing each shared object once and restoring the same links.
     */
    private UserBean user;
    /**
     * Set only through the constructor or setEquipment, and printed in full by toString.
     */
    private EquipmentBean equipment;

    /**
     * Leaves all fields at their declared defaults, including a null user and a null equipment.
     */
    public UserDetailsBean() {
    }

    /**
     * Copies each argument straight into its field with no checks, so null arguments replace the
     * empty-string defaults. bankAccount is the only field not taken here.
     */
    public UserDetailsBean(String hospitalUrl, String departUrl, String otherUrl, String unitPhone, int id,
                           String hospitalName, String department, String levelName, String level, int levelId,
                           Integer doctorid, String departPerson, String branchPerson, String departPhone,
                           String branchPhone, String remark, String wordUplod, String identityUrl, String titleUrl,
                           String workUrl, String userid, String introduce, Boolean nature, int isprepare,
                           String hospitalLogo, UserBean user, EquipmentBean equipment) {
        super();
        this.hospitalUrl = hospitalUrl;
        this.departUrl = departUrl;
        this.otherUrl = otherUrl;
        this.unitPhone = unitPhone;
        this.id = id;
        this.hospitalName = hospitalName;
        this.department = department;
        this.levelName = levelName;
        this.level = level;
        this.levelId = levelId;
        this.doctorid = doctorid;
        this.departPerson = departPerson;
        this.branchPerson = branchPerson;
        this.departPhone = departPhone;
        this.branchPhone = branchPhone;
        this.remark = remark;
        this.wordUplod = wordUplod;
        this.identityUrl = identityUrl;
        this.titleUrl = titleUrl;
        this.workUrl = workUrl;
        this.userid = userid;
        this.introduce = introduce;
        this.nature = nature;
        this.isprepare = isprepare;
        this.hospitalLogo = hospitalLogo;
        this.user = user;
        this.equipment = equipment;
    }

    public String getHospitalUrl() {
        return hospitalUrl;
    }

    public String getDepartUrl() {
        return departUrl;
    }

    public String getOtherUrl() {
        return otherUrl;
    }

    public String getUnitPhone() {
        return unitPhone;
    }

    public int getId() {
        return id;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public String getDepartment() {
        return department;
    }

    public String getLevelName() {
        return levelName;
    }

    public String getLevel() {
        return level;
    }

    public int getLevelId() {
        return levelId;
    }

    public Integer getDoctorid() {
        return doctorid;
    }

    public String getDepartPerson() {
        return departPerson;
    }

    public String getBranchPerson() {
        return branchPerson;
    }

    public String getDepartPhone() {
        return departPhone;
    }

    public String getBranchPhone() {
        return branchPhone;
    }

    public String getRemark() {
        return remark;
    }

    public String getWordUplod() {
        return wordUplod;
    }

    public String getIdentityUrl() {
        return identityUrl;
    }

    public String getTitleUrl() {
        return titleUrl;
    }

    public String getWorkUrl() {
        return workUrl;
    }

    public String getUserid() {
        return userid;
    }

    public String getIntroduce() {
        return introduce;
    }

    /**
     * Returns the Boolean as stored. It starts as false, but after setNature(null) this returns
     * null.
     */
    public Boolean getNature() {
        return nature;
    }

    public int getIsprepare() {
        return isprepare;
    }

    public String getHospitalLogo() {
        return hospitalLogo;
    }

    /**
     * Returns the linked user object itself, so changes made through it affect that same UserBean.
     */
    public UserBean getUser() {
        return user;
    }

    public EquipmentBean getEquipment() {
        return equipment;
    }

    public void setHospitalUrl(String hospitalUrl) {
        this.hospitalUrl = hospitalUrl;
    }

    public void setDepartUrl(String departUrl) {
        this.departUrl = departUrl;
    }

    public void setOtherUrl(String otherUrl) {
        this.otherUrl = otherUrl;
    }

    public void setUnitPhone(String unitPhone) {
        this.unitPhone = unitPhone;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setLevelId(int levelId) {
        this.levelId = levelId;
    }

    public void setDoctorid(Integer doctorid) {
        this.doctorid = doctorid;
    }

    public void setDepartPerson(String departPerson) {
        this.departPerson = departPerson;
    }

    public void setBranchPerson(String branchPerson) {
        this.branchPerson = branchPerson;
    }

    public void setDepartPhone(String departPhone) {
        this.departPhone = departPhone;
    }

    public void setBranchPhone(String branchPhone) {
        this.branchPhone = branchPhone;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setWordUplod(String wordUplod) {
        this.wordUplod = wordUplod;
    }

    public void setIdentityUrl(String identityUrl) {
        this.identityUrl = identityUrl;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setWorkUrl(String workUrl) {
        this.workUrl = workUrl;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public void setNature(Boolean nature) {
        this.nature = nature;
    }

    public void setIsprepare(int isprepare) {
        this.isprepare = isprepare;
    }

    public void setHospitalLogo(String hospitalLogo) {
        this.hospitalLogo = hospitalLogo;
    }

    /**
     * Sets only this side of the link; the given user's details field is left as it was.
     */
    public void setUser(UserBean user) {
        this.user = user;
    }

    public void setEquipment(EquipmentBean equipment) {
        this.equipment = equipment;
    }

    /**
     * equipment is printed through its own toString; user only by its userid, because a user's
     * toString prints its details and would come back here.
     */
    @Override
    public String toString() {
        // Prints every field except bankAccount. A null user becomes the text null through the
        // conditional, so getUserid is never called on null, and a null equipment also prints as
        // null through string concatenation.
        return "UserDetailsBean [hospitalUrl=" + hospitalUrl + ", departUrl=" + departUrl + ", otherUrl=" + otherUrl
                + ", unitPhone=" + unitPhone + ", id=" + id + ", hospitalName=" + hospitalName + ", department="
                + department + ", levelName=" + levelName + ", level=" + level + ", levelId=" + levelId + ", doctorid="
                + doctorid + ", departPerson=" + departPerson + ", branchPerson=" + branchPerson + ", departPhone="
                + departPhone + ", branchPhone=" + branchPhone + ", remark=" + remark + ", wordUplod=" + wordUplod
                + ", identityUrl=" + identityUrl + ", titleUrl=" + titleUrl + ", workUrl=" + workUrl + ", userid="
                + userid + ", introduce=" + introduce + ", nature=" + nature + ", isprepare=" + isprepare
                + ", hospitalLogo=" + hospitalLogo + ", user=" + (user == null ? null : user.getUserid()) + ", equipment=" + equipment + "]";
    }

}
