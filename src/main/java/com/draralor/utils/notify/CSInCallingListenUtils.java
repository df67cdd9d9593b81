/*
 * Tracks incoming calls and reports each one through EventBus as a CSCallPhoneNotifyEvent. It
 * posts state 1 when the call rings, 4 when it is answered and 5 when it ends, driven by the
 * platform call-state callbacks fed into handleCallState. The singleton's incomingNumber and
 * answered fields carry one call from ringing to idle; the synchronized add and cancel methods
 * start and stop the callbacks, and cancel resets both fields. acceptCall and rejectCall act on
 * the ringing call by Android version, and the contact lookups turn a number into a display name.
 */
package com.draralor.utils.notify;

import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.draralor.bean.event.CSCallPhoneNotifyEvent;
import com.draralor.utils.CSLOG;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Method;

import app.BaseApplication;

/**
 * 来电监听工具: listens to the phone's call state and posts a CSCallPhoneNotifyEvent for an
 * incoming call (and when that call is answered or ends), answers or rejects the ringing call on
 * the device's request, and looks up contact names.
 */
public class CSInCallingListenUtils {

    private static final String TAG = CSInCallingListenUtils.class.getSimpleName();

    /**
     * 来电响铃
     */
    public static final int CALL_STATE_INCOMING = 1;
    /**
     * 来电已接听 (the device removes the call screen for 4 and 5)
     */
    public static final int CALL_STATE_ANSWERED = 4;
    /**
     * 来电已挂断/未接
     */
    public static final int CALL_STATE_HANG_UP = 5;

    /**
     * Created lazily under the class lock by getInstance, and holds the listener state for the
     * whole process.
     */
    private static CSInCallingListenUtils instance;

    private PhoneStateListener phoneStateListener;
    private boolean listening;
    /**
     * The number of the call that is ringing or was answered; null when no incoming call is in
     * progress, so outgoing calls are not reported.
     */
    private String incomingNumber;
    private boolean answered;

    public static synchronized CSInCallingListenUtils getInstance() {
        if (instance == null) {
            instance = new CSInCallingListenUtils();
        }
        return instance;
    }

    private CSInCallingListenUtils() {
    }

    /**
     * Starts listening to the call state. Calling it again while listening does nothing.
     */
    public synchronized void addInCallingListener() {
        if (listening) {
            return;
        }
        TelephonyManager tm = (TelephonyManager) BaseApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return;
        }
        // The listener is created once and reused, so cancel unregisters the same object that add
        // registered.
        if (phoneStateListener == null) {
            phoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String phoneNumber) {
                    super.onCallStateChanged(state, phoneNumber);
                    handleCallState(state, phoneNumber);
                }
            };
        }
        try {
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (SecurityException e) {
            // READ_PHONE_STATE not granted: calls are not forwarded until it is.
            CSLOG.e(TAG, "addInCallingListener failed: " + e);
            return;
        }
        // Set only after listen succeeds, so a refused permission leaves listening false and a
        // later call tries again.
        listening = true;
        CSLOG.i(TAG, "addInCallingListener");
    }

    /**
     * Stops listening to the call state.
     */
    public synchronized void cancelIncallingListener() {
        if (!listening) {
            return;
        }
        TelephonyManager tm = (TelephonyManager) BaseApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null && phoneStateListener != null) {
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        listening = false;
        // Clearing the call state here means a call in progress when listening stopped is not
        // reported as ended after a restart.
        incomingNumber = null;
        answered = false;
        CSLOG.i(TAG, "cancelIncallingListener");
    }

    private void handleCallState(int state, String phoneNumber) {
        CSLOG.i(TAG, "onCallStateChanged state = " + state + ", number = " + phoneNumber);
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                // An empty number keeps a number already known for this call. Otherwise "" records
                // that something is ringing, because null means no incoming call.
                if (!TextUtils.isEmpty(phoneNumber)) {
                    incomingNumber = phoneNumber;
                } else if (incomingNumber == null) {
                    incomingNumber = "";
                }
                // A repeated RINGING callback posts the ringing event again and re-arms the answer
                // report.
                answered = false;
                EventBus.getDefault().post(new CSCallPhoneNotifyEvent(incomingNumber, CALL_STATE_INCOMING));
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // Off-hook without a ringing call before it is an outgoing call: not reported.
                if (incomingNumber != null && !answered) {
                    answered = true;
                    EventBus.getDefault().post(new CSCallPhoneNotifyEvent(incomingNumber, CALL_STATE_ANSWERED));
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                // A missed or rejected call goes straight from RINGING to IDLE and still posts
                // state 5.
                if (incomingNumber != null) {
                    EventBus.getDefault().post(new CSCallPhoneNotifyEvent(incomingNumber, CALL_STATE_HANG_UP));
                }
                incomingNumber = null;
                answered = false;
                break;
            default:
                break;
        }
    }

    /**
     * 接听来电. Needs ANSWER_PHONE_CALLS from Android 8; earlier versions press the headset
     * button.
     */
    public void acceptCall(Context context) {
        try {
            // Any failure, including a refused permission, is caught below and only logged; the
            // caller gets no result.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                if (telecomManager != null) {
                    telecomManager.acceptRingingCall();
                }
            } else {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                long now = SystemClock.uptimeMillis();
                // A down and up pair of the headset-hook key acts like a press of a wired headset
                // button, which answers a ringing call.
                audioManager.dispatchMediaKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK, 0));
                audioManager.dispatchMediaKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK, 0));
            }
        } catch (Exception e) {
            CSLOG.e(TAG, "acceptCall failed: " + e);
        }
    }

    /**
     * 挂断/拒接来电. Needs ANSWER_PHONE_CALLS from Android 9; earlier versions go through the
     * hidden ITelephony.endCall.
     */
    public void rejectCall(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                if (telecomManager != null) {
                    telecomManager.endCall();
                }
            } else {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Reflection into the hidden getITelephony: a missing method or a refused call
                // ends in the catch block and is only logged.
                Method getITelephony = TelephonyManager.class.getDeclaredMethod("getITelephony");
                getITelephony.setAccessible(true);
                Object iTelephony = getITelephony.invoke(tm);
                iTelephony.getClass().getMethod("endCall").invoke(iTelephony);
            }
        } catch (Exception e) {
            CSLOG.e(TAG, "rejectCall failed: " + e);
        }
    }

    /**
     * The contact's display name for the number, or "" when it is not in the contacts (or the
     * contacts cannot be read).
     */
    public String getContactNameByPhoneNumber(Context context, String phoneNumber) {
        String name = getContactNameByPhoneNumberCanNull(context, phoneNumber);
        return name == null ? "" : name;
    }

    /**
     * The contact's display name for the number, or null when it is not in the contacts (or the
     * contacts cannot be read).
     */
    public String getContactNameByPhoneNumberCanNull(Context context, String phoneNumber) {
        // A null context or an empty number returns null without a query.
        if (context == null || TextUtils.isEmpty(phoneNumber)) {
            return null;
        }
        Cursor cursor = null;
        try {
            // The number is URI-encoded because it becomes a path segment, so characters such as
            // '+' or '#' survive.
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            cursor = context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            // When several contacts share the number, only the first row is used.
            if (cursor != null && cursor.moveToFirst()) {
                String name = cursor.getString(0);
                // A contact stored with an empty name is treated as no match.
                return TextUtils.isEmpty(name) ? null : name;
            }
        } catch (Exception e) {
            CSLOG.e(TAG, "getContactName failed: " + e);
        } finally {
            // Closing the cursor in finally releases it on the early return inside the try as
            // well.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
