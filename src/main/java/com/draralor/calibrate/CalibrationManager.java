/*
 * Runs blood-pressure calibration for a connected device. Packets read from the device are
 * gathered into a shared CSCalibrateInfo, uploaded to a server that computes coefficients, and the
 * coefficients are downloaded, cached in preferences and sent back to the device in packets. The
 * singleton keeps state between calls: initCalibrateInfo must run before handleCalibrateData adds
 * packets to calibrateInfo, and the start, PCO and sync flows later read that object. Each public
 * flow is an RxJava chain whose device steps each send one command and wait on one CSCmdListener
 * held in the cmdListener field. Data sources of 450 or more take a PCO path through PcoApi
 * instead of the pm and co endpoints.
 */
package com.draralor.calibrate;

import android.text.TextUtils;

import com.draralor.R;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.measure.CSChangeCaliValueBean;
import com.draralor.bean.protocol.zf1.bean.cmd.license.ZFGetLicenseCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFLowPowerCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFSendAllCalibrationInfoPackageCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFSendCalibrationInfoPackageCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFSendMeasureUserInfoCmd;
import com.draralor.bean.protocol.zf1.bean.response.license.ZFLicenseResponse;
import com.draralor.crypto.AesCipherUtils;
import com.draralor.crypto.RsaChunkDecryptor;
import com.draralor.database.CSACache;
import com.draralor.measure.format.RangeFormat;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.network.bean.CSRequest;
import com.draralor.network.download.DownloadListener;
import com.draralor.network.download.DownloadTask;
import com.draralor.network.utils.CSVitaHttpHelper;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.bean.CSCalibrateInfo;
import com.draralor.three.bean.CSMultiNibpResultData;
import com.draralor.three.bean.CSNibpData;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorAccountManager;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.three.sdk.DraraLorConnectFactory;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSHex;
import com.draralor.utils.CSJSONParseUtil;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSMd5Utils;
import com.draralor.utils.CSPreferenceSettingUtils;
import com.draralor.utils.CSStringUtils;
import com.draralor.utils.file.CSFileUtils;
import com.yc.utesdk.ble.open.UteBleClient;

import io.reactivex.Emitter;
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
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Reached only through getInstance. Its fields hold one calibration session at a time:
 * calibrateInfo and count are filled by handleCalibrateData, and startCalibrate,
 * calibrateWithLoginName and calibrateByPco read them later. The fields are touched from RxJava io
 * threads and from the Android main thread. So a second session started before the first one ends
 * overwrites the same calibrateInfo, bptag fields and cmdListener.
 */
public class CalibrationManager {
    /**
     * TAG
     */
    static final String        TAG = "a";
    /**
     * Number of pm packets accepted by handleCalibrateData since the last initCalibrateInfo. It is
     * copied into calibrateInfo's size. Types 3 and 5 report completion when it reaches five, and
     * type 7 after one packet. The flows check size against five before they upload anything.
     */
    private        int         count = 0;
    /**
     * 拼接标定pm数据用的缓冲
     */
    StringBuffer pmBuffer = new StringBuffer();
    /**
     * 当前标定数据
     */
    CSCalibrateInfo   calibrateInfo;
    /**
     * Holder idiom. The JVM initializes this nested class, and so creates INSTANCE, on the first
     * call to getInstance. Class initialization runs once even when several threads race, so every
     * caller gets the same object without explicit locking.
     */
    private static class SingletonHolder {
        private static CalibrationManager INSTANCE = new CalibrationManager();
    }

    /** 上次成功计算过的bptag */
    private String lastBptag = "";
    /** 已成功获取过标定的bptag */
    String sentBptag = "";

    /**
     * Private, so the holder's INSTANCE is the only object. All session state lives in its fields.
     */
    private CalibrationManager() {
    }

    /**
     * Returns 2 only when the connected device's data source equals the one constant tested below,
     * and 1 in every other case. This includes the case where the lookup throws, for example when
     * no device info is available, because the exception is printed and ignored. The result is
     * passed into several commands. sendCalibrateBean also uses it to choose between one
     * whole-payload command (kind 2) and numbered 200-byte packets (kind 1).
     */
    private int getDeviceKind() {
        try {
            if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource() == CSDeviceInfo.DEVICE_SOURCE_KANGHENG_CLAMP) {
                return 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * 标定的监听
     */
    CSCmdListener cmdListener;

    /**
     * Returns the single instance created by SingletonHolder on first use.
     */
    public static CalibrationManager getInstance() {
        return CalibrationManager.SingletonHolder.INSTANCE;
    }


    /**
     * Sends one numbered packet of calibration bytes, then pauses so the device can take it before
     * the next one. index is zero-based, and index + 1 is what goes into the command, so packets
     * travel as 1..pCount. Serial-port connections use a 7000 ms command timeout and a 200 ms
     * pause; every other connection type uses 15000 ms and 1000 ms. When building or sending the
     * command throws, the method returns at once without pausing, and the caller is not told. The
     * loop in sendCalibrateBean then goes on with the next packet.
     */
    private void sendCalibratePackage(int pCount, int index, byte[] packBytes) {
        try {
            // The device info is read again for every packet, so a connection change during a long
            // transfer changes the timeout for the remaining packets.
            if (DraraLorConnectFactory.CS_CONNECT_TYPE_SERIAL_PORT == CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceConnectType()) {
                final ZFSendCalibrationInfoPackageCmd sendCmd = new ZFSendCalibrationInfoPackageCmd(pCount, index + 1, packBytes, getDeviceKind());
                DraraLorManager.getInstance().sendCmd(sendCmd, 7000L);
            } else {
                final ZFSendCalibrationInfoPackageCmd sendCmd = new ZFSendCalibrationInfoPackageCmd(pCount, index + 1, packBytes, getDeviceKind());
                DraraLorManager.getInstance().sendCmd(sendCmd, 15000L);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The pause comes after the send has returned. Removing it would let packets follow each
        // other with only the command timeout between them.
        try {
            if (DraraLorConnectFactory.CS_CONNECT_TYPE_SERIAL_PORT == CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceConnectType()) {
                Thread.sleep(200);
            } else {
                Thread.sleep(1000);
            }
        } catch (Exception e1) {
        }
    }

    /**
     * summary: 发送所有数据包
     */
    private void sendCalibrateBean(final CSChangeCaliValueBean calibrateBean, final Emitter<?> emitter) throws Exception {

        // pm can hold two encodings. A non-empty string without commas is read as hex and sent as
        // raw bytes. Anything else (a string with commas, or an empty pm) goes through the float
        // branch. The method only sends. The device's answer reaches the caller's listener on
        // sourceId 24, and the emitter is used here only to report a float list that cannot be
        // parsed.
        if (!TextUtils.isEmpty(calibrateBean.getPm()) && !calibrateBean.getPm().contains(",")) {
            // Two hex characters make one byte, so a 900-character pm gives 450 bytes.
            byte[] pmAllBytes = CSHex.hexStringToBytes(calibrateBean.getPm());
            // Kind-2 devices take the whole byte array in one command with a 15000 ms timeout. No
            // packet numbering or pause is used, and the method returns right after that call.
            if (getDeviceKind() > 1) {
                // 整包一次发送
                DraraLorManager.getInstance().sendCmd(new ZFSendAllCalibrationInfoPackageCmd(pmAllBytes, getDeviceKind()), 15000L);
                return;
            }

            // Splits the bytes into 200-byte packets and rounds up. For 450 bytes, count is 2 and
            // remain is 50; remain is not zero, so count becomes 3. The packets then carry 200,
            // 200 and 50 bytes.
            int count = pmAllBytes.length / 200;
            int remain = pmAllBytes.length % 200;
            if (remain != 0) {
                count++;
            }
            for (int packIndex = 0; packIndex < count; packIndex++) {           // 参数超长时分包发送，每包200字节
                int packLength;
                // Only the last packet can be short, and only when the length is not a multiple of
                // 200. For exactly 400 bytes, remain is 0 and both packets are full 200-byte
                // packets.
                if (remain != 0 && packIndex == count - 1) {
                    packLength = remain;
                } else {
                    packLength = 200;
                }

                byte[] packBytes = new byte[packLength];
                // Copies the packIndex-th 200-byte window. In the 450-byte example, the third
                // packet (packIndex 2) reads bytes 400 to 449.
                for (int i = 0; i < packLength; i++) {
                    packBytes[i] = pmAllBytes[packIndex * 200 + i];
                }
                sendCalibratePackage(count, packIndex, packBytes);
            }
        } else {
            // A caller that has already filled caliArray skips parsing. Otherwise pm is read as a
            // comma-separated list of floats.
            if(calibrateBean.getCaliArray() == null||calibrateBean.getCaliArray().length <= 0) {
                try {
                    String pm = calibrateBean.getPm();
                    // A null pm throws in split, and an entry that is not a number throws in
                    // Float.valueOf. Both land in the catch, which ends the step with error 3430
                    // and sends nothing. Entries keep any spaces around the commas, and
                    // Float.valueOf tolerates leading and trailing whitespace.
                    String[] strr = pm.split(",");
                    float[] vto1d = new float[strr.length];
                    for (int i = 0; i < strr.length; i++) {

                        vto1d[i] = Float.valueOf(strr[i]);
                    }
                    // Stored back on the bean so the size calculation and the packet loop below
                    // read the same array.
                    calibrateBean.setCaliArray(vto1d);
                }catch (Exception e){
                    e.printStackTrace();
                    emitter.onError(new CSOkHttpError(3430, "标定值非法"));
                    return;
                }
            }
            // Kind-2 devices get the whole float array in one command, in the same way as the hex
            // branch.
            if (getDeviceKind() > 1) {
                // 整包一次发送
                DraraLorManager.getInstance().sendCmd(new ZFSendAllCalibrationInfoPackageCmd(calibrateBean.getCaliArray(), getDeviceKind()), 15000L);
                return;
            }

            // Each float takes 4 bytes, so 50 floats fill one 200-byte packet. For 120 floats: 480
            // bytes, count 2 and remain 80, then count 3. The last packet carries 80 bytes, which
            // is 20 floats.
            int count = calibrateBean.getCaliArray().length * 4 / 200;
            int remain = calibrateBean.getCaliArray().length * 4 % 200;
            if (remain != 0) {
                count++;
            }
            for (int packIndex = 0; packIndex < count; packIndex++) {           // 参数超长时分包发送，每包50个float
                int packLength;
                if (remain != 0 && packIndex == count - 1) {
                    packLength = remain;
                } else {
                    packLength = 200;
                }

                byte[] packBytes = new byte[packLength];
                // Writes packLength / 4 floats into each packet. They are read from offset
                // packIndex * 50 because every earlier packet held exactly 50 floats. In the
                // 120-float example, packet 3 reads floats 100 to 119.
                for (int i = 0; i < (packLength / 4); i++) {
                    int floatToIntBits = Float.floatToIntBits(calibrateBean.getCaliArray()[packIndex * 50 + i]);
                    // Writes the raw IEEE bits most significant byte first (big-endian). This is
                    // the same byte order that handleCalibrateData case 3 uses when it decodes
                    // floats coming from the device.
                    packBytes[4 * i + 0] = (byte) (floatToIntBits >> 24);
                    packBytes[4 * i + 1] = (byte) (floatToIntBits >> 16);
                    packBytes[4 * i + 2] = (byte) (floatToIntBits >> 8);
                    packBytes[4 * i + 3] = (byte) (floatToIntBits);
                }
                sendCalibratePackage(count, packIndex, packBytes);
            }
        }
    }

    /**
     * 使用pco來發送
     *
     * @param tmpCo
     * @throws Exception
     */
    private void sendPcoPackages(String tmpCo) throws Exception {
        // Splits a hex string of PCO coefficients into 200-byte packets, taking the byte count
        // from the string length. 1034 characters are 517 bytes: count 2, remain 117, then count
        // 3, with packets of 200, 200 and 117 bytes. Unlike sendCalibratePackage, the command is
        // built without a device kind and every packet uses a 15000 ms timeout. A throw from
        // sendCmd is not caught here, so it leaves the method and stops the remaining packets.
        int count = tmpCo.length() / 2 / 200;
        int remain = (tmpCo.length() / 2) % 200;
        if (remain != 0) {
            count++;
        }
        // Decoded once before the loop. System.arraycopy below reads from offset i * 200 of this
        // array for each packet.
        byte[] tmp = CSHex.hexStringToBytes(tmpCo);
        for (int i = 0; i < count; i++) {
            int packLength;
            if (remain != 0 && i == count - 1) {
                packLength = remain;
            } else {
                packLength = 200;
            }
            byte[] packBytes = new byte[packLength];
            // Copies the i-th window. For the last packet of the 517-byte example, that is 117
            // bytes starting at offset 400.
            System.arraycopy(tmp, i * 200, packBytes, 0, packLength);
            CSLOG.d(TAG, "sendPCOCalibrateInfoByChangeCaliBean " + i + "==packIndex  " + CSHex.bytesToHexString(packBytes));
            // Packets are numbered from 1 to count, as in sendCalibratePackage.
            DraraLorManager.getInstance().sendCmd(
                    new ZFSendCalibrationInfoPackageCmd(count, i + 1, packBytes), 15000L);
            try {
                // The pause uses getConnectType, while sendCalibratePackage reads
                // getDeviceConnectType. The choice is the same: 200 ms for serial port, 1000 ms
                // otherwise. An interrupted or failed sleep is printed, and the loop goes on.
                if (DraraLorConnectFactory.CS_CONNECT_TYPE_SERIAL_PORT == CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getConnectType()) {
                    Thread.sleep(200);
                } else {
                    Thread.sleep(1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 清理平台对应pid、数据源下的标定内容
     *
     * @param pid
     * @param dataSource
     * @param sn
     * @param CSBaseListener
     */
    public void clearCalibrateByPid(final long pid, final int dataSource, String sn, final CSBaseListener CSBaseListener) {
        // Clears the PCO calibration stored on the server for a pid, sn and data source through
        // PcoApi. On success it empties the local PCO cache for that data source and pid. A
        // non-positive pid is rejected before any network call, with sourceId 10102 and code 101.
        if (pid <= 0) {
            if (CSBaseListener != null) {
                CSBaseListener.onError(10102, 101, "用户ID不能为空");
            }
            return;
        }
        // The request runs on the io scheduler, and the callbacks are delivered on the Android
        // main thread, so the listener is always called on the main thread.
        PcoApi.clearPcoMeasureInfo(pid, sn, dataSource)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CSBaseNetResponse>() {
            @Override
            public void onNext(CSBaseNetResponse baseNetResponse) {
                if (baseNetResponse != null) {
                    // The codes 0, 5, 145 and 155 all count as cleared. Any other code, and a null
                    // response, are passed to this observer's own onError as error 1005. The
                    // message carries the server code in brackets: message "x" with code 7 becomes
                    // "x[7]".
                    if (baseNetResponse.getCode() == 0 || 5 == baseNetResponse.getCode() || 145 == baseNetResponse.getCode() || 155 == baseNetResponse.getCode()) {
                        // Empties the cached PCO, stamped with the current time, id 0 and flag
                        // true. The PCO flows make the same call when the server holds no valid
                        // PCO.
                        PcoApi.updatePcoInfoCache(dataSource,  pid,  "", System.currentTimeMillis(),0L,true);
                        if (CSBaseListener != null) {
                            // The success payload is the server code as text, so the caller can
                            // tell "0" apart from the other accepted codes.
                            CSBaseListener.onSuccess(10102, (baseNetResponse.getCode()) + "");
                        }
                    } else {
                        onError(new CSOkHttpError(1005, baseNetResponse.getMsg() + "[" + baseNetResponse.getCode() + "]"));
                    }
                } else {
                    onError(new CSOkHttpError(1005, "未知错误  baseNetResponse为空"));
                }
            }

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onError(Throwable e) {
                // Errors that arrive here use sourceId 10101, while argument checks and success
                // use 10102. A CSOkHttpError keeps its own type and message; any other throwable
                // becomes type 1007 with an empty message.
                if (CSBaseListener != null) {
                    if (e != null && e instanceof CSOkHttpError) {
                        CSOkHttpError exception = (CSOkHttpError) e;
                        CSBaseListener.onError(10101, exception.getType(), exception.getMessage());
                    } else {
                        CSBaseListener.onError(10101, 1007, "");
                    }
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * note: 清理服务器上的标定数据
     * summary:
     *
     * @param pid
     * @param dataSource
     * @param sn
     * @param CSBaseListener
     */
    public void clearServerCalibrate(final long pid, final int dataSource, String sn, final CSBaseListener CSBaseListener) {
        // Clears calibration on the server and empties the local co entries. A positive pid and a
        // non-empty sn are required; each failed check reports 10102 with code 101 and returns.
        if (pid <= 0) {
            if (CSBaseListener != null) {
                CSBaseListener.onError(10102, 101, "用户ID不能为空");
            }
            return;
        }
        if (TextUtils.isEmpty(sn)) {
            if (CSBaseListener != null) {
                CSBaseListener.onError(10102, 101, "SN不能为空");
            }
            return;
        }
        // PCO data sources are handed over completely to clearCalibrateByPid. The encryptType
        // choice and the local co entries below do not apply to them.
        if (dataSource >= 450) {// 通用PCO标定算法
            clearCalibrateByPid(pid, dataSource, sn, CSBaseListener);
            return;
        }
        // encryptType picks the path segment "s1" or "s2". The sources in the two groups set to 2
        // get "s2". Every other source gets "s1", both those listed explicitly with 1 and any
        // source not listed at all.
        int encryptType = 1;

        if (
                CSDeviceInfo.DEVICE_SOURCE_R1 == dataSource
                        || CSDeviceInfo.DEVICE_SOURCE_TW1 == dataSource
        ) {
            encryptType = 1;
        } else if (
                CSDeviceInfo.DEVICE_SOURCE_LIANDAI == dataSource
        ) {
            encryptType = 2;
        } else if (
                CSDeviceInfo.DEVICE_SOURCE_G28W == dataSource
                        || CSDeviceInfo.DEVICE_SOURCE_XIANGMINGDA == dataSource
                        || CSDeviceInfo.DEVICE_SOURCE_UTE_ECG_TEMP_WATCH == dataSource
                        || CSDeviceInfo.DEVICE_SOURCE_LAIKANG_WATCH == dataSource
        ) {
            encryptType = 1;
        } else if (
                CSDeviceInfo.DEVICE_SOURCE_BLUEX == dataSource
                        || CSDeviceInfo.DEVICE_SOURCE_R1MC == dataSource
                        || CSDeviceInfo.DEVICE_SOURCE_R1MC_ECG == dataSource
        ) {
            encryptType = 2;
        } else if (
                CSDeviceInfo.DEVICE_SOURCE_FD182_WATCH == dataSource
                        || CSDeviceInfo.DEVICE_SOURCE_JIAHE_WATCH == dataSource
                        || CSDeviceInfo.DEVICE_SOURCE_G28 == dataSource
                        || CSDeviceInfo.DEVICE_SOURCE_MANNIU1 == dataSource
                        || CSDeviceInfo.DEVICE_SOURCE_HAIER1 == dataSource
        ) {
            encryptType = 1;
        }

        // The body repeats pid, data source and sn, and adds the app key. sn + "" has no effect
        // here because sn was already checked to be non-empty.
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("pid", pid + "");
        paramsMap.put("data_source", dataSource + "");
        paramsMap.put("sn", sn + "");
        paramsMap.put("appkey", DraraLorBase.getInstance().getAppMultiKey());
        // POST to the clear endpoint, with the pid and "s" + encryptType as URL parameters. For
        // example, pid 42 with a type-2 source fills in "42" and "s2".
        DraraLorBase.getInstance().mRxAsyncHttpClient
                .sendRequest(
                        new CSRequest.RequestBuilder()
                                .setRequestType(CSRequest.REQ_POST)
                                .setUrlId(R.string.cs_sdk_clear_server_calibrate)
                                .setIsTimeout(true)
                                .setUrlParams(new String[]{pid + "", "s" + encryptType})
                                .setParam(paramsMap)
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CSBaseNetResponse>() {
            @Override
            public void onNext(CSBaseNetResponse calibrateInfoResponse) {
                // Only a response with code 0 counts as cleared. The local entries
                // are keyed by the MD5 of the logged-in user's pid, not of the pid argument.
                if (calibrateInfoResponse != null && calibrateInfoResponse.getCode() == 0) {
                    try {
                        // Empties both the encrypted co entry and the full-info entry. If no user
                        // is logged in, reading the login pid throws. The catch then falls through
                        // to the 3406 error below, even though the server has already confirmed
                        // the clear.
                        CSPreferenceSettingUtils.putUserCalibrateInfo(CSMd5Utils.MD5EncodeToHexString(DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + ""), "");
                        CSPreferenceSettingUtils.putAllUserCalibrateInfo(CSMd5Utils.MD5EncodeToHexString(DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + ""), "");
                        if (CSBaseListener != null) {
                            CSBaseListener.onSuccess(10102, "");
                        }
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // Reached for a null response, a non-zero code, or an exception while the local
                // entries were being emptied. All three report 3406.
                if (CSBaseListener != null) {
                    CSBaseListener.onError(10102, 3406, "清理失败");
                }
            }

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onError(Throwable e) {
                // Network failures use sourceId 10101, as in clearCalibrateByPid. A CSOkHttpError
                // keeps its type and message; anything else becomes 1007.
                if (CSBaseListener != null) {
                    if (e != null && e instanceof CSOkHttpError) {
                        CSOkHttpError exception = (CSOkHttpError) e;
                        CSBaseListener.onError(10101, exception.getType(), exception.getMessage());
                    } else {
                        CSBaseListener.onError(10101, 1007, "");
                    }
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }


    /**
     * note: 向平台计算标定
     * summary:
     *
     * @param info calibrateInfo
     */
    public Observable<CSBaseNetResponse> requestComputeCalibrate(CSCalibrateInfo info) throws Exception {
        // Builds the POST that asks the server to compute coefficients from the most recent pm
        // sets in calibrateInfo. Failures are thrown, not emitted. When the method is called
        // inside a flatMap, as startCalibrate does, they become an onError of that chain. The
        // returned Observable only runs when subscribed.
        CSLOG.d(TAG, "开始计算标定");
        // With no logged-in pid, the user is restored from the encrypted user entry in
        // preferences. It is decrypted with AesCipherUtils under the key "LOGIN_USER_INFO" and
        // parsed as CSUserInfo.
        if (DraraLorAccountManager.getInstance().getLoginUserInfo() == null || 0L == DraraLorAccountManager.getInstance().getLoginUserInfo().getPid()) {
            String encyeptStr = CSPreferenceSettingUtils.getUserInfo();
            CSLOG.d(TAG, "用户信息密文：" + encyeptStr);
            boolean existUser = false;
            if (!TextUtils.isEmpty(encyeptStr)) {
                try {
                    CSUserInfo userInfoResponse = CSJSONParseUtil.fromJson(AesCipherUtils.decryptAes(encyeptStr, "LOGIN_USER_INFO"), CSUserInfo.class);
                    // A cached user counts only if it parsed, has a non-zero pid and has a
                    // non-empty login name. Otherwise the flag below is set and the method throws
                    // 3441.
                    if (userInfoResponse == null || 0L == userInfoResponse.getPid() || TextUtils.isEmpty(userInfoResponse.getLoginname())) {
                        existUser = true;
                    } else {
                        DraraLorAccountManager.getInstance().updateLoginUserInfoByCache(userInfoResponse);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    existUser = true;
                }
            } else {
                existUser = true;
            }


            // existUser ends up true exactly when restoring the user failed, which here means the
            // caller must log in.
            if (existUser) {
                throw  new CSOkHttpError(3441, "请登录");

            }
        }


        // pm, bptag, sts, ets and pm_size come from the singleton's calibrateInfo, not from the
        // info argument. info supplies the person's values, the data source, the sn and the
        // encrypt type.
        if (calibrateInfo == null || TextUtils.isEmpty(calibrateInfo.getPm())) {
            throw  new CSOkHttpError(3495, "无法解析标定数据，或者标定pm为空");
        } else {

            // pm holds one set per device packet, joined with semicolons by handleCalibrateData.
            // Fewer than five sets is rejected with 3495.
            String[] pms = calibrateInfo.getPm().split(";");
            if (pms != null && pms.length >= 5) {
                Map<String, String> paramsMap = new HashMap<String, String>();
                try {
                    // Only the last five sets are sent, under the keys pm1..pm5. With seven sets,
                    // i runs from 2 to 6, and i - 7 + 6 gives the keys pm1 to pm5. With exactly
                    // five sets, i runs from 0 to 4 and maps the same way.
                    for (int i = pms.length - 5; i < pms.length; i++) {
                        paramsMap.put("pm" + (i - pms.length + 6), pms[i]);
                        CSLOG.d(TAG, "解析" + i + "Pm：" + pms[i]);
                    }
                } catch (Exception e) {

                }
                paramsMap.put("data_source", String.valueOf(info.getData_source()));
                paramsMap.put("bptag", String.valueOf(calibrateInfo.getBptag()));
                paramsMap.put("sts", String.valueOf(calibrateInfo.getSts()));
                paramsMap.put("ets", String.valueOf(calibrateInfo.getEts()));
                paramsMap.put("age", String.valueOf(info.getAge()));

                // Agent values 1, 2 and 0 are turned into the server codes 107, 108 and 109. Any
                // other value, such as a 107 that startCalibrate left untouched on the object, is
                // sent unchanged, so the server receives a code in either case.
                if(info.getAgent() == 0||info.getAgent() == 1||info.getAgent() == 2){
                    paramsMap.put("agent", String.valueOf(info.getAgent() == 1? 107 : info.getAgent() == 2? 108 : 109));
                }else {
                    paramsMap.put("agent", String.valueOf(info.getAgent()));
                }

                paramsMap.put("height", String.valueOf(info.getHeight()));
                paramsMap.put("weight", String.valueOf(info.getWeight()));
                paramsMap.put("drug", String.valueOf(info.getDrug()));
                paramsMap.put("posture", String.valueOf(info.getPosture()));
                paramsMap.put("sys", String.valueOf(info.getSys()));
                paramsMap.put("dia", String.valueOf(info.getDia()));
                paramsMap.put("pm_size", String.valueOf(calibrateInfo.getPm_size()));
                paramsMap.put("appkey", DraraLorBase.getInstance().getAppMultiKey());
                paramsMap.put("sn", info.getSn());

          // The URL parameters are the logged-in pid and "s" + info's encrypt type. For pid 42 and
          // type 1 these are "42" and "s1".
          return DraraLorBase.getInstance().mRxAsyncHttpClient
                        .sendRequest(
                                new CSRequest.RequestBuilder()
                                        .setRequestType(CSRequest.REQ_POST)
                                        .setUrlId(R.string.cs_sdk_compute_multi_calibrate)
                                        .setIsTimeout(true)
                                        .setParam(paramsMap)
                                        .setUrlParams(new String[]{"" + DraraLorAccountManager.getInstance().getLoginUserInfo().getPid(), "s" + info.getEncryptType()})

                        );
            } else {

                throw  new CSOkHttpError(3495, "无法解析标定数据，或者标定pm数量不够5个");
            }
        }
    }


    /**
     * note: 开始向平台计算标定，下载信息
     * summary:
     *
     * @param calibrate
     * @param CSBaseListener
     */
    public void startCalibrate(final CSCalibrateInfo calibrate, final CSBaseListener CSBaseListener) {
        // Full server calibration. It checks the inputs, wakes the device, reads its license, asks
        // the server to compute, downloads the coefficients, then sends the user values and the
        // coefficients to the device. The agent may arrive as 0/1/2 or as 107/108/109. The codes
        // are mapped back here, so the checks see 0, 1 or 2 (108 becomes 2, for example), while
        // calibrate itself keeps its original value.
        int agent = calibrate.getAgent();
        if ((107 == calibrate.getAgent())) {
            agent = 1;
        } else if ((108 == calibrate.getAgent())) {
            agent = 2;
        } else if ((109 == calibrate.getAgent())) {
            agent = 0;
        }

        // Restores a cached user the same way as requestComputeCalibrate. Here only the pid is
        // checked, so a cached user with an empty login name is accepted. A missing user reports
        // 10007 with 3424 and stops.
        if (DraraLorAccountManager.getInstance().getLoginUserInfo() == null || 0L == DraraLorAccountManager.getInstance().getLoginUserInfo().getPid()) {
            String encyeptStr = CSPreferenceSettingUtils.getUserInfo();
            CSLOG.d(TAG, "用户信息密文：" + encyeptStr);
            boolean existUser = false;
            if (!TextUtils.isEmpty(encyeptStr)) {
                try {
                    CSUserInfo userInfoResponse = CSJSONParseUtil.fromJson(AesCipherUtils.decryptAes(encyeptStr, "LOGIN_USER_INFO"), CSUserInfo.class);
                    if (userInfoResponse == null || 0L == userInfoResponse.getPid()) {
                        existUser = true;
                    } else {
                        DraraLorAccountManager.getInstance().updateLoginUserInfoByCache(userInfoResponse);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    existUser = true;
                }
            } else {
                existUser = true;
            }


            if (existUser) {
                if (CSBaseListener != null) {
                    CSBaseListener.onError(10007, 3424, "请先登录");
                }
                return;
            }
        }


        // The checks run in order and stop at the first failure. Each one reports 10007 with 3441
        // and a numbered message: [1] agent other than 0, 1 or 2; [2] height not above 0 and below
        // 300; [3] the same range for weight; [4] age not above 0 and below 150.
        if (!((0 == agent)
                || (1 == agent)
                || (2 == agent))
        ) {

            if (CSBaseListener != null) {
                CSBaseListener.onError(10007, 3441, "参数不合法[1]");
            }
            return;
        } else {
            // Height and weight are checked in nested branches, and each ends with an explicit
            // return. A height of 300 fails as [2] before weight is looked at.
            if (calibrate.getHeight() <= 0 || calibrate.getHeight() >= 300) {
                if (CSBaseListener != null) {
                    CSBaseListener.onError(10007, 3441, "参数不合法[2]");
                }
                return;
            } else {
                if (calibrate.getWeight() <= 0 || calibrate.getWeight() >= 300) {
                    if (CSBaseListener != null) {
                        CSBaseListener.onError(10007, 3441, "参数不合法[3]");
                    }
                    return;
                }
            }
            if (calibrate.getAge() <= 0 || calibrate.getAge() >= 150) {
                if (CSBaseListener != null) {
                    CSBaseListener.onError(10007, 3441, "参数不合法[4]");
                }
                return;
            } else {
                // sys and dia go through RangeFormat.isValidTriple with 60 as its third argument.
                // From here on, failures end through the else chain instead of return statements:
                // [5] sys/dia, [6] drug other than 0 or 1, [7] posture other than 0, 1 or 2.
                if (!RangeFormat.isValidTriple(calibrate.getSys(), calibrate.getDia(), 60)) {
                    if (CSBaseListener != null) {
                        CSBaseListener.onError(10007, 3441, "参数不合法[5]");
                    }
                } else {
                    if (0 != calibrate.getDrug() && 1 != calibrate.getDrug()) {
                        if (CSBaseListener != null) {
                            CSBaseListener.onError(10007, 3441, "参数不合法[6]");
                        }
                    } else {
                        if ((0 != calibrate.getPosture() && 1 != calibrate.getPosture() && 2 != calibrate.getPosture())) {
                            if (CSBaseListener != null) {
                                CSBaseListener.onError(10007, 3441, "参数不合法[7]");
                            }
                        } else {
                            // Needs a session with a non-empty pm, a positive pm_size and at least
                            // five collected sets. In practice handleCalibrateData must already
                            // have reported completion for this session.
                            if (calibrateInfo == null || TextUtils.isEmpty(calibrateInfo.getPm()) || calibrateInfo.getPm_size() <= 0 || 5 > calibrateInfo.getSize()) {
                                if (CSBaseListener != null) {
                                    CSBaseListener.onError(10007, 3441, "参数不合法[9]");
                                }
                            } else {
                                // The chain is subscribed on an io thread. This first Observable
                                // emits once the device answers the low-power command or reports
                                // an error for it.
                                Observable.create(new ObservableOnSubscribe<Integer>() {

                                    @Override
                                    public void subscribe(final ObservableEmitter<Integer> emitter) throws Exception {
                                        // A disconnected device fails with 3405 only when the
                                        // coefficients are meant for the device. With isSendDevice
                                        // false, the flow goes on and still sends the low-power
                                        // command.
                                        if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState() && calibrate.isSendDevice()) {
                                            emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                                        } else {
                                            // Drops any listener left by an earlier step or
                                            // session before the field is replaced, so the manager
                                            // stops calling it.
                                            if (cmdListener != null) {
                                                DraraLorManager.getInstance().removeListener(cmdListener);
                                            }
                                            // 开始标定前，需要先发送低功耗退出命令
                                            CSLOG.d(TAG, "退出低功耗");
                                            // Both outcomes let the flow continue: a success or an
                                            // error for sourceId 114 or 226 emits 6 and completes.
                                            // The value 6 is ignored downstream, and responed is
                                            // only ever written.
                                            cmdListener = new CSCmdListener() {
                                                boolean responed = false;

                                                @Override
                                                public void onError(int sourceId, int errCode, String desciption) {
                                                    if (114 == sourceId
                                                            || 226 == sourceId) {
                                                        // 没回应LowPowerCmd也可以进行后续操作
                                                        emitter.onNext(6);
                                                        emitter.onComplete();
                                                    }
                                                }

                                                @Override
                                                public void onSuccess(int sourceId, Object CSBaseData) {
                                                    if (114 == sourceId
                                                            || 226 == sourceId) {
                                                        responed = true;
                                                        emitter.onNext(6);
                                                        emitter.onComplete();
                                                    }
                                                }
                                            };

                                            DraraLorManager.getInstance().addListener(cmdListener);
                                            ZFLowPowerCmd ZFLowPowerCmd = new ZFLowPowerCmd(0);
                                            // The low-power command gets a short 300 ms timeout,
                                            // so this step does not hold up the flow for long.
                                            DraraLorManager.getInstance().sendCmd(ZFLowPowerCmd, 300L);
                                        }
                                    }
                                }).subscribeOn(Schedulers.io())
                                        .flatMap(new Function<Integer, ObservableSource<ZFLicenseResponse>>() {

                                            @Override
                                            public ObservableSource<ZFLicenseResponse> apply(Integer integer) throws Exception {
                                                // Removes the low-power listener before this step
                                                // registers the license listener in the same field.
                                                if (cmdListener != null) {
                                                    DraraLorManager.getInstance().removeListener(cmdListener);
                                                }
                                                CSLOG.d(TAG, "开始获取序列号");
                                                return Observable.create(new ObservableOnSubscribe<ZFLicenseResponse>() {
                                                    @Override
                                                    public void subscribe(final ObservableEmitter<ZFLicenseResponse> emitter) throws Exception {
                                                        // For sourceId 83 or 208, error 110 is tolerated: a
                                                        // license response is built from calibrate's sn and
                                                        // emitted without onComplete. Any other error for
                                                        // those sources fails the chain with the device's
                                                        // code and description.
                                                        cmdListener = new CSCmdListener() {
                                                            @Override
                                                            public void onError(int sourceId, int errCode, String desciption) {
                                                                if (83 == sourceId || 208 == sourceId) {
                                                                    if (110 == errCode) {
                                                                        emitter.onNext(new ZFLicenseResponse(calibrate.getSn()));
                                                                    } else {
                                                                        emitter.onError(new CSOkHttpError(errCode, desciption));
                                                                    }
                                                                }
                                                            }

                                                            @Override
                                                            public void onSuccess(int sourceId, Object CSBaseData) {
                                                                // Only a ZFLicenseResponse with a non-empty device
                                                                // id hex counts as success. Any other success
                                                                // payload for sourceId 208 fails with 3114.
                                                                if (208 == sourceId) {
                                                                    if (CSBaseData != null && CSBaseData instanceof ZFLicenseResponse) {
                                                                        ZFLicenseResponse ZFLicenseResponse = (ZFLicenseResponse) CSBaseData;
                                                                        if (ZFLicenseResponse != null
                                                                                && !TextUtils.isEmpty(ZFLicenseResponse.getDeviceIdHex())) {
                                                                            emitter.onNext(ZFLicenseResponse);
                                                                            emitter.onComplete();
                                                                            return;
                                                                        }
                                                                    }
                                                                    CSLOG.d(TAG, "获取序列号失败");
                                                                    emitter.onError(new CSOkHttpError(3114, "获取失败"));
                                                                }
                                                            }
                                                        };

                                                        DraraLorManager.getInstance().addListener(cmdListener);
                                                        ZFGetLicenseCmd zfgetLicenseCmd = new ZFGetLicenseCmd();
                                                        // The license read gets a 5000 ms timeout.
                                                        DraraLorManager.getInstance().sendCmd(zfgetLicenseCmd, 5000L);
                                                    }
                                                });
                                            }
                                        })
                                        .flatMap(new Function<ZFLicenseResponse, ObservableSource<CSBaseNetResponse>>() {
                                            @Override
                                            public ObservableSource<CSBaseNetResponse> apply(ZFLicenseResponse ZFLicenseResponse) throws Exception {
                                                // The license response is not used in this flow. The
                                                // step only makes sure the device answered before
                                                // the server is asked to compute.
                                                if (cmdListener != null) {
                                                    DraraLorManager.getInstance().removeListener(cmdListener);
                                                }
                                                // 然后再请求计算
                                                if(!TextUtils.isEmpty(calibrateInfo.getBptag()) && lastBptag.equalsIgnoreCase(calibrateInfo.getBptag())) {
                                                    CSLOG.d(TAG, "已经成功计算了不用再请求服务器");
                                                    return Observable.just(new CSBaseNetResponse(0, "已经成功计算了不用再请求服务器", ""));
                                                }
                                                // Passes the caller's calibrate, not the mapped
                                                // agent. requestComputeCalibrate translates an agent
                                                // of 0, 1 or 2 itself and sends 107, 108 or 109
                                                // unchanged.
                                                return requestComputeCalibrate(calibrate);
                                            }
                                        })
                                        .flatMap(new Function<CSBaseNetResponse, ObservableSource<CSUserInfo>>() {
                                            @Override
                                            public ObservableSource<CSUserInfo> apply(CSBaseNetResponse calibrateInfoResponse) throws Exception {
                                                if (calibrateInfoResponse != null) {
                                                    CSLOG.d(TAG, "计算标定结果：" + calibrateInfoResponse.toString());
                                                }
                                                // Codes 0 and 121 both count as computed. Any other
                                                // code is turned into 2000 + code, so server code 7
                                                // reaches the listener as error 2007.
                                                if (calibrateInfoResponse != null
                                                        && (calibrateInfoResponse.getCode() == 0 || 121 == calibrateInfoResponse.getCode()
                                                )) {
                                                    // 然后再请求获取标定后的数值
                                                    lastBptag = calibrateInfo.getBptag();
                                                    // lastBptag has just been set, so a rerun of this
                                                    // session skips the computation. If sentBptag also
                                                    // matches the bptag, the download is skipped too,
                                                    // and the logged-in user is passed on directly.
                                                    if(!TextUtils.isEmpty(sentBptag) && !TextUtils.isEmpty(calibrateInfo.getBptag())
                                                    && sentBptag.equalsIgnoreCase(calibrateInfo.getBptag())) {
                                                        CSLOG.d(TAG, "已经成功获取了不用再请求服务器");
                                                        return Observable.just(DraraLorAccountManager.getInstance().getLoginUserInfo());
                                                    }

                                                    // The download result then passes through
                                                    // CalibrateSendFunction before the device steps.
                                                    return fetchCalibrateInfo(calibrate);
                                                } else if (calibrateInfoResponse != null) {
                                                    throw new CSOkHttpError(2000 + calibrateInfoResponse.getCode(), calibrateInfoResponse.getMsg());
                                                } else {
                                                    throw new CSOkHttpError(1007, calibrateInfoResponse.getMsg());
                                                }
                                            }
                                        }).flatMap(new CalibrateSendFunction(CalibrationManager.this, calibrate))
                                   .flatMap(new Function<CSUserInfo, ObservableSource<CSUserInfo>>() {
                                            @Override
                                            public ObservableSource<CSUserInfo> apply(CSUserInfo userInfo) throws Exception {
                                                // Removes the listener of the license step, which
                                                // would otherwise stay registered through the server
                                                // calls.
                                                if (cmdListener != null) {
                                                    DraraLorManager.getInstance().removeListener(cmdListener);
                                                }
                                                // When the coefficients are not for the device, this
                                                // step and the coefficient step pass the user
                                                // straight through without any command.
                                                if (calibrate.isSendDevice()) {
                                                    return Observable.create(new ObservableOnSubscribe<CSUserInfo>() {

                                                        @Override
                                                        public void subscribe(final ObservableEmitter<CSUserInfo> emitter) throws Exception {
                                                            // Waits for sourceId 23, the answer to the
                                                            // user-values command. Success forwards the same
                                                            // user. An error ends the chain with the device's
                                                            // code and description. retry is never changed, so
                                                            // the log always shows 0.
                                                            cmdListener = new CSCmdListener() {
                                                                int retry = 0;

                                                                @Override
                                                                public void onError(int sourceId, int errCode, String desciption) {
                                                                    if (23 == sourceId) {
                                                                        CSLOG.d(TAG, "发送测量前用户数据失败");
                                                                        emitter.onError(new CSOkHttpError(errCode, desciption));
                                                                    }
                                                                }

                                                                @Override
                                                                public void onSuccess(int sourceId, Object CSBaseData) {
                                                                    if (23 == sourceId) {
                                                                        CSLOG.d(TAG, "收到测量前用户数据标定成功   准备开始下发标定系数");
                                                                        emitter.onNext(userInfo);
                                                                        emitter.onComplete();
                                                                    }
                                                                }
                                                            };

                                                            CSLOG.d(TAG, "开始下发标定系数前用户信息");
                                                            DraraLorManager.getInstance().addListener(cmdListener);
                                                            // Sends calibrate's own agent value, which may still
                                                            // be 107, 108 or 109, not the agent mapped at the
                                                            // top of the method. The timeout is 3000 ms.
                                                            ZFSendMeasureUserInfoCmd ZFSendMeasureUserInfoCmd = new ZFSendMeasureUserInfoCmd(calibrate.getAge(), calibrate.getAgent(),
                                                                    calibrate.getHeight(), calibrate.getWeight(), calibrate.getDrug(), calibrate.getPosture(),
                                                                    calibrate.getSys(), calibrate.getDia());
                                                            DraraLorManager.getInstance().sendCmd(ZFSendMeasureUserInfoCmd, 3000L);
                                                        }
                                                    });
                                                } else {
                                                    return Observable.just(userInfo);
                                                }

                                            }
                                        }).delay(100, TimeUnit.MILLISECONDS).flatMap(new Function<CSUserInfo, ObservableSource<CSUserInfo>>() {
                                            @Override
                                            public ObservableSource<CSUserInfo> apply(CSUserInfo userInfo) throws Exception {
                                                // A 100 ms delay sits before this step, separating
                                                // the answer to the user values from the first
                                                // coefficient packet.
                                                if (cmdListener != null) {
                                                    DraraLorManager.getInstance().removeListener(cmdListener);
                                                }

                                                if (calibrate.isSendDevice()) {
                                                    return Observable.create(new ObservableOnSubscribe<CSUserInfo>() {

                                                        @Override
                                                        public void subscribe(final ObservableEmitter<CSUserInfo> emitter) throws Exception {
                                                            // sourceId 24 reports the outcome for the whole set
                                                            // of coefficients. sendCalibrateBean only sends, so
                                                            // this listener is what finishes the step.
                                                            cmdListener = new CSCmdListener() {
                                                                int retry = 0;

                                                                @Override
                                                                public void onError(int sourceId, int errCode, String desciption) {
                                                                    if (24 == sourceId) {
                                                                        CSLOG.d(TAG, "发送标定系数失败 retry=" + retry);
                                                                        emitter.onError(new CSOkHttpError(errCode, desciption));
                                                                    }
                                                                }

                                                                @Override
                                                                public void onSuccess(int sourceId, Object CSBaseData) {
                                                                    if (24 == sourceId) {
                                                                        emitter.onNext(userInfo);
                                                                        emitter.onComplete();
                                                                        CSLOG.d(TAG, "收到全部标定系数成功 ");
                                                                    }
                                                                }
                                                            };

                                                            CSLOG.d(TAG, "开始下发标定系数");
                                                            try {
                                                                // The co is read back from preferences under
                                                                // CSMd5Utils.MD5EncodeToHexString of the login pid.
                                                                // fetchCalibrateInfo stored it there, encrypted with
                                                                // AesCipherUtils using the pid as key. An empty
                                                                // entry ends the step with 3430.
                                                                String encyeptStr = CSPreferenceSettingUtils.getUserCalibrateInfo(
                                                                        CSMd5Utils.MD5EncodeToHexString(DraraLorAccountManager.getInstance().getLoginUserInfo().getPid()  + ""));
                                                                if (TextUtils.isEmpty(encyeptStr)) {
                                                                    emitter.onError(new CSOkHttpError(3430, "标定值非法或者不存在"));
                                                                    return;
                                                                }
                                                                try {
                                                                    // Decrypted with the pid string as key. An empty
                                                                    // result also means there are no usable coefficients
                                                                    // and gives 3430.
                                                                    String decyptstr = AesCipherUtils.decryptAes(encyeptStr, DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + "");
                                                                    CSLOG.d(TAG, "get tmpCo=" + encyeptStr + "     decy=" + decyptstr);
                                                                    if (TextUtils.isEmpty(decyptstr)) {
                                                                        emitter.onError(new CSOkHttpError(3430, "标定值非法或者不存在"));
                                                                        return;
                                                                    } else {
                                                                        CSChangeCaliValueBean caliValueBean = new CSChangeCaliValueBean();
                                                                        caliValueBean.setPm(decyptstr);

                                                                        // The listener is registered only after the cache
                                                                        // was read and decrypted. A missing or unreadable co
                                                                        // therefore ends the step without waiting on the
                                                                        // device.
                                                                        DraraLorManager.getInstance().addListener(cmdListener);
                                                                        sendCalibrateBean(caliValueBean, emitter);
                                                                    }
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                    // A decryption or send failure reports 3495 and asks
                                                                    // for a new calibration. A failure before that, for
                                                                    // example no logged-in user while the key is built,
                                                                    // is reported by the outer catch as 102.
                                                                    emitter.onError(new CSOkHttpError(3495, "之前缓存标定信息非法，请重新标定"));
                                                                }
                                                            } catch (Exception e1) {
                                                                emitter.onError(new CSOkHttpError(102, "未知原因导致发送标定系数出错"));
                                                                e1.printStackTrace();
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    return Observable.just(userInfo);
                                                }
                                            }
                                        }).observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Observer<CSUserInfo>() {
                                            @Override
                                            public void onSubscribe(Disposable d) {

                                            }

                                            @Override
                                            public void onNext(CSUserInfo csUserInfo) {
                                                CSLOG.d(TAG, "计算标定成功");
                                                // The logged-in user is marked as calibrated before
                                                // the listener hears of success.
                                                if (csUserInfo != null) {
                                                    if (DraraLorAccountManager.getInstance().getLoginUserInfo() != null) {
                                                        DraraLorAccountManager.getInstance().getLoginUserInfo().setHaveCalibrate(true);
                                                    }
                                                    // Clearing both tags makes the next session compute
                                                    // and download again, even if it reused a bptag.
                                                    lastBptag = "";
                                                    sentBptag = "";
                                                    if (CSBaseListener != null) {
                                                        CSBaseListener.onSuccess(10007, "不要保存标定");
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                CSLOG.d(TAG, "计算标定失败" + e.getMessage());
                                                // The listener is removed and the field set to null
                                                // on error and on completion, so the next flow does
                                                // not start with a stale listener.
                                                if (cmdListener != null) {
                                                    DraraLorManager.getInstance().removeListener(cmdListener);
                                                    cmdListener = null;
                                                }
                                                if (CSBaseListener != null) {
                                                    // A CSOkHttpError keeps its type and message, for
                                                    // example 2007 from a server code 7 or 3405 for a
                                                    // disconnected device; any other throwable becomes
                                                    // 1007.
                                                    if (e instanceof CSOkHttpError) {
                                                        CSOkHttpError exception = (CSOkHttpError) e;
                                                        CSBaseListener.onError(10007, exception.getType(), exception.getMessage());
                                                    } else {
                                                        CSBaseListener.onError(10007, 1007, "");
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onComplete() {
                                                if (cmdListener != null) {
                                                    DraraLorManager.getInstance().removeListener(cmdListener);
                                                    cmdListener = null;
                                                }
                                            }
                                        });
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 上传标定pm后按登录名获取标定系数
     *
     * @param calibrate
     * @param CSBaseListener
     */
    public void calibrateWithLoginName(CSCalibrateInfo calibrate, final CSBaseListener CSBaseListener) {
        // Variant that uploads every pm set together with a login name and then fetches the
        // coefficients by login name instead of by pid. A null calibrate is rejected with 101.
        if (calibrate == null ) {
            if (CSBaseListener != null) {
                CSBaseListener.onError(10007, 101, "标定信息不对");
            }
            return;
        }


        int agent = calibrate.getAgent();


        // Maps 107, 108 and 109 to 1, 2 and 0 for the checks. The mapped value is used again below
        // when the request is built.
        if ((107 == agent)) {
            agent = 1;
        } else if ((108 == agent)) {
            agent = 2;
        } else if ((109 == agent)) {
            agent = 0;
        }

        // The login name is taken from calibrate when it is set and a user with a pid is logged
        // in. Otherwise it comes from the logged-in user. Otherwise it comes from the cached user,
        // which is also restored as the login user. With none of these, the caller gets 3424.
        if (!TextUtils.isEmpty(calibrate.getLoginName()) && DraraLorAccountManager.getInstance().getLoginUserInfo() != null && 0L != DraraLorAccountManager.getInstance().getLoginUserInfo().getPid()) {
        } else {
            if (DraraLorAccountManager.getInstance().getLoginUserInfo() != null && !TextUtils.isEmpty(DraraLorAccountManager.getInstance().getLoginUserInfo().getLoginname()) && 0L != DraraLorAccountManager.getInstance().getLoginUserInfo().getPid()) {
                calibrate.setLoginName(DraraLorAccountManager.getInstance().getLoginUserInfo().getLoginname());
            } else {
                // Restoring is attempted only when no user with a pid is logged in. A cached user
                // needs a pid and a login name, the same rule as requestComputeCalibrate.
                if (DraraLorAccountManager.getInstance().getLoginUserInfo() == null || 0L == DraraLorAccountManager.getInstance().getLoginUserInfo().getPid()) {
                    String encyeptStr = CSPreferenceSettingUtils.getUserInfo();
                    CSLOG.d(TAG, "用户信息密文：" + encyeptStr);
                    boolean existUser = false;
                    if (!TextUtils.isEmpty(encyeptStr)) {
                        try {
                            CSUserInfo userInfoResponse = CSJSONParseUtil.fromJson(AesCipherUtils.decryptAes(encyeptStr, "LOGIN_USER_INFO"), CSUserInfo.class);
                            if (userInfoResponse == null || 0L == userInfoResponse.getPid() || TextUtils.isEmpty(userInfoResponse.getLoginname())) {
                                existUser = true;
                            } else {
                                DraraLorAccountManager.getInstance().updateLoginUserInfoByCache(userInfoResponse);

                                calibrate.setLoginName(userInfoResponse.getLoginname());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            existUser = true;
                        }
                    } else {
                        existUser = true;
                    }

                    if (existUser) {
                        if (CSBaseListener != null) {
                            CSBaseListener.onError(10007, 3424, "请先登录");
                        }
                        return;
                    }
                }
            }

        }

        // The same numbered checks as startCalibrate, [1] to [7], each reporting 10007 with 3441.
        if (!((0 == agent)
                || (1 == agent)
                || (2 == agent))
        ) {
            if (CSBaseListener != null) {
                CSBaseListener.onError(10007, 3441, "参数不合法[1]");
            }
            return;
        } else {
            if (calibrate.getHeight() <= 0 || calibrate.getHeight() >= 300) {
                if (CSBaseListener != null) {
                    CSBaseListener.onError(10007, 3441, "参数不合法[2]");
                }
                return;
            } else {
                if (calibrate.getWeight() <= 0 || calibrate.getWeight() >= 300) {
                    if (CSBaseListener != null) {
                        CSBaseListener.onError(10007, 3441, "参数不合法[3]");
                    }
                    return;
                }
            }
            if (calibrate.getAge() <= 0 || calibrate.getAge() >= 150) {
                if (CSBaseListener != null) {
                    CSBaseListener.onError(10007, 3441, "参数不合法[4]");
                }
                return;
            } else {
                if (!RangeFormat.isValidTriple(calibrate.getSys(), calibrate.getDia(), 60)) {
                    if (CSBaseListener != null) {
                        CSBaseListener.onError(10007, 3441, "参数不合法[5]");
                    }
                } else {
                    if (0 != calibrate.getDrug() && 1 != calibrate.getDrug()) {
                        if (CSBaseListener != null) {
                            CSBaseListener.onError(10007, 3441, "参数不合法[6]");
                        }
                    } else {
                        if ((0 != calibrate.getPosture() && 1 != calibrate.getPosture() && 2 != calibrate.getPosture())) {
                            if (CSBaseListener != null) {
                                CSBaseListener.onError(10007, 3441, "参数不合法[7]");
                            }
                        } else {
                            // Expects initCalibrateInfo to have created calibrateInfo. It then
                            // needs a non-empty pm, a positive pm_size and at least five sets.
                            if (TextUtils.isEmpty(calibrateInfo.getPm()) || calibrateInfo.getPm_size() <= 0 || 5 > calibrateInfo.getSize()) {
                                if (CSBaseListener != null) {
                                    CSBaseListener.onError(10007, 3441, "参数不合法[9]");
                                }
                            } else {
                                // Copied into a final local so the request step inside the
                                // anonymous class can read the mapped agent.
                                final int agentValue = agent;
                                Observable.create(new ObservableOnSubscribe<Integer>() {

                                    @Override
                                    public void subscribe(final ObservableEmitter<Integer> emitter) throws Exception {
                                        // Same connection rule as startCalibrate: 3405 only when
                                        // the coefficients go to the device.
                                        if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState() && calibrate.isSendDevice()) {
                                            emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                                        } else {
                                            if (cmdListener != null) {
                                                DraraLorManager.getInstance().removeListener(cmdListener);
                                            }
                                            // 开始标定前，需要先发送低功耗退出命令
                                            CSLOG.d(TAG, "退出低功耗");
                                            cmdListener = new CSCmdListener() {
                                                boolean responed = false;

                                                @Override
                                                public void onError(int sourceId, int errCode, String desciption) {
                                                    // Errors for sourceId 114 or 226 let the flow
                                                    // continue with 6, as in startCalibrate.
                                                    if (114 == sourceId
                                                            || 226 == sourceId) {
                                                        // 没回应LowPowerCmd也可以进行后续操作
                                                        emitter.onNext(6);
                                                        emitter.onComplete();
                                                    }
                                                }

                                                @Override
                                                public void onSuccess(int sourceId, Object CSBaseData) {
                                                    // Here success is recognized only for sourceId 226,
                                                    // and it emits 7. A success for 114 is ignored, so
                                                    // that case relies on an error callback or never
                                                    // ends. The emitted value is not read later.
                                                    if (226 == sourceId) {
                                                        responed = true;
                                                        emitter.onNext(7);
                                                        emitter.onComplete();
                                                    }
                                                }
                                            };

                                            DraraLorManager.getInstance().addListener(cmdListener);
                                            ZFLowPowerCmd ZFLowPowerCmd = new ZFLowPowerCmd(0);
                                            DraraLorManager.getInstance().sendCmd(ZFLowPowerCmd, 300L);
                                        }
                                    }
                                }).subscribeOn(Schedulers.io())
                                        .delay(300, TimeUnit.MILLISECONDS)
                                        .flatMap(new Function<Integer, ObservableSource<ZFLicenseResponse>>() {

                                            @Override
                                            public ObservableSource<ZFLicenseResponse> apply(Integer integer) throws Exception {
                                                // A 300 ms delay comes before this step in this
                                                // variant, between the low-power answer and the
                                                // license read.
                                                if (cmdListener != null) {
                                                    DraraLorManager.getInstance().removeListener(cmdListener);
                                                }
                                                CSLOG.d(TAG, "开始获取序列号");
                                                return Observable.create(new ObservableOnSubscribe<ZFLicenseResponse>() {
                                                    @Override
                                                    public void subscribe(final ObservableEmitter<ZFLicenseResponse> emitter) throws Exception {
                                                        cmdListener = new CSCmdListener() {
                                                            @Override
                                                            public void onError(int sourceId, int errCode, String desciption) {
                                                                if (83 == sourceId || 208 == sourceId) {
                                                                    if (110 == errCode) {
                                                                        // On error 110, an empty license response is emitted
                                                                        // and completed. The next step does not read the
                                                                        // license, so its empty fields do not matter.
                                                                        emitter.onNext(new ZFLicenseResponse());
                                                                        emitter.onComplete();
                                                                    } else {
                                                                        emitter.onError(new CSOkHttpError(errCode, desciption));
                                                                    }
                                                                }
                                                            }

                                                            @Override
                                                            public void onSuccess(int sourceId, Object CSBaseData) {
                                                                if (208 == sourceId) {
                                                                    if (CSBaseData != null && CSBaseData instanceof ZFLicenseResponse) {
                                                                        ZFLicenseResponse ZFLicenseResponse = (ZFLicenseResponse) CSBaseData;
                                                                        if (ZFLicenseResponse != null
                                                                                && !TextUtils.isEmpty(ZFLicenseResponse.getDeviceIdHex())) {
                                                                            emitter.onNext(ZFLicenseResponse);
                                                                            emitter.onComplete();
                                                                            return;
                                                                        }
                                                                    }
                                                                    CSLOG.d(TAG, "获取序列号失败");
                                                                    emitter.onError(new CSOkHttpError(3114, "获取失败"));
                                                                }
                                                            }
                                                        };

                                                        DraraLorManager.getInstance().addListener(cmdListener);
                                                        ZFGetLicenseCmd zfgetLicenseCmd = new ZFGetLicenseCmd();
                                                        DraraLorManager.getInstance().sendCmd(zfgetLicenseCmd, 5000L);
                                                    }
                                                });
                                            }
                                        })
                                        .flatMap(new Function<ZFLicenseResponse, ObservableSource<CSBaseNetResponse>>() {
                                            @Override
                                            public ObservableSource<CSBaseNetResponse> apply(final ZFLicenseResponse licenseResponse) throws Exception {
                                                // Unlike requestComputeCalibrate, the whole pm
                                                // string with every set is sent under one key,
                                                // together with size and calibCount 1. The login
                                                // name replaces the pid in the request.
                                                Map<String, String> paramsMap = new HashMap<String, String>();
                                                paramsMap.put("loginname", calibrate.getLoginName());
                                                paramsMap.put("data_source", String.valueOf(calibrate.getData_source()));
                                                paramsMap.put("bptag", String.valueOf(calibrateInfo.getBptag()));
                                                paramsMap.put("sts", String.valueOf(calibrateInfo.getSts()));
                                                paramsMap.put("ets", String.valueOf(calibrateInfo.getEts()));
                                                paramsMap.put("age", String.valueOf(calibrate.getAge()));

                                                // The agent is always sent as a server code:
                                                // agentValue 1 gives 107, 2 gives 108, and 0 gives
                                                // 109.
                                                paramsMap.put("agent", String.valueOf(agentValue == 1? 107 : agentValue == 2? 108 : 109));

                                                paramsMap.put("height", String.valueOf(calibrate.getHeight()));
                                                paramsMap.put("weight", String.valueOf(calibrate.getWeight()));
                                                paramsMap.put("drug", String.valueOf(calibrate.getDrug()));
                                                paramsMap.put("posture", String.valueOf(calibrate.getPosture()));
                                                paramsMap.put("sys", String.valueOf(calibrate.getSys()));
                                                paramsMap.put("dia", String.valueOf(calibrate.getDia()));
                                                paramsMap.put("pm_size", String.valueOf(calibrateInfo.getPm_size()));
                                                paramsMap.put("size", String.valueOf(calibrateInfo.getSize()));
                                                paramsMap.put("pm", String.valueOf(calibrateInfo.getPm()));
                                                paramsMap.put("calibCount", String.valueOf(1));

                                                // This endpoint takes no URL parameters. The
                                                // response is moved to the main thread before the
                                                // next flatMap.
                                                return DraraLorBase.getInstance().mRxAsyncHttpClient
                                                        .sendRequest(
                                                                new CSRequest.RequestBuilder()
                                                                        .setRequestType(CSRequest.REQ_POST)
                                                                        .setUrlId(R.string.cs_sdk_upload_multi_calibrate_pm)
                                                                        .setIsTimeout(true)
                                                                        .setParam(paramsMap)

                                                        )
                                                        .observeOn(AndroidSchedulers.mainThread());
                                            }
                                        })
                                        .flatMap(new Function<CSBaseNetResponse, ObservableSource<CSUserInfo>>() {
                                            @Override
                                            public ObservableSource<CSUserInfo> apply(CSBaseNetResponse calibrateInfoResponse) throws Exception {
                                                if (calibrateInfoResponse != null) {
                                                    CSLOG.d(TAG, "计算标定结果：" + calibrateInfoResponse.toString());
                                                }
                                                // Codes 0 and 121 lead to the download by login
                                                // name. Any other code becomes 2000 + code, as in
                                                // startCalibrate. This variant has no bptag
                                                // shortcut, so every call uploads and downloads
                                                // again.
                                                if (calibrateInfoResponse != null
                                                        && (calibrateInfoResponse.getCode() == 0 || 121 == calibrateInfoResponse.getCode()
                                                )) {
                                                    // 然后再请求获取标定后的数值
                                                    return fetchCalibrateByLoginName(calibrate.getData_source(), calibrate.getLoginName());
                                                } else if (calibrateInfoResponse != null) {
                                                    throw new CSOkHttpError(2000 + calibrateInfoResponse.getCode(), calibrateInfoResponse.getMsg());
                                                } else {
                                                    throw new CSOkHttpError(1007, calibrateInfoResponse.getMsg());
                                                }
                                            }
                                        })
                                        .flatMap(new Function<CSUserInfo, ObservableSource<CSUserInfo>>() {
                                            @Override
                                            public ObservableSource<CSUserInfo> apply(CSUserInfo userInfo) throws Exception {
                                                // Drops the license listener before the user-values
                                                // handshake registers its own.
                                                if (cmdListener != null) {
                                                    DraraLorManager.getInstance().removeListener(cmdListener);
                                                }
                                                if (calibrate.isSendDevice()) {
                                                    return Observable.create(new ObservableOnSubscribe<CSUserInfo>() {

                                                        @Override
                                                        public void subscribe(final ObservableEmitter<CSUserInfo> emitter) throws Exception {
                                                            // The same user-values handshake as in
                                                            // startCalibrate. It waits on sourceId 23 and
                                                            // forwards the user on success.
                                                            cmdListener = new CSCmdListener() {
                                                                int retry = 0;

                                                                @Override
                                                                public void onError(int sourceId, int errCode, String desciption) {
                                                                    if (23 == sourceId) {
                                                                        CSLOG.d(TAG, "发送测量前用户数据失败");
                                                                        emitter.onError(new CSOkHttpError(errCode, desciption));
                                                                    }
                                                                }

                                                                @Override
                                                                public void onSuccess(int sourceId, Object CSBaseData) {
                                                                    if (23 == sourceId) {
                                                                        CSLOG.d(TAG, "收到测量前用户数据标定成功   准备开始下发标定系数");
                                                                        emitter.onNext(userInfo);
                                                                        emitter.onComplete();
                                                                    }
                                                                }
                                                            };

                                                            CSLOG.d(TAG, "开始下发标定系数前用户信息");
                                                            DraraLorManager.getInstance().addListener(cmdListener);
                                                            // calibrate's original agent is sent here as well,
                                                            // not agentValue.
                                                            ZFSendMeasureUserInfoCmd zfSendMeasureUserInfoCmd = new ZFSendMeasureUserInfoCmd(calibrate.getAge(), calibrate.getAgent(),
                                                                    calibrate.getHeight(), calibrate.getWeight(), calibrate.getDrug(), calibrate.getPosture(),
                                                                    calibrate.getSys(), calibrate.getDia());
                                                            DraraLorManager.getInstance().sendCmd(zfSendMeasureUserInfoCmd, 3000L);
                                                        }
                                                    });
                                                } else {
                                                    return Observable.just(userInfo);
                                                }
                                            }
                                        }).delay(100, TimeUnit.MILLISECONDS).flatMap(new Function<CSUserInfo, ObservableSource<CSUserInfo>>() {
                                            @Override
                                            public ObservableSource<CSUserInfo> apply(CSUserInfo userInfo) throws Exception {
                                                // Runs after the 100 ms delay, as in startCalibrate.
                                                if (cmdListener != null) {
                                                    DraraLorManager.getInstance().removeListener(cmdListener);
                                                }

                                                if (calibrate.isSendDevice()) {
                                                    return Observable.create(new ObservableOnSubscribe<CSUserInfo>() {

                                                        @Override
                                                        public void subscribe(final ObservableEmitter<CSUserInfo> emitter) throws Exception {
                                                            // Waits on sourceId 24 for the result of the
                                                            // coefficient transfer.
                                                            cmdListener = new CSCmdListener() {
                                                                int retry = 0;

                                                                @Override
                                                                public void onError(int sourceId, int errCode, String desciption) {
                                                                    if (24 == sourceId) {
                                                                        CSLOG.d(TAG, "发送标定系数失败 retry=" + retry);
                                                                        emitter.onError(new CSOkHttpError(errCode, desciption));
                                                                    }
                                                                }

                                                                @Override
                                                                public void onSuccess(int sourceId, Object CSBaseData) {
                                                                    if (24 == sourceId) {
                                                                        emitter.onNext(userInfo);
                                                                        emitter.onComplete();
                                                                        CSLOG.d(TAG, "收到全部标定系数成功 ");
                                                                    }
                                                                }
                                                            };

                                                            CSLOG.d(TAG, "开始下发标定系数");
                                                            try {
                                                                // Reads the co that fetchCalibrateByLoginName stored
                                                                // under the hashed login pid. Both flows use the
                                                                // same key, so the result of an earlier pid-based
                                                                // download could also be found here.
                                                                String encyeptStr = CSPreferenceSettingUtils.getUserCalibrateInfo(
                                                                        CSMd5Utils.MD5EncodeToHexString(DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + ""));
                                                                if (TextUtils.isEmpty(encyeptStr)) {

                                                                    emitter.onError(new CSOkHttpError(3430, "标定值非法或者不存在"));

                                                                    return;
                                                                }
                                                                try {
                                                                    String decyptstr = AesCipherUtils.decryptAes(encyeptStr, DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + "");
                                                                    CSLOG.d(TAG, "get tmpCo=" + encyeptStr + "     decy=" + decyptstr);
                                                                    if (TextUtils.isEmpty(decyptstr)) {

                                                                        emitter.onError(new CSOkHttpError(3430, "标定值非法或者不存在"));

                                                                        return;
                                                                    } else {
                                                                        CSChangeCaliValueBean caliValueBean = new CSChangeCaliValueBean();
                                                                        caliValueBean.setPm(decyptstr);

                                                                        DraraLorManager.getInstance().addListener(cmdListener);
                                                                        sendCalibrateBean(caliValueBean, emitter);
                                                                    }
                                                                } catch (Exception e) {
                                                                    // A decryption or send failure reports 3495 without
                                                                    // printing the stack trace.
                                                                    emitter.onError(new CSOkHttpError(3495, "之前缓存标定信息非法，请重新标定"));

                                                                }
                                                            } catch (Exception e1) {
                                                                emitter.onError(new CSOkHttpError(102, "未知原因导致发送标定系数出错"));
                                                                e1.printStackTrace();
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    return Observable.just(userInfo);
                                                }
                                            }
                                        }).observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Observer<CSUserInfo>() {
                                            @Override
                                            public void onSubscribe(Disposable d) {

                                            }

                                            @Override
                                            public void onNext(CSUserInfo csUserInfo) {
                                                // Unlike startCalibrate, lastBptag and sentBptag are
                                                // left untouched here, since this flow never reads
                                                // them.
                                                if (csUserInfo != null) {
                                                    if (DraraLorAccountManager.getInstance().getLoginUserInfo() != null) {
                                                        DraraLorAccountManager.getInstance().getLoginUserInfo().setHaveCalibrate(true);
                                                    }
                                                    if (CSBaseListener != null) {
                                                        CSBaseListener.onSuccess(10007, "不要保存标定");
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                // The listener is removed on error and on
                                                // completion, but the field keeps its reference
                                                // until the next flow replaces it.
                                                if (cmdListener != null) {
                                                    DraraLorManager.getInstance().removeListener(cmdListener);
                                                }
                                                if (CSBaseListener != null) {
                                                    if (e != null && e instanceof CSOkHttpError) {
                                                        CSOkHttpError exception = (CSOkHttpError) e;
                                                        CSBaseListener.onError(10007, exception.getType(), exception.getMessage());
                                                    } else {
                                                        CSBaseListener.onError(10007, 1007, "");
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onComplete() {
                                                if (cmdListener != null) {
                                                    DraraLorManager.getInstance().removeListener(cmdListener);
                                                }
                                            }
                                        });
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 使用pco计算标定
     *
     * @param calibrate
     * @param CSBaseListener
     */
    public void calibrateByPco(CSCalibrateInfo calibrate, final CSBaseListener CSBaseListener) {
        // PCO calibration. The PCO block collected by handleCalibrateData type 7 is uploaded
        // through PcoApi. The computed PCO is cached for the connected data source and login pid,
        // then sent to the device. User restore checks only the pid, as in startCalibrate.
        if (DraraLorAccountManager.getInstance().getLoginUserInfo() == null || 0L == DraraLorAccountManager.getInstance().getLoginUserInfo().getPid()) {
            String encyeptStr = CSPreferenceSettingUtils.getUserInfo();
            CSLOG.d(TAG, "用户信息密文：" + encyeptStr);
            boolean existUser = false;
            if (!TextUtils.isEmpty(encyeptStr)) {
                try {
                    CSUserInfo userInfoResponse = CSJSONParseUtil.fromJson(AesCipherUtils.decryptAes(encyeptStr, "LOGIN_USER_INFO"), CSUserInfo.class);
                    if (userInfoResponse == null || 0L == userInfoResponse.getPid()) {
                        existUser = true;
                    } else {
                        DraraLorAccountManager.getInstance().updateLoginUserInfoByCache(userInfoResponse);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    existUser = true;
                }
            } else {
                existUser = true;
            }


            if (existUser) {
                if (CSBaseListener != null) {
                    CSBaseListener.onError(10007, 3424, "请先登录");
                }
                return;
            }
        }
        // The agent must already be a server code: 107, 108 or 109. Values 0, 1 and 2, which the
        // other flows accept, are rejected here with [1].
        if (!(107 == calibrate.getAgent() || 108 == calibrate.getAgent() || 109 == calibrate.getAgent())) {
            if (CSBaseListener != null) {
                CSBaseListener.onError(10007, 3441, "参数不合法[1]");
            }
            return;
        } else {
            // The range and value checks [2] to [7] match the other flows.
            if (calibrate.getHeight() <= 0 || calibrate.getHeight() >= 300) {
                if (CSBaseListener != null) {
                    CSBaseListener.onError(10007, 3441, "参数不合法[2]");
                }
                return;
            } else {
                if (calibrate.getWeight() <= 0 || calibrate.getWeight() >= 300) {
                    if (CSBaseListener != null) {
                        CSBaseListener.onError(10007, 3441, "参数不合法[3]");
                    }
                    return;
                }
            }
            if (calibrate.getAge() <= 0 || calibrate.getAge() >= 150) {
                if (CSBaseListener != null) {
                    CSBaseListener.onError(10007, 3441, "参数不合法[4]");
                }
                return;
            } else {
                if (!RangeFormat.isValidTriple(calibrate.getSys(), calibrate.getDia(), 60)) {
                    if (CSBaseListener != null) {
                        CSBaseListener.onError(10007, 3441, "参数不合法[5]");
                    }
                } else {
                    if (0 != calibrate.getDrug() && 1 != calibrate.getDrug()) {
                        if (CSBaseListener != null) {
                            CSBaseListener.onError(10007, 3441, "参数不合法[6]");
                        }
                    } else {
                        if ((0 != calibrate.getPosture() && 1 != calibrate.getPosture() && 2 != calibrate.getPosture())) {
                            if (CSBaseListener != null) {
                                CSBaseListener.onError(10007, 3441, "参数不合法[7]");
                            }
                        } else {
                            // Needs the PCO hex collected in this session, so initCalibrateInfo
                            // and a type-7 packet must have come first.
                            if (TextUtils.isEmpty(calibrateInfo.getPco())) {
                                if (CSBaseListener != null) {
                                    CSBaseListener.onError(10007, 3441, "参数不合法[9]");
                                }
                            } else {
                                // Copies the session's pid, pco, sts and ets onto the request
                                // object, so PcoApi.uploadCalibrateInfo sends them together with
                                // the person's values. This changes the caller's object.
                                calibrate.setPid(calibrateInfo.getPid());
                                calibrate.setPco(calibrateInfo.getPco());
                                calibrate.setSts(calibrateInfo.getSts());
                                calibrate.setEts(calibrateInfo.getEts());
                                Observable.create(new ObservableOnSubscribe<Integer>() {

                                    @Override
                                    public void subscribe(final ObservableEmitter<Integer> emitter) throws Exception {
                                        // Same connection rule: 3405 only when the PCO goes to the
                                        // device.
                                        if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState() && calibrate.isSendDevice()) {
                                            emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                                        } else {
                                            if (cmdListener != null) {
                                                DraraLorManager.getInstance().removeListener(cmdListener);
                                            }
                                            // 开始标定前，需要先发送低功耗退出命令
                                            CSLOG.d(TAG, "pco退出低功耗");
                                            cmdListener = new CSCmdListener() {
                                                boolean responed = false;

                                                @Override
                                                public void onError(int sourceId, int errCode, String desciption) {
                                                    if (114 == sourceId
                                                            || 226 == sourceId) {
                                                        // 没回应LowPowerCmd也可以进行后续操作
                                                        emitter.onNext(6);
                                                        emitter.onComplete();
                                                    }
                                                }

                                                @Override
                                                public void onSuccess(int sourceId, Object CSBaseData) {
                                                    if (114 == sourceId
                                                            || 226 == sourceId) {
                                                        responed = true;
                                                        emitter.onNext(6);
                                                        emitter.onComplete();
                                                    }
                                                }
                                            };

                                            DraraLorManager.getInstance().addListener(cmdListener);
                                            // Here the low-power command also carries the device
                                            // kind.
                                            ZFLowPowerCmd ZFLowPowerCmd = new ZFLowPowerCmd(0, getDeviceKind());
                                            DraraLorManager.getInstance().sendCmd(ZFLowPowerCmd, 300L);
                                        }
                                    }
                                }).subscribeOn(Schedulers.io())
                                        .flatMap(new Function<Integer, ObservableSource<ZFLicenseResponse>>() {

                                            @Override
                                            public ObservableSource<ZFLicenseResponse> apply(Integer integer) throws Exception {
                                                if (cmdListener != null) {
                                                    DraraLorManager.getInstance().removeListener(cmdListener);
                                                }
                                                CSLOG.d(TAG, "pco开始获取序列号");
                                                return Observable.create(new ObservableOnSubscribe<ZFLicenseResponse>() {
                                                    @Override
                                                    public void subscribe(final ObservableEmitter<ZFLicenseResponse> emitter) throws Exception {
                                                        // For the listed data sources, ring sources and the
                                                        // kind-2 source, no license command is sent. The
                                                        // connected device's id is wrapped as the license
                                                        // and passed on at once.
                                                        if (calibrate.getData_source() == CSDeviceInfo.DEVICE_SOURCE_JIAHE_PHONE_STICKER_LOCAL
                                                                || calibrate.getData_source() == CSDeviceInfo.DEVICE_SOURCE_LIANREN_TAG
                                                        || calibrate.getData_source() == CSDeviceInfo.DEVICE_SOURCE_SUANHUA_TAG
                                                                || calibrate.getData_source() == CSDeviceInfo.DEVICE_SOURCE_VITA_H2
                                                                || calibrate.getData_source() == CSDeviceInfo.DEVICE_SOURCE_VITA_H1
                                                        || CSDeviceInfo.getIsRingByDeviceSource(calibrate.getData_source())
                                                                || calibrate.getData_source()== CSDeviceInfo.DEVICE_SOURCE_KANGHENG_CLAMP) {
                                                            ZFLicenseResponse ZFLicenseResponse = new ZFLicenseResponse();
                                                            ZFLicenseResponse.setLicense(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId());
                                                            emitter.onNext(ZFLicenseResponse);
                                                            emitter.onComplete();
                                                        } else {
                                                            cmdListener = new CSCmdListener() {
                                                                @Override
                                                                public void onError(int sourceId, int errCode, String desciption) {
                                                                    // Error 110 for sourceId 83 or 208 again gives a
                                                                    // response built from calibrate's sn. Other errors
                                                                    // fail the chain.
                                                                    if (83 == sourceId || 208 == sourceId) {
                                                                        if (110 == errCode) {
                                                                            emitter.onNext(new ZFLicenseResponse(calibrate.getSn()));
                                                                        } else {
                                                                            emitter.onError(new CSOkHttpError(errCode, desciption));
                                                                        }
                                                                    }
                                                                }

                                                                @Override
                                                                public void onSuccess(int sourceId, Object CSBaseData) {
                                                                    if (208 == sourceId) {
                                                                        if (CSBaseData != null && CSBaseData instanceof ZFLicenseResponse) {
                                                                            ZFLicenseResponse ZFLicenseResponse = (ZFLicenseResponse) CSBaseData;
                                                                            if (ZFLicenseResponse != null
                                                                                    && !TextUtils.isEmpty(ZFLicenseResponse.getDeviceIdHex())) {
                                                                                emitter.onNext(ZFLicenseResponse);
                                                                                emitter.onComplete();
                                                                                return;
                                                                            }
                                                                        }
                                                                        CSLOG.d(TAG, "pco获取序列号失败");
                                                                        emitter.onError(new CSOkHttpError(3114, "获取失败"));
                                                                    }
                                                                }
                                                            };

                                                            DraraLorManager.getInstance().addListener(cmdListener);
                                                            // The license command carries the device kind here,
                                                            // unlike in the other flows.
                                                            ZFGetLicenseCmd zfgetLicenseCmd = new ZFGetLicenseCmd(getDeviceKind());
                                                            DraraLorManager.getInstance().sendCmd(zfgetLicenseCmd, 5000L);
                                                        }
                                                    }
                                                });
                                            }
                                        })
                                        .flatMap(new Function<ZFLicenseResponse, ObservableSource<CSBaseNetResponse>>() {
                                            @Override
                                            public ObservableSource<CSBaseNetResponse> apply(ZFLicenseResponse ZFLicenseResponse) throws Exception {
                                                if (cmdListener != null) {
                                                    DraraLorManager.getInstance().removeListener(cmdListener);
                                                }

                                                // An empty sn is filled from the license, which for
                                                // the listed sources is the connected device id.
                                                if (TextUtils.isEmpty(calibrate.getSn())) {
                                                    calibrate.setSn(ZFLicenseResponse.getLicense());
                                                }
                                                return PcoApi.uploadCalibrateInfo(calibrate);
                                            }
                                        })
                                        .flatMap(new Function<CSBaseNetResponse, ObservableSource<String>>() {
                                            @Override
                                            public ObservableSource<String> apply(CSBaseNetResponse calibrateInfoResponse) throws Exception {
                                                if (calibrateInfoResponse != null) {
                                                    CSLOG.d(TAG, "pco计算标定结果：" + calibrateInfoResponse.toString());
                                                }
                                                // A code-0 response whose data parses with state 0
                                                // and a PCO is cached for the connected data source
                                                // and login pid, together with its record id and
                                                // flag false, and the PCO is passed on. For any
                                                // other parsed code-0 result with a pid, the cache
                                                // is emptied. The response then falls to the checks
                                                // below and fails as 2000 + 0 = 2000.
                                                if (calibrateInfoResponse != null
                                                        && calibrateInfoResponse.getCode() == 0) {
                                                    try {
                                                        // A parse failure is printed and swallowed. The
                                                        // response then fails through the code checks below.
                                                        CSCalibrateInfo tmpCaliInfo = CSJSONParseUtil.fromJson(calibrateInfoResponse.getData().toString(), CSCalibrateInfo.class);

                                                        if (tmpCaliInfo != null && calibrate != null && 0L != calibrate.getPid()) {
                                                            if (tmpCaliInfo.getState() == 0 && !TextUtils.isEmpty(tmpCaliInfo.getPco())) {
                                                                PcoApi.updatePcoInfoCache(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource(),
                                                                        DraraLorAccountManager.getInstance().getLoginUserInfo().getPid(), tmpCaliInfo.getPco(), System.currentTimeMillis(),
                                                                        tmpCaliInfo.getId(), false);
                                                                return Observable.just(tmpCaliInfo.getPco());
                                                            } else {
                                                                PcoApi.updatePcoInfoCache(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource(),
                                                                        DraraLorAccountManager.getInstance().getLoginUserInfo().getPid(), "",
                                                                        System.currentTimeMillis(), 0L,true);
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();

                                                    }
                                                }

                                                // 返回121时再获取一次pco标定信息
                                                if (calibrateInfoResponse != null  && calibrateInfoResponse.getCode() == 121) {
                                                    // Code 121 asks the server again for the stored PCO.
                                                    // An info with state 0 and a PCO is cached and
                                                    // passed on. A null info, or a calibrate without a
                                                    // pid, empties the cache. Every other case falls
                                                    // through and fails with 2000 plus the second
                                                    // response's code.
                                                    return PcoApi.getPcoCalibrateInfo(calibrate)
                                                            .flatMap(new Function<CSBaseNetResponse, ObservableSource<String>>() {
                                                                @Override
                                                                public ObservableSource<String> apply(CSBaseNetResponse calibrateInfoResponse) throws Exception {
                                                                    try {
                                                                        CSCalibrateInfo tmpCaliInfo = CSJSONParseUtil.fromJson(calibrateInfoResponse.getData().toString(), CSCalibrateInfo.class);

                                                                        if (tmpCaliInfo != null) {
                                                                            if (calibrate != null && 0L != calibrate.getPid()) {
                                                                                if (tmpCaliInfo.getState() == 0 && !TextUtils.isEmpty(tmpCaliInfo.getPco())) {
                                                                                    PcoApi.updatePcoInfoCache(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource(),
                                                                                            DraraLorAccountManager.getInstance().getLoginUserInfo().getPid(), tmpCaliInfo.getPco(), System.currentTimeMillis(),
                                                                                            tmpCaliInfo.getId(), false);
                                                                                    return Observable.just(tmpCaliInfo.getPco());
                                                                                }
                                                                            } else {
                                                                                PcoApi.updatePcoInfoCache(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource(),
                                                                                        DraraLorAccountManager.getInstance().getLoginUserInfo().getPid(), "",
                                                                                        System.currentTimeMillis(), 0L,true);
                                                                            }
                                                                        } else {
                                                                            PcoApi.updatePcoInfoCache(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource(),
                                                                                    DraraLorAccountManager.getInstance().getLoginUserInfo().getPid(), "", System.currentTimeMillis(), 0L,true);
                                                                        }

                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                    if (calibrateInfoResponse != null) {
                                                                        throw new CSOkHttpError(2000 + calibrateInfoResponse.getCode(), calibrateInfoResponse.getMsg());
                                                                    } else {
                                                                        throw new CSOkHttpError(1007, calibrateInfoResponse.getMsg());
                                                                    }
                                                                }
                                                            });

                                                } else if (calibrateInfoResponse != null) {
                                                    // Any code other than 0 and 121 becomes 2000 + code,
                                                    // the same mapping used by the pm flows.
                                                    throw new CSOkHttpError(2000 + calibrateInfoResponse.getCode(), calibrateInfoResponse.getMsg());
                                                } else {
                                                    throw new CSOkHttpError(1007, calibrateInfoResponse.getMsg());
                                                }
                                            }
                                        }).flatMap(new Function<String, ObservableSource<String>>() {
                                            @Override
                                            public ObservableSource<String> apply(String pco) throws Exception {
                                                if (cmdListener != null) {
                                                    DraraLorManager.getInstance().removeListener(cmdListener);
                                                }
                                                // With isSendDevice set, an empty PCO fails with
                                                // 3410 before any command is sent.
                                                if (calibrate.isSendDevice()) {
                                                    if(TextUtils.isEmpty(pco)) {
                                                        throw new CSOkHttpError(3410, "pco计算失败");
                                                    }
                                                    return Observable.create(new ObservableOnSubscribe<String>() {

                                                        @Override
                                                        public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                                                            // Waits on sourceId 23. Success forwards the PCO
                                                            // string unchanged to the coefficient step.
                                                            cmdListener = new CSCmdListener() {
                                                                int retry = 0;

                                                                @Override
                                                                public void onError(int sourceId, int errCode, String desciption) {
                                                                    if (23 == sourceId) {
                                                                        CSLOG.d(TAG, "发送测量前pco用户数据失败");
                                                                        emitter.onError(new CSOkHttpError(errCode, desciption));
                                                                    }
                                                                }

                                                                @Override
                                                                public void onSuccess(int sourceId, Object CSBaseData) {
                                                                    if (23 == sourceId) {
                                                                        CSLOG.d(TAG, "收到测量前pco用户数据标定成功   准备开始下发标定系数");
                                                                        emitter.onNext(pco);
                                                                        emitter.onComplete();
                                                                    }
                                                                }
                                                            };

                                                            CSLOG.d(TAG, "开始下发pco标定系数前用户信息");
                                                            DraraLorManager.getInstance().addListener(cmdListener);
                                                            // The PCO form of the user-values command sends 0
                                                            // for sys and dia and calibrate's hypertension flag,
                                                            // then the fixed values shown, then the device kind.
                                                            // The timeout is 3000 ms.
                                                            ZFSendMeasureUserInfoCmd zfSendMeasureUserInfoCmd = new ZFSendMeasureUserInfoCmd(calibrate.getAge(), calibrate.getAgent(),
                                                                    calibrate.getHeight(), calibrate.getWeight(), calibrate.getDrug(), calibrate.getPosture(), 0, 0, calibrate.getIsHypertension(), 0,0,0,0, 2, getDeviceKind());
                                                            DraraLorManager.getInstance().sendCmd(zfSendMeasureUserInfoCmd, 3000L);
                                                        }
                                                    });
                                                } else {
                                                    return Observable.just(pco);
                                                }
                                            }
                                        }).delay(100, TimeUnit.MILLISECONDS).flatMap(new Function<String, ObservableSource<String>>() {
                                            @Override
                                            public ObservableSource<String> apply(String pco) throws Exception {
                                                // Runs 100 ms after the user-values answer, like the
                                                // coefficient step of the other flows.
                                                if (cmdListener != null) {
                                                    DraraLorManager.getInstance().removeListener(cmdListener);
                                                }

                                                if (calibrate.isSendDevice()) {
                                                    return Observable.create(new ObservableOnSubscribe<String>() {

                                                        @Override
                                                        public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                                                            // Waits on sourceId 24 for the result of the whole
                                                            // PCO transfer.
                                                            cmdListener = new CSCmdListener() {
                                                                int retry = 0;

                                                                @Override
                                                                public void onError(int sourceId, int errCode, String desciption) {
                                                                    if (24 == sourceId) {
                                                                        CSLOG.d(TAG, "发送pco标定系数失败 retry=" + retry);
                                                                        emitter.onError(new CSOkHttpError(errCode, desciption));
                                                                    }
                                                                }

                                                                @Override
                                                                public void onSuccess(int sourceId, Object CSBaseData) {
                                                                    if (24 == sourceId) {
                                                                        emitter.onNext(pco);
                                                                        emitter.onComplete();
                                                                        CSLOG.d(TAG, "收到全部pco标定系数成功 ");
                                                                    }
                                                                }
                                                            };

                                                            CSLOG.d(TAG, "开始下发PCO标定系数");

                                                            try {
                                                                CSChangeCaliValueBean caliValueBean = new CSChangeCaliValueBean();
                                                                // The PCO hex contains no commas, so
                                                                // sendCalibrateBean takes its hex branch: one
                                                                // command for kind 2, numbered 200-byte packets
                                                                // otherwise.
                                                                caliValueBean.setPm(pco);

                                                                DraraLorManager.getInstance().addListener(cmdListener);
                                                                sendCalibrateBean(caliValueBean, emitter);
                                                            } catch (Exception e) {
                                                                // A send failure reports 3495. The 102 branch is
                                                                // reached only if emitting that error throws.
                                                                try {
                                                                    e.printStackTrace();
                                                                    emitter.onError(new CSOkHttpError(3495, "之前缓存pcoString标定信息非法，请重新标定"));

                                                                } catch (Exception e2) {
                                                                    emitter.onError(new CSOkHttpError(102, "未知原因导致发送PCO标定系数出错"));

                                                                    e2.printStackTrace();
                                                                }
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    return Observable.just(pco);
                                                }
                                            }
                                        }).observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Observer<String>() {
                                            @Override
                                            public void onSubscribe(Disposable d) {

                                            }

                                            @Override
                                            public void onNext(String tmpCo) {
                                                CSLOG.d(TAG, "PCO计算标定成功");
                                                // Success is reported only for a non-empty PCO. The
                                                // bptag fields are cleared, as in startCalibrate.
                                                if (!TextUtils.isEmpty(tmpCo)) {
                                                    if (DraraLorAccountManager.getInstance().getLoginUserInfo() != null) {
                                                        DraraLorAccountManager.getInstance().getLoginUserInfo().setHaveCalibrate(true);
                                                    }
                                                    lastBptag = "";
                                                    sentBptag = "";
                                                    if (CSBaseListener != null) {
                                                        CSBaseListener.onSuccess(10007, "不要保存标定");
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                CSLOG.d(TAG, "PCO计算标定失败" + e.getMessage());
                                                // The listener is removed and set to null on error
                                                // and on completion, as in startCalibrate.
                                                if (cmdListener != null) {
                                                    DraraLorManager.getInstance().removeListener(cmdListener);
                                                    cmdListener = null;
                                                }
                                                if (CSBaseListener != null) {
                                                    if (e instanceof CSOkHttpError) {
                                                        CSOkHttpError exception = (CSOkHttpError) e;
                                                        CSBaseListener.onError(10007, exception.getType(), exception.getMessage());
                                                    } else {
                                                        CSBaseListener.onError(10007, 1007, "");
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onComplete() {
                                                if (cmdListener != null) {
                                                    DraraLorManager.getInstance().removeListener(cmdListener);
                                                    cmdListener = null;
                                                }
                                            }
                                        });
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Handles one device packet according to its type. The first value of the result tells the
     * caller what happened: -1 with an error for a null or too-long packet or an unknown type; 0
     * while more pm sets are needed; 3 once enough sets are collected. Types 1, 2 and 4 return
     * their own number with a byte or a blood-pressure pair. Types 3, 5 and 7 write into
     * calibrateInfo, so initCalibrateInfo must run first.
     */
    public CSMultiNibpResultData handleCalibrateData(int dataType, byte[] data) {

        switch (dataType) {
            case 1:
                // Packets longer than 16 bytes are rejected. The second byte is returned, as a
                // signed Java byte, with result 1.
                if (data == null || data.length < 0 || data.length > 16) {
                    return new CSMultiNibpResultData(-1, new CSOkHttpError(101, "数据为空或者长度不对"));
                }
                return new CSMultiNibpResultData(1, data[1]);

            case 2:
                // Same limit and the same second byte as type 1, but reported as result 2.
                if (data == null || data.length < 0 || data.length > 16) {
                    return new CSMultiNibpResultData(-1, new CSOkHttpError(101, "数据为空或者长度不对"));
                }
                return new CSMultiNibpResultData(2, data[1]);

            case 3:
                // Type 3 accepts up to 512 bytes, which is 128 floats per set.
                if (data == null || data.length < 0 || data.length > 512) {
                    return new CSMultiNibpResultData(-1, new CSOkHttpError(101, "数据为空或者长度不对"));
                }
                // Each accepted packet counts as one set. pmBuffer is rebuilt from the stored pm
                // every time, so the sets are joined as "set1;set2;...", which
                // requestComputeCalibrate splits again.
                count++;
                pmBuffer.delete(0, pmBuffer.length());
                if (!TextUtils.isEmpty(calibrateInfo.getPm())) {
                    pmBuffer.append(calibrateInfo.getPm());
                    pmBuffer.append(";");
                }

                // 每4字节按大端解析为一个float
                float[] newPmBuffer = new float[data.length / 4];
                for (int i = 0; i < (data.length / 4); i++) {
                    // The & 0xFF masks stop sign extension. Without them, a byte of 0x80 would
                    // become a negative int and set all the higher bits of r. A packet of 10 bytes
                    // yields 2 floats, and its last 2 bytes are ignored.
                    int r = (data[4 * i + 0] & 0xFF) << 24 | (data[4 * i + 1] & 0xFF) << 16 | (data[4 * i + 2] & 0xFF) << 8 | (data[4 * i + 3] & 0xFF) << 0;
                    newPmBuffer[i] = Float.intBitsToFloat(r);
                }
                // Arrays.toString gives "[1.5, 2.0]". Removing the brackets leaves "1.5, 2.0", so
                // each set is a list separated by a comma and a space.
                pmBuffer.append(Arrays.toString(newPmBuffer).replaceAll("\\[", "").replaceAll("]", ""));
                calibrateInfo.setPm(pmBuffer.toString());
                // pm_size comes from the first set only and counts floats per set.
                if (calibrateInfo.getPm_size() == 0) {
                    calibrateInfo.setPm_size(data.length / 4);
                }

                calibrateInfo.setSize(count);
                // The fifth set stamps ets and returns 3. Sets one to four return 0.
                if (count >= 5) {
                    calibrateInfo.setEts(System.currentTimeMillis());
                    return new CSMultiNibpResultData(3, "标定成功，请用其他血压计测量此时血压");
                } else {
                    return new CSMultiNibpResultData(0, "");
                }


            case 5:
                // Type 5 accepts up to 2048 bytes per set.
                if (data == null || data.length < 0 || data.length > 2048) {
                    return new CSMultiNibpResultData(-1, new CSOkHttpError(101, "数据为空或者长度不对"));
                }
                count++;
                pmBuffer.delete(0, pmBuffer.length());
                if (!TextUtils.isEmpty(calibrateInfo.getPm())) {
                    pmBuffer.append(calibrateInfo.getPm());
                    pmBuffer.append(";");
                }

                // Keeps the raw bytes as a hex string. pm_size counts bytes here instead of
                // floats, so a 300-byte set gives pm_size 300.
                pmBuffer.append(CSHex.bytesToHexString(data));
                calibrateInfo.setPm(pmBuffer.toString());
                if (calibrateInfo.getPm_size() == 0) {
                    calibrateInfo.setPm_size(data.length);
                }
                calibrateInfo.setSize(count);
                CSLOG.d("mulite", "mCalibrateInfo.pm=" + calibrateInfo.getPm() + "      ---------size=" + calibrateInfo.getSize());
                // As with type 3, five sets complete the session.
                if (count >=  5) {
                    calibrateInfo.setEts(System.currentTimeMillis());
                    return new CSMultiNibpResultData(3, "标定成功，请用其他血压计测量此时血压");
                } else {
                    return new CSMultiNibpResultData(0, "");
                }

            case 7:
                // Type 7 accepts up to 517 bytes.
                if (data == null || data.length < 0 || data.length > 517) {
                    return new CSMultiNibpResultData(-1, new CSOkHttpError(101, "数据为空或者长度不对"));
                }
                count++;
                // Type 7 replaces pm instead of appending. The same hex becomes the PCO that
                // calibrateByPco uploads.
                calibrateInfo.setPm(CSHex.bytesToHexString(data));
                calibrateInfo.setPco(CSHex.bytesToHexString(data));

                try {
                    // Two hex characters per byte, so a 517-byte packet gives pm_size 517. The
                    // value is overwritten on every packet, unlike types 3 and 5.
                    calibrateInfo.setPm_size(calibrateInfo.getPco().length() / 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                calibrateInfo.setSize(count);
                // count is at least 1 after the increment, so a single type-7 packet completes the
                // session.
                if (count >= 1) {
                    calibrateInfo.setEts(System.currentTimeMillis());

                    return new CSMultiNibpResultData(3, "标定成功，请用其他血压计测量此时血压");
                } else {
                    return new CSMultiNibpResultData(0, "");
                }
            case 4:
                // Type 4 accepts up to 522 bytes and reads only byte 10, so packets shorter than
                // 11 bytes throw here.
                if (data == null || data.length < 0 || data.length > 522) {
                    return new CSMultiNibpResultData(-1, new CSOkHttpError(101, "数据为空或者长度不对"));
                }
                // Java's % keeps the sign. Byte 50 gives 10 and the values 130 and 90; byte -5
                // gives -5 and the values 115 and 75. The first value therefore stays within
                // 81..159 and the second within 41..119.
                return new CSMultiNibpResultData(4, new CSNibpData(data[10] % 40 + 120, data[10] % 40 + 80));

        }
        // Type 6, and any number other than 1 to 5 and 7, ends here with 3494.
        return new CSMultiNibpResultData(-1, new CSOkHttpError(3494, "不支持这种类型数据"));

    }

    public CSCalibrateInfo getCalibrateInfo() {
        // Returns the session object, or null before the first initCalibrateInfo.
        if (calibrateInfo != null) {
            return calibrateInfo;
        } else {
            return null;
        }
    }

    /**
     * Starts a new session. It resets the set count and replaces calibrateInfo, so sets collected
     * before are dropped. The bptag is the current millisecond time followed by 17 random
     * characters; startCalibrate compares it with lastBptag to avoid computing the same session
     * twice. pid stays unset when nobody is logged in.
     */
    public void initCalibrateInfo(int dataSource, long sts) {
        count = 0;
        calibrateInfo = new CSCalibrateInfo();
        calibrateInfo.setData_source(dataSource);
        calibrateInfo.setSts(sts);
        if (DraraLorAccountManager.getInstance().getLoginUserInfo() != null) {
            calibrateInfo.setPid(DraraLorAccountManager.getInstance().getLoginUserInfo().getPid());
        }

        calibrateInfo.setBptag(System.currentTimeMillis() + CSStringUtils.getRandomString(17));
    }

    /**
     * Sends coefficients that already exist, without a new computation. The steps are: download
     * through fetchCalibrateInfo, pass through CalibrateSyncFunction, send the user values, wait
     * 100 ms, send the coefficients. Data sources of 450 or more skip the user-values command and
     * send the cached PCO instead of the co.
     */
    public void sendCalibrateInfo(final CSCalibrateInfo calibrate, final CSBaseListener CSBaseListener) {

        fetchCalibrateInfo(calibrate)
                .flatMap(new CalibrateSyncFunction(CalibrationManager.this, calibrate))
                .flatMap(new Function<CSUserInfo, ObservableSource<CSUserInfo>>() {
                    @Override
                    public ObservableSource<CSUserInfo> apply(CSUserInfo userInfo) throws Exception {
                        // Drops any listener left over before the user-values step registers its
                        // own.
                        if (cmdListener != null) {
                            DraraLorManager.getInstance().removeListener(cmdListener);
                        }
                        if (calibrate.isSendDevice()) {

                            // PCO sources pass the user through. Their PCO goes out in the next
                            // step without the user-values command.
                            if(calibrate.getData_source() >= 450) {
                                return Observable.just(userInfo);
                            }else{
                                return Observable.create(new ObservableOnSubscribe<CSUserInfo>() {

                                    @Override
                                    public void subscribe(final ObservableEmitter<CSUserInfo> emitter) throws Exception {
                                        // Waits on sourceId 23, as in the other flows. Success
                                        // forwards the same user.
                                        cmdListener = new CSCmdListener() {
                                            int retry = 0;

                                            @Override
                                            public void onError(int sourceId, int errCode, String desciption) {
                                                if (23 == sourceId) {
                                                    CSLOG.d(TAG, "发送测量前用户数据失败");
                                                    emitter.onError(new CSOkHttpError(errCode, desciption));
                                                }
                                            }

                                            @Override
                                            public void onSuccess(int sourceId, Object CSBaseData) {
                                                if (23 == sourceId) {
                                                    CSLOG.d(TAG, "收到测量前用户数据标定成功   准备开始下发标定系数");
                                                    emitter.onNext(userInfo);
                                                    emitter.onComplete();
                                                }
                                            }
                                        };

                                        CSLOG.d(TAG, "开始下发标定系数前用户信息");
                                        DraraLorManager.getInstance().addListener(cmdListener);
                                        // Sends calibrate's sys and dia, like startCalibrate, with
                                        // a 3000 ms timeout.
                                        ZFSendMeasureUserInfoCmd ZFSendMeasureUserInfoCmd = new ZFSendMeasureUserInfoCmd(calibrate.getAge(), calibrate.getAgent(),
                                                calibrate.getHeight(), calibrate.getWeight(), calibrate.getDrug(), calibrate.getPosture(),
                                                calibrate.getSys(), calibrate.getDia());
                                        DraraLorManager.getInstance().sendCmd(ZFSendMeasureUserInfoCmd, 3000L);
                                    }
                                });
                            }
                        } else {
                            return Observable.just(userInfo);
                        }

                    }
                }).delay(100, TimeUnit.MILLISECONDS).flatMap(new Function<CSUserInfo, ObservableSource<CSUserInfo>>() {
                    @Override
                    public ObservableSource<CSUserInfo> apply(CSUserInfo userInfo) throws Exception {
                        if (cmdListener != null) {
                            DraraLorManager.getInstance().removeListener(cmdListener);
                        }

                        // Without isSendDevice, the user passes straight to the success callback.
                        if (calibrate.isSendDevice()) {
                            return Observable.create(new ObservableOnSubscribe<CSUserInfo>() {

                                @Override
                                public void subscribe(final ObservableEmitter<CSUserInfo> emitter) throws Exception {
                                    // Waits on sourceId 24 for the result of the coefficient or
                                    // PCO transfer.
                                    cmdListener = new CSCmdListener() {
                                        int retry = 0;

                                        @Override
                                        public void onError(int sourceId, int errCode, String desciption) {
                                            if (24 == sourceId) {
                                                CSLOG.d(TAG, "发送标定系数失败 retry=" + retry);
                                                emitter.onError(new CSOkHttpError(errCode, desciption));
                                            }
                                        }

                                        @Override
                                        public void onSuccess(int sourceId, Object CSBaseData) {
                                            if (24 == sourceId) {
                                                CSLOG.d(TAG, "收到全部标定系数成功 ");
                                                emitter.onNext(userInfo);
                                                emitter.onComplete();

                                            }
                                        }
                                    };

                                    CSLOG.d(TAG, "开始下发标定系数");
                                    // 数据源>=450时发送本地缓存的pco

                                    if (calibrate.getData_source() >= 450) {
                                        // The PCO cache is keyed by the connected device's data
                                        // source and the login pid, which is how
                                        // fetchCalibrateInfo writes it. An empty entry ends with
                                        // 3430.
                                        String pcoInfo = CSPreferenceSettingUtils.getPCOInfo(
                                                CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource(), DraraLorAccountManager.getInstance().getLoginUserInfo().getPid());
                                        if (TextUtils.isEmpty(pcoInfo)) {

                                            emitter.onError(new CSOkHttpError(3430, "标定值非法或者不存在"));

                                            return;
                                        }
                                        CSLOG.d(TAG, "发送本地PCO  =" + pcoInfo);
                                        // Sources recognized by getIsUTEWatchByDeviceSource get
                                        // the PCO string through the UteBleClient connection in
                                        // one call. All others get it in 200-byte packets. Both
                                        // paths register cmdListener first and then wait on
                                        // sourceId 24.
                                        if (CSDeviceInfo.getIsUTEWatchByDeviceSource(calibrate.getData_source())) {
                                            //UTE手表用 蓝牙直接发送
                                            try {
                                                DraraLorManager.getInstance().addListener(cmdListener);
                                                // A throw here reports 3495 and asks for a new
                                                // calibration. The listener registered above stays
                                                // until the chain's error handler removes it.
                                                UteBleClient.getUteBleClient().getUteBleConnection().csbpSendCoParam(pcoInfo);
                                            } catch (Exception e2) {
                                                e2.printStackTrace();
                                                emitter.onError(new CSOkHttpError(3495, "之前缓存pcoString标定信息非法，请重新标定"));
                                                return;
                                            }
                                        } else {
                                            DraraLorManager.getInstance().addListener(cmdListener);
                                            // A throw from sendPcoPackages propagates out of
                                            // subscribe, and Observable.create turns it into an
                                            // error of this step.
                                            sendPcoPackages(pcoInfo);
                                        }
                                    } else {

                                        try {
                                            // The co path matches startCalibrate: read under the
                                            // hashed login pid, decrypt with the pid string, and
                                            // send through sendCalibrateBean.
                                            String encyeptStr = CSPreferenceSettingUtils.getUserCalibrateInfo(
                                                    CSMd5Utils.MD5EncodeToHexString(DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + ""));
                                            if (TextUtils.isEmpty(encyeptStr)) {

                                                emitter.onError(new CSOkHttpError(3430, "标定值非法或者不存在"));

                                                return;
                                            }
                                            try {
                                                String decyptstr = AesCipherUtils.decryptAes(encyeptStr, DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + "");
                                                CSLOG.d(TAG, "get tmpCo=" + encyeptStr + "     decy=" + decyptstr);
                                                if (TextUtils.isEmpty(decyptstr)) {

                                                    emitter.onError(new CSOkHttpError(3430, "标定值非法或者不存在"));

                                                    return;
                                                } else {
                                                    CSChangeCaliValueBean caliValueBean = new CSChangeCaliValueBean();
                                                    caliValueBean.setPm(decyptstr);

                                                    DraraLorManager.getInstance().addListener(cmdListener);
                                                    sendCalibrateBean(caliValueBean, emitter);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                // A decryption or send failure gives 3495. A failure
                                                // while the key is built gives 102 from the outer
                                                // catch.
                                                emitter.onError(new CSOkHttpError(3495, "之前缓存标定信息非法，请重新标定"));

                                            }
                                        } catch (Exception e1) {
                                            emitter.onError(new CSOkHttpError(102, "未知原因导致发送标定系数出错"));
                                            e1.printStackTrace();
                                        }
                                    }
                                }
                            });
                        } else {
                            return Observable.just(userInfo);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSUserInfo>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CSUserInfo csUserInfo) {
                        CSLOG.d(TAG, "下发标定成功");
                        // Marks the user as calibrated and clears both bptag fields before
                        // reporting success.
                        if (csUserInfo != null) {
                            if (DraraLorAccountManager.getInstance().getLoginUserInfo() != null) {
                                DraraLorAccountManager.getInstance().getLoginUserInfo().setHaveCalibrate(true);
                            }
                            lastBptag = "";
                            sentBptag = "";
                            if (CSBaseListener != null) {
                                CSBaseListener.onSuccess(10007, "不要保存标定");
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        CSLOG.d(TAG, "下发标定失败" + e.getMessage());
                        // Removes the listener and clears the field, so a later flow starts clean.
                        if (cmdListener != null) {
                            DraraLorManager.getInstance().removeListener(cmdListener);
                            cmdListener = null;
                        }
                        if (CSBaseListener != null) {
                            if (e instanceof CSOkHttpError) {
                                CSOkHttpError exception = (CSOkHttpError) e;
                                CSBaseListener.onError(10007, exception.getType(), exception.getMessage());
                            } else {
                                CSBaseListener.onError(10007, 1007, "");
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (cmdListener != null) {
                            DraraLorManager.getInstance().removeListener(cmdListener);
                            cmdListener = null;
                        }
                    }
                });
    }

    /**
     * summary:  下载标定数据
     *
     * @param calibrate
     * @return
     */
    public Observable<CSUserInfo> fetchCalibrateInfo(final CSCalibrateInfo calibrate) {
        // Downloads the computed coefficients for the logged-in user and caches them, then emits
        // the login user. Nothing happens until subscription, and the result is delivered on the
        // main thread. startCalibrate and sendCalibrateInfo both rely on the cache entries written
        // here.
        return Observable.create(new ObservableOnSubscribe<CSUserInfo>() {
            @Override
            public void subscribe(final ObservableEmitter<CSUserInfo> emitter) throws Exception {
                // 未登录时尝试从缓存恢复用户信息
                if (DraraLorAccountManager.getInstance().getLoginUserInfo() == null || 0L == DraraLorAccountManager.getInstance().getLoginUserInfo().getPid()) {
                    String encyeptStr = CSPreferenceSettingUtils.getUserInfo();
                    CSLOG.d(TAG, "用户信息密文：" + encyeptStr);
                    boolean existUser = false;
                    if (!TextUtils.isEmpty(encyeptStr)) {
                        try {
                            CSUserInfo userInfoResponse = CSJSONParseUtil.fromJson(AesCipherUtils.decryptAes(encyeptStr, "LOGIN_USER_INFO"), CSUserInfo.class);
                            if (userInfoResponse == null || 0L == userInfoResponse.getPid() || TextUtils.isEmpty(userInfoResponse.getLoginname())) {
                                existUser = true;
                            } else {
                                DraraLorAccountManager.getInstance().updateLoginUserInfoByCache(userInfoResponse);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            existUser = true;
                        }
                    } else {
                        existUser = true;
                    }

                    if (existUser) {
                        emitter.onError(new CSOkHttpError(3441, "请登录"));
                        return;
                    }
                }

                // PCO sources read the PCO through PcoApi. All others use the pm endpoint below.
                if (calibrate.getData_source() >= 450) {
                    PcoApi.getPcoCalibrateInfo(calibrate).subscribe(new Observer<CSBaseNetResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(CSBaseNetResponse calibrateInfoResponse) {
                            try {
                                // Code 0 with state 0 and a PCO caches it and emits the user. Code
                                // 0 without a usable PCO empties the cache and fails with 3410. A
                                // body that does not parse, or a calibrate without a pid, gives
                                // 3495. Any other code is passed on as the error type together
                                // with the server message.
                                if (calibrateInfoResponse.getCode() == 0) {
                                    CSCalibrateInfo tmpCaliInfo = CSJSONParseUtil.fromJson(calibrateInfoResponse.getData().toString(), CSCalibrateInfo.class);
                                    if (tmpCaliInfo != null && calibrate != null && 0L != calibrate.getPid()) {
                                        if (tmpCaliInfo.getState() == 0 && !TextUtils.isEmpty(tmpCaliInfo.getPco())) {

                                            // The cache key uses the connected device's data
                                            // source, not calibrate's. The two must match for
                                            // sendCalibrateInfo to find the entry.
                                            PcoApi.updatePcoInfoCache(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource(),
                                                    DraraLorAccountManager.getInstance().getLoginUserInfo().getPid(), tmpCaliInfo.getPco(), System.currentTimeMillis(),
                                                    tmpCaliInfo.getId(), false);
                                            emitter.onNext(DraraLorAccountManager.getInstance().getLoginUserInfo());
                                            emitter.onComplete();
                                            return;
                                        }
                                        PcoApi.updatePcoInfoCache(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource(),
                                                DraraLorAccountManager.getInstance().getLoginUserInfo().getPid(), "",
                                                System.currentTimeMillis(),0L,true);
                                        emitter.onError(new CSOkHttpError(3410, "没有标定"));
                                        return;

                                    }
                                    emitter.onError(new CSOkHttpError(3495, "解析失败：格式不对"));
                                } else {
                                    // Server codes are passed through here without the 2000 offset
                                    // used by the compute flows.
                                    emitter.onError(new CSOkHttpError(calibrateInfoResponse.getCode(), calibrateInfoResponse.getMsg()));
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A null response or null data throws inside the try and is
                                // reported as 3495 with the exception message.
                                emitter.onError(new CSOkHttpError(3495, "解析失败：" + e.getMessage()));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            emitter.onError(e);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

                } else {


                    // GET with the pid, "s" + encrypt type, data source, sn and app key as URL
                    // parameters, in that order.
                    DraraLorBase.getInstance().mRxAsyncHttpClient
                            .sendRequest(
                                    new CSRequest.RequestBuilder()
                                            .setRequestType(CSRequest.REQ_GET)
                                            .setUrlId(R.string.cs_sdk_get_multi_calibrate_pm)
                                            .setIsTimeout(true)
                                            .setUrlParams(new String[]{"" + DraraLorAccountManager.getInstance().getLoginUserInfo().getPid(), "s" + calibrate.getEncryptType(),
                                                    "" + calibrate.getData_source(),
                                                    calibrate.getSn(), DraraLorBase.getInstance().getAppMultiKey()})
                            ).subscribe(new Observer<CSBaseNetResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(CSBaseNetResponse calibrateInfoResponse) {
                            try {
                                // The response code is not consulted. The outcome depends only on
                                // whether the data parses.
                                CSCalibrateInfo tmpCaliInfo = CSJSONParseUtil.fromJson(calibrateInfoResponse.getData().toString(), CSCalibrateInfo.class);

                                if (tmpCaliInfo != null && DraraLorAccountManager.getInstance().getLoginUserInfo() != null && 0L != DraraLorAccountManager.getInstance().getLoginUserInfo().getPid()) {
                                    // State 0 with a co: the co is encrypted with AesCipherUtils
                                    // using the pid string as key and stored under the hashed pid.
                                    // The full info is stored as JSON under the same key. The
                                    // device-sending steps read these entries back.
                                    if (tmpCaliInfo.getState() == 0 && !TextUtils.isEmpty(tmpCaliInfo.getCo())) {
                                        DraraLorAccountManager.getInstance().getLoginUserInfo().setHaveCalibrate(true);
                                        String encyeptStr = AesCipherUtils.encryptAes(tmpCaliInfo.getCo(), DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + "");
                                        CSLOG.d(TAG, "updateCalibrateInfoByLoginName  save co pid=" + DraraLorAccountManager.getInstance().getLoginUserInfo().getPid()
                                                + "   key=" + CSMd5Utils.MD5EncodeToHexString(DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + "")
                                                + "  encyeptStr=" + encyeptStr);
                                        CSPreferenceSettingUtils.putUserCalibrateInfo(CSMd5Utils.MD5EncodeToHexString(DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + ""), encyeptStr);
                                        CSPreferenceSettingUtils.putAllUserCalibrateInfo(CSMd5Utils.MD5EncodeToHexString(DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + ""), CSJSONParseUtil.toJson(tmpCaliInfo));
                                    }
                                    // State 1 empties both entries and clears haveCalibrate. The
                                    // user is emitted whatever the state, so a later device step
                                    // may find an empty cache and fail with 3430.
                                    if (tmpCaliInfo.getState() == 1) {
                                        DraraLorAccountManager.getInstance().getLoginUserInfo().setHaveCalibrate(false);
                                        CSLOG.d(TAG, "updateCalibrateInfoByLoginName  delete co  key=" + CSMd5Utils.MD5EncodeToHexString(DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + ""));
                                        CSPreferenceSettingUtils.putUserCalibrateInfo(CSMd5Utils.MD5EncodeToHexString(DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + ""), "");
                                        CSPreferenceSettingUtils.putAllUserCalibrateInfo(CSMd5Utils.MD5EncodeToHexString(DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + ""), "");
                                    }
                                    emitter.onNext(DraraLorAccountManager.getInstance().getLoginUserInfo());
                                    emitter.onComplete();
                                    return;
                                }
                                // A null parse result, or no logged-in pid, ends with 3495.
                                emitter.onError(new CSOkHttpError(3495, "解析失败：格式不对"));
                            } catch (Exception e) {
                                e.printStackTrace();
                                emitter.onError(new CSOkHttpError(3495, "解析失败：" + e.getMessage()));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Network errors are passed on unchanged.
                            emitter.onError(e);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                }
            }
        }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取加密标定系数
     *
     * @param pid
     * @param dataSource
     * @return
     */
    public Observable<CSUserInfo> downloadEncryptedCalibrate(final long pid, final int dataSource) {
        // Downloads an RSA-encrypted coefficient file for pid and dataSource and decrypts it with
        // key bytes cached for the logged-in user. It then updates the same preference entries as
        // fetchCalibrateInfo. The task is queued on the SDK's download manager, so the result
        // arrives through its callbacks.
        return Observable.create(new ObservableOnSubscribe<CSUserInfo>() {
            @Override
            public void subscribe(final ObservableEmitter<CSUserInfo> emitter) throws Exception {
                // Requires a logged-in user with a pid; otherwise it emits 3441. The pid argument
                // only selects the URL and the local path; the cache entries are written under the
                // login pid.
                if (DraraLorAccountManager.getInstance().getLoginUserInfo() != null && 0L != DraraLorAccountManager.getInstance().getLoginUserInfo().getPid()) {

                    // Fills pid and dataSource into the endpoint's format string and prefixes the
                    // host.
                    String url = String.format(DraraLorBase.getInstance().appContext.getString(R.string.cs_sdk_get_encrypt_calibrate), pid + "", dataSource + "");
                    url = CSVitaHttpHelper.appendHost(url, CSVitaHttpHelper.HOST);
                    // The file is saved as <download dir>/tmpUserInfo/<pid>/CSCalibrateInfo. Any
                    // old copy is deleted first, so this download starts from an empty file.
                    String pcTmpPath = CSFileUtils.getDownLoadDir() + "/tmpUserInfo/" + pid;
                    final String localPath = pcTmpPath + "/CSCalibrateInfo";
                    File downFile = new File(localPath);
                    if (downFile != null && downFile.exists()) {
                        downFile.delete();
                    }

                    // The task key adds the current time to the URL, so calls made in different
                    // milliseconds get different keys.
                    DownloadTask task = (new DownloadTask.DownloadTaskBuilder())
                            .setResumable(true)
                            .setTaskKey(url + System.currentTimeMillis())
                            .setTempFilePath(CSFileUtils.getDownLoadTmpFilePath())
                            .setSaveFilePath(localPath)
                            .setUrl(url)
                            .setListener(new DownloadListener() {

                                @Override
                                public void onDownloadStart(DownloadTask downloadTask, long byteOffset, long current, int percent) {

                                }

                                @Override
                                public void onDownloadSuccess(DownloadTask task, File file) {
                                    // A reported success without an existing file ends with 3116.
                                    if (file != null && file.exists()) {
                                        byte[] priverKeyByte = null;
                                        try {
                                            // The key bytes are read from CSACache under the login
                                            // pid followed by "skey_private". A lookup failure is
                                            // printed, and the key is then treated as missing.
                                            priverKeyByte = CSACache.get(DraraLorBase.getInstance().appContext).getAsBinary(DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + "skey_private");
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                        try {
                                            // Without key bytes the flow ends with error 2, which
                                            // asks the user to log in again.
                                            if (priverKeyByte != null && priverKeyByte.length > 0) {

                                                InputStream inputStream = new FileInputStream(file);
                                                byte[] buffer = new byte[1024];
                                                byte[] resultBytes = new byte[1024];
                                                int total = 0;
                                                int readBytes;

                                                // 读取整个文件，缓冲不够时按1024字节扩容
                                                while ((readBytes = inputStream.read(buffer)) != -1) {
                                                    // The buffer grows by 1024 when the next read would
                                                    // overflow it. A read returns at most 1024 bytes and
                                                    // total never exceeds the buffer length, so one step
                                                    // is enough. With 1000 bytes held and 1024 read,
                                                    // newTotal is 2024, and the buffer grows from 1024
                                                    // to 2048.
                                                    int newTotal = total + readBytes;
                                                    if (newTotal > resultBytes.length) {
                                                        byte[] resultBytes2 = new byte[resultBytes.length + 1024];
                                                        System.arraycopy(resultBytes, 0, resultBytes2, 0, resultBytes.length);
                                                        resultBytes = resultBytes2;
                                                    }
                                                    System.arraycopy(buffer, 0, resultBytes, total, readBytes);
                                                    total = newTotal;
                                                }
                                                // Trims the grown buffer to the exact number of
                                                // bytes read.
                                                byte[] fileBytes = new byte[total];
                                                System.arraycopy(resultBytes, 0, fileBytes, 0, total);
                                                RsaChunkDecryptor tmpDecryptor = new RsaChunkDecryptor();
                                                // RsaChunkDecryptor.decryptWithDelimiter decrypts
                                                // the file with the cached key bytes. The result is
                                                // decoded with the platform default charset and
                                                // parsed as CSCalibrateInfo JSON.
                                                byte[] coByte = tmpDecryptor.decryptWithDelimiter(fileBytes, priverKeyByte);

                                                String tmpCo = new String(coByte);
                                                CSLOG.d(TAG, "" + tmpCo);

                                                CSCalibrateInfo tmpCaliInfo = CSJSONParseUtil.fromJson(tmpCo, CSCalibrateInfo.class);

                                                if (tmpCaliInfo != null) {
                                                    // State 0 with a co: the co is stored encrypted
                                                    // under the hashed pid, and the decrypted JSON text
                                                    // itself is kept as the full-info entry.
                                                    if (tmpCaliInfo.getState() == 0 && !TextUtils.isEmpty(tmpCaliInfo.getCo())) {
                                                        DraraLorAccountManager.getInstance().getLoginUserInfo().setHaveCalibrate(true);
                                                        String encyeptStr = AesCipherUtils.encryptAes(tmpCaliInfo.getCo(), DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + "");
                                                        CSLOG.d(TAG, "save co pid=" + DraraLorAccountManager.getInstance().getLoginUserInfo().getPid()
                                                                + "   key=" + CSMd5Utils.MD5EncodeToHexString(DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + "")
                                                                + "  encyeptStr=" + encyeptStr);
                                                        CSPreferenceSettingUtils.putUserCalibrateInfo(CSMd5Utils.MD5EncodeToHexString(DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + ""), encyeptStr);
                                                        CSPreferenceSettingUtils.putAllUserCalibrateInfo(CSMd5Utils.MD5EncodeToHexString(DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + ""), tmpCo);
                                                    }
                                                    // State 1 empties both entries and clears
                                                    // haveCalibrate. The user is then emitted for any
                                                    // state.
                                                    if (tmpCaliInfo.getState() == 1) {
                                                        DraraLorAccountManager.getInstance().getLoginUserInfo().setHaveCalibrate(false);
                                                        CSLOG.d(TAG, "delete co  key=" + CSMd5Utils.MD5EncodeToHexString(DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + ""));
                                                        CSPreferenceSettingUtils.putUserCalibrateInfo(CSMd5Utils.MD5EncodeToHexString(DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + ""), "");
                                                        CSPreferenceSettingUtils.putAllUserCalibrateInfo(CSMd5Utils.MD5EncodeToHexString(DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + ""), "");
                                                    }

                                                    emitter.onNext(DraraLorAccountManager.getInstance().getLoginUserInfo());
                                                    emitter.onComplete();
                                                    return;
                                                }
                                                // JSON that parses to null ends with 3495.
                                                emitter.onError(new CSOkHttpError(3495, "解析失败：格式不对"));
                                                return;
                                            }
                                            emitter.onError(new CSOkHttpError(2, "需要重新登录"));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // Reading, decryption and parse failures all report
                                            // 3495 with the exception message.
                                            emitter.onError(new CSOkHttpError(3495, "解析失败：" + e.getMessage()));
                                        }
                                        return;
                                    }
                                    emitter.onError(new CSOkHttpError(3116, "无法更新标定系数"));
                                }

                                @Override
                                public void onDownloadFailed(DownloadTask task, int error) {

                                    // The downloader's error code becomes the error type.
                                    emitter.onError(new CSOkHttpError(error, "网络异常"));
                                }

                                @Override
                                public void onDownloadCancel(DownloadTask task) {
                                    // A cancelled task ends with 3493.
                                    emitter.onError(new CSOkHttpError(3493, "取消更新标定系数"));
                                }

                                @Override
                                public void onDownloadProgress(DownloadTask downloadTask, long byteOffset, long current, int percent) {

                                }
                            })
                            .build();
                    // Adds the task to the download manager. subscribe returns at once, and the
                    // emitter is completed later from the listener.
                    DraraLorBase.getInstance().downloadManager.addTask(task);
                } else {
                    emitter.onError(new CSOkHttpError(3441, "请登录"));
                }
            }
        });
    }

    /** 按登录名获取标定系数 */
    public Observable<CSUserInfo> fetchCalibrateByLoginName(final int dataSource, final String tmpLoginName) {
        return Observable.create(new ObservableOnSubscribe<CSUserInfo>() {
            @Override
            public void subscribe(final ObservableEmitter<CSUserInfo> emitter) throws Exception {
                // Fetches coefficients by login name. An empty name falls back to the logged-in
                // user's name, and then to the cached user, which is also restored as the login
                // user.
                String loginName = tmpLoginName;
                if (TextUtils.isEmpty(loginName)) {
                    if (DraraLorAccountManager.getInstance().getLoginUserInfo() != null && !TextUtils.isEmpty(DraraLorAccountManager.getInstance().getLoginUserInfo().getLoginname())) {
                        loginName = DraraLorAccountManager.getInstance().getLoginUserInfo().getLoginname();
                    } else {
                        // The cached user is consulted only when no pid is logged in. It must
                        // carry a pid and a login name, otherwise 3441 is emitted.
                        if (DraraLorAccountManager.getInstance().getLoginUserInfo() == null || 0L == DraraLorAccountManager.getInstance().getLoginUserInfo().getPid()) {
                            String encyeptStr = CSPreferenceSettingUtils.getUserInfo();
                            CSLOG.d(TAG, "用户信息密文：" + encyeptStr);
                            boolean existUser = false;
                            if (!TextUtils.isEmpty(encyeptStr)) {
                                try {
                                    CSUserInfo userInfoResponse = CSJSONParseUtil.fromJson(AesCipherUtils.decryptAes(encyeptStr, "LOGIN_USER_INFO"), CSUserInfo.class);
                                    if (userInfoResponse == null || 0L == userInfoResponse.getPid() || TextUtils.isEmpty(userInfoResponse.getLoginname())) {
                                        existUser = true;
                                    } else {
                                        DraraLorAccountManager.getInstance().updateLoginUserInfoByCache(userInfoResponse);
                                        loginName = userInfoResponse.getLoginname();

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    existUser = true;
                                }
                            } else {
                                existUser = true;
                            }

                            if (existUser) {
                                emitter.onError(new CSOkHttpError(3441, "请登录"));
                                return;
                            }
                        }
                    }
                }

                    // GET with the login name and data source as URL parameters. This request does
                    // not send the pid.
                    DraraLorBase.getInstance().mRxAsyncHttpClient
                            .sendRequest(
                                    new CSRequest.RequestBuilder()
                                            .setRequestType(CSRequest.REQ_GET)
                                            .setUrlId(R.string.cs_sdk_get_multi_calibrate_pm_by_login)
                                            .setIsTimeout(true)
                                            .setUrlParams(new String[]{loginName, "" + dataSource})
                            ).subscribe(new Observer<CSBaseNetResponse>() {
                                            @Override
                                            public void onSubscribe(Disposable d) {

                                            }

                                            @Override
                                            public void onNext(CSBaseNetResponse calibrateInfoResponse) {
                                                try {
                                                    // Parsed and cached exactly as in
                                                    // fetchCalibrateInfo's pm branch. The entries use
                                                    // the logged-in pid even though the request was made
                                                    // by name.
                                                    CSCalibrateInfo tmpCaliInfo = CSJSONParseUtil.fromJson(calibrateInfoResponse.getData().toString(), CSCalibrateInfo.class);

                                                    if (tmpCaliInfo != null && DraraLorAccountManager.getInstance().getLoginUserInfo() != null && 0L != DraraLorAccountManager.getInstance().getLoginUserInfo().getPid()) {
                                                        if (tmpCaliInfo.getState() == 0 && !TextUtils.isEmpty(tmpCaliInfo.getCo())) {
                                                            DraraLorAccountManager.getInstance().getLoginUserInfo().setHaveCalibrate(true);
                                                            String encyeptStr = AesCipherUtils.encryptAes(tmpCaliInfo.getCo(), DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + "");
                                                            CSLOG.d(TAG, "updateCalibrateInfoByLoginName  save co pid=" + DraraLorAccountManager.getInstance().getLoginUserInfo().getPid()
                                                                    + "   key=" + CSMd5Utils.MD5EncodeToHexString(DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + "")
                                                                    + "  encyeptStr=" + encyeptStr);
                                                            CSPreferenceSettingUtils.putUserCalibrateInfo(CSMd5Utils.MD5EncodeToHexString(DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + ""), encyeptStr);
                                                            CSPreferenceSettingUtils.putAllUserCalibrateInfo(CSMd5Utils.MD5EncodeToHexString(DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + ""), CSJSONParseUtil.toJson(tmpCaliInfo));
                                                        }
                                                        if (tmpCaliInfo.getState() == 1) {
                                                            DraraLorAccountManager.getInstance().getLoginUserInfo().setHaveCalibrate(false);
                                                            CSLOG.d(TAG, "updateCalibrateInfoByLoginName  delete co  key=" + CSMd5Utils.MD5EncodeToHexString(DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + ""));
                                                            CSPreferenceSettingUtils.putUserCalibrateInfo(CSMd5Utils.MD5EncodeToHexString(DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + ""), "");
                                                            CSPreferenceSettingUtils.putAllUserCalibrateInfo(CSMd5Utils.MD5EncodeToHexString(DraraLorAccountManager.getInstance().getLoginUserInfo().getPid() + ""), "");
                                                        }
                                                        // The user is emitted for any state once parsing
                                                        // succeeded and a pid is logged in.
                                                        emitter.onNext(DraraLorAccountManager.getInstance().getLoginUserInfo());
                                                        emitter.onComplete();
                                                        return;
                                                    }
                                                    // A null parse result or no logged-in pid gives
                                                    // 3495.
                                                    emitter.onError(new CSOkHttpError(3495, "解析失败：格式不对"));
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    emitter.onError(new CSOkHttpError(3495, "解析失败：" + e.getMessage()));
                                                }
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                // Network errors are passed on unchanged.
                                                emitter.onError(e);
                                            }

                                            @Override
                                            public void onComplete() {

                                            }
                                        }
                            );
                    }
                }).observeOn(AndroidSchedulers.mainThread());
    }
}
