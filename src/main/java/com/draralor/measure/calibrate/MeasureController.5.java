package com.draralor.measure.calibrate;

import android.text.TextUtils;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFLowPowerCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFStartMeasureCmd;
import com.draralor.measure.MeasureOperator;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorAccountManager;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSJSONParseUtil;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSMd5Utils;
import com.draralor.utils.CSPreferenceSettingUtils;
import com.draralor.crypto.AesCipherUtils;

import f.a.d_2;
import f.a.f_2;
import f.a.g_2;
import f.a.h_2;
import f.a.k.b_2;
import f.a.m.e_2;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class MeasureController implements MeasureOperator {

    static final String TAG = MeasureController.class.getSimpleName();

    int measureState = 1;
    protected CSCmdListener measureCmdListener;
    protected CSCmdListener lowPowerListener;
    protected CSCmdListener calibrateListener2;
    protected CSCmdListener calibrateListener3;
    protected CSCmdListener stopListener;
    protected CSCmdListener bloodOxygenCmdListener;
    protected CSCmdListener stepListener;
    protected CSCmdListener bloodPressureListener;
    protected CSCmdListener timeoutListener;

    protected int retryCount = 0;
    protected boolean measureFlag = false;
    protected boolean measuring = false;
    protected boolean ecgReady = false;

    protected b_2 disposable = null;

    protected ArrayList<Integer> heartRates = new ArrayList<>();
    protected ArrayList<Integer> ecgData = new ArrayList<>();
    protected ArrayList<Integer> abnormalStates = new ArrayList<>();


    /**
     * Runs one multi-calibration measurement. It checks the device connection, then the login
     * (falling back to the cached user), then the stored calibration. It then sends the low-power
     * and start commands in turn. Every result and error reaches l under type 10008.
     */
    protected void startMultiMeasure(final CSMeasureListener l) {
        // A handle kept from an earlier run is let go before a new run starts. onSubscribe below
        // stores the handle for this run.
        if (null != disposable && !disposable.b()) {
            disposable.e();
            disposable = null;

        }
        //判断有没有连接设备
        //判断有没有登录
        //判断有没有标定了
        //发送是否在做低功耗测量的命令
        d_2.d(new f_2<Integer>() {
            @Override
            public void subscribe(f.a.e_2<Integer> emitter) throws Exception {
                // The retry counter starts from zero on every run.
                retryCount = 0;
                //判断是否连接设备
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                //判断是否登陆
                if (DraraLorAccountManager.getInstance().getLoginUserInfo() == null ||
                        0 == DraraLorAccountManager.getInstance().getLoginUserInfo().getPid()) {
                    CSUserInfo cacheUserInfo;
                    String userInfoStr = CSPreferenceSettingUtils.getUserInfo();
                    // -100 means "no failure". An empty cache, a decrypt or parse exception, a
                    // null user or pid 0 all turn it into 3424.
                    int exceptionCode = -100;
                    CSLOG.d(TAG, "用户信息密文：" + userInfoStr);
                    if (TextUtils.isEmpty(userInfoStr)) {
                        exceptionCode = 3424;
                    } else {
                        try {
                            cacheUserInfo = CSJSONParseUtil.fromJson(AesCipherUtils.decryptAes(userInfoStr, "LOGIN_USER_INFO"), CSUserInfo.class);
                            if (cacheUserInfo != null && 0 != cacheUserInfo.getPid()) {
                                DraraLorAccountManager.getInstance().updateLoginUserInfoByCache(cacheUserInfo);
                            } else {
                                exceptionCode = 3424;
                            }
                        } catch (Exception e) {
                            exceptionCode = 3424;
                            e.printStackTrace();
                        }
                    }
                    if (exceptionCode != -100) {
                        emitter.onError(new CSOkHttpError(exceptionCode, "请先登录"));
                        return;
                    }
                }
                //判断是否标定
                String key = CSMd5Utils.MD5EncodeToHexString(DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + "");
                CSLOG.d(TAG, "get co pid=" + DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + "   key=" + key);
                String tmpCo = CSPreferenceSettingUtils.getUserCalibrateInfo(key);
                // An empty stored value or an empty decryption gives 3430. A decryption that
                // throws gives 3495.
                if (TextUtils.isEmpty(tmpCo)) {
                    emitter.onError(new CSOkHttpError(3430, "标定值非法或者不存在"));
                    return;
                } else {
                    try {
                        String decy = AesCipherUtils.decryptAes(tmpCo, DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + "");
                        CSLOG.d(TAG, "get tmpCo=" + tmpCo + "     decy=" + decy);
                        if (TextUtils.isEmpty(decy)) {
                            emitter.onError(new CSOkHttpError(3430, "标定值非法或者不存在"));
                            return;
                        }
                    } catch (Exception e) {
                        emitter.onError(new CSOkHttpError(3495, "之前缓存标定信息非法，请重新标定"));
                        return;
                    }
                }
                // Data from a previous run is dropped. A list that is null is created again.
                if (heartRates == null) {
                    heartRates = new ArrayList<>();
                } else {
                    heartRates.clear();
                }
                if (ecgData == null) {
                    ecgData = new ArrayList<>();
                } else {
                    ecgData.clear();
                }
                if (abnormalStates == null) {
                    abnormalStates = new ArrayList<>();
                } else {
                    abnormalStates.clear();
                }

                measureFlag = false;
                if (lowPowerListener != null) {
                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                }
                ecgReady = false;
                // The value 1 is not read by the next step. Only its arrival matters.
                emitter.onNext(1);
                emitter.onComplete();
            }
        }).z(f.a.q.a_2.b()).l(new e_2<Integer, g_2<Integer>>() {
            @Override
            public g_2<Integer> apply(Integer integer) throws Exception {
                // The old listener is removed before the field is replaced, so at most one
                // lowPowerListener stays registered.
                if (lowPowerListener != null) {
                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                }
                CSLOG.d(TAG, "首先让模块退出低功耗");
                return d_2.d(new f_2<Integer>() {
                    @Override
                    public void subscribe(final f.a.e_2<Integer> emitter) throws Exception {
                        lowPowerListener = new CSCmdListener() {
                            @Override
                            public void onError(int errorCmd, int errorCode, String msg) {
                                // An error reply to command 114 or 226 ends this step just as a
                                // success does. The chain goes on either way, and the next step
                                // ignores the 6 or 7.
                                if (114 == errorCmd || 226 == errorCmd) {
                                    //如果收到低功耗命令响应
                                    emitter.onNext(6);
                                    emitter.onComplete();
                                }
                            }

                            @Override
                            public void onSuccess(int cmd, Object object) {
                                if (114 == cmd || 226 == cmd) {
                                    emitter.onNext(7);
                                    emitter.onComplete();
                                }
                            }
                        };
                        // measuring must already be true here; this method only ever sets it to
                        // false. When it is false, nothing is sent, the listener is never
                        // registered and the step completes with no value.
                        if (!measuring) {
                            emitter.onComplete();
                            return;
                        }
                        DraraLorManager.getInstance().addListener(lowPowerListener);
                        DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0, getSequence()), 300);
                    }
                });
            }
        }).e(300, TimeUnit.MILLISECONDS).l(new e_2<Integer, g_2<String>>() {
            @Override
            public g_2<String> apply(Integer integer) throws Exception {
                if (lowPowerListener != null) {
                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                }
                return d_2.d(new f_2<String>() {
                    @Override
                    public void subscribe(f.a.e_2<String> emitter) throws Exception {
                        // The calibration is read and decrypted again here. An exception or an
                        // empty stored value both end in 3495.
                        try {
                            String key = CSMd5Utils.MD5EncodeToHexString(DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + "");
                            String tmpCo = CSPreferenceSettingUtils.getUserCalibrateInfo(key);
                            if (!TextUtils.isEmpty(tmpCo)) {
                                String org = AesCipherUtils.decryptAes(tmpCo, DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + "");
                                CSLOG.d(TAG, "解密co： " + org);
                                // The decrypted calibration is passed on unchanged to the
                                // start-measure step.
                                emitter.onNext(org);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        emitter.onError(new CSOkHttpError(3495, "获取缓存用户标定信息数据失败"));
                    }
                });
            }
        }).l(new e_2<String, g_2<String>>() {
            @Override
            public g_2<String> apply(final String co) throws Exception {
                if (lowPowerListener != null) {
                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                }
                return d_2.d(new f_2<String>() {
                    @Override
                    public void subscribe(final f.a.e_2<String> emitter) throws Exception {
                        lowPowerListener = new CSCmdListener() {
                            @Override
                            public void onError(int errorCmd, int errorCode, String msg) {
                                // An error reply to command 16 or 144 fails the whole run with the
                                // device's own code and message.
                                if (16 == errorCmd || 144 == errorCmd) {
                                    emitter.onError(new CSOkHttpError(errorCode, msg));
                                }
                            }

                            @Override
                            public void onSuccess(int cmd, Object object) {
                                // Only a success reply to command 16 passes the calibration on to
                                // NibpCalibrationStarter.
                                if (16 == cmd) {
                                    CSLOG.d(TAG, "收到开启多标定测量命令");
                                    emitter.onNext(co);
                                    emitter.onComplete();
                                }
                            }
                        };
                        DraraLorManager.getInstance().addListener(lowPowerListener);
                        // If measuring was cleared while the earlier steps ran, the start command
                        // is not sent and the step completes with no value.
                        if (measuring) {
                            CSLOG.d(TAG, "开始多标定测量");
                            DraraLorManager.getInstance().sendCmd(new ZFStartMeasureCmd(4, getSequence()), 3000);
                        } else {
                            emitter.onComplete();
                        }
                    }
                });
            }
        }).l(new NibpCalibrationStarter(this, l)).t(f.a.j.b.a_2.a()).a(new h_2<CSMeasureResponse>() {
            @Override
            public void onSubscribe(b_2 d) {
                // The handle is kept so that the next call can release this run.
                disposable = d;
            }

            @Override
            public void onNext(CSMeasureResponse response) {
                notifyMeasureResult(l, response, 10008);
            }

            @Override
            public void onError(Throwable e) {
                CSLOG.d(TAG, "测量出错了  " + e.toString());
                // Any failure not raised as CSOkHttpError is reported with code 4100.
                measuring = false;
                if (l != null) {
                    if (e instanceof CSOkHttpError) {
                        l.onError(10008, ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        l.onError(10008, 4100, e.getMessage());
                    }
                }
                // The shared listener is removed on error and on completion, so none stays
                // registered once the run is over.
                if (lowPowerListener != null) {
                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                    lowPowerListener = null;
                }
            }

            @Override
            public void onComplete() {
                measuring = false;
                if (lowPowerListener != null) {
                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                    lowPowerListener = null;
                }
                CSLOG.d(TAG, "测量结束  onComplete");
            }
        });
    }
}
