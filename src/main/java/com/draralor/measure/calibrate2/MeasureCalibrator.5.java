package com.draralor.measure.calibrate2;

import android.text.TextUtils;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFLowPowerCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFStartMeasureCmd;
import com.draralor.crypto.AesCipherUtils;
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

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class MeasureCalibrator
        implements MeasureOperator {
    static final String TAG;

    CSCmdListener calibrationListener;
    CSCmdListener bloodPressureListener;
    boolean syncing = false;
    CSCmdListener cmdListener11;
    CSCmdListener cmdListener15;
    CSCmdListener cmdListener12;
    private ArrayList<Integer> hrValues = new ArrayList<>();
    private ArrayList<Integer> ecgSamples = new ArrayList<>();
    private ArrayList<Integer> heartRateAbnormalStates = new ArrayList<>();
    boolean finished = false;
    CSCmdListener heartRateListener;
    CSCmdListener measureListener;
    private int retryCount = 0;
    private boolean aborted = false;
    CSCmdListener calibrateListener;
    boolean flagC = false;

    boolean isMeasuring = false;
    Disposable disposable = null;
    private void startMeasure(CSMeasureListener listener) {
        // Only one measurement chain may be live at a time. An earlier subscription is cancelled
        // first, and the new one is stored in onSubscribe.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
        Observable.create(new ObservableOnSubscribe<Integer>() {
            public void subscribe(ObservableEmitter<Integer> emitter)
                    throws Exception {
                // The retry counter restarts for every new measurement.
                MeasureCalibrator.this.retryCount = 0;
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo()
                        .isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;

                }
                int flag = 0;
                // A missing in-memory user or a pid of 0 falls back to the encrypted user record
                // in preferences. On success that record is pushed back into the account manager,
                // so the getLoginUserInfo().getPid() calls below read a non-null user. An empty
                // record, a zero pid or any parse or decrypt exception ends with 3424.
                if ((DraraLorAccountManager.getInstance().getLoginUserInfo() == null)
                        || (0L == DraraLorAccountManager.getInstance().getLoginUserInfo().getPid())) {
                    String userInfoMsg = CSPreferenceSettingUtils.getUserInfo();
                    CSLOG.d(MeasureCalibrator.TAG, "用户信息密文：" + userInfoMsg);
                    if (TextUtils.isEmpty(userInfoMsg)) {
                        flag = 1;
                    } else {
                        try {
                            CSUserInfo userInfo = CSJSONParseUtil.fromJson(AesCipherUtils.decryptAes(userInfoMsg, "LOGIN_USER_INFO"), CSUserInfo.class);
                            if ((userInfo == null) || (0L == userInfo.getPid())) {
                                flag = 1;
                            } else {
                                DraraLorAccountManager.getInstance().updateLoginUserInfoByCache(userInfo);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            flag = 1;
                        }
                    }
                    if (flag != 0) {
                        emitter.onError(new CSOkHttpError(3424, "请先登录"));
                        return;
                    }
                }
                CSMd5Utils.MD5EncodeToHexString(""
                        + DraraLorAccountManager.getInstance().getLoginUserInfo().getPid());

                CSLOG.d(MeasureCalibrator.TAG, "get co pid=" + DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + "   key=" + CSMd5Utils.MD5EncodeToHexString(""
                        + DraraLorAccountManager.getInstance().getLoginUserInfo().getPid()));

                // The calibration entry is stored per user under the MD5 hex of the pid's decimal
                // string, and it is decrypted with that plain decimal string as the key. For
                // example, pid 1024 looks up MD5("1024") and decrypts with "1024".
                String tmpCo = CSPreferenceSettingUtils.getUserCalibrateInfo(CSMd5Utils.MD5EncodeToHexString(""
                        + DraraLorAccountManager.getInstance().getLoginUserInfo().getPid()));
                if (TextUtils.isEmpty(tmpCo)) {
                    emitter.onError(new CSOkHttpError(3430, "标定值非法或者不存在"));
                    return;
                }
                // The stored value is decrypted here only to reject bad data before any device
                // command is sent. An empty result gives 3430 and a throwing decrypt gives 3495.
                // The value is read and decrypted again in a later step.
                try {
                    String decy = AesCipherUtils.decryptAes(tmpCo, ""
                            + DraraLorAccountManager.getInstance().getLoginUserInfo().getPid());

                    CSLOG.d(MeasureCalibrator.TAG, "get tmpCo=" + tmpCo + "     decy=" + decy);
                    if (TextUtils.isEmpty(decy)) {
                        emitter.onError(new CSOkHttpError(3430, "标定值非法或者不存在"));
                        return;
                    }
                } catch (Exception e) {
                    emitter.onError(new CSOkHttpError(3495, "之前缓存标定信息非法，请重新标定"));
                    return;
                }
                // The per-measurement buffers are emptied, or recreated if null, so values from a
                // previous run are never mixed in.
                if (MeasureCalibrator.this.hrValues == null) {
                    MeasureCalibrator.this.hrValues = new ArrayList<>();
                } else {
                    MeasureCalibrator.this.hrValues.clear();
                }
                if (MeasureCalibrator.this.ecgSamples == null) {
                    MeasureCalibrator.this.ecgSamples = new ArrayList<>();
                } else {
                    MeasureCalibrator.this.ecgSamples.clear();
                }
                if (MeasureCalibrator.this.heartRateAbnormalStates == null) {
                    MeasureCalibrator.this.heartRateAbnormalStates = new ArrayList<>();
                } else {
                    MeasureCalibrator.this.heartRateAbnormalStates.clear();
                }
                // The abort flag is cleared only after every precondition has passed, so a failed
                // start leaves the previous state untouched.
                MeasureCalibrator.this.aborted = false;
                // measureListener is one field shared by every step of this chain. Each step
                // removes the previous step's instance before installing its own, so late device
                // callbacks cannot reach a finished emitter.
                if (MeasureCalibrator.this.measureListener != null) {
                    DraraLorManager.getInstance().removeListener(MeasureCalibrator.this.measureListener);
                }
                MeasureCalibrator.this.flagC = false;
                emitter.onNext(Integer.valueOf(1));
                emitter.onComplete();
            }
        }).z(Schedulers.b())
                .l(new Function<Integer, ObservableSource<Integer>>() {
                    public ObservableSource<Integer> apply(Integer integer)
                            throws Exception {
                        if (MeasureCalibrator.this.measureListener != null) {
                            DraraLorManager.getInstance().removeListener(MeasureCalibrator.this.measureListener);
                        }
                        CSLOG.d(MeasureCalibrator.TAG, "首先让模块退出低功耗");
                        return Observable.create(new ObservableOnSubscribe<Integer>() {
                            public void subscribe(ObservableEmitter<Integer> emitter)
                                    throws Exception {
                                // Only command codes 114 and 226 are handled. Both success (7) and
                                // error (6) emit a value and complete, so a failed reply here
                                // never fails the chain.
                                MeasureCalibrator.this.measureListener = new CSCmdListener() {
                                    public void onError(int cmd, int errorId, String msg) {
                                        if ((114 == cmd) || (226 == cmd)) {
                                            emitter.onNext(Integer.valueOf(6));
                                            emitter.onComplete();
                                        }
                                    }

                                    public void onSuccess(int cmd, Object msg) {
                                        if ((114 == cmd) || (226 == cmd)) {
                                            emitter.onNext(Integer.valueOf(7));
                                            emitter.onComplete();
                                        }
                                    }
                                };
                                // When isMeasuring is false, nothing is sent and this step
                                // completes without emitting a value.
                                if (MeasureCalibrator.this.isMeasuring) {
                                    DraraLorManager.getInstance().addListener(MeasureCalibrator.this.measureListener);
                                    DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300L);
                                } else {
                                    emitter.onComplete();
                                }
                            }
                        });
                    }
                })

                .e(300L, TimeUnit.MILLISECONDS)

                .l(new Function<Integer, ObservableSource<String>>() {
                    public ObservableSource<String> apply(Integer integer)
                            throws Exception {
                        if (MeasureCalibrator.this.measureListener != null) {
                            DraraLorManager.getInstance().removeListener(MeasureCalibrator.this.measureListener);
                        }
                        return Observable.create(new ObservableOnSubscribe<String>() {
                            public void subscribe(ObservableEmitter<String> emitter)
                                    throws Exception {
                                // Any exception, or an empty stored value, falls through to the
                                // 3495 error below.
                                try {
                                    String tmpCo = CSPreferenceSettingUtils.getUserCalibrateInfo(CSMd5Utils.MD5EncodeToHexString(""
                                            + DraraLorAccountManager.getInstance().getLoginUserInfo().getPid()));
                                    if (!TextUtils.isEmpty(tmpCo)) {
                                        String plain = AesCipherUtils.decryptAes(tmpCo, ""
                                                + DraraLorAccountManager.getInstance().getLoginUserInfo().getPid());
                                        CSLOG.d(MeasureCalibrator.TAG, "解密co： " + plain);
                                        emitter.onNext(plain);
                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                emitter.onError(new CSOkHttpError(3495, "获取缓存用户标定信息数据失败"));
                            }
                        });
                    }
                })
                .l(new Function<String, ObservableSource<String>>() {
                    public ObservableSource<String> apply(final String plain)
                            throws Exception {
                        if (MeasureCalibrator.this.measureListener != null) {
                            DraraLorManager.getInstance().removeListener(MeasureCalibrator.this.measureListener);
                        }
                        return Observable.create(new ObservableOnSubscribe<String>() {
                            public void subscribe(final ObservableEmitter<String> emitter)
                                    throws Exception {
                                // An error for code 16 or 144 fails the chain with the device's
                                // own errorId and message. Success is accepted only for code 16,
                                // and it forwards the decrypted calibration text.
                                MeasureCalibrator.this.measureListener = new CSCmdListener() {
                                    public void onError(int cmd, int errorId, String msg) {
                                        if ((16 == cmd) || (144 == cmd)) {
                                            emitter.onError(new CSOkHttpError(errorId, msg));
                                        }
                                    }

                                    public void onSuccess(int cmd, Object msg) {
                                        if (16 == cmd) {
                                            CSLOG.d(MeasureCalibrator.TAG, "收到开启多标定测量命令");
                                            emitter.onNext(plain);
                                            emitter.onComplete();
                                        }
                                    }
                                };
                                // The listener is registered before sendCmd, so a reply that
                                // arrives immediately is still seen. Unlike the first step, it is
                                // added even when isMeasuring is false.
                                DraraLorManager.getInstance().addListener(MeasureCalibrator.this.measureListener);
                                if (MeasureCalibrator.this.isMeasuring) {
                                    CSLOG.d(MeasureCalibrator.TAG, "开始多标定测量");
                                    DraraLorManager.getInstance().sendCmd(new ZFStartMeasureCmd(4), 3000L);
                                } else {
                                    emitter.onComplete();
                                }
                            }
                        });
                    }
                })

                .l(new ListenerResetMapper(this, listener))
                .t(AndroidSchedulers.mainThread())
                .a(new Observer<CSMeasureResponse>() {
                    public void onNext(CSMeasureResponse response) {
                        // Every response is reported under the code 10008.
                        MeasureCalibrator.this.notifyMeasuringValue(listener, response, 10008);
                    }

                    // A CSOkHttpError keeps its own type code, and any other throwable is reported
                    // as 4100. A null listener is allowed, and the cleanup still runs.
                    public void onError(Throwable e) {
                        CSLOG.d(MeasureCalibrator.TAG, "测量出错了  " + e.toString());
                        MeasureCalibrator.this.isMeasuring = false;
                        if (listener != null) {
                            if ((e instanceof CSOkHttpError)) {
                                listener.onError(10008, ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                listener.onError(10008, 4100, e.getMessage());
                            }
                        }
                        // The shared listener is removed and nulled, so the next startMeasure
                        // starts with no stale registration.
                        if (MeasureCalibrator.this.measureListener != null) {
                            DraraLorManager.getInstance().removeListener(MeasureCalibrator.this.measureListener);
                            MeasureCalibrator.this.measureListener = null;
                        }
                    }

                    public void onComplete() {
                        // Completion clears the same state as an error, without notifying the
                        // listener.
                        MeasureCalibrator.this.isMeasuring = false;
                        if (MeasureCalibrator.this.measureListener != null) {
                            DraraLorManager.getInstance().removeListener(MeasureCalibrator.this.measureListener);
                            MeasureCalibrator.this.measureListener = null;
                        }
                        CSLOG.d(MeasureCalibrator.TAG, "测量结束  onComplete");
                    }

                    public void onSubscribe(Disposable disposable) {
                        // This is kept so that the next startMeasure call can dispose of this
                        // chain.
                        MeasureCalibrator.this.disposable = disposable;
                    }
                });
    }
}
