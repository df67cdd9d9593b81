/*
 * Prepares a notification builder at construction and keeps it together with the system
 * NotificationManager and the given Context.
 */
package com.bravitec.frame.notify;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

public class NotifyManager {

    private Context context;

    private NotificationCompat.Builder builder;
    private NotificationManager notificationManager;

    public NotifyManager(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        setupNotification(context);
    }

    private void setupNotification(Context context) {
        Intent intent = new Intent();
        // The PendingIntent wraps an empty Intent with request code 1, and FLAG_ONE_SHOT lets it
        // be sent only once.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_ONE_SHOT);

        builder = new NotificationCompat.Builder(context);
        // Auto-cancel removes the notification when it is tapped, and non-ongoing lets the user
        // swipe it away. The time shown is fixed when the builder is set up, not when the
        // notification is posted.
        builder.setContentTitle("测试标题")
                .setContentText("测试内容")
                .setContentIntent(contentIntent)
                .setTicker("测试通知来啦")
                .setWhen(System.currentTimeMillis())
                .setPriority(0)
                .setAutoCancel(true)
                .setOngoing(false)
                .setDefaults(2);
    }
}
