/*
 * Holds one linked third-party account type for the account list, filled by fastjson; a missing
 * value reads as 0.
 */
package com.draralor.bean.user;

/**
 * 已关联的第三方账号, one entry of the related-account list (parsed with fastjson).
 * logintype: 1 微信, 2 QQ.
 */
public class ThirdAccountBean {
    private int logintype;

    public int getLogintype() {
        return logintype;
    }

    public void setLogintype(int logintype) {
        this.logintype = logintype;
    }
}
