package com.draralor.device.control;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.draralor.R;
import com.draralor.bean.CSConstant;
import com.draralor.bean.CSNoInitException;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.device.CSDeviceSettingConfig;
import com.draralor.bean.device.CSDeviceSyncDataConfig;
import com.draralor.bean.device.CSDeviceUpdateConfig;
import com.draralor.bean.device.CSWifiDeviceInfoSyncDataConfig;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetVersionCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.license.ZFGetLicenseCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.license.ZFResetLicenseCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.license.ZFWriteLicenseCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFLowPowerCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.update.ZFR1CpressIAPOnOffCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.update.ZFR1CpressIapFileDataCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.update.ZFR1CpressIapOverCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.update.ZFSystemResetCmd;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFVersionResponse;
import com.draralor.bean.protocol.zf1.bean.response.license.ZFLicenseResponse;
import com.draralor.bean.protocol.zf1.bean.response.update.ZFIAPPackageDataResponse;
import com.draralor.measure.DeviceOperator;
import com.draralor.connect.serial.SerialPowerUtil;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.network.bean.CSRequest;
import com.draralor.network.bean.CSUpdateDevice;
import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.sdk.CSProtocolWorkManager;
import com.draralor.sdk.DraraLorProtocolHelperFactory;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.sdk.listener.CSUpdateListener;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorAccountManager;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.three.sdk.DraraLorConnectFactory;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSHex;
import com.draralor.utils.CSJSONParseUtil;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSPreferenceSettingUtils;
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
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Device operator for the 10006 protocol. Devices with connect type 11005 are handled only through
 * server requests. Other devices are handled through commands sent via DraraLorManager, and each
 * listener acts only on replies carrying the command codes it checks.
 */
public class DeviceOperatorImpl implements DeviceOperator {
    /**
     * Log tag passed to each CSLOG call in this class.
     */
    static final String TAG = "a";
    /**
     * bindDevice removes this listener from DraraLorManager when its connection chain ends, if the
     * field is set at that time.
     */
    CSCmdListener initListener;
    /**
     * Listener registered by the current readVersion stage; each stage removes the previous value
     * before installing its own, and the final observer removes and nulls it.
     */
    CSCmdListener versionListener;
    /**
     * Same role as versionListener, for the stages of readSerialNumber.
     */
    CSCmdListener licenseListener;
    /**
     * Listener registered by the current updateDevice stage. Every stage removes the previous
     * value from DraraLorManager before assigning a new one, so this field accounts for at most
     * one registered update listener at a time; the final observer removes and nulls it on both
     * error and completion.
     */
    protected CSCmdListener updateListener;
    /**
     * Size in bytes of each firmware data packet, used both for the packet count and as the step
     * between read offsets.
     */
    protected final int blockSize = 512;
    /**
     * Byte offset in the current firmware file of the next packet to read; reset to 0 before each
     * file and advanced by blockSize after each packet, so after the last packet it can exceed
     * fileLength.
     */
    protected long sentBytes;
    /**
     * Length of the firmware file in the current data stage; it is re-read for the m0 file and
     * again for the m4 file.
     */
    protected long fileLength;
    /**
     * True while an updateDevice chain runs. Each device-command stage checks it before sending
     * and, if it is false, completes without emitting so the remaining stages are skipped; the
     * packet loops also check it before every packet.
     */
    protected boolean updating = false;
    /**
     * Start time of the current update in milliseconds; a busy flag older than five minutes no
     * longer blocks a new update.
     */
    protected long updateStartTime = 0;
    /**
     * Guard against overlapping non-wifi bindDevice calls; cleared when the connection chain ends,
     * or ignored once more than 30 seconds have passed since lastConnectTime.
     */
    private boolean connecting = false;
    /**
     * Time of the last accepted non-wifi connection attempt, in milliseconds since the epoch.
     */
    long lastConnectTime = 0;

    /**
     * Protected so that callers obtain the operator through getInstance while subclasses can still
     * extend it.
     */
    protected DeviceOperatorImpl() {
    }

    /**
     * Holder idiom: the JVM initializes this class on the first getInstance call, so the single
     * instance is created lazily and class initialization ensures only one is built even with
     * concurrent first calls.
     */
    private static class SingletonHolder {
        private static DeviceOperatorImpl instance = new DeviceOperatorImpl();
    }

    /**
     * Returns the same instance on every call, so all callers share the busy flags and listener
     * fields.
     */
    public static DeviceOperatorImpl getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 通过服务器解绑wifi设备
     */
    private void unbindDeviceOnServer(final CSDeviceInfo deviceInfo, final CSBaseListener listener) {

        // Request body: the logged-in user's login name, the app key and the device id as a
        // string. getLoginUserInfo is dereferenced directly, so a logged-in user is a
        // precondition.
        Map<String, String> params = new HashMap<>();
        params.put("thridloginname", DraraLorAccountManager.getInstance().getLoginUserInfo().getLoginname());
        params.put("appkey", DraraLorBase.getInstance().getAppMultiKey());
        params.put("did", deviceInfo.getDid() + "");


        // The POST runs on an IO thread and its result is observed on the main thread, so the
        // listener callbacks below run on the main thread.
        DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder()
                .setRequestType(CSRequest.REQ_POST)
                .setUrlId(R.string.cs_sdk_free_r1w_device)
                .setIsTimeout(true)
                .setParam(params)
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSBaseNetResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(CSBaseNetResponse baseNetResponse) {
                        CSLOG.d(TAG, "  onNext  解绑成功");

                        if (listener != null) {
                            // Success needs a non-null response with code 0; a null response or
                            // any other code is a failure.
                            if (baseNetResponse == null || (baseNetResponse != null && baseNetResponse.getCode() != 0)) {
                                String errorStr = "";
                                if (baseNetResponse != null) {
                                    // The server code and message are appended in brackets, e.g.
                                    // code 7 with message "x" appends "[7]x" to the failure text.
                                    errorStr = "[" + baseNetResponse.getCode() + "]" + baseNetResponse.getMsg();
                                }
                                // A server-side refusal is reported with operation code 10005 and
                                // type 3404.
                                listener.onError(10005, 3404, "连接失败" + errorStr);
                            } else {
                                // Success is reported with operation code 10009.
                                listener.onSuccess(10009, "解绑成功");
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        CSLOG.d(TAG, "  onError  连接失败");
                        if (listener != null) {
                            // A CSOkHttpError keeps its own type and message; any other throwable
                            // becomes the generic 3404 failure, both under 10009.
                            if (e instanceof CSOkHttpError)
                                listener.onError(10009, ((CSOkHttpError) e).getType(), e.getMessage());
                            else {
                                listener.onError(10009, 3404, "连接失败");
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Asks the server to signal the device described in the setting data, which must be a
     * CSDeviceInfo; its license is sent as the serial number and its IMEI alongside it, and the
     * login user must be present.
     */
    private void findWatch(final CSDeviceSettingConfig deviceSettingConfig, final CSBaseListener listener) {
        CSDeviceInfo deviceInfo = (CSDeviceInfo) deviceSettingConfig.getSettingData();
        Map<String, String> params = new HashMap<>();
        params.put("thridloginname", DraraLorAccountManager.getInstance().getLoginUserInfo().getLoginname());
        params.put("appkey", DraraLorBase.getInstance().getAppMultiKey());
        params.put("sn", deviceInfo.getLicense());
        params.put("imei", deviceInfo.getImei());
        // Fixed values type "2", level "1" and an empty ext; requestOnlineStatus posts to the same
        // endpoint but takes these three values from its config.
        params.put("type", "2");
        params.put("level", "1");
        params.put("ext", "");


        // Runs on an IO thread with the result observed on the main thread, like the other server
        // requests in this class.
        DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder()
                .setRequestType(CSRequest.REQ_POST)
                .setUrlId(R.string.cs_sdk_found_r1w_device)
                .setIsTimeout(true)
                .setParam(params)
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSBaseNetResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(CSBaseNetResponse baseNetResponse) {
                        CSLOG.d(TAG, "  onNext  发送成功");

                        if (listener != null) {
                            // Success (10045) needs a non-null response with code 0; otherwise the
                            // bracketed server code and message are appended to the failure text
                            // under 10045 and type 3404.
                            if (baseNetResponse == null || (baseNetResponse != null && baseNetResponse.getCode() != 0)) {
                                String errorStr = "";
                                if (baseNetResponse != null) {
                                    errorStr = "[" + baseNetResponse.getCode() + "]" + baseNetResponse.getMsg();
                                }
                                listener.onError(10045, 3404, "发送找手表失败" + errorStr);
                            } else {
                                listener.onSuccess(10045, "发送成功");
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        CSLOG.d(TAG, "  onError  发送找手表失败");
                        if (listener != null) {
                            // Transport errors here are reported under operation code 10009, while
                            // onNext reports under 10045.
                            if (e instanceof CSOkHttpError)
                                listener.onError(10009, ((CSOkHttpError) e).getType(), e.getMessage());
                            else {
                                listener.onError(10009, 3404, "发送找手表失败");
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Reads the serial number (license) stored on the connected device in two stages: a low-power
     * command with argument 0, then, 300 ms after that stage emits, a get-license command. The
     * result reaches the listener on the main thread as operation 10024.
     */
    private void readSerialNumber(final CSBaseListener listener) {

        // The whole chain is subscribed on an IO thread, so the listener registration and command
        // sends below run there.
        Observable.create(new ObservableOnSubscribe<String>() {

            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                // Drops any license listener left from an earlier call so replies are handled by
                // this call's listener only.
                if (licenseListener != null) {
                    DraraLorManager.getInstance().removeListener(licenseListener);
                }
                // Fails at once with 3405 when the shared connected-device record is not in the
                // connected state, before any command is sent.
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                    return;
                }
                // The low-power step ends on a success reply with code 226, or on an error reply
                // with code 114 or 226; in each case it emits an empty string, so a failed
                // low-power command does not stop the read. Other codes are ignored.
                licenseListener = new CSCmdListener() {
                    @Override
                    public void onError(int cmd, int type, String error) {
                        switch (cmd) {
                            case 114:
                                emitter.onNext("");
                                emitter.onComplete();
                                break;
                            case 226:
                                emitter.onNext("");
                                emitter.onComplete();
                                break;
                            default:
                                break;
                        }

                    }

                    @Override
                    public void onSuccess(int cmd, Object result) {
                        if (cmd == 226) {
                            emitter.onNext("");
                            emitter.onComplete();
                        }
                    }
                };
                DraraLorManager.getInstance().addListener(licenseListener);
                // Sent with a 300 ms timeout.
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
            }
        }).delay(300, TimeUnit.MILLISECONDS).flatMap(new Function<String, ObservableSource<ZFLicenseResponse>>() {
            @Override
            public ObservableSource<ZFLicenseResponse> apply(String s) throws Exception {

                // The low-power listener is removed before the license listener replaces it, so
                // later 114 or 226 replies no longer reach the finished first stage.
                if (licenseListener != null) {
                    DraraLorManager.getInstance().removeListener(licenseListener);
                }

                CSLOG.d(TAG, "开始获取序列号");
                return Observable.create(new ObservableOnSubscribe<ZFLicenseResponse>() {
                    @Override
                    public void subscribe(final ObservableEmitter<ZFLicenseResponse> emitter) throws Exception {
                        licenseListener = new CSCmdListener() {
                            @Override
                            public void onSuccess(int cmd, Object result) {
                                // Only replies with code 208 are handled: state 0 returns the
                                // license, state 1 fails with 3114 and a "no license written"
                                // message, and any other state or payload type fails with a
                                // generic 3114.
                                if (cmd == 208) {
                                    if (result != null && result instanceof ZFLicenseResponse) {
                                        ZFLicenseResponse response = (ZFLicenseResponse) result;
                                        if (response.getState() == 0) {
                                            CSLOG.d(TAG, "获取序列号成功:" + response.getLicense());
                                            // Once a license is read, the shared connected-device
                                            // record is marked with the DEVICE_SOURCE_R1 data
                                            // source.
                                            CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setDataSource(CSDeviceInfo.DEVICE_SOURCE_R1);
                                            emitter.onNext(response);
                                            emitter.onComplete();
                                            return;
                                        } else if (1 == response.getState()) {
                                            emitter.onError(new CSOkHttpError(3114, "此设备未写入过序列号"));
                                            return;
                                        }
                                    }
                                    CSLOG.d(TAG, "获取序列号失败");
                                    emitter.onError(new CSOkHttpError(3114, "获取失败"));
                                }
                            }

                            @Override
                            public void onError(int cmd, int type, String error) {
                                // Error replies for code 208 or 83 fail the chain with the reply's
                                // own type and message; error replies with other codes are
                                // ignored.
                                if (cmd == 208
                                        || cmd == 83) {
                                    emitter.onError(new CSOkHttpError(type, error));
                                }
                            }
                        };
                        DraraLorManager.getInstance().addListener(licenseListener);
                        // The get-license command waits up to 4000 ms.
                        DraraLorManager.getInstance().sendCmd(new ZFGetLicenseCmd(), 4000);
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ZFLicenseResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ZFLicenseResponse licenseResponse) {
                if (listener != null) {
                    // The listener receives the whole ZFLicenseResponse, not just the license
                    // string.
                    listener.onSuccess(10024, licenseResponse);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (listener != null) {

                    // A CSOkHttpError keeps its type and message; any other exception is reported
                    // as 3114.
                    if (e instanceof CSOkHttpError) {
                        listener.onError(10024, ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        listener.onError(10024, 3114, "获取失败");
                    }
                }
                // Both terminal paths remove and null the listener so DraraLorManager stops
                // delivering replies to it.
                if (licenseListener != null) {
                    DraraLorManager.getInstance().removeListener(licenseListener);
                    licenseListener = null;
                }
            }

            @Override
            public void onComplete() {
                if (licenseListener != null) {
                    DraraLorManager.getInstance().removeListener(licenseListener);
                    licenseListener = null;
                }
            }
        });
    }

    /**
     * Same two-stage shape as readSerialNumber: a low-power command with argument 0, a 300 ms
     * wait, then the version request; the listener receives operation 10014 with the formatted
     * version string.
     */
    private void readVersion(final CSBaseListener listener) {

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {

                if (versionListener != null) {
                    DraraLorManager.getInstance().removeListener(versionListener);
                }
                // An unconnected device fails with 3405 before any listener is registered.
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "设备未连接"));
                    return;
                }
                // Finishes the low-power step on a 226 success reply or on a 114 or 226 error
                // reply, emitting an empty string either way.
                versionListener = new CSCmdListener() {
                    @Override
                    public void onSuccess(int cmd, Object result) {
                        if (cmd == 226) {
                            emitter.onNext("");
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onError(int cmd, int type, String error) {
                        switch (cmd) {
                            case 114:
                                emitter.onNext("");
                                emitter.onComplete();
                                break;
                            case 226:
                                emitter.onNext("");
                                emitter.onComplete();
                                break;
                            default:
                                break;
                        }

                    }
                };

                DraraLorManager.getInstance().addListener(versionListener);
                // 300 ms timeout for the low-power command.
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
            }
        }).delay(300, TimeUnit.MILLISECONDS).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String s) throws Exception {

                // Removes the low-power listener before the version listener is assigned to the
                // same field.
                if (versionListener != null) {
                    DraraLorManager.getInstance().removeListener(versionListener);
                }
                CSLOG.d(TAG, "首先让模块退出低功耗");

                return Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                        versionListener = new CSCmdListener() {
                            @Override
                            public void onSuccess(int cmd, Object result) {
                                // A 133 reply with a ZFVersionResponse stores the formatted
                                // version on the shared connected-device record and marks its data
                                // source before emitting; a 133 reply with any other payload fails
                                // with 3115.
                                if (cmd == 133) {
                                    if (result != null && result instanceof ZFVersionResponse) {
                                        ZFVersionResponse response = (ZFVersionResponse) result;
                                        CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setVersion(response.getFormatVersion());
                                        CSLOG.d(TAG, "获取版本号成功:" + response.getFormatVersion());
                                        CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setDataSource(CSDeviceInfo.DEVICE_SOURCE_R1);
                                        emitter.onNext(response.getFormatVersion());
                                        emitter.onComplete();
                                        return;
                                    }
                                    CSLOG.d(TAG, "获取版本号失败");
                                    emitter.onError(new CSOkHttpError(3115, "获取失败"));
                                }
                            }

                            @Override
                            public void onError(int cmd, int type, String error) {
                                // Error replies for code 133 or 3 fail the chain with their own
                                // type and message.
                                if (cmd == 133
                                        || cmd == 3) {
                                    emitter.onError(new CSOkHttpError(type, error));
                                }
                            }
                        };
                        DraraLorManager.getInstance().addListener(versionListener);
                        // The version request waits up to 4000 ms.
                        DraraLorManager.getInstance().sendCmd(new ZFGetVersionCmd(), 4000);
                    }
                });
            }

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(String version) {

                if (listener != null) {
                    // The listener receives the formatted version string that was also stored on
                    // the connected-device record.
                    listener.onSuccess(10014, version);

                }

            }

            @Override
            public void onError(Throwable e) {
                if (listener != null) {
                    // A CSOkHttpError keeps its type; any other exception is reported as 3115.
                    if (e instanceof CSOkHttpError) {
                        listener.onError(10014, ((CSOkHttpError) e).getType(), e.getMessage());
                    } else {
                        listener.onError(10014, 3115, "获取失败");
                    }
                }
                // Both terminal paths remove and null the listener.
                if (versionListener != null) {
                    DraraLorManager.getInstance().removeListener(versionListener);
                    versionListener = null;
                }

            }

            @Override
            public void onComplete() {
                if (versionListener != null) {
                    DraraLorManager.getInstance().removeListener(versionListener);
                    versionListener = null;
                }
            }
        });


    }

    /***
     * 同步4G设备电量及在线状态
     */
    private void syncBatteryAndStatus(final CSDeviceSyncDataConfig syncConfig, final CSBaseListener listener) {
        // The sync data must be a CSWifiDeviceInfoSyncDataConfig; a null config, null data or
        // another type is rejected with 10050/101 before any request.
        if (syncConfig == null || syncConfig.getData() == null || !(syncConfig.getData() instanceof CSWifiDeviceInfoSyncDataConfig)) {
            if (listener != null) {
                listener.onError(10050, 101, "参数不合法");
            }
            return;
        }
        final CSWifiDeviceInfoSyncDataConfig deviceInfoSyncDataConfig = (CSWifiDeviceInfoSyncDataConfig) syncConfig.getData();
        // Result built across the two requests: battery from the first reply and connect state
        // from the second.
        final CSDeviceInfo deviceInfo = new CSDeviceInfo();
        // First request: the battery, addressed by the config's pid and did as URL parameters.
        DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder()
                .setRequestType(CSRequest.REQ_GET)
                .setUrlId(R.string.cs_sdk_get_r1w_device_battery)
                .setIsTimeout(true)
                .setUrlParams(new String[]{deviceInfoSyncDataConfig.getPid() + "", deviceInfoSyncDataConfig.getDid() + ""})
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).flatMap(new Function<CSBaseNetResponse, ObservableSource<CSBaseNetResponse>>() {
            @Override
            public ObservableSource<CSBaseNetResponse> apply(CSBaseNetResponse baseNetResponse) throws Exception {
                // Missing or empty data is checked before the code, so a reply without data fails
                // with 1007 even when its code is non-zero.
                if (baseNetResponse == null || baseNetResponse.getData() == null || TextUtils.isEmpty(baseNetResponse.getData().toString())) {
                    throw new CSOkHttpError(1007, "没有数据");
                }
                if (baseNetResponse.getCode() != 0) {
                    // Non-zero server codes are offset by 1000, e.g. code 3 becomes 1003, and the
                    // reply is attached to the error.
                    throw new CSOkHttpError(1000 + baseNetResponse.getCode(), baseNetResponse.getMsg(), baseNetResponse);
                }
                // Only the battery is taken from the first reply.
                CSDeviceInfo deviceInfo1 = CSJSONParseUtil.fromJson(baseNetResponse.getData().toString(), CSDeviceInfo.class);
                deviceInfo.setBattery(deviceInfo1.getBattery());
                // Second request, keyed by serial number and IMEI, fetches the last reported
                // online status.
                return DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder()
                        .setRequestType(CSRequest.REQ_GET)
                        .setUrlId(R.string.cs_sdk_get_r1w_online_status_last)
                        .setIsTimeout(true)
                        .setUrlParams(new String[]{deviceInfoSyncDataConfig.getSn(), deviceInfoSyncDataConfig.getImei()})
                ).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        })
                .subscribe(new Observer<CSBaseNetResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(CSBaseNetResponse baseNetResponse) {
                        CSLOG.d(TAG, "  onNext  发送成功");

                        if (listener != null) {
                            // A null reply, non-zero code or missing data fails with 10050/1007
                            // plus the bracketed server code and message.
                            if (baseNetResponse == null || (baseNetResponse != null && baseNetResponse.getCode() != 0) || baseNetResponse.getData() == null) {
                                String errorStr = "";
                                if (baseNetResponse != null) {
                                    errorStr = "[" + baseNetResponse.getCode() + "]" + baseNetResponse.getMsg();
                                }
                                listener.onError(10050, 1007, "发送获取4G设备在线状态失败" + errorStr);
                            } else {
                                CSDeviceInfo deviceInfo1 = CSJSONParseUtil.fromJson(baseNetResponse.getData().toString(), CSDeviceInfo.class);

                                // A status less than five minutes old (5 * 60 * 1000 = 300000 ms)
                                // is used directly: online 1 maps to connect state 2, any other
                                // value to 0. For example a status 120000 ms old with online 1
                                // reports state 2.
                                if (System.currentTimeMillis() - deviceInfo1.getTime() < 5 * 60 * 1000) {
                                    deviceInfo.setDeviceConnectState(deviceInfo1.getOnline() == 1 ? 2 : 0);
                                    listener.onSuccess(10050, deviceInfo);
                                } else {
                                    // An older status is refreshed through requestOnlineStatus;
                                    // the battery travels in the config because that method builds
                                    // its own result object.
                                    deviceInfoSyncDataConfig.setBattery(deviceInfo.getBattery());
                                    syncConfig.setData(deviceInfoSyncDataConfig);
                                    requestOnlineStatus(syncConfig, listener);
                                }

                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        CSLOG.d(TAG, "  onError  发送获取4G设备在线状态失败");
                        if (listener != null) {
                            // A CSOkHttpError keeps its type and message; any other throwable is
                            // reported as 3404.
                            if (e instanceof CSOkHttpError)
                                listener.onError(10050, ((CSOkHttpError) e).getType(), e.getMessage());
                            else {
                                listener.onError(10050, 3404, "发送找手表失败");
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }


    /**
     * Binds a wifi device through the server in two requests: a validity check of IMEI and serial
     * number, then a bind POST with the pairing code. The data source and wifi connect type are
     * set on the caller's object before validation, and the outcome is reported as operation
     * 10005.
     */
    private void connectWifi(final CSDeviceInfo deviceInfo, final CSBaseListener listener) {
        deviceInfo.setDataSource(CSDeviceInfo.DEVICE_SOURCE_R1);
        deviceInfo.setConnectType(DraraLorConnectFactory.CS_CONNECT_TYPE_WIFI);

        // Required fields are checked in turn and the first empty one ends the call with
        // 10005/101: IMEI, then license, then pairing code, then a logged-in user with a login
        // name.
        if (TextUtils.isEmpty(deviceInfo.getImei())) {
            if (listener != null) {
                listener.onError(10005, 101, "IMEI号不能为空");
            }
            return;
        }

        if (TextUtils.isEmpty(deviceInfo.getLicense())) {
            if (listener != null) {
                listener.onError(10005, 101, "SN号不能为空");
            }
            return;
        }

        if (TextUtils.isEmpty(deviceInfo.getPaireCode())) {
            if (listener != null) {
                listener.onError(10005, 101, "CODE号不能为空");
            }
            return;
        }
        if (DraraLorAccountManager.getInstance().getLoginUserInfo() == null || TextUtils.isEmpty(DraraLorAccountManager.getInstance().getLoginUserInfo().getLoginname())) {
            if (listener != null) {
                listener.onError(10005, 101, "没有登录");
            }
            return;
        }
        // The check request carries the app key, IMEI and license as URL parameters.
        DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder()
                .setRequestType(CSRequest.REQ_GET)
                .setUrlId(R.string.cs_sdk_check_r1w_device_info_valid)
                .setIsTimeout(true)
                .setUrlParams(new String[]{DraraLorBase.getInstance().getAppMultiKey(), deviceInfo.getImei(), deviceInfo.getLicense()})
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).flatMap(new Function<CSBaseNetResponse, ObservableSource<CSBaseNetResponse>>() {
            @Override
            public ObservableSource<CSBaseNetResponse> apply(CSBaseNetResponse baseNetResponse) throws Exception {

                // The bind only proceeds when the check returns code 0 and data whose "sn" and
                // "imei" fields are both 1; fastjson's getIntValue yields 0 for a missing field,
                // so a missing field counts as invalid.
                if (baseNetResponse != null && baseNetResponse.getCode() == 0 && baseNetResponse.getData() != null) {


                    JSONObject requestElem = CSJSONParseUtil.getResultJSONObject(baseNetResponse.getData().toString());
                    int snResult = requestElem.getIntValue("sn");
                    int imeiResult = requestElem.getIntValue("imei");
                    if (1 == snResult && 1 == imeiResult) {
                        Map<String, String> params = new HashMap<>();
                        // Bind body: the logged-in user's pid, the app key, the serial number,
                        // IMEI and pairing code.
                        params.put("pid", DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + "");
                        params.put("appkey", DraraLorBase.getInstance().getAppMultiKey());
                        params.put("sn", deviceInfo.getLicense());
                        params.put("imei", deviceInfo.getImei());
                        params.put("code", deviceInfo.getPaireCode());
                        return DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder()
                                .setRequestType(CSRequest.REQ_POST)
                                .setUrlId(R.string.cs_sdk_bind_r1w_device)
                                .setIsTimeout(true)
                                .setParam(params)
                        ).subscribeOn(Schedulers.io());

                    }
                }
                // Any other check result ends the chain with an error carrying the server's code
                // and message.
                throw new CSOkHttpError(baseNetResponse.getCode(), baseNetResponse.getMsg());
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSBaseNetResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(CSBaseNetResponse baseNetResponse) {
                        CSLOG.d(TAG, "onNext  wifi连接");

                        if (listener != null) {
                            // The bound device record comes from the reply data; its device id is
                            // set from did, and license, IMEI, connect type and data source are
                            // copied from the request so the caller gets a complete record.
                            if (baseNetResponse != null && baseNetResponse.getCode() == 0 && baseNetResponse.getData() != null) {
                                CSDeviceInfo deviceInfo1 = CSJSONParseUtil.fromJson(baseNetResponse.getData().toString(), CSDeviceInfo.class);
                                if (deviceInfo1 != null) {
                                    deviceInfo1.setDeviceId(deviceInfo1.getDid() + "");
                                    deviceInfo1.setLicense(deviceInfo.getLicense());
                                    deviceInfo1.setImei(deviceInfo.getImei());
                                    deviceInfo1.setConnectType(DraraLorConnectFactory.CS_CONNECT_TYPE_WIFI);
                                    deviceInfo1.setDataSource(CSDeviceInfo.DEVICE_SOURCE_R1);
                                    listener.onSuccess(10005, deviceInfo1);
                                    return;
                                }
                            }
                            String errorStr = "";
                            if (baseNetResponse != null) {
                                errorStr = "[" + baseNetResponse.getCode() + "]" + baseNetResponse.getMsg();
                            }
                            // A null reply, non-zero code, missing data or data that parses to
                            // null falls through to the 3404 failure with the bracketed server
                            // code and message.
                            listener.onError(10005, 3404, "连接失败" + errorStr);
                        }
                    }


                    @Override
                    public void onError(Throwable e) {
                        CSLOG.d(TAG, "  onError  wifi连接");
                        if (listener != null) {
                            // A CSOkHttpError, including the one thrown after a failed check,
                            // keeps its type and message.
                            if (e instanceof CSOkHttpError)
                                listener.onError(10005, ((CSOkHttpError) e).getType(), e.getMessage());
                            else {
                                listener.onError(10005, 3404, "连接失败");
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        CSLOG.d(TAG, "  onComplete  重置isConnecting");
                    }
                });

    }

    /**
     * Refreshes a stale online status: it posts a find request built from the config, waits three
     * seconds after the reply, then reads the last online status again. Failure replies and errors
     * still report success 10050 with the battery from the config, so the caller gets the battery
     * even when the status cannot be refreshed.
     */
    private void requestOnlineStatus(final CSDeviceSyncDataConfig syncConfig, final CSBaseListener listener) {
        // The config's data must already be a CSWifiDeviceInfoSyncDataConfig; syncBatteryAndStatus
        // checks that before calling here.
        final CSWifiDeviceInfoSyncDataConfig deviceInfoSyncDataConfig = (CSWifiDeviceInfoSyncDataConfig) syncConfig.getData();
        Map<String, String> params = new HashMap<>();
        params.put("thridloginname", deviceInfoSyncDataConfig.getThridloginname());
        params.put("appkey", deviceInfoSyncDataConfig.getAppkey());
        params.put("sn", deviceInfoSyncDataConfig.getSn());
        params.put("imei", deviceInfoSyncDataConfig.getImei());
        params.put("type", deviceInfoSyncDataConfig.getType() + "");
        params.put("level", deviceInfoSyncDataConfig.getLevel() + "");
        params.put("ext", deviceInfoSyncDataConfig.getExt() + "");

        CSLOG.d(TAG, "  onNext 主动获取在线状态发送");
        DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder()
                .setRequestType(CSRequest.REQ_POST)
                .setUrlId(R.string.cs_sdk_found_r1w_device)
                .setIsTimeout(true)
                .setParam(params)
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .delay(3, TimeUnit.SECONDS).flatMap(new Function<CSBaseNetResponse, ObservableSource<CSBaseNetResponse>>() {
            @Override
            public ObservableSource<CSBaseNetResponse> apply(CSBaseNetResponse baseNetResponse) throws Exception {
                // A null reply fails with 1007 and a non-zero code with 1000 plus the code; both
                // reach onError below, which still reports the battery.
                if (baseNetResponse == null) {
                    throw new CSOkHttpError(1007, "没有数据");
                }
                if (baseNetResponse.getCode() != 0) {
                    throw new CSOkHttpError(1000 + baseNetResponse.getCode(), baseNetResponse.getMsg(), baseNetResponse);
                }
                // Same last-status request as in syncBatteryAndStatus, sent only after the find
                // request succeeds and the three-second delay passes.
                return DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder()
                        .setRequestType(CSRequest.REQ_GET)
                        .setUrlId(R.string.cs_sdk_get_r1w_online_status_last)
                        .setIsTimeout(true)
                        .setUrlParams(new String[]{deviceInfoSyncDataConfig.getSn(), deviceInfoSyncDataConfig.getImei()})
                ).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        })
                .subscribe(new Observer<CSBaseNetResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(CSBaseNetResponse baseNetResponse) {
                        CSLOG.d(TAG, "  onNext  发送获取在线成功");


                        // A null reply or non-zero code yields a fresh record holding only the
                        // battery.
                        if (baseNetResponse == null || (baseNetResponse != null && baseNetResponse.getCode() != 0)) {
                            if (listener != null) {
                                CSDeviceInfo deviceInfo1 = new CSDeviceInfo();
                                deviceInfo1.setBattery(((CSWifiDeviceInfoSyncDataConfig) syncConfig.getData()).getBattery());
                                listener.onSuccess(10050, deviceInfo1);
                            }
                        } else {
                            CSDeviceInfo deviceInfo1 = CSJSONParseUtil.fromJson(baseNetResponse.getData().toString(), CSDeviceInfo.class);
                            deviceInfo1.setBattery(((CSWifiDeviceInfoSyncDataConfig) syncConfig.getData()).getBattery());
                            // Connect state is only set when the status is under five minutes old;
                            // an older status leaves the record's default connect state.
                            if (System.currentTimeMillis() - deviceInfo1.getTime() < 5 * 60 * 1000) {
                                deviceInfo1.setDeviceConnectState(deviceInfo1.getOnline() == 1 ? 2 : 0);
                            }
                            if (listener != null) {

                                listener.onSuccess(10050, deviceInfo1);

                            }
                        }

                    }


                    @Override
                    public void onError(Throwable e) {
                        CSLOG.d(TAG, "  onError  发送获取在线失败");
                        if (listener != null) {
                            // On any error the caller still gets success with just the battery.
                            CSDeviceInfo deviceInfo = new CSDeviceInfo();
                            deviceInfo.setBattery(((CSWifiDeviceInfoSyncDataConfig) syncConfig.getData()).getBattery());
                            listener.onSuccess(10050, deviceInfo);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /***
     *通知升级进度
     */
    final void notifyUpdateProgress(final CSUpdateListener callback, final CSUpdateProcessBean bean) {

        // Hops to the main thread so the progress callback runs there whichever thread the update
        // stage is on; the callback receives the bean's progress value, state and state text.
        Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Integer>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Integer integer) {
                if (callback != null) {
                    callback.onUpdating(bean.getProcessValue(), bean.getState(), bean.getStateStr());
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
            }
        });

    }


    /**
     * 连接设备
     */
    @Override
    public void bindDevice(final CSDeviceInfo deviceInfo, final CSBaseListener listener) {

        // Wifi devices skip the connection guard and go straight to the server bind.
        if (deviceInfo.getDeviceConnectType() == DraraLorConnectFactory.CS_CONNECT_TYPE_WIFI) {
            connectWifi(deviceInfo, listener);
            return;
        }
        // An attempt older than 30 seconds is treated as over, so the guard is released; a call
        // 31000 ms after the last attempt proceeds even if connecting is still true.
        if ((System.currentTimeMillis() - lastConnectTime) > 30000) {
            connecting = false;
        }
        if (!connecting) {
            lastConnectTime = System.currentTimeMillis();
            // Taking the guard before any work means a second call within 30 seconds is refused
            // below.
            connecting = true;
            deviceInfo.setDataSource(CSDeviceInfo.DEVICE_SOURCE_R1);
            CSLOG.i(TAG, "initConnect  " + deviceInfo.toString());
            // The shared connected-device record is refreshed and the protocol worker initialized
            // for this connect type before the delayed command chain starts.
            CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().refreshDeviceInfo(deviceInfo);
            CSProtocolWorkManager.getInstance().initProtocolWorkManager(deviceInfo.getDeviceConnectType(),
                    CSConstant.PROTOCOL_TYPE_NEW_CHANG_SANG_COMMON, CSDeviceInfo.DEVICE_SOURCE_R1);
            // Waits one second on an IO thread, sends a low-power command with argument 0 without
            // a timeout while ignoring any exception from it, and passes the device info on to
            // DeviceInfoFlatMapFunc.
            Observable.just(deviceInfo).delay(1, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).flatMap(new Function<CSDeviceInfo, ObservableSource<CSDeviceInfo>>() {
                @Override
                public ObservableSource<CSDeviceInfo> apply(final CSDeviceInfo bean) throws Exception {
                    return Observable.create(new ObservableOnSubscribe<CSDeviceInfo>() {
                        @Override
                        public void subscribe(final ObservableEmitter<CSDeviceInfo> emitter) throws Exception {
                            try {
                                DraraLorManager.getInstance().sendCmdNoTimeOut(new ZFLowPowerCmd(0));
                            } catch (Exception e) {
                            }
                            emitter.onNext(bean);
                            emitter.onComplete();
                        }
                    });
                }
            }).flatMap(new DeviceInfoFlatMapFunc(this)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CSDeviceInfo>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(CSDeviceInfo csDeviceInfo) {
                    CSLOG.d(TAG, "onNext  重置isConnecting");
                    // Every terminal path clears the connecting flag so a new attempt is possible
                    // at once.
                    connecting = false;
                    // A non-null device info marks the shared connected-device record as
                    // connected.
                    if (csDeviceInfo != null) {
                        CSLOG.d(TAG, "连接上 onNext" + csDeviceInfo.toString() + "  状态：" + csDeviceInfo.getWorkState());
                        CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_CONNECTED);
                    }

                }

                @Override
                public void onError(Throwable e) {
                    CSLOG.d(TAG, "  onError  重置isConnecting");
                    connecting = false;
                    // On failure the device is unbound with no listener; for a non-wifi type that
                    // destroys the protocol work manager set up above.
                    unbindDevice(deviceInfo, null);
                    if (listener != null) {
                        // A CSOkHttpError keeps its type; any other throwable is reported as 3404.
                        if (e instanceof CSOkHttpError)
                            listener.onError(10005, ((CSOkHttpError) e).getType(), e.getMessage());
                        else {
                            listener.onError(10005, 3404, "连接失败");
                        }
                    }
                    if (initListener != null) {
                        DraraLorManager.getInstance().removeListener(initListener);
                    }
                    CSLOG.d(TAG, "onError ");
                }

                @Override
                public void onComplete() {
                    CSLOG.d(TAG, "  onComplete  重置isConnecting");
                    connecting = false;
                    if (listener != null) {
                        // Success is reported with the caller's original device info, not the
                        // value emitted in onNext.
                        listener.onSuccess(10005, deviceInfo);
                    }
                    if (initListener != null) {
                        DraraLorManager.getInstance().removeListener(initListener);
                    }
                    CSLOG.d(TAG, "onComplete");
                }
            });

        } else {
            if (listener != null) {
                // Refused with 3421 while another non-wifi attempt is under way.
                listener.onError(10005, 3421, "正在为你连接中，请不要重复尝试");
            }
        }

    }

    @Override
    public void syncData(CSDeviceSyncDataConfig deviceSyncDataConfig, CSBaseListener listener) {
        if (deviceSyncDataConfig != null) {
            switch (deviceSyncDataConfig.getType()) {
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_ALARM_INFO:
                    // Data that is null or not an Integer throws here; the exception is swallowed
                    // and the break leads to the unsupported-type error.
                    try {
                        applyIntConfig((Integer) deviceSyncDataConfig.getData(), listener);
                        return;
                    } catch (Exception e) {
                    }
                    break;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_WIFI_BATTERY_AND_ONLINE:
                    // The wifi battery and online type goes to the two-request server sync.
                    syncBatteryAndStatus(deviceSyncDataConfig, listener);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_VERSION_INFO:
                    // Reads the device version through the command path.
                    readVersion(listener);
                    return;
                case 12901:
                    // Type 12901 reads the serial number stored on the device.
                    readSerialNumber(listener);
                    return;
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_DEVICE_INFO:
                    applyDefaultConfig(listener);
                    return;
            }
        }
        if (listener != null) {
            listener.onError(10036, 3498, "不能支持这种设备数据类型");
        }
    }

    private void applyIntConfig(int config, CSBaseListener listener) {

    }

    private void applyDefaultConfig(CSBaseListener listener) {

    }

    /**
     * Asks the server whether a firmware package exists for the given version and license, without
     * touching the device; the result is reported as operation 10015.
     */
    @Override
    public void startUpdate(final CSDeviceUpdateConfig deviceUpdateConfig, final CSBaseListener listener) {
        Observable.just(deviceUpdateConfig).subscribeOn(Schedulers.io())
                .flatMap(new Function<CSDeviceUpdateConfig, ObservableSource<CSBaseNetResponse>>() {
                    @Override
                    public ObservableSource<CSBaseNetResponse> apply(CSDeviceUpdateConfig config) throws Exception {
                        // A null config is rejected with 3138 before the version is parsed.
                        if (config == null) {
                            throw new CSOkHttpError(3138, "软件版本号非法");
                        }
                        String hnum;
                        String fnum;
                        try {
                            String[] versions = deviceUpdateConfig.getVersion().trim().split("@");
                            for (int i = 0; i < versions.length; i++) {
                                String[] sub = versions[i].split("\\.");
                                for (int j = 0; j < sub.length; j++) {
                                    Integer.parseInt(sub[j]);
                                }
                            }
                            hnum = versions[0];
                            fnum = versions[2];
                        } catch (Exception e) {
                            throw new CSOkHttpError(3138, "软件版本号非法");
                        }
                        // An empty or blank license fails with 3128 before any request.
                        if (TextUtils.isEmpty(deviceUpdateConfig.getLicense()) || TextUtils.isEmpty(deviceUpdateConfig.getLicense().trim())) {
                            throw new CSOkHttpError(3128, "序列号不能为空");
                        }
                        // URL parameters in order: the fixed "4", fnum, hnum and the license; the
                        // request goes to host REQ_HOST1.
                        String[] params = new String[]{"4", fnum, hnum, deviceUpdateConfig.getLicense()};
                        return DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder().setReqHost(CSRequest.REQ_HOST1)
                                .setRequestType(CSRequest.REQ_GET)
                                .setUrlId(R.string.cs_sdk_check_new_hardware_not_down)
                                .setUrlParams(params)
                                .setIsTimeout(true)
                        );
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CSBaseNetResponse>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {
                                        }

                                        @Override
                                        public void onNext(CSBaseNetResponse csBaseNetResponse) {

                                            // With a listener and reply data, the data is parsed
                                            // as a CSUpdateDevice and the listener receives its
                                            // fnum.
                                            if (listener != null && csBaseNetResponse != null && csBaseNetResponse.getData() != null) {
                                                try {
                                                    CSUpdateDevice device = CSJSONParseUtil.fromJson(csBaseNetResponse.getData().toString(), CSUpdateDevice.class);
                                                    listener.onSuccess(10015, device.getFnum());
                                                    return;
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    this.onError(new CSOkHttpError(1006, "服务器返回数据出错"));
                                                }

                                            }
                                            if (csBaseNetResponse != null) {
                                                // Server code 103 maps to 3131; any other code is
                                                // offset by 2000, e.g. 5 becomes 2005, with the code
                                                // appended to the message. A null reply gives 4100.
                                                if (csBaseNetResponse.getCode() == 103) {
                                                    this.onError(new CSOkHttpError(3131, csBaseNetResponse.getMsg() + "[" + csBaseNetResponse.getCode() + "]"));
                                                } else {
                                                    this.onError(new CSOkHttpError(csBaseNetResponse.getCode() + 2000, csBaseNetResponse.getMsg() + "[" + csBaseNetResponse.getCode() + "]"));
                                                }
                                            } else {
                                                this.onError(new CSOkHttpError(4100, "检测升级失败[1]"));
                                            }
                                        }


                                        @Override
                                        public void onError(Throwable e) {
                                            CSLOG.d(TAG, "出错了  " + e.toString());
                                            if (listener != null) {
                                                if (e instanceof CSOkHttpError) {
                                                    // A CSOkHttpError's type passes through mapErrorCode
                                                    // before reaching the listener; other throwables use
                                                    // 4100 with their message.
                                                    int code = mapErrorCode(((CSOkHttpError) e).getType());
                                                    listener.onError(10015, code, e.getMessage());
                                                } else {
                                                    listener.onError(10015, 4100, e.getMessage());
                                                }
                                            }
                                        }

                                        @Override
                                        public void onComplete() {
                                            CSLOG.d(TAG, "结束  onComplete");
                                        }
                                    }
                );

    }


    private int mapErrorCode(int errCode) {
        return errCode;
    }

    @Override
    public void unbindDevice(final CSDeviceInfo deviceInfo, final CSBaseListener listener) {
        // Wifi devices are unbound on the server; any other type tears down the local protocol
        // work manager without calling the listener.
        if (deviceInfo.getDeviceConnectType() == DraraLorConnectFactory.CS_CONNECT_TYPE_WIFI) {
            unbindDeviceOnServer(deviceInfo, listener);
        } else {
            CSProtocolWorkManager.getInstance().onDestroy();
        }

    }

    /**
     * Runs the whole firmware update as one chain: exit low power, VersionUpdateFlatMapper,
     * LicenseFetchFlatMapFunc, server check, DownloadFirmwareFlatMapFunc, a reset logged as
     * entering bootload, m0 info and data, m4 info and data, SerialWritePrepareFunc, then
     * rewriting the license. Device stages install updateListener, send a command and wait for a
     * reply code. Progress reaches the callback on the main thread and the outcome is reported as
     * 10016.
     */
    @Override
    public void updateDevice(final CSDeviceUpdateConfig deviceUpdateConfig, final CSUpdateListener callback) {
        // A running update blocks a new one for five minutes (300000 ms) after its start; after
        // that the flag is treated as stale and a new update starts.
        if (updating && System.currentTimeMillis() - updateStartTime <= 5 * 60 * 1000) {
            if (callback != null) {
                callback.onError(10016, 3127, "正在升级中，请等待完成再重新开始");
            }
        } else {
            // Set before the chain is built so a call made meanwhile is refused.
            updating = true;
            updateStartTime = System.currentTimeMillis();
            Observable.create(new ObservableOnSubscribe<Integer>() {
                @Override
                public void subscribe(final ObservableEmitter<Integer> emitter) throws Exception {
                    // The device must be connected, failing with 3405, and CSFileUtils must report
                    // enough usable space for size 50, failing with 3491.
                    if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                        emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                        return;
                    }
                    if (!CSFileUtils.getSdcardUsableSpaceIsEnoughSize(50)) {
                        emitter.onError(new CSOkHttpError(3491, "空间不足以升级，请确认后再试"));
                        return;
                    }

                    // Removes a listener left from a previous update before this chain installs
                    // its own.
                    if (updateListener != null) {
                        DraraLorManager.getInstance().removeListener(updateListener);
                    }

                    CSLOG.d(TAG, "先发个关闭低功耗");
                    // The low-power step emits 7 on a 226 success reply and 6 on a 114 or 226
                    // error reply, so the update continues either way.
                    updateListener = new CSCmdListener() {
                        boolean handled = false;

                        @Override
                        public void onError(int cmd, int type, String error) {
                            switch (cmd) {
                                case 114:
                                    emitter.onNext(6);
                                    emitter.onComplete();
                                    break;
                                case 226:
                                    emitter.onNext(6);
                                    emitter.onComplete();
                                    break;
                            }
                        }

                        @Override
                        public void onSuccess(int cmd, Object result) {
                            if (cmd == 226) {
                                handled = true;
                                emitter.onNext(7);
                                emitter.onComplete();
                            }
                        }
                    };
                    DraraLorManager.getInstance().addListener(updateListener);
                    // 300 ms timeout; the chain then waits a further 300 ms before
                    // VersionUpdateFlatMapper runs.
                    DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
                }
            }).subscribeOn(Schedulers.io()).delay(300, TimeUnit.MILLISECONDS).flatMap(new VersionUpdateFlatMapper(this, callback))
                    .flatMap(new LicenseFetchFlatMapFunc(this, callback))
                    .flatMap(new Function<Integer, ObservableSource<CSBaseNetResponse>>() {
                        // Server check for new firmware; its reply is handed to
                        // DownloadFirmwareFlatMapFunc.
                        @Override
                        public ObservableSource<CSBaseNetResponse> apply(Integer bean) throws Exception {
                            String hnum = "";
                            CSLOG.d(TAG, "准备检测是否有新版本：");
                            // Progress 7 is reported before the request is built.
                            notifyUpdateProgress(callback, new CSUpdateProcessBean(7, 100, "检测是否有新版本", 1, null));
                            String fnum = "";
                            try {
                                // The stored hardware/software version is "@"-separated, with part
                                // 0 used as fnum and part 2 as hnum. A failure leaves whichever of
                                // them was not yet assigned empty, and the request is still sent.
                                String[] versions = CSPreferenceSettingUtils.getHardwareSoftVersion().split("@");
                                fnum = versions[0];
                                hnum = versions[2];
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // POST body: fixed dnum "4" and ispart "1", the two version parts and
                            // the stored license as snum, sent to host REQ_HOST1.
                            Map<String, String> paramsMap = new HashMap<>();
                            paramsMap.put("dnum", "4");
                            paramsMap.put("hnum", hnum);
                            paramsMap.put("fnum", fnum);
                            paramsMap.put("snum", CSPreferenceSettingUtils.getLicense());
                            paramsMap.put("ispart", "1");
                            return DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder().setReqHost(CSRequest.REQ_HOST1)
                                    .setRequestType(CSRequest.REQ_POST)
                                    .setUrlId(R.string.cs_sdk_check_new_hardware)
                                    .setParam(paramsMap)
                                    .setIsTimeout(true)
                            );
                        }
                    }).flatMap(new DownloadFirmwareFlatMapFunc(this, callback)).delay(300, TimeUnit.MILLISECONDS).flatMap(new Function<CSUpdateProcessBean, ObservableSource<CSUpdateProcessBean>>() {
                @Override
                public ObservableSource<CSUpdateProcessBean> apply(final CSUpdateProcessBean bean) throws Exception {

                    // Each device stage starts by removing the previous stage's listener and
                    // reporting the progress bean it received.
                    if (updateListener != null) {
                        DraraLorManager.getInstance().removeListener(updateListener);
                    }
                    notifyUpdateProgress(callback, bean);

                    return Observable.create(new ObservableOnSubscribe<CSUpdateProcessBean>() {
                        @Override
                        public void subscribe(final ObservableEmitter<CSUpdateProcessBean> emitter) throws Exception {
                            CSLOG.d(TAG, "尝试进入bootload");
                            // Reply code 224 acknowledges the reset: the stage emits progress 40
                            // carrying the same data value, which the following stages use as the
                            // folder holding the m0 and m4 files. Error replies for 224 or 8 fail
                            // the update.
                            updateListener = new CSCmdListener() {
                                boolean handled = false;

                                @Override
                                public void onError(int cmd, int type, String error) {
                                    if (cmd == 224
                                            || cmd == 8) {
                                        emitter.onError(new CSOkHttpError(type, error));
                                    }
                                }

                                @Override
                                public void onSuccess(int cmd, Object result) {
                                    if (cmd == 224) {
                                        handled = true;
                                        emitter.onNext(new CSUpdateProcessBean(40, 100, "固件下载完成,准备复位", 2, bean.getData()));
                                        emitter.onComplete();
                                    }
                                }
                            };

                            // If updating was cleared meanwhile, the stage completes without
                            // emitting, which ends the chain without success.
                            if (updating) {
                                DraraLorManager.getInstance().addListener(updateListener);
                                // GPIO power is toggled through SerialPowerUtil just before the
                                // reset command, which has an 8000 ms timeout.
                                SerialPowerUtil.toggleGpioPower();
                                DraraLorManager.getInstance().sendCmd(new ZFSystemResetCmd(), 8000);
                            } else {
                                emitter.onComplete();
                            }

                        }
                    });
                }
            }).flatMap(new Function<CSUpdateProcessBean, ObservableSource<CSUpdateProcessBean>>() {
                @Override
                public ObservableSource<CSUpdateProcessBean> apply(final CSUpdateProcessBean bean) throws Exception {
                    if (updateListener != null) {
                        DraraLorManager.getInstance().removeListener(updateListener);
                    }
                    notifyUpdateProgress(callback, bean);
                    return Observable.create(new ObservableOnSubscribe<CSUpdateProcessBean>() {
                        @Override
                        public void subscribe(final ObservableEmitter<CSUpdateProcessBean> emitter) throws Exception {

                            CSLOG.d(TAG, "发送文件M0信息      M0文件地址" + bean.getData().toString() + "/m0");
                            // The m0 file is read from the folder named by the bean's data.
                            File file = new File(bean.getData().toString() + "/m0");
                            byte[] md5Data = CSFileUtils.getFileMD5ByPathToByte(bean.getData().toString() + "/m0");
                            // A missing or empty m0 file, or a null MD5, fails with 3137 before
                            // anything is sent.
                            if (md5Data == null || !file.exists() || file.length() <= 0) {
                                emitter.onError(new CSOkHttpError(3137, "m0文件不存在"));
                                return;
                            }
                            // A 225 success reply accepts the m0 info and emits progress 42; error
                            // replies for 117 or 225 fail the update.
                            updateListener = new CSCmdListener() {
                                @Override
                                public void onError(int cmd, int type, String error) {
                                    if (cmd == 117
                                            || cmd == 225) {
                                        emitter.onError(new CSOkHttpError(type, error));
                                    }
                                }

                                @Override
                                public void onSuccess(int cmd, Object result) {
                                    if (cmd == 225) {
                                        emitter.onNext(new CSUpdateProcessBean(42, 100, "烧录1", 2, bean.getData()));
                                        emitter.onComplete();
                                    }

                                }
                            };
                            if (updating) {
                                DraraLorManager.getInstance().addListener(updateListener);
                                CSLOG.d(TAG, "发送文件M0信息   md5=" + CSHex.bytesToHexString(md5Data));
                                // Announces the m0 image with first argument 0, its length and
                                // MD5, with a 3000 ms timeout.
                                DraraLorManager.getInstance().sendCmd(new ZFR1CpressIAPOnOffCmd(0, file.length(), md5Data), 3000);
                            } else {
                                emitter.onComplete();
                            }

                        }
                    });
                }
            }).flatMap(new Function<CSUpdateProcessBean, ObservableSource<CSUpdateProcessBean>>() {
                @Override
                public ObservableSource<CSUpdateProcessBean> apply(final CSUpdateProcessBean bean) throws Exception {
                    if (updateListener != null) {
                        DraraLorManager.getInstance().removeListener(updateListener);
                    }
                    notifyUpdateProgress(callback, bean);
                    CSLOG.d(TAG, "开始读取并发送M0文件");
                    return Observable.create(new ObservableOnSubscribe<CSUpdateProcessBean>() {
                        @Override
                        public void subscribe(final ObservableEmitter<CSUpdateProcessBean> emitter) throws Exception {
                            CSLOG.d(TAG, "M0文件地址" + bean.getData().toString() + "/m0");
                            File file = new File(bean.getData().toString() + "/m0");
                            // fileLength is shared with the m4 data stage, which reads its own
                            // length into it.
                            fileLength = file.length();

                            if (fileLength <= 0) {
                                emitter.onError(new CSOkHttpError(3137, "m0文件不存在"));
                                return;
                            }

                            // During the transfer, 225 replies only log the packet index the
                            // device asks for next; the 227 reply ends the stage, with result 1
                            // emitting progress 70 and any other value failing with 3122.
                            updateListener = new CSCmdListener() {
                                @Override
                                public void onError(int cmd, int type, String error) {
                                    if (cmd == 225) {
                                        emitter.onError(new CSOkHttpError(type, error));
                                    }
                                }

                                @Override
                                public void onSuccess(int cmd, Object result) {
                                    if (cmd == 225) {
                                        CSLOG.d(TAG, "已经收到M0文件的第" + ((ZFIAPPackageDataResponse) result).getNeedSendPackageIndex() + "包");
                                    } else if (cmd == 227) {
                                        CSLOG.d(TAG, "已经收到M0文件" + ((Integer) result == 1 ? "成功" : "失败"));
                                        if ((Integer) result == 1) {
                                            emitter.onNext(new CSUpdateProcessBean(70, 100, "准备烧录2", 2, bean.getData()));
                                            emitter.onComplete();
                                        } else {
                                            emitter.onError(new CSOkHttpError(3122, "烧录M0失败"));
                                        }

                                    }

                                }
                            };

                            if (updating) {
                                // block is the ceiling of fileLength / blockSize: 1300 bytes gives
                                // 1300 / 512 = 2 plus 1 for the 276-byte remainder, so 3 packets.
                                sentBytes = 0;
                                long block = fileLength / blockSize;
                                if (0 != fileLength % blockSize) {
                                    block++;
                                }
                                // The listener is registered before any packet goes out so early
                                // 225 and 227 replies are not missed.
                                DraraLorManager.getInstance().addListener(updateListener);
                                // The over command is handed to sendCmdOnlyByTimeOut with a
                                // timeout of (block / 2) seconds in integer division; for 3
                                // packets that is 1 * 1000 = 1000 ms.
                                DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFR1CpressIapOverCmd(), (block / 2) * 1000);

                                // Packets go out in order with index i, each read at offset
                                // sentBytes; the loop checks updating before each packet and
                                // completes quietly if it was cleared.
                                for (int i = 0; i < block; i++) {
                                    if (!updating) {
                                        emitter.onComplete();
                                        return;
                                    }
                                    DraraLorManager.getInstance().sendCmdNoTimeOut(new ZFR1CpressIapFileDataCmd(CSFileUtils.getBlock(sentBytes, file, blockSize), i));
                                    sentBytes += blockSize;
                                    try {
                                        // The 80 ms pause blocks this IO thread between packets,
                                        // so 3 packets take at least 240 ms.
                                        Thread.sleep(80);

                                    } catch (Exception e) {

                                    }
                                }
                            } else {
                                emitter.onComplete();
                            }
                        }
                    }

                    );
                }
            }).flatMap(new Function<CSUpdateProcessBean, ObservableSource<CSUpdateProcessBean>>() {
                @Override
                public ObservableSource<CSUpdateProcessBean> apply(final CSUpdateProcessBean bean) throws Exception {
                    if (updateListener != null) {
                        DraraLorManager.getInstance().removeListener(updateListener);
                    }
                    notifyUpdateProgress(callback, bean);
                    return Observable.create(new ObservableOnSubscribe<CSUpdateProcessBean>() {
                        @Override
                        public void subscribe(final ObservableEmitter<CSUpdateProcessBean> emitter) throws Exception {

                            CSLOG.d(TAG, "发送文件M4信息");
                            // Same checks as the m0 info stage, for the m4 file in the same
                            // folder.
                            File file = new File(bean.getData().toString() + "/m4");
                            byte[] md5Data = CSFileUtils.getFileMD5ByPathToByte(bean.getData().toString() + "/m4");
                            if (md5Data == null || !file.exists() || file.length() <= 0) {
                                emitter.onError(new CSOkHttpError(3137, "m4文件不存在"));
                                return;
                            }
                            updateListener = new CSCmdListener() {
                                @Override
                                public void onError(int cmd, int type, String error) {
                                    if (cmd == 117
                                            || cmd == 225) {
                                        emitter.onError(new CSOkHttpError(type, error));
                                    }
                                }

                                @Override
                                public void onSuccess(int cmd, Object result) {
                                    // A 225 success reply accepts the m4 info and emits progress
                                    // 72; error replies for 117 or 225 fail the update.
                                    if (cmd == 225) {
                                        emitter.onNext(new CSUpdateProcessBean(72, 100, "烧录2", 2, bean.getData()));
                                        emitter.onComplete();
                                    }

                                }
                            };


                            if (updating) {
                                DraraLorManager.getInstance().addListener(updateListener);
                                CSLOG.d(TAG, "发送文件M4信息   md5=" + CSHex.bytesToHexString(md5Data));
                                // Announces the m4 image with first argument 1, its length and
                                // MD5, with a 3000 ms timeout.
                                DraraLorManager.getInstance().sendCmd(new ZFR1CpressIAPOnOffCmd(1, file.length(), md5Data), 3000);
                            } else {
                                emitter.onComplete();
                            }
                        }
                    });
                }
            }).flatMap(new Function<CSUpdateProcessBean, ObservableSource<CSUpdateProcessBean>>() {
                @Override
                public ObservableSource<CSUpdateProcessBean> apply(final CSUpdateProcessBean bean) throws Exception {
                    if (updateListener != null) {
                        DraraLorManager.getInstance().removeListener(updateListener);
                    }
                    notifyUpdateProgress(callback, bean);
                    CSLOG.d(TAG, "开始读取并发送M4文件");
                    return Observable.create(new ObservableOnSubscribe<CSUpdateProcessBean>() {
                        @Override
                        public void subscribe(final ObservableEmitter<CSUpdateProcessBean> emitter) throws Exception {

                            File file = new File(bean.getData().toString() + "/m4");
                            // Reuses fileLength and sentBytes for the m4 transfer; the m0 transfer
                            // has finished by now because this stage only starts after its 227
                            // reply.
                            fileLength = file.length();
                            if (fileLength <= 0) {
                                emitter.onError(new CSOkHttpError(3137, "m4文件不存在"));
                                return;
                            }

                            updateListener = new CSCmdListener() {
                                @Override
                                public void onError(int cmd, int type, String error) {
                                    if (cmd == 225) {
                                        emitter.onError(new CSOkHttpError(type, error));
                                    }
                                }

                                @Override
                                public void onSuccess(int cmd, Object result) {
                                    if (cmd == 225) {
                                        CSLOG.d(TAG, "已经收到M4文件的第" + ((ZFIAPPackageDataResponse) result).getNeedSendPackageIndex() + "包");
                                    } else if (cmd == 227) {
                                        CSLOG.d(TAG, "已经收到M4文件" + ((Integer) result == 1 ? "成功" : "失败"));
                                        // Result 1 deletes both firmware files, ignoring failures,
                                        // and emits progress 90 with no data; any other result
                                        // fails with 3122.
                                        if ((Integer) result == 1) {
                                            try {
                                                File m4File = new File(bean.getData().toString() + "/m4");
                                                File m0File = new File(bean.getData().toString() + "/m0");
                                                m4File.delete();
                                                m0File.delete();
                                            } catch (Exception e) {

                                            }
                                            emitter.onNext(new CSUpdateProcessBean(90, 100, "烧录完成执行唤醒", 2, null));
                                            emitter.onComplete();
                                        } else {
                                            emitter.onError(new CSOkHttpError(3122, "烧录M4失败"));
                                        }
                                    }

                                }
                            };
                            if (updating) {
                                // Same packet count, over-command timeout and 80 ms pacing as the
                                // m0 transfer.
                                sentBytes = 0;
                                long block = fileLength / blockSize;
                                if (0 != fileLength % blockSize) {
                                    block++;
                                }
                                DraraLorManager.getInstance().addListener(updateListener);
                                DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFR1CpressIapOverCmd(), (block / 2) * 1000);

                                for (int i = 0; i < block; i++) {
                                    if (!updating) {
                                        emitter.onComplete();
                                        return;
                                    }
                                    DraraLorManager.getInstance().sendCmdNoTimeOut(new ZFR1CpressIapFileDataCmd(CSFileUtils.getBlock(sentBytes, file, blockSize), i));
                                    sentBytes += blockSize;
                                    try {
                                        Thread.sleep(80);

                                    } catch (Exception e) {

                                    }
                                }

                            } else {
                                emitter.onComplete();
                            }
                        }
                    });
                }
            }).delay(3, TimeUnit.SECONDS).flatMap(new SerialWritePrepareFunc(this)).flatMap(new Function<CSUpdateProcessBean, ObservableSource<CSMeasureResponse>>() {
                @Override
                public ObservableSource<CSMeasureResponse> apply(CSUpdateProcessBean bean) throws Exception {
                    if (updateListener != null) {
                        DraraLorManager.getInstance().removeListener(updateListener);
                    }
                    notifyUpdateProgress(callback, bean);
                    CSLOG.d(TAG, "准备写入序列号");
                    return Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {
                        @Override
                        public void subscribe(final ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                            // Skipped with an immediate success when the stored license is empty
                            // or equals, ignoring case, the fixed value in the check.
                            if (!TextUtils.isEmpty(CSPreferenceSettingUtils.getLicense()) && !CSPreferenceSettingUtils.getLicense().equalsIgnoreCase("vitaR120191010001")) {
                                updateListener = new CSCmdListener() {
                                    @Override
                                    public void onError(int cmd, int type, String error) {
                                        // Error replies for 81 or 82 fail the update with their
                                        // own type and message.
                                        if (cmd == 81
                                                || cmd == 82) {
                                            emitter.onError(new CSOkHttpError(type, error));
                                        }
                                    }

                                    @Override
                                    public void onSuccess(int cmd, Object result) {
                                        // Two steps: the reset-license command goes out first; its
                                        // 82 success reply triggers the write-license command with
                                        // the stored license, and the 81 success reply completes
                                        // the stage.
                                        if (cmd == 81) {
                                            CSLOG.d(TAG, "写入成功");
                                            emitter.onNext(new CSMeasureResponse());
                                            emitter.onComplete();
                                        } else if (cmd == 82) {
                                            CSLOG.d(TAG, "准备写入" + CSPreferenceSettingUtils.getLicense());
                                            try {
                                                DraraLorManager.getInstance().sendCmd(new ZFWriteLicenseCmd(CSPreferenceSettingUtils.getLicense()));
                                            } catch (CSNoInitException e) {
                                                e.printStackTrace();
                                                // If DraraLorManager reports it is not initialized,
                                                // the write fails with 105.
                                                emitter.onError(new CSOkHttpError(105, "未初始化无法发送数据"));
                                            }


                                        }
                                    }
                                };
                                // The listener is registered only while updating is still set;
                                // otherwise the stage completes without emitting.
                                if (updating) {
                                    DraraLorManager.getInstance().addListener(updateListener);
                                    DraraLorManager.getInstance().sendCmd(new ZFResetLicenseCmd());
                                } else {
                                    emitter.onComplete();
                                }
                            } else {
                                CSLOG.d(TAG, "写入序列号  跳过写序列号");
                                emitter.onNext(new CSMeasureResponse());
                                emitter.onComplete();
                            }


                        }
                    });
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CSMeasureResponse>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(CSMeasureResponse response) {
                    // On success the stored hardware/software version and license are cleared, but
                    // only when a callback was given.
                    if (callback != null) {
                        callback.onSuccess(10016, "升级成功");
                        CSPreferenceSettingUtils.putHardwareSoftVersion("");
                        CSPreferenceSettingUtils.putLicense("");
                    }
                }

                @Override
                public void onError(Throwable e) {

                    CSLOG.e(TAG, "升级出错了  " + e.toString());
                    // Both terminal paths clear updating and the update listener so a new update
                    // can start at once.
                    updating = false;
                    if (updateListener != null) {
                        DraraLorManager.getInstance().removeListener(updateListener);
                        updateListener = null;
                    }
                    if (callback != null) {
                        // A CSOkHttpError keeps its type and message; any other throwable is
                        // reported as 4100.
                        if (e instanceof CSOkHttpError)
                            callback.onError(10016, ((CSOkHttpError) e).getType(), e.getMessage());
                        else {
                            callback.onError(10016, 4100, e.getMessage());
                        }
                    }

                }

                @Override
                public void onComplete() {
                    CSLOG.d(TAG, "升级结束  onComplete");
                    // Completion also follows the success onNext, since the last stage completes
                    // after emitting; an early stop after updating was cleared reaches here with
                    // no success callback.
                    updating = false;
                    if (updateListener != null) {
                        DraraLorManager.getInstance().removeListener(updateListener);
                        updateListener = null;
                    }
                }
            });
        }

    }

    @Override
    public void setDeviceSetting(CSDeviceSettingConfig deviceSettingConfig, CSBaseListener listener) {

        // Handles the find-watch type and type 12901; a null config or any other type gets
        // 10037/3498.
        if (deviceSettingConfig != null) {
            switch (deviceSettingConfig.getSettingType()) {
                case CSDeviceSettingConfig.DEVICE_SETTING_TYPE_FOUND_WATCH:
                    findWatch(deviceSettingConfig, listener);
                    return;
                case 12901:
                    // The setting data is converted with toString, so it must be non-null for type
                    // 12901.
                    applyStringConfig(deviceSettingConfig.getSettingData().toString(), listener);
                    return;
            }
        }
        if (listener != null) {
            listener.onError(10037, 3498, "不能支持这种设备数据类型");
        }
    }


    private void applyStringConfig(String config, CSBaseListener listener) {
    }

    @Override
    public void parseData(byte[] buffer, int length, String pid) {
        // Raw bytes received for pid go to the protocol helper for
        // PROTOCOL_TYPE_NEW_CHANG_SANG_COMMON, together with the event bus of
        // CSProtocolWorkManager.
        DraraLorProtocolHelperFactory.getProtocolHelper(CSConstant.PROTOCOL_TYPE_NEW_CHANG_SANG_COMMON).handleData(buffer, length, pid, CSProtocolWorkManager.getInstance().getmEventBus());
    }
}
