/*
 * Sets up push messaging through the Umeng PushAgent. register() optionally sets the resource
 * package name, installs the message and notification-click handlers, then starts registration
 * with a callback that only logs the device token or the failure. Vendor push channels are
 * registered afterward, and only in the main process. Most handlers keep the library's default
 * behavior and log the raw message. launchApp instead scans the message extras and may post an
 * EventBus event.
 */
package app.social;

import android.app.Notification;
import android.content.Context;
import android.text.TextUtils;

import com.draralor.utils.CSLOG;
import com.umeng.commonsdk.utils.UMUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.entity.UMessage;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.android.agoo.honor.HonorRegister;
import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.vivo.VivoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;
import org.greenrobot.eventbus.EventBus;

public class PushHelper {
    private static final String TAG = "c";

    /**
     * The resource package name is applied only when it is non-empty, so null or "" leaves the
     * agent's own setting. The handlers are installed before register() is called.
     */
    public static void register(final Context context, String resourcePackageName) {
        PushAgent mPushAgent = PushAgent.getInstance(context);
        if (!TextUtils.isEmpty(resourcePackageName)) {
            mPushAgent.setResourcePackageName(resourcePackageName);
        }
        setMessageHandlers(context);
        mPushAgent.register(new UPushRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                // The token is only logged; nothing here stores it or passes it on.
                CSLOG.i(TAG, "deviceToken: " + deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                // The log labels s as the failure code and s1 as its description.
                CSLOG.e(TAG, "register failed! code:" + s + ",desc:" + s1);
            }
        });

        // 厂商通道只在主进程中注册
        if (UMUtils.isMainProgress(context)) {
            registerVendorChannels(context);
        }
    }

    private static void setMessageHandlers(final Context context) {
        PushAgent mPushAgent = PushAgent.getInstance(context);
        mPushAgent.setDisplayNotificationNumber(0);
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            /**
             * 自定义消息的回调方法
             * */
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                // Calling super keeps the library's default handling; the override only adds
                // logging of the raw payload.
                super.dealWithCustomMessage(context, msg);
                CSLOG.i(TAG, "custom receiver:" + msg.getRaw().toString());
            }

            /**
             * 消息的回调方法
             * */
            @Override
            public void dealWithNotificationMessage(Context context, UMessage uMessage) {
                super.dealWithNotificationMessage(context, uMessage);
                CSLOG.i(TAG, "notification receiver:" + uMessage.getRaw().toString());
            }

            /**
             * 自定义消息的动作
             * */
            @Override
            public Notification getNotification(Context context, UMessage msg) {
                // Returns the library's notification unchanged.
                return super.getNotification(context, msg);
            }
        };
        mPushAgent.setMessageHandler(messageHandler);
        /**
         * 用于处理对Umeng消息的操作, 如忽略, 打开等
         * */
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            /**
             * 点击消息忽略后的处理
             * */
            @Override
            public void dismissNotification(Context context, UMessage msg) {
                super.dismissNotification(context, msg);
                CSLOG.i(TAG, "click dismissNotification: " + msg.getRaw().toString());
            }

            /**
             * 通过通知栏的消息唤起app
             * */
            @Override
            public void launchApp(Context context, UMessage msg) {

                // Unlike the other click callbacks, this one does not call super.launchApp, so any
                // default launch handling in the superclass is skipped.
                try {
                    Map<String, String> map = msg.extra;
                    // Every extra is visited. Each entry whose key equals notifyType, ignoring
                    // case, and whose value parses to 1 posts the string event to the default
                    // EventBus. For example, extras {NotifyType: "1"} post one event, while
                    // {notifyType: "2"} post nothing.
                    Iterator<Entry<String, String>> iterator = map.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Entry<String, String> entry = iterator.next();
                        if (entry.getKey().toString().equalsIgnoreCase("notifyType")
                                && Integer.parseInt(entry.getValue().toString()) == 1) {
                            EventBus.getDefault().post("DeviceGoToMeasure");
                        }
                    }
                } catch (Exception exception) {
                    // A null extras map, a null key or value, or a notifyType value that is not an
                    // integer throws here, which ends the scan early. The launch log line below
                    // still runs.
                    exception.printStackTrace();
                }
                CSLOG.i(TAG, "click launchApp: " + msg.getRaw().toString());
            }

            /**
             * 通过通知栏的消息启动一个Activity
             * */
            @Override
            public void openActivity(Context context, UMessage msg) {
                super.openActivity(context, msg);
                CSLOG.i(TAG, "click openActivity: " + msg.getRaw().toString());
            }
        };
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
    }

    private static void registerVendorChannels(Context context) {
        MiPushRegistar.register(context, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");
        HuaWeiRegister.register(context.getApplicationContext());
        OppoRegister.register(context, "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET");
        VivoRegister.register(context);
        HonorRegister.register(context);
    }
}
