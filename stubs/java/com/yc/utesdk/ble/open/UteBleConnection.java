// Stand-in for the UTE watch SDK (com.yc.utesdk, vendor AAR not on Maven Central). It acts as the
// device does, plainly: connect succeeds and reports connected, every command answers its listener
// from its own inputs, queries return what was set. It has no sensor: a blood-pressure test reads
// what putOnWrist set (corrected by the calibration coefficients it holds), and syncs return the
// records it keeps: blood pressure (measureBloodPressure or
// a finished test) and the steps, sleep, heart rate, SpO2, sport and CSBP heart-rate/oxygen records a
// caller put on it (putRecord), as the watch would have logged them. Answers run on the main looper, like the
// device's notifications; a command sent while not connected answers false (syncs: SyncFail).
package com.yc.utesdk.ble.open;

import android.content.Context;
import android.os.BatteryManager;
import android.graphics.Bitmap;
import android.os.Handler;

import com.yc.utesdk.bean.AlarmClockInfo;
import com.yc.utesdk.bean.BloodPressureInfo;
import com.yc.utesdk.bean.CSBPDevicePmInfo;
import com.yc.utesdk.bean.CSBPHeartRateAndOxygenInfo;
import com.yc.utesdk.bean.DeviceParametersInfo;
import com.yc.utesdk.bean.DoNotDisturbInfo;
import com.yc.utesdk.bean.HeartRateInfo;
import com.yc.utesdk.bean.MusicPushInfo;
import com.yc.utesdk.bean.OxygenInfo;
import com.yc.utesdk.bean.SedentaryRemindInfo;
import com.yc.utesdk.bean.SevenDayWeatherInfo;
import com.yc.utesdk.bean.SleepInfo;
import com.yc.utesdk.bean.SportsDataInfo;
import com.yc.utesdk.bean.StepOneDayAllInfo;
import com.yc.utesdk.listener.BleConnectStateListener;
import com.yc.utesdk.listener.BloodPressureChangeListener;
import com.yc.utesdk.listener.CallSmsAppRemindListener;
import com.yc.utesdk.listener.CsbpChangeListener;
import com.yc.utesdk.listener.DeviceAlarmListener;
import com.yc.utesdk.listener.DeviceBatteryListener;
import com.yc.utesdk.listener.DeviceFirmwareVersionListener;
import com.yc.utesdk.listener.DeviceMusicListener;
import com.yc.utesdk.listener.DeviceShortcutSwitchListener;
import com.yc.utesdk.listener.HeartRateChangeListener;
import com.yc.utesdk.listener.MultiSportsListener;
import com.yc.utesdk.listener.OxygenChangeListener;
import com.yc.utesdk.listener.SimpleCallbackListener;
import com.yc.utesdk.listener.SleepChangeListener;
import com.yc.utesdk.listener.StepChangeListener;
import com.yc.utesdk.listener.WatchFaceCustomListener;
import com.yc.utesdk.utils.open.SPUtil;
import com.yc.utesdk.watchface.bean.WatchFaceOnlineOneInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UteBleConnection {

    /** BleConnectStateListener states. */
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    /** SimpleCallbackListener codes this stand-in sends. */
    public static final int CODE_BIND_REQUEST_ID = 1;
    public static final int CODE_BIND_CONFIRMED = 3;
    public static final int CODE_BIND_HAS_VALID_ID = 4;
    public static final int CODE_SYNC_TIME = 12;
    public static final int CODE_SYNC_PARAMETERS = 13;
    public static final int CODE_FIND_DEVICE = 14;
    public static final int CODE_FIND_PHONE_SWITCH = 15;
    public static final int CODE_FIND_PHONE_RING = 16;
    public static final int CODE_SEDENTARY = 18;
    public static final int CODE_DO_NOT_DISTURB = 21;
    public static final int CODE_WEATHER = 24;

    /** CsbpChangeListener statuses. */
    public static final int CSBP_START_CALIBRATE = 4;
    public static final int CSBP_STOP_CALIBRATE = 5;
    public static final int CSBP_MEDICATION_HIGH_BP = 7;
    public static final int CSBP_RESET_CALIBRATE = 8;
    public static final int CSBP_CO_PARAM = 9;

    /** BloodPressureChangeListener statuses: measuring started / measuring stopped. */
    public static final int BP_TEST_STARTED = 1;
    public static final int BP_TEST_STOPPED = 2;

    /** HeartRateChangeListener statuses for the 24-hour test switch. */
    public static final int HEART_RATE_AUTO_ON = 1;
    public static final int HEART_RATE_AUTO_OFF = 2;

    /** Shortcut switch bits reported by queryDeviceShortcutSwitchStatus (byte 0). */
    public static final int SHORTCUT_RAISE_HAND = 0x02;
    public static final int SHORTCUT_DO_NOT_DISTURB = 0x08;
    public static final int SHORTCUT_HEART_RATE_24H = 0x40;

    /**
     * Version this stand-in reports. Its last six digits (>= 001889) mark firmware that supports
     * csbpSyncHeartRateAndOxygen, which this stand-in answers.
     */
    public static final String FIRMWARE_VERSION = "UTESTANDIN-V001889";

    private final Handler handler;

    private BleConnectStateListener connectStateListener;
    private SimpleCallbackListener simpleCallbackListener;
    private CsbpChangeListener csbpChangeListener;
    private BloodPressureChangeListener bloodPressureChangeListener;
    private DeviceAlarmListener deviceAlarmListener;
    private CallSmsAppRemindListener callSmsAppRemindListener;
    private DeviceMusicListener deviceMusicListener;
    private HeartRateChangeListener heartRateChangeListener;
    private SleepChangeListener sleepChangeListener;
    private MultiSportsListener multiSportsListener;
    private OxygenChangeListener oxygenChangeListener;
    private StepChangeListener stepChangeListener;
    private DeviceShortcutSwitchListener deviceShortcutSwitchListener;
    private WatchFaceCustomListener watchFaceCustomListener;

    // What the device holds: the link, the bound account, and every setting it was sent.
    private volatile int connectState = STATE_DISCONNECTED;
    private String deviceMac;
    private Integer boundAccountId;
    private long deviceTimeOffsetMillis;
    private final DeviceParametersInfo parameters = new DeviceParametersInfo();
    private final DoNotDisturbInfo doNotDisturb = new DoNotDisturbInfo();
    private SedentaryRemindInfo sedentaryRemind;
    private SevenDayWeatherInfo weather;
    private final Map<Integer, AlarmClockInfo> alarms = new LinkedHashMap<>();
    private MusicPushInfo songInformation;
    private boolean heartRateAutoTest;
    private boolean oxygenAutoTest;
    private int oxygenAutoTestInterval;
    private boolean bloodPressureTesting;
    private boolean findPhoneOn;
    private boolean appRinging;
    private boolean vibrating;
    private boolean calibrating;
    private String csbpCoParam;
    private boolean medication;
    private boolean hypertension;
    private int watchFaceMode;

    UteBleConnection(Handler handler) {
        this.handler = handler;
    }

    private void post(Runnable r) {
        handler.post(r);
    }

    private boolean connected() {
        return connectState == STATE_CONNECTED;
    }

    // ---- link -----------------------------------------------------------------------------

    /** Opens the link: state 1, then the device asks for the account ID (SimpleCallback code 1). */
    void connect(final String mac) {
        deviceMac = mac;
        connectState = STATE_CONNECTING;
        post(new Runnable() {
            @Override
            public void run() {
                if (connectStateListener != null) {
                    connectStateListener.onConnecteStateChange(STATE_CONNECTING);
                }
                if (simpleCallbackListener != null) {
                    simpleCallbackListener.onSimpleCallback(true, CODE_BIND_REQUEST_ID);
                }
            }
        });
    }

    /**
     * The app's answer to code 1. The device keeps the ID: the same ID as before gives code 4
     * (already holds a valid ID), a new one is confirmed (code 3). Then the link reports connected.
     */
    public void receiveAccountId(int accountId) {
        if (connectState == STATE_DISCONNECTED) {
            return;
        }
        final int code = (boundAccountId != null && boundAccountId == accountId) ? CODE_BIND_HAS_VALID_ID : CODE_BIND_CONFIRMED;
        boundAccountId = accountId;
        connectState = STATE_CONNECTED;
        post(new Runnable() {
            @Override
            public void run() {
                if (simpleCallbackListener != null) {
                    simpleCallbackListener.onSimpleCallback(true, code);
                }
                if (connectStateListener != null) {
                    connectStateListener.onConnecteStateChange(STATE_CONNECTED);
                }
            }
        });
    }

    void disconnect() {
        boolean wasOpen = connectState != STATE_DISCONNECTED;
        connectState = STATE_DISCONNECTED;
        bloodPressureTesting = false;
        calibrating = false;
        if (wasOpen) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (connectStateListener != null) {
                        connectStateListener.onConnecteStateChange(STATE_DISCONNECTED);
                    }
                }
            });
        }
    }

    // ---- listeners -------------------------------------------------------------------------

    public void setConnectStateListener(BleConnectStateListener listener) {
        connectStateListener = listener;
    }

    public void setSimpleCallbackListener(SimpleCallbackListener listener) {
        simpleCallbackListener = listener;
    }

    public void setCsbpChangeListener(CsbpChangeListener listener) {
        csbpChangeListener = listener;
    }

    public void setBloodPressureChangeListener(BloodPressureChangeListener listener) {
        bloodPressureChangeListener = listener;
    }

    public void setDeviceAlarmListener(DeviceAlarmListener listener) {
        deviceAlarmListener = listener;
    }

    public void setCallSmsAppRemindListener(CallSmsAppRemindListener listener) {
        callSmsAppRemindListener = listener;
    }

    public void setDeviceMusicListener(DeviceMusicListener listener) {
        deviceMusicListener = listener;
    }

    public void setHeartRateChangeListener(HeartRateChangeListener listener) {
        heartRateChangeListener = listener;
    }

    public void setSleepChangeListener(SleepChangeListener listener) {
        sleepChangeListener = listener;
    }

    public void setMultiSportsListener(MultiSportsListener listener) {
        multiSportsListener = listener;
    }

    public void setOxygenChangeListener(OxygenChangeListener listener) {
        oxygenChangeListener = listener;
    }

    public void setStepChangeListener(StepChangeListener listener) {
        stepChangeListener = listener;
    }

    public void setDeviceShortcutSwitchListener(DeviceShortcutSwitchListener listener) {
        deviceShortcutSwitchListener = listener;
    }

    public void setWatchFaceCustomListener(WatchFaceCustomListener listener) {
        watchFaceCustomListener = listener;
    }

    // ---- simple settings -------------------------------------------------------------------

    private void simple(final int code) {
        final boolean ok = connected();
        post(new Runnable() {
            @Override
            public void run() {
                if (simpleCallbackListener != null) {
                    simpleCallbackListener.onSimpleCallback(ok, code);
                }
            }
        });
    }

    /** The parameters the watch holds now (what its own settings menu would show). */
    public DeviceParametersInfo getDeviceParameters() {
        return parameters;
    }

    /** The do-not-disturb settings the watch holds now. */
    public DoNotDisturbInfo getDoNotDisturb() {
        return doNotDisturb;
    }

    /** The forecast the watch shows now (null until one is sent). */
    public SevenDayWeatherInfo getDeviceWeather() {
        return weather;
    }

    /** Sets the device clock to the phone's time. */
    public void syncDeviceTime() {
        if (connected()) {
            deviceTimeOffsetMillis = 0L;
        }
        simple(CODE_SYNC_TIME);
    }

    /** Takes every value set in {@code info}; values left unset keep what the device had. */
    public void syncDeviceParameters(DeviceParametersInfo info) {
        if (connected() && info != null) {
            info.mergeInto(parameters);
        }
        simple(CODE_SYNC_PARAMETERS);
    }

    public void doNotDisturb(DoNotDisturbInfo info) {
        if (connected() && info != null) {
            info.mergeInto(doNotDisturb);
        }
        simple(CODE_DO_NOT_DISTURB);
    }

    public void sedentaryRemind(SedentaryRemindInfo info) {
        if (connected() && info != null) {
            sedentaryRemind = info;
        }
        simple(CODE_SEDENTARY);
    }

    public void setDeviceWeather(SevenDayWeatherInfo info) {
        if (connected() && info != null) {
            weather = info;
        }
        simple(CODE_WEATHER);
    }

    /** Find device: the device vibrates {@code times} times. */
    public void makeDeviceVibration(int times) {
        if (connected() && times > 0) {
            vibrating = true;
        }
        simple(CODE_FIND_DEVICE);
    }

    public void stopDeviceVibration() {
        if (connected()) {
            vibrating = false;
        }
        simple(CODE_FIND_DEVICE);
    }

    public void openDeviceFindPhone(boolean open) {
        if (connected()) {
            findPhoneOn = open;
        }
        simple(CODE_FIND_PHONE_SWITCH);
    }

    public void setAppRingStatusToDevice(boolean ringing) {
        if (connected()) {
            appRinging = ringing;
        }
        simple(CODE_FIND_PHONE_RING);
    }

    /** Forgets every setting and the bound account; the link stays open. No listener answers. */
    public void deviceFactoryDataReset() {
        if (!connected()) {
            return;
        }
        resetParameters();
        sedentaryRemind = null;
        weather = null;
        alarms.clear();
        songInformation = null;
        heartRateAutoTest = false;
        oxygenAutoTest = false;
        oxygenAutoTestInterval = 0;
        findPhoneOn = false;
        csbpCoParam = null;
        medication = false;
        hypertension = false;
        boundAccountId = null;
    }

    private void resetParameters() {
        DeviceParametersInfo cleared = new DeviceParametersInfo();
        cleared.setBodyAge(0);
        cleared.setBodyGender(0);
        cleared.setBodyHeight(0);
        cleared.setBodyWeight(0);
        cleared.setStepTask(0);
        cleared.setRaiseHandBrightScreenSwitch(0);
        cleared.mergeInto(parameters);
        DoNotDisturbInfo off = new DoNotDisturbInfo(0, 0, 0, 0, 0, 0, 0, 0);
        off.setEndCallSwitch(0);
        off.mergeInto(doNotDisturb);
    }

    // ---- alarms, reminders, music ----------------------------------------------------------

    public void setDeviceAlarmClock(final AlarmClockInfo info) {
        final boolean ok = connected() && info != null;
        if (ok) {
            alarms.put(info.getAlarmId(), info);
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (deviceAlarmListener != null) {
                    deviceAlarmListener.onDeviceAlarmStatus(ok, ok ? info.getAlarmId() : 0);
                }
            }
        });
    }

    private void callStatus(final int status) {
        final boolean ok = connected();
        post(new Runnable() {
            @Override
            public void run() {
                if (callSmsAppRemindListener != null) {
                    callSmsAppRemindListener.onCallRemindStatus(ok, status);
                }
            }
        });
    }

    private void smsAppStatus(final int type) {
        final boolean ok = connected();
        post(new Runnable() {
            @Override
            public void run() {
                if (callSmsAppRemindListener != null) {
                    callSmsAppRemindListener.onSmsAppRemindStatus(ok, type);
                }
            }
        });
    }

    /** Shows an incoming call; answers onCallRemindStatus(status 0). */
    public void callRemind(String name) {
        callStatus(0);
    }

    public void callRemind(String content, String title) {
        callStatus(0);
    }

    /** Takes the call screen down; answers onCallRemindStatus(status 0). */
    public void callerInterfaceDisappears() {
        callStatus(0);
    }

    /** Shows an SMS; answers onSmsAppRemindStatus with type 0. */
    public void smsRemind(String title, String content) {
        smsAppStatus(0);
    }

    /** Shows an app message of {@code type}; answers onSmsAppRemindStatus with that type. */
    public void appRemind(int type, String content) {
        smsAppStatus(type);
    }

    /**
     * Shows the song state. The device keeps it and does not answer: DeviceMusicListener carries
     * the device's own key presses (2 play/pause, 6/7 volume), not acknowledgements.
     */
    public void setSongInformationToDevice(MusicPushInfo info) {
        if (connected()) {
            songInformation = info;
        }
    }

    /** Answers with byte 0 built from what was set: raise-hand 0x02, do-not-disturb 0x08, 24 h heart rate 0x40. */
    public void queryDeviceShortcutSwitchStatus() {
        final boolean ok = connected();
        int bits = 0;
        if (parameters.isRaiseHandBrightScreenOn()) {
            bits |= SHORTCUT_RAISE_HAND;
        }
        if (doNotDisturb.isDisturbTimeOn()) {
            bits |= SHORTCUT_DO_NOT_DISTURB;
        }
        if (heartRateAutoTest) {
            bits |= SHORTCUT_HEART_RATE_24H;
        }
        final byte[] switches = new byte[]{(byte) bits};
        post(new Runnable() {
            @Override
            public void run() {
                if (deviceShortcutSwitchListener != null) {
                    deviceShortcutSwitchListener.onDeviceShortcutSwitchStatus(ok, ok ? switches : new byte[0]);
                }
            }
        });
    }

    // ---- queries ---------------------------------------------------------------------------

    /** The stand-in runs on the phone, so its battery is the phone's (BatteryManager capacity). */
    public void queryDeviceBattery(final DeviceBatteryListener listener) {
        int level = -1;
        UteBleClient client = UteBleClient.getUteBleClient();
        if (connected() && client != null) {
            BatteryManager manager = (BatteryManager) client.getContext().getSystemService(Context.BATTERY_SERVICE);
            if (manager != null) {
                level = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            }
        }
        final int battery = level;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (battery >= 0 && battery <= 100) {
                    listener.queryDeviceBatterySuccess(battery);
                } else {
                    listener.queryDeviceBatteryFail();
                }
            }
        });
    }

    public void queryFirmwareVersion(final DeviceFirmwareVersionListener listener) {
        final boolean ok = connected();
        post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (ok) {
                    listener.queryFirmwareVersionSuccess(FIRMWARE_VERSION);
                } else {
                    listener.queryFirmwareVersionFail();
                }
            }
        });
    }

    // ---- measurements ----------------------------------------------------------------------

    /** How long the watch measures before it reports a reading. */
    public static final long BP_TEST_MILLIS = 5000L;
    /** What the watch's sensor reads on the wrist (0: nothing, the test then never reports a reading). */
    private int wristSystolic;
    private int wristDiastolic;
    private final Object bpTestToken = new Object();

    /** The wearer's blood pressure as the watch's sensor would read it. */
    public void putOnWrist(int systolic, int diastolic) {
        wristSystolic = systolic;
        wristDiastolic = diastolic;
    }

    /**
     * Starts or stops a blood-pressure test; answers status 1 (started) or 2 (stopped). A started
     * test reports the wrist's reading after BP_TEST_MILLIS (onBloodPressureRealTime) and keeps it
     * for syncs, unless stopped first.
     */
    public void startTestBloodPressure(final boolean start) {
        final boolean ok = connected();
        if (ok) {
            bloodPressureTesting = start;
            handler.removeCallbacksAndMessages(bpTestToken);
            if (start && wristSystolic > 0 && wristDiastolic > 0) {
                handler.postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        if (!bloodPressureTesting || !connected()) {
                            return;
                        }
                        bloodPressureTesting = false;
                        measureBloodPressure(calibrated(wristSystolic, 0), calibrated(wristDiastolic, 1));
                        if (bloodPressureChangeListener != null) {
                            bloodPressureChangeListener.onBloodPressureRealTime(bloodPressureRecords.get(bloodPressureRecords.size() - 1));
                        }
                    }
                }, bpTestToken, android.os.SystemClock.uptimeMillis() + BP_TEST_MILLIS);
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (bloodPressureChangeListener != null) {
                    bloodPressureChangeListener.onBloodPressureStatus(ok, start ? BP_TEST_STARTED : BP_TEST_STOPPED);
                }
            }
        });
    }

    public void autoTestHeartRate(final boolean open) {
        final boolean ok = connected();
        if (ok) {
            heartRateAutoTest = open;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (heartRateChangeListener != null) {
                    heartRateChangeListener.onHeartRateStatus(ok, open ? HEART_RATE_AUTO_ON : HEART_RATE_AUTO_OFF);
                }
            }
        });
    }

    /** Answers onOxygenStatus with the interval now in force (0 when switched off). */
    public void oxygenAutomaticTest(boolean open, int interval) {
        final boolean ok = connected();
        if (ok) {
            oxygenAutoTest = open;
            oxygenAutoTestInterval = open ? interval : 0;
        }
        final int status = oxygenAutoTestInterval;
        post(new Runnable() {
            @Override
            public void run() {
                if (oxygenChangeListener != null) {
                    oxygenChangeListener.onOxygenStatus(ok, status);
                }
            }
        });
    }

    // ---- data sync -------------------------------------------------------------------------

    /** Blood-pressure readings the watch took and keeps, oldest first. */
    private final ArrayList<BloodPressureInfo> bloodPressureRecords = new ArrayList<>();

    /** The watch takes a blood-pressure reading now (phone time) and keeps it until a sync. */
    public void measureBloodPressure(int systolic, int diastolic) {
        java.util.Calendar now = java.util.Calendar.getInstance();
        String day = new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(now.getTime());
        bloodPressureRecords.add(new BloodPressureInfo(day, now.get(java.util.Calendar.HOUR_OF_DAY) * 60 + now.get(java.util.Calendar.MINUTE), systolic, diastolic));
    }

    /** Records of the other kinds the watch logged and keeps, oldest first. */
    private final ArrayList<StepOneDayAllInfo> stepRecords = new ArrayList<>();
    private final ArrayList<SleepInfo> sleepRecords = new ArrayList<>();
    private final ArrayList<HeartRateInfo> heartRateRecords = new ArrayList<>();
    private final ArrayList<OxygenInfo> oxygenRecords = new ArrayList<>();
    private final ArrayList<SportsDataInfo> sportsRecords = new ArrayList<>();
    private final ArrayList<CSBPHeartRateAndOxygenInfo> heartRateAndOxygenRecords = new ArrayList<>();

    /**
     * The watch keeps a record it logged: a StepOneDayAllInfo, SleepInfo, HeartRateInfo, OxygenInfo,
     * SportsDataInfo or CSBPHeartRateAndOxygenInfo. A day's steps replace what it held for that day.
     */
    public void putRecord(Object record) {
        if (record instanceof StepOneDayAllInfo) {
            StepOneDayAllInfo day = (StepOneDayAllInfo) record;
            for (int i = stepRecords.size() - 1; i >= 0; i--) {
                if (stepRecords.get(i).getCalendar().equals(day.getCalendar())) {
                    stepRecords.remove(i);
                }
            }
            stepRecords.add(day);
        } else if (record instanceof SleepInfo) {
            sleepRecords.add((SleepInfo) record);
        } else if (record instanceof HeartRateInfo) {
            heartRateRecords.add((HeartRateInfo) record);
        } else if (record instanceof OxygenInfo) {
            oxygenRecords.add((OxygenInfo) record);
        } else if (record instanceof SportsDataInfo) {
            sportsRecords.add((SportsDataInfo) record);
        } else if (record instanceof CSBPHeartRateAndOxygenInfo) {
            heartRateAndOxygenRecords.add((CSBPHeartRateAndOxygenInfo) record);
        } else {
            throw new IllegalArgumentException("the watch keeps no record of this kind: " + record);
        }
    }

    /**
     * Whether a record stamped {@code stamp} (yyyyMMdd for a day's record, yyyyMMddHHmm[ss] for a
     * reading) is due for a sync since {@code lastSyncTime} (yyyyMMddHHmm): all are without one; a
     * day's record is while that day lasts, a reading when it is later.
     */
    private static boolean since(String stamp, String lastSyncTime) {
        if (lastSyncTime == null || lastSyncTime.isEmpty()) {
            return true;
        }
        if (stamp.length() <= 8) {
            return stamp.compareTo(lastSyncTime.substring(0, Math.min(8, lastSyncTime.length()))) >= 0;
        }
        return stamp.substring(0, Math.min(12, stamp.length())).compareTo(lastSyncTime) > 0;
    }

    private static String minuteStamp(String day, int minuteOfDay) {
        return day + String.format(java.util.Locale.US, "%02d%02d", minuteOfDay / 60, minuteOfDay % 60);
    }

    public void syncStepData() {
        syncStepData(null);
    }

    public void syncStepData(String lastSyncTime) {
        final boolean ok = connected();
        final ArrayList<StepOneDayAllInfo> records = new ArrayList<>();
        for (StepOneDayAllInfo record : stepRecords) {
            if (since(record.getCalendar(), lastSyncTime)) {
                records.add(record);
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (stepChangeListener == null) {
                    return;
                }
                if (!ok) {
                    stepChangeListener.onStepSyncFail();
                    return;
                }
                stepChangeListener.onStepSyncing();
                stepChangeListener.onStepSyncSuccess(records);
            }
        });
    }

    public void syncSleepData() {
        syncSleepData(null);
    }

    public void syncSleepData(String lastSyncTime) {
        final boolean ok = connected();
        final ArrayList<SleepInfo> records = new ArrayList<>();
        for (SleepInfo record : sleepRecords) {
            if (since(record.getCalendar(), lastSyncTime)) {
                records.add(record);
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (sleepChangeListener == null) {
                    return;
                }
                if (!ok) {
                    sleepChangeListener.onSleepSyncFail();
                    return;
                }
                sleepChangeListener.onSleepSyncing();
                sleepChangeListener.onSleepSyncSuccess(records);
            }
        });
    }

    public void syncHeartRateData() {
        syncHeartRateData(null);
    }

    public void syncHeartRateData(String lastSyncTime) {
        final boolean ok = connected();
        final ArrayList<HeartRateInfo> records = new ArrayList<>();
        for (HeartRateInfo record : heartRateRecords) {
            if (since(minuteStamp(record.getCalendar(), record.getTime()), lastSyncTime)) {
                records.add(record);
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (heartRateChangeListener == null) {
                    return;
                }
                if (!ok) {
                    heartRateChangeListener.onHeartRateSyncFail();
                    return;
                }
                heartRateChangeListener.onHeartRateSyncing();
                heartRateChangeListener.onHeartRateSyncSuccess(records);
            }
        });
    }

    public void syncOxygenData() {
        syncOxygenData(null);
    }

    public void syncOxygenData(String lastSyncTime) {
        final boolean ok = connected();
        final ArrayList<OxygenInfo> records = new ArrayList<>();
        for (OxygenInfo record : oxygenRecords) {
            if (since(record.getCalendarTime(), lastSyncTime)) {
                records.add(record);
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (oxygenChangeListener == null) {
                    return;
                }
                if (!ok) {
                    oxygenChangeListener.onOxygenSyncFail();
                    return;
                }
                oxygenChangeListener.onOxygenSyncing();
                oxygenChangeListener.onOxygenSyncSuccess(records);
            }
        });
    }

    public void syncBloodPressureData() {
        syncBloodPressureData(null);
    }

    /** Answers with the readings it holds taken after {@code lastSyncTime} (yyyyMMddHHmm), all of them without one. */
    public void syncBloodPressureData(String lastSyncTime) {
        final boolean ok = connected();
        final ArrayList<BloodPressureInfo> records = new ArrayList<>();
        for (BloodPressureInfo record : bloodPressureRecords) {
            if (lastSyncTime == null || record.getCalendarTime().compareTo(lastSyncTime) > 0) {
                records.add(record);
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (bloodPressureChangeListener == null) {
                    return;
                }
                if (!ok) {
                    bloodPressureChangeListener.onBloodPressureSyncFail();
                    return;
                }
                bloodPressureChangeListener.onBloodPressureSyncing();
                bloodPressureChangeListener.onBloodPressureSyncSuccess(records);
            }
        });
    }

    public void syncMultipleSportsData() {
        syncMultipleSportsData(null);
    }

    public void syncMultipleSportsData(String lastSyncTime) {
        final boolean ok = connected();
        final ArrayList<SportsDataInfo> records = new ArrayList<>();
        for (SportsDataInfo record : sportsRecords) {
            if (since(record.getEndDate(), lastSyncTime)) {
                records.add(record);
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (multiSportsListener == null) {
                    return;
                }
                if (!ok) {
                    multiSportsListener.onMultiSportsSyncFail();
                    return;
                }
                multiSportsListener.onMultiSportsSyncing();
                multiSportsListener.onMultiSportsSyncSuccess(records);
            }
        });
    }

    /** No temperature listener is offered by this stand-in, so nothing answers. */
    public void syncTemperatureData() {
    }

    // ---- watch face ------------------------------------------------------------------------

    /** Reads the watch face configuration: stores success and answers status 0 (read done). */
    public void readDeviceWatchFaceConfiguration() {
        final boolean ok = connected();
        if (ok) {
            SPUtil.getInstance().setWatchFaceConfigurationSuccess(true);
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (ok && watchFaceCustomListener != null) {
                    watchFaceCustomListener.onWatchFaceCustomStatus(0);
                }
            }
        });
    }

    public void setWatchFaceMode(int mode) {
        watchFaceMode = mode;
    }

    /** WatchFaceCustomListener statuses after a face was sent. */
    public static final int WATCH_FACE_SEND_SUCCESS = 1;
    public static final int WATCH_FACE_CRC_FAIL = 2;
    public static final int WATCH_FACE_DATA_TOO_LARGE = 3;
    /** Room the stand-in watch has for one face, in bytes. */
    public static final long WATCH_FACE_MAX_CAPACITY = 1024L * 1024L;

    private final ArrayList<WatchFaceOnlineOneInfo> installedWatchFaces = new ArrayList<>();
    private Bitmap customWatchFaceBackground;
    private int customWatchFaceTextColor;

    /** Faces of the online list the watch was sent and holds now, oldest first. */
    public List<WatchFaceOnlineOneInfo> getInstalledWatchFaces() {
        return new ArrayList<>(installedWatchFaces);
    }

    /** The background of the custom face the watch holds (null before one was sent). */
    public Bitmap getCustomWatchFaceBackground() {
        return customWatchFaceBackground;
    }

    /** The time text colour of the custom face the watch holds. */
    public int getCustomWatchFaceTextColor() {
        return customWatchFaceTextColor;
    }

    /** Removes the face with this id from the watch; false when not connected or not held. */
    public boolean deleteWatchFace(int id) {
        if (!connected()) {
            return false;
        }
        for (int i = 0; i < installedWatchFaces.size(); i++) {
            if (installedWatchFaces.get(i).getId() == id) {
                installedWatchFaces.remove(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Sends one face of the online list: progress 0..100, then status 1 (kept, replacing a face of the
     * same id), 3 when larger than the watch's room, 2 when the link is down.
     */
    public void sendOnlineWatchFace(final WatchFaceOnlineOneInfo info) {
        if (info == null || !connected()) {
            watchFaceStatus(WATCH_FACE_CRC_FAIL, 0);
            return;
        }
        if (info.getCapacity() > WATCH_FACE_MAX_CAPACITY) {
            watchFaceStatus(WATCH_FACE_DATA_TOO_LARGE, 0);
            return;
        }
        deleteWatchFace(info.getId());
        installedWatchFaces.add(info);
        watchFaceProgress();
    }

    /** Sends a custom face: its background and time text colour; status as for sendOnlineWatchFace. */
    public void sendCustomWatchFace(Bitmap background, int textColor) {
        if (background == null || !connected()) {
            watchFaceStatus(WATCH_FACE_CRC_FAIL, 0);
            return;
        }
        if ((long) background.getByteCount() > WATCH_FACE_MAX_CAPACITY) {
            watchFaceStatus(WATCH_FACE_DATA_TOO_LARGE, 0);
            return;
        }
        customWatchFaceBackground = background;
        customWatchFaceTextColor = textColor;
        watchFaceProgress();
    }

    private void watchFaceProgress() {
        for (int p = 0; p <= 100; p += 20) {
            final int progress = p;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (watchFaceCustomListener != null) {
                        watchFaceCustomListener.onWatchFaceCustomProgress(progress);
                    }
                }
            }, p * 2L);
        }
        watchFaceStatus(WATCH_FACE_SEND_SUCCESS, 220L);
    }

    private void watchFaceStatus(final int status, long delayMillis) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (watchFaceCustomListener != null) {
                    watchFaceCustomListener.onWatchFaceCustomStatus(status);
                }
            }
        }, delayMillis);
    }

    // ---- CSBP calibration ------------------------------------------------------------------

    private void csbp(final int status) {
        final boolean ok = connected();
        post(new Runnable() {
            @Override
            public void run() {
                if (csbpChangeListener != null) {
                    csbpChangeListener.onCsbpStatus(ok, status);
                }
            }
        });
    }

    private final Object calibrateToken = new Object();

    /**
     * Starts a calibration measurement; answers status 4. Like a blood-pressure test it reads the
     * wrist (putOnWrist) for BP_TEST_MILLIS, then reports its PM record (onDevicePmSuccess), unless
     * stopped first. The app carries the record unread to the server and sends back the
     * coefficients it gets (csbpSendCoParam). This stand-in's record is its own plain layout:
     * systolic, diastolic (2 bytes each) and the time in seconds (4 bytes), big-endian, as hex.
     */
    public void csbpStartCalibrate() {
        if (connected()) {
            calibrating = true;
            handler.removeCallbacksAndMessages(calibrateToken);
            if (wristSystolic > 0 && wristDiastolic > 0) {
                handler.postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        if (!calibrating || !connected()) {
                            return;
                        }
                        calibrating = false;
                        long seconds = System.currentTimeMillis() / 1000L;
                        String pm = String.format(java.util.Locale.US, "%04X%04X%08X", wristSystolic, wristDiastolic, seconds & 0xFFFFFFFFL);
                        ArrayList<CSBPDevicePmInfo> records = new ArrayList<>();
                        records.add(new CSBPDevicePmInfo(pm));
                        if (csbpChangeListener != null) {
                            csbpChangeListener.onDevicePmSuccess(records);
                        }
                    }
                }, calibrateToken, android.os.SystemClock.uptimeMillis() + BP_TEST_MILLIS);
            }
        }
        csbp(CSBP_START_CALIBRATE);
    }

    /**
     * A reading (index 0 systolic, 1 diastolic) with the calibration coefficients it holds applied: they are the
     * corrections to add, signed 16-bit hex, systolic first (as the stand-in server computes them).
     */
    private int calibrated(int value, int index) {
        String co = csbpCoParam;
        return co == null || co.length() < 8 ? value : value + (short) Integer.parseInt(co.substring(4 * index, 4 * index + 4), 16);
    }

    /** The calibration coefficients the watch holds (csbpSendCoParam), null before any. */
    public String getCoParam() {
        return csbpCoParam;
    }

    public void csbpStopCalibrate() {
        if (connected()) {
            calibrating = false;
        }
        csbp(CSBP_STOP_CALIBRATE);
    }

    public void csbpResetCalibrateInfo() {
        if (connected()) {
            csbpCoParam = null;
        }
        csbp(CSBP_RESET_CALIBRATE);
    }

    public void csbpSendCoParam(String coParam) {
        if (connected()) {
            csbpCoParam = coParam;
        }
        csbp(CSBP_CO_PARAM);
    }

    public void csbpSetMedicationHightBp(boolean medication, boolean hypertension) {
        if (connected()) {
            this.medication = medication;
            this.hypertension = hypertension;
        }
        csbp(CSBP_MEDICATION_HIGH_BP);
    }

    /** Answers with every heart-rate/oxygen record it holds (taken with a blood-pressure test). */
    public void csbpSyncHeartRateAndOxygen() {
        final boolean ok = connected();
        final ArrayList<CSBPHeartRateAndOxygenInfo> records = new ArrayList<>(heartRateAndOxygenRecords);
        post(new Runnable() {
            @Override
            public void run() {
                if (csbpChangeListener != null) {
                    csbpChangeListener.onSyncHeartRateAndOxygenSuccess(ok, records);
                }
            }
        });
    }
}
