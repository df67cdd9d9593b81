package com.draralor.measure.calibrate2;

import android.text.TextUtils;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFLowPowerCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFSendMeasureUserInfoCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFStartMeasureCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFStartMeasureDynamicHrAndStepCmd;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFSyncMeasureNibpResultResponse;
import com.draralor.crypto.AesCipherUtils;
import com.draralor.device.setting.DeviceSettingController;
import com.draralor.calibrate.PcoApi;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.measure.MeasureOperator;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.three.bean.CSCalibrateInfo;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorAccountManager;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSJSONParseUtil;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSMd5Utils;
import com.draralor.utils.CSPreferenceSettingUtils;
import com.yc.utesdk.bean.DeviceParametersInfo;
import com.yc.utesdk.ble.open.UteBleClient;

import f.a.d_2;
import f.a.e_2;
import f.a.f_2;
import f.a.g_2;
import f.a.h_2;
import f.a.k.b_2;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * 测量和标定类
 */
public class MeasureCalibrator implements MeasureOperator {
    static final String TAG;


    boolean syncing = false;

    /**
     * Each listener field holds the callback currently registered with DraraLorManager for one
     * step. A step removes the previous one before replacing it, so stale callbacks do not pile
     * up. heartRateListener is reused by both the user-info step and the pco step.
     */
    CSCmdListener heartRateListener;
    CSCmdListener bloodPressureListener;
    CSCmdListener lowerListener;
    CSCmdListener cmdListener6;
    CSCmdListener stepListener;
    CSCmdListener canMonitorListener;
    CSCmdListener lowerListener8;
    CSCmdListener upperListener9;
    CSCmdListener coListener10;

    CSCmdListener measureListener;
    CSCmdListener cmdListener15;

    private ArrayList<Integer> heartRateAbnormalStates = new ArrayList<>();

    boolean finished = false;
    private int retryCount = 0;

    boolean isMeasuring = false;


    /**
     * Holds the one-key measure subscription so the next call can cancel a run still in progress.
     */
    b_2 disposable = null;


    /**
     * 一键测量：获取pco标定系数，下发用户信息和标定系数后开启测量
     *
     * @param listener 测量结果回调
     */
    private void startOneKeyNibpMeasure(CSMeasureListener listener) {
        // Cancel a chain from an earlier call that is still running before starting a new one.
        // Otherwise two runs would register listeners and drive the device at the same time.
        if (disposable != null && !disposable.b()) {
            disposable.e();
            disposable = null;
        }
        CSLOG.i(TAG, "startMultiSingleNibpMeasureUTENoReturn start");
        d_2.d(new f_2<Integer>() {
            @Override
            public void subscribe(e_2<Integer> emitter) throws Exception {
                CSLOG.i(TAG, "create() subscribe");
                // Reset on every run, so a new measurement never inherits the count of an earlier
                // one.
                retryCount = 0;
                // Without a connected device the run fails at once with 3405 and nothing is sent.
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                boolean hasLoginState = true;
                // If the in-memory user is missing or has pid 0, restore it from the encrypted
                // preference cache. An empty cache, a decrypt or parse failure, or a pid of 0 all
                // end with 3424. When memory already holds a nonzero pid the cache is not read.
                if (DraraLorAccountManager.getInstance().getLoginUserInfo() == null || 0 == DraraLorAccountManager.getInstance().getLoginUserInfo().getPid()) {
                    String userInfo = CSPreferenceSettingUtils.getUserInfo();
                    CSLOG.d(TAG, "用户信息密文：" + userInfo);
                    if (TextUtils.isEmpty(userInfo)) {
                        hasLoginState = false;
                    } else {
                        try {

                            CSLOG.d(TAG, "用户信息明文：" + AesCipherUtils.decryptAes(userInfo, "LOGIN_USER_INFO"));
                            CSUserInfo loginUserInfo = CSJSONParseUtil.fromJson(AesCipherUtils.decryptAes(userInfo, "LOGIN_USER_INFO"), CSUserInfo.class);
                            // Only a nonzero pid is written back to the account manager, so later
                            // stages can read the login user and its pid directly.
                            if (loginUserInfo != null && 0 != loginUserInfo.getPid()) {
                                DraraLorAccountManager.getInstance().updateLoginUserInfoByCache(loginUserInfo);
                            } else {
                                hasLoginState = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            hasLoginState = false;
                        }
                    }

                    if (!hasLoginState) {
                        emitter.onError(new CSOkHttpError(3424, "请先登录"));
                        return;
                    }
                }


                CSMd5Utils.MD5EncodeToHexString("" + DraraLorAccountManager.getInstance().getLoginUserInfo().getPid());

                CSLOG.d(TAG, "get co pid=" + DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() +
                        "   key=" + CSMd5Utils.MD5EncodeToHexString("" + DraraLorAccountManager.getInstance().getLoginUserInfo().getPid()));

                // Drop a listener left over from an earlier run before marking this run active.
                if (measureListener != null) {
                    DraraLorManager.getInstance().removeListener(measureListener);
                }
                // Set only after the connection and login checks pass. The final stage reads it to
                // decide whether to start a test, and the subscriber clears it on completion or
                // error.
                isMeasuring = true;
                // A single value that only triggers the next stage; the 1 itself is not read.
                emitter.onNext(1);
                emitter.onComplete();
            }
        }).z(f.a.q.a_2.b())
                .e(300, TimeUnit.MILLISECONDS)
                .l(new f.a.m.e_2<Integer, g_2<String>>() {
                    @Override
                    public g_2<String> apply(Integer integer) throws Exception {
                        if (measureListener != null) {
                            DraraLorManager.getInstance().removeListener(measureListener);
                        }


                        // A fresh request is built for every run, so pid and data source always
                        // match the current user and device.
                        CSCalibrateInfo info = new CSCalibrateInfo();
                        // 需要每次设置一次,防止用户信息切换产生问题
                        info.setAppkey(DraraLorBase.getInstance().getAppMultiKey());
                        info.setPid(DraraLorAccountManager.getInstance().getLoginUserInfo().getPid());

                        info.setSendDevice(true);
                        info.setCalibrateType(2);
                        // Data sources 421, 422 and 444 ask for encrypt type 2; every other source
                        // asks for 1.
                        if (421 == CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource() ||
                                CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource() == 422 ||
                                CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource() == 444) {
                            info.setEncryptType(2);
                        } else {
                            info.setEncryptType(1);
                        }
                        info.setData_source(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
                        // The serial sent is derived from the connected device id, not taken from
                        // it directly.
                        info.setSn(DeviceSettingController.buildLicense(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId()));
                        return PcoApi.getPcoCalibrateInfo(info)
                                .l(new f.a.m.e_2<CSBaseNetResponse, g_2<String>>() {
                                    @Override
                                    public g_2<String> apply(CSBaseNetResponse response) throws Exception {
                                        try {
                                            // State 0 with a non-empty pco caches it with the last
                                            // flag false and passes it on. Any other state, or an
                                            // empty pco, caches an empty entry with the flag true
                                            // and passes "". That tells the next stage to skip
                                            // sending coefficients.
                                            CSCalibrateInfo calibrateInfo = CSJSONParseUtil.fromJson(response.getData().toString(), CSCalibrateInfo.class);
                                            if (calibrateInfo != null && null != info && 0 != info.getPid()) {
                                                if (0 == calibrateInfo.getState() && !TextUtils.isEmpty(calibrateInfo.getPco())) {
                                                    PcoApi.updatePcoInfoCache(info.getData_source(), info.getPid(), calibrateInfo.getPco(), calibrateInfo.getTs(), calibrateInfo.getId(), false);
                                                    return d_2.q(calibrateInfo.getPco());
                                                } else {
                                                    PcoApi.updatePcoInfoCache(info.getData_source(), info.getPid(), "", 0L, 0L, true);
                                                    return d_2.q("");
                                                }
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Reached when parsing throws or yields null. The server
                                        // code is offset by 2000, so code 5 becomes error 2005.
                                        if (response != null) {
                                            throw new CSOkHttpError(2000 + response.getCode(), response.getMsg());
                                        } else {
                                            throw new CSOkHttpError(1007, response.getMsg());
                                        }

                                    }
                                });
                    }
                })
                .l(new f.a.m.e_2<String, g_2<String>>() {
                    @Override
                    public g_2<String> apply(final String s) throws Exception {
                        CSLOG.i(TAG, "flatMap(2) ObservableSource : pco: " + s);
                        if (heartRateListener != null) {
                            DraraLorManager.getInstance().removeListener(heartRateListener);
                        }

                        // This stage completes only when mode 23 succeeds with type 7. Any other
                        // mode-23 success type sends the medication and high-BP flags and keeps
                        // waiting for a later mode-23 callback. A mode-23 error fails with the
                        // device's code, and mode 17 (stopped) fails with 3706.
                        return d_2.d(new f_2<String>() {
                            @Override
                            public void subscribe(final e_2<String> emitter) throws Exception {
                                heartRateListener = new CSCmdListener() {

                                    int retry = 0;

                                    @Override
                                    public void onError(int mode, int error, String errorString) {
                                        if ((23 == mode)) {
                                            CSLOG.d(TAG, "发送测量前pco用户数据失败");
                                            emitter.onError(new CSOkHttpError(error, errorString));
                                        }
                                    }

                                    @Override
                                    public void onSuccess(int mode, Object o) {
                                        if (23 == mode) {
                                            CSLOG.d(TAG, "收到测量前pco用户数据标定成功   准备开始下发标定系数");
                                            int type = (int) o;
                                            if (type == 7) {
                                                emitter.onNext(s);
                                                emitter.onComplete();
                                            } else {
                                                CSUserInfo info = DraraLorAccountManager.getInstance().getLoginUserInfo();
                                                // Drug and isHeight each map to true only when they
                                                // equal 1.
                                                UteBleClient.getUteBleClient().getUteBleConnection().csbpSetMedicationHightBp(info.getDrug() == 1, info.getIsHeight().intValue() == 1);
                                            }
                                        } else if (17 == mode) {
                                            emitter.onError(new CSOkHttpError(3706, "主动停止了"));
                                        }
                                    }
                                };

                                CSLOG.d(TAG, "开始下发pco标定系数前用户信息");
                                DraraLorManager.getInstance().addListener(heartRateListener);
                                DraraLorManager.getInstance().addListener(heartRateListener);

                                CSUserInfo mCSUserInfo = DraraLorAccountManager.getInstance().getLoginUserInfo();
                                CSLOG.d(TAG, "发送用户信息的信息:" + mCSUserInfo.toString());

                                DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFSendMeasureUserInfoCmd(), 4000);


                                // Sex 108 maps to 0, 107 maps to 1, and any other value is sent as
                                // -1.
                                int sex = -1;
                                if (mCSUserInfo.getSex() == 108) {
                                    sex = 0;
                                } else if (mCSUserInfo.getSex() == 107) {
                                    sex = 1;
                                }

                                DeviceParametersInfo deviceParametersInfo = new DeviceParametersInfo();
                                deviceParametersInfo.setBodyAge(mCSUserInfo.getAge());
                                deviceParametersInfo.setBodyGender(sex);
                                deviceParametersInfo.setBodyHeight(mCSUserInfo.getHeight());
                                // Weight is truncated, not rounded, so 65.8 is sent as 65.
                                deviceParametersInfo.setBodyWeight((int) mCSUserInfo.getWeight());
                                UteBleClient.getUteBleClient().getUteBleConnection().syncDeviceParameters(deviceParametersInfo);

                            }
                        });
                    }
                })
                .e(100, TimeUnit.MILLISECONDS)
                .l(new f.a.m.e_2<String, g_2<String>>() {
                    @Override
                    public g_2<String> apply(final String s) throws Exception {
                        // The user-info listener is removed before the field is reused for the
                        // coefficient step.
                        if (heartRateListener != null) {
                            DraraLorManager.getInstance().removeListener(heartRateListener);
                        }
                        CSLOG.i(TAG, "flatMap(3) ObservableSource : pco: " + s);
                        // With no pco the value passes straight through, so measurement still
                        // starts without coefficients.
                        if (TextUtils.isEmpty(s)) {
                            // pco为空时，不下发pco标定系数
                            return d_2.d(new f_2<String>() {
                                @Override
                                public void subscribe(e_2<String> emitter) throws Exception {
                                    emitter.onNext(s);
                                    emitter.onComplete();
                                }
                            });
                        } else {
                            return d_2.d(new f_2<String>() {
                                @Override
                                public void subscribe(final e_2<String> emitter) throws Exception {
                                    // Mode 24 success ends this step and mode 24 error fails it.
                                    // Mode 17 means stopped and fails with 3706.
                                    heartRateListener = new CSCmdListener() {

                                        int retry = 0;

                                        @Override
                                        public void onError(int mode, int error, String errorString) {
                                            if ((24 == mode)) {
                                                CSLOG.d(TAG, "发送pco标定系数失败 retry=" + retry);
                                                emitter.onError(new CSOkHttpError(error, errorString));
                                            }
                                        }

                                        @Override
                                        public void onSuccess(int mode, Object o) {
                                            if (24 == mode) {
                                                CSLOG.d(TAG, "收到全部pco标定系数成功 ");
                                                emitter.onNext(s);
                                                emitter.onComplete();
                                            } else if (17 == mode) {
                                                emitter.onError(new CSOkHttpError(3706, "主动停止了"));
                                            }

                                        }
                                    };

                                    CSLOG.d(TAG, "开始下发PCO标定系数");
                                    // 开始下发pco标定系数
                                    try {
                                        DraraLorManager.getInstance().addListener(heartRateListener);
                                        UteBleClient.getUteBleClient().getUteBleConnection().csbpSendCoParam(s);
                                    } catch (Exception e) {
                                        try {
                                            e.printStackTrace();
                                            emitter.onError(new CSOkHttpError(3495, "之前缓存pcoString标定信息非法，请重新标定"));
                                        } catch (Exception e1) {
                                            emitter.onError(new CSOkHttpError(102, "未知原因导致发送PCO标定系数出错"));
                                            e1.printStackTrace();
                                        }

                                    }

                                }
                            });
                        }
                    }
                })
                .l(new f.a.m.e_2<String, g_2<CSMeasureResponse>>() {
                    @Override
                    public g_2<CSMeasureResponse> apply(String s) throws Exception {
                        if (measureListener != null) {
                            DraraLorManager.getInstance().removeListener(measureListener);
                        }
                        return d_2.d(new f_2<CSMeasureResponse>() {
                            @Override
                            public void subscribe(final e_2<CSMeasureResponse> emitter) throws Exception {
                                // A 0x90 success marks the start time and emits an empty response
                                // without completing. Mode 1001 completes only when the payload is
                                // a ZFSyncMeasureNibpResultResponse; a null or other payload is
                                // ignored. A mode-16 error counts only within 23000 ms of that
                                // start. For example, an error 20 s after start fails the run, but
                                // one 30 s after is dropped. Before any 0x90 success the timestamp
                                // is 0, so mode-16 errors are always dropped then.
                                measureListener = new CSCmdListener() {

                                    long timestamp;

                                    @Override
                                    public void onError(int mode, int error, String errorString) {
                                        if (16 == mode) {
                                            if (System.currentTimeMillis() - timestamp <= 23000) {
                                                emitter.onError(new CSOkHttpError(error, errorString));
                                            }
                                        } else if (0x90 == mode) {
                                            emitter.onError(new CSOkHttpError(error, errorString));
                                        }
                                    }

                                    @Override
                                    public void onSuccess(int mode, Object o) {
                                        if (0x90 == mode) {
                                            timestamp = System.currentTimeMillis();
                                            CSLOG.d(TAG, "UTE开始测量写入成功不返回");
                                            emitter.onNext(new CSMeasureResponse());
                                        } else if (1001 == mode) {
                                            CSLOG.d(TAG, "UTE开始测量CODE_RECEIVE_BP_RESULT成功");
                                            if (o != null) {
                                                if (o instanceof ZFSyncMeasureNibpResultResponse) {
                                                    ZFSyncMeasureNibpResultResponse nibpResultResponse = (ZFSyncMeasureNibpResultResponse) o;
                                                    emitter.onNext(new CSMeasureResponse(1001, nibpResultResponse));
                                                    emitter.onComplete();
                                                }
                                            }
                                        } else if (17 == mode) {
                                            emitter.onError(new CSOkHttpError(3706, "主动停止了"));
                                        }
                                    }
                                };
                                DraraLorManager.getInstance().addListener(measureListener);
                                // If isMeasuring has been cleared before this stage runs, it
                                // completes without starting a test. The subscriber still reports
                                // success in that case.
                                if (isMeasuring) {
                                    CSLOG.d(TAG, "UTE开始测量不返回");

                                    // Both the UTE blood pressure test and ZFStartMeasureCmd(15)
                                    // are started. The command is given a 5000 timeout.
                                    DraraLorManager.getInstance().addListener(bloodPressureListener);
                                    UteBleClient.getUteBleClient().getUteBleConnection().startTestBloodPressure(true);
                                    DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFStartMeasureCmd(15), 5000);
                                } else {
                                    emitter.onComplete();
                                }
                            }
                        });
                    }
                })
                .t(f.a.j.b.a_2.a())
                .a(new h_2<CSMeasureResponse>() {
                    @Override
                    public void onNext(CSMeasureResponse response) {
                        // Every response, including the empty start acknowledgement, is forwarded
                        // under code 10008.
                        notifyMeasuringValue(listener, response, 10008);
                    }

                    @Override
                    public void onComplete() {
                        // Completion clears the measuring flag, reports success and unregisters
                        // measureListener. Later device callbacks then no longer reach this run.
                        isMeasuring = false;
                        if (null != listener) {
                            listener.onSuccess(10008, "开启成功了");
                        }
                        if (measureListener != null) {
                            DraraLorManager.getInstance().removeListener(measureListener);
                            measureListener = null;
                        }
                        CSLOG.d(TAG, "一键测量开启成功  onComplete");
                    }

                    @Override
                    public void onError(Throwable e) {
                        CSLOG.d(TAG, "测量出错了  " + e.toString());
                        isMeasuring = false;
                        if (null != listener) {
                            // A CSOkHttpError keeps its own type; any other throwable is reported
                            // as 4100.
                            if (e instanceof CSOkHttpError) {
                                listener.onError(10008, ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                listener.onError(10008, 4100, e.getMessage());
                            }
                        }
                        if (measureListener != null) {
                            DraraLorManager.getInstance().removeListener(measureListener);
                            measureListener = null;
                        }
                    }

                    @Override
                    public void onSubscribe(b_2 d) {
                        disposable = d;
                    }
                });

    }

    /**
     * 退出低功耗后修改计步
     *
     * @param stepCount 计步数
     * @param listener  结果回调
     */
    private void setStepCount(final int stepCount, CSBaseListener listener) {
        // Leaving low power must be attempted before the step count is set. Both success (7) and
        // error (6) on mode 0x72 or 0xe2 let the chain continue, so the step count is still sent
        // when leaving low power fails.
        d_2.d(new f_2<Integer>() {
            @Override
            public void subscribe(final e_2<Integer> emitter) throws Exception {
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                if (stepListener != null) {
                    DraraLorManager.getInstance().removeListener(stepListener);
                }

                CSLOG.d(TAG, "退出低功耗");
                stepListener = new CSCmdListener() {

                    boolean acknowledged = false;

                    @Override
                    public void onError(int mode, int error, String errorString) {
                        if (0x72 == mode || 0xe2 == mode) {
                            emitter.onNext(6);
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onSuccess(int mode, Object o) {
                        if (0xe2 == mode || 0x72 == mode) {
                            acknowledged = true;
                            emitter.onNext(7);
                            emitter.onComplete();
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(stepListener);
                // Registered before the command is sent so a fast reply is caught.
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);

            }
        })
                .z(f.a.q.a_2.b())
                .t(f.a.j.b.a_2.a())
                .e(300, TimeUnit.MILLISECONDS)
                .l(new f.a.m.e_2<Integer, g_2<CSMeasureResponse>>() {
                    @Override
                    public g_2<CSMeasureResponse> apply(Integer integer) throws Exception {
                        // The low-power listener is removed before the field is reused for the
                        // step command.
                        if (stepListener != null) {
                            DraraLorManager.getInstance().removeListener(stepListener);
                        }
                        CSLOG.d(TAG, "设置计步" + stepCount);
                        return d_2.d(new f_2<CSMeasureResponse>() {
                            @Override
                            public void subscribe(final e_2<CSMeasureResponse> emitter) throws Exception {
                                // 添加监听
                                stepListener = new CSCmdListener() {
                                    @Override
                                    public void onError(int mode, int error, String errorString) {
                                        if (0x14 == mode) {
                                            emitter.onError(new CSOkHttpError(error, errorString));
                                        }

                                    }

                                    @Override
                                    public void onSuccess(int mode, Object o) {
                                        if (0x14 == mode) {
                                            CSLOG.d(TAG, "设置计步" + stepCount + "成功");
                                            // Success is reported as a CSMeasureResponse with code
                                            // 147, whose data reaches the caller under 10029.
                                            emitter.onNext(new CSMeasureResponse(147, ""));
                                            emitter.onComplete();
                                        }
                                    }
                                };
                                DraraLorManager.getInstance().addListener(stepListener);
                                // 发送指令
                                DraraLorManager.getInstance().sendCmd(new ZFStartMeasureDynamicHrAndStepCmd(stepCount, 0, 5), 3000);
                            }
                        });
                    }
                })
                .a(new h_2<CSMeasureResponse>() {
                    // The subscription is not kept, so this call cannot be cancelled by a later
                    // one.
                    @Override
                    public void onSubscribe(b_2 d) {

                    }

                    @Override
                    public void onNext(CSMeasureResponse response) {
                        if (listener != null) {
                            listener.onSuccess(10029, response.getData());
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Unregister on both completion and error so the step listener never
                        // outlives the call.
                        if (stepListener != null) {
                            DraraLorManager.getInstance().removeListener(stepListener);
                            stepListener = null;
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (stepListener != null) {
                            DraraLorManager.getInstance().removeListener(stepListener);
                            stepListener = null;
                        }
                        if (null != listener) {
                            // Errors other than CSOkHttpError, including null, are reported as
                            // 1007.
                            if (null != e && e instanceof CSOkHttpError) {
                                listener.onError(10029, ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                listener.onError(10029, 1007, "停止测量失败");
                            }
                        }
                    }
                });
    }

}
