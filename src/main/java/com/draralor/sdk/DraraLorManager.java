/*
 * Holds the init state that gates command sending. init configures logging and validates the
 * connect config, and it sets isInit only when both succeed. Each send method throws
 * CSNoInitException until then. Accepted commands are wrapped in a CSSendCmdConfig and posted to
 * CSProtocolWorkManager's event bus, so sending is asynchronous. stop tears down the protocol
 * worker, the shared Rx HTTP client and all listeners, and it clears isInit, after which init must
 * run again before sending.
 */
package com.draralor.sdk;

import android.content.Context;

import com.draralor.b.d_2;
import com.draralor.bean.CSNoInitException;
import com.draralor.bean.config.CSConfig;
import com.draralor.bean.protocol.CSBaseCmd;
import com.draralor.bean.protocol.CSSendCmdConfig;
import com.draralor.c.a.c_2;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.utils.CSLOG;

/**
 * 1、内部管理SDK的各服务
 * 2、负责管理SDK使用端功能的设置获取
 * 3、提供给SDK外的API，供使用端使用SDK
 * 4、SDk初始化需要调用的接口
 */
public class DraraLorManager {
    private Context context;
    private CSConfig config;
    /**
     * Becomes true only at the end of a successful init; it is cleared on entry to init and in
     * stop.
     */
    private boolean isInit;
    private d_2 protocolHelper;
    private d_2 updateChecker;
    /**
     * Replaced by a fresh 260-byte array on each successful init and null before the first one;
     * setByteArray can also swap it.
     */
    private byte[] byteArray;

    public static DraraLorManager getInstance() {
        return Singleton.singleton;
    }

    private static class Singleton {
        private static DraraLorManager singleton = new DraraLorManager();
    }

    private DraraLorManager() {
        isInit = false;
    }

    public CSConfig getConfig() {
        return config;
    }

    public void setConfig(CSConfig config) {
        this.config = config;
    }

    /**
     * init 初始化
     *
     * @param context
     * @param config
     * @return
     */
    public boolean init(Context context, CSConfig config) {
        try {
            // Cleared first so a failed re-init leaves sending blocked rather than keeping the
            // previous state.
            isInit = false;
            // A null context or config throws NullPointerException here, which the catch turns
            // into a false return.
            this.context = context.getApplicationContext();
            // Without a log config, logging falls back to LogConfig(false, 6), the same default
            // DraraLorBase uses.
            if (config.getLogConfig() != null) {
                CSLOG.config(config.getLogConfig());
            } else {
                CSLOG.config(new CSLOG.LogConfig(false, 6));
            }
            // Stored before validation, so getConfig returns it even when init then returns false.
            this.config = config;
            // The connect config's initConfig result decides success; false leaves isInit false.
            if (!config.getConfig().initConfig()) {
                return false;
            }
            if (context != null) {
                CSLOG.i("DraraLorManager", "=======初始化开启服务=======");
                byteArray = new byte[260];
                isInit = true;
                return true;
            } else {
                return false;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * 停止服务
     */
    public void stop() {
        // Does nothing unless some init call has stored a context. DraraLorBase does not recreate
        // the released Rx client on a later initBase once its app key is set.
        if (context != null) {
            CSProtocolWorkManager.getInstance().onDestroy();
            isInit = false;
            if (DraraLorBase.getInstance().mRxAsyncHttpClient != null) {
                DraraLorBase.getInstance().mRxAsyncHttpClient.release();
            }
            removeAllListener();
            c_2.e().f();
        }
    }

    /**
     * The listener methods delegate to the CSCmdListenerManager singleton and work regardless of
     * isInit.
     */
    public void removeListener(CSCmdListener listener) {
        CSCmdListenerManager.getInstance().removeListener(listener);
    }

    public void removeAllListener() {
        CSCmdListenerManager.getInstance().removeAllListener();
    }

    public void addListener(CSCmdListener listener) {
        CSCmdListenerManager.getInstance().addListener(listener);
    }


    /**
     * 发送CMD
     *
     * @param cmd
     * @throws CSNoInitException
     */
    public void sendCmd(CSBaseCmd cmd) throws CSNoInitException {
        CSLOG.i("DraraLorManager", "=======sendCmd1=======" + isInit);
        if (!isInit) {
            throw new CSNoInitException();
        } else {
            // Only cmd and isSend are set; every other option keeps the builder's default.
            CSProtocolWorkManager.getInstance().getmEventBus().post(new CSSendCmdConfig.CSSendCmdConfigBuilder().setCmd(cmd).setIsSend(true).build());
        }
    }

    /**
     * 发送CMD
     *
     * @param cmd
     * @param cmdConfig
     * @throws com.draralor.bean.CSNoInitException
     */
    public void sendCmd(CSBaseCmd cmd, CSSendCmdConfig cmdConfig) throws CSNoInitException {
        CSLOG.i("DraraLorManager", "=======sendCmd2=======" + isInit);
        if (!isInit) {
            throw new CSNoInitException();
        } else {
            // The caller's config object is modified and posted as is, not copied.
            cmdConfig.setCmd(cmd);
            CSProtocolWorkManager.getInstance().getmEventBus().post(cmdConfig);
        }
    }

    /**
     * 发送CMD
     *
     * @param csBaseCmd
     * @param timeOutSecond(毫秒)
     * @throws CSNoInitException
     */
    public void sendCmd(CSBaseCmd csBaseCmd, long timeOutSecond)
            throws CSNoInitException {
        CSLOG.d("DraraLorManager", "=======sendCmd3=======" + isInit);
        if (!isInit) {
            throw new CSNoInitException();
        } else {
            // The value is passed to setTimeOutMillisecond, so it is taken in milliseconds: 5000
            // means five seconds.
            CSProtocolWorkManager.getInstance().getmEventBus().post(new CSSendCmdConfig.CSSendCmdConfigBuilder().setTimeOutMillisecond(timeOutSecond).setCmd(csBaseCmd).setIsSend(true).build());
        }
    }

    /**
     * 发送CMD
     *
     * @param cmd
     * @throws CSNoInitException
     */
    public void sendCmdNoTimeOut(CSBaseCmd cmd) throws CSNoInitException {
        CSLOG.d("DraraLorManager", "=======sendCmdNoTimeOut=======" + isInit);
        if (!isInit) {
            throw new CSNoInitException();
        } else {
            CSProtocolWorkManager.getInstance().getmEventBus().post(new CSSendCmdConfig.CSSendCmdConfigBuilder().setCmd(cmd).setIsSend(true).setNotTimeOut(true).build());
        }
    }

    /**
     * 可发送CMD ，但仅仅超时回调， 不发送指令
     *
     * @param cmd
     * @param timeOutSecond(毫秒)
     * @throws CSNoInitException
     */
    public void sendCmdOnlyByTimeOut(CSBaseCmd cmd, long timeOutSecond)
            throws CSNoInitException {
        CSLOG.d("DraraLorManager", "=======sendCmdOnlyByTimeOut=======" + isInit);
        if (!isInit) {
            throw new CSNoInitException();
        } else {
            // isSend is still true here; the only-timeout flag and the millisecond timeout are
            // what set this post apart from the other send methods.
            CSProtocolWorkManager.getInstance().getmEventBus().post(
                    new CSSendCmdConfig.CSSendCmdConfigBuilder().setOnlyTimeOutDontSendCmd(true).setCmd(cmd).setIsSend(true).setTimeOutMillisecond(timeOutSecond).build()
            );
        }
    }

    /**
     * Returns the live array, not a copy, so a caller's writes are seen by every other user of the
     * manager.
     */
    public byte[] getByteArray() {
        return byteArray;
    }

    public void setByteArray(byte[] byteArray) {
        this.byteArray = byteArray;
    }




}
