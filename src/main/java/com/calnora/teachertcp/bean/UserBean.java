/*
 * UserBean is a serializable holder for one user's account, profile, school and class data, kept
 * as private fields read and written only through accessors. Every field except the int timestamp
 * is a String, so ids, times and counts are kept as unparsed text. getName is the one computed
 * value: it picks the first non-empty display name from realName and nickName, else a fixed
 * placeholder. The setters up to setSchoolId return this so they can be chained; the later ones
 * return void. toString prints every field, password and token included, in one line.
 */
package com.calnora.teachertcp.bean;

import com.calnora.teachertcp.base.CheckDataUtils;

import java.io.Serializable;

/**
 * @Package com.calnora.teachertcp.bean
 * @FileName UserBean
 */

public class UserBean implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized copies readable after recompiling, as long as the
     * field layout stays compatible; change it only if old serialized data should be rejected.
     */
    private static final long serialVersionUID = 7652502496237419172L;
    private String userId;

    private String token;

    private String userName;

    private String password;

    private String realName;

    private String portrait;

    private String nickName;

    private String sex;

    private String birthday;

    private String wechat;

    private String QQ;

    private String hobby;

    private String phone;

    private String macAddress;

    private String imId;

    private String imStatus;

    private String userType;

    private String loginStatus;

    private String totalIntegral;

    private String delType;

    private String createBy;

    private String createTime;

    private String updateBy;

    private String updateTime;

    /**
     * The only non-String field: it defaults to 0 when never set, and toString prints it without
     * quotes.
     */
    private int timestamp;

    private String signature;

    private String schoolId;

    private String schoolName;

    private String classId;

    private String className;

    private String roleId;

    private String isUseable;

    private String areaId;

    private String targetId;

    private String isHeadTeacher;


    public String getUserId() {
        return userId;
    }

    /**
     * Returns this so calls can be chained, e.g. new UserBean().setUserId(id).setToken(t); the
     * same holds for every setter through setSchoolId.
     */
    public UserBean setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getToken() {
        return token;
    }

    public UserBean setToken(String token) {
        this.token = token;
        return this;
    }

    public String getUserName() {
        return userName;
    }

    public UserBean setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public String getPassword() {
        return password;
    }

    public UserBean setPassword(String password) {
        this.password = password;
        return this;
    }

    public String getRealName() {
        return realName;
    }

    /**
     * Prefers realName, then nickName, then the literal placeholder, using CheckDataUtils.isEmpty
     * to decide emptiness. With realName "Wang" it returns "Wang" whatever nickName holds. With
     * realName empty and nickName "Li" it returns "Li". With both empty it returns the
     * placeholder. So the result depends on what isEmpty treats as empty, not only on null.
     */
    public String getName() {
        return CheckDataUtils.isEmpty(realName) ? CheckDataUtils.isEmpty(nickName) ? "未知" : nickName : realName;
    }

    public UserBean setRealName(String realName) {
        this.realName = realName;
        return this;
    }

    public String getPortrait() {
        return portrait;
    }

    public UserBean setPortrait(String portrait) {
        this.portrait = portrait;
        return this;
    }

    public String getNickName() {
        return nickName;
    }

    public UserBean setNickName(String nickName) {
        this.nickName = nickName;
        return this;
    }

    public String getSex() {
        return sex;
    }

    public UserBean setSex(String sex) {
        this.sex = sex;
        return this;
    }

    public String getBirthday() {
        return birthday;
    }

    public UserBean setBirthday(String birthday) {
        this.birthday = birthday;
        return this;
    }

    public String getWechat() {
        return wechat;
    }

    public UserBean setWechat(String wechat) {
        this.wechat = wechat;
        return this;
    }

    public String getQQ() {
        return QQ;
    }

    public UserBean setQQ(String QQ) {
        this.QQ = QQ;
        return this;
    }

    public String getHobby() {
        return hobby;
    }

    public UserBean setHobby(String hobby) {
        this.hobby = hobby;
        return this;
    }

    public String getPhone() {
        return phone;
    }

    public UserBean setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public UserBean setMacAddress(String macAddress) {
        this.macAddress = macAddress;
        return this;
    }

    public String getImId() {
        return imId;
    }

    public UserBean setImId(String imId) {
        this.imId = imId;
        return this;
    }

    public String getImStatus() {
        return imStatus;
    }

    public UserBean setImStatus(String imStatus) {
        this.imStatus = imStatus;
        return this;
    }

    public String getUserType() {
        return userType;
    }

    public UserBean setUserType(String userType) {
        this.userType = userType;
        return this;
    }

    public String getLoginStatus() {
        return loginStatus;
    }

    public UserBean setLoginStatus(String loginStatus) {
        this.loginStatus = loginStatus;
        return this;
    }

    public String getTotalIntegral() {
        return totalIntegral;
    }

    public UserBean setTotalIntegral(String totalIntegral) {
        this.totalIntegral = totalIntegral;
        return this;
    }

    public String getDelType() {
        return delType;
    }

    public UserBean setDelType(String delType) {
        this.delType = delType;
        return this;
    }

    public String getCreateBy() {
        return createBy;
    }

    public UserBean setCreateBy(String createBy) {
        this.createBy = createBy;
        return this;
    }

    public String getCreateTime() {
        return createTime;
    }

    public UserBean setCreateTime(String createTime) {
        this.createTime = createTime;
        return this;
    }

    public String getUpdateBy() {
        return updateBy;
    }

    public UserBean setUpdateBy(String updateBy) {
        this.updateBy = updateBy;
        return this;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public UserBean setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
        return this;
    }

    public int getTimestamp() {
        return timestamp;
    }

    /**
     * Takes an int, so a caller with a long value must narrow it before calling.
     */
    public UserBean setTimestamp(int timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public String getSignature() {
        return signature;
    }

    public UserBean setSignature(String signature) {
        this.signature = signature;
        return this;
    }

    public String getSchoolId() {
        return schoolId;
    }

    /**
     * The last chainable setter; a chain must end here or before, because every setter after it
     * returns void.
     */
    public UserBean setSchoolId(String schoolId) {
        this.schoolId = schoolId;
        return this;
    }

    public String getSchoolName() {
        return schoolName;
    }

    /**
     * Returns void, unlike the earlier setters, so it cannot appear inside a fluent chain; the
     * same holds for setClassId through setIsHeadTeacher.
     */
    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getIsUseable() {
        return isUseable;
    }

    public void setIsUseable(String isUseable) {
        this.isUseable = isUseable;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getIsHeadTeacher() {
        return isHeadTeacher;
    }

    public void setIsHeadTeacher(String isHeadTeacher) {
        this.isHeadTeacher = isHeadTeacher;
    }

    @Override
    public String toString() {
        // Quotes each String field, so a null field prints as 'null' inside quotes and cannot be
        // told apart from the text "null"; timestamp prints unquoted.
        return "UserBean{" +
                "userId='" + userId + '\'' +
                ", token='" + token + '\'' +
                ", userName='" + userName + '\'' +
                ", password='" + password + '\'' +
                ", realName='" + realName + '\'' +
                ", portrait='" + portrait + '\'' +
                ", nickName='" + nickName + '\'' +
                ", sex='" + sex + '\'' +
                ", birthday='" + birthday + '\'' +
                ", wechat='" + wechat + '\'' +
                ", QQ='" + QQ + '\'' +
                ", hobby='" + hobby + '\'' +
                ", phone='" + phone + '\'' +
                ", macAddress='" + macAddress + '\'' +
                ", imId='" + imId + '\'' +
                ", imStatus='" + imStatus + '\'' +
                ", userType='" + userType + '\'' +
                ", loginStatus='" + loginStatus + '\'' +
                ", totalIntegral='" + totalIntegral + '\'' +
                ", delType='" + delType + '\'' +
                ", createBy='" + createBy + '\'' +
                ", createTime='" + createTime + '\'' +
                ", updateBy='" + updateBy + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", timestamp=" + timestamp +
                ", signature='" + signature + '\'' +
                ", schoolId='" + schoolId + '\'' +
                ", schoolName='" + schoolName + '\'' +
                ", classId='" + classId + '\'' +
                ", className='" + className + '\'' +
                ", roleId='" + roleId + '\'' +
                ", isUseable='" + isUseable + '\'' +
                ", areaId='" + areaId + '\'' +
                ", targetId='" + targetId + '\'' +
                ", isHeadTeacher='" + isHeadTeacher + '\'' +
                '}';
    }
}
