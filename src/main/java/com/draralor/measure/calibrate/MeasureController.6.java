package com.draralor.measure.calibrate;

import android.text.TextUtils;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFLowPowerCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFStartMeasureCmd;
import com.draralor.calibrate.CalibrationManager;
import com.draralor.crypto.AesCipherUtils;
import com.draralor.measure.MeasureOperator;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.three.bean.CSCalibrateInfo;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorAccountManager;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSJSONParseUtil;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSMd5Utils;
import com.draralor.utils.CSPreferenceSettingUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import java.util.concurrent.TimeUnit;

/**
 * @Description： 基类操作类，主要处理开启测量和取消测量
 */
public class MeasureController implements MeasureOperator {
    static final String TAG = MeasureController.class.getSimpleName();
    int measureState = 1;
    protected int retryCount = 0;
    protected CSCmdListener timeoutListener;
    protected boolean measuring = false;
    protected boolean calibrating = false;
    protected CSCmdListener lowPowerListener;                   // 设置模块低功耗命令listener

    protected Disposable disposable = null;
    protected CSCmdListener batteryListener;                    // 设置模块退出低功耗电量指令listener
    protected CSCmdListener stepListener;
    protected CSCmdListener bloodOxygenCmdListener;
    protected CSCmdListener bloodPressureListener;
    protected CSCmdListener measureCmdListener;
    protected CSCmdListener stopListener;
    protected CSCmdListener calibrateListenerP;
    protected CSCmdListener calibrateListener2;
    protected CSCmdListener calibrateListener3;
    protected CSCmdListener calibrateListenerX;
    protected CSCmdListener bpListener;

    /**
     * 开启多标定采集
     */
    protected void startMultiCalibrate(final CSMeasureListener listener) {

        // Any earlier run is disposed first, so a second call replaces the first instead of
        // running alongside it.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
        Observable.create(new ObservableOnSubscribe<Integer>() {

            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                retryCount = 0;
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }


                // With no logged-in user, or a pid of 0, the encrypted user info in preferences is
                // used instead. If it is missing, cannot be decrypted or parsed, or holds pid 0,
                // the run fails with 3424.
                if (DraraLorAccountManager.getInstance().getLoginUserInfo() == null || 0 == DraraLorAccountManager.getInstance().getLoginUserInfo().getPid()) {

                    String cipherStr = CSPreferenceSettingUtils.getUserInfo();
                    CSLOG.d(TAG, "用户信息密文：" + cipherStr);
                    boolean errorFlag = false;
                    if (!TextUtils.isEmpty(cipherStr)) {

                        try {
                            CSUserInfo csUserInfo = CSJSONParseUtil.fromJson(AesCipherUtils
                                    .decryptAes(cipherStr, "YOUR_LOGIN_USER_INFO_KEY"), CSUserInfo.class);
                            if (null != csUserInfo && 0 != csUserInfo.getPid()) {
                                DraraLorAccountManager.getInstance().updateLoginUserInfoByCache(csUserInfo);
                            } else {
                                errorFlag = true;
                            }

                        } catch (Exception e) {
                            errorFlag = true;
                            e.printStackTrace();
                        }
                    } else {
                        errorFlag = true;
                    }
                    if (errorFlag) {
                        emitter.onError(new CSOkHttpError(3424, "请先登录"));
                        return;
                    }

                }


                // This key is only logged here. The steps below compute the same MD5 again.
                String key = CSMd5Utils.
                        MD5EncodeToHexString(DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + "");
                CSLOG.d(TAG, "get co pid=" + DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + "   key=" + key);
                if (lowPowerListener != null) {
                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                }
                // measuring is set only after the connection and login checks pass, and the device
                // commands below are sent only while it is true.
                measuring = true;

                emitter.onNext(1);
                emitter.onComplete();
            }
        }).z(Schedulers.b()).l(new Function<Integer, ObservableSource<Integer>>() {

            @Override
            public ObservableSource<Integer> apply(Integer integer) throws Exception {
                if (lowPowerListener != null) {
                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                }
                CSLOG.d(TAG, "首先让模块退出低功耗");
                return Observable.create(new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                        // Error and success for command types 114 and 226 both move the chain on,
                        // with 6 and 7 respectively. The next step ignores that value, so a failed
                        // low-power exit does not stop calibration.
                        lowPowerListener = new CSCmdListener() {

                            @Override
                            public void onError(int cmdType, int errorCode, String describe) {
                                if (114 == cmdType || 226 == cmdType) {

                                    emitter.onNext(6);
                                    emitter.onComplete();
                                }
                            }

                            @Override
                            public void onSuccess(int cmdType, Object success) {
                                if (114 == cmdType || 226 == cmdType) {

                                    emitter.onNext(7);
                                    emitter.onComplete();

                                }
                            }
                        };
                        // If measuring was cleared in the meantime, this step completes without
                        // emitting. No command is sent and the later steps receive nothing.
                        if (measuring) {
                            DraraLorManager.getInstance().addListener(lowPowerListener);
                            DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0, getDeviceKind()), 300L);
                            return;
                        }
                        emitter.onComplete();
                    }
                });
            }
        }).e(300L, TimeUnit.MILLISECONDS).l(new Function<Integer, ObservableSource<String>>() {

            @Override
            public ObservableSource<String> apply(Integer integer) throws Exception {
                if (lowPowerListener != null) {
                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                }
                // The calibration cache is keyed by the MD5 hex of the login pid and decrypted
                // with the pid string itself. If that cache is empty, calibration info is fetched
                // first, and then the cache is read again.
                String coString = CSPreferenceSettingUtils.getUserCalibrateInfo(
                        CSMd5Utils.MD5EncodeToHexString(
                                DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + ""));

                if (TextUtils.isEmpty(coString)) {
                    CSCalibrateInfo csCalibrateInfo = new CSCalibrateInfo();
                    csCalibrateInfo.setSendDevice(true);
                    csCalibrateInfo.setCalibrateType(2);
                    // Data sources 421, 422 and 444 are the finger box. They get encrypt type 2,
                    // and every other source gets type 1.
                    if (421 != CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource() &&
                            CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource() != 422 &&
                            CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource() != 444) {
                        csCalibrateInfo.setEncryptType(1);
                    } else {
                        // 手指盒子
                        csCalibrateInfo.setEncryptType(2);
                    }
                    csCalibrateInfo.setData_source(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
                    // The SN sent depends on the same three data sources as the encrypt type, so
                    // any change to that list must be made in both checks.
                    if (csCalibrateInfo.getData_source() != 421 &&
                            csCalibrateInfo.getData_source() != 422 &&
                            csCalibrateInfo.getData_source() != 444) {
                        csCalibrateInfo.setSn("R1W20201000003");
                    } else {
                        //如果握手是手指盒子的话，SN号传递 R1W20201000002
                        csCalibrateInfo.setSn("R1W20201000002");
                    }


                    // The CSUserInfo returned by the fetch is not used. Only the cache, read again
                    // afterwards, decides the result, and if it is still empty or cannot be
                    // decrypted the chain fails with 3495.
                    return CalibrationManager.getInstance().fetchCalibrateInfo(csCalibrateInfo).l(new Function<CSUserInfo, ObservableSource<String>>() {
                        @Override
                        public ObservableSource<String> apply(CSUserInfo csCoInfo) throws Exception {
                            return Observable.create(new ObservableOnSubscribe<String>() {

                                @Override
                                public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                                    try {
                                        String co = CSPreferenceSettingUtils.getUserCalibrateInfo(
                                                CSMd5Utils.MD5EncodeToHexString(
                                                        DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + ""));
                                        if (!TextUtils.isEmpty(co)) {
                                            co = AesCipherUtils.decryptAes(co, DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + "");
                                            CSLOG.d(TAG, "解密co： " + co);
                                            emitter.onNext(co);
                                            return;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    emitter.onError(new CSOkHttpError(3495, "获取缓存用户标定信息数据失败"));
                                }
                            });
                        }
                    });
                }
                return Observable.create(new ObservableOnSubscribe<String>() {

                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                        try {
                            String co = CSPreferenceSettingUtils.getUserCalibrateInfo(
                                    CSMd5Utils.MD5EncodeToHexString(
                                            DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + ""));
                            if (!TextUtils.isEmpty(co)) {
                                co = AesCipherUtils.decryptAes(co, DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + "");
                                CSLOG.d(TAG, "解密co： " + co);
                                emitter.onNext(co);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        emitter.onError(new CSOkHttpError(3495, "获取缓存用户标定信息数据失败"));
                    }
                });
            }
        }).l(new Function<String, ObservableSource<String>>() {

            @Override
            public ObservableSource<String> apply(final String s) throws Exception {
                if (lowPowerListener != null) {
                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                }
                return Observable.create(new ObservableOnSubscribe<String>() {

                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                        // This reuses the lowPowerListener field. The previous step's listener was
                        // removed just above, so only one command listener from this flow is
                        // registered at a time.
                        lowPowerListener = new CSCmdListener() {

                            @Override
                            public void onError(int cmdType, int errorCode, String describe) {
                                // An error on command type 16 or 144 fails the whole chain with
                                // the device's own error code and description.
                                if (16 == cmdType || 144 == cmdType) {
                                    emitter.onError(new CSOkHttpError(errorCode, describe));
                                }

                            }

                            @Override
                            public void onSuccess(int cmdType, Object success) {
                                // Only success on command type 16 continues, and it passes on the
                                // decrypted calibration data from the previous step, not the
                                // device reply.
                                if (16 == cmdType) {
                                    CSLOG.d(TAG, "收到开启多标定测量不返回命令");
                                    // 这里必须传递Co过来了
                                    emitter.onNext(s);
                                    emitter.onComplete();
                                }

                            }
                        };
                        DraraLorManager.getInstance().addListener(lowPowerListener);
                        if (measuring) {
                            CSLOG.d(TAG, "开始多标定测量不返回");
                            // The start measure command uses a 3000 ms timeout, while the
                            // low-power command uses 300 ms.
                            DraraLorManager.getInstance().sendCmd(new ZFStartMeasureCmd(15, getDeviceKind()), 3000L);
                            return;
                        }
                        emitter.onComplete();
                    }
                });


            }
        }).t(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                // The subscription is kept so the next call can dispose this run.
                disposable = d;
            }

            @Override
            public void onNext(String s) {

            }

            @Override
            public void onError(Throwable e) {
                CSLOG.d(TAG, "测量出错了  " + e.toString());
                measuring = false;
                if (listener != null) {
                    if (e instanceof CSOkHttpError) {
                        listener.onError(10008, ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        listener.onError(10008, 4100, e.getMessage());
                    }
                }
                if (lowPowerListener != null) {
                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                    lowPowerListener = null;
                }

            }

            @Override
            public void onComplete() {
                measuring = false;
                if (null != listener) {
                    listener.onSuccess(10008, "开启成功了");
                }

                // 移除命令监听
                if (null != lowPowerListener) {
                    DraraLorManager.getInstance().removeListener(lowPowerListener);
                    lowPowerListener = null;
                }

                CSLOG.d(TAG, "一键测量开启成功  onComplete");
            }
        });

    }


    /**
     * 请求退出低功耗模式，之后执行设置步骤
     */
    protected void exitLowPower(final int type, final CSBaseListener listener) {
        Observable.create(new ObservableOnSubscribe<Integer>() {

            @Override
            public void subscribe(final ObservableEmitter<Integer> emitter) throws Exception {
                // Fails with 3405 before any listener is added, so nothing needs removing on this
                // path.
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                // Only one battery listener may stay registered, so any listener from an earlier
                // call is removed before a new one is added.
                if (batteryListener != null) {
                    DraraLorManager.getInstance().removeListener(batteryListener);
                }
                CSLOG.d(TAG, "退出低功耗");
                batteryListener = new CSCmdListener() {
                    boolean received = false;

                    // As in startMultiCalibrate, both error and success for command types 114 and
                    // 226 lead on to the set step, so the step runs even when the device rejects
                    // the low-power command.
                    @Override
                    public void onError(int cmdType, int errorCode, String describe) {
                        if (114 == cmdType || 226 == cmdType) {
                            emitter.onNext(6);
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onSuccess(int cmdType, Object success) {
                        if (226 == cmdType || 114 == cmdType) {
                            received = true;
                            emitter.onNext(7);
                            emitter.onComplete();
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(batteryListener);
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0, getDeviceKind()), 300L);

            }
        }).z(Schedulers.b()).t(AndroidSchedulers.mainThread()).e(300L, TimeUnit.MILLISECONDS).l(new SetStepFunction(this, type)).subscribe(new Observer<CSMeasureResponse>() {

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(CSMeasureResponse value) {
                if (null != listener) {
                    listener.onSuccess(10029, value.getData());
                }
            }

            @Override
            public void onError(Throwable e) {
                // The battery listener is removed and cleared on both error and completion. A
                // reply that arrives later therefore cannot reach this emitter.
                if (batteryListener != null) {
                    DraraLorManager.getInstance().removeListener(batteryListener);
                    batteryListener = null;
                }
                if (null != listener) {
                    // A CSOkHttpError keeps its own type, and anything else is reported as 1007.
                    if (e != null && e instanceof CSOkHttpError) {
                        listener.onError(10029, ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        listener.onError(10029, 1007, "停止测量失败");
                    }
                }


            }

            @Override
            public void onComplete() {
                if (batteryListener != null) {
                    DraraLorManager.getInstance().removeListener(batteryListener);
                    batteryListener = null;
                }

            }
        });

    }

}
