package com.draralor.activity.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.draralor.R;
import com.draralor.activity.main.MainActivity;
import com.draralor.bean.connect.CSConnectEventBean;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.connect.serial.SerialPortConnection;
import com.draralor.service.NotificationMonitorService;
import com.draralor.stub.device.StandInDevice;
import com.draralor.testing.Session;
import com.draralor.testing.StandIns;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Phone-to-device forwarding from the main screen: a call, an SMS and a WeChat message reach the band as
 * command 99 (type 0 call, 1 SMS, 2 app) once switched on in their screens (command 98), and nothing while off.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneToDeviceTest {

    static final String MAC = "C0:4D:00:00:00:22";
    /**
     * Written from whatever thread delivers the connect event and read by the polling `await`;
     * volatile makes the write visible to the poll.
     */
    volatile boolean connected;

    /** the phone's SMS store (content://sms), an in-memory table as the telephony provider keeps it */
    public static class SmsProvider extends ContentProvider {
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives a database held only in memory, so each provider instance starts
            // with an empty table.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, address TEXT, body TEXT, date INTEGER, type INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return db.query("sms", projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = db.insert("sms", null, values);
            Uri row = Uri.withAppendedPath(uri, String.valueOf(id));
            // Content observers on the SMS URI only learn of the new message through this
            // notification, so without it the app would never forward the SMS.
            getContext().getContentResolver().notifyChange(row, null);
            return row;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    @Subscribe
    public void onEvent(CSConnectEventBean e) {
        // Only state 2 counts as connected; all other states are ignored, and the flag is never
        // set back within a test.
        if (e.getConnectState() == 2) {
            connected = true;
        }
    }

    /** the loading spinners animate forever: frames stay paused so the looper can go idle */
    @Before
    public void pauseFrames() {
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        // Disconnects the band, removes the manager's listeners and releases the serial connection
        // before unregistering from EventBus.
        CSConnectDeviceManager.getInstance().unbindDeviceAndDisconnect();
        DraraLorManager.getInstance().removeAllListener();
        SerialPortConnection.getInstance().release();
        // Registration happens only in `mainScreenWithDevice`, so the check skips unregistering
        // when a test failed before reaching it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /** signed in through the login screen, the band connected, the main screen up (it starts the listeners) */
    StandInDevice mainScreenWithDevice(String phone) throws Exception {
        // These permissions are granted before the main screen starts, because that screen starts
        // the call and SMS listeners.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ANSWER_PHONE_CALLS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS);
        Intent main = Session.loginAsNewUser(phone, "pass1234");
        StandInDevice device = StandInDevice.ble("vitaarm A1", MAC);
        // Registering before `startScanAndConnect` makes sure the connect event cannot arrive
        // before this subscriber is listening.
        EventBus.getDefault().register(this);
        CSDeviceInfo info = new CSDeviceInfo(11001, "vitaarm A1", MAC);
        info.setDataSource(421);
        CSConnectDeviceManager.getInstance().startScanAndConnect(info, false, false);
        // The main screen is built only after the band is connected, so the listeners it starts
        // have a device to send to.
        DeviceSettingsTest.await(() -> connected);
        Robolectric.buildActivity(MainActivity.class, main).setup();
        return device;
    }

    /** opens a switch screen (it reads the switches, 100), turns the switch on and waits for the device's 98 */
    void switchOn(Class<? extends Activity> cls, int type, int switchId, StandInDevice device, int notifyType) throws Exception {
        // The count is taken before the screen opens, so the wait below sees only the read this
        // screen causes.
        int reads = DeviceSettingsTest.count(device, 100);
        Activity a = Robolectric.buildActivity(cls, new Intent().putExtra("type", type)).setup().get();
        DeviceSettingsTest.await(() -> DeviceSettingsTest.count(device, 100) > reads);
        DeviceSettingsTest.settle();
        a.findViewById(switchId).performClick();
        // The wait expects exactly two bytes, the notify type followed by 1 for on; any other 98
        // payload keeps it waiting.
        DeviceSettingsTest.await(() -> Arrays.equals(new byte[]{(byte) notifyType, 1}, device.lastPayload(98)));
        DeviceSettingsTest.settle();
    }

    /** the 99 frame's data: type, status, 4-byte time, 30-byte title, content */
    static String title(byte[] p) {
        // Offset 6 skips the type byte, the status byte and the 4-byte time, and 30 bytes reach
        // offset 36. `trim` drops the padding, including zero bytes, after a shorter title.
        return new String(p, 6, 30, StandardCharsets.UTF_8).trim();
    }

    @Test
    public void incomingCallIsForwardedOnlyWhenSwitchedOn() throws Exception {
        StandInDevice device = mainScreenWithDevice("13800000011");
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);

        // The first ring comes while the switch is still off, so after pending work runs no 99 may
        // have been sent.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "13912345678");
        DeviceSettingsTest.settle();
        assertEquals(0, DeviceSettingsTest.count(device, 99));
        // Going back to idle lets the next ringing state register as a new call.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);

        switchOn(SMSCallPhoneNotifySettingActivity.class, 0, R.id.csb_tips, device, 0);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "13912345678");
        DeviceSettingsTest.await(() -> device.lastPayload(99) != null);
        byte[] sent = device.lastPayload(99);
        assertEquals(0, sent[0]);   // call
        assertEquals(1, sent[1]);   // ringing
        assertEquals("13912345678", title(sent));

        // over a stale stored switch, a fresh call screen shows what the band holds (its 100 answer)
        com.draralor.settings.PreferenceStore.setDeviceCallPhoneNotify(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId(), false);
        int reads = DeviceSettingsTest.count(device, 100);
        Activity calls = Robolectric.buildActivity(SMSCallPhoneNotifySettingActivity.class, new Intent().putExtra("type", 0)).setup().get();
        DeviceSettingsTest.await(() -> DeviceSettingsTest.count(device, 100) > reads);
        DeviceSettingsTest.settle();
        assertTrue(((com.draralor.view.CustomSwitchButton) calls.findViewById(R.id.csb_tips)).isChecked());

        // the SMS and app-message screens re-read the switches (100): the band keeps each by its type, calls stay on
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        switchOn(SMSCallPhoneNotifySettingActivity.class, 1, R.id.csb_tips, device, 1);
        Context app = RuntimeEnvironment.getApplication();
        // The app's notification listener has to be listed as enabled before the app-message
        // screen opens.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + NotificationMonitorService.class.getName());
        switchOn(AppMsgNotifySettingActivity.class, -1, R.id.switch_notify_setting, device, 2);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "13912345679");
        // A new number lets the wait tell this call's frame apart from the earlier one, and it
        // shows that calls stay on after the other two switches were set.
        DeviceSettingsTest.await(() -> "13912345679".equals(title(device.lastPayload(99))));
    }

    @Test
    public void smsAndWeChatMessagesAreForwardedWhenSwitchedOn() throws Exception {
        // The provider is registered before the main screen starts, so the SMS observer has a
        // store to watch.
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + NotificationMonitorService.class.getName());
        StandInDevice device = mainScreenWithDevice("13800000012");

        switchOn(SMSCallPhoneNotifySettingActivity.class, 1, R.id.csb_tips, device, 1);
        ContentValues sms = new ContentValues();
        sms.put("address", "10086");
        sms.put("body", "bill ready");
        sms.put("date", System.currentTimeMillis());
        sms.put("type", 1);
        // The insert goes to the inbox URI, and the provider notifies that row's URI.
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
        DeviceSettingsTest.await(() -> device.lastPayload(99) != null);
        byte[] sent = device.lastPayload(99);
        assertEquals(1, sent[0]);
        assertEquals("10086", title(sent));
        // The message text runs from offset 36 to the end of the payload, with no padding.
        assertEquals("bill ready", new String(sent, 36, sent.length - 36, StandardCharsets.UTF_8));

        // a WeChat notification: nothing while the app-message switch is off, command 99 type 2 once on
        NotificationMonitorService listener = Robolectric.setupService(NotificationMonitorService.class);
        Notification n = new Notification.Builder(app, "chat").setContentTitle("Alice").setContentText("see you at 8")
                .setSmallIcon(android.R.drawable.sym_def_app_icon).build();
        StatusBarNotification wechat = new StatusBarNotification("com.tencent.mm", "com.tencent.mm", 1, null, 10123, 0, n,
                Process.myUserHandle(), null, System.currentTimeMillis());
        int before = DeviceSettingsTest.count(device, 99);
        // The listener service is called directly with the posted notification, as the system
        // would call it.
        listener.onNotificationPosted(wechat);
        DeviceSettingsTest.settle();
        // With the app-message switch still off, the count of 99 frames must not change.
        assertEquals(before, DeviceSettingsTest.count(device, 99));

        switchOn(AppMsgNotifySettingActivity.class, -1, R.id.switch_notify_setting, device, 2);
        listener.onNotificationPosted(wechat);
        DeviceSettingsTest.await(() -> DeviceSettingsTest.count(device, 99) > before);
        sent = device.lastPayload(99);
        assertEquals(2, sent[0]);
        assertEquals("Alice", title(sent));
        // The notification's text is compared byte for byte from offset 36 to the end.
        assertArrayEquals("see you at 8".getBytes(StandardCharsets.UTF_8), Arrays.copyOfRange(sent, 36, sent.length));
    }
}
