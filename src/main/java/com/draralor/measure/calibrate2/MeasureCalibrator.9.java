package com.draralor.measure.calibrate2;

import android.text.TextUtils;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFLowPowerCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFSendMeasureUserInfoCmd;
import com.draralor.bean.protocol.zf1.bean.response.license.ZFLicenseResponse;
import com.draralor.calibrate.CalibrationManager;
import com.draralor.calibrate.PcoApi;
import com.draralor.measure.format.RangeFormat;
import com.draralor.crypto.AesCipherUtils;
import com.draralor.measure.MeasureOperator;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.bean.CSCalibrateInfo;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorAccountManager;
import com.draralor.three.sdk.DraraLorManager;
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
import java.util.concurrent.TimeUnit;

/**
 * Calibrates through the PCO server and optionally writes the resulting coefficients to the
 * connected device. It also prepares ECG measurement by sending user info, and starts SDK data
 * syncs by type.
 */
public class MeasureCalibrator implements MeasureOperator {

    static final String TAG = MeasureCalibrator.class.getSimpleName();

    CSCmdListener heartRateListener;//pco标定监听
    CSCmdListener bloodPressureListener;
    CSCmdListener calibrateListener;
    CSCmdListener calibrationListener;
    CSCmdListener cmdListener8;
    CSCmdListener cmdListener11;
    CSCmdListener cmdListener12;
    CSCmdListener cmdListener15;
    CSCmdListener sportListener;
    CSCmdListener batchSyncListener;
    CSCmdListener realTimeListener;
    protected CSCmdListener cmdListener13;//发送用户信息-心电


    boolean syncing = false;
    boolean finished = false;


    /**
     * 开启SDK 内 同步数据的命令
     *
     * @param type 数据类型
     */
    public static void syncDataByType(int type) {
        // The last sync time is stored per connected device id, and "" is used as the key when no
        // device is connected. With a stored time the incremental sync calls are used; without one
        // the full sync calls are used. Types 1300 and 0xBE make the same call either way, and an
        // unlisted type does nothing.
        String lastSyncTime = CSPreferenceSettingUtils.getUTELastSyncTime(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo() != null ? CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId() : "");
        if (!TextUtils.isEmpty(lastSyncTime)) {
            switch (type) {
                case 0x96://0x0096(150)-心率
                    UteBleClient.getUteBleClient().getUteBleConnection().syncHeartRateData(lastSyncTime);
                    break;
                case 0x97://0x0097(151)-血氧
                    UteBleClient.getUteBleClient().getUteBleConnection().syncOxygenData(lastSyncTime);
                    break;
                case 0xCA://0x00CA(202)-血压
                    UteBleClient.getUteBleClient().getUteBleConnection().syncBloodPressureData(lastSyncTime);
                    break;
                case 0xCE://206-计步
                    UteBleClient.getUteBleClient().getUteBleConnection().syncStepData(lastSyncTime);
                    break;
                case 0xE8://232-睡眠
                    UteBleClient.getUteBleClient().getUteBleConnection().syncSleepData(lastSyncTime);
                    break;
                case 1300://心率和血氧
                    UteBleClient.getUteBleClient().getUteBleConnection().csbpSyncHeartRateAndOxygen();
                    break;
                case 0xEB://多运动
                    UteBleClient.getUteBleClient().getUteBleConnection().syncMultipleSportsData(lastSyncTime);
                    break;
                case 0xBE://体温
                    UteBleClient.getUteBleClient().getUteBleConnection().syncTemperatureData();
                    break;
            }
        } else {
            switch (type) {
                case 0x96://0x0096(150)-心率
                    UteBleClient.getUteBleClient().getUteBleConnection().syncHeartRateData();
                    break;
                case 0x97://0x0097(151)-血氧
                    UteBleClient.getUteBleClient().getUteBleConnection().syncOxygenData();
                    break;
                case 0xCA://0x00CA(202)-血压
                    UteBleClient.getUteBleClient().getUteBleConnection().syncBloodPressureData();
                    break;
                case 0xCE://206-计步
                    UteBleClient.getUteBleClient().getUteBleConnection().syncStepData();
                    break;
                case 0xE8://232-睡眠
                    UteBleClient.getUteBleClient().getUteBleConnection().syncSleepData();
                    break;
                case 1300://心率和血氧
                    UteBleClient.getUteBleClient().getUteBleConnection().csbpSyncHeartRateAndOxygen();
                    break;
                case 0xEB://多运动
                    UteBleClient.getUteBleClient().getUteBleConnection().syncMultipleSportsData();
                    break;
                case 0xBE://体温
                    UteBleClient.getUteBleClient().getUteBleConnection().syncTemperatureData();
                    break;

            }
        }
    }


    /**
     * 标定
     */
    @Override
    public void calibrate(final CSCalibrateInfo calibrateInfo, final CSBaseListener listener) {

        //获取到的标定信息
        final CSCalibrateInfo calibrateInfoCache = CalibrationManager.getInstance().getCalibrateInfo();
        // The agent codes 107, 108 and 109 map to bound types 1, 2 and 0; any other agent value
        // passes through unchanged and must itself be 0, 1 or 2 to pass the bound type check
        // below. For example, agent 108 gives bound type 2, and agent 1 stays 1.
        int boundType = calibrateInfo.getAgent();

        if (107 == calibrateInfo.getAgent()) {
            boundType = 1;
        } else if (108 == calibrateInfo.getAgent()) {
            boundType = 2;
        } else if (109 == calibrateInfo.getAgent()) {
            boundType = 0;
        }

        // The saved user is restored only when no logged-in user exists or its pid is 0. An empty
        // cache, a decrypt or parse exception, or a restored pid of 0 all end with error 3424
        // before any parameter is checked.
        if (null == DraraLorAccountManager.getInstance().getLoginUserInfo()
                || 0 == DraraLorAccountManager.getInstance().getLoginUserInfo().getPid()) {
            //判断之前的个人信息是否正确
            String aesUserInfo = CSPreferenceSettingUtils.getUserInfo();
            CSLOG.d(TAG, "用户信息密文：" + aesUserInfo);

            boolean hasUserInfoFail = false;
            if (!TextUtils.isEmpty(aesUserInfo)) {

                try {
                    CSUserInfo loginUserInfo = CSJSONParseUtil.fromJson(AesCipherUtils.decryptAes(aesUserInfo, "LOGIN_USER_INFO"), CSUserInfo.class);
                    if (null != loginUserInfo && 0 != loginUserInfo.getPid()) {
                        DraraLorAccountManager.getInstance().updateLoginUserInfoByCache(loginUserInfo);
                    } else {
                        hasUserInfoFail = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    hasUserInfoFail = true;
                }
            } else {
                hasUserInfoFail = true;
            }
            if (hasUserInfoFail) {
                if (null != listener) {
                    listener.onError(10007, 3424, "请先登录");
                }
                return;
            }
        }

        //判断主要的标定参数是否正确
        if (boundType != 0 && boundType != 1 && boundType != 2) {
            if (listener != null) {
                listener.onError(10007, 3441, "参数不合法[1]");
            }
            return;
        }

        //身高 范围 0～300
        if (calibrateInfo.getHeight() <= 0 || calibrateInfo.getHeight() >= 300) {
            if (listener != null) {
                listener.onError(10007, 3441, "参数不合法[2]");
            }
            return;
        }
        //体重 范围 0～300
        if (calibrateInfo.getWeight() <= 0 || calibrateInfo.getWeight() >= 300) {
            if (listener != null) {
                listener.onError(10007, 3441, "参数不合法[3]");
            }
        }

        //年龄范围[0~150]
        if (calibrateInfo.getAge() <= 0 || calibrateInfo.getAge() >= 150) {
            if (listener != null) {
                listener.onError(10007, 3441, "参数不合法[4]");
            }
            return;
        }

        if (!RangeFormat.isValidTriple(calibrateInfo.getSys(), calibrateInfo.getDia(), 60)) {//校验高压、低压关系
            if (listener != null) {
                listener.onError(10007, 3441, "参数不合法[5]");
            }
            return;
        }

        //用药 只能为 0 或 1
        if (calibrateInfo.getDrug() != 0 && calibrateInfo.getDrug() != 1) {
            if (listener != null) {
                listener.onError(10007, 3441, "参数不合法[6]");
            }
            return;
        }

        //测量姿势 只能为 0、1、2
        if (calibrateInfo.getPosture() != 0 && calibrateInfo.getPosture() != 1 && calibrateInfo.getPosture() != 2) {
            if (listener != null) {
                listener.onError(10007, 3441, "参数不合法[7]");
            }
            return;
        }

        // The pm check runs after the argument checks, so a bad argument is reported before a
        // missing pm.
        if (TextUtils.isEmpty(calibrateInfoCache.getPm())) {
            if (listener != null) {
                listener.onError(10007, 3441, "参数不合法[9]");
            }
            return;
        }

        // A non-zero pid on the request always wins; the cached pid only fills a zero.
        if (0 == calibrateInfo.getPid() && 0 != calibrateInfoCache.getPid()) {
            calibrateInfo.setPid(calibrateInfoCache.getPid());
        }
        // The caller's calibrateInfo is modified in place: pm, pco, sts and ets are overwritten
        // from the cached calibration info before upload.
        calibrateInfo.setPm(calibrateInfoCache.getPm());
        calibrateInfo.setPco(calibrateInfoCache.getPm());
        calibrateInfo.setSts(calibrateInfoCache.getSts());
        calibrateInfo.setEts(calibrateInfoCache.getEts());

        // 1.PCO退低功耗
        // 2.PCO获取序列号，作为辅助参数传递
        // 3.上传标定信息到PCO服务端
        // 4.解析PCO服务端返回的标定结果
        // 5.处理标定结果
        // 6.发送PCO标定参数格式的系数，到设备端。
        d_2.d(new f_2<Integer>() {//1.PCO退低功耗
            @Override
            public void subscribe(e_2<Integer> e) throws Exception {

                // A live connection is required only when the result is to be sent to the device;
                // otherwise the chain runs without one. The emitted 6 is not read by the next
                // step.
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState() && calibrateInfo.isSendDevice()) {
                    e.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }

                // heartRateListener is a field shared across calls, so each step drops a listener
                // left from an earlier run before this run registers its own.
                if (null != heartRateListener) {
                    DraraLorManager.getInstance().removeListener(heartRateListener);
                }

                CSLOG.d(TAG, "pco退出低功耗");
                e.onNext(6);
                e.onComplete();
            }
        }).z(f.a.q.a_2.b()).l(new f.a.m.e_2<Integer, g_2<ZFLicenseResponse>>() {//2.PCO获取序列号，作为辅助参数传递
            @Override
            public g_2<ZFLicenseResponse> apply(Integer status) throws Exception {

                if (null != heartRateListener) {
                    DraraLorManager.getInstance().removeListener(heartRateListener);
                }
                CSLOG.d(TAG, "pco开始获取序列号");

                return d_2.d(new f_2<ZFLicenseResponse>() {
                    @Override
                    public void subscribe(e_2<ZFLicenseResponse> e) throws Exception {
                        // The serial number comes from calibrateInfo.getSn(); no device command is
                        // sent in this step.
                        e.onNext(new ZFLicenseResponse(calibrateInfo.getSn()));
                        e.onComplete();
                    }
                });

            }
        }).l(new f.a.m.e_2<ZFLicenseResponse, g_2<CSBaseNetResponse>>() {//3.上传标定信息到PCO服务端
            @Override
            public g_2<CSBaseNetResponse> apply(ZFLicenseResponse license) throws Exception {

                if (null != heartRateListener) {
                    DraraLorManager.getInstance().removeListener(heartRateListener);
                }

                return PcoApi.uploadCalibrateInfo(calibrateInfo);

            }
        }).l(new f.a.m.e_2<CSBaseNetResponse, g_2<String>>() {//4.解析PCO服务端返回的标定结果
            @Override
            public g_2<String> apply(CSBaseNetResponse csBaseNetResponse) throws Exception {

                if (csBaseNetResponse != null) {
                    CSLOG.d(TAG, "pco计算标定结果：" + csBaseNetResponse.toString());
                }

                // A server result is accepted only with code 0, a non-zero pid on the request,
                // state 0 and a non-empty pco. A parse exception is swallowed, so the response
                // then falls through to the 121 check and then to the error below.
                if (null != csBaseNetResponse && csBaseNetResponse.getCode() == 0) {
                    try {
                        CSCalibrateInfo resultInfo = CSJSONParseUtil.fromJson(csBaseNetResponse.getData().toString(), CSCalibrateInfo.class);

                        if (null != resultInfo && null != calibrateInfo
                                && 0 != calibrateInfo.getPid()
                                && 0 == resultInfo.getState()
                                && !TextUtils.isEmpty(resultInfo.getPco())) {
                            return d_2.q(resultInfo.getPco());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Code 121 makes one more request through getPcoCalibrateInfo, which applies the
                // same acceptance rules as the code 0 path. A failing answer there raises 2000
                // plus that answer's code.
                if (null != csBaseNetResponse && csBaseNetResponse.getCode() == 121) {//返回121时重新请求PCO标定
                    return PcoApi.getPcoCalibrateInfo(calibrateInfo).l(new f.a.m.e_2<CSBaseNetResponse, g_2<String>>() {
                        @Override
                        public g_2<String> apply(CSBaseNetResponse csBaseNetResponse) throws Exception {
                            try {
                                CSCalibrateInfo resultInfo = CSJSONParseUtil.fromJson(csBaseNetResponse.getData().toString(), CSCalibrateInfo.class);
                                if (null != resultInfo && null != calibrateInfo
                                        && 0 != calibrateInfo.getPid()
                                        && 0 == resultInfo.getState()
                                        && !TextUtils.isEmpty(resultInfo.getPco())) {
                                    return d_2.q(resultInfo.getPco());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (null != csBaseNetResponse) {
                                throw new CSOkHttpError(2000 + csBaseNetResponse.getCode(), csBaseNetResponse.getMsg());
                            } else {
                                throw new CSOkHttpError(1007, csBaseNetResponse.getMsg());
                            }
                        }
                    });

                }

                if (null != csBaseNetResponse) {
                    // The server code is offset by 2000 in the error type, so server code 5
                    // reaches the listener as 2005.
                    throw new CSOkHttpError(2000 + csBaseNetResponse.getCode(), csBaseNetResponse.getMsg());
                } else {
                    throw new CSOkHttpError(1007, csBaseNetResponse.getMsg());
                }

            }
        }).l(new PcoCalibrateMapper(this, calibrateInfo)).e(100L, TimeUnit.MILLISECONDS).l(new f.a.m.e_2<String, g_2<String>>() {//6.发送PCO标定参数格式的系数，到设备端。
            @Override
            public g_2<String> apply(final String s) throws Exception {

                if (null != heartRateListener) {
                    DraraLorManager.getInstance().removeListener(heartRateListener);
                }

                if (calibrateInfo.isSendDevice()) {
                    return d_2.d(new f_2<String>() {
                        @Override
                        public void subscribe(final e_2<String> e) throws Exception {

                            // Only replies of type 24 settle this step; replies of any other type
                            // are ignored.
                            heartRateListener = new CSCmdListener() {

                                int retry = 0;

                                @Override
                                public void onSuccess(int type, Object o) {
                                    if (24 == type) {
                                        e.onNext(s);
                                        e.onComplete();
                                        CSLOG.d(TAG, "收到全部pco标定系数成功 ");
                                    }
                                }

                                @Override
                                public void onError(int type, int errorCode, String message) {
                                    if (24 == type) {
                                        CSLOG.d(TAG, "发送pco标定系数失败 retry=" + retry);
                                        e.onError(new CSOkHttpError(errorCode, message));
                                    }
                                }
                            };
                            CSLOG.d(TAG, "开始下发PCO标定系数");
                            try {
                                // The listener is registered before csbpSendCoParam so that a
                                // reply arriving right after the send is not missed.
                                DraraLorManager.getInstance().addListener(heartRateListener);
                                UteBleClient.getUteBleClient().getUteBleConnection().csbpSendCoParam(s);
                            } catch (Exception e2) {
                                // Any exception thrown while sending the coefficients is reported
                                // as 3495.
                                try {
                                    e2.printStackTrace();
                                    e.onError(new CSOkHttpError(3495, "之前缓存pcoString标定信息非法，请重新标定"));
                                } catch (Exception e1) {
                                    e.onError(new CSOkHttpError(102, "未知原因导致发送PCO标定系数出错"));
                                    e1.printStackTrace();
                                }

                            }

                        }
                    });

                } else {
                    return d_2.q(s);
                }
            }
        }).t(f.a.j.b.a_2.a()).a(new h_2<String>() {
            @Override
            public void onNext(String string) {
                CSLOG.d(TAG, "PCO计算标定成功");
                // An empty result string calls neither onSuccess nor onError. haveCalibrate is set
                // only on the in-memory logged-in user.
                if (!TextUtils.isEmpty(string)) {
                    if (null != DraraLorAccountManager.getInstance().getLoginUserInfo()) {
                        DraraLorAccountManager.getInstance().getLoginUserInfo().setHaveCalibrate(true);
                    }
                    if (null != listener) {
                        listener.onSuccess(10007, "不要保存标定");
                    }

                }
            }

            @Override
            public void onError(Throwable e) {
                CSLOG.d(TAG, "PCO计算标定失败" + e.getMessage());
                // The field is cleared so the next call does not try to remove a listener that is
                // already gone.
                if (null != heartRateListener) {
                    DraraLorManager.getInstance().removeListener(heartRateListener);
                    heartRateListener = null;
                }
                if (null != listener) {
                    // The CSOkHttpError type is passed on as the error code; any other throwable
                    // becomes 1007 with an empty message.
                    if (e instanceof CSOkHttpError) {
                        CSOkHttpError error = (CSOkHttpError) e;
                        listener.onError(10007, error.getType(), error.getMessage());
                    } else {
                        listener.onError(10007, 1007, "");
                    }
                }

            }

            @Override
            public void onComplete() {
                if (null != heartRateListener) {
                    DraraLorManager.getInstance().removeListener(heartRateListener);
                    heartRateListener = null;
                }
            }

            @Override
            public void onSubscribe(b_2 disposable) {
            }
        });

    }


    /**
     * 心电
     */
    protected void startEcgMeasure(final CSBaseListener listener, final CSUserInfo userInfo) {

        // The ECG preparation has two stages: leave low power, then send the user info and device
        // parameters. The listener receives 10118 on success or failure.
        d_2.d(new f_2<Integer>() {
            @Override
            public void subscribe(final e_2<Integer> e) throws Exception {
                CSLOG.i(TAG, "Start ecg Measure  startEcgMeasure  connectState=" + CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState());
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    e.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                if (null != cmdListener13) {
                    DraraLorManager.getInstance().removeListener(cmdListener13);
                }

                cmdListener13 = new CSCmdListener() {
                    @Override
                    public void onSuccess(int i, Object o) {
                        // Replies of type 114 or 226 answer the low power command. An error also
                        // emits a value (6 instead of 7) rather than failing, so the user info is
                        // still sent when leaving low power fails. The next step does not read the
                        // value.
                        if (114 == i || 226 == i) {
                            e.onNext(7);
                            e.onComplete();
                        }
                    }

                    @Override
                    public void onError(int i, int i1, String s) {
                        if (114 == i || 226 == i) {
                            e.onNext(6);
                            e.onComplete();
                        }
                    }
                };
                // The listener is added before the command is sent so that a fast reply is not
                // lost.
                DraraLorManager.getInstance().addListener(cmdListener13);
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300L);
            }
        })
                .z(f.a.q.a_2.b())
                .e(300L, TimeUnit.MILLISECONDS)
                .l(new f.a.m.e_2<Integer, g_2<CSMeasureResponse>>() {
                    @Override
                    public g_2<CSMeasureResponse> apply(Integer mode) throws Exception {

                        // The low power listener is dropped before cmdListener13 is reused for the
                        // user info reply.
                        if (null != cmdListener13) {
                            DraraLorManager.getInstance().removeListener(cmdListener13);
                        }

                        return d_2.d(new f_2<CSMeasureResponse>() {
                            @Override
                            public void subscribe(final e_2<CSMeasureResponse> e) throws Exception {

                                cmdListener13 = new CSCmdListener() {
                                    @Override
                                    public void onSuccess(int type, Object o) {
                                        if (23 == type) {
                                            CSLOG.d(TAG, "发送用户信息成功");
                                            e.onNext(new CSMeasureResponse());
                                            e.onComplete();
                                        }
                                    }

                                    @Override
                                    public void onError(int type, int errorCode, String message) {
                                        if (23 == type) {
                                            e.onError(new CSOkHttpError(errorCode, message));
                                        }
                                    }
                                };

                                CSLOG.d(TAG, "开始发送个人信息");
                                DraraLorManager.getInstance().addListener(cmdListener13);
                                // The user info command is sent with a 4000 ms timeout, and the
                                // stage settles only on a reply of type 23. The device parameters
                                // are then written through the UTE SDK.
                                DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFSendMeasureUserInfoCmd(), 4000L);
                                //性别 108 转为 1，109 转为 -1，其余为 0
                                int gender = 0;
                                if (userInfo.getSex() == 108) {
                                    gender = 1;

                                } else if (userInfo.getSex() == 109) {
                                    gender = -1;
                                }

                                DeviceParametersInfo parametersInfo = new DeviceParametersInfo();

                                parametersInfo.setBodyAge(userInfo.getAge());
                                parametersInfo.setBodyGender(gender);
                                parametersInfo.setBodyHeight(userInfo.getHeight());
                                // The cast truncates the weight toward zero, so a weight of 65.9
                                // is sent as 65.
                                parametersInfo.setBodyWeight((int) userInfo.getWeight());
                                UteBleClient.getUteBleClient().getUteBleConnection().syncDeviceParameters(parametersInfo);

                            }
                        });
                    }
                })
                .t(f.a.j.b.a_2.a())
                .a(new h_2<CSMeasureResponse>() {
                    @Override
                    public void onNext(CSMeasureResponse csMeasureResponse) {
                        if (null != listener) {
                            listener.onSuccess(10118, "");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        CSLOG.d(TAG, "发送用户信息出错  " + e.toString());
                        if (null != listener) {
                            if (e instanceof CSOkHttpError) {
                                CSOkHttpError error = (CSOkHttpError) e;
                                listener.onError(10118, error.getType(), e.getMessage());
                            } else {
                                // A throwable that is not a CSOkHttpError is reported with error
                                // code 4100.
                                listener.onError(10118, 4100, e.getMessage());
                            }
                        }
                        // Clearing the field lets the next startEcgMeasure call start without a
                        // stale listener.
                        if (null != cmdListener13) {
                            DraraLorManager.getInstance().removeListener(cmdListener13);
                            cmdListener13 = null;
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (null != cmdListener13) {
                            DraraLorManager.getInstance().removeListener(cmdListener13);
                            cmdListener13 = null;
                        }
                        CSLOG.d(TAG, "发送用户信息结束");
                    }

                    @Override
                    public void onSubscribe(b_2 disposable) {
                    }
                });
    }


}
