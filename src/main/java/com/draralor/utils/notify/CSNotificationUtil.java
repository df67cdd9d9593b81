/*
 * Checks notification-listener access by reading the secure enabled_notification_listeners
 * setting. When access is granted, it forces the system to bind the listener service again by
 * toggling the service's component. Each toggle call also saves the access result in
 * PreferenceStore, so other code can read the last known state without querying settings.
 */
package com.draralor.utils.notify;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.draralor.settings.PreferenceStore;
import com.draralor.utils.CSLOG;

/**
 * 通知监听工具: whether this app holds notification-listener access, and the rebind of the
 * listener service.
 */
public class CSNotificationUtil {

    private static final String TAG = CSNotificationUtil.class.getSimpleName();

    /**
     * True when the system's enabled_notification_listeners setting names a component of this
     * package.
     */
    public static boolean isNotificationListenerEnabled(Context context) {
        String pkgName = context.getPackageName();
        // The value is a colon-separated list of flattened component names of the form
        // "package/class".
        String listenerSet = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (!TextUtils.isEmpty(listenerSet)) {
            String[] listeners = listenerSet.split(":");
            for (String flat : listeners) {
                // Malformed entries unflatten to null and are skipped. Any component of this
                // package counts, not only one particular service class.
                ComponentName listener = ComponentName.unflattenFromString(flat);
                if (listener != null && TextUtils.equals(pkgName, listener.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Records whether listener access is granted (NOTIFY_LISTENER_ENABLE, read by the self-test)
     * and, when it is, disables and re-enables the service component so that the system binds
     * the listener again (it is not rebound by itself after the app was killed or updated).
     */
    public static void toggleNotificationListenerEnable(Context context, Class<?> serviceClass) {
        boolean enabled = isNotificationListenerEnabled(context);
        // Saved before the early return, so revoked access is recorded as false too.
        PreferenceStore.setNotifyListenerEnable(enabled);
        CSLOG.i(TAG, "notification listener enabled = " + enabled);
        if (!enabled) {
            return;
        }
        try {
            PackageManager pm = context.getPackageManager();
            ComponentName component = new ComponentName(context, serviceClass);
            // Disabling and then re-enabling the component makes the system drop its binding and
            // set it up again; DONT_KILL_APP keeps this process running through the change.
            pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
            // Failures are only printed; the saved flag still reflects whether access is granted.
            e.printStackTrace();
        }
    }
}
