// Stand-in for Umeng share's com.umeng.socialize.Config: global share switches.
package com.umeng.socialize;

public class Config {
    /** Whether a share to an app that is not installed opens the app store. */
    public static boolean isJumptoAppStore = false;
}
