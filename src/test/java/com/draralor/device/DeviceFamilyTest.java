/*
 * Runs device operators, chosen by data source through DraraLorDeviceFactory, against a
 * StandInDevice band. link() signs in, sets how the band answers, starts a bind through
 * CSConnectDeviceManager and waits for the first connected or failed event; tests then call the
 * operator with a listener and wait for its report. Firmware updates are fed by files the StandIns
 * server is given, and the band records what it installed. Operators are process-wide singletons,
 * so freshOperator clears the bind start time before each test, and tearDown unbinds, removes
 * listeners, releases the serial port and unregisters events after it.
 */
package com.draralor.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.draralor.bean.connect.CSConnectEventBean;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.device.CSDeviceSettingConfig;
import com.draralor.bean.device.CSDeviceSyncDataConfig;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFWorkStateResponse;
import com.draralor.connect.serial.SerialPortConnection;
import com.draralor.measure.DeviceOperator;
import com.draralor.bean.device.CSDeviceUpdateConfig;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.sdk.listener.CSUpdateListener;
import com.draralor.stub.device.StandInDevice;
import com.draralor.testing.SignedIn;
import com.draralor.testing.StandIns;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorDeviceFactory;
import com.draralor.three.sdk.DraraLorManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The 421 family operator (control2.DeviceController) against the stand-in band, and the factory's mapping. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFamilyTest {

    static final String MAC = "C0:4D:00:00:00:21";

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    public static class Events {
        final List<CSConnectEventBean> seen = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(CSConnectEventBean e) {
            seen.add(e);
        }

        /**
         * Error codes of all events in arrival order, including 0 from events that carry no error.
         */
        List<Integer> codes() {
            List<Integer> codes = new java.util.ArrayList<>();
            for (CSConnectEventBean e : seen) {
                codes.add(e.getErrorCode());
            }
            return codes;
        }

        /** The bind's outcome: the first connected (2) or failed (0 with a code) event. */
        CSConnectEventBean outcome() {
            // The first match wins, so a later disconnect does not replace the outcome; state-1
            // events and state 0 with code 0 are skipped.
            for (CSConnectEventBean e : seen) {
                if (e.getConnectState() == 2 || (e.getConnectState() == 0 && e.getErrorCode() != 0)) {
                    return e;
                }
            }
            return null;
        }
    }

    /** What an operator reports: "key:ok" or "key:code", and the last data. */
    static class Result implements CSBaseListener {
        final List<String> seen = new CopyOnWriteArrayList<>();
        /**
         * Only the latest success payload is kept; volatile because callbacks can arrive on
         * another thread.
         */
        volatile Object data;

        @Override
        public void onSuccess(int key, Object obj) {
            // data is written before seen grows, so a waiter that sees the entry also sees its
            // payload.
            data = obj;
            seen.add(key + ":ok");
        }

        @Override
        public void onError(int key, int code, String msg) {
            seen.add(key + ":" + code);
        }
    }

    /** An update's reports: progress values, then "key:ok" or "key:code message". */
    static class Update implements CSUpdateListener {
        final List<Integer> progress = new CopyOnWriteArrayList<>();
        /**
         * Stays null until the update finishes either way; update() waits on it.
         */
        volatile String end;

        @Override
        public void onUpdating(int progress, int state, Object obj) {
            this.progress.add(progress);
        }

        @Override
        public void onSuccess(int key, Object obj) {
            end = key + ":ok";
        }

        @Override
        public void onError(int key, int code, String msg) {
            end = key + ":" + code + " " + msg;
        }
    }

    final Events events = new Events();

    static void await(BooleanSupplier condition) throws InterruptedException {
        // at least 400 steps, and at least 20 s of real time (a loaded machine answers late)
        long end = System.currentTimeMillis() + 20_000;
        // Ends only when the condition holds or both limits, 400 looper steps of 100 ms and 20 s
        // of wall time, are used up.
        for (int i = 0; !condition.getAsBoolean() && (i < 400 || System.currentTimeMillis() < end); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(15);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Links the stand-in band of the given model; the connect manager binds it through the model's operator. */
    StandInDevice link(int model, int workState, boolean consent) throws Exception {
        SignedIn.user("13800000021");
        StandInDevice device = StandInDevice.ble("vitaarm A1", MAC);
        // These fields shape how the band answers the bind; the activation test passes 4 and
        // false.
        device.workState = workState;
        device.consent = consent;
        EventBus.getDefault().register(events);
        CSDeviceInfo info = new CSDeviceInfo(11001, "vitaarm A1", MAC);
        info.setDataSource(model);
        CSConnectDeviceManager.getInstance().startScanAndConnect(info, false, false);
        // Either outcome ends the wait, so callers check the state themselves.
        await(() -> events.outcome() != null);
        return device;
    }

    /**
     * The 421 operator is a process-wide singleton that refuses a bind while an earlier one is under 30 s old; a bind
     * cut off by another test's disconnect never ends, so its start time is cleared here (as after 30 s).
     */
    @org.junit.Before
    public void freshOperator() throws Exception {
        // The private start time of the 421 singleton is set to 0 by reflection, so its 30 s guard
        // sees no recent bind.
        java.lang.reflect.Field started = com.draralor.device.control2.DeviceController.class.getDeclaredField("lastConnectTime");
        started.setAccessible(true);
        started.setLong(com.draralor.device.control2.DeviceController.getInstance(), 0L);
    }

    @After
    public void tearDown() {
        // Runs after every test, including failed ones, so a linked band or listener never leaks
        // into the next test.
        CSConnectDeviceManager.getInstance().unbindDeviceAndDisconnect();
        DraraLorManager.getInstance().removeAllListener();
        SerialPortConnection.getInstance().release();
        if (EventBus.getDefault().isRegistered(events)) {
            EventBus.getDefault().unregister(events);
        }
    }

    @Test
    public void factoryGivesEachModelItsOwnDriver() {
        // 426 also resolves to the control2 controller, and 455 has no operator, so it gives null.
        assertSame(com.draralor.device.control2.DeviceController.getInstance(), DraraLorDeviceFactory.getDeviceHelper(426));
        assertSame(com.draralor.device.control4.DeviceOperatorImpl.getInstance(), DraraLorDeviceFactory.getDeviceHelper(488));
        assertSame(com.draralor.device.setting.DeviceController.getInstance(), DraraLorDeviceFactory.getDeviceHelper(10001));
        assertNull(DraraLorDeviceFactory.getDeviceHelper(455));
        // per-model subclasses reach their own singleton, not their base class's
        Object[][] own = {
                {450, com.draralor.device.setting.Protocol450.class}, {453, com.draralor.g.buffer.BufferConfig.class},
                {465, com.draralor.device.control4.ProtocolDeviceManager.class}, {435, com.draralor.device.setting.DeviceSettingController.class},
                {452, com.draralor.g.slot.SlotConfig.class}, {436, com.draralor.g.threshold.ThresholdConfig.class},
                {437, com.draralor.device.session.DeviceSession.class}, {459, com.draralor.device.connector.DeviceConnector.class},
                {668, com.draralor.device.update.DeviceController.class}, {474, com.draralor.device.command.ModelAWorkStateFetcher.class},
                {476, com.draralor.device.command.ModelBWorkStateFetcher.class}, {466, com.draralor.device.command.DeviceCommander.class},
                {481, com.draralor.device.control4.DeviceCommandController.class}, {487, com.draralor.device.control4.ConnectedDevice.class},
                {489, com.draralor.device.control4.DeviceProfileB.class}, {490, com.draralor.device.control4.DeviceProfileA.class},
                {492, com.draralor.device.control4.DeviceProfileC.class}, {454, com.draralor.device.setting.Protocol454.class},
                {463, com.draralor.device.setting.Protocol463.class}, {464, com.draralor.device.setting.Protocol464.class},
                {467, com.draralor.device.setting.Protocol467.class}, {486, com.draralor.device.setting.Protocol486.class},
                {416, com.draralor.device.control.DeviceOperatorImpl.class}, {469, com.draralor.device.control3.ZhongzhiDeviceManager.class},
                {471, com.draralor.device.setting.DeviceSettingManager.class}, {484, com.draralor.device.connect.DeviceController.class},
                {20000, com.draralor.device.connect.DeviceConnector.class}};
        // Each row checks the exact class, not a base class, and that a second lookup returns the
        // same instance.
        for (Object[] row : own) {
            DeviceOperator op = DraraLorDeviceFactory.getDeviceHelper((Integer) row[0]);
            assertEquals("model " + row[0], row[1], op.getClass());
            assertSame(op, DraraLorDeviceFactory.getDeviceHelper((Integer) row[0]));
        }
    }

    @Test
    public void bindReadsVersionSerialAndBattery() throws Exception {
        StandInDevice device = link(421, 0, true);
        // The failure message carries every event code and the band's received commands.
        assertEquals(events.codes() + " " + device.received(), 2, events.outcome().getConnectState());
        CSDeviceInfo info = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo();
        // Prefix checks: the stored version and license both carry more text after these parts.
        assertTrue(info.getVersion(), info.getVersion().startsWith("1.2.3.4@"));
        assertTrue(info.getLicense(), info.getLicense().startsWith(device.license));
        // The bind keeps sending after the connected event, so this command is awaited separately.
        await(() -> device.lastPayload(4) != null);   // time set

        Result battery = new Result();
        // The battery value is set on the band just before the 12007 sync; the reply comes back
        // under key 10047 as a work-state response holding that power value.
        device.battery = 41;
        DraraLorDeviceFactory.getDeviceHelper(421).syncData(new CSDeviceSyncDataConfig(12007, null), battery);
        await(() -> !battery.seen.isEmpty());
        assertEquals("10047:ok", battery.seen.get(0));
        assertEquals(41, ((ZFWorkStateResponse) battery.data).getPowerValue());
    }

    @Test
    public void activationRefusedOnTheDeviceEndsTheBind() throws Exception {
        // Work state 4 with no consent: the bind must end with code 3499 after the band got
        // command 10.
        StandInDevice device = link(421, 4, false);
        await(() -> events.codes().contains(3499));
        assertTrue(device.received().contains(10));
    }

    @Test
    public void powerOffWithoutAListenerDoesNotThrow() {
        // the device screens power a band off without a listener; here it is not linked
        DraraLorDeviceFactory.getDeviceHelper(10001).setDeviceSetting(new CSDeviceSettingConfig(12014, 1), null);
    }

    @Test
    public void keptWeatherThatCannotBeSentNeitherHangsTheBindNorTheWeatherPush() throws Exception {
        // The finally block restores the preferences for later tests even when an assertion fails.
        com.draralor.utils.CSPreferenceSettingUtils.setWeather(new java.util.ArrayList<>());   // an empty forecast kept
        try {
            link(668, 0, true);
            assertEquals(events.codes().toString(), 2, events.outcome().getConnectState());
            Result weather = new Result();
            DraraLorDeviceFactory.getDeviceHelper(668).setDeviceSetting(new CSDeviceSettingConfig(12003, null), weather);
            await(() -> !weather.seen.isEmpty());
            // The weather push must end with error 1007 under key 10044 instead of never
            // answering.
            assertEquals("[10044:1007]", weather.seen.toString());
        } finally {
            StandIns.freshPrefs();
        }
    }

    @Test
    public void alarmInfoSettingIsSentAndAnswered() throws Exception {
        StandInDevice device = link(668, 0, true);
        assertEquals(events.codes().toString(), 2, events.outcome().getConnectState());
        java.util.ArrayList<com.draralor.bean.protocol.zf1.bean.cmd.common.data.ZFAlarmCmdData> alarms = new java.util.ArrayList<>();
        // The assertion below checks that the 7 given here reached the band at index 1 of its last
        // command-85 payload.
        alarms.add(new com.draralor.bean.protocol.zf1.bean.cmd.common.data.ZFAlarmCmdData(1, 7, 30, 0xF8, 1, 1, 0, "up", 2, 1, 5, 0));
        Result alarm = new Result();
        DraraLorDeviceFactory.getDeviceHelper(668).setDeviceSetting(new CSDeviceSettingConfig(12008, alarms), alarm);
        await(() -> !alarm.seen.isEmpty());
        assertEquals("[10040:ok]", alarm.seen.toString());
        assertEquals(7, device.lastPayload(85)[1]);
    }

    static Map<String, byte[]> firmware(String version, int size) {
        byte[] image = new byte[size];
        for (int i = 0; i < size; i++) {
            image[i] = (byte) (i * 7);
        }
        byte[] head = ("FW " + version + "\n").getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(head, 0, image, 0, head.length);
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("soft/app.bin", image);
        files.put("readme.txt", "not burned".getBytes(StandardCharsets.US_ASCII));
        return files;
    }

    /**
     * Starts an update on the model's operator with a default config and returns once success or
     * error has been reported.
     */
    Update update(int model) throws Exception {
        Update update = new Update();
        DraraLorDeviceFactory.getDeviceHelper(model).updateDevice(new CSDeviceUpdateConfig(), update);
        await(() -> update.end != null);
        return update;
    }

    @Test
    public void updateDownloadsCheckedFirmwareAndBurnsItIntoTheDevice() throws Exception {
        StandIns.server().addFirmware("6", "1.3.0.0", firmware("1.3.0.0", 700), false);
        StandInDevice device = link(421, 0, true);
        Update update = update(421);
        assertEquals("10016:ok", update.end);
        assertEquals("[1.3.0.0]", device.installed.toString());
        // Progress must include both 15 and 100; other values may come in between.
        assertTrue(update.progress.toString(), update.progress.contains(15) && update.progress.contains(100));
        // Private flag of the control2 singleton, read by reflection.
        java.lang.reflect.Field updating = com.draralor.device.control2.DeviceController.class.getDeclaredField("isUpdating");
        updating.setAccessible(true);
        await(() -> {   // the update is over, so a next one is taken
            try {
                return !updating.getBoolean(com.draralor.device.control2.DeviceController.getInstance());
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });

        // Reached once the band has restarted from the install; the collected events are then
        // cleared so the next outcome is the new bind's.
        await(() -> device.restarts == 1);   // the band restarts on the install; linked again, it reports the new version
        events.seen.clear();
        // Called directly so the re-bind is not refused by the 30 s guard left by the first bind.
        freshOperator();
        // An anonymous subclass is used only to set the data source inline.
        CSConnectDeviceManager.getInstance().startScanAndConnect(new CSDeviceInfo(11001, "vitaarm A1", MAC) {{ setDataSource(421); }}, false, false);
        await(() -> events.outcome() != null);
        Result version = new Result();
        // The 12900 sync returns the version text, which must now begin with the installed
        // 1.3.0.0.
        DraraLorDeviceFactory.getDeviceHelper(421).syncData(new CSDeviceSyncDataConfig(12900, null), version);
        await(() -> !version.seen.isEmpty());
        assertTrue(String.valueOf(version.data), String.valueOf(version.data).startsWith("1.3.0.0@"));
    }

    @Test
    public void stickerUpdateGoesOnFromTheAdapterProcedureToTheFileTransfer() throws Exception {
        StandIns.server().addFirmware("12", "70000.0.0.0", firmware("70000.0.0.0", 700), false);
        SignedIn.user("13800000021");
        StandInDevice device = StandInDevice.ble("vitaarm A1", MAC);
        // The 459 operator is linked to a band that exposes the E0FF profile.
        device.profile = StandInDevice.E0FF_PROFILE;
        EventBus.getDefault().register(events);
        CSDeviceInfo info = new CSDeviceInfo(11001, "vitaarm A1", MAC);
        info.setDataSource(459);
        CSConnectDeviceManager.getInstance().startScanAndConnect(info, false, false);
        await(() -> events.outcome() != null);
        assertEquals(events.codes().toString(), 2, events.outcome().getConnectState());
        // the Realtek adapter's procedure runs to its end; then the file's first block goes out and the update ends
        // (the stand-in takes blocks only after a file header, so it refuses this one)
        Update update = update(459);
        // Command 113 reaching the band shows the adapter's procedure ran before the transfer.
        assertTrue(device.received().toString(), device.received().contains(113));
        assertTrue(update.end, update.end.startsWith("10016:"));
    }

    @Test
    public void updateEndsWithLatestOrBrokenDownloadMessages() throws Exception {
        StandIns.server().addFirmware("9", "1.2.3.4", firmware("1.2.3.4", 300), false);
        StandInDevice device = link(444, 0, true);
        assertTrue(update(444).end.startsWith("10016:1010 "));
        // This entry is added with the last argument true, and its download must fail with code
        // 3116.
        StandIns.server().addFirmware("9", "1.2.4.0", firmware("1.2.4.0", 300), true);
        assertEquals("10016:3116 下载固件失败【4】", update(444).end);
        // Neither attempt may have installed anything on the band.
        assertTrue(device.installed.isEmpty());
    }
}
