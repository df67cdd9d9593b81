package com.draralor.measure.calibrate;
import com.draralor.bean.CSNoInitException;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetDynamicHrAndStepSettingCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFSendResponseCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFGetDynamicHrAndStepDataCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFGetSyncDataStateCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFLowPowerCmd;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFDynamicHrAndStepBeanResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFDynamicHrAndStepResponse;
import com.draralor.measure.MeasureOperator;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorAccountManager;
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
 * 测量相关类
 */
public class MeasureController implements MeasureOperator {

    static final String TAG = MeasureController.class.getSimpleName();
    protected ArrayList<Integer> heartRates = new ArrayList<>();
    protected CSCmdListener calibrateListener, bloodOxygenListener, calibrateListener2,
            calibrateListener3, timeoutListener, measureCmdListener, stepListener,
            calibrateListenerP, bloodOxygenCmdListener, stopListener, calibrateListenerS,
            calibrateListenerU;
    int measureState = 1;

    /**
     * Asks the device for its dynamic heart-rate and step settings in two stages and reports the
     * outcome to the caller under code 10049. The first stage sends ZFLowPowerCmd. The second
     * stage sends ZFGetDynamicHrAndStepSettingCmd and waits for command 216.
     */
    protected void getDynamicHrSetting(final CSBaseListener listener) {
        d_2.d(new f_2<String>() {
            @Override
            public void subscribe(final f.a.e_2<String> emitter) throws Exception {
                // The field may still hold a listener from an earlier call, so it is unregistered
                // before the field is overwritten. Otherwise it would stay registered with nothing
                // left to remove it.
                if (timeoutListener != null) {
                    DraraLorManager.getInstance().removeListener(timeoutListener);
                }
                // When the device is disconnected the chain fails with 3405 before any command is
                // sent.
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                    return;
                }
                timeoutListener = new CSCmdListener() {
                    @Override
                    public void onError(int command, int errorCode, String msg) {
                        // A failed reply on 114 or 226 still moves on to the settings request, the
                        // same as a success, so a low-power failure never aborts the read.
                        if (114 == command || 226 == command) {
                            emitter.onNext("");
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onSuccess(int command, Object data) {
                        if (226 == command || 114 == command) {
                            emitter.onNext("");
                            emitter.onComplete();
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(timeoutListener);
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0, getSequence()), 300L);
            }
        }).e(30L, TimeUnit.MILLISECONDS).l(new e_2<String, g_2<CSMeasureResponse>>() {
            @Override
            public g_2<CSMeasureResponse> apply(String s) throws Exception {
                // This drops the first-stage listener before the field is reused. Otherwise a late
                // 114 or 226 reply could reach a listener whose emitter has already completed.
                if (timeoutListener != null) {
                    DraraLorManager.getInstance().removeListener(timeoutListener);
                }
                CSLOG.d(TAG, "开始获取动态心率设置");
                return d_2.d(new f_2<CSMeasureResponse>() {
                    @Override
                    public void subscribe(final f.a.e_2<CSMeasureResponse> emitter) throws Exception {
                        timeoutListener = new CSCmdListener() {
                            @Override
                            public void onError(int command, int errorCode, String msg) {
                                // Errors on 216 or 94 fail the chain, but only a successful 216
                                // completes it.
                                if (216 == command || 94 == command) {
                                    emitter.onError(new CSOkHttpError(errorCode, msg));
                                }
                            }

                            @Override
                            public void onSuccess(int command, Object data) {
                                if (216 == command) {
                                    emitter.onNext(new CSMeasureResponse(216, data));
                                    emitter.onComplete();
                                }
                            }
                        };
                        DraraLorManager.getInstance().addListener(timeoutListener);
                        DraraLorManager.getInstance().sendCmd(new ZFGetDynamicHrAndStepSettingCmd(getSequence()), 4000L);
                    }
                });
            }
        }).z(f.a.q.a_2.b()).t(f.a.j.b.a_2.a()).a(new h_2<CSMeasureResponse>() {
            @Override
            public void onSubscribe(b_2 d) {

            }

            @Override
            public void onNext(CSMeasureResponse data) {
                if (listener != null) {
                    listener.onSuccess(10049, data.getData());
                }
            }

            @Override
            public void onError(Throwable t) {
                if (listener != null) {
                    if (t instanceof CSOkHttpError) {
                        listener.onError(10049, ((CSOkHttpError) t).getType(), t.getMessage());
                    } else {
                        // Errors that are not CSOkHttpError reach the caller as 4100 with a fixed
                        // message, so the caller always gets a numeric error type.
                        listener.onError(10049, 4100, "获取失败");
                    }
                }
                // The listener is removed and the field cleared on both error and completion, so
                // it cannot fire after the caller has been told the result.
                if (timeoutListener != null) {
                    DraraLorManager.getInstance().removeListener(timeoutListener);
                    timeoutListener = null;
                }

            }

            @Override
            public void onComplete() {
                if (timeoutListener != null) {
                    DraraLorManager.getInstance().removeListener(timeoutListener);
                    timeoutListener = null;
                }

            }
        });
    }

    /**
     * Reads the stored heart-rate and step samples, which arrive as numbered packages. The caller
     * gets the merged list under code 10028.
     */
    protected void getDynamicHrAndStepData(final CSBaseListener listener) {
        d_2.d(new f_2<Integer>() {
            @Override
            public void subscribe(final f.a.e_2<Integer> emitter) throws Exception {

                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                if (bloodOxygenListener != null) {
                    DraraLorManager.getInstance().removeListener(bloodOxygenListener);
                }
                CSLOG.d(TAG, "数据库查询   退出低功耗");
                bloodOxygenListener = new CSCmdListener() {
                    boolean done = false;

                    @Override
                    public void onSuccess(int command, Object data) {
                        if (226 == command) {
                            done = true;
                            emitter.onNext(7);
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onError(int command, int errorCode, String msg) {
                        // Like the success path, an error on 114 or 226 emits a value and
                        // completes, so the data request is sent in either case. The next stage
                        // ignores the emitted 7 or 6.
                        if (114 == command || 226 == command) {
                            emitter.onNext(6);
                            emitter.onComplete();
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(bloodOxygenListener);
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0, getSequence()), 300L);
            }
        }).z(f.a.q.a_2.b()).e(300L, TimeUnit.MILLISECONDS).l(new e_2<Integer, g_2<CSMeasureResponse>>() {
            @Override
            public g_2<CSMeasureResponse> apply(Integer integer) throws Exception {
                // The first-stage listener is removed before the field is reassigned. Without
                // this, two listeners would stay registered and the first could not be reached any
                // more.
                if (bloodOxygenListener != null) {
                    DraraLorManager.getInstance().removeListener(bloodOxygenListener);
                }
                CSLOG.d(TAG, "开始获取动态心率和计步数据");
                return d_2.d(new f_2<CSMeasureResponse>() {
                    @Override
                    public void subscribe(final f.a.e_2<CSMeasureResponse> emitter) throws Exception {
                        bloodOxygenListener = new CSCmdListener() {
                            // one bit per received package, bit (packageIndex - 1)
                            private volatile int currentIndex = 0;
                            ArrayList<ZFDynamicHrAndStepBeanResponse> hrAndSteps;
                            private long time;
                            private int interval;

                            @Override
                            public void onSuccess(int command, Object data) {
                                if (150 == command) {
                                    ZFDynamicHrAndStepResponse response = (ZFDynamicHrAndStepResponse) data;
                                    int packageTotal = response.getCount();
                                    int packageIndex = response.getCurrent();
                                    // Package 1 supplies the time and interval that are later
                                    // passed to updateAllTime for every sample. Its list becomes
                                    // the base that later packages append to.
                                    if (packageIndex == 1) {
                                        time = response.getTime();
                                        interval = response.getInterval();
                                        hrAndSteps = response.getHrAndSteps();
                                    } else {
                                        // This guards the case where a later package arrives while
                                        // no list exists yet.
                                        if (hrAndSteps == null) {
                                            hrAndSteps = new ArrayList<>();
                                        }
                                        hrAndSteps.addAll(response.getHrAndSteps());
                                    }
                                    // For example, with packageTotal 3 and packages 1, 2 and 3
                                    // received, the mask is 1 + 2 + 4 = 7, so bits 0 to 2 are set.
                                    // Only indices 1 to 31 map to a distinct bit of the int.
                                    currentIndex = currentIndex + (1 << (packageIndex - 1));
                                    CSLOG.d(TAG, "currentIndex=" + currentIndex + "   packageTotal=" + packageTotal + "    packageIndex=" + packageIndex);
                                    // Completeness is checked only when the last-numbered package
                                    // arrives. Every bit from 0 to packageTotal - 1 must be set.
                                    // With total 3 and package 2 missing, the mask is 5 and the
                                    // chain fails with 3471.
                                    if (packageTotal == packageIndex) {
                                        boolean result = true;
                                        for (int i = 0; i < packageTotal; i++) {
                                            if ((currentIndex >> i & 1) != 1) {
                                                result = false;
                                            }
                                        }
                                        if (result) {
                                            // The mask is cleared so that a further transfer seen
                                            // by this listener starts from zero.
                                            currentIndex = 0;
                                            CSLOG.d(TAG, "已经获取数据完成 currentIndex = " + currentIndex);
                                            ZFDynamicHrAndStepBeanResponse.updateAllTime(hrAndSteps, time, interval);
                                            CSLOG.d(TAG, "更新时间已经完成");
                                            emitter.onNext(new CSMeasureResponse(147, hrAndSteps));
                                            emitter.onComplete();
                                        } else {
                                            emitter.onError(new CSOkHttpError(3471, "获取数据出错"));
                                        }
                                    } else {
                                        try {
                                            // Every package except the last is acknowledged with
                                            // ZFSendResponseCmd for command 150. No
                                            // acknowledgement is sent once the last package has
                                            // arrived.
                                            DraraLorManager.getInstance().sendCmdNoTimeOut(new ZFSendResponseCmd(150, 0, getSequence()));
                                        } catch (CSNoInitException e) {
                                            // If the manager is not initialised, the failure is
                                            // only printed. The chain then keeps waiting for
                                            // packages or for the 3000 passed to sendCmd.
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onError(int command, int errorCode, String msg) {
                                // An error on either 21 or 150 fails the whole transfer, and any
                                // packages already collected are dropped.
                                if (21 == command
                                        || 150 == command) {
                                    emitter.onError(new CSOkHttpError(errorCode, msg));
                                }
                            }
                        };
                        DraraLorManager.getInstance().addListener(bloodOxygenListener);
                        DraraLorManager.getInstance().sendCmd(new ZFGetDynamicHrAndStepDataCmd(getSequence()), 3000L);
                    }
                });
            }
        }).t(f.a.j.b.a_2.a()).a(new h_2<CSMeasureResponse>() {
            @Override
            public void onSubscribe(b_2 d) {

            }

            @Override
            public void onNext(CSMeasureResponse csMeasureResponse) {
                if (listener != null) {
                    if (csMeasureResponse != null && csMeasureResponse.getData() != null) {
                        listener.onSuccess(10028, csMeasureResponse.getData());
                    } else {
                        // A response without data still counts as success. The caller receives an
                        // empty list rather than null.
                        listener.onSuccess(10028, new ArrayList<ZFDynamicHrAndStepBeanResponse>());

                    }
                }
            }

            @Override
            public void onError(Throwable t) {
                CSLOG.e(TAG, "獲取动态心率和计步数据失敗  " + t.toString());
                if (bloodOxygenListener != null) {
                    DraraLorManager.getInstance().removeListener(bloodOxygenListener);
                    bloodOxygenListener = null;
                }
                if (listener != null) {
                    if (t instanceof CSOkHttpError) {
                        listener.onError(10028, ((CSOkHttpError) t).getType(), t.getMessage());
                    } else {
                        listener.onError(10028, 4100, t.getMessage());
                    }
                }
            }

            @Override
            public void onComplete() {
                CSLOG.d(TAG, "獲取动态心率和计步数据成功  onComplete");
                if (bloodOxygenListener != null) {
                    DraraLorManager.getInstance().removeListener(bloodOxygenListener);
                    bloodOxygenListener = null;
                }
            }


        });
    }


    /**
     * Asks the device for its sync-data state for the logged-in user and reports command 192's
     * data under code 10038. An error on 192 or 65 fails the request.
     */
    protected void getSyncDataCount(final CSBaseListener listener) {
        d_2.d(new f_2<CSMeasureResponse>() {
            @Override
            public void subscribe(final f.a.e_2<CSMeasureResponse> emitter) throws Exception {
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                if (calibrateListenerP != null) {
                    DraraLorManager.getInstance().removeListener(calibrateListenerP);
                }
                calibrateListenerP = new CSCmdListener() {
                    @Override
                    public void onSuccess(int command, Object data) {
                        if (command == 192) {
                            emitter.onNext(new CSMeasureResponse(192, data));
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onError(int command, int errorCode, String msg) {
                        if (command == 192
                                || command == 65) {
                            emitter.onError(new CSOkHttpError(errorCode, msg));
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(calibrateListenerP);
                // The user's pid is sent as a decimal string. This throws if no login user info is
                // available.
                DraraLorManager.getInstance().sendCmd(new ZFGetSyncDataStateCmd(DraraLorAccountManager.getInstance().
                        getLoginUserInfo().getPid() + "", 0x10, 2, getSequence()), 12000L);
            }
        }).z(f.a.q.a_2.b()).t(f.a.j.b.a_2.a()).a(new h_2<CSMeasureResponse>() {
            @Override
            public void onSubscribe(b_2 d) {

            }

            @Override
            public void onNext(CSMeasureResponse csMeasureResponse) {
                if (listener != null) {
                    if (csMeasureResponse != null && csMeasureResponse.getData() != null) {
                        listener.onSuccess(10038, csMeasureResponse.getData());
                    } else {
                        // As with 10028, missing data is reported as an empty list instead of
                        // null.
                        listener.onSuccess(10038, new ArrayList<Integer>());
                    }
                }
            }

            @Override
            public void onError(Throwable t) {
                CSLOG.d(TAG, "获取需要同步的数据数量失败  " + t.toString());
                if (calibrateListenerP != null) {
                    DraraLorManager.getInstance().removeListener(calibrateListenerP);
                    calibrateListenerP = null;
                }
                if (listener != null) {
                    if (t instanceof CSOkHttpError) {
                        listener.onError(10038, ((CSOkHttpError) t).getType(), t.getMessage());
                    } else {
                        listener.onError(10038, 4100, t.getMessage());
                    }
                }
            }

            @Override
            public void onComplete() {
                CSLOG.d(TAG, "获取需要同步的数据数量成功  onComplete");
                if (calibrateListenerP != null) {
                    DraraLorManager.getInstance().removeListener(calibrateListenerP);
                    calibrateListenerP = null;
                }
            }

        });
    }

    /**
     * Sends the same ZFLowPowerCmd first. PcoStage then receives this and the model, and the
     * caller gets the result under code 10077.
     */
    protected void getPco(int model, final CSBaseListener listener) {
        d_2.d(new f_2<Integer>() {

            @Override
            public void subscribe(final f.a.e_2<Integer> emitter) throws Exception {

                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                if (calibrateListener2 != null) {
                    DraraLorManager.getInstance().removeListener(calibrateListener2);
                }
                CSLOG.d(TAG, "退出低功耗");
                calibrateListener2 = new CSCmdListener() {
                    boolean done = false;

                    @Override
                    public void onSuccess(int command, Object data) {
                        if (226 == command) {
                            done = true;
                            // The chain continues whether command 226 succeeds (7) or an error
                            // arrives on 114 or 226 (6).
                            emitter.onNext(7);
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onError(int command, int errorCode, String msg) {
                        if (114 == command || 226 == command) {
                            emitter.onNext(6);
                            emitter.onComplete();
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(calibrateListener2);
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0, getSequence()), 300L);
            }
        }).z(f.a.q.a_2.b()).e(300L, TimeUnit.MILLISECONDS).l(new PcoStage(this, model)).t(f.a.j.b.a_2.a()).a(new h_2<CSMeasureResponse>() {

            @Override
            public void onSubscribe(b_2 d) {

            }

            @Override
            public void onNext(CSMeasureResponse csMeasureResponse) {
                if (listener != null) {
                    if (csMeasureResponse != null && csMeasureResponse.getData() != null) {
                        // Unlike the other requests, missing data is passed on to the caller as
                        // null.
                        listener.onSuccess(10077, csMeasureResponse.getData());
                    } else
                        listener.onSuccess(10077, null);
                }
            }

            @Override
            public void onError(Throwable t) {
                CSLOG.e(TAG, "获取设备PCO失敗  " + t.toString());
                // Only calibrateListener2 is cleaned up here, and this happens on both error and
                // completion.
                if (calibrateListener2 != null) {
                    DraraLorManager.getInstance().removeListener(calibrateListener2);
                    calibrateListener2 = null;
                }
                if (listener != null) {
                    if (t instanceof CSOkHttpError) {
                        listener.onError(10077, ((CSOkHttpError) t).getType(), t.getMessage());
                    } else {
                        listener.onError(10077, 4100, t.getMessage());
                    }
                }
            }

            @Override
            public void onComplete() {
                CSLOG.d(TAG, "获取设备PCO失敗  onComplete");
                if (calibrateListener2 != null) {
                    DraraLorManager.getInstance().removeListener(calibrateListener2);
                    calibrateListener2 = null;
                }
            }


        });
    }

    // writes the largest heart rate into minMax[0] and the smallest into minMax[1]
    protected void fillMinMax(int[] minMax) {
        // The array is left untouched when it is null or does not have exactly two slots, or when
        // there are no heart rates. The caller cannot tell these cases apart from the array alone.
        if (minMax == null || minMax.length != 2) {
            return;
        }
        if (heartRates == null || heartRates.size() == 0) {
            return;
        }

        // Both bounds start from the first rate. For example, rates 72, 65 and 90 give minMax =
        // {90, 65}, and a single rate fills both slots with the same value.
        int wMax = heartRates.get(0);
        int wMIn = heartRates.get(0);

        for (int i = 1; i < heartRates.size(); i++) {
            if (heartRates.get(i) > wMax) {
                wMax = heartRates.get(i);
            }
            if (heartRates.get(i) < wMIn) {
                wMIn = heartRates.get(i);
            }
        }
        minMax[0] = wMax;
        minMax[1] = wMIn;
    }


}
