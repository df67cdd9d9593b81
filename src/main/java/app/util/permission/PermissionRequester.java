/*
 * Requests Android runtime permissions through PermissionX for a fixed set of integer request
 * codes and reports the outcome to a callback. request looks up the permission list for the code
 * and shows an explanation dialog before asking. For permissions the user has denied permanently,
 * it offers a dialog that leads to settings. It then calls onGranted or onDenied with the same
 * code. For codes 217 and 219, a grant also needs the app's notification listener to be enabled.
 */
package app.util.permission;

import android.Manifest;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentActivity;

import com.draralor.R;
import com.draralor.utils.CSLOG;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ExplainReasonCallbackWithBeforeParam;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.ForwardScope;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequester {
	
	/**
	 * fragment hosts the PermissionX request and supplies the dialog strings; callback is called
	 * from the result handler below with requestCode passed back unchanged.
	 */
	public static void request(final FragmentActivity fragment, final int requestCode, final String rationale,
							   final PermissionCallback callback) {

		// Unknown codes give an empty array here, and so does 217.
		String[] permissions = getPermissionsFor(requestCode);
		PermissionX
				.init(fragment)
				.permissions(permissions)
				.explainReasonBeforeRequest()
				.onExplainRequestReason(new ExplainReasonCallbackWithBeforeParam() {      //需要申请权限 rationale
					// Runs before the system prompt because of explainReasonBeforeRequest; an
					// empty rationale falls back to the app's default rationale string.
					@Override
					public void onExplainReason(ExplainScope scope, List<String> permissions, boolean beforeRequest) {
						scope.showRequestReasonDialog(permissions,
								TextUtils.isEmpty(rationale) ? fragment.getString(R.string.message_permission_rationale_new) : rationale,
								fragment.getString(R.string.go_to_authorise), fragment.getString(R.string.permission_user_reject));
					}
				})
				.onForwardToSettings(new ForwardToSettingsCallback() {      //拒绝权限后想再次打开权限弹框 rationale
					// Runs when some permissions are denied permanently, and points the user to
					// system settings with a fixed message.
					@Override
					public void onForwardToSettings(ForwardScope scope, List<String> deniedList) {
						scope.showForwardToSettingsDialog(deniedList,
								fragment.getString(R.string.message_permission_always_failed_new),
								fragment.getString(R.string.go_to_authorise), fragment.getString(R.string.permission_user_reject));
					}
				})
				.request(new RequestCallback() {      //权限同意或拒绝之后
					@Override
					public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
						// A full grant still counts as denied when notificationAccessMissing is
						// true, so codes 217 and 219 reach onGranted only if notification listener
						// access is enabled.
						if (allGranted && !notificationAccessMissing(fragment, requestCode)) {
							callback.onGranted(requestCode);
							CSLOG.d("permission", "所有申请的权限都已通过");
						} else {
							callback.onDenied(requestCode);
							CSLOG.d("permission", "您拒绝了如下权限：" + deniedList);
						}
					}
				});

	}

    /**
     * True only for codes 217 and 219 when this package is absent from the enabled notification
     * listener packages; every other code returns false.
     */
    private static boolean notificationAccessMissing(FragmentActivity activity, int requestCode) {
        return (requestCode == 217 || requestCode == 219)
                && !NotificationManagerCompat.getEnabledListenerPackages(activity).contains(activity.getPackageName());
    }

    /**
     * Maps a request code to the manifest permissions it needs; several codes share one list, and
     * the Bluetooth codes choose permission names by API level.
     */
    private static String[] getPermissionsFor(int requestCode) {
        List<String> permissions = new ArrayList<>();
        switch (requestCode) {
            case 202:
            case 207:
            case 208:
            case 209:
            case 214:
            // These six codes ask only for storage read and write.
            case 221: {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                break;
            }
            case 201:
                permissions.add(Manifest.permission.CAMERA);
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                break;
            case 203:
                permissions.add(Manifest.permission.RECORD_AUDIO);
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
            case 204:
                permissions.add(Manifest.permission.RECORD_AUDIO);
                permissions.add(Manifest.permission.CAMERA);
                break;
            case 205:
            case 206:
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                break;
            case 211:
                permissions.add(Manifest.permission.CAMERA);
                break;
            case 212:
            case 213:
                // On API 31 and later, Bluetooth uses the scan, connect and advertise runtime
                // permissions instead of the older two.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { //android12
                    permissions.add(Manifest.permission.BLUETOOTH_SCAN);
                    permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
                    permissions.add(Manifest.permission.BLUETOOTH_ADVERTISE);
                } else {
                    permissions.add(Manifest.permission.BLUETOOTH);
                    permissions.add(Manifest.permission.BLUETOOTH_ADMIN);
                }
                // Codes 212 and 213 ask for location on every API level, unlike 1334 below, which
                // asks only for Bluetooth.
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                break;
            case 215: {
                permissions.add(Manifest.permission.INTERNET);
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                permissions.add(Manifest.permission.ACCESS_WIFI_STATE);
                permissions.add(Manifest.permission.ACCESS_NETWORK_STATE);
                permissions.add(Manifest.permission.READ_PHONE_STATE);
                break;
            }
            case 216:
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                break;
            // No runtime permission is listed; this code depends on the notification listener
            // check in the result handler.
            case 217:
                break;
            case 218:
                permissions.add(Manifest.permission.ANSWER_PHONE_CALLS);
                permissions.add(Manifest.permission.READ_CALL_LOG);
                permissions.add(Manifest.permission.READ_CONTACTS);
                permissions.add(Manifest.permission.READ_PHONE_STATE);
                break;
            case 219:
                permissions.add(Manifest.permission.READ_PHONE_STATE);
                permissions.add(Manifest.permission.READ_CALL_LOG);
                break;
            case 220:
                permissions.add(Manifest.permission.READ_SMS);
                break;
            // Makes the same Bluetooth choice as 212 and 213, but adds no location permissions.
            case 1334:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { //android12
                    permissions.add(Manifest.permission.BLUETOOTH_SCAN);
                    permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
                    permissions.add(Manifest.permission.BLUETOOTH_ADVERTISE);
                } else {
                    permissions.add(Manifest.permission.BLUETOOTH);
                    permissions.add(Manifest.permission.BLUETOOTH_ADMIN);
                }
                break;
            case 222:
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                break;
        }

        // Codes with no case, such as 210, skip every branch of the switch and give an empty
        // array.
        return permissions.toArray(new String[permissions.size()]);
    }

    /**
     * Implemented by callers of request; both methods receive the original request code, so one
     * callback can serve several requests.
     */
    public interface PermissionCallback {
        public void onGranted(int requestCode);

        public void onDenied(int requestCode);
    }
}
