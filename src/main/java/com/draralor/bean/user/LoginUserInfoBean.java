/*
 * Serializable record of one login, holding a long pid, account, password, an int loginType, a
 * selection flag and a CSUserInfo. It is filled either through setters or through constructors
 * that take all fields. toString prints every field except the password, which it replaces with
 * ****, so logging the object does not show the stored password.
 */
package com.draralor.bean.user;

import com.draralor.three.bean.CSUserInfo;

import java.io.Serializable;

public class LoginUserInfoBean implements Serializable {

    private long pid;
    private String account;
    private String password;
    private int loginType;
    /**
     * The boolean accessors are isSelect/setSelect, so bean tools see the property as select; the
     * five-argument constructor leaves it false.
     */
    private boolean isSelect;
    /**
     * Java serialization writes userInfo too, so it throws NotSerializableException if userInfo is
     * non-null and its runtime class is not Serializable.
     */
    private CSUserInfo userInfo;

    public LoginUserInfoBean() {
    }

    public String getAccount() {
        return account;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getPassword() {
        return password;
    }

    public long getPid() {
        return pid;
    }

    public CSUserInfo getUserInfo() { return userInfo;  }

    public boolean isSelect() {
        return isSelect;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setUserInfo(CSUserInfo userInfo) { this.userInfo = userInfo;  }

    /**
     * Fields are concatenated directly, so a null account prints as account='null' and userInfo
     * prints through its own toString.
     */
    @Override
    public String toString() {
        return "LoginUserInfoBean{" +
                "pid=" + pid +
                ", account='" + account + '\'' +
                ", password='****'" +
                ", loginType=" + loginType +
                ", isSelect=" + isSelect +
                ", userInfo=" + userInfo +
                '}';
    }

    /**
     * Same as the six-argument constructor, with isSelect left at its default false.
     */
    public LoginUserInfoBean(long pid, String account, String password, int loginType, CSUserInfo userInfo) {
        this.pid = pid;
        this.account = account;
        this.password = password;
        this.loginType = loginType;
        this.userInfo = userInfo;
    }

    public LoginUserInfoBean(long pid, String account, String password, int loginType, boolean isSelect, CSUserInfo userInfo) {
        this.pid = pid;
        this.account = account;
        this.password = password;
        this.loginType = loginType;
        this.isSelect = isSelect;
        this.userInfo = userInfo;
    }
}
