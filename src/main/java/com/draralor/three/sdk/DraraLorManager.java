/*
 * Holds the SDK's single entry point. init configures logging from a CSConfig and marks the
 * manager ready only when the nested config's initConfig returns true. Every send method then
 * wraps a CSBaseCmd in a CSSendCmdConfig and posts it on CSProtocolWorkManager's event bus.
 * Listener calls pass straight through to CSCmdListenerManager. The isInit flag gates all sends,
 * so init must succeed before any sendCmd call, and stop clears the flag again. A shared byte
 * buffer for received data is also kept here.
 */
package com.draralor.three.sdk;

import android.content.Context;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.config.CSConfig;
import com.draralor.bean.protocol.CSBaseCmd;
import com.draralor.bean.protocol.CSSendCmdConfig;
import com.draralor.measure.ProtocolParser;
import com.draralor.bluetooth.BluetoothConnectManager;
import com.draralor.sdk.CSCmdListenerManager;
import com.draralor.sdk.CSProtocolWorkManager;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.utils.CSLOG;

public class DraraLorManager {

    /**
     * Capacity that setByteArray guarantees for the shared buffer; longer input is cut to this
     * many bytes.
     */
    private static final int MAX_ARRAY_LENGTH = 600;
    private ProtocolParser protocolHelper;
    private byte[] byteArray = new byte[MAX_ARRAY_LENGTH];
    private Context context;
    private ProtocolParser updateChecker;
    private CSConfig config;
    /**
     * Set only by a successful init and cleared by stop; every send method throws
     * CSNoInitException while it is false.
     */
    private boolean isInit = false;

    public static DraraLorManager getInstance() {
        return Singleton.singleton;
    }

    public void addListener(CSCmdListener cmdListener) {
        CSCmdListenerManager.getInstance().addListener(cmdListener);
    }

    public byte[] getByteArray() {
        return byteArray;
    }

    public CSConfig getConfig() {
        return config;
    }


    /**
     * Returns false on any NullPointerException, such as a null context, config or nested config,
     * and also when initConfig reports failure.
     */
    public boolean init(Context context, CSConfig config) {

        try {
            // Cleared first so that a failed re-init leaves sends rejected, even after an earlier
            // success.
            isInit = false;
            this.context = context.getApplicationContext();




            if (config.getLogConfig() != null) {

                CSLOG.config(config.getLogConfig());
            } else {

                CSLOG.config(new CSLOG.LogConfig(false, CSLOG.ERROR));
            }
            this.config = config;
            if (config.getConfig().initConfig()) {

                CSLOG.i("DraraLorManager", "=======初始化开启服务=======");
                // The buffer is replaced with a 260-byte array here; the next setByteArray grows
                // it back to MAX_ARRAY_LENGTH because its length is below 600.
                byteArray = new byte[260];
                isInit = true;
                return true;
            }
            return false;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void removeAllListener() {
        CSCmdListenerManager.getInstance().removeAllListener();
    }

    public void removeListener(CSCmdListener listener) {
        CSCmdListenerManager.getInstance().removeListener(listener);
    }

    /**
     * 发送指令并使用默认超时时间
     */
    public void sendCmd(CSBaseCmd cmd) throws CSNoInitException {
        CSLOG.i("DraraLorManager", "=======sendCmd1=======" + isInit);
        if (!isInit) {
            throw new CSNoInitException();
        }
        // No timeout value is set on the builder, so the work manager's default timeout applies.
        CSProtocolWorkManager.getInstance().getmEventBus().post(new CSSendCmdConfig.CSSendCmdConfigBuilder().setCmd(cmd).setIsSend(true).build());

    }

    /**
     * 发送指令并且指令不会超时
     */
    public void sendCmdNoTimeOut(CSBaseCmd cmd) throws CSNoInitException {
        CSLOG.d("DraraLorManager", "=======sendCmdNoTimeOut=======" + isInit);
        if (!isInit) {
            throw new CSNoInitException();
        }
        CSProtocolWorkManager.getInstance().getmEventBus().post(new CSSendCmdConfig.CSSendCmdConfigBuilder().setCmd(cmd).setIsSend(true).setNotTimeOut(true).build());

    }

    /**
     * 指令超时不会发送指令、只会走超时回调
     */
    public void sendCmdOnlyByTimeOut(CSBaseCmd cmd, long timeoutMs) throws CSNoInitException {
        CSLOG.i("DraraLorManager", "=======sendCmdOnlyByTimeOut=======" + isInit);
        if (!isInit) {
            throw new CSNoInitException();
        }
        CSProtocolWorkManager.getInstance().getmEventBus().post(new CSSendCmdConfig.CSSendCmdConfigBuilder().setOnlyTimeOutDontSendCmd(true).
                setCmd(cmd).setIsSend(true).setTimeOutMillisecond(timeoutMs).build());
    }

    /**
     * Copies at most 600 bytes. When recBuff is shorter, bytes past its length keep their earlier
     * contents; for example, a 20-byte input overwrites indices 0 to 19 only. A null recBuff
     * throws NullPointerException.
     */
    public void setByteArray(byte[] recBuff) {
        if (byteArray == null || byteArray.length < MAX_ARRAY_LENGTH) {
            byteArray = new byte[MAX_ARRAY_LENGTH];
        }
        System.arraycopy(recBuff, 0, byteArray, 0, Math.min(recBuff.length, MAX_ARRAY_LENGTH));
    }

    public void setConfig(CSConfig config) {
        this.config = config;
    }

    public void stop() {

        // context is non-null only after init has been called with a valid context, so stop before
        // any init does nothing. The context is kept afterwards, so a second stop repeats the
        // whole teardown.
        if (context != null) {
            CSProtocolWorkManager.getInstance().onDestroy();



            isInit = false;
            if (DraraLorBase.getInstance().mRxAsyncHttpClient != null) {
                DraraLorBase.getInstance().mRxAsyncHttpClient.release();
            }
            removeAllListener();
            BluetoothConnectManager.getInstance().destroy();


        }
    }

    /**
     * 指定超时时间
     */
    public void sendCmd(CSBaseCmd cmd, long timeoutMs) throws CSNoInitException {
        CSLOG.i("DraraLorManager", "=======sendCmd3=======" + isInit);
        if (!isInit) {
            throw new CSNoInitException();
        }
        CSProtocolWorkManager.getInstance().getmEventBus().post(new CSSendCmdConfig.CSSendCmdConfigBuilder().setTimeOutMillisecond(timeoutMs).setCmd(cmd).setIsSend(true).build());

    }

    /**
     * 使用指定的发送配置发送指令
     */
    public void sendCmd(CSBaseCmd cmd, CSSendCmdConfig config) throws CSNoInitException {
        CSLOG.i("DraraLorManager", "=======sendCmd2=======" + isInit);
        if (!isInit) {
            throw new CSNoInitException();
        }
        // The caller's config object is changed in place to carry this command before it is
        // posted.
        config.setCmd(cmd);

        CSProtocolWorkManager.getInstance().getmEventBus().post(config);
    }

    private DraraLorManager() {

    }

    /**
     * Holder class: the JVM creates the instance once, on the first getInstance call, even when
     * several threads make that first call together.
     */
    private static class Singleton {

        private static DraraLorManager singleton = new DraraLorManager();
    }
}
