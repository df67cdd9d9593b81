/*
 * Pulls stored temperature records off the connected device one at a time and hands the whole set
 * to a measurement listener. pauseMeasure is the only entry point with behaviour: for a
 * sync-all-results config it starts syncTemperature, which registers a command listener with
 * DraraLorManager and sends the first KHSyncTempTimeCmd. Each command 177 reply adds a record and,
 * unless it ends the sync, triggers a follow-up command carrying that record's time, so the
 * transfer is a chain of request–reply rounds. The work runs on the io scheduler, results reach
 * the caller on the Android main thread, and the listener registered for a run is removed when the
 * run completes or fails.
 */
package com.draralor.temp.sync;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.measure.CSBaseMeasureConfig;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.kangheng.KHSyncTempTimeCmd;
import com.draralor.bean.protocol.zf1.bean.response.temp.DynamicTemperatureBean;
import com.draralor.bean.protocol.zf1.bean.response.temp.ZFTemperatureResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.three.bean.CSCalibrateInfo;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import com.draralor.measure.MeasureOperator;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class TemperatureSyncManager implements MeasureOperator {
    private static final String TAG = "a";

    protected TemperatureSyncManager() {
    }

    /**
     * Lazy holder idiom: the instance is created when InstanceHolder is first touched by this
     * call.
     */
    public static TemperatureSyncManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    protected static class InstanceHolder {
        protected static TemperatureSyncManager INSTANCE = new TemperatureSyncManager();
    }

    @Override
    public void pauseMeasure(CSBaseMeasureConfig measureConfig, CSBaseListener baseListener) {
        // A sync starts only when the config is a sync-all-results config and the listener is a
        // CSMeasureListener. Any other case, including a null config, reports error 3497 to a
        // non-null listener, and a null listener is silently ignored.
        if (measureConfig != null && measureConfig.getType() == CSBaseMeasureConfig.CS_MEASURE_TYPE_SYNC_ALL_RESULT && baseListener instanceof CSMeasureListener) {
            syncTemperature((CSMeasureListener) baseListener);
        } else {
            if (baseListener != null) {
                baseListener.onError(10035, 3497, "不能支持这种测量数据类型");
            }
        }
    }

    @Override
    public void startMeasure(final CSBaseMeasureConfig measureConfig, final CSMeasureListener measureListener) {
    }

    @Override
    public void restartMeasure(final CSBaseMeasureConfig measureConfig, final CSMeasureListener measureListener) {
    }

    @Override
    public void stopMeasure(final CSBaseMeasureConfig measureConfig, final CSBaseListener baseListener) {
    }

    @Override
    public void calibrate(CSCalibrateInfo info, CSBaseListener listener) {

    }

    /**
     * Listener currently registered with DraraLorManager for a sync run; a new run removes the
     * previous one first, so two runs never both react to command 177 replies.
     */
    protected CSCmdListener cmdListener;

    /**
     * Passed as the mode argument of every KHSyncTempTimeCmd; it is read at each send, so changing
     * it mid-run affects the follow-up commands of a run in progress.
     */
    int syncMode = 2;

    public int getSyncMode() {
        return syncMode;
    }

    public void setSyncMode(int syncMode1) {
        syncMode = syncMode1;
    }

    protected ArrayList<ZFTemperatureResponse> temperatureList = new ArrayList<>();

    protected void syncTemperature(final CSMeasureListener measureListener) {
        // The one-element array lets the anonymous observer below refer to the exact listener this
        // run created, even if another run later replaces the cmdListener field.
        final CSCmdListener[] syncListener = new CSCmdListener[1];
        Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                  @Override
                  public void subscribe(final ObservableEmitter<CSMeasureResponse> e) throws Exception {
                      // This check runs inside subscribe, so it happens on the io thread; failing
                      // here sends error 3405 with no partial data.
                      if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {//设备未连接
                          e.onError(new CSOkHttpError(3405, "请先连接设备"));
                          return;
                      }
                      if (cmdListener != null) {
                          DraraLorManager.getInstance().removeListener(cmdListener);
                      }
                      //同步体温命令
                      cmdListener = syncListener[0] = new CSCmdListener() {
                          int count = 0;
                          // Records gathered so far; they are passed with every error so the
                          // caller still receives a partial sync.
                          ArrayList<CSMeasureResponse> responses = new ArrayList<>();
                          ArrayList<DynamicTemperatureBean> temperatures = new ArrayList<>();

                          @Override
                          public void onError(int cmdId, int type, String msg) {
                              // Errors for command 177 or 33 end the run; this listener ignores
                              // errors for any other command id.
                              if (cmdId == 177 || cmdId == 33) {
                                  e.onError(new CSOkHttpError(type, msg, responses));
                              }
                          }

                          @Override
                          public void onSuccess(int cmdId, Object obj) {
                              // The flag value decides the outcome: 0 ends the sync without adding
                              // this bean, 2 adds it and ends, and any other value adds it and
                              // asks for the next record. For example, replies with flags 1, 1, 2
                              // yield three records and one final emission.
                              if (cmdId == 177) {
                                  try {
                                      count = 0;
                                      DynamicTemperatureBean temperatureBean = (DynamicTemperatureBean) obj;
                                      if (temperatureBean.getFlag() == 0) {//同步完成
                                          e.onNext(new CSMeasureResponse(CSBaseMeasureConfig.CS_MEASURE_RESULT_TYPE_DEVICE_ALL_RESULT, responses));
                                          e.onComplete();
                                      } else {
                                          responses.add(new CSMeasureResponse(CSBaseMeasureConfig.CS_MEASURE_RESULT_TYPE_SYNC_KANGHENG_TEMPERATURE_DATA, temperatureBean));
                                          if (temperatureBean.getFlag() == 2) {//同步完成
                                              e.onNext(new CSMeasureResponse(CSBaseMeasureConfig.CS_MEASURE_RESULT_TYPE_DEVICE_ALL_RESULT, responses));
                                              e.onComplete();
                                          } else {//不完停止，有修改同步时间
                                              // 设置体温数据表 同步模式
                                              KHSyncTempTimeCmd syncTempTimeCmd = new KHSyncTempTimeCmd(temperatureBean.getTime(), getSyncMode());
                                              // Requests the next record relative to the time of
                                              // the one just received, with a 5000 ms timeout.
                                              DraraLorManager.getInstance().sendCmd(syncTempTimeCmd, 5 * 1000);
                                          }
                                      }
                                  } catch (CSNoInitException e1) {
                                      // Raised by sendCmd when the SDK is not initialised; the
                                      // records collected so far travel with the error as type
                                      // 105.
                                      e.onError(new CSOkHttpError(105, "未初始化导致发送命令失败", responses));
                                  } catch (Exception e2) {
                                      // This also covers a reply object that is not a
                                      // DynamicTemperatureBean, since the cast sits inside this
                                      // try.
                                      e.onError(new CSOkHttpError(108, "接收结果数据异常", responses));
                                  }
                              }
                          }
                      };
                      // The listener is registered before the first command is sent, so the first
                      // reply cannot arrive unobserved.
                      DraraLorManager.getInstance().addListener(cmdListener);
                      // Opening command of the chain; later rounds pass a record time instead of
                      // true.
                      KHSyncTempTimeCmd syncTempTimeCmd = new KHSyncTempTimeCmd(true, getSyncMode());
                      DraraLorManager.getInstance().sendCmd(syncTempTimeCmd, 5 * 1000);
                  }
              }
        ).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CSMeasureResponse measureResponse) {
                if (measureListener != null) {
                    // A response without data is turned into an empty list, so the listener always
                    // gets a non-null result under code 10039.
                    if (measureResponse != null && measureResponse.getData() != null) {
                        measureListener.onSuccess(10039, measureResponse.getData());

                    } else {
                        measureListener.onSuccess(10039, new ArrayList<CSMeasureResponse>());
                    }

                }
            }

            @Override
            public void onError(Throwable e) {
                CSLOG.d(TAG, "同步的数据失败  " + e.toString());
                // Unregisters this run's listener; the field is cleared only while it still points
                // to that listener, so a newer run's registration is left intact.
                if (syncListener[0] != null) {
                    DraraLorManager.getInstance().removeListener(syncListener[0]);
                    if (cmdListener == syncListener[0]) {
                        cmdListener = null;
                    }
                }
                if (measureListener != null) {
                    if (e instanceof CSOkHttpError) {
                        CSOkHttpError temp = (CSOkHttpError) e;
                        // Partial records are delivered through onMeasuringValue before the error,
                        // so the caller can keep what arrived before the failure.
                        measureListener.onMeasuringValue(CSBaseMeasureConfig.CS_MEASURE_RESULT_TYPE_DEVICE_ALL_RESULT, temp.getData());
                        measureListener.onError(10039, temp.getType(), e.getMessage());
                    } else {
                        // Any throwable other than CSOkHttpError is reported with type 4100 and no
                        // partial data.
                        measureListener.onError(10039, 4100, e.getMessage());
                    }
                }
            }

            @Override
            public void onComplete() {
                CSLOG.d(TAG, "同步的数据成功  onComplete");
                // Same cleanup as onError; onNext has already delivered the full list before this
                // runs.
                if (syncListener[0] != null) {
                    DraraLorManager.getInstance().removeListener(syncListener[0]);
                    if (cmdListener == syncListener[0]) {
                        cmdListener = null;
                    }
                }
            }
        });
    }
}
