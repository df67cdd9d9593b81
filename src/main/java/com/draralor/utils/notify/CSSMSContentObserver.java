/*
 * Reports newly received SMS messages. Whenever the SMS provider signals a change, it queries the
 * inbox and compares the newest row's _id with the last one seen. The constructor records that _id
 * at creation, so only messages arriving later are sent, and onChange moves it forward. Both
 * queries use the same inbox filter and descending _id order.
 */
package com.draralor.utils.notify;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.draralor.bean.event.CSSMSPhoneNotifyEvent;
import com.draralor.utils.CSLOG;

import org.greenrobot.eventbus.EventBus;

/**
 * 短信监听: registered on content://sms/. On a change it reads the newest received message and,
 * when it is newer than the last one reported, posts a CSSMSPhoneNotifyEvent (sender, body,
 * receive time). Needs READ_SMS.
 */
public class CSSMSContentObserver extends ContentObserver {

    private static final String TAG = CSSMSContentObserver.class.getSimpleName();
    private static final Uri SMS_INBOX_URI = Uri.parse("content://sms/inbox");
    /**
     * Telephony.Sms.MESSAGE_TYPE_INBOX
     */
    private static final String MESSAGE_TYPE_INBOX = "1";

    /**
     * Holds the application context when there is one, so the observer does not keep an Activity
     * alive.
     */
    private final Context mContext;
    /**
     * _id of the newest inbox message already seen; the messages present at creation are never
     * reported, and one change notified several times is reported once.
     */
    private long lastSmsId = -1;

    public CSSMSContentObserver(Context context) {
        // With a main-looper handler, onChange and its provider query run on the main thread.
        super(new Handler(Looper.getMainLooper()));
        this.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // If the inbox cannot be read here, lastSmsId stays -1, and the first later change reports
        // the newest message already present.
        long[] newest = queryNewestIdOnly();
        if (newest != null) {
            lastSmsId = newest[0];
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        // The one-argument callback is sent into the same logic as the two-argument one.
        onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(SMS_INBOX_URI,
                    new String[]{"_id", "address", "body", "date"},
                    "type = ?", new String[]{MESSAGE_TYPE_INBOX}, "_id DESC");
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                // With lastSmsId 120, a change notified twice for message 121 posts once, because
                // the second pass sees 121 ≤ 121. Changes that add no newer inbox row, such as a
                // deletion or a read-flag update, post nothing.
                if (id <= lastSmsId) {
                    return;
                }
                lastSmsId = id;
                String address = cursor.getString(cursor.getColumnIndex("address"));
                String body = cursor.getString(cursor.getColumnIndex("body"));
                long date = cursor.getLong(cursor.getColumnIndex("date"));
                CSLOG.i(TAG, "new sms from " + address);
                // A date of 0 or less is replaced by the current time.
                EventBus.getDefault().post(new CSSMSPhoneNotifyEvent(address, body, date > 0 ? date : System.currentTimeMillis()));
            }
        } catch (Exception e) {
            CSLOG.e(TAG, "read sms failed: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns a one-element array rather than a long, so that null can mean no row or an
     * unreadable inbox.
     */
    private long[] queryNewestIdOnly() {
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(SMS_INBOX_URI, new String[]{"_id"},
                    "type = ?", new String[]{MESSAGE_TYPE_INBOX}, "_id DESC");
            if (cursor != null && cursor.moveToFirst()) {
                return new long[]{cursor.getLong(0)};
            }
        } catch (Exception e) {
            CSLOG.e(TAG, "read sms failed: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
