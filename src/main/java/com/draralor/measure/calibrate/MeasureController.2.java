package com.draralor.measure.calibrate;
import com.draralor.bean.measure.CSDynamicHeartMeasureConfig;
import com.draralor.bean.measure.CSDynamicMeasureModeConfig;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFTestModeSetCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFLowPowerCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFSendMeasureUserInfoCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFSetDynamicMeasureModeCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFStartMeasureDynamicHrAndStepCmd;
import com.draralor.bean.protocol.zf1.bean.response.nibp.ZFBpRealTimeResponse;
import com.draralor.measure.MeasureOperator;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import f.a.d_2;
import f.a.f_2;
import f.a.g_2;
import f.a.h_2;
import f.a.k.b_2;
import f.a.m.e_2;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Each device operation here runs in two steps: a wake command, then the real command. The
 * listener for each operation is kept in a field so the later stages and the terminal callbacks
 * can find and remove it.
 */
public class MeasureController implements MeasureOperator {

    static final String TAG = MeasureController.class.getSimpleName();

    /**
     * Starts at 1 and is changed only through setMode.
     */
    int measureState = 1;
    protected boolean connected = false;

    protected StringBuffer logBuffer = new StringBuffer();
    protected ArrayList<ZFBpRealTimeResponse> bpResponses = new ArrayList<>();
    protected ArrayList<Integer> measureValues = new ArrayList<>();

    protected ArrayList<Integer> heartRates = new ArrayList<>();

    protected CSCmdListener stepListener;
    protected CSCmdListener bpListener;
    protected CSCmdListener bloodPressureListener;
    protected CSCmdListener bloodOxygenListener;
    protected CSCmdListener stopListener;
    protected CSCmdListener timeoutListener;

    protected CSCmdListener calibrateListener;
    protected CSCmdListener calibrateResultListener;
    protected CSCmdListener testModeListener;
    protected CSCmdListener userInfoListener;

    protected CSCmdListener measureCmdListener;
    protected CSCmdListener bloodOxygenCmdListener;

    /**
     * Leaves low power mode, then sends the user info to the device.
     */
    protected void startEcgMeasure(final CSBaseListener listener, final CSUserInfo userInfo) {
        // Without a connected device, the caller gets error 3405 and no command is sent.
        d_2.d((f_2<Integer>) emitter -> {
            CSLOG.i(TAG, "Start ecg Measure  startEcgMeasure  connectState=" + CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState());
            if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                return;
            }
            // A call made before the previous one finished replaces the field. The earlier chain's
            // listener is removed here, so only the newest call hears the replies.
            if (userInfoListener != null) {
                DraraLorManager.getInstance().removeListener(userInfoListener);
            }
            userInfoListener = new CSCmdListener() {
                @Override
                public void onSuccess(final int type, final Object successObject) {
                    // A success reply of type 114 or 226 lets the chain go on with the value 7.
                    if (114 == type || 226 == type) {
                        emitter.onNext(7);
                        emitter.onComplete();
                    }
                }

                @Override
                public void onError(final int type, final int error, final String errorMessage) {
                    // A failed wake reply still emits a value and completes, with 6 instead of 7,
                    // so the user info is sent anyway. The next stage ignores which value arrived.
                    if (114 == type || 226 == type) {
                        emitter.onNext(6);
                        emitter.onComplete();
                    }
                }
            };
            DraraLorManager.getInstance().addListener(userInfoListener);
            DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0, getSequence()), 300L);
        }).z(f.a.q.a_2.b()).e(300L, TimeUnit.MILLISECONDS).l(new e_2<Integer, g_2<CSMeasureResponse>>() {
            @Override
            public g_2<CSMeasureResponse> apply(final Integer o) throws Exception {
                // The wake listener is dropped before the second listener replaces it. Otherwise
                // it would stay registered and keep reacting to 114 and 226 replies.
                if (userInfoListener != null) {
                    DraraLorManager.getInstance().removeListener(userInfoListener);
                }
                return d_2.d((f_2<CSMeasureResponse>) emitter -> {
                    userInfoListener = new CSCmdListener() {
                        @Override
                        public void onSuccess(final int type, final Object o) {
                            // Only a reply of type 23 ends this stage. Replies for other commands
                            // reach the same listener and are ignored.
                            if (23 == type) {
                                CSLOG.d(TAG, "发送用户信息成功");
                                emitter.onNext(new CSMeasureResponse());
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onError(final int type, final int error, final String errorMessage) {
                            if (23 == type) {
                                // The device error code and message are kept in a CSOkHttpError,
                                // so the caller receives that code rather than the generic 4100.
                                emitter.onError(new CSOkHttpError(error, errorMessage));
                            }
                        }
                    };
                    CSLOG.d(TAG, "开始发送个人信息");
                    DraraLorManager.getInstance().addListener(userInfoListener);
                    // The weight is narrowed to int, so any fractional part is dropped before it
                    // is sent.
                    DraraLorManager.getInstance().sendCmd(new ZFSendMeasureUserInfoCmd(userInfo.getAge(), userInfo.getSex(), userInfo.getHeight(), (int) userInfo.getWeight(), userInfo.getDrug(),
                            userInfo.getPosture(), 0, 0, getSequence()), 5000L);
                });
            }
        }).t(f.a.j.b.a_2.a()).a(new h_2<CSMeasureResponse>() {
            @Override
            public void onNext(final CSMeasureResponse response) {
                if (listener != null) {
                    // Every success is reported to the caller under code 10118, with an empty
                    // payload.
                    listener.onSuccess(10118, "");
                }
            }

            @Override
            public void onComplete() {
                // Cleanup happens on completion as well as on error, because a successful run
                // never reaches onError.
                if (userInfoListener != null) {
                    DraraLorManager.getInstance().removeListener(userInfoListener);
                    userInfoListener = null;
                }
                CSLOG.d(TAG, "发送用户信息结束");
            }

            @Override
            public void onError(Throwable e) {
                CSLOG.d(TAG, "发送用户信息出错  " + e.toString());
                if (listener != null) {
                    if (e instanceof CSOkHttpError) {
                        // Device errors pass through with their own type. Any other Throwable is
                        // reported as 4100.
                        listener.onError(10118, ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        listener.onError(10118, 4100, e.getMessage());
                    }
                }
                if (userInfoListener != null) {
                    DraraLorManager.getInstance().removeListener(userInfoListener);
                    userInfoListener = null;
                }
            }

            @Override
            public void onSubscribe(b_2 d) {
            }
        });
    }

    /**
     * Leaves low power mode, then sends the timed heart rate and step measure setting.
     */
    protected void setDynamicHeartMeasure(final CSDynamicHeartMeasureConfig config, final CSBaseListener listener) {
        d_2.d((f_2<Integer>) emitter -> {

            if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                return;
            }
            if (bpListener != null) {
                DraraLorManager.getInstance().removeListener(bpListener);
            }
            CSLOG.d(TAG, "退出低功耗");

            // Unlike startEcgMeasure, only a success of type 226 counts here. A success of type
            // 114 is ignored, but an error of either type still lets the chain go on.
            bpListener = new CSCmdListener() {
                boolean received = false;

                @Override
                public void onSuccess(final int type, final Object successObject) {
                    if (226 == type) {
                        received = true;
                        emitter.onNext(7);
                        emitter.onComplete();
                    }
                }

                @Override
                public void onError(final int type, final int error, final String errorMessage) {
                    if (114 == type || 226 == type) {
                        emitter.onNext(6);
                        emitter.onComplete();
                    }
                }
            };
            DraraLorManager.getInstance().addListener(bpListener);
            DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0, getSequence()), 300L);
        }).z(f.a.q.a_2.b()).e(300L, TimeUnit.MILLISECONDS).l(new e_2<Integer, g_2<CSMeasureResponse>>() {
            @Override
            public g_2<CSMeasureResponse> apply(final Integer o) throws Exception {
                // The wake listener is removed first so the same field can hold the listener for
                // the type 20 reply.
                if (bpListener != null) {
                    DraraLorManager.getInstance().removeListener(bpListener);
                }
                CSLOG.d(TAG, "设置定时测量设置" + config.toString());
                return d_2.d((f_2<CSMeasureResponse>) emitter -> {
                    bpListener = new CSCmdListener() {
                        @Override
                        public void onSuccess(final int type, final Object o) {
                            // The reply of type 20 acknowledges the heart rate and step setting.
                            // It is wrapped as a response with code 216.
                            if (20 == type) {
                                CSLOG.d(TAG, "设置定时测量设置成功" + config.toString());
                                emitter.onNext(new CSMeasureResponse(216, null));
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onError(final int type, final int error, final String errorMessage) {
                            if (20 == type) {
                                emitter.onError(new CSOkHttpError(error, errorMessage));
                            }
                        }
                    };
                    DraraLorManager.getInstance().addListener(bpListener);
                    // The on/off flag, measure type and interval from the config are sent as
                    // given, with no range checks here.
                    DraraLorManager.getInstance().sendCmd(
                            new ZFStartMeasureDynamicHrAndStepCmd(config.getOnOff(), config.getMeasureType(), config.getInterval(), getSequence()),
                            3000L
                    );
                });
            }
        }).t(f.a.j.b.a_2.a()).a(new h_2<CSMeasureResponse>() {
            @Override
            public void onNext(final CSMeasureResponse response) {
                if (listener != null) {
                    // Success is reported under code 10074. Failures use the same code with the
                    // device error type, or 4100 for any other Throwable.
                    listener.onSuccess(10074, "");
                }
            }

            @Override
            public void onComplete() {
                CSLOG.d(TAG, "设置定时测量设置  onComplete");
                if (bpListener != null) {
                    DraraLorManager.getInstance().removeListener(bpListener);
                    bpListener = null;
                }
            }

            @Override
            public void onError(Throwable e) {
                CSLOG.e(TAG, config.toString() + "设置定时测量设置失敗  " + e.toString());
                // The listener is removed before the caller is told, so a caller that starts a new
                // operation from onError is not affected by this cleanup.
                if (bpListener != null) {
                    DraraLorManager.getInstance().removeListener(bpListener);
                    bpListener = null;
                }
                if (listener != null) {
                    if (e instanceof CSOkHttpError) {
                        listener.onError(10074, ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        listener.onError(10074, 4100, e.getMessage());
                    }
                }
            }

            @Override
            public void onSubscribe(b_2 d) {
            }
        });

    }

    /**
     * The value is stored without any check on its range.
     */
    public void setMode(final int mode) {
        this.measureState = mode;
    }

    /**
     * Leaves low power mode, then sends the dynamic measure mode setting.
     */
    protected void setDynamicMeasureMode(final CSDynamicMeasureModeConfig config, final CSBaseListener listener) {
        d_2.d((f_2<Integer>) emitter -> {

            if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                return;
            }
            if (bloodPressureListener != null) {
                DraraLorManager.getInstance().removeListener(bloodPressureListener);
            }
            CSLOG.d(TAG, "退出低功耗");

            // The wake stage is the same as in setDynamicHeartMeasure: only a success of type 226
            // counts, while an error of type 114 or 226 also continues.
            bloodPressureListener = new CSCmdListener() {
                boolean received = false;

                @Override
                public void onSuccess(final int type, final Object successObject) {
                    if (226 == type) {
                        received = true;
                        emitter.onNext(7);
                        emitter.onComplete();
                    }
                }

                @Override
                public void onError(final int type, final int error, final String errorMessage) {
                    if (114 == type || 226 == type) {
                        emitter.onNext(6);
                        emitter.onComplete();
                    }
                }
            };
            DraraLorManager.getInstance().addListener(bloodPressureListener);
            DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0, getSequence()), 300L);
        }).z(f.a.q.a_2.b()).e(300L, TimeUnit.MILLISECONDS).l(new e_2<Integer, g_2<CSMeasureResponse>>() {
            @Override
            public g_2<CSMeasureResponse> apply(final Integer o) throws Exception {
                if (bloodPressureListener != null) {
                    DraraLorManager.getInstance().removeListener(bloodPressureListener);
                }
                CSLOG.d(TAG, "设置动态测量设置");
                return d_2.d((f_2<CSMeasureResponse>) emitter -> {
                    bloodPressureListener = new CSCmdListener() {
                        @Override
                        public void onSuccess(final int type, final Object o) {
                            // The reply of type 25 acknowledges the dynamic measure mode. It is
                            // wrapped as a response with code 216.
                            if (25 == type) {
                                CSLOG.d(TAG, "设置动态测量设置成功");
                                emitter.onNext(new CSMeasureResponse(216, null));
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onError(final int type, final int error, final String errorMessage) {
                            if (25 == type) {
                                emitter.onError(new CSOkHttpError(error, errorMessage));
                            }
                        }
                    };
                    DraraLorManager.getInstance().addListener(bloodPressureListener);
                    // The day and night divider times, the night window bounds, the user id and
                    // the time before a measure are all taken from the config unchanged.
                    DraraLorManager.getInstance().sendCmd(
                            new ZFSetDynamicMeasureModeCmd(config.getDayDividerTime(), config.getNightDividerTime(), config.getNightBeginTimeHour(), config.getNightBeginTimeMinuter(),
                                    config.getNightEndTimeHour(), config.getNightEndTimeMinuter(), config.getUserId(), config.getMeasureBeforeTime(), getSequence()),
                            5000L
                    );
                });
            }
        }).t(f.a.j.b.a_2.a()).a(new h_2<CSMeasureResponse>() {
            @Override
            public void onNext(final CSMeasureResponse response) {
                if (listener != null) {
                    // Success is reported under code 10076.
                    listener.onSuccess(10076, "");
                }
            }

            @Override
            public void onComplete() {
                CSLOG.d(TAG, "设置动态测量设置  onComplete");
                if (bloodPressureListener != null) {
                    DraraLorManager.getInstance().removeListener(bloodPressureListener);
                    bloodPressureListener = null;
                }
            }

            @Override
            public void onError(Throwable e) {
                CSLOG.e(TAG, "设置动态测量设置失敗  " + e.toString());
                // The listener is removed before the caller is told, the same as in
                // setDynamicHeartMeasure.
                if (bloodPressureListener != null) {
                    DraraLorManager.getInstance().removeListener(bloodPressureListener);
                    bloodPressureListener = null;
                }
                if (listener != null) {
                    if (e instanceof CSOkHttpError) {
                        listener.onError(10076, ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        listener.onError(10076, 4100, e.getMessage());
                    }
                }
            }

            @Override
            public void onSubscribe(b_2 d) {
            }
        });

    }

    /**
     * Leaves low power mode, then sends the given test mode command.
     */
    protected void setTestMode(final ZFTestModeSetCmd cmd, final CSBaseListener listener) {
        d_2.d((f_2<Integer>) emitter -> {

            if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                return;
            }
            if (testModeListener != null) {
                DraraLorManager.getInstance().removeListener(testModeListener);
            }
            CSLOG.d(TAG, "退出低功耗");

            // The wake stage is the same as in setDynamicMeasureMode.
            testModeListener = new CSCmdListener() {
                boolean received = false;

                @Override
                public void onSuccess(final int type, final Object successObject) {
                    if (226 == type) {
                        received = true;
                        emitter.onNext(7);
                        emitter.onComplete();
                    }
                }

                @Override
                public void onError(final int type, final int error, final String errorMessage) {
                    if (114 == type || 226 == type) {
                        emitter.onNext(6);
                        emitter.onComplete();
                    }
                }
            };
            DraraLorManager.getInstance().addListener(testModeListener);
            DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0, getSequence()), 300L);
        }).z(f.a.q.a_2.b()).e(300L, TimeUnit.MILLISECONDS).l(new e_2<Integer, g_2<CSMeasureResponse>>() {
            @Override
            public g_2<CSMeasureResponse> apply(final Integer o) throws Exception {
                if (testModeListener != null) {
                    DraraLorManager.getInstance().removeListener(testModeListener);
                }
                CSLOG.d(TAG, "设置测量模式设置");
                return d_2.d((f_2<CSMeasureResponse>) emitter -> {
                    testModeListener = new CSCmdListener() {
                        @Override
                        public void onSuccess(final int type, final Object o) {
                            // Only a reply of type 77 ends this stage. Its response carries 77
                            // rather than 216.
                            if (77 == type) {
                                CSLOG.d(TAG, "设置测量模式设置成功");
                                emitter.onNext(new CSMeasureResponse(77, null));
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onError(final int type, final int error, final String errorMessage) {
                            if (77 == type) {
                                emitter.onError(new CSOkHttpError(error, errorMessage));
                            }
                        }
                    };
                    DraraLorManager.getInstance().addListener(testModeListener);
                    // The command object comes from the caller and is sent unchanged. Its sequence
                    // is whatever the caller set, not a new one from getSequence.
                    DraraLorManager.getInstance().sendCmd(
                            cmd,
                            5000L
                    );
                });
            }
        }).t(f.a.j.b.a_2.a()).a(new h_2<CSMeasureResponse>() {
            @Override
            public void onNext(final CSMeasureResponse response) {
                if (listener != null) {
                    // Success is reported under code 10999.
                    listener.onSuccess(10999, "");
                }
            }

            @Override
            public void onComplete() {
                CSLOG.d(TAG, "设置动态测量设置  onComplete");
                if (testModeListener != null) {
                    DraraLorManager.getInstance().removeListener(testModeListener);
                    testModeListener = null;
                }
            }

            @Override
            public void onError(Throwable e) {
                CSLOG.e(TAG, "设置动态测量设置失敗  " + e.toString());
                // The listener is removed on error as well, because this path never reaches
                // onComplete.
                if (testModeListener != null) {
                    DraraLorManager.getInstance().removeListener(testModeListener);
                    testModeListener = null;
                }
                if (listener != null) {
                    if (e instanceof CSOkHttpError) {
                        // Device errors pass through with their own type under code 10999. Any
                        // other Throwable becomes 4100.
                        listener.onError(10999, ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        listener.onError(10999, 4100, e.getMessage());
                    }
                }
            }

            @Override
            public void onSubscribe(b_2 d) {
            }
        });

    }

}
