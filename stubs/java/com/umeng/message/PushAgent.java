// Stand-in for Umeng push's com.umeng.message.PushAgent (umsdk push 6.x, not served by Maven
// Central). Umeng's push service can't be reached here, so register() reports a failure; the
// settings and handlers are kept for the messages that would come through it.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.api.UPushRegisterCallback;

public class PushAgent {

    private static PushAgent instance;

    private final Context context;
    private String resourcePackageName;
    private int displayNotificationNumber = 1;
    private UmengMessageHandler messageHandler;
    private UmengNotificationClickHandler notificationClickHandler;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.resourcePackageName = this.context.getPackageName();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    /** Package whose R holds the notification resources (when it differs from the app id). */
    public void setResourcePackageName(String resourcePackageName) {
        this.resourcePackageName = resourcePackageName;
    }

    /** How many notifications stay in the tray (0 = no limit). */
    public void setDisplayNotificationNumber(int number) {
        // Only stored: this stub never reads it, nor the message and click handlers below, while
        // Umeng limits the tray to this count and hands each delivered message to those handlers.
        this.displayNotificationNumber = number;
    }

    public void setMessageHandler(UmengMessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler clickHandler) {
        this.notificationClickHandler = clickHandler;
    }

    /**
     * Registers the device with Umeng's push service. That service is not reachable from this
     * build, so the callback gets a failure (off the caller's thread, as the SDK answers).
     */
    public void register(final UPushRegisterCallback callback) {
        if (callback == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onFailure("-1", "push service not available");
            }
        }, "PushAgent-register").start();
    }
}
