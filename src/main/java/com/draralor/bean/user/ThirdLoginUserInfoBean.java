/*
 * Collects a third-party login profile (WeChat or QQ) so that it can move between screens and be
 * sent when the account is bound. It implements Serializable so the whole object fits in one
 * screen extra, and because fastjson builds keys from getters, names such as getHeadimgurl and
 * getUnionid fix the keys "headimgurl" and "unionid". Every field is mutable and nothing is
 * checked here, so the reader must handle missing values.
 */
package com.draralor.bean.user;

import java.io.Serializable;

/**
 * 第三方(微信/QQ)登录用户信息, passed to the register screens as the "ThirdLoginUserInfoBean"
 * extra and sent with the phone number when the third-party account is bound.
 * logintype: 1 微信, 2 QQ.
 */
public class ThirdLoginUserInfoBean implements Serializable {
    /**
     * Fixed so that a copy passed between screens still deserializes after fields are added.
     */
    private static final long serialVersionUID = 1L;

    /**
     * String fields start as null until set, so code that reads them must allow for a profile that
     * lacks them.
     */
    private String unionid;
    /**
     * Starts at 0, which is neither 1 nor 2, so 0 means the login type was never set.
     */
    private int    logintype;
    private String nickname;
    private int    sex;
    private String city;
    private String country;
    private String province;
    private String headimgurl;
    private String lan;
    private String remark;
    private String groupid;
    /**
     * Copied as it stands; nothing in this class reads or checks it.
     */
    private int    step;

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public int getLogintype() {
        return logintype;
    }

    public void setLogintype(int logintype) {
        this.logintype = logintype;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public String getLan() {
        return lan;
    }

    public void setLan(String lan) {
        this.lan = lan;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }
}
