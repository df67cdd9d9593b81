package com.draralor.measure.calibrate;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFStartMeasureDynamicHrAndStepCmd;
import com.draralor.measure.MeasureOperator;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import f.a.d_2;
import f.a.e_2;
import f.a.f_2;
import f.a.h_2;
import f.a.k.b_2;

/**
 * Issues device commands and reports each outcome to a CSBaseListener: code 10027 for leaving low
 * power and 10021 for stopping a measurement.
 */
public class MeasureController implements MeasureOperator {
    static final String TAG = MeasureController.class.getSimpleName();

    protected CSCmdListener measureCmdListener;
    protected CSCmdListener calibrateListenerF;
    protected CSCmdListener stopListener;
    protected CSCmdListener stepListener;
    protected CSCmdListener calibrateListener;
    protected CSCmdListener timeoutListener;
    protected CSCmdListener bloodOxygenCmdListener;

    int measureState = 1;

    protected boolean calibrateRunning = false;
    protected boolean dynamicHrActive = false;   //是否在动态心率状态
    protected b_2 calibrateSubscription = null;

    protected long startTime = 0L;

    protected long lastStopTime = 0L;

    /**
     * 退出低功耗：发送动态心率和计步命令，命令成功即认为已退出低功耗
     */
    protected void exitLowPowerMode(final CSBaseListener listener) {
        d_2.d(new f_2<CSMeasureResponse>() {
            @Override
            public void subscribe(final e_2<CSMeasureResponse> emitter) throws Exception {


                // The connection is checked before any listener is registered, so this early error
                // leaves nothing new to unregister.
                final boolean connectState = CSConnectDeviceManager.getInstance()
                        .getConnectCSDeviceInfo().isConnectState();
                if (!connectState) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                // Drop the previous handler before replacing it, so a repeated call never leaves
                // two handlers answering the same command-20 reply.
                if (null != calibrateListenerF) {
                    DraraLorManager.getInstance().removeListener(calibrateListenerF);
                }
                CSLOG.d(TAG, "退出低功耗");
                calibrateListenerF = new CSCmdListener() {
                    @Override
                    public void onError(int cmd, int errorCode, String errorMsg) {
                        // Only replies for command 20 end the request. Replies for other commands
                        // are ignored here.
                        if (20 == cmd) {
                            emitter.onError(new CSOkHttpError(errorCode, errorMsg));
                        }
                    }

                    @Override
                    public void onSuccess(int cmd, Object data) {
                        if (20 == cmd) {
                            // A successful command-20 reply is the sign that dynamic heart rate
                            // has stopped, so the flag is cleared first.
                            dynamicHrActive = false ;
                            CSLOG.d(TAG, "停止計步和動態心率成功");
                            // The data is always an empty string. Callers receive "" through
                            // onSuccess(10027, ...).
                            emitter.onNext(new CSMeasureResponse(147, ""));
                            emitter.onComplete();

                        }
                    }
                };
                // The listener is registered before the command is sent, so even an immediate
                // reply is caught.
                DraraLorManager.getInstance().addListener(calibrateListenerF);
                DraraLorManager.getInstance().sendCmd(new ZFStartMeasureDynamicHrAndStepCmd(0, 0, 5, getSequence()), 3000L);
            }
        }).t(f.a.j.b.a_2.a()).a(new h_2<CSMeasureResponse>() {
            @Override
            public void onSubscribe(b_2 bt_2) {

            }


            @Override
            public void onNext(CSMeasureResponse csMeasureResponse) {
                if (null != listener) {
                    listener.onSuccess(10027, csMeasureResponse.getData());
                }
            }

            @Override
            public void onError(Throwable e) {
                // The handler is removed and nulled on both error and completion, so the next call
                // starts with none registered.
                if (null != calibrateListenerF) {
                    DraraLorManager.getInstance().removeListener(calibrateListenerF);
                    calibrateListenerF = null;
                }
                if (null != listener) {
                    // Errors of any other type are reported as code 1007.
                    if (null != e && e instanceof CSOkHttpError) {
                        listener.onError(10027, ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        listener.onError(10027, 1007, "停止测量失败");
                    }
                }

            }

            @Override
            public void onComplete() {
                if (null != calibrateListenerF) {
                    DraraLorManager.getInstance().removeListener(calibrateListenerF);
                    calibrateListenerF = null;
                }
            }
        });
    }

    /**
     * 停止测量 根据指定的测量类型 和 停止的原因
     */
    protected void stopMeasureByType(int type, int stopType, final CSBaseListener listener) {
        CSLOG.d(TAG, " stopMeasureByType  type=  " + type + "    stopType=" + stopType + "  ");
        d_2.d(new StopMeasureSubscriber(this, type, stopType))
                .z(f.a.q.a_2.b())
                .t(f.a.j.b.a_2.a())
                .a(new h_2<CSMeasureResponse>() {
                    @Override
                    public void onSubscribe(b_2 bt_2) {
                        calibrateSubscription = bt_2;
                    }

                    @Override
                    public void onNext(CSMeasureResponse response) {
                        // A response with null data is dropped, and the caller gets no success
                        // callback for it.
                        if (null != listener && null != response && null != response.getData()) {
                            listener.onSuccess(10021, response.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (null != listener) {
                            if (null != e && e instanceof CSOkHttpError) {
                                listener.onError(10021, ((CSOkHttpError) e).getType(), e.getMessage());
                            } else {
                                listener.onError(10021, 1007, "停止测量失败");
                            }
                        }
                        // Error and completion both remove measureCmdListener and clear
                        // calibrateRunning, so state resets however the stop ends.
                        if (null != measureCmdListener) {
                            DraraLorManager.getInstance().removeListener(measureCmdListener);
                            measureCmdListener = null;
                        }
                        calibrateRunning = false ;

                    }

                    @Override
                    public void onComplete() {
                        if (null != measureCmdListener) {
                            DraraLorManager.getInstance().removeListener(measureCmdListener);
                            measureCmdListener = null;
                        }
                        calibrateRunning  = false ;
                    }
                });

    }

}
