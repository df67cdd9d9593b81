// Stand-in for Umeng share's com.umeng.socialize.bean.SHARE_MEDIA (umsdk share-core, not served by
// Maven Central): the share / sign-in platforms the app offers, with Umeng's platform names and the
// package of the app each one needs.
package com.umeng.socialize.bean;

/**
 * Only four platforms are defined here; Umeng's enum has many more, such as SINA.
 */
public enum SHARE_MEDIA {
    WEIXIN("wxsession", "com.tencent.mm"),
    WEIXIN_CIRCLE("wxtimeline", "com.tencent.mm"),
    QQ("qq", "com.tencent.mobileqq"),
    QZONE("qzone", "com.tencent.mobileqq");

    private final String platformName;
    private final String appPackage;

    SHARE_MEDIA(String platformName, String appPackage) {
        this.platformName = platformName;
        this.appPackage = appPackage;
    }

    public String getName() {
        return platformName;
    }

    /** Package of the other app that this platform's share and sign-in go through. */
    public String getAppPackage() {
        return appPackage;
    }
}
