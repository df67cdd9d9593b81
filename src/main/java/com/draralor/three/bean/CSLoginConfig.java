/*
 * Plain mutable holder of login and profile values, filled through setters and read back through
 * getters; it does no validation of its own.
 */
package com.draralor.three.bean;

/**
 * 第三方注册/登录参数 for DraraLorAccountManager.registerAndLogin. Either loginName (4 to 24
 * characters) or a positive familyId (with an optional memberId) names the account; the profile
 * fields are optional and sent only when set to a usable value (isHeight and drug default to -1,
 * i.e. not set).
 */
public class CSLoginConfig {
    private String  loginName;
    private String  password;
    /**
     * Defaults to 0, which is not positive, so an unset familyId leaves loginName to name the
     * account.
     */
    private long    familyId;
    /**
     * Defaults to 0; it has meaning only together with a positive familyId.
     */
    private long    memberId;
    private String  appVersion;
    private boolean onlyLogin;// true: 仅登录, false: 注册并登录
    private int     deviceSource;// 设备来源, 450 及以上不下载校准信息

    private String name;// 姓名
    /**
     * Defaults to 0, outside the 107 to 109 values.
     */
    private int    sex;// 107, 108 或 109
    /**
     * height, weight and birthdate all default to 0.
     */
    private int    height;
    private float  weight;
    private long   birthdate;
    /**
     * Unlike the other profile fields these default to -1, because 0 is a valid answer for them.
     */
    private int    isHeight = -1;// 是否走跑登高: 0 或 1
    private int    drug     = -1;// 是否服药: 0 或 1

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public long getFamilyId() {
        return familyId;
    }

    public void setFamilyId(long familyId) {
        this.familyId = familyId;
    }

    public long getMemberId() {
        return memberId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public boolean isOnlyLogin() {
        return onlyLogin;
    }

    public void setOnlyLogin(boolean onlyLogin) {
        this.onlyLogin = onlyLogin;
    }

    public int getDeviceSource() {
        return deviceSource;
    }

    public void setDeviceSource(int deviceSource) {
        this.deviceSource = deviceSource;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public long getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(long birthdate) {
        this.birthdate = birthdate;
    }

    public int getIsHeight() {
        return isHeight;
    }

    public void setIsHeight(int isHeight) {
        this.isHeight = isHeight;
    }

    public int getDrug() {
        return drug;
    }

    public void setDrug(int drug) {
        this.drug = drug;
    }
}
