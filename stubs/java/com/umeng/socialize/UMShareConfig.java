// Stand-in for Umeng share's com.umeng.socialize.UMShareConfig: share/sign-in options given to
// UMShareAPI.setShareConfig.
package com.umeng.socialize;

public class UMShareConfig {

    boolean needAuthOnGetUserInfo;

    /** Whether getPlatformInfo authorizes again each time before reading the user's profile. */
    public void isNeedAuthOnGetUserInfo(boolean need) {
        this.needAuthOnGetUserInfo = need;
    }
}
