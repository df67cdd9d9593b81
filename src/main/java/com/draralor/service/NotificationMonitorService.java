/*
 * Listens to status-bar notifications and passes those from two chat apps on to the rest of the
 * program as events. For each posted notification, onNotificationPosted reads the package, title,
 * text and ticker text from the notification and looks up the app's visible label through the
 * package manager. It drops SMS-app notifications, then asks isChatNotification whether the
 * package name or label matches. Each match becomes a CSAppMsgNotifyEvent posted on the default
 * EventBus. Removed notifications are only logged.
 */
package com.draralor.service;

import android.app.Notification;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.draralor.VitaPhoneApplication;
import com.draralor.bean.event.CSAppMsgNotifyEvent;
import com.draralor.utils.CSLOG;

import app.BaseApplication;

import org.greenrobot.eventbus.EventBus;

/**
 * Description : 监听通知栏变化
 */
public class NotificationMonitorService extends NotificationListenerService {

    private static final String tag = NotificationMonitorService.class.getSimpleName();

    /**
     * Returns true when the package name contains either chat app's package prefix, or the label
     * contains one of the listed app names; only packName and appName decide the result, and the
     * text arguments only appear in the log line. An exception inside the check, such as a null
     * packName, yields false.
     */
    private boolean isChatNotification(String packName, String appName, String tickerText, String title, String content, long postTime) {

        CSLOG.i(tag, "packName = " + packName + ", appName = " + appName + ",tickText = " + tickerText + ", title = " + title + ",content = " + content);
        try {
            //判断是否是qq或者微信信息
            if (packName.toLowerCase().contains("com.tencent.mobileqq") || appName.toLowerCase().contains("qq") || appName.contains("QQ") || packName.toLowerCase().contains("com.tencent.mm") || appName.toLowerCase().contains("wechat") || appName.contains("微信") || appName.contains("WeChat")) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Returns the user-visible label for a package, or an empty string when the package manager
     * cannot find it.
     */
    public static String getAppLabel(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        String label = "";
        try {
            label = packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA)).toString();
        } catch (final PackageManager.NameNotFoundException e) {
        }
        return label;
    }


    @Override
    public void onNotificationPosted(final StatusBarNotification sbn) {
        // Any exception while reading extras or resolving labels is swallowed, so a single
        // malformed notification does not propagate out of the listener callback.
        try {
            CSLOG.i(tag, "open-----" + sbn.getPackageName());

            CSLOG.i(tag, "opentickerText------" + sbn.getNotification().tickerText);
            CSLOG.i(tag, "openandroid.title-----" + sbn.getNotification().extras.get("android.title"));
            CSLOG.i(tag, "openandroid.text-----" + sbn.getNotification().extras.get("android.text"));
            CSLOG.i(tag, "open-----" + getAppLabel(VitaPhoneApplication.getInstance(), sbn.getPackageName()));
            Bundle extras = sbn.getNotification().extras;
            String packName = sbn.getPackageName();
            String title = extras.getString(Notification.EXTRA_TITLE);
            String content = extras.getString(Notification.EXTRA_TEXT);
            // Falls back to the notification body text when the ticker text is empty, so
            // tickerText is null only if both are missing.
            String tickerText = !TextUtils.isEmpty(sbn.getNotification().tickerText) ? sbn.getNotification().tickerText.toString() : content;
            String appName = getAppLabel(BaseApplication.getInstance(), sbn.getPackageName());

            //忽略短信应用的通知
            if ("com.android.mms".equalsIgnoreCase(packName)) {
                CSLOG.i(tag, "抛弃-----" + sbn.getPackageName());
                return;
            }

            boolean isChat = isChatNotification(packName, appName, tickerText, title, tickerText, System.currentTimeMillis());

            if (isChat) {
                // The event's content argument receives tickerText, meaning the ticker or, failing
                // that, the body text; its timestamp is the moment this method runs.
                EventBus.getDefault().post(new CSAppMsgNotifyEvent(packName, appName, tickerText, title, tickerText, System.currentTimeMillis()));
            }

            CSLOG.i(tag, "Notification posted " + title + " & " + content);
        } catch (Exception e) {
        }

    }


    /**
     * Removal has no effect beyond the log line.
     */
    @Override
    public void onNotificationRemoved(final StatusBarNotification sbn) {
        CSLOG.i(tag, "remove-----" + sbn.getPackageName());

    }

}
