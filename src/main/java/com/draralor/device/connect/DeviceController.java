/*
 * Drives a device through commands and an update server, and offers bind, reads, settings writes
 * and firmware update as callback methods. Each operation is an RxJava chain. It checks
 * CSConnectDeviceManager's connection state, often sends a ZFLowPowerCmd step and pauses 300 ms,
 * then sends one command. The reply reaches a CSCmdListener registered with DraraLorManager and
 * becomes one emission. Each operation owns one listener field, swapped before every stage and
 * removed when the chain ends. Results return on the main thread with a fixed first argument per
 * operation. Firmware update adds a server check, download, unzip and one send sub-chain per file.
 */
package com.draralor.device.connect;

import android.os.Build;
import android.text.TextUtils;

import com.draralor.R;
import com.draralor.bean.CSConstant;
import com.draralor.bean.CSNoInitException;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.device.CSDeviceSettingConfig;
import com.draralor.bean.device.CSDeviceSettingWriteSnData;
import com.draralor.bean.device.CSDeviceSyncDataConfig;
import com.draralor.bean.device.CSDeviceUpdateConfig;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFAlarmSetCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFDrugSetCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFFoundWatchSetCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetAlarmCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetDrugCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetLongSitCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetStepTargetCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetVersionCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetWorkStateCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFSendGetNotifyOnOffCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFSendNotifyContentCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFSendNotifyOnOffCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFSitTipsCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFStepTargetSetCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFSyncDateTimeCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFWeatherCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.data.NotifyOnOffCmdData;
import com.draralor.bean.protocol.zf1.bean.cmd.common.data.WeatherBean;
import com.draralor.bean.protocol.zf1.bean.cmd.license.ZFGetLicenseCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.license.ZFResetLicenseCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.license.ZFWriteLicenseCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFLowPowerCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.update.ZFR1CpressIAPOnOffCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.update.ZFSendFileStateCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.update.ZFSystemFormatCmd;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFActivateStateSNUUIDStateResponse;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFVersionResponse;
import com.draralor.bean.protocol.zf1.bean.response.license.ZFLicenseResponse;
import com.draralor.crypto.ByteArrayProcessor;
import com.draralor.crypto.HashUtils;
import com.draralor.measure.DeviceOperator;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.network.bean.CSRequest;
import com.draralor.network.bean.CSUpdateDevice;
import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.network.download.DownloadListener;
import com.draralor.network.download.DownloadTask;
import com.draralor.network.utils.CSVitaHttpHelper;
import com.draralor.sdk.CSProtocolWorkManager;
import com.draralor.sdk.DraraLorProtocolHelperFactory;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.sdk.listener.CSConnectListener;
import com.draralor.sdk.listener.CSUpdateListener;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.upgrade.state.UpgradeStateManager;
import com.draralor.utils.CSDateFormatUtil;
import com.draralor.utils.CSHex;
import com.draralor.utils.CSJSONParseUtil;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSPreferenceSettingUtils;
import com.draralor.utils.CSZipUtil;
import com.draralor.utils.file.CSFileUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Single controller behind DeviceOperator. Its CSConnectListener callbacks are empty, so
 * connection state is read from CSConnectDeviceManager instead of being tracked here. All listener
 * fields are instance state on one shared instance. Two overlapping calls of the same operation
 * therefore share one field, and the later call removes the listener registered by the earlier
 * one.
 */
public class DeviceController implements DeviceOperator, CSConnectListener
{
    /**
     * Log tag passed to every CSLOG call in this class.
     */
    static final String TAG = "a";


    /**
     * One listener field per operation. Each holds the CSCmdListener registered with
     * DraraLorManager for that operation's active stage. A stage removes the previous value before
     * installing its own, and the final observer removes and nulls it, so a finished chain leaves
     * nothing registered under that field.
     */
    public CSCmdListener syncTimeListener;
    public CSCmdListener drugAlarmListener;
    public CSCmdListener sitTipsListener;
    public CSCmdListener longSitListener;
    public CSCmdListener powerInfoListener;
    public CSCmdListener weatherListener;
    public CSCmdListener stepTargetSetListener;
    public CSCmdListener findWatchListener;
    public CSCmdListener stepTargetGetListener;
    public CSCmdListener systemResetListener;
    public CSCmdListener notifyGetListener;
    public CSCmdListener notifySetListener;
    public CSCmdListener notifyContentListener;
    public CSCmdListener versionCheckListener;
    public CSCmdListener licenseListener;
    public CSCmdListener alarmClockListener;
    /**
     * Listener for getVersion. It is package-private, unlike the public fields above, but is
     * swapped and cleared the same way.
     */
    CSCmdListener versionListener;

    /**
     * Reset to 0 in updateDevice just before the per-file send sequence is built.
     */
    protected int updateFileIndex = 0;
    /**
     * Number of files found after unzipping. It counts the collected list entries plus one each
     * for the soft and cypress files when present. A total of zero aborts the update with 3137.
     */
    protected int updateFileCount = 0;
    /**
     * Guards updateDevice against a second run and gates every device send in sendUpdateFileInfo.
     * It is set true when an update starts, false on its error or completion, and also cleared by
     * bindDevice.
     */
    protected boolean updating = false;
    /**
     * Start time of the current update. Once a run is older than 300000 ms (5 minutes), it no
     * longer blocks a new updateDevice call, even while updating is still true.
     */
    protected long updateStartTime = 0;
    /**
     * Cleared by startUpdate before each server check.
     */
    protected ArrayList<CSUpdateDevice> updateDevices = new ArrayList<>();
    /**
     * Listener for getActivateSerial; swapped between its two stages and cleared by its observer.
     */
    CSCmdListener serialListener;
    protected long lastOperateTime;

    protected long lastSendTime;
    /**
     * Shared by every file-send stage of an update. Each stage removes the previous value before
     * registering its own, which only works because files are sent strictly one after another.
     */
    protected CSCmdListener updateListener;

    protected int retryCount;

    /**
     * Protected so subclasses can override getDataSourceType and getDeviceType. Other code obtains
     * the shared instance from getInstance.
     */
    protected DeviceController() {}

    /**
     * True while a bindDevice chain is running. A second bindDevice is refused with 3421 until
     * this resets, or until 30 s have passed since lastConnectTime.
     */
    public boolean connecting = false;
    /**
     * Wall-clock time of the last accepted bindDevice call, used for the 30 s stale check.
     */
    public long   lastConnectTime = 0;

    /**
     * Holder idiom: the JVM creates instance when this nested class is first initialized, which
     * happens on the first getInstance call. Class initialization runs once, so exactly one
     * instance is ever built.
     */
    private static class SingletonHolder {
        private static DeviceController instance = new DeviceController();
    }


    /**
     * Always returns the same instance, so listener fields and update flags are shared by every
     * caller.
     */
    public static DeviceController getInstance() {
        return DeviceController.SingletonHolder.instance;
    }

    /**
     * Reads the stored serial (license) from the device with ZFGetLicenseCmd and reports it under
     * 10024. Stage one only checks the connection. After 300 ms, stage two registers
     * serialListener and sends the command with a 4000 ms wait. The first reply of type 208
     * decides the outcome.
     */
    private void getActivateSerial(final CSBaseListener listener)
    {
        Observable.create(new ObservableOnSubscribe<String>()
        {

            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception
            {
                // Drops a listener left by an earlier call before the connection check, so two
                // reads never both hear type 208.
                if(serialListener != null)
                {
                    DraraLorManager.getInstance().removeListener(serialListener);
                }

                // A disconnected device fails with 3405. Errors are not held back by delay, so the
                // observer receives this one without the 300 ms wait.
                if(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState() == false)
                {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                }
                else
                {
                    emitter.onNext("");
                    emitter.onComplete();
                }
            }
        }).delay(300, TimeUnit.MILLISECONDS).flatMap(new Function<String, ObservableSource<ZFActivateStateSNUUIDStateResponse>>()
        {
            @Override
            public ObservableSource<ZFActivateStateSNUUIDStateResponse> apply(String s) throws Exception
            {
                // Removes any listener still registered before stage two installs a fresh one
                // bound to the new emitter.
                if(serialListener != null)
                {
                    DraraLorManager.getInstance().removeListener(serialListener);
                }
                CSLOG.d(TAG, "开始获取序列号");
                return Observable.create(new ObservableOnSubscribe<ZFActivateStateSNUUIDStateResponse>()
                {
                    @Override
                    public void subscribe(ObservableEmitter<ZFActivateStateSNUUIDStateResponse> emitter) throws Exception
                    {
                        // Created inside subscribe, so each subscription gets a listener bound to
                        // its own emitter.
                        serialListener = new CSCmdListener()
                        {
                            @Override
                            public void onError(int cmdType, int errorCode, String msg)
                            {

                                // Errors of type 83 or 208 fail the chain with the reported code
                                // and message. Errors for any other cmdType are ignored.
                                if(83 == cmdType || 208 == cmdType)
                                {
                                    emitter.onError(new CSOkHttpError(errorCode, msg));
                                }
                            }

                            @Override
                            public void onSuccess(int cmdType, Object resultObject)
                            {

                                // Only a type-208 success decides the result. State 0 with a
                                // ZFLicenseResponse succeeds, and state 1 fails with 3114.
                                // Anything else fails with 3114 too, including a null or
                                // differently typed result.
                                if(208 == cmdType)
                                {
                                    if(resultObject != null && resultObject instanceof ZFLicenseResponse)
                                    {
                                        ZFLicenseResponse response = (ZFLicenseResponse)resultObject;
                                        int state = response.getState();
                                        if(state == 0)
                                        {
                                            CSLOG.d(TAG, "获取序列号成功:" + response.getLicense());
                                            ZFActivateStateSNUUIDStateResponse r1 = new ZFActivateStateSNUUIDStateResponse();
                                            r1.setLicense(response.getLicense());
                                            // Inside the state == 0 branch the condition is false,
                                            // so activeState is always set to 1 here.
                                            r1.setActiveState(response.getState() == 1 ? 0 : 1);
                                            emitter.onNext(r1);
                                            emitter.onComplete();
                                            return;
                                        }
                                        else if(1 == response.getState())
                                        {
                                            emitter.onError(new CSOkHttpError(3114, "此设备未写入过序列号"));
                                            return;
                                        }
                                    }
                                    CSLOG.d(TAG, "获取序列号失败");
                                    emitter.onError(new CSOkHttpError(3114, "获取失败"));
                                }
                            }
                        };
                        // Registered before sendCmd, so a reply that arrives quickly still finds
                        // the listener.
                        DraraLorManager.getInstance().addListener(serialListener);
                        DraraLorManager.getInstance().sendCmd(new ZFGetLicenseCmd(2), 4000);
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ZFActivateStateSNUUIDStateResponse>()
                {
                    @Override
                    public void onSubscribe(Disposable d)
                    {

                    }

                    @Override
                    public void onNext(ZFActivateStateSNUUIDStateResponse response)
                    {
                        // Success reaches the caller on the main thread with the built response. A
                        // null listener drops the result silently.
                        if(listener != null)
                        {
                            listener.onSuccess(10024, response);
                        }
                    }

                    @Override
                    public void onError(Throwable t)
                    {
                        if(listener != null)
                        {
                            // A CSOkHttpError keeps its own code and message. Any other Throwable
                            // is reported as 3114.
                            if(t instanceof CSOkHttpError)
                            {
                                listener.onError(10024, ((CSOkHttpError)t).getType(), t.getMessage());
                            }
                            else
                            {
                                listener.onError(10024, 3114, "获取失败");
                            }
                        }
                        // Error and completion both remove and null serialListener, so nothing
                        // stays registered once the chain ends.
                        if(serialListener != null)
                        {
                            DraraLorManager.getInstance().removeListener(serialListener);
                            serialListener = null;
                        }

                    }

                    @Override
                    public void onComplete()
                    {
                        if(serialListener != null)
                        {
                            DraraLorManager.getInstance().removeListener(serialListener);
                            serialListener = null;
                        }
                    }
                });

    }

    /**
     * Connects to deviceInfo in four steps. It stamps the data source, publishes the device, and
     * initializes the protocol work manager. After 200 ms it runs GetVersionMapper,
     * WorkStateMapper and a time sync in order, each waiting for the previous emission. The
     * outcome goes to listener under 10005. A call within 30 s of the last accepted one is refused
     * while connecting is still set.
     */
    @Override
    public void bindDevice(CSDeviceInfo deviceInfo, CSBaseListener listener) {
        // Any update in progress is forgotten when a new bind starts, so updateDevice can start
        // again afterwards.
        updating = false;
        //如果上次连接时间超过30秒则重置为不在连接中状态
        if (System.currentTimeMillis() - this.lastConnectTime > 30 * 1000) {
            // Example: the last accepted call was at T and a new call comes at T + 31000 ms. Since
            // 31000 > 30000, a stuck connecting flag is cleared and the bind proceeds.
            connecting = false;
        }
        if (!connecting) {
            // Recorded together with setting connecting, so the 30 s window starts with this
            // attempt.
            lastConnectTime = System.currentTimeMillis();
            connecting = true;
            // getDataSourceType is overridable, so subclasses change the source stamped here.
            deviceInfo.setDataSource(getDataSourceType());
            // Publishes deviceInfo to CSConnectDeviceManager before the chain starts, so later
            // steps and other operations see the new device.
            CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().refreshDeviceInfo(deviceInfo);
            //监测之前先进行数据初始化
            CSProtocolWorkManager.getInstance().initProtocolWorkManager(deviceInfo.getDeviceConnectType(),
                    CSConstant.PROTOCOL_TYPE_NEW_CHANG_SANG_LONG_DATA_LENGTH, deviceInfo.getDataSource());
            // subscribeOn(io) and the 200 ms delay take the whole chain off the calling thread.
            // Each flatMap runs only after the previous stage has emitted.
            Observable.just(deviceInfo).delay(200, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                .flatMap(new GetVersionMapper(this, deviceInfo))
                    .flatMap(new WorkStateMapper(this, deviceInfo))
                .flatMap(new Function<CSDeviceInfo, ObservableSource<CSDeviceInfo>>()
                {
                    @Override
                    public ObservableSource<CSDeviceInfo> apply(final CSDeviceInfo csDeviceInfo) throws Exception {
                        // A time-sync listener from an earlier bind is removed before the new one
                        // is created.
                        if(syncTimeListener != null)
                        {
                            DraraLorManager.getInstance().removeListener(syncTimeListener);
                        }
                        CSLOG.d(TAG, "开始同步时间");
                        return  Observable.create(new ObservableOnSubscribe<CSDeviceInfo>() {
                            @Override
                            public void subscribe(ObservableEmitter<CSDeviceInfo> emitter) throws Exception {
                                syncTimeListener = new CSCmdListener(){
                                    // Per-listener counter, so each bind attempt gets exactly one
                                    // resend of the time sync.
                                    int retries = 0;
                                    @Override
                                    public void onError(int cmdType, int errorCode, String msg)
                                    {
                                        // Trace: a first error 102 sets retries to 1 and resends
                                        // ZFSyncDateTimeCmd. A second 102 finds retries = 1 and
                                        // falls to the last branch, failing the bind. Error 110 is
                                        // accepted as if the sync had succeeded. Any other code
                                        // fails with that code.
                                        if(4 == cmdType)
                                        {
                                            // 首次收到102错误时重发一次同步时间
                                            if(errorCode == 102 && retries<=0 )
                                            {

                                                retries ++;
                                                // A CSNoInitException on the resend is only printed.
                                                // The chain then keeps waiting for another reply of
                                                // type 4.
                                                try {
                                                    DraraLorManager.getInstance().sendCmd(new ZFSyncDateTimeCmd(2), 4000);

                                                } catch (CSNoInitException e) {
                                                    e.printStackTrace();
                                                }


                                            }else if(errorCode == 110)
                                            {
                                                // isDisposed keeps the listener from emitting into a
                                                // chain that was cancelled or has already ended.
                                                if(!emitter.isDisposed())
                                                {
                                                    emitter.onNext(csDeviceInfo);
                                                    emitter.onComplete();
                                                }
                                            }else
                                            {
                                                // This error reaches the observer's onError, which
                                                // unbinds the device and marks it disconnected.
                                                emitter.onError(new CSOkHttpError(errorCode, msg));
                                            }
                                        }

                                    }

                                    @Override
                                    public void onSuccess(int cmdType, Object resultObject)
                                    {
                                        // A type-4 success passes the same csDeviceInfo on to the
                                        // observer unchanged.
                                        if(4 == cmdType)
                                        {
                                            CSLOG.d(TAG, "同步时间成功");
                                            if(!emitter.isDisposed())
                                            {
                                                emitter.onNext(csDeviceInfo);
                                                emitter.onComplete();
                                            }
                                        }
                                    }
                                };
                                // The resend in onError reuses this same registered listener, so
                                // its retries count carries over.
                                DraraLorManager.getInstance().addListener(syncTimeListener);
                                DraraLorManager.getInstance().sendCmd(new ZFSyncDateTimeCmd(2), 4000);
                            }
                        });
                    }
                }).delay(20,TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSDeviceInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CSDeviceInfo csDeviceInfo) {

                        CSLOG.d(TAG, "onNext  重置isConnecting");
                        // onNext, onError and onComplete each remove syncTimeListener but leave
                        // the field set. The next bind removes it once more before replacing it.
                        if(syncTimeListener != null)
                        {
                            DraraLorManager.getInstance().removeListener(syncTimeListener);

                        }
                        // Reset here and again in onError and onComplete, so a finished bind
                        // always frees the connecting guard.
                        connecting = false;
                        if (csDeviceInfo != null) {
                            //连接成功
                            csDeviceInfo.setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_CONNECTED);
                            // The license field is overwritten with the device id before the info
                            // is published.
                            csDeviceInfo.setLicense(csDeviceInfo.getDeviceId());
                            CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().refreshDeviceInfo(csDeviceInfo);
                            CSLOG.d(TAG,"连接上 onNext  "+csDeviceInfo.toString()+"  状态："+csDeviceInfo.getWorkState());
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Failure path: it frees the guard, then tears down the protocol work
                        // manager through unbindDevice. Last, it publishes the original deviceInfo
                        // as disconnected.
                        connecting = false;
                        unbindDevice(deviceInfo,null);
                        deviceInfo.setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_DISCONNECT);
                        CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().refreshDeviceInfo(deviceInfo);
                        // A CSOkHttpError keeps its code. Any other Throwable becomes 3404.
                        if(listener != null) {
                            if(t instanceof  CSOkHttpError) {
                                listener.onError(10005, ((CSOkHttpError) t).getType(), t.getMessage());
                                CSLOG.d(TAG, "  onError  重置isConnecting  " + t.getMessage());
                            } else {
                                listener.onError(10005, 3404,"连接失败");
                                CSLOG.d(TAG, "  onError  重置isConnecting  " + "连接失败");
                            }
                        }
                        if(syncTimeListener != null)
                        {
                            DraraLorManager.getInstance().removeListener(syncTimeListener);

                        }
                    }

                    @Override
                    public void onComplete() {
                        CSLOG.d(TAG, "  onComplete  重置isConnecting");
                        // Completion reports the original deviceInfo argument, not the
                        // csDeviceInfo emitted by the chain.
                        connecting = false;
                        if(listener != null) {
                            listener.onSuccess(10005, deviceInfo);
                        }
                        if(syncTimeListener != null)
                        {
                            DraraLorManager.getInstance().removeListener(syncTimeListener);

                        }
                        CSLOG.d(TAG,"onComplete");
                    }
                });
        } else {
            // Refusal path while another bind is running. Nothing is sent to the device and no
            // state changes.
            if(listener != null)
            {
                listener.onError(10005, 3421, "正在为你连接中，请不要重复尝试");
            }
        }

    }

    /**
     * Only tears down the protocol work manager. Both arguments are ignored, and bindDevice calls
     * it with a null listener when a bind fails.
     */
    @Override
    public void unbindDevice(CSDeviceInfo deviceInfo, CSBaseListener listener) {
        CSProtocolWorkManager.getInstance().onDestroy();
    }


    /**
     * Reads the long-sit setting in two stages. Stage one sends ZFLowPowerCmd(0, 2) with a 300
     * wait. Stage two, after 300 ms, sends ZFGetLongSitCmd and waits for a type-217 success. The
     * result object reaches the caller unchanged under 10051.
     */
    private void getLongSit(final CSBaseListener listener)
    {
        Observable.create(new ObservableOnSubscribe<String>()
        {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception
            {
                if(longSitListener != null)
                {
                    DraraLorManager.getInstance().removeListener(longSitListener);
                }

                // The connection check runs inside subscribe on the io thread, so it sees the
                // state at subscription time, not at call time.
                if(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState() == false)
                {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                }
                else
                {
                    // Stage-one listener. A reply of type 114 or 226 ends the stage whether it
                    // succeeds or fails, so a failed ZFLowPowerCmd does not stop the read.
                    longSitListener = new CSCmdListener()
                    {

                        @Override
                        public void onError(int cmdId, int errorCode, String msg)
                        {
                            if(114 == cmdId || 226 == cmdId)
                            {

                                emitter.onNext("");
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onSuccess(int cmdType, Object resultObject)
                        {
                            if(114 == cmdType || 226 == cmdType)
                            {

                                emitter.onNext("");
                                emitter.onComplete();
                            }
                        }
                    };
                    DraraLorManager.getInstance().addListener(longSitListener);
                    // The wait is 300 here against 4000 for the actual read, which keeps the first
                    // stage short.
                    DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0, 2), 300);
                }
            }
        }).delay(300, TimeUnit.MILLISECONDS).flatMap(new Function<String, ObservableSource<CSMeasureResponse>>()
        {
            @Override
            public ObservableSource<CSMeasureResponse> apply(String s) throws Exception
            {
                // The stage-one listener is removed before stage two puts a new one in the same
                // field.
                if(longSitListener != null)
                {
                    DraraLorManager.getInstance().removeListener(longSitListener);
                }
                CSLOG.d(TAG, "首先让模块退出低功耗");
                return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>()
                {
                    @Override
                    public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception
                    {
                        longSitListener = new CSCmdListener()
                        {
                            @Override
                            public void onError(int cmdType, int errorCode, String msg)
                            {

                                // Fails on errors of type 95 or 217. Success is recognized only
                                // for 217.
                                if(95 == cmdType || 217 == cmdType)
                                {
                                    emitter.onError(new CSOkHttpError(errorCode, msg));
                                }
                            }

                            @Override
                            public void onSuccess(int cmdType, Object resultObject)
                            {

                                if(217 == cmdType)
                                {
                                    // CSMeasureResponse carries the reply type and raw result, but
                                    // onNext forwards only getData().
                                    emitter.onNext(new CSMeasureResponse(217, resultObject));
                                    emitter.onComplete();
                                }
                            }
                        };
                        DraraLorManager.getInstance().addListener(longSitListener);
                        DraraLorManager.getInstance().sendCmd(new ZFGetLongSitCmd(2), 4000);
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>()
                {
                    @Override
                    public void onSubscribe(Disposable d)
                    {

                    }

                    @Override
                    public void onNext(CSMeasureResponse response)
                    {
                        if(listener != null)
                        {
                            // Forwards the raw result object delivered for command type 217,
                            // without conversion.
                            listener.onSuccess(10051, response.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable t)
                    {
                        if(listener != null)
                        {
                            if(t instanceof CSOkHttpError)
                            {
                                listener.onError(10051, ((CSOkHttpError)t).getType(), t.getMessage());
                            }
                            else
                            {
                                // Failures that are not CSOkHttpError become 4100.
                                listener.onError(10051, 4100, "获取失败");
                            }
                        }
                        // Both terminal paths remove and null the field, so the next call starts
                        // with nothing registered.
                        if(longSitListener != null)
                        {
                            DraraLorManager.getInstance().removeListener(longSitListener);
                            longSitListener = null;
                        }

                    }

                    @Override
                    public void onComplete()
                    {
                        if(longSitListener != null)
                        {
                            DraraLorManager.getInstance().removeListener(longSitListener);
                            longSitListener = null;
                        }
                    }
                });
    }

    /**
     * Same two-stage shape as getLongSit, with a different stage two. It sends ZFGetStepTargetCmd,
     * fails on error types 93 or 215, succeeds on type 215, and reports under 10052.
     */
    private void getStepTarget(final CSBaseListener listener)
    {
        Observable.create(new ObservableOnSubscribe<String>()
        {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception
            {
                if(stepTargetGetListener != null)
                {
                    DraraLorManager.getInstance().removeListener(stepTargetGetListener);
                }

                if(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState() == false)
                {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                }
                else
                {
                    // As in getLongSit, either outcome of type 114 or 226 moves the chain on to
                    // the real read.
                    stepTargetGetListener = new CSCmdListener()
                    {

                        @Override
                        public void onError(int cmdId, int errorCode, String msg)
                        {
                            if(114 == cmdId || 226 == cmdId)
                            {
                                emitter.onNext("");
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onSuccess(int cmdType, Object resultObject)
                        {
                            if(114 == cmdType || 226 == cmdType)
                            {
                                emitter.onNext("");
                                emitter.onComplete();
                            }
                        }
                    };
                    DraraLorManager.getInstance().addListener(stepTargetGetListener);
                    DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0, 2), 300);
                }
            }
        }).delay(300, TimeUnit.MILLISECONDS).flatMap(new Function<String, ObservableSource<CSMeasureResponse>>()
        {
            @Override
            public ObservableSource<CSMeasureResponse> apply(String s) throws Exception
            {
                if(stepTargetGetListener != null)
                {
                    DraraLorManager.getInstance().removeListener(stepTargetGetListener);
                }
                CSLOG.d(TAG, "首先让模块退出低功耗");
                return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>()
                {
                    @Override
                    public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception
                    {
                        stepTargetGetListener = new CSCmdListener()
                        {
                            @Override
                            public void onError(int cmdType, int errorCode, String msg)
                            {

                                // Errors of type 93 or 215 fail the read. Only a type-215 success
                                // completes it.
                                if(93 == cmdType || 215 == cmdType)
                                {
                                    emitter.onError(new CSOkHttpError(errorCode, msg));
                                }
                            }

                            @Override
                            public void onSuccess(int cmdType, Object resultObject)
                            {

                                if(215 == cmdType)
                                {
                                    emitter.onNext(new CSMeasureResponse(215, resultObject));
                                    emitter.onComplete();
                                }
                            }
                        };
                        DraraLorManager.getInstance().addListener(stepTargetGetListener);
                        DraraLorManager.getInstance().sendCmd(new ZFGetStepTargetCmd(2), 4000);
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>()
                {
                    @Override
                    public void onSubscribe(Disposable d)
                    {

                    }

                    @Override
                    public void onNext(CSMeasureResponse response)
                    {
                        if(listener != null)
                        {
                            // The step-target result object is passed through without conversion.
                            listener.onSuccess(10052, response.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable t)
                    {
                        if(listener != null)
                        {
                            if(t instanceof CSOkHttpError)
                            {
                                listener.onError(10052, ((CSOkHttpError)t).getType(), t.getMessage());
                            }
                            else
                            {
                                listener.onError(10052, 4100, "获取失败");
                            }
                        }
                        if(stepTargetGetListener != null)
                        {
                            DraraLorManager.getInstance().removeListener(stepTargetGetListener);
                            stepTargetGetListener = null;
                        }

                    }

                    @Override
                    public void onComplete()
                    {
                        if(stepTargetGetListener != null)
                        {
                            DraraLorManager.getInstance().removeListener(stepTargetGetListener);
                            stepTargetGetListener = null;
                        }
                    }
                });
    }

    /**
     * Reads the device work state with ZFGetWorkStateCmd and reports the type-134 result under
     * 10047. There is no low-power stage, no delay and no subscribeOn. So subscribe, the
     * connection check and sendCmd all run on the calling thread, and only the callbacks move to
     * the main thread.
     */
    private void getPowerInfo(final CSDeviceSyncDataConfig config, final CSBaseListener listener)
    {
        Observable.create(new ObservableOnSubscribe<CSMeasureResponse>()
        {
            @Override
            public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception
            {
                if(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState() == false)
                {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                }
                else
                {
                    if(powerInfoListener != null)
                    {
                        DraraLorManager.getInstance().removeListener(powerInfoListener);
                    }
                    CSLOG.d(TAG, "获取电量信息和存储空间");
                    // Errors of type 2 or 134 fail the read. Only a type-134 success completes it.
                    powerInfoListener = new CSCmdListener()
                    {
                        @Override
                        public void onError(int cmdId, int errorCode, String msg)
                        {
                            if(2 == cmdId || 134 == cmdId)
                            {
                                emitter.onError(new CSOkHttpError(errorCode, msg));
                            }
                        }

                        @Override
                        public void onSuccess(int cmdType, Object resultObject)
                        {

                            if(134 == cmdType)
                            {
                                CSLOG.d(TAG, "获取电量信息和存储空间:");
                                emitter.onNext(new CSMeasureResponse(134, resultObject));
                                emitter.onComplete();
                            }
                        }
                    };

                    // Any exception from addListener or sendCmd, such as CSNoInitException,
                    // becomes error 101.
                    try
                    {
                        DraraLorManager.getInstance().addListener(powerInfoListener);
                        DraraLorManager.getInstance().sendCmd(new ZFGetWorkStateCmd(2), 4000);

                    }
                    catch(Exception e)
                    {
                        emitter.onError(new CSOkHttpError(101, "请确认设置的参数是否合法"));
                    }


                }
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>()
                {
                    @Override
                    public void onSubscribe(Disposable d)
                    {

                    }

                    @Override
                    public void onNext(CSMeasureResponse response)
                    {
                        if(listener != null)
                        {
                            listener.onSuccess(10047, response.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable t)
                    {
                        // The listener is removed before the caller is told of the failure, so a
                        // retry from inside the callback starts clean.
                        if(powerInfoListener != null)
                        {
                            DraraLorManager.getInstance().removeListener(powerInfoListener);
                            powerInfoListener = null;
                        }
                        if(listener != null)
                        {
                            if(t != null && t instanceof CSOkHttpError)
                            {
                                listener.onError(10047, ((CSOkHttpError)t).getType(), t.getMessage());
                            }
                            else
                            {
                                // Fallback code 1007 for failures that are not CSOkHttpError.
                                listener.onError(10047, 1007, "获取电量信息失败");
                            }
                        }
                    }

                    @Override
                    public void onComplete()
                    {
                        if(powerInfoListener != null)
                        {
                            DraraLorManager.getInstance().removeListener(powerInfoListener);
                            powerInfoListener = null;
                        }
                    }
                });
    }



    /**
     * Builds a GET request against REQ_HOST1. The URL comes from the
     * cs_sdk_check_new_hardware_not_down string resource, filled with the four parameters. Returns
     * the client's observable of the raw CSBaseNetResponse, which startUpdate interprets.
     */
    private Observable<CSBaseNetResponse> checkHardwareUpdateNoDown(String dnum, String hnum, String fnum, String snum)
    {
        // Positional: the URL template receives dnum, hnum, fnum and snum in this order, so
        // reordering the array changes the request.
        String[] param = new String[]{dnum, hnum, fnum, snum};
        CSRequest.RequestBuilder request = new CSRequest.RequestBuilder()
                .setReqHost(CSRequest.REQ_HOST1)
                .setRequestType(CSRequest.REQ_GET)
                .setUrlId(R.string.cs_sdk_check_new_hardware_not_down).setUrlParams(param)
                .setIsTimeout(true);

        return DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(request);
    }

    /**
     * Factory reset in two stages: a ZFLowPowerCmd stage, a 300 ms pause, then ZFSystemFormatCmd
     * with a 3000 wait. Success on type 119 reports null under 10106. The first stage emits 6
     * after an error and 7 after a success, but stage two ignores the value.
     */
    private void restoreSystemSettings(final CSDeviceSettingConfig config, final CSBaseListener listener)
    {
        Observable.create(new ObservableOnSubscribe<Integer>()
        {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception
            {
                if(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState() == false)
                {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                }
                else
                {
                    if(systemResetListener != null)
                    {
                        DraraLorManager.getInstance().removeListener(systemResetListener);
                    }
                    CSLOG.d(TAG, "退出低功耗");
                    systemResetListener = new CSCmdListener()
                    {
                        boolean exited = false;

                        @Override
                        public void onError(int cmdId, int errorCode, String msg)
                        {
                            // As in the reads, either outcome of type 114 or 226 ends the first
                            // stage.
                            if(114 == cmdId || 226 == cmdId)
                            {
                                emitter.onNext(6);
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onSuccess(int cmdType, Object resultObject)
                        {
                            if(226 == cmdType || 114 == cmdType)
                            {
                                exited = true;
                                emitter.onNext(7);
                                emitter.onComplete();
                            }
                        }
                    };
                    DraraLorManager.getInstance().addListener(systemResetListener);
                    DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0, 2), 300);
                }
            }

        }).subscribeOn(Schedulers.io()).delay(300, TimeUnit.MILLISECONDS)
                .flatMap(new Function<Integer, ObservableSource<CSMeasureResponse>>()
                {
                    @Override
                    public ObservableSource<CSMeasureResponse> apply(Integer integer) throws Exception
                    {
                        // The first-stage listener is removed here, before the field is reassigned
                        // for the format command.
                        if(systemResetListener != null)
                        {
                            DraraLorManager.getInstance().removeListener(systemResetListener);
                        }
                        CSLOG.d(TAG, "恢复系统设置");
                        return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>()
                        {
                            @Override
                            public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception
                            {
                                systemResetListener = new CSCmdListener()
                                {
                                    @Override
                                    public void onError(int cmdType, int errorCode, String msg)
                                    {

                                        // Only type 119 ends the second stage, whether as an error
                                        // or a success.
                                        if(119 == cmdType)
                                        {
                                            emitter.onError(new CSOkHttpError(errorCode, msg));
                                        }
                                    }

                                    @Override
                                    public void onSuccess(int cmdType, Object resultObject)
                                    {

                                        if(cmdType == 119)
                                        {
                                            CSLOG.d(TAG, "恢复系统设置成功");
                                            // The emitted response carries nothing, so the caller
                                            // receives null on success.
                                            emitter.onNext(new CSMeasureResponse(0, null));
                                            emitter.onComplete();
                                        }

                                    }
                                };
                                // The format command is sent only when config is non-null. Its
                                // contents are never read.
                                if(config != null)
                                {
                                    DraraLorManager.getInstance().addListener(systemResetListener);
                                    DraraLorManager.getInstance().sendCmd(new ZFSystemFormatCmd(2), 3000);
                                }
                            }
                        });
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>()
                {
                    @Override
                    public void onSubscribe(Disposable d)
                    {

                    }

                    @Override
                    public void onNext(CSMeasureResponse response)
                    {
                        if(listener != null)
                        {
                            listener.onSuccess(10106, null);
                        }
                    }

                    @Override
                    public void onError(Throwable t)
                    {
                        if(systemResetListener != null)
                        {
                            DraraLorManager.getInstance().removeListener(systemResetListener);
                            systemResetListener = null;
                        }
                        if(listener != null)
                        {
                            if(t != null && t instanceof CSOkHttpError)
                            {
                                listener.onError(10106, ((CSOkHttpError)t).getType(), t.getMessage());
                            }
                            else
                            {
                                // Fallback 1007 for failures that are not CSOkHttpError.
                                listener.onError(10106, 1007, "恢复系统设置失败");

                            }
                        }
                    }

                    @Override
                    public void onComplete()
                    {
                        if(systemResetListener != null)
                        {
                            DraraLorManager.getInstance().removeListener(systemResetListener);
                            systemResetListener = null;
                        }
                    }
                });
    }

    /**
     * Sends ZFFoundWatchSetCmd with the Integer from config's setting data, and reports success
     * under 10045 with null data. There is no low-power stage, and like getPowerInfo it subscribes
     * on the calling thread. setDeviceSetting only calls it after checking the setting data is a
     * non-null Integer.
     */
    private void setFindWatch(final CSDeviceSettingConfig config, final CSBaseListener listener)
    {
        Observable.create(new ObservableOnSubscribe<CSMeasureResponse>()
        {
            @Override
            public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception
            {
                if(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState() == false)
                {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                }
                else
                {
                    if(findWatchListener != null)
                    {
                        DraraLorManager.getInstance().removeListener(findWatchListener);
                    }
                    CSLOG.d(TAG, "发送找手表");
                    findWatchListener = new CSCmdListener()
                    {
                        @Override
                        public void onError(int cmdType, int errorCode, String msg)
                        {

                            // Only command type 91 matters here, for both error and success.
                            if(91 == cmdType)
                            {
                                emitter.onError(new CSOkHttpError(errorCode, msg));
                            }
                        }

                        @Override
                        public void onSuccess(int cmdType, Object resultObject)
                        {

                            if(cmdType == 91)
                            {
                                CSLOG.d(TAG, "发送找手表成功");
                                emitter.onNext(new CSMeasureResponse());
                                emitter.onComplete();
                            }

                        }
                    };

                    // A failing cast or sendCmd becomes error 101. The listener already registered
                    // is removed in onError.
                    try
                    {
                        DraraLorManager.getInstance().addListener(findWatchListener);
                        DraraLorManager.getInstance().sendCmd(new ZFFoundWatchSetCmd((Integer)config.getSettingData(), 2), 4000);
                    }
                    catch(Exception e)
                    {
                        emitter.onError(new CSOkHttpError(101, "请确认设置的参数是否合法"));
                    }

                }
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>()
                {
                    @Override
                    public void onSubscribe(Disposable d)
                    {

                    }

                    @Override
                    public void onNext(CSMeasureResponse response)
                    {
                        if(listener != null)
                        {
                            // Success carries null. The device reply is not forwarded to the
                            // caller.
                            listener.onSuccess(10045, null);
                        }
                    }

                    @Override
                    public void onError(Throwable t)
                    {
                        if(findWatchListener != null)
                        {
                            DraraLorManager.getInstance().removeListener(findWatchListener);
                            findWatchListener = null;
                        }
                        if(listener != null)
                        {
                            if(t != null && t instanceof CSOkHttpError)
                            {
                                listener.onError(10045, ((CSOkHttpError)t).getType(), t.getMessage());
                            }
                            else
                            {
                                listener.onError(10045, 1007, "发送天气失败");
                            }
                        }
                    }

                    @Override
                    public void onComplete()
                    {
                        if(findWatchListener != null)
                        {
                            DraraLorManager.getInstance().removeListener(findWatchListener);
                            findWatchListener = null;
                        }
                    }
                });
    }

    /**
     * Reads either the alarm list or the drug reminder list, chosen by alarmType, after the usual
     * ZFLowPowerCmd stage and 300 ms pause. Replies of type 213 or 214 are forwarded as the raw
     * result under 10048. Errors of types 213, 214, 90 or 92 fail the read.
     */
    private void getDrugAlarm(final int alarmType, final CSBaseListener listener)
    {
        Observable.create(new ObservableOnSubscribe<String>()
        {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception
            {
                if(drugAlarmListener != null)
                {
                    DraraLorManager.getInstance().removeListener(drugAlarmListener);
                }

                if(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState() == false)
                {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                }
                else
                {
                    drugAlarmListener = new CSCmdListener()
                    {

                        @Override
                        public void onError(int cmdId, int errorCode, String msg)
                        {
                            // Either outcome of type 114 or 226 ends the first stage, so the read
                            // runs even when that step fails.
                            if(114 == cmdId || 226 == cmdId)
                            {
                                emitter.onNext("");
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onSuccess(int cmdType, Object resultObject)
                        {

                            if(226 == cmdType || 114 == cmdType)
                            {
                                emitter.onNext("");
                                emitter.onComplete();
                            }
                        }
                    };
                    DraraLorManager.getInstance().addListener(drugAlarmListener);
                    DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0, 2), 300);
                }
            }
        }).delay(300, TimeUnit.MILLISECONDS).flatMap(new Function<String, ObservableSource<CSMeasureResponse>>()
        {
            @Override
            public ObservableSource<CSMeasureResponse> apply(String s) throws Exception
            {

                if(drugAlarmListener != null)
                {
                    DraraLorManager.getInstance().removeListener(drugAlarmListener);
                }
                CSLOG.d(TAG, "首先让模块退出低功耗");
                return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>()
                {
                    @Override
                    public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception
                    {
                        drugAlarmListener = new CSCmdListener()
                        {
                            @Override
                            public void onError(int cmdType, int errorCode, String msg)
                            {

                                // Four types are watched for errors because either list command
                                // may be the one in flight.
                                if(213 == cmdType || 214 == cmdType
                                        || 90 == cmdType || 92 == cmdType)
                                {
                                    emitter.onError(new CSOkHttpError(errorCode, msg));
                                }
                            }

                            @Override
                            public void onSuccess(int cmdType, Object resultObject)
                            {

                                // 213 and 214 are handled the same way, so whichever of the two
                                // replies arrives first ends the stage.
                                if(213 == cmdType)
                                {
                                    emitter.onNext(new CSMeasureResponse(213, resultObject));
                                    emitter.onComplete();
                                }
                                else if(214 == cmdType)
                                {
                                    emitter.onNext(new CSMeasureResponse(214, resultObject));
                                    emitter.onComplete();
                                }
                            }
                        };

                        DraraLorManager.getInstance().addListener(drugAlarmListener);
                        // alarmType 1 or 3 selects ZFGetAlarmCmd. Any other value, such as 2,
                        // selects ZFGetDrugCmd.
                        if(1 == alarmType || 3 == alarmType)
                        {
                            DraraLorManager.getInstance().sendCmd(new ZFGetAlarmCmd(2), 4000);
                        }
                        else
                        {
                            DraraLorManager.getInstance().sendCmd(new ZFGetDrugCmd(2), 4000);
                        }


                    }
                });

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>()
                {
                    @Override
                    public void onSubscribe(Disposable d)
                    {

                    }

                    @Override
                    public void onNext(CSMeasureResponse response)
                    {

                        if(listener != null)
                        {
                            // Only getData() is forwarded, so the caller gets the bare result
                            // object without the reply type.
                            listener.onSuccess(10048, response.getData());
                        }

                    }

                    @Override
                    public void onError(Throwable t)
                    {
                        if(listener != null)
                        {
                            if(t instanceof CSOkHttpError)
                            {
                                listener.onError(10048, ((CSOkHttpError)t).getType(), t.getMessage());
                            }
                            else
                            {
                                listener.onError(10048, 4100, "获取失败");
                            }
                        }
                        if(drugAlarmListener != null)
                        {
                            DraraLorManager.getInstance().removeListener(drugAlarmListener);
                            drugAlarmListener = null;
                        }

                    }

                    @Override
                    public void onComplete()
                    {
                        if(drugAlarmListener != null)
                        {
                            DraraLorManager.getInstance().removeListener(drugAlarmListener);
                            drugAlarmListener = null;
                        }
                    }
                });
    }


    /**
     * Dispatches a read by syncDataConfig.getType(). Supported types start their chain and return.
     * A null config, an unmatched type, or bad data in a casting branch falls through to error
     * 3498 under 10036. The first group of types returns without any callback.
     */
    @Override
    public void syncData(CSDeviceSyncDataConfig syncDataConfig, CSBaseListener listener) {
        if (syncDataConfig != null) {
            switch (syncDataConfig.getType()) {
                // These types are written through setDeviceSetting. Here they return at once and
                // the listener is never called.
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_ALARM:
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_DRUG_INFO:
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_WEATHER:
                    return;

                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_ALARM_INFO: {
                    try {
                        // The cast unboxes getData() as an Integer. Null or another type throws,
                        // is caught, and ends in the 3498 error below. Errors inside the started
                        // chain are asynchronous and never reach this catch.
                        this.getDrugAlarm((int) syncDataConfig.getData(), listener);
                        return;
                    } catch (Exception e) {
                        // 参数有误时按不支持的类型回调
                    }
                    break;
                }

                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_SEDENTARY: {
                    try {
                        // getLongSit only builds and subscribes a chain, so this catch sees only
                        // exceptions thrown while building it.
                        this.getLongSit(listener);
                        return;
                    } catch (Exception e) {
                        // 出错时按不支持的类型回调
                    }
                    break;
                }

                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_STEP_TARGET: {
                    // The step-target read takes no data, so there is nothing to validate before
                    // it starts.
                    this.getStepTarget(listener);
                    return;
                }
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_BATTERY_INFO: {
                    this.getPowerInfo(syncDataConfig, listener);
                    return;
                }
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_MSG_NOTIFY_SETTING: {
                    try {
                        // Same cast rule as ALARM_INFO. An Integer, such as -1 for all switches or
                        // a single switch type, is passed on. Anything else ends in 3498.
                        this.getNotifyOnOff((int) syncDataConfig.getData(), listener);
                        return;
                    } catch (Exception e) {
                        // 参数有误时按不支持的类型回调
                    }
                    break;
                }

                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_VERSION_INFO: {
                    this.getVersion(listener);
                    return;
                }
                // Literal type 12901 reads the device serial. The same literal in setDeviceSetting
                // writes it.
                case 12901: {
                    this.getActivateSerial(listener);
                    return;
                }
                // Goes to onReservedSetting, which does nothing, so this type produces no callback
                // at all.
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_DEVICE_INFO: {
                    this.onReservedSetting(listener);
                    return;
                }
            }
        }

        // Reached by a null config, an unmatched type, or a break from a failed cast.
        if(listener != null)
        {
            listener.onError(10036, 3498, "不能支持这种设备数据类型");
        }
    }

    private void onReservedSetting(CSBaseListener listener) {
    }

    /**
     * Feeds received bytes to the protocol helper for
     * PROTOCOL_TYPE_NEW_CHANG_SANG_LONG_DATA_LENGTH. That is the same protocol type bindDevice
     * passes to initProtocolWorkManager. The helper also gets that manager's event bus.
     */
    @Override
    public void parseData(byte[] data, int size, String macAddress) {

        DraraLorProtocolHelperFactory.getProtocolHelper(CSConstant.PROTOCOL_TYPE_NEW_CHANG_SANG_LONG_DATA_LENGTH)
                .handleData(data, size, macAddress, CSProtocolWorkManager.getInstance().getmEventBus());
    }

    /**
     * 获取数据来源
     */
    protected int getDataSourceType() {
        // bindDevice stamps this value onto deviceInfo before initializing the protocol work
        // manager. Subclasses override it.
        return CSDeviceInfo.DEVICE_SOURCE_KANGHENG_CLAMP;
    }


    /**
     * 获取设备类型
     */
    protected int getDeviceType() {
        // Turned into text and sent as dnum in both update-check requests. Subclasses override it.
        return 20;
    }

    /**
     * Despite its name, it only asks the server whether newer firmware exists. It gets the
     * firmware version, asking the device when updateConfig has none, then derives fnum and hnum.
     * It requires a license and calls checkHardwareUpdateNoDown. The parsed CSUpdateDevice's fnum
     * goes to listener under 10015, and nothing is downloaded.
     */
    @Override
    public void startUpdate(

            CSDeviceUpdateConfig updateConfig, CSBaseListener listener) {
        Observable.just(updateConfig).subscribeOn(Schedulers.io()).flatMap(new Function<CSDeviceUpdateConfig, ObservableSource<CSDeviceUpdateConfig>>()
        {
            @Override
            public ObservableSource<CSDeviceUpdateConfig> apply(final CSDeviceUpdateConfig updateConfig) throws Exception {
                // An earlier check's listener is removed and nulled before a new version query can
                // register one.
                if (versionCheckListener != null) {
                    DraraLorManager.getInstance().removeListener(versionCheckListener);
                    versionCheckListener = null;
                }
                return Observable.create(new ObservableOnSubscribe<CSDeviceUpdateConfig>() {
                    @Override
                    public void subscribe(ObservableEmitter<CSDeviceUpdateConfig> emitter) throws Exception {
                        try {
                            // An empty version triggers a device query. A non-empty one passes the
                            // config straight on without contacting the device.
                            if (TextUtils.isEmpty(updateConfig.getVersion())) {
                                versionCheckListener = new CSCmdListener() {
                                    @Override
                                    public void onError(int cmdType, int errorCode, String msg) {
                                        // Errors of type 3 or 133 fail the check. A success is
                                        // read only from type 133.
                                        if (3 == cmdType
                                                || 133 == cmdType) {
                                            emitter.onError(new CSOkHttpError(errorCode, msg));
                                        }
                                    }

                                    @Override
                                    public void onSuccess(int cmdType, Object resultObject) {

                                        if (133 == cmdType) {
                                            if (resultObject != null && resultObject instanceof ZFVersionResponse) {
                                                ZFVersionResponse response = (ZFVersionResponse) resultObject;
                                                // The version is stored on the shared device info as
                                                // well as on updateConfig. The next stage reads the
                                                // shared copy.
                                                CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setVersion(response.getFormatVersion());
                                                CSLOG.d(TAG, "获取版本号成功:" + response.getFormatVersion());
                                                updateConfig.setVersion(response.getFormatVersion());
                                                emitter.onNext(updateConfig);
                                                emitter.onComplete();
                                                return;
                                            }
                                            CSLOG.d(TAG, "获取版本号失败");
                                            // A type-133 success without a ZFVersionResponse fails
                                            // with 3115.
                                            emitter.onError(new CSOkHttpError(3115, "获取失败"));
                                        }
                                    }
                                };
                                DraraLorManager.getInstance().addListener(versionCheckListener);
                                DraraLorManager.getInstance().sendCmd(new ZFGetVersionCmd(2), 4000);
                            } else {
                                emitter.onNext(updateConfig);
                                emitter.onComplete();
                            }
                        } catch (Exception e) {
                            // Any exception in subscribe becomes 3138, including a null
                            // updateConfig or a failed sendCmd. Observable.create routes the
                            // thrown error to onError.
                            throw new CSOkHttpError(3138, "软件版本号非法");
                        }
                    }
                });
            }
        }).flatMap(new Function<CSDeviceUpdateConfig, ObservableSource<CSBaseNetResponse>>()
        {
            @Override
            public ObservableSource<CSBaseNetResponse> apply(CSDeviceUpdateConfig updateConfig) throws Exception
            {
                // versionCheckListener is cleared as soon as a version is known, and again by the
                // observer.
                if(versionCheckListener != null)
                {
                    DraraLorManager.getInstance().removeListener(versionCheckListener);

                    versionCheckListener = null;
                }
                if(updateConfig == null)
                    throw new CSOkHttpError(3138, "软件版本号非法");
                String fnum = "";
                String hnum = "";
                try
                {
                    // fnum and hnum come from the shared device info's version, not from
                    // updateConfig.getVersion(). Trace for a version of the form a.b.c.d@x@y: vs
                    // holds three parts and sv holds a, b, c, d. vnum = c * 16 + d, fnum =
                    // a.b.vnum, and hnum = y. With c = 3 and d = 4, vnum is 52.
                    String[] vs = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getVersion().split("@");
                    String[] sv = vs[0].split("\\.");

                    int vnum = Integer.parseInt(sv[2]);


                    // A fourth dotted part is folded in with the third as third * 16 + fourth.
                    // With only three parts, the third is used as is.
                    if(sv.length > 3)
                    {
                        vnum = Integer.parseInt(sv[2]) * 16 + Integer.parseInt(sv[3]);
                    }
                        fnum = sv[0] + "." + sv[1] + "." + vnum ;

                    // Fewer than three @-parts, fewer than three dotted parts, or non-numeric
                    // parts throw and become 3138.
                    hnum = vs[2];
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    throw new CSOkHttpError(3138, "固件版本不对");
                }

                // A null, empty or whitespace-only license fails with 3128 before any request is
                // made.
                if(TextUtils.isEmpty(updateConfig.getLicense()) || TextUtils.isEmpty(updateConfig.getLicense().trim()))
                {
                    throw new CSOkHttpError(3128, "序列号不能为空");
                }

                updateDevices.clear();
                // dnum is getDeviceType() as text, and snum is the license from updateConfig.
                return checkHardwareUpdateNoDown(getDeviceType() + "", hnum, fnum, updateConfig.getLicense());
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CSBaseNetResponse>()
        {
            @Override
            public void onSubscribe(Disposable d)
            {

            }

            @Override
            public void onNext(CSBaseNetResponse netResponse)
            {
                // The version listener is cleared again on arrival of the server answer, whichever
                // path produced the version.
                if (versionCheckListener != null) {
                    DraraLorManager.getInstance().removeListener(versionCheckListener);

                    versionCheckListener = null;
                }
                // Success needs a listener, a response and non-null data. The data's string form
                // is parsed as CSUpdateDevice, and only its fnum is reported.
                if(listener != null && netResponse != null && netResponse.getData() != null)
                {
                    try
                    {
                        final CSUpdateDevice ress = CSJSONParseUtil.fromJson(netResponse.getData().toString(), CSUpdateDevice.class);
                        listener.onSuccess(10015, ress.getFnum());
                        return;
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                        onError(new CSOkHttpError(1006, "服务器返回数据出错"));
                    }
                }

                if(netResponse != null)
                {
                    // Server code 103 maps to 3131. Any other code c maps to 2000 + c, so 5
                    // becomes 2005. The code is appended to the message in brackets.
                    if(netResponse.getCode() == 103)
                    {

                        onError(new CSOkHttpError(3131, netResponse.getMsg() + "[" + netResponse.getCode() + "]"));
                    }
                    else
                    {
                        onError(new CSOkHttpError(2000 + netResponse.getCode(), netResponse.getMsg() + "[" + netResponse.getCode() + "]"));
                    }
                }
                else
                {
                    // A null response is reported as 4100.
                    onError(new CSOkHttpError(4100, "检测升级失败[1]"));
                }
            }

            @Override
            public void onError(Throwable t)
            {
                if (versionCheckListener != null) {
                    DraraLorManager.getInstance().removeListener(versionCheckListener);
                    versionCheckListener = null;
                }
                CSLOG.d(TAG, "出错了  " + t.toString());
                if(listener != null)
                {
                    if(t instanceof CSOkHttpError)
                    {
                        // convertErrorType returns its argument, so the CSOkHttpError type reaches
                        // the caller as is.
                        int errorType = convertErrorType(((CSOkHttpError)t).getType());
                        listener.onError(10015, errorType, t.getMessage());
                    }
                    else
                    {
                        // Failures that are not CSOkHttpError use 4100 with the Throwable's own
                        // message.
                        listener.onError(10015, 4100, t.getMessage());
                    }
                }

            }

            @Override
            public void onComplete()
            {
                CSLOG.d(TAG, "结束  onComplete");
            }
        });

    }

    /**
     * Identity mapping. startUpdate sends every CSOkHttpError code through it before reporting.
     */
    private int convertErrorType(int type)
    {
        return type;
    }

    /**
     * Runs a full firmware update. Steps: connection and free-space checks, FetchVersionMapper, a
     * server request for update info, download, unzip, one send sub-chain per file in a fixed
     * order, then FinishUpdateMapper. Progress goes to listener.onUpdating through
     * notifyUpdateProgress. The final result is reported under 10016.
     */
    @Override
    public void updateDevice(CSDeviceUpdateConfig updateConfig, CSUpdateListener listener)
    {
        // Refuses with 3127 while updating is true and the run started at most 300000 ms ago. A
        // run started 200 s ago blocks the call, while one started 301 s ago does not.
        if(updating && System.currentTimeMillis() - updateStartTime <= 5 * 60 * 1000)
        {
            if(listener != null)
            {
                listener.onError(10016, 3127, "正在升级中，请等待完成再重新开始");
            }
        }
        else
        {
            // The flag and start time are set before the chain runs, so a call that arrives during
            // the checks is already refused.
            updating = true;
            updateStartTime = System.currentTimeMillis();
            Observable.create(new ObservableOnSubscribe<Integer>()
            {
                @Override
                public void subscribe(ObservableEmitter<Integer> emitter) throws Exception
                {
                    // A disconnected device ends the run with 3405, and onError clears updating
                    // again.
                    if(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState() == false)
                    {
                        emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                        return;
                    }
                    // The space check fails the run with 3491 before any network or device
                    // traffic.
                    if(!CSFileUtils.getSdcardUsableSpaceIsEnoughSize(15))
                    {
                        emitter.onError(new CSOkHttpError(3491, "空间不足以升级，请确认后再试"));
                        return;
                    }
                    // The emitted 7 only triggers the next stage.
                    emitter.onNext(7);
                    emitter.onComplete();
                }
            }).subscribeOn(Schedulers.io()).delay(300, TimeUnit.MILLISECONDS)
                    .flatMap(new FetchVersionMapper(this, listener))
                    .flatMap(new Function<Integer, ObservableSource<CSUpdateDevice>>()
                    {
                        @Override
                        public ObservableSource<CSUpdateDevice> apply(Integer integer) throws Exception
                        {
                            CSLOG.d(TAG, "准备检测是否有新版本：");
                            // Reports progress for the server-check step before the version is
                            // parsed.
                            notifyUpdateProgress(listener, new CSUpdateProcessBean(7, 100, "检测是否有新版本", 0, null));
                            String fnum;
                            String hnum;
                            try
                            {
                                // Same version parsing as startUpdate: a.b.c.d@x@y yields fnum
                                // a.b.(c*16+d) and hnum y. Malformed versions fail with 3138.
                                String[] vs = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getVersion().split("@");
                                String[] sv = vs[0].split("\\.");

                                int vnum = Integer.parseInt(sv[2]);

                                if(sv.length > 3)
                                {
                                    vnum = Integer.parseInt(sv[2]) * 16 + Integer.parseInt(sv[3]);
                                }
                                fnum = sv[0] + "." + sv[1] + "." + vnum;

                                hnum = vs[2];
                            }
                            catch(Exception e)
                            {
                                e.printStackTrace();
                                throw new CSOkHttpError(3138, "固件版本不对");
                            }
                            // Unlike startUpdate, snum here is the connected device's id, not a
                            // license taken from a config.
                            return requestUpdateInfo(getDeviceType() + "", hnum, fnum,
                                    CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId());
                        }
                    }).flatMap(new Function<CSUpdateDevice, ObservableSource<CSUpdateDevice>>()
                    {
                        @Override
                        public ObservableSource<CSUpdateDevice> apply(CSUpdateDevice device) throws Exception
                        {
                            CSLOG.d(TAG, "准备下载固件中 ");
                            notifyUpdateProgress(listener, new CSUpdateProcessBean(15, 100, ". 下载固件中", 1, null));
                            // Continues only once the firmware file is on disk and its MD5
                            // matches. The emitted device carries the local path in realFilePath.
                            return downloadFirmware(device);
                        }
                    }).delay(300, TimeUnit.MILLISECONDS).flatMap(new Function<CSUpdateDevice, ObservableSource<CSUpdateProcessBean>>()
                    {
                        @Override
                        public ObservableSource<CSUpdateProcessBean> apply(CSUpdateDevice device) throws Exception
                        {
                            // Clears any file-send listener from an earlier run before files are
                            // sent.
                            if(updateListener != null)
                            {
                                DraraLorManager.getInstance().removeListener(updateListener);
                            }
                            notifyUpdateProgress(listener, new CSUpdateProcessBean(25, 100, "准备烧录", 1, null));
                            CSLOG.d(TAG, "开始读取有哪些文件  path:" + device.getRealFilePath());
                            // Without a local path there is nothing to unzip, so the run fails
                            // with 3137.
                            if(TextUtils.isEmpty(device.getRealFilePath()))
                            {
                                throw new CSOkHttpError(3137, "更新文件不存在");
                            }
                            // Unzips into an unzip folder beside the downloaded file: a path
                            // ending in update/2/<fnum> unzips into update/2/unzip/. The old
                            // folder is deleted first so stale files are never sent.
                            String unzipDir = device.getRealFilePath().substring(0, device.getRealFilePath().lastIndexOf("/")) + "/unzip/";
                            CSFileUtils.delete(unzipDir);
                            CSZipUtil.unzip(device.getRealFilePath(), unzipDir);
                            // Only directories at the top level of the archive are examined.
                            // Top-level files are skipped.
                            File[] files = new File(unzipDir).listFiles();
                            ArrayList<CSUpdateDevice> list = new ArrayList<>();
                            CSUpdateDevice cypressDevice = null;
                            CSUpdateDevice softDevice = null;
                            for(File file : files)
                            {
                                if(file.isDirectory())
                                {
                                    // Each top-level folder name, matched case-insensitively, sets
                                    // the first two CSUpdateDevice constructor values. res gives 4
                                    // and 0 for every file. soft gives 2 and 0 for its first
                                    // listed file only. softSpart gives 2 and 1 for every file.
                                    // cypress gives 6 and 0 for its first file. watch gives 5 and
                                    // 0 for every file.
                                    if(file.getName().equalsIgnoreCase("res"))
                                    {
                                        for(File child : file.listFiles())
                                        {
                                            list.add(new CSUpdateDevice(4, 0, device.getDnum(), device.getHnum(), device.getFnum(),
                                                    CSFileUtils.getFileMD5ByPath(child.getAbsolutePath()), child.getName(),
                                                    device.getDivisor(), device.getUpdatets(), child.getPath()));
                                        }
                                    }
                                    else if(file.getName().equalsIgnoreCase("soft"))
                                    {
                                        // Only children[0] is used. With several files, which one
                                        // comes first depends on listFiles order, and File does
                                        // not guarantee that order.
                                        File[] children = file.listFiles();
                                        if(children != null && children.length >= 1)
                                        {
                                            softDevice = new CSUpdateDevice(2, 0, device.getDnum(), device.getHnum(), device.getFnum(),
                                                    CSFileUtils.getFileMD5ByPath(children[0].getAbsolutePath()), children[0].getName(),
                                                    device.getDivisor(), device.getUpdatets(), children[0].getPath());
                                        }
                                    }
                                    else if(file.getName().equalsIgnoreCase("softSpart"))
                                    {
                                        for(File child : file.listFiles())
                                        {
                                            list.add(new CSUpdateDevice(2, 1, device.getDnum(), device.getHnum(), device.getFnum(),
                                                    CSFileUtils.getFileMD5ByPath(child.getAbsolutePath()), child.getName(),
                                                    device.getDivisor(), device.getUpdatets(), child.getPath()));
                                        }
                                    }
                                    else if(file.getName().equalsIgnoreCase("cypress"))
                                    {
                                        File[] children = file.listFiles();
                                        if(children != null && children.length >= 1)
                                        {
                                            cypressDevice = new CSUpdateDevice(6, 0, device.getDnum(), device.getHnum(), device.getFnum(),
                                                    CSFileUtils.getFileMD5ByPath(children[0].getAbsolutePath()), children[0].getName(),
                                                    device.getDivisor(), device.getUpdatets(), children[0].getPath());
                                        }
                                    }
                                    else if(file.getName().equalsIgnoreCase("watch"))
                                    {
                                        for(File child : file.listFiles())
                                        {
                                            list.add(new CSUpdateDevice(5, 0, device.getDnum(), device.getHnum(), device.getFnum(),
                                                    CSFileUtils.getFileMD5ByPath(child.getAbsolutePath()), child.getName(),
                                                    device.getDivisor(), device.getUpdatets(), child.getPath()));
                                        }
                                    }
                                }
                            }
                            // Example: res with 2 files, watch with 1, plus soft and cypress
                            // present. The list size is 3, so updateFileCount becomes 5.
                            updateFileCount = list.size();
                            if(cypressDevice != null)
                            {
                                updateFileCount++;
                            }
                            if(softDevice != null)
                            {
                                updateFileCount++;
                            }
                            int count = updateFileCount;
                            // An archive with none of the known folders, or only empty ones, fails
                            // with 3137.
                            if(count == 0)
                            {
                                throw new CSOkHttpError(3137, "下载下来文件结构不对");
                            }
                            updateFileIndex = 0;
                            // The send order is fixed: soft first, then the list entries in
                            // collection order, then cypress last.
                            Observable[] sources = new Observable[count];
                            int idx = 0;
                            if(softDevice != null)
                            {
                                sources[idx++] = sendUpdateFileInfo(softDevice, listener);
                            }
                            for(CSUpdateDevice ud : list)
                            {
                                sources[idx++] = sendUpdateFileInfo(ud, listener);
                            }
                            if(cypressDevice != null)
                            {
                                sources[idx++] = sendUpdateFileInfo(cypressDevice, listener);
                            }
                            // concatArray subscribes each file's sub-chain only after the previous
                            // one completes. That is what lets all of them share the single
                            // updateListener field.
                            return Observable.concatArray(sources);
                        }
                    }).flatMap(new FinishUpdateMapper(this, listener)).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<CSMeasureResponse>()
                    {
                        @Override
                        public void onSubscribe(Disposable d)
                        {

                        }

                        @Override
                        public void onNext(CSMeasureResponse response)
                        {
                            // Success and failure both reset the upgrade state to 0.
                            UpgradeStateManager.getInstance().setState(0);
                            if(listener != null)
                            {
                                listener.onSuccess(10016, "升级成功");
                                // The stored license is overwritten with an empty string, but only
                                // when a listener was given.
                                CSPreferenceSettingUtils.putLicense("");
                            }
                        }

                        @Override
                        public void onError(Throwable t)
                        {
                            CSLOG.e(TAG, "升级出错了  " + t.toString());
                            UpgradeStateManager.getInstance().setState(0);
                            // updating is cleared on error and on completion, not in onNext. A
                            // successful run frees the guard when completion follows.
                            updating = false;
                            if(updateListener != null)
                            {
                                DraraLorManager.getInstance().removeListener(updateListener);
                                updateListener = null;
                            }
                            if(listener != null)
                            {
                                if(t instanceof CSOkHttpError)
                                {
                                    listener.onError(10016, ((CSOkHttpError)t).getType(), t.getMessage());
                                }
                                else
                                {
                                    listener.onError(10016, 4100, t.getMessage());
                                }
                            }
                        }

                        @Override
                        public void onComplete()
                        {
                            CSLOG.d(TAG, "升级结束  onComplete");
                            UpgradeStateManager.getInstance().setState(0);
                            updating = false;
                            if(updateListener != null)
                            {
                                DraraLorManager.getInstance().removeListener(updateListener);
                                updateListener = null;
                            }
                        }
                    });
        }
    }

    /**
     * POSTs the version details to cs_sdk_check_new_hardware and turns the answer into one
     * CSUpdateDevice. Any response with data counts as success, with isNew set only when the
     * server code is 0. A response without data becomes a mapped error.
     */
    protected Observable<CSUpdateDevice> requestUpdateInfo(String dtype, String hnum, String fnum, String snum)
    {
        Map<String, String> map = new HashMap<>();
        map.put("dnum", "" + dtype);
        map.put("hnum", hnum);
        map.put("fnum", fnum);
        map.put("snum", snum);
        // ispart is always sent as 1 from this method.
        map.put("ispart", "1");

        CSRequest.RequestBuilder request = new CSRequest.RequestBuilder()
                .setReqHost(CSRequest.REQ_HOST1)
                .setRequestType(CSRequest.REQ_POST)
                .setUrlId(R.string.cs_sdk_check_new_hardware)
                .setParam(map)
                .setIsTimeout(true);

        return DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(request).flatMap(new Function<CSBaseNetResponse, ObservableSource<CSUpdateDevice>>()
        {
            @Override
            public ObservableSource<CSUpdateDevice> apply(final CSBaseNetResponse netResponse) throws Exception
            {
                return Observable.create(new ObservableOnSubscribe<CSUpdateDevice>()
                {
                    @Override
                    public void subscribe(ObservableEmitter<CSUpdateDevice> emitter) throws Exception
                    {
                        if(netResponse != null && netResponse.getData() != null)
                        {
                            CSUpdateDevice ress;
                            try
                            {
                                // Unparseable data yields an empty CSUpdateDevice instead of an
                                // error, so later stages see its default fields. downloadFirmware
                                // fails with 3135 if the divisor is empty.
                                ress = CSJSONParseUtil.fromJson(netResponse.getData().toString(), CSUpdateDevice.class);
                            }
                            catch(Exception e)
                            {
                                ress = new CSUpdateDevice();
                            }
                            // Example: code 0 with data sets isNew true. Code 1 with data still
                            // emits, but with isNew false.
                            ress.setNew(netResponse.getCode() == 0);
                            emitter.onNext(ress);
                            emitter.onComplete();

                        }
                        else
                        {
                            if(netResponse != null)
                            {
                                // Mapping when there is no data: 103 becomes 3131, 104 becomes
                                // 1010, and any other code c becomes 2000 + c, so 7 becomes 2007.
                                // A null response becomes 4100.
                                if(netResponse.getCode() == 103)
                                {
                                    emitter.onError(new CSOkHttpError(3131, netResponse.getMsg() + "[" + netResponse.getCode() + "]"));
                                }
                                else if(netResponse.getCode() == 104){
                                    emitter.onError(new CSOkHttpError(1010, netResponse.getMsg() + "[104]"));
                                } else
                                {
                                    emitter.onError(new CSOkHttpError(2000 + netResponse.getCode(), netResponse.getMsg() + "[" + netResponse.getCode() + "]"));
                                }
                            }
                            else
                            {
                                emitter.onError(new CSOkHttpError(4100, "检测升级失败[1]"));
                            }
                        }
                    }
                });
            }
        });
    }


    /**
     * Sends one unzipped file to the device. It announces the file with ZFR1CpressIAPOnOffCmd,
     * runs FileSendMapper, then sends ZFSendFileStateCmd to close the transfer, followed by a 1 s
     * delay. Nothing happens until concatArray subscribes. Each device send is skipped when
     * updating has been cleared.
     */
    protected Observable<CSUpdateProcessBean> sendUpdateFileInfo(final CSUpdateDevice ud, final CSUpdateListener listener)
    {
        Observable<CSUpdateProcessBean> observable = Observable.create(new ObservableOnSubscribe<CSUpdateProcessBean>()
        {
            @Override
            public void subscribe(ObservableEmitter<CSUpdateProcessBean> emitter) throws Exception
            {
                // The previous file's listener is removed before this file's announce listener
                // takes the field.
                if(updateListener != null)
                {
                    DraraLorManager.getInstance().removeListener(updateListener);
                }
                File f = new File(ud.getRealFilePath());
                byte[] md5 = CSFileUtils.getFileMD5ByPathToByte(ud.getRealFilePath());

                // A missing, empty or unhashable file fails with 3137 and the file name. That
                // stops the concat sequence and so the whole update.
                if(md5 == null || f.exists() == false || f.length() <= 0)
                {
                    emitter.onError(new CSOkHttpError(3137, "文件不存在" + ud.getFilename()));
                }
                else
                {
                    CSLOG.d(TAG, "开始读取算法文件信息并发送" + ud.getFilename());
                    updateListener = new CSCmdListener()
                    {
                        @Override
                        public void onError(int cmdType, int errorCode, String msg)
                        {
                            // Errors of type 117 or 225 fail this file. Only a type-225 success
                            // moves on.
                            if(117 == cmdType || 225 == cmdType)
                            {
                                emitter.onError(new CSOkHttpError(errorCode, msg));
                            }
                        }

                        @Override
                        public void onSuccess(int cmdType, Object resultObject)
                        {

                            if(225 == cmdType)
                            {
                                emitter.onNext(new CSUpdateProcessBean(42, 100, "烧录1", 2, ""));
                                emitter.onComplete();
                            }
                        }
                    };

                    // When updating is false, the stage completes without emitting. FileSendMapper
                    // and the closing command then never run for this file.
                    if(updating)
                    {
                        DraraLorManager.getInstance().addListener(updateListener);
                        // The real MD5 is logged here, before the array is overwritten.
                        CSLOG.d(TAG, "发送文件信息   md5=" + CSHex.bytesToHexString(md5));

                        // After zeroing, only the first two bytes are refilled from crcData. The
                        // field sent is therefore two CRC bytes followed by zeros.
                        for(int i = 0; i < md5.length; i++)
                        {
                            md5[i] = 0;
                        }


                        byte[] data = null;

                        // java.nio.file.Files exists on Android only from API 26, so older devices
                        // read the bytes through CSFileUtils.
                        if(Build.VERSION.SDK_INT >= 26)
                        {
                            data = Files.readAllBytes(f.toPath());

                        }
                        else
                        {
                            data = CSFileUtils.getFileAllBytes(f.getAbsolutePath());
                        }


                        // The whole file is held in memory as the input for ByteArrayProcessor.
                        byte[] crcData = ByteArrayProcessor.process(data);


                        // 文件信息中的前两个字节放入 crc
                        if(crcData != null && crcData.length >= 2 && md5.length >= 2)
                        {
                            md5[0] = crcData[0];
                            md5[1] = crcData[1];


                            // The command gets the type from the file's folder, f.length() as the
                            // size, the CRC field, the ispart value set when the file was
                            // collected, and the file name. The wait is 3000.
                            DraraLorManager.getInstance().sendCmd(new ZFR1CpressIAPOnOffCmd(ud.getFileType(), f.length(), md5, ud.getIspart(), ud.getFilename(), 2), 3000);
                        }
                        else
                        {
                            // A result shorter than two bytes fails this file with 3139.
                            emitter.onError(new CSOkHttpError(3139, "无法生成crc" + ud.getFilename()));
                        }

                    }
                    else
                    {
                        emitter.onComplete();

                    }

                }
            }
        });

        // The closing stage runs only after the announce stage and FileSendMapper have emitted.
        // The whole per-file result is then held 1 s before concatArray starts the next file.
        return observable.flatMap(new FileSendMapper(this, ud, listener)).flatMap(new Function<CSUpdateProcessBean, ObservableSource<CSUpdateProcessBean>>()
        {
            @Override
            public ObservableSource<CSUpdateProcessBean> apply(CSUpdateProcessBean updateProcessBean) throws Exception
            {

                // The field's current listener is removed, and the same field is registered again
                // below for the closing command.
                if(updateListener != null)
                {
                    DraraLorManager.getInstance().removeListener(updateListener);
                }
                return Observable.create(new ObservableOnSubscribe<CSUpdateProcessBean>()
                {
                    @Override
                    public void subscribe(ObservableEmitter<CSUpdateProcessBean> emitter) throws Exception
                    {
                        CSLOG.d(TAG, "开始发送文件结束命令");
                        if(updating)
                        {
                            DraraLorManager.getInstance().addListener(updateListener);
                            // Sent with no timeout, and the stage emits at once without waiting
                            // for a reply.
                            DraraLorManager.getInstance().sendCmdNoTimeOut(new ZFSendFileStateCmd(2, 0L, 2));
                        }

                        // Emitted whether or not updating is still set, so every file that reaches
                        // this stage yields one item.
                        emitter.onNext(new CSUpdateProcessBean(30, 100, "准备烧录2", 0x03, ""));
                        emitter.onComplete();


                    }
                });
            }
        }).delay(1, TimeUnit.SECONDS);

    }


    /**
     * Fetches the firmware archive described by updateDevice into update/<fileType>/<fnum> under
     * the download dir. It emits updateDevice with realFilePath set once the file's MD5 equals
     * filehash. The URL carries a token derived from the divisor by HashUtils.md5OfIncremented. An
     * empty divisor fails with 3135 before anything else.
     */
    protected Observable<CSUpdateDevice> downloadFirmware(final CSUpdateDevice updateDevice)
    {
        return Observable.create(new ObservableOnSubscribe<CSUpdateDevice>()
        {
            @Override
            public void subscribe(ObservableEmitter<CSUpdateDevice> emitter) throws Exception
            {
                CSLOG.d(TAG, "准备下载固件中 ");
                // The device id fills the license slot of the download URL.
                String license = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId();

                if(updateDevice != null && !TextUtils.isEmpty(updateDevice.getDivisor()))
                {

                    String ENCTAG = updateDevice.getDivisor();
                    String md5 = HashUtils.md5OfIncremented(ENCTAG);
                    // An empty derived token fails with 3116 and detail [2].
                    if(TextUtils.isEmpty(md5))
                    {
                        emitter.onError(new CSOkHttpError(3116, "下载固件失败【2】"));
                        return;
                    }

                    // Lowercased before it goes into the URL.
                    md5 = md5.toLowerCase();
                    CSLOG.d(TAG, "旧的串=" + ENCTAG + "    新的串=" + md5);

        // Positional URL parameters in order: dnum, hnum, fnum, device id, filename, token.
        String[] param = new String[]{updateDevice.getDnum() + "", updateDevice.getHnum(), updateDevice.getFnum(), license, updateDevice.getFilename(), md5};
                    String url = CSVitaHttpHelper.appendHost(CSVitaHttpHelper.getUrlStrByResId(DraraLorBase.getInstance().appContext.getResources(), R.string.cs_sdk_download_file, param), CSVitaHttpHelper.HOST1);

                    // Example: fileType 2 gives <download dir>/update/2/<fnum> inside the folder
                    // <download dir>/update/2.
                    String rpath = CSFileUtils.getDownLoadDir() + "/update/" + updateDevice.getFileType() + "/" + updateDevice.getFnum();
                    String rpathdir = CSFileUtils.getDownLoadDir() + "/update/" + updateDevice.getFileType();

                    File ff = new File(rpathdir);
                    // The whole per-type folder is removed before each download, including earlier
                    // unzip output.
                    if(ff.exists())
                    {
                        CSFileUtils.removeDirectoryRecursive(ff);
                        CSLOG.d(TAG,"删掉之前解压的文件夹："+ff.getAbsolutePath());
                    }
                    // Recreated after removal. Failure to create it ends with 3116.
                    if(!ff.exists())
                    {
                        ff = CSFileUtils.makeDirs(new File(rpathdir));
                        if(ff == null || !ff.exists())
                        {
                            emitter.onError(new CSOkHttpError(3116, "无法创建文件夹"));
                            return;
                        }
                    }

                    File tf = new File(rpath);
                    // A file still at rpath is reused only if its MD5 equals filehash, ignoring
                    // case. Otherwise it is deleted and downloaded again.
                    if(tf.exists())
                    {
                        String apkhash = CSFileUtils.getFileMD5ByPath(rpath);
                        CSLOG.d(TAG, "已经存在文件路径：" + tf.getAbsolutePath());
                        if(apkhash.equalsIgnoreCase(updateDevice.getFilehash()))
                        {
                            try {
                                // Before handing over, a ZFLowPowerCmd is sent without timeout. A
                                // CSNoInitException is only printed and does not stop the update.
                                DraraLorManager.getInstance().sendCmdNoTimeOut(new ZFLowPowerCmd(0, 2));
                            } catch (CSNoInitException e) {
                                e.printStackTrace();
                            }
                            updateDevice.setRealFilePath(rpath);
                            emitter.onNext(updateDevice);
                            emitter.onComplete();
                            return;
                        }
                        tf.delete();
                    }

                    // The encoded URL is also the download task's key.
                    String dpath = CSVitaHttpHelper.urlEncode(url);
                    CSLOG.d(TAG, "准备下载固件中  下载地址：" + dpath);

                    // The download goes to a temp file and is saved to rpath. The temp file is
                    // deleted after a verified download.
                    final String tmpFile = CSFileUtils.getDownLoadTmpFilePath();
                    DraraLorBase.getInstance().downloadManager.addTask(new DownloadTask.DownloadTaskBuilder().setUrl(dpath).setTempFilePath(tmpFile)
                            .setSaveFilePath(rpath).setTaskKey(dpath).setListener(new DownloadListener()
                            {
                                @Override
                                public void onDownloadSuccess(DownloadTask task, File file)
                                {
                                    // Runs on the download manager's callback. The emitter is
                                    // captured from the enclosing subscribe.
                                    File tmpfile = new File(tmpFile);
                                    String fileHash = updateDevice.getFilehash();
                                    if(file != null)
                                    {
                                        String fhpath = CSFileUtils.getFileMD5ByPath(file.getAbsolutePath());
                                        // Verification compares the saved file's MD5 with
                                        // filehash, ignoring case. A mismatch logs both values and
                                        // falls through to cleanup.
                                        if(fhpath.equalsIgnoreCase(fileHash))
                                        {
                                            try {
                                                DraraLorManager.getInstance().sendCmdNoTimeOut(new ZFLowPowerCmd(0, 2));
                                            } catch (CSNoInitException e) {
                                                e.printStackTrace();
                                            }

                                            if(tmpfile.exists())
                                            {
                                                tmpfile.delete();
                                            }
                                            updateDevice.setRealFilePath(rpath);
                                            emitter.onNext(updateDevice);
                                            emitter.onComplete();
                                            return;
                                        }
                                        CSLOG.e(TAG, "下载文件md5不一样：" + fhpath + "     fileHash=" + fileHash);
                                    }

                                    // On a failed verification, both the saved file and the temp
                                    // file are deleted, so a retry starts from scratch. The error
                                    // is 3116 with detail [4].
                                    if(file != null && file.exists())
                                    {
                                        file.delete();
                                    }
                                    if(tmpfile.exists())
                                    {
                                        tmpfile.delete();
                                    }
                                    emitter.onError(new CSOkHttpError(3116, "下载固件失败【4】"));
                                }

                                @Override
                                public void onDownloadProgress(DownloadTask task, long totalSize, long downloadSize, int progress)
                                {

                                }

                                @Override
                                public void onDownloadStart(DownloadTask task, long totalSize, long downloadSize, int progress)
                                {

                                }

                                @Override
                                public void onDownloadCancel(DownloadTask task)
                                {
                                    // Cancellation ends the chain with 3116 and detail [3].
                                    emitter.onError(new CSOkHttpError(3116, "下载固件失败【3】"));

                                }

                                @Override
                                public void onDownloadFailed(DownloadTask task, int statusCode)
                                {
                                    // Failure puts statusCode in the detail, so statusCode 3 gives
                                    // [5-3].
                                    emitter.onError(new CSOkHttpError(3116, "下载固件失败【5-" + statusCode + "】"));
                                }
                            }).build());

                }
                else
                {
                    // A null updateDevice or an empty divisor fails with 3135.
                    emitter.onError(new CSOkHttpError(3135, "无法获取文件授权"));
                }
            }
        });

    }

    /**
     * Writes weather to the device. It runs a ZFLowPowerCmd stage, pauses 300 ms, then sends
     * ZFWeatherCmd with a 5000 wait, reporting null under 10044. Weather saved through
     * CSPreferenceSettingUtils takes priority. The config's ArrayList is used only when nothing is
     * saved.
     */
    private void sendWeather(CSDeviceSettingConfig settingConfig, CSBaseListener listener)
    {
        Observable.create(new ObservableOnSubscribe<Integer>()
        {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception
            {
                if(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState() == false)
                {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                }
                else
                {
                    if(weatherListener != null)
                    {
                        DraraLorManager.getInstance().removeListener(weatherListener);
                    }
                    CSLOG.d(TAG, "退出低功耗");
                    weatherListener = new CSCmdListener()
                    {
                        boolean exited = false;

                        @Override
                        public void onError(int cmdId, int errorCode, String msg)
                        {
                            // Either outcome of type 114 or 226 continues the chain. The 6 or 7
                            // emitted is not read by the next stage.
                            if(114 == cmdId || 226 == cmdId)
                            {
                                emitter.onNext(6);
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onSuccess(int cmdType, Object resultObject)
                        {
                            if(226 == cmdType || 114 == cmdType)
                            {
                                exited = true;
                                emitter.onNext(7);
                                emitter.onComplete();
                            }
                        }
                    };
                    DraraLorManager.getInstance().addListener(weatherListener);
                    DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0, 2), 300);
                }
            }
        }).subscribeOn(Schedulers.io()).delay(300, TimeUnit.MILLISECONDS)
                .flatMap(new Function<Integer, ObservableSource<CSMeasureResponse>>()
                {
                    @Override
                    public ObservableSource<CSMeasureResponse> apply(Integer integer) throws Exception
                    {
                        if(weatherListener != null)
                        {
                            DraraLorManager.getInstance().removeListener(weatherListener);
                        }
                        CSLOG.d(TAG, "发送天气");
                        return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>()
                        {
                            @Override
                            public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception
                            {
                                weatherListener = new CSCmdListener()
                                {
                                    @Override
                                    public void onError(int cmdType, int errorCode, String msg)
                                    {

                                        if(87 == cmdType )
                                        {
                                            // Error 0x6e, which is 110, on type 87 is accepted as
                                            // success, just as bindDevice accepts 110 from the
                                            // time sync.
                                            if(errorCode == 0x6e)
                                            {

                                                if(!emitter.isDisposed())
                                                {
                                                    emitter.onNext(new CSMeasureResponse());
                                                    emitter.onComplete();
                                                }
                                            }else {
                                                emitter.onError(new CSOkHttpError(errorCode, msg));
                                            }

                                        }
                                    }

                                    @Override
                                    public void onSuccess(int cmdType, Object resultObject)
                                    {

                                        if(cmdType == 87 )
                                        {
                                            CSLOG.d(TAG, "发送天气成功:");
                                            emitter.onNext(new CSMeasureResponse());
                                            emitter.onComplete();
                                        }

                                    }
                                };
                                DraraLorManager.getInstance().addListener(weatherListener);
                                ArrayList<WeatherBean> weatherBeans = CSPreferenceSettingUtils.getWeather();
                                // The cast below is unchecked. An ArrayList of other elements
                                // passes here, then throws inside the try and becomes 101.
                                if(weatherBeans == null && (settingConfig != null && settingConfig.getSettingData() != null && settingConfig.getSettingData() instanceof ArrayList))
                                {
                                    weatherBeans = (ArrayList<WeatherBean>)settingConfig.getSettingData();
                                }
                                if(weatherBeans != null)
                                {
                                    try
                                    {
                                        Calendar calendar = Calendar.getInstance();
                                        // The date format follows the length of the first entry's
                                        // datatime. Longer than 10 uses yyyy-MM-dd HH:mm:ss,
                                        // exactly 10 uses yyyy-MM-dd, and shorter, such as 8
                                        // characters, uses yyyyMMdd. A null datatime throws and
                                        // becomes 101.
                                        calendar.setTimeInMillis(CSDateFormatUtil.getLong(weatherBeans.get(0).getDatatime(),
                                                weatherBeans.get(0).getDatatime().length() > 10 ? "yyyy-MM-dd HH:mm:ss" : (weatherBeans.get(0).getDatatime().length() < 10 ? "yyyyMMdd" : "yyyy-MM-dd")));
                                        int year = calendar.get(Calendar.YEAR);
                                        // Calendar.MONTH is 0-based, hence the +1.
                                        int month = calendar.get(Calendar.MONTH) + 1;
                                        int day = calendar.get(Calendar.DATE);
                                        int hour = calendar.get(Calendar.HOUR_OF_DAY);
                                        int min = calendar.get(Calendar.MINUTE);
                                        // With three or more entries, entry 0 fills the full
                                        // current block, and entries 1 and 2 supply adCode, high
                                        // and low. Further entries are ignored.
                                        if(weatherBeans.size() >= 3)
                                        {
                                            // Empty humidity sends 0. Non-numeric text throws
                                            // NumberFormatException and becomes 101.
                                            DraraLorManager.getInstance().sendCmd(
                                                    new ZFWeatherCmd(weatherBeans.get(0).getAdCode(),
                                                            weatherBeans.get(0).getCity(),
                                                            year, month, day, hour, min,

                                                            TextUtils.isEmpty(weatherBeans.get(0).getHumidity()) ? 0 : Integer.parseInt(weatherBeans.get(0).getHumidity()),
                                                            weatherBeans.get(0).getTemp() , weatherBeans.get(0).getTempHigh()
                                                            , weatherBeans.get(0).getTempLow(),
                                                            weatherBeans.get(0).getWindInfo()
                                                            , weatherBeans.get(1).getAdCode(),
                                                            weatherBeans.get(1).getTempHigh()
                                                            , weatherBeans.get(1).getTempLow()
                                                            , weatherBeans.get(2).getAdCode(),
                                                            weatherBeans.get(2).getTempHigh()
                                                            , weatherBeans.get(2).getTempLow()
                                                            , 2), 5000);
                                        }
                                        else
                                        {
                                            // With one or two entries, the two extra days are sent
                                            // as zeros. An empty list fails at get(0) and becomes
                                            // 101.
                                            DraraLorManager.getInstance().sendCmd(
                                                    new ZFWeatherCmd(weatherBeans.get(0).getAdCode(),
                                                            weatherBeans.get(0).getCity(),
                                                            year, month, day, hour, min,
                                                            TextUtils.isEmpty(weatherBeans.get(0).getHumidity()) ? 0 : Integer.parseInt(weatherBeans.get(0).getHumidity()),


                                                            weatherBeans.get(0).getTemp() , weatherBeans.get(0).getTempHigh()
                                                            , weatherBeans.get(0).getTempLow(),
                                                            weatherBeans.get(0).getWindInfo(), 0, 0, 0, 0, 0, 0, 2), 5000);
                                        }

                                    }
                                    catch(Exception e)
                                    {
                                        e.printStackTrace();
                                        emitter.onError(new CSOkHttpError(101, "请确认设置的参数是否合法"));
                                    }

                                }
                                else
                                {

                                    // No saved weather and no usable config data fails with 101.
                                    emitter.onError(new CSOkHttpError(101, "没有天气数据下发"));

                                }
                            }
                        });

                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>()
                {
                    @Override
                    public void onSubscribe(Disposable d)
                    {

                    }

                    @Override
                    public void onNext(CSMeasureResponse csBaseNetResponse)
                    {
                        if(listener != null)
                        {
                            listener.onSuccess(10044, null);
                        }
                    }

                    @Override
                    public void onError(Throwable t)
                    {
                        if(weatherListener != null)
                        {
                            DraraLorManager.getInstance().removeListener(weatherListener);
                            weatherListener = null;
                        }
                        if(listener != null)
                        {
                            if(t != null && t instanceof  CSOkHttpError)
                            {
                                listener.onError(10044, ((CSOkHttpError)t).getType(), t.getMessage());
                            }
                            else
                            {
                                listener.onError(10044, 1007, "发送天气失败");
                            }
                        }
                    }

                    @Override
                    public void onComplete()
                    {
                        if(weatherListener != null)
                        {
                            DraraLorManager.getInstance().removeListener(weatherListener);
                            weatherListener = null;
                        }
                    }
                });
    }

    /**
     * Writes the sedentary reminder. The config's setting data must itself be a ZFSitTipsCmd, sent
     * unchanged after the ZFLowPowerCmd stage and a 300 ms pause. Type 86 decides the result, and
     * success reports null under 10042.
     */
    private void setSitReminder(final CSDeviceSettingConfig config, final CSBaseListener listener)
    {
        Observable.create(new ObservableOnSubscribe<Integer>()
        {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception
            {
                if(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState() == false)
                {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                }
                else
                {
                    if(sitTipsListener != null)
                    {
                        DraraLorManager.getInstance().removeListener(sitTipsListener);
                    }
                    CSLOG.d(TAG, "退出低功耗");
                    sitTipsListener = new CSCmdListener()
                    {
                        boolean exited = false;

                        @Override
                        public void onError(int cmdId, int errorCode, String msg)
                        {
                            // Either outcome of type 114 or 226 ends the first stage.
                            if(114 == cmdId || 226 == cmdId)
                            {
                                emitter.onNext(6);
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onSuccess(int cmdType, Object resultObject)
                        {
                            if(226 == cmdType || 114 == cmdType)
                            {
                                exited = true;
                                emitter.onNext(7);
                                emitter.onComplete();
                            }
                        }
                    };
                    DraraLorManager.getInstance().addListener(sitTipsListener);
                    DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0, 2), 300);
                }
            }
        }).subscribeOn(Schedulers.io()).delay(300, TimeUnit.MILLISECONDS)
                .flatMap(new Function<Integer, ObservableSource<CSMeasureResponse>>()
                {
                    @Override
                    public ObservableSource<CSMeasureResponse> apply(Integer integer) throws Exception
                    {
                        if(sitTipsListener != null)
                        {
                            DraraLorManager.getInstance().removeListener(sitTipsListener);
                        }
                        CSLOG.d(TAG, "设置久坐提醒");
                        return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>()
                        {
                            @Override
                            public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception
                            {
                                sitTipsListener = new CSCmdListener()
                                {
                                    @Override
                                    public void onError(int cmdType, int errorCode, String msg)
                                    {

                                        // Only type 86 ends the second stage.
                                        if(86 == cmdType )
                                        {
                                            emitter.onError(new CSOkHttpError(errorCode, msg));
                                        }
                                    }

                                    @Override
                                    public void onSuccess(int cmdType, Object resultObject)
                                    {

                                        if(cmdType == 86 )
                                        {
                                            CSLOG.d(TAG, "设置久坐提醒成功");

                                            emitter.onNext(new CSMeasureResponse(210, null));
                                            emitter.onComplete();
                                        }

                                    }
                                };
                                // Nothing is registered or sent when config is null.
                                if(config != null)
                                {
                                    DraraLorManager.getInstance().addListener(sitTipsListener);

                                    try {
                                        // Setting data that is not a ZFSitTipsCmd fails the cast
                                        // and becomes 1008.
                                        ZFSitTipsCmd cmd = (ZFSitTipsCmd) config.getSettingData();

                                        DraraLorManager.getInstance().sendCmd(cmd, 3000);

                                    }catch (Exception e)
                                    {
                                        emitter.onError(new CSOkHttpError(1008, "数据组装异常，请检查配置数据项是否传正确"));
                                    }

                                }
                            }
                        });

                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>()
                {
                    @Override
                    public void onSubscribe(Disposable d)
                    {

                    }

                    @Override
                    public void onNext(CSMeasureResponse csBaseNetResponse)
                    {
                        if(listener != null)
                        {
                            listener.onSuccess(10042, null);
                        }
                    }

                    @Override
                    public void onError(Throwable t)
                    {
                        if(sitTipsListener != null)
                        {
                            DraraLorManager.getInstance().removeListener(sitTipsListener);
                            sitTipsListener = null;
                        }
                        if(listener != null)
                        {
                            if(t != null && t instanceof  CSOkHttpError)
                            {
                                listener.onError(10042, ((CSOkHttpError)t).getType(), t.getMessage());
                            }
                            else
                            {
                                listener.onError(10042, 1007, "设置久坐提醒失败");
                            }
                        }
                    }

                    @Override
                    public void onComplete()
                    {
                        if(sitTipsListener != null)
                        {
                            DraraLorManager.getInstance().removeListener(sitTipsListener);
                            sitTipsListener = null;
                        }

                    }
                });

    }

    /**
     * Writes the step target: the setting data is unboxed as an int and sent in
     * ZFStepTargetSetCmd. Type 89 decides the result, and success reports null under 10046. There
     * is no low-power stage and no subscribeOn, so the send happens on the calling thread.
     */
    private void setStepTarget(final CSDeviceSettingConfig config, final CSBaseListener listener)
    {
        Observable.create(new ObservableOnSubscribe<CSMeasureResponse>()
        {
            @Override
            public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception
            {
                if(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState() == false)
                {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                }
                else
                {
                    if(stepTargetSetListener != null)
                    {
                        DraraLorManager.getInstance().removeListener(stepTargetSetListener);
                    }
                    CSLOG.d(TAG, "发送计步目标");
                    stepTargetSetListener = new CSCmdListener()
                    {
                        @Override
                        public void onError(int cmdType, int errorCode, String msg)
                        {

                            // Only type 89 matters, for both error and success.
                            if(89 == cmdType )
                            {
                                emitter.onError(new CSOkHttpError(errorCode, msg));
                            }
                        }

                        @Override
                        public void onSuccess(int cmdType, Object resultObject)
                        {

                            if(cmdType == 89 )
                            {
                                CSLOG.d(TAG, "发送计步目标:");
                                emitter.onNext(new CSMeasureResponse());
                                emitter.onComplete();
                            }

                        }
                    };

                    // A null config, null data or non-Integer data throws here and becomes 101.
                    // The listener registered just before is removed by onError.
                    try
                    {
                        DraraLorManager.getInstance().addListener(stepTargetSetListener);
                        DraraLorManager.getInstance().sendCmd(new ZFStepTargetSetCmd((int)config.getSettingData(), 2), 4000);
                    }
                    catch(Exception e)
                    {
                        emitter.onError(new CSOkHttpError(101, "请确认设置的参数是否合法"));
                    }

                }
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>()
                {
                    @Override
                    public void onSubscribe(Disposable d)
                    {

                    }

                    @Override
                    public void onNext(CSMeasureResponse response)
                    {
                        if(listener != null)
                        {
                            listener.onSuccess(10046, null);
                        }
                    }

                    @Override
                    public void onError(Throwable t)
                    {
                        if(stepTargetSetListener != null)
                        {
                            DraraLorManager.getInstance().removeListener(stepTargetSetListener);
                            stepTargetSetListener = null;
                        }
                        if(listener != null)
                        {
                            if(t != null && t instanceof CSOkHttpError)
                            {
                                listener.onError(10046, ((CSOkHttpError)t).getType(), t.getMessage());
                            }
                            else
                            {
                                listener.onError(10046, 1007, "发送计步目标失败");
                            }
                        }
                    }

                    @Override
                    public void onComplete()
                    {
                        if(stepTargetSetListener != null)
                        {
                            DraraLorManager.getInstance().removeListener(stepTargetSetListener);
                            stepTargetSetListener = null;
                        }
                    }
                });
    }

    /**
     * Writes alarms or drug reminders after the ZFLowPowerCmd stage and a 300 ms pause. The
     * setting type picks the command: ALARM and MEASURE_TIP_INFO use ZFAlarmSetCmd, and DRUG_INFO
     * uses ZFDrugSetCmd. A reply of type 85 or 88 decides the result, and success reports null
     * under 10040.
     */
    private void setAlarmClock(final CSDeviceSettingConfig config, final CSBaseListener listener)
    {
        Observable.create(new ObservableOnSubscribe<Integer>()
        {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception
            {
                if(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState() == false)
                {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                }
                else
                {
                    if(alarmClockListener != null)
                    {
                        DraraLorManager.getInstance().removeListener(alarmClockListener);
                    }
                    CSLOG.d(TAG, "退出低功耗");
                    alarmClockListener = new CSCmdListener()
                    {
                        boolean exited = false;

                        @Override
                        public void onError(int cmdId, int errorCode, String msg)
                        {
                            // Either outcome of type 114 or 226 ends the first stage.
                            if(114 == cmdId || 226 == cmdId)
                            {
                                emitter.onNext(6);
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onSuccess(int cmdType, Object resultObject)
                        {
                            if(226 == cmdType || 114 == cmdType)
                            {
                                exited = true;
                                emitter.onNext(7);
                                emitter.onComplete();
                            }
                        }
                    };
                    DraraLorManager.getInstance().addListener(alarmClockListener);
                    DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0, 2), 300);
                }
            }
        }).subscribeOn(Schedulers.io()).delay(300, TimeUnit.MILLISECONDS)
                .flatMap(new Function<Integer, ObservableSource<CSMeasureResponse>>()
                {
                    @Override
                    public ObservableSource<CSMeasureResponse> apply(Integer integer) throws Exception
                    {
                        if(alarmClockListener != null)
                        {
                            DraraLorManager.getInstance().removeListener(alarmClockListener);
                        }
                        CSLOG.d(TAG, "设置闹钟");
                        return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>()
                        {
                            @Override
                            public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception
                            {
                                alarmClockListener = new CSCmdListener()
                                {
                                    @Override
                                    public void onError(int cmdType, int errorCode, String msg)
                                    {

                                        // Types 85 and 88 are both watched, so either command's
                                        // reply ends the stage.
                                        if(85 == cmdType
                                                || 88 == cmdType)
                                        {
                                            emitter.onError(new CSOkHttpError(errorCode, msg));
                                        }
                                    }

                                    @Override
                                    public void onSuccess(int cmdType, Object resultObject)
                                    {

                                        if(cmdType == 85
                                                || cmdType == 88)
                                        {
                                            CSLOG.d(TAG, "设置闹钟成功");

                                            emitter.onNext(new CSMeasureResponse(210, null));
                                            emitter.onComplete();
                                        }

                                    }
                                };
                                // Nothing is registered or sent when config is null.
                                if(config != null)
                                {
                                    DraraLorManager.getInstance().addListener(alarmClockListener);

                                    // Null setting data still sends the command chosen by type,
                                    // with a null list.
                                    if(config.getSettingData() == null){

                                        if(config.getSettingType() == CSDeviceSettingConfig.DEVICE_SETTING_TYPE_ALARM||config.getSettingType() == CSDeviceSettingConfig.DEVICE_SETTING_TYPE_MEASURE_TIP_INFO)
                                        {
                                            DraraLorManager.getInstance().sendCmd(new ZFAlarmSetCmd(null, 2), 3000);
                                        }
                                        else if(config.getSettingType() == CSDeviceSettingConfig.DEVICE_SETTING_TYPE_DRUG_INFO)
                                        {
                                            DraraLorManager.getInstance().sendCmd(new ZFDrugSetCmd(null, 2), 3000);
                                        }
                                    }else {

                                        try {
                                            // A non-ArrayList value throws ClassCastException here
                                            // and becomes 1008. Element types are not checked.
                                            if(config.getSettingType() == CSDeviceSettingConfig.DEVICE_SETTING_TYPE_ALARM||config.getSettingType() == CSDeviceSettingConfig.DEVICE_SETTING_TYPE_MEASURE_TIP_INFO)
                                            {
                                                DraraLorManager.getInstance().sendCmd(new ZFAlarmSetCmd((ArrayList)config.getSettingData(), 2), 3000);
                                            }
                                            else if(config.getSettingType() == CSDeviceSettingConfig.DEVICE_SETTING_TYPE_DRUG_INFO)
                                            {
                                                DraraLorManager.getInstance().sendCmd(new ZFDrugSetCmd((ArrayList)config.getSettingData(), 2), 3000);
                                            }

                                        }catch (Exception e)
                                        {
                                            emitter.onError(new CSOkHttpError(1008, "数据组装异常，请检查配置数据项是否传正确"));
                                        }

                                    }

                                }
                            }
                        });

                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>()
                {
                    @Override
                    public void onSubscribe(Disposable d)
                    {

                    }

                    @Override
                    public void onNext(CSMeasureResponse csBaseNetResponse)
                    {
                        if(listener != null)
                        {
                            listener.onSuccess(10040, null);
                        }
                    }

                    @Override
                    public void onError(Throwable t)
                    {
                        if(alarmClockListener != null)
                        {
                            DraraLorManager.getInstance().removeListener(alarmClockListener);
                            alarmClockListener = null;
                        }
                        if(listener != null)
                        {
                            if(t != null && t instanceof  CSOkHttpError)
                            {
                                listener.onError(10040, ((CSOkHttpError)t).getType(), t.getMessage());
                            }
                            else
                            {
                                listener.onError(10040, 1007, "闹钟设置失败");
                            }
                        }
                    }

                    @Override
                    public void onComplete()
                    {
                        if(alarmClockListener != null)
                        {
                            DraraLorManager.getInstance().removeListener(alarmClockListener);
                            alarmClockListener = null;
                        }

                    }
                });


    }

    /**
     * Writes notification switches. After the ZFLowPowerCmd stage and a 300 ms pause, it sends
     * ZFSendNotifyOnOffCmd built from settings. Type 98 decides the result, and success reports
     * null under 10057. With no subscribeOn, the first stage runs on the calling thread and later
     * stages on the delay's scheduler.
     */
    private void setNotifyOnOff(final ArrayList<NotifyOnOffCmdData> settings, final CSBaseListener listener) {

        Observable.create(new ObservableOnSubscribe<String>()
        {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {

                if (notifySetListener != null) {
                    DraraLorManager.getInstance().removeListener(notifySetListener);
                }

                if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState() == false) {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                } else {
                    notifySetListener = new CSCmdListener() {

                        @Override
                        public void onError(int cmdId, int errorCode, String msg) {
                            // Either outcome of type 114 or 226 ends the first stage.
                            if (114 == cmdId || 226 == cmdId) {
                                emitter.onNext("");
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onSuccess(int cmdType, Object resultObject) {
                            if (114 == cmdType || 226 == cmdType) {
                                emitter.onNext("");
                                emitter.onComplete();

                            }
                        }
                    };
                    DraraLorManager.getInstance().addListener(notifySetListener);
                    DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0, 2), 300);
                }
            }
        }).delay(300, TimeUnit.MILLISECONDS).flatMap(new Function<String, ObservableSource<CSMeasureResponse>>() {
            @Override
            public ObservableSource<CSMeasureResponse> apply(String s) throws Exception {

                if (notifySetListener != null) {
                    DraraLorManager.getInstance().removeListener(notifySetListener);
                }
                CSLOG.d(TAG, "发送通知设置开关");
                return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                    @Override
                    public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {

                        notifySetListener = new CSCmdListener() {
                            @Override
                            public void onError(int cmdType, int errorCode, String msg) {

                                // Only type 98 ends the second stage.
                                if (98 == cmdType) {
                                    emitter.onError(new CSOkHttpError(errorCode, msg));
                                }
                            }

                            @Override
                            public void onSuccess(int cmdType, Object resultObject) {

                                if (98 == cmdType) {
                                    CSLOG.d(TAG, "发送通知设置开关:" + cmdType);

                                    emitter.onNext(new CSMeasureResponse());
                                    emitter.onComplete();
                                }

                            }
                        };

                        try {
                            DraraLorManager.getInstance().addListener(notifySetListener);
                            // Any exception while building or sending the command becomes 101.
                            DraraLorManager.getInstance().sendCmd(new ZFSendNotifyOnOffCmd(settings, 2), 4000);
                        } catch (Exception e) {
                            emitter.onError(new CSOkHttpError(101, "请确认设置的参数是否合法"));
                        }
                    }
                });

            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CSMeasureResponse response) {
                        if (listener != null) {
                            listener.onSuccess(10057, null);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        if (notifySetListener != null) {
                            DraraLorManager.getInstance().removeListener(notifySetListener);
                            notifySetListener = null;
                        }
                        if (listener != null) {
                            if (t != null && t instanceof CSOkHttpError) {
                                listener.onError(10057, ((CSOkHttpError) t).getType(), t.getMessage());
                            } else {
                                listener.onError(10057, 1007, "发送计步目标失败");
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (notifySetListener != null) {
                            DraraLorManager.getInstance().removeListener(notifySetListener);
                            notifySetListener = null;
                        }
                    }
                });

    }

    /**
     * Sends a prepared ZFSendNotifyContentCmd unchanged after the ZFLowPowerCmd stage and a 300 ms
     * pause. Type 99 decides the result, and success reports null under 10058. The command object
     * comes straight from the caller's setting data.
     */
    private void sendNotifyContent(final ZFSendNotifyContentCmd cmd, final CSBaseListener listener) {

        Observable.create(new ObservableOnSubscribe<String>()
        {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {

                if (notifyContentListener != null) {
                    DraraLorManager.getInstance().removeListener(notifyContentListener);
                }

                if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState() == false) {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                } else {
                    notifyContentListener = new CSCmdListener() {

                        @Override
                        public void onError(int cmdId, int errorCode, String msg) {
                            // Either outcome of type 114 or 226 ends the first stage.
                            if (114 == cmdId || 226 == cmdId) {
                                emitter.onNext("");
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onSuccess(int cmdType, Object resultObject) {
                            if (114 == cmdType || 226 == cmdType) {
                                emitter.onNext("");
                                emitter.onComplete();

                            }
                        }
                    };
                    DraraLorManager.getInstance().addListener(notifyContentListener);
                    DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0, 2), 300);
                }
            }
        }).delay(300, TimeUnit.MILLISECONDS).flatMap(new Function<String, ObservableSource<CSMeasureResponse>>() {
            @Override
            public ObservableSource<CSMeasureResponse> apply(String s) throws Exception {

                if (notifyContentListener != null) {
                    DraraLorManager.getInstance().removeListener(notifyContentListener);
                }
                CSLOG.d(TAG, "发送通知内容");
                return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                    @Override
                    public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {

                        notifyContentListener = new CSCmdListener() {
                            @Override
                            public void onError(int cmdType, int errorCode, String msg) {

                                // Only type 99 ends the second stage.
                                if (99 == cmdType) {
                                    emitter.onError(new CSOkHttpError(errorCode, msg));
                                }
                            }

                            @Override
                            public void onSuccess(int cmdType, Object resultObject) {

                                if (99 == cmdType) {
                                    CSLOG.d(TAG, "发送通知内容:" + cmdType);

                                    emitter.onNext(new CSMeasureResponse());
                                    emitter.onComplete();
                                }

                            }
                        };

                        try {
                            DraraLorManager.getInstance().addListener(notifyContentListener);
                            // The caller's command object is sent as is; any exception from it
                            // becomes 101.
                            DraraLorManager.getInstance().sendCmd(cmd, 4000);
                        } catch (Exception e) {
                            emitter.onError(new CSOkHttpError(101, "请确认设置的参数是否合法"));
                        }
                    }
                });

            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CSMeasureResponse response) {
                        if (listener != null) {
                            listener.onSuccess(10058, null);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        if (notifyContentListener != null) {
                            DraraLorManager.getInstance().removeListener(notifyContentListener);
                            notifyContentListener = null;
                        }
                        if (listener != null) {
                            if (t != null && t instanceof CSOkHttpError) {
                                listener.onError(10058, ((CSOkHttpError) t).getType(), t.getMessage());
                            } else {
                                listener.onError(10058, 1007, "发送计步目标失败");
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (notifyContentListener != null) {
                            DraraLorManager.getInstance().removeListener(notifyContentListener);
                            notifyContentListener = null;
                        }
                    }
                });
    }

    /**
     * Reads notification switches after the ZFLowPowerCmd stage and a 300 ms pause, then forwards
     * the raw result under 10056.
     */
    private void getNotifyOnOff(final int type, final CSBaseListener listener) {

        Observable.create(new ObservableOnSubscribe<String>()
        {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {

                if (notifyGetListener != null) {
                    DraraLorManager.getInstance().removeListener(notifyGetListener);
                }

                if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState() == false) {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                } else {
                    notifyGetListener = new CSCmdListener() {

                        @Override
                        public void onError(int cmdId, int errorCode, String msg) {
                            // Either outcome of type 114 or 226 ends the first stage.
                            if (114 == cmdId || 226 == cmdId) {
                                emitter.onNext("");
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onSuccess(int cmdType, Object resultObject) {
                            if (114 == cmdType || 226 == cmdType) {
                                emitter.onNext("");
                                emitter.onComplete();

                            }
                        }
                    };
                    DraraLorManager.getInstance().addListener(notifyGetListener);
                    DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0, 2), 300);
                }
            }
        }).delay(300, TimeUnit.MILLISECONDS).flatMap(new Function<String, ObservableSource<CSMeasureResponse>>() {
            @Override
            public ObservableSource<CSMeasureResponse> apply(String s) throws Exception {

                if (notifyGetListener != null) {
                    DraraLorManager.getInstance().removeListener(notifyGetListener);
                }
                CSLOG.d(TAG, "首先让模块退出低功耗");
                return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                    @Override
                    public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {

                        notifyGetListener = new CSCmdListener() {
                            @Override
                            public void onError(int cmdType, int errorCode, String msg) {

                                // Errors of type 100 or 236 fail the read. Only a type-236 success
                                // completes it.
                                if (100 == cmdType || 236 == cmdType) {
                                    emitter.onError(new CSOkHttpError(errorCode, msg));
                                }
                            }

                            @Override
                            public void onSuccess(int cmdType, Object resultObject) {

                                if (236 == cmdType) {
                                    // The raw result is wrapped with its type, but only getData()
                                    // reaches the caller.
                                    emitter.onNext(new CSMeasureResponse(236, resultObject));
                                    emitter.onComplete();
                                }
                            }
                        };
                        DraraLorManager.getInstance().addListener(notifyGetListener);
                        // -1 表示读取全部通知开关
                        if (-1 == type) {
                            // Example: type -1 requests {0, 1, 2}, while type 1 requests only {1}.
                            DraraLorManager.getInstance().sendCmd(new ZFSendGetNotifyOnOffCmd(new int[]{0, 1, 2}, 2), 4000);
                        } else {
                            DraraLorManager.getInstance().sendCmd(new ZFSendGetNotifyOnOffCmd(new int[]{type}, 2), 4000);
                        }

                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CSMeasureResponse response) {

                        if (listener != null) {
                            listener.onSuccess(10056, response.getData());
                        }

                    }

                    @Override
                    public void onError(Throwable t) {
                        if (listener != null) {
                            if (t instanceof CSOkHttpError) {
                                listener.onError(10056, ((CSOkHttpError) t).getType(), t.getMessage());
                            } else {
                                listener.onError(10056, 4100, "获取失败");
                            }
                        }
                        if (notifyGetListener != null) {
                            DraraLorManager.getInstance().removeListener(notifyGetListener);
                            notifyGetListener = null;
                        }

                    }

                    @Override
                    public void onComplete() {
                        if (notifyGetListener != null) {
                            DraraLorManager.getInstance().removeListener(notifyGetListener);
                            notifyGetListener = null;
                        }
                    }
                });
    }

    /**
     * Dispatches a write by config.getSettingType(). Matching branches start their chain and
     * return. A null config, an unmatched type, or data failing a branch's check breaks out to
     * error 3498 under 10037.
     */
    @Override
    public void setDeviceSetting(CSDeviceSettingConfig config, CSBaseListener listener)
    {
        if(config != null) {
            switch (config.getSettingType()) {

                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_SEDENTARY: {
                    this.setSitReminder(config, listener);
                    return;
                }

                // Weather needs no data check here, because sendWeather can fall back to saved
                // weather.
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_WEATHER: {
                    this.sendWeather(config, listener);
                    return;
                }

                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_FOUND_WATCH: {
                    try {
                        // Only an Integer is accepted. Null or another type breaks to 3498 without
                        // sending.
                        if (config.getSettingData() == null || !(config.getSettingData() instanceof Integer)) {
                            break;
                        }
                        this.setFindWatch(config, listener);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }

                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_STEP_TARGET: {
                    this.setStepTarget(config, listener);
                    return;
                }

                // Three types share one writer, which picks the alarm or drug command from the
                // same type value.
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_ALARM:
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_MEASURE_TIP_INFO:
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_DRUG_INFO: {
                    this.setAlarmClock(config, listener);
                    return;
                }

                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_MSG_NOTIFY_SETTING:
                {
                    try {
                        // Only null is checked here. A non-ArrayList value throws
                        // ClassCastException, is caught and breaks to 3498. Element types are not
                        // checked.
                        if (config.getSettingData() == null) {
                            break;
                        }
                        this.setNotifyOnOff((ArrayList<NotifyOnOffCmdData>) config.getSettingData(), listener);
                        return;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }

                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_MSG_NOTIFY_CONTENT:
                {
                    try {
                        // Must already be a ZFSendNotifyContentCmd. Anything else breaks to 3498.
                        if (config.getSettingData() == null || !(config.getSettingData() instanceof ZFSendNotifyContentCmd)) {
                            break;
                        }
                        this.sendNotifyContent((ZFSendNotifyContentCmd) config.getSettingData(), listener);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }


                // The factory reset runs without a data check. restoreSystemSettings only needs
                // config to be non-null.
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_DEVICE_RESET: {
                    this.restoreSystemSettings(config, listener);
                    return;
                }

                case 12901: {

                    // Literal 12901 writes the serial. Wrong or null data returns with no callback
                    // at all, while the other branches fall through to 3498.
                    if (config.getSettingData() != null
                            && config.getSettingData() instanceof CSDeviceSettingWriteSnData) {
                        this.writeSerialNumber(((CSDeviceSettingWriteSnData) config.getSettingData()).getLicense(), ((CSDeviceSettingWriteSnData) config.getSettingData()).isRewrite(), listener);
                    }
                    return;
                }


            }
        }

        if(listener != null)
        {
            listener.onError(10037, 3498, "不能支持这种设备数据类型");
        }

    }

    /**
     * Writes serial to the device in up to three stages, 300 ms apart. First ZFLowPowerCmd. Then,
     * only when rewrite is true, ZFResetLicenseCmd with a 2000 wait and success on type 82. Then
     * ZFWriteLicenseCmd with a 5000 wait and success on type 81. Success reports an empty string
     * under 10024, the same first argument getActivateSerial uses.
     */
    protected void writeSerialNumber(final String serial, final boolean rewrite, final CSBaseListener listener)
    {
        Observable.create(new ObservableOnSubscribe<String>()
        {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception
            {

                if(licenseListener != null)
                {
                    DraraLorManager.getInstance().removeListener(licenseListener);
                }

                if(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState() == false)
                {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                }
                else
                {
                    licenseListener = new CSCmdListener()
                    {

                        @Override
                        public void onError(int cmdId, int errorCode, String msg)
                        {
                            // Either outcome of type 114 or 226 ends the first stage.
                            if(114 == cmdId || 226 == cmdId)
                            {
                                emitter.onNext("");
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onSuccess(int cmdType, Object resultObject)
                        {

                            if(226 == cmdType || 114 == cmdType)
                            {

                                emitter.onNext("");
                                emitter.onComplete();
                            }
                        }
                    };
                    DraraLorManager.getInstance().addListener(licenseListener);
                    DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0, 2), 300);
                }
            }
        }).delay(300, TimeUnit.MILLISECONDS).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(final String s) throws Exception {

                // The first-stage listener is removed whichever branch follows.
                if (licenseListener != null) {
                    DraraLorManager.getInstance().removeListener(licenseListener);
                }
                // Without rewrite, the reset stage is skipped and the serial is emitted directly.
                // The write stage still waits 300 ms.
                if (!rewrite) {
                    return Observable.just(serial);
                }
                return Observable.create(new ObservableOnSubscribe<String>() {
                    int test = 0;
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                        CSLOG.d(TAG, "重写序列号");
                        licenseListener = new CSCmdListener() {

                            @Override
                            public void onError(int cmdType, int errorCode, String msg) {

                                // Only type 82 ends the reset stage.
                                if (82 == cmdType) {
                                    emitter.onError(new CSOkHttpError(errorCode, msg));
                                }
                            }

                            @Override
                            public void onSuccess(int cmdType, Object resultObject) {


                                if (82 == cmdType) {


                                    emitter.onNext("");
                                    emitter.onComplete();

                                }



                            }
                        };
                        DraraLorManager.getInstance().addListener(licenseListener);
                        DraraLorManager.getInstance().sendCmd(new ZFResetLicenseCmd(2), 2000);
                    }
                });

            }
        }).delay(300, TimeUnit.MILLISECONDS).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String s) throws Exception {

                // Removes the reset-stage listener, or the first-stage one when rewrite is false,
                // before the write listener takes the field.
                if (licenseListener != null) {
                    DraraLorManager.getInstance().removeListener(licenseListener);
                }
                CSLOG.d(TAG, "开始写入序列号");
                return Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                        licenseListener = new CSCmdListener() {

                            @Override
                            public void onError(int cmdType, int errorCode, String msg) {

                                // Only type 81 ends the write stage.
                                if (81 == cmdType) {
                                    emitter.onError(new CSOkHttpError(errorCode, msg));
                                }
                            }

                            @Override
                            public void onSuccess(int cmdType, Object resultObject) {

                                if (81 == cmdType) {
                                    CSLOG.d(TAG, "写入序列号成功:" + serial);
                                    emitter.onNext("");
                                    emitter.onComplete();
                                }
                            }
                        };
                        DraraLorManager.getInstance().addListener(licenseListener);
                        // Sent with the serial as given. It is not checked for null or empty here.
                        DraraLorManager.getInstance().sendCmd(new ZFWriteLicenseCmd(serial, 2), 5000);
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>()
                {
                    @Override
                    public void onSubscribe(Disposable d)
                    {

                    }

                    @Override
                    public void onNext(String s)
                    {

                        if(listener != null)
                        {
                            listener.onSuccess(10024, "");
                        }

                    }

                    @Override
                    public void onError(Throwable t)
                    {
                        if(listener != null)
                        {

                            if(t instanceof CSOkHttpError)
                            {
                                listener.onError(10024, ((CSOkHttpError)t).getType(), t.getMessage());
                            }
                            else
                            {
                                // Failures that are not CSOkHttpError use 109.
                                listener.onError(10024, 109, "写入失败");
                            }
                        }
                        if(licenseListener != null)
                        {
                            DraraLorManager.getInstance().removeListener(licenseListener);
                            licenseListener = null;
                        }

                    }

                    @Override
                    public void onComplete()
                    {
                        if(licenseListener != null)
                        {
                            DraraLorManager.getInstance().removeListener(licenseListener);
                            licenseListener = null;
                        }
                    }
                });
    }

    /**
     * Reads the firmware version string with ZFGetVersionCmd after a connection check and a 300 ms
     * pause, with no low-power stage. The formatted version is stored on the shared device info,
     * where startUpdate and updateDevice later parse it. It is reported under 10014.
     */
    private void getVersion(final CSBaseListener listener)
    {
        Observable.create(new ObservableOnSubscribe<String>()
        {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception
            {
                if(versionListener != null)
                {
                    DraraLorManager.getInstance().removeListener(versionListener);
                }

                // A disconnected device fails with 3405, and the observer receives it without the
                // 300 ms wait.
                if(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState() == false)
                {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                }
                else
                {
                    emitter.onNext("");
                    emitter.onComplete();
                }
            }
        }).delay(300, TimeUnit.MILLISECONDS).flatMap(new Function<String, ObservableSource<String>>()
        {
            @Override
            public ObservableSource<String> apply(String s) throws Exception
            {
                if(versionListener != null)
                {
                    DraraLorManager.getInstance().removeListener(versionListener);
                }
                CSLOG.d(TAG, "开始获取版本号");
                return Observable.create(new ObservableOnSubscribe<String>()
                {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception
                    {
                        versionListener = new CSCmdListener()
                        {
                            @Override
                            public void onError(int cmdType, int errorCode, String msg)
                            {

                                // Errors of type 3 or 133 fail the read. Success is recognized
                                // only for 133.
                                if(3 == cmdType || 133 == cmdType)
                                {
                                    emitter.onError(new CSOkHttpError(errorCode, msg));
                                }
                            }

                            @Override
                            public void onSuccess(int cmdType, Object resultObject)
                            {

                                if(133 == cmdType)
                                {
                                    if(resultObject != null && resultObject instanceof ZFVersionResponse)
                                    {
                                        ZFVersionResponse response = (ZFVersionResponse)resultObject;
                                        // Stored before emitting, so callers reading the shared
                                        // device info after the callback see the new value.
                                        CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setVersion(response.getFormatVersion());
                                        CSLOG.d(TAG, "获取版本号成功:" + response.getFormatVersion());
                                        emitter.onNext(response.getFormatVersion());
                                        emitter.onComplete();
                                    }
                                    else
                                    {
                                        // A type-133 success without a ZFVersionResponse fails
                                        // with 3115, the same code used for failures that are not
                                        // CSOkHttpError.
                                        CSLOG.d(TAG, "获取版本号失败");
                                        emitter.onError(new CSOkHttpError(3115, "获取失败"));
                                    }
                                }
                            }
                        };
                        DraraLorManager.getInstance().addListener(versionListener);
                        DraraLorManager.getInstance().sendCmd(new ZFGetVersionCmd(2), 4000);
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>()
                {
                    @Override
                    public void onSubscribe(Disposable d)
                    {

                    }

                    @Override
                    public void onNext(String s)
                    {

                        if(listener != null)
                        {
                            listener.onSuccess(10014, s);
                        }

                    }

                    @Override
                    public void onError(Throwable t)
                    {
                        if(listener != null)
                        {

                            if(t instanceof CSOkHttpError)
                            {
                                listener.onError(10014, ((CSOkHttpError)t).getType(), t.getMessage());
                            }
                            else
                            {
                                listener.onError(10014, 3115, "获取失败");
                            }
                        }
                        if(versionListener != null)
                        {
                            DraraLorManager.getInstance().removeListener(versionListener);
                            versionListener = null;
                        }

                    }

                    @Override
                    public void onComplete()
                    {
                        if(versionListener != null)
                        {
                            DraraLorManager.getInstance().removeListener(versionListener);
                            versionListener = null;
                        }
                    }
                });
    }

    /**
     * Posts one progress update to the main thread by emitting a dummy 1 through observeOn, so
     * code on io or computation threads can report progress. A bean with non-null data sends the
     * data, otherwise its state string.
     */
    protected void notifyUpdateProgress(final CSUpdateListener listener, final CSUpdateProcessBean updateProcessBean)
    {
        Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Integer>()
        {
            @Override
            public void onSubscribe(Disposable d)
            {

            }

            @Override
            public void onNext(Integer integer)
            {
                if(listener != null)
                {
                    if(updateProcessBean.getData() != null)
                    {
                        listener.onUpdating(updateProcessBean.getProcessValue(), updateProcessBean.getState(), updateProcessBean.getData());
                    }
                    else
                    {
                        listener.onUpdating(updateProcessBean.getProcessValue(), updateProcessBean.getState(), updateProcessBean.getStateStr());
                    }
                }

            }

            @Override
            public void onError(Throwable e)
            {

            }

            @Override
            public void onComplete()
            {

            }
        });
    }


    /**
     * Connection callbacks are accepted but ignored. Connection state comes from
     * CSConnectDeviceManager.
     */
    @Override
    public void onConnected(CSDeviceInfo csDeviceInfo)
    {

    }

    @Override
    public void onDisconnected(String address, int state, String errorMessage)
    {

    }

    @Override
    public void onEnableBluetooth(boolean enable)
    {

    }

    @Override
    public void onScanDevice(CSDeviceInfo deviceInfo)
    {

    }

    @Override
    public void onStopScan(int errorCode)
    {

    }

}
