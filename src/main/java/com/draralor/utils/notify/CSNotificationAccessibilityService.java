/*
 * Turns notification-state accessibility events into CSAppMsgNotifyEvent posts on EventBus, as a
 * fallback route for chat messages. Each event passes a chain of filters: listener access held
 * elsewhere, an empty or SMS package, and a non-chat app. Text is then taken from the
 * notification's extras, its ticker, or the event's own text list. The static running flag follows
 * the system binding, so other code can tell whether this route is active.
 */
package com.draralor.utils.notify;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

import com.draralor.bean.event.CSAppMsgNotifyEvent;
import com.draralor.service.NotificationMonitorService;
import com.draralor.utils.CSLOG;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 辅助功能通知转发: the second way to receive app notifications, for phones where the
 * notification listener is not granted or gets killed. It watches notification events and posts a
 * QQ/WeChat notification as CSAppMsgNotifyEvent, the same event NotificationMonitorService posts.
 * While the notification listener holds access, that service forwards and this one stays quiet, so
 * a message reaches the device once.
 */
public class CSNotificationAccessibilityService extends AccessibilityService {

    private static final String TAG = CSNotificationAccessibilityService.class.getSimpleName();

    /**
     * volatile because the service writes it on its own thread while other code may read it from
     * any thread.
     */
    private static volatile boolean running;

    /**
     * True while the system has this service connected (the user turned it on in the
     * accessibility settings).
     */
    public static boolean isRunning() {
        return running;
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        running = true;
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        // Only notification events are requested; the check at the top of onAccessibilityEvent
        // repeats this filter.
        info.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        // Events of this type are delivered at most once per 100 ms, so quick bursts are merged.
        info.notificationTimeout = 100;
        setServiceInfo(info);
        CSLOG.i(TAG, "onServiceConnected");
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event == null || event.getEventType() != AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
            return;
        }
        try {
            // Checked on every event rather than once, so granting or revoking listener access
            // switches routes without restarting this service.
            if (CSNotificationUtil.isNotificationListenerEnabled(this)) {
                return;
            }
            String packName = event.getPackageName() != null ? event.getPackageName().toString() : "";
            //忽略短信应用的通知
            if (TextUtils.isEmpty(packName) || "com.android.mms".equalsIgnoreCase(packName)) {
                return;
            }
            // appName may be null, and isChatApp treats null as "".
            String appName = NotificationMonitorService.getAppLabel(this, packName);
            if (!isChatApp(packName, appName)) {
                return;
            }
            String title = null;
            String content = null;
            String tickerText = null;
            // For this event type the parcelable data is the Notification; without it, only the
            // event's text list is available.
            Parcelable data = event.getParcelableData();
            if (data instanceof Notification) {
                Notification notification = (Notification) data;
                Bundle extras = notification.extras;
                if (extras != null) {
                    CharSequence t = extras.getCharSequence(Notification.EXTRA_TITLE);
                    CharSequence c = extras.getCharSequence(Notification.EXTRA_TEXT);
                    title = t != null ? t.toString() : null;
                    content = c != null ? c.toString() : null;
                }
                if (!TextUtils.isEmpty(notification.tickerText)) {
                    tickerText = notification.tickerText.toString();
                }
            }
            // The message text falls back from the ticker, to EXTRA_TEXT, to the event's text list
            // joined with spaces. The title comes only from EXTRA_TITLE and may stay null.
            if (TextUtils.isEmpty(tickerText)) {
                tickerText = !TextUtils.isEmpty(content) ? content : joinText(event.getText());
            }
            // An event that yields no text at all is dropped without posting.
            if (TextUtils.isEmpty(tickerText)) {
                return;
            }
            CSLOG.i(TAG, "packName = " + packName + ", appName = " + appName + ", tickText = " + tickerText + ", title = " + title);
            // The same ticker-derived text fills two argument positions. The timestamp is the time
            // of handling, not the time the notification was posted.
            EventBus.getDefault().post(new CSAppMsgNotifyEvent(packName, appName, tickerText, title, tickerText, System.currentTimeMillis()));
        } catch (Exception e) {
            CSLOG.e(TAG, "onAccessibilityEvent failed: " + e);
        }
    }

    /**
     * Same rule as NotificationMonitorService: a QQ or WeChat package or app label.
     */
    private boolean isChatApp(String packName, String appName) {
        // Matching is by substring: any package containing either prefix counts, and so does any
        // label containing the Latin keywords, ignoring case. The Chinese label is matched exactly
        // as written.
        String pkg = packName.toLowerCase();
        String name = appName == null ? "" : appName;
        return pkg.contains("com.tencent.mobileqq") || pkg.contains("com.tencent.mm")
                || name.toLowerCase().contains("qq") || name.toLowerCase().contains("wechat") || name.contains("微信");
    }

    /**
     * Skips empty entries and separates the rest with one space. A list of only empty entries
     * yields "", which the caller treats as no text.
     */
    private static String joinText(List<CharSequence> texts) {
        if (texts == null || texts.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (CharSequence text : texts) {
            if (!TextUtils.isEmpty(text)) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(text);
            }
        }
        return sb.toString();
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Cleared on unbind as well as on destroy, because switching the service off in settings
        // unbinds it.
        running = false;
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        running = false;
        super.onDestroy();
    }
}
