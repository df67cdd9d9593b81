package com.draralor.measure.calibrate2;

import android.text.TextUtils;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFEndSyncDataCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFGetSyncDataCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFGetSyncDataStateCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFLowPowerCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFSendMeasureUserInfoCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFStartMeasureCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFStartSyncDataCmd;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFSportDataResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFMeasureResultResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFMeasureSyncDataStateResponse;
import com.draralor.crypto.AesCipherUtils;
import com.draralor.calibrate.CalibrationManager;
import com.draralor.measure.MeasureOperator;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorAccountManager;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSHex;
import com.draralor.utils.CSJSONParseUtil;
import com.draralor.utils.CSLOG;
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
 * Drives calibration and sport-record sync over the device link. Each step registers a
 * CSCmdListener and then sends a command, and the listener turns reply types into the next step.
 */
public class MeasureCalibrator implements MeasureOperator {
    static final String     TAG = MeasureCalibrator.class.getSimpleName();
    private b_2             disposable2 = null;
    long                    counterL = 0;
    CSCmdListener           heartRateListener, measureListener, bloodPressureListener, calibrationListener;

    CSCmdListener           cmdListener11, cmdListener12, stopListener, resultListener, stateListener, cmdListener15;
    b_2                     disposable3;

    /**
     * 同步运动记录
     */
    private void syncSportRecords(final CSBaseListener callback) {
        // Two stages run in order. A low-power command is sent first, then the sync state is
        // queried and records are pulled.
        d_2.d(new f_2<String>() {
            @Override
            public void subscribe(e_2<String> emitter) throws Exception {
                // Only one cmdListener15 may be registered, so the previous one is dropped before
                // a new one is created.
                if (cmdListener15 != null) {
                    DraraLorManager.getInstance().removeListener(cmdListener15);
                }
                // When the device is not connected, the sync fails with 3405 and nothing is sent.
                if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    cmdListener15 = new CSCmdListener() {
                        @Override
                        public void onError(int type, int errorCode, String message) {
                            // Success or failure of the low-power step (type 114 or 226) both move
                            // on to the sync, so its outcome never stops it.
                            if (114 == type || 226 == type) {
                                emitter.onNext("");
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onSuccess(int type, Object data) {
                            if (226 == type || 114 == type) {
                                emitter.onNext("");
                                emitter.onComplete();
                            }
                        }
                    };
                    DraraLorManager.getInstance().addListener(cmdListener15);
                    DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
                } else {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                    return;
                }
            }
        }).e(30, TimeUnit.MILLISECONDS).l(new f.a.m.e_2<String, g_2<CSMeasureResponse>>() {
            @Override
            public g_2<CSMeasureResponse> apply(String s) throws Exception {
                // The low-power listener is removed before the sync listener replaces it.
                if (cmdListener15 != null) {
                    DraraLorManager.getInstance().removeListener(cmdListener15);
                }
                CSLOG.d(TAG, "开始获取运动记录");
                return d_2.d(new f_2<CSMeasureResponse>() {
                    @Override
                    public void subscribe(e_2<CSMeasureResponse> emitter) throws Exception {
                        cmdListener15 = new CSCmdListener() {
                            ZFSportDataResponse             header;
                            ArrayList<ZFSportDataResponse>  sportDataList = new ArrayList<>();
                            @Override
                            public void onError(int type, int errorCode, String message) {
                                // Only errors of these types fail the sync. Errors of other types
                                // are ignored.
                                if (232 == type ||
                                        230 == type ||
                                        231 == type ||
                                        65 == type ||
                                        67 == type ||
                                        192 == type) {
                                    emitter.onError(new CSOkHttpError(errorCode, message));
                                }
                            }

                            @Override
                            public void onSuccess(int type, Object data) {
                                if (192 == type) {
                                    if (data != null && data instanceof ZFMeasureSyncDataStateResponse) {
                                        ZFMeasureSyncDataStateResponse syncDataStateResponse = (ZFMeasureSyncDataStateResponse) data;
                                        // Data is requested only when the file count is positive
                                        // and the sync state is 1. Otherwise nothing is sent and
                                        // the stage emits nothing here.
                                        if (syncDataStateResponse.getFileNum() > 0 && syncDataStateResponse.getSyncState() == 1) {
                                            try {
                                                DraraLorManager.getInstance().sendCmd(new ZFGetSyncDataCmd(DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + "",
                                                        9, 2, 0), 12000);
                                            } catch (CSNoInitException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        emitter.onError(new CSOkHttpError(111, "解析数据异常【192】"));
                                    }
                                } else if (233 == type) {
                                    // Each type 233 header starts a new list. Entries gathered
                                    // before it are discarded.
                                    sportDataList = new ArrayList<ZFSportDataResponse>();
                                    if (data != null && data instanceof ZFSportDataResponse) {
                                        header = (ZFSportDataResponse) data;
                                    }
                                    try {
                                        DraraLorManager.getInstance().sendCmd(new ZFStartSyncDataCmd(0), 3000);
                                    } catch (CSNoInitException e) {
                                        e.printStackTrace();
                                    }
                                } else if (234 == type) {
                                    // The whole list is emitted once, under type 235, before the
                                    // end-sync command is sent and the stage completes.
                                    emitter.onNext(new CSMeasureResponse(235, sportDataList));
                                    try {
                                        DraraLorManager.getInstance().sendCmd(new ZFEndSyncDataCmd(0), 3000);
                                    } catch (CSNoInitException e) {
                                        e.printStackTrace();
                                    }
                                    emitter.onComplete();
                                } else if (235 == type) {
                                    // Every entry copies the fields of the last 233 header, so a
                                    // header must arrive before its entries.
                                    if (data != null && data instanceof ZFSportDataResponse) {
                                        ZFSportDataResponse  response = (ZFSportDataResponse) data;
                                        response.setSportType(header.getSportType());
                                        response.setSts(header.getSts());
                                        response.setTimeSecond(header.getTimeSecond());
                                        response.setStepCount(header.getStepCount());
                                        response.setAveHr(header.getAveHr());
                                        response.setLocationType(header.getLocationType());
                                        response.setEts(header.getEts());
                                        sportDataList.add(response);
                                    }
                                }
                            }
                        };
                        DraraLorManager.getInstance().addListener(cmdListener15);
                        // The pid is sent as a string, with the same 9 and 2 arguments as the data
                        // request above.
                        DraraLorManager.getInstance().sendCmd(new ZFGetSyncDataStateCmd(DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + "",
                                9, 2), 12000);
                    }
                });
            }
        }).z(f.a.q.a_2.b()).t(f.a.j.b.a_2.a()).a(new h_2<CSMeasureResponse>() {
            @Override
            public void onSubscribe(b_2 disposable) {

            }

            @Override
            public void onNext(CSMeasureResponse response) {
                if (callback != null) {
                    // Every result of this sync is reported under 10060.
                    callback.onSuccess(10060, response);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    if (e instanceof CSOkHttpError) {
                        callback.onError(10060, ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        callback.onError(10060, 4100, "获取失败");
                    }
                }
                // Both end paths unregister and clear cmdListener15, so a later sync starts with
                // no stale listener.
                if (cmdListener15 != null) {
                    DraraLorManager.getInstance().removeListener(cmdListener15);
                    cmdListener15 = null;
                }
            }

            @Override
            public void onComplete() {
                if (cmdListener15 != null) {
                    DraraLorManager.getInstance().removeListener(cmdListener15);
                    cmdListener15 = null;
                }
            }
        });
    }
    /**
     * syncing and finished are shared with other operations on this instance. flagE is true only
     * while a calibration run is live.
     */
    boolean syncing = false, finished = false, flagE = false;
    b_2   measureDisposable = null;
    /**
     * 开始标定
     * @param calibrateType 标定的类型
     * @param listener  标定的回调
     */
    private void startCalibrate(final int calibrateType, final CSMeasureListener listener) {

        // A finished earlier run that is still live is torn down and its bloodPressureListener is
        // unregistered. Without finished set, disposable2 is left alone.
        if (finished && disposable2 != null && !disposable2.b()) {
            disposable2.e();
            disposable2 = null;
            finished = false;
            if (bloodPressureListener != null) {
                DraraLorManager.getInstance().removeListener(bloodPressureListener);
            }
        }

        // flagE must be set before the chain starts, because the later stages read it to decide
        // whether to send their start commands.
        counterL = System.currentTimeMillis();
        flagE = true;
        // Cancel the previous calibration first so its stages stop feeding this run.
        if (measureDisposable != null && !measureDisposable.b()) measureDisposable.e();
        syncing = false;
        d_2.d(new f_2<String>() {
            @Override
            public void subscribe(e_2<String> emitter) throws Exception {
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                if (heartRateListener != null) {
                    DraraLorManager.getInstance().removeListener(heartRateListener);
                }
                heartRateListener = new CSCmdListener() {
                    int   retry = 0;
                    @Override
                    public void onError(int type, int errorCode, String message) {
                        if (23 == type) {
                            CSLOG.d(TAG, "发送测量前pco用户数据失败");
                            emitter.onError(new CSOkHttpError(errorCode, message));
                        }
                    }

                    @Override
                    public void onSuccess(int type, Object data) {
                        if (23 == type) {
                            CSLOG.d(TAG, "收到测量前pco用户数据标定成功   准备开始下发标定系数");
                            // A value of 7 ends this stage at once. Any other value sends the
                            // medication and high-BP flags and the stage keeps waiting for a later
                            // type 23 that carries 7. A missing user sends false for both flags,
                            // and a null is_height sends false for the second.
                            if ((int) data == 7) {
                                emitter.onNext("");
                                emitter.onComplete();
                            } else {
                                CSUserInfo loginUserInfo = DraraLorAccountManager.getInstance().getLoginUserInfo();
                                if(loginUserInfo != null) {
                                    if (loginUserInfo.getIsHeight() != null) {
                                        //如果有 is_height 字段  就发送这个字段
                                        UteBleClient.getUteBleClient().getUteBleConnection().csbpSetMedicationHightBp(loginUserInfo.getDrug() == 1, loginUserInfo.getIsHeight() == 1);
                                    } else {
                                        UteBleClient.getUteBleClient().getUteBleConnection().csbpSetMedicationHightBp(loginUserInfo.getDrug() == 1, false);
                                    }
                                } else {
                                    UteBleClient.getUteBleClient().getUteBleConnection().csbpSetMedicationHightBp(false, false);
                                }

                            }
                        } else if (17 == type) {
                            emitter.onError(new CSOkHttpError(3706, "主动停止了"));
                        }
                    }
                };
                CSLOG.d(TAG, "开始下发pco标定系数前用户信息");
                DraraLorManager.getInstance().addListener(heartRateListener);
                DraraLorManager.getInstance().addListener(heartRateListener);
                CSUserInfo loginUserInfo = DraraLorAccountManager.getInstance().getLoginUserInfo();
                CSLOG.d(TAG, "发送用户信息的信息:" + loginUserInfo.toString());
                // The user-info command goes out before the device parameters. The reply arrives
                // as type 23 on the listener registered above.
                DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFSendMeasureUserInfoCmd(), 4000);
                int gender = -1;
                // Sex 108 maps to gender 0 and sex 107 to gender 1. Any other value is sent as -1.
                if (loginUserInfo.getSex() == 108) {
                    gender = 0;
                } else if (loginUserInfo.getSex() == 107) {
                    gender = 1;
                }

                DeviceParametersInfo parametersInfo = new DeviceParametersInfo();
                parametersInfo.setBodyAge(loginUserInfo.getAge());
                parametersInfo.setBodyGender(gender);
                parametersInfo.setBodyHeight(loginUserInfo.getHeight());
                // The weight is truncated, not rounded; for example 65.8 is sent as 65.
                parametersInfo.setBodyWeight((int) loginUserInfo.getWeight());
                UteBleClient.getUteBleClient().getUteBleConnection().syncDeviceParameters(parametersInfo);

            }
        }).e(100, TimeUnit.MILLISECONDS).l(new f.a.m.e_2<String, g_2<String>>() {
            @Override
            public g_2<String> apply(String s) throws Exception {
                // The first-stage listener must be removed before the next one is built, or its
                // type 23 callbacks would keep hitting an emitter that has already completed.
                if (heartRateListener != null) {
                    DraraLorManager.getInstance().removeListener(heartRateListener);
                }
                return d_2.d(new f_2<String>() {
                    @Override
                    public void subscribe(e_2<String> emitter) throws Exception {
                        heartRateListener = new CSCmdListener() {
                            int   retry = 0;
                            @Override
                            public void onError(int type, int errorCode, String message) {
                                if (24 == type) {
                                    CSLOG.d(TAG, "发送pco标定系数失败 retry=" + retry);
                                    emitter.onError(new CSOkHttpError(errorCode, message));
                                }
                            }

                            @Override
                            public void onSuccess(int type, Object data) {
                                if (24 == type) {
                                    emitter.onNext(s);
                                    emitter.onComplete();
                                    CSLOG.d(TAG, "收到全部pco标定系数成功 ");
                                } else if (17 == type) {
                                    emitter.onError(new CSOkHttpError(3706, "主动停止了"));
                                }
                            }
                        };
                        CSLOG.d(TAG, "开始下发PCO标定系数");
                        try {
                            // With no user or a pid of 0, the login user is restored from the
                            // encrypted cache. An empty cache, a failed decrypt or parse, or a
                            // cached pid of 0 all end the run with 3424.
                            if (DraraLorAccountManager.getInstance().getLoginUserInfo() == null ||
                                    DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() == 0) {
                                String userInfo = CSPreferenceSettingUtils.getUserInfo();
                                CSLOG.d(TAG, "用户信息密文：" + userInfo);
                                boolean needLogin = false;
                                if (!TextUtils.isEmpty(userInfo)) {
                                    try {
                                        CSUserInfo cacheUserInfo = CSJSONParseUtil.fromJson(AesCipherUtils.decryptAes(userInfo, "LOGIN_USER_INFO"), CSUserInfo.class);
                                        if (cacheUserInfo == null || cacheUserInfo.getPid() == 0) {
                                            needLogin = true;
                                        } else {
                                            DraraLorAccountManager.getInstance().updateLoginUserInfoByCache(cacheUserInfo);
                                        }
                                    } catch (Exception e) {
                                        needLogin = true;
                                        e.printStackTrace();
                                    }
                                } else {
                                    needLogin = true;
                                }

                                if (needLogin) {
                                    emitter.onError(new CSOkHttpError(3424, "请先登录"));
                                    return;
                                }
                            }
                            // PCO data is stored per calibrateType and pid. When none is stored,
                            // nothing is sent and the chain moves on with an empty string. The
                            // listener is added only when data is sent, so type 24 is awaited only
                            // then.
                            String pcoInfo = CSPreferenceSettingUtils.getPCOInfo(calibrateType, DraraLorAccountManager.getInstance().getLoginUserInfo().getPid());
                            if (!TextUtils.isEmpty(pcoInfo)) {
                                DraraLorManager.getInstance().addListener(heartRateListener);
                                UteBleClient.getUteBleClient().getUteBleConnection().csbpSendCoParam(pcoInfo);
                            } else {
                                emitter.onNext("");
                                emitter.onComplete();
                            }
                        } catch (Exception e) {

                            // Any failure while restoring the user or sending PCO data is reported
                            // as 3495. Code 102 is used only if emitting that error itself throws.
                            try {
                                e.printStackTrace();
                                emitter.onError(new CSOkHttpError(3495, "之前缓存pcoString标定信息非法，请重新标定"));
                            } catch (Exception ex) {
                                emitter.onError(new CSOkHttpError(102, "未知原因导致发送PCO标定系数出错"));
                                ex.printStackTrace();
                            }
                        }
                    }
                });
            }
        }).l(new f.a.m.e_2<String, g_2<Integer>>() {
            @Override
            public g_2<Integer> apply(String s) throws Exception {
                CSLOG.d(TAG, "开始标定13-1");
                return d_2.d(new f_2<Integer>() {
                    @Override
                    public void subscribe(e_2<Integer> emitter) throws Exception {
                        heartRateListener = new CSCmdListener() {

                            @Override
                            public void onError(int type, int errorCode, String message) {
                                if (16 == type) {

                                    emitter.onError(new CSOkHttpError(errorCode, message));
                                }
                            }

                            @Override
                            public void onSuccess(int type, Object data) {
                                // Either type 16 or type 144 counts as started. The 8 passed on is
                                // not read by the next stage.
                                if (16 == type || 144 == type) {
                                    CSLOG.d(TAG, "开始标定13");
                                    emitter.onNext(8);
                                    emitter.onComplete();
                                }
                            }
                        };
                        DraraLorManager.getInstance().addListener(heartRateListener);
                        // flagE is false once an earlier run has ended in error or completion. The
                        // stage then completes without starting a calibration, so a late stage
                        // sends no commands to the device.
                        if (flagE) {
                            // Calibration state is initialised with the type and start time before
                            // the start command is sent, so the replies that follow have somewhere
                            // to go.
                            CalibrationManager.getInstance().initCalibrateInfo(calibrateType, System.currentTimeMillis());
                            DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFStartMeasureCmd(32), 4000);
                            UteBleClient.getUteBleClient().getUteBleConnection().csbpStartCalibrate();
                        } else {
                            emitter.onComplete();
                        }
                    }
                });
            }
        }).l(new f.a.m.e_2<Integer, g_2<CSMeasureResponse>>() {
            @Override
            public g_2<CSMeasureResponse> apply(Integer integer) throws Exception {
                if (heartRateListener != null) {
                    DraraLorManager.getInstance().removeListener(heartRateListener);
                }

                CSLOG.d(TAG, "开始标定222");
                return d_2.d(new f_2<CSMeasureResponse>() {
                    @Override
                    public void subscribe(e_2<CSMeasureResponse> emitter) throws Exception {
                        heartRateListener = new CSCmdListener() {

                            @Override
                            public void onError(int type, int errorCode, String message) {
                                // After flagE is cleared, any error completes this stage instead
                                // of failing it. This keeps late callbacks from reporting a second
                                // error.
                                if (flagE) {
                                    if (19 == type || 146 == type) {
                                        CSLOG.d(TAG, "握手包超时type=" + type + "    isCalibrating=" + flagE);
                                        emitter.onError(new CSOkHttpError(errorCode, message));
                                    } else if (145 == type) {
                                        emitter.onError(new CSOkHttpError(errorCode, message));
                                    } else if (16 == type) {
                                        emitter.onError(new CSOkHttpError(errorCode, message));
                                    }
                                } else {
                                    emitter.onComplete();
                                }
                            }

                            @Override
                            public void onSuccess(int type, Object data) {
                                // Type 168 is ignored on purpose.
                                if (168 == type) { //不处理

                                } else if (145 == type) {
                                    CSLOG.d(TAG, "已经解析到1    标定参数" + data.toString());
                                    String decrypValue = data.toString();
                                    // Type 145 carries a hex string. Only a handleCalibrateData
                                    // result of type 3 completes the stage. An empty string or any
                                    // other result type leaves it waiting for the next 145.
                                    if (!TextUtils.isEmpty(decrypValue)
                                            && 3 == CalibrationManager.getInstance().handleCalibrateData(7, CSHex.hexStringToBytes(decrypValue)).getType()) { //标定成功
                                        emitter.onComplete();
                                    }
                                } else if (171 == type) {//手指脱落
                                    CSLOG.d(TAG, "UTE发送了手指脱落");
                                }
                            }
                        };

                        if (flagE) {
                            DraraLorManager.getInstance().addListener(heartRateListener);
                        } else {
                            emitter.onComplete();
                        }
                    }
                });
            }
        }).t(f.a.j.b.a_2.a()).a(new h_2<CSMeasureResponse>() {
            @Override
            public void onSubscribe(b_2 disposable) {
                // The disposable is kept so the next startCalibrate call can cancel this run.
                measureDisposable = disposable;
            }

            @Override
            public void onNext(CSMeasureResponse response) {
                if (listener != null) {
                    CSLOG.e(TAG, "startcalibrate onNext  " + response.toString());
                    int type = response.getType();
                    // Only type 147 with a ZFMeasureResultResponse payload and type 171 reach the
                    // listener. Every other type is dropped.
                    switch (type) {
                        case 147:

                            if (response.getData() != null && response.getData() instanceof ZFMeasureResultResponse) {
                                listener.onSuccess(10006, response.getData());
                            }
                            break;
                        case 171:
                            listener.onMeasuringValue(10006, new ZFMeasureResultResponse(5, response.getData()));
                            break;
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                CSLOG.e(TAG, "标定出错了  " + e.toString());
                // Both end paths clear flagE and unregister heartRateListener. This way stages of
                // a dead run complete quietly and no listener is left on the manager.
                flagE = false;
                if (heartRateListener != null) {
                    DraraLorManager.getInstance().removeListener(heartRateListener);
                    heartRateListener = null;
                }
                if (listener != null) {
                    if (e instanceof CSOkHttpError) {
                        listener.onError(10006, ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        // Errors that are not CSOkHttpError are reported with code 4100 and their
                        // own message.
                        listener.onError(10006, 4100, e.getMessage());
                    }
                }
            }

            @Override
            public void onComplete() {
                CSLOG.d(TAG, "标定 onComplete ");
                flagE = false;
                if (heartRateListener != null) {
                    DraraLorManager.getInstance().removeListener(heartRateListener);
                    heartRateListener = null;
                }
                // Every completion path reports success, including the path where no PCO data was
                // stored.
                if (listener != null) {
                    listener.onSuccess(10006, "标定成功");
                }

            }
        });
    }

}
