package com.draralor.device.setting;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.device.CSDeviceSettingConfig;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFSendNotifyContentCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFSendMeasureUserInfoCmd;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;
import com.yc.utesdk.bean.DeviceParametersInfo;
import com.yc.utesdk.ble.open.UteBleClient;

import java.util.ArrayList;

/**
 * Keeps one listener per setting flow in these fields, so each new run can remove the listener
 * left behind by the previous run before adding its own.
 */
class DeviceSettingManager {
    private final static String TAG = DeviceSettingManager.class.getSimpleName();

    private CSCmdListener clearCalibrationListener;
    /**
     * 闹钟监听
     */
    private CSCmdListener alarmListener;
    private CSCmdListener weatherListener;

    class NotifyContentMapper implements f.a.m.e_2<String, f.a.g_2<CSMeasureResponse>> {
        final DeviceSettingManager manager;
        final ZFSendNotifyContentCmd cmd;

        NotifyContentMapper(DeviceSettingManager manager, ZFSendNotifyContentCmd cmd) {
            this.manager = manager;
            this.cmd = cmd;
        }

        @Override
        public f.a.g_2<CSMeasureResponse> apply(String s) throws Exception {
            // Removes the listener from an earlier send, so that listener no longer reacts to
            // command 99 alongside the new one.
            if (clearCalibrationListener != null) {
                DraraLorManager.getInstance().removeListener(clearCalibrationListener);
            }
            CSLOG.d(TAG, "发送通知内容");
            return f.a.d_2.d(new NotifyContentSubscriber(NotifyContentMapper.this));
        }

        class NotifyContentSubscriber implements f.a.f_2<CSMeasureResponse> {
            private final NotifyContentMapper mapper;

            NotifyContentSubscriber(NotifyContentMapper mapper) {
                this.mapper = mapper;
            }

            @Override
            public void subscribe(final f.a.e_2<CSMeasureResponse> emitter) throws Exception {
                // Stored in the field so that the next apply call can remove it.
                clearCalibrationListener = new NotifyContentListener(this, emitter);
                try {
                    DraraLorManager.getInstance().addListener(clearCalibrationListener);
                    // The listener is registered before the send so that a fast reply is not
                    // missed. The reply timeout is 4000 ms.
                    DraraLorManager.getInstance().sendCmdOnlyByTimeOut(cmd, 4000L);
                    manager.dispatchNotify(cmd);
                } catch (Exception e) {
                    // Any exception from adding the listener, sending or dispatching ends the
                    // stream with code 101 instead of being thrown.
                    emitter.onError(new CSOkHttpError(101, "请确认设置的参数是否合法"));
                }

            }

            class NotifyContentListener implements CSCmdListener {

                private final f.a.e_2 emitter;
                private final NotifyContentSubscriber subscriber;

                NotifyContentListener(NotifyContentSubscriber subscriber, f.a.e_2 emitter) {
                    this.subscriber = subscriber;
                    this.emitter = emitter;
                }

                @Override
                public void onError(int cmdId, int code, String msg) {
                    // Only results for command 99 end this stream. Callbacks for other commands
                    // are ignored.
                    if (99 == cmdId) {
                        emitter.onError(new CSOkHttpError(code, msg));
                    }
                }

                @Override
                public void onSuccess(int cmdId, Object response) {
                    if (99 == cmdId) {
                        CSLOG.d(TAG, "发送通知内容:" + response);
                        emitter.onNext(new CSMeasureResponse());
                        emitter.onComplete();
                    }

                }
            }
        }
    }

    class AlarmSettingMapper implements f.a.m.e_2<Integer, f.a.g_2<CSMeasureResponse>> {
        final DeviceSettingManager manager;
        final CSDeviceSettingConfig config;

        AlarmSettingMapper(DeviceSettingManager manager, CSDeviceSettingConfig config) {
            this.manager = manager;
            this.config = config;
        }

        @Override
        public f.a.g_2<CSMeasureResponse> apply(Integer integer) throws Exception {
            if (alarmListener != null) {
                DraraLorManager.getInstance().removeListener(alarmListener);
            }
            CSLOG.d(TAG, "设置闹钟");
            return f.a.d_2.d(new AlarmSettingSubscriber(AlarmSettingMapper.this));
        }

        /**
         * 闹钟设置
         */
        class AlarmSettingSubscriber implements f.a.f_2<CSMeasureResponse> {
            private final AlarmSettingMapper mapper;
            /**
             * Number passed to setAlarmClocks. It starts at 1 and rises to 3.
             */
            private int retryCount;

            AlarmSettingSubscriber(AlarmSettingMapper mapper) {
                this.mapper = mapper;
                retryCount = 1;
            }

            @Override
            public void subscribe(final f.a.e_2<CSMeasureResponse> emitter) throws Exception {
                alarmListener = new AlarmSettingListener(AlarmSettingSubscriber.this, emitter);
                // With a null config, no listener is added and nothing is sent, so this stream
                // emits nothing.
                if (config != null) {
                    DraraLorManager.getInstance().addListener(alarmListener);
                    if (config.getSettingData() == null) {
                        // Null setting data is passed on as null, not as an empty list.
                        manager.setAlarmClocks(1, null);
                    } else {
                        manager.setAlarmClocks(1, (ArrayList) config.getSettingData());
                    }
                }

            }

            class AlarmSettingListener implements CSCmdListener {

                private final f.a.e_2 emitter;
                private final AlarmSettingSubscriber subscriber;

                AlarmSettingListener(AlarmSettingSubscriber subscriber, f.a.e_2 emitter) {
                    this.subscriber = subscriber;
                    this.emitter = emitter;
                }

                @Override
                public void onError(int cmdId, int code, String msg) {
                    if (85 == cmdId) {
                        emitter.onError(new CSOkHttpError(code, msg));
                    }
                }

                @Override
                public void onSuccess(int cmdId, Object response) {
                    if (85 == cmdId) {
                        CSLOG.d(TAG, "设置闹钟成功 alarmComplete=" + subscriber.retryCount);
                        // Each success for command 85 sends again with the count raised by one.
                        // Sends go out as 1, 2 and 3, and the third success completes the stream.
                        if (subscriber.retryCount < 3) {
                            subscriber.retryCount += 1;
                            try {
                                if (subscriber.mapper.config.getSettingData() == null) {
                                    subscriber.mapper.manager.setAlarmClocks(subscriber.retryCount, null);
                                } else {
                                    subscriber.mapper.manager.setAlarmClocks(subscriber.retryCount, (ArrayList) subscriber.mapper.config.getSettingData());
                                }
                            } catch (Exception e) {
                                // A send that throws is reported as a command 85 error with code
                                // 105, so it ends the stream the same way a device error does.
                                onError(85, 105, "未初始化");
                            }

                        } else {
                            emitter.onNext(new CSMeasureResponse(0, null));
                            emitter.onComplete();
                        }
                    }

                }
            }
        }
    }

    class UserInfoMapper implements f.a.m.e_2<CSDeviceInfo, f.a.g_2<CSDeviceInfo>> {
        final DeviceSettingManager manager;
        final CSDeviceInfo deviceInfo;

        UserInfoMapper(DeviceSettingManager manager, CSDeviceInfo deviceInfo) {
            this.manager = manager;
            this.deviceInfo = deviceInfo;
        }

        @Override
        public f.a.g_2<CSDeviceInfo> apply(CSDeviceInfo csDeviceInfo) throws Exception {
            if (weatherListener != null) {
                DraraLorManager.getInstance().removeListener(weatherListener);
            }

            return f.a.d_2.d(new UserInfoSubscriber(this, csDeviceInfo))
                    .z(f.a.j.b.a_2.a())
                    .t(f.a.j.b.a_2.a());

        }

        class UserInfoSubscriber implements f.a.f_2<CSDeviceInfo> {
            private final UserInfoMapper mapper;
            private final CSDeviceInfo info;

            UserInfoSubscriber(UserInfoMapper userInfoMapper, CSDeviceInfo info) {
                this.mapper = userInfoMapper;
                this.info = info;
            }

            @Override
            public void subscribe(final f.a.e_2<CSDeviceInfo> emitter) throws Exception {
                CSLOG.d(TAG, "发送用户信息");
                // Kept on the manager so that the next apply call can remove it.
                mapper.manager.weatherListener = new UserInfoListener(this, emitter);

                // Only the argument's user info is checked here. The values below are read from
                // mapper.deviceInfo, whose user info must also be non-null.
                if (info.getUserInfo() != null) {
                    DraraLorManager.getInstance().addListener(mapper.manager.weatherListener);
                    CSLOG.d(TAG, "发送用户信息的信息:" + mapper.deviceInfo.toString());
                    // The reply for command 23 arrives through the listener added just above.
                    DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFSendMeasureUserInfoCmd(), 4000L);

                    // Sex code 108 maps to 1, 109 maps to -1, and any other code maps to 0.
                    int yc_sex = 0;
                    if (mapper.deviceInfo.getUserInfo().getSex() == 108) {
                        yc_sex = 1;
                    } else if (mapper.deviceInfo.getUserInfo().getSex() == 109) {
                        yc_sex = -1;
                    }

                    DeviceParametersInfo parameters = new DeviceParametersInfo();
                    parameters.setBodyAge(mapper.deviceInfo.getUserInfo().getAge());                             //年龄
                    parameters.setBodyGender(yc_sex);                                               //性别
                    parameters.setBodyHeight(mapper.deviceInfo.getUserInfo().getHeight());                       //身高
                    // The cast drops any fractional part, so a weight of 70.9 is sent as 70.
                    parameters.setBodyWeight((int) mapper.deviceInfo.getUserInfo().getWeight());                     //体重
                    UteBleClient.getUteBleClient().getUteBleConnection().syncDeviceParameters(parameters); //设置用户信息

                } else {
                    emitter.onError(new CSOkHttpError(101, "用户信息不全"));
                }


            }

            class UserInfoListener implements CSCmdListener {

                private final f.a.e_2 emitter;
                private final UserInfoSubscriber subscriber;
                int attempts;

                UserInfoListener(UserInfoSubscriber subscriber, f.a.e_2 emitter) {
                    this.subscriber = subscriber;
                    this.emitter = emitter;
                    attempts = 0;
                }

                @Override
                public void onError(int cmdId, int code, String msg) {
                    if (23 == cmdId) {
                        CSLOG.d(TAG, "发送用户信息失败:" + msg + "[" + code + "]");
                        emitter.onError(new CSOkHttpError(code, msg));
                    }
                }

                @Override
                public void onSuccess(int cmdId, Object response) {
                    if (23 == cmdId) {
                        CSLOG.d(TAG, "发送用户信息成功");

                        // The response must be a non-null Integer for this cast. A reply of 7
                        // completes the stream with the sent info. Any other reply only pushes the
                        // medication flags and leaves the stream open.
                        if ((int) response == 7) {
                            emitter.onNext(subscriber.info);
                            emitter.onComplete();
                        } else {
                            // Drug and isHeight values of 1 mean true. A null isHeight is sent as
                            // false, and missing user info sends false for both flags.
                            if (subscriber.mapper.deviceInfo.getUserInfo() != null) {
                                if (subscriber.mapper.deviceInfo.getUserInfo().getIsHeight() != null) {
                                    UteBleClient.getUteBleClient().getUteBleConnection().csbpSetMedicationHightBp(subscriber.mapper.deviceInfo.getUserInfo().getDrug() == 1,
                                            subscriber.mapper.deviceInfo.getUserInfo().getIsHeight() == 1);
                                } else {
                                    UteBleClient.getUteBleClient().getUteBleConnection().csbpSetMedicationHightBp(subscriber.mapper.deviceInfo.getUserInfo().getDrug() == 1,
                                            false);
                                }
                            } else {
                                UteBleClient.getUteBleClient().getUteBleConnection().csbpSetMedicationHightBp(false, false);
                            }

                        }

                    }
                }
            }
        }
    }
}
