// Stand-in for Umeng share's com.umeng.socialize.UMShareAPI (umsdk share-core 7.x, not served by
// Maven Central). Whether a platform's app is installed is asked of the PackageManager. Sign-in
// through WeChat/QQ goes through that other app and Umeng's services, which are not rebuilt here:
// getPlatformInfo answers with the profile this stand-in holds for the platform (none until a
// caller sets one with setProfile) when the app is installed, and reports it as not installed
// (Umeng error 2008) when it is not.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    /** Umeng's action code for reading the user's profile. */
    static final int ACTION_GET_PROFILE = 2;
    /** Umeng's error text for "the platform's app is not installed" (code 2008). */
    static final String NOT_INSTALLED = "错误码：2008 错误信息：没有安装应用";

    private static UMShareAPI instance;

    /** The profile each platform's app signs in with (Umeng's keys: uid, name, gender, ...). */
    private static final Map<SHARE_MEDIA, Map<String, String>> profiles = new HashMap<>();

    private UMShareConfig shareConfig = new UMShareConfig();

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * The config is kept but never read here, so getPlatformInfo never authorizes again; in
     * Umeng's SDK isNeedAuthOnGetUserInfo(true) makes each sign-in authorize first.
     */
    public void setShareConfig(UMShareConfig config) {
        if (config != null) {
            this.shareConfig = config;
        }
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return isAppInstalled(activity, platform);
    }

    static boolean isAppInstalled(Context context, SHARE_MEDIA platform) {
        try {
            context.getPackageManager().getPackageInfo(platform.getAppPackage(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Sets (or with null clears) the profile that the platform's app answers a sign-in with. */
    public static void setProfile(SHARE_MEDIA platform, Map<String, String> profile) {
        // Umeng's UMShareAPI has no setProfile; there the profile comes back from the platform's
        // app.
        if (profile == null) {
            profiles.remove(platform);
        } else {
            profiles.put(platform, new HashMap<>(profile));
        }
    }

    /**
     * Third-party sign-in: started, then answered on the main thread: with error 2008 when the
     * platform's app is not installed, else with its profile, or cancelled when it holds none.
     */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null) return;
        final boolean installed = isAppInstalled(activity, platform);
        final Map<String, String> profile = profiles.get(platform);
        listener.onStart(platform);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!installed) {
                    listener.onError(platform, ACTION_GET_PROFILE, new Throwable(NOT_INSTALLED));
                } else if (profile == null) {
                    listener.onCancel(platform, ACTION_GET_PROFILE);
                } else {
                    listener.onComplete(platform, ACTION_GET_PROFILE, profile);
                }
            }
        });
    }

    /** Results of the other app's activity; no sign-in or share is ever waiting for one here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
        synchronized (UMShareAPI.class) {
            instance = null;
        }
    }
}
