/*
 * Drives command exchange with a connected device: it picks a protocol parser for the current
 * protocol type, wires incoming bytes from the connection to a device parser, sends commands
 * received as CSSendCmdConfig events and arms a per-type timeout timer. Replies, data, errors and
 * timeouts all arrive as Message events on a private EventBus, cancel the matching timers and are
 * turned into result codes for CSCmdListenerManager. initProtocolWorkManager must run before
 * sending, since a null parser makes sendCmd do nothing; onDestroy cancels timers, unregisters and
 * disconnects.
 */
package com.draralor.sdk;

import android.os.Message;
import android.text.TextUtils;

import com.draralor.bean.CSConstant;
import com.draralor.bean.config.CSWorkServiceConfig;
import com.draralor.bean.http.CSBaseResponse;
import com.draralor.bean.protocol.CSBaseCmd;
import com.draralor.bean.protocol.CSBaseCmdAckResponse;
import com.draralor.bean.protocol.CSSendCmdConfig;
import com.draralor.measure.ProtocolParser;
import com.draralor.sdk.listener.CSConnectParseDataListener;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorConnectFactory;
import com.draralor.three.sdk.DraraLorDeviceFactory;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSPreferenceSettingUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CSProtocolWorkManager {
    private static final String TAG = "CSProtocolWorkManager";
    /**
     * Set by initProtocolWorkManager; connectType also selects the helper that onDestroy
     * disconnects, and dataSource is read each time data arrives.
     */
    int protocolType;
    int dataSource;
    int connectType;
    private ProtocolParser protocolHelper;
    CSConnectParseDataListener mConnectListener;
    private String notificationId = "serviceid";
    private String notificationName = "servicename";

    /**
     * Keyed by command type, holding the Disposable received in delayTimeOutCmdSend; removeMessageByWhat
     * calls e() on it and drops the entry.
     */
    ConcurrentHashMap<Integer, Disposable> mTimeOutHashMap = new ConcurrentHashMap<>();

    private static class Singleton {
        private static CSProtocolWorkManager singleton = new CSProtocolWorkManager();
    }

    public static CSProtocolWorkManager getInstance() {
        return Singleton.singleton;
    }

    /**
     * Can be called again to switch protocol; each call replaces the parser and the parse
     * listener.
     */
    public void initProtocolWorkManager(int connectDeviceType, int type, int dataSourceType) {
        if (!getmEventBus().isRegistered(this)) {
            getmEventBus().register(this);
        }
        this.dataSource = dataSourceType;
        this.connectType = connectDeviceType;
        this.protocolType = type;
        protocolHelper = DraraLorProtocolHelperFactory.getProtocolHelper(type);
        // The length field of command frames is one byte wide for CmdSendManager and two bytes for
        // every other parser.
        CSBaseCmd.setDataLengthLength(protocolHelper instanceof com.draralor.comm.dispatch.CmdSendManager ? 1 : 2);
        CSLOG.i(TAG, "=======initProtocolWorkManager=======" + "protocolType=" + protocolType + "    protocolHelper=" + protocolHelper + "   connectType=" + connectType);

        // An unknown protocol type leaves no parser, so the link is dropped and all listeners are
        // cleared; disconnect failures are ignored.
        if (protocolHelper == null) {
            try {
                DraraLorConnectFactory.getConnectHelper(connectType).disconnect();
            } catch (Exception e) {
            }
            CSCmdListenerManager.getInstance().removeAllListener();

        } else {
            try {
                DraraLorConnectFactory.getConnectHelper(connectType).setParseDataListener(null);
                mConnectListener = new CSConnectParseDataListener() {
                    @Override
                    public void parseData(byte[] receiveDatas, int length, String deviceType) {
                        // dataSource is read from the manager when each packet arrives, not
                        // captured when this listener is created.
                        DraraLorDeviceFactory.getDeviceHelper(dataSource).parseData(receiveDatas, length, deviceType);
                    }
                };
                DraraLorConnectFactory.getConnectHelper(connectType).setParseDataListener(mConnectListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private CSProtocolWorkManager() {
    }

    /**
     * A private bus, separate from EventBus.getDefault(); no-subscriber logging and
     * NoSubscriberEvent posting are turned off.
     */
    EventBus mEventBus = EventBus.builder().logNoSubscriberMessages(false).sendNoSubscriberEvent(false).build();

    /**
     * Every call registers this manager if it is not registered, so any call after onDestroy
     * subscribes it again.
     */
    public EventBus getmEventBus() {
        if (mEventBus == null) {
            mEventBus = EventBus.builder().logNoSubscriberMessages(false).sendNoSubscriberEvent(false).build();
        }
        if (!mEventBus.isRegistered(this)) {
            mEventBus.register(this);
        }
        return mEventBus;
    }

    public void onDestroy() {
        CSLOG.i(TAG, "=======CSProtocolWorkManager  退出onDestroy=======  ");
        try {
            // Disposing each pending timer first keeps a timeout from firing after shutdown;
            // removing keys while iterating a ConcurrentHashMap key set is allowed.
            for (Integer what : mTimeOutHashMap.keySet()) {
                removeMessageByWhat(what);
            }
            mEventBus.unregister(CSProtocolWorkManager.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs in its own try, so disconnecting still happens if unregistering failed.
        try {
            DraraLorConnectFactory.getConnectHelper(connectType).disconnect();
            CSPreferenceSettingUtils.putWorkServiceConfig(new CSWorkServiceConfig(-1, -1, -1));
        } catch (Exception e) {
        }

    }


    @Subscribe
    public void onEvent(CSSendCmdConfig config) {
        // Only configs flagged for sending are processed; null or unflagged ones are dropped.
        if (config != null) {
            if (config.isSend()) {
                sendCmd(config);
            }
        }
    }


    /**
     * Sends the command unless the config asks only for a timeout, then arms a timeout unless the
     * config disables it; with no parser nothing happens.
     */
    private void sendCmd(CSSendCmdConfig config) {
        if (protocolHelper != null) {
            boolean onlyTimeOut = false;
            boolean isNotTimeOut = false;
            long timeOutMillisecond = 2000;
            if (config != null) {
                onlyTimeOut = config.isOnlyTimeOutDontSendCmd();
                isNotTimeOut = config.isNotTimeOut();
                // A timeout of 0 in the config keeps the 2000 ms default; e.g. 5000 gives a 5 s
                // timer.
                if (0 != config.getTimeOutMillisecond()) {
                    timeOutMillisecond = config.getTimeOutMillisecond();
                }
            }
            CSBaseCmd cmd = config.getCmd();
            if (!onlyTimeOut) {
                // A missing command or a negative type is reported as HANDLER_ERROR with arg1 107
                // and arg2 left at 0, so listeners receive onError(0, 107, "") and no timer is
                // armed.
                if (cmd == null || cmd.getType() < 0) {
                    Message msg = new Message();
                    msg.what = CSConstant.HANDLER_ERROR;
                    msg.arg1 = 107;
                    getmEventBus().post(msg);
                    return;
                }
                protocolHelper.sendCommand(cmd, CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo());
            }
            if (!isNotTimeOut) {
                Message msg = new Message();
                msg.what = cmd.getType();
                msg.arg1 = 102;
                // Any earlier timer for the same type is disposed before a new one starts, so the
                // map holds at most one timer per type.
                removeMessageByWhat(cmd.getType());
                delayTimeOutCmdSend(cmd.getType(), timeOutMillisecond);
            }
        }
    }


    /**
     * 发送数据接收处理
     *
     * @param msg
     */
    @Subscribe
    public void onEvent(Message msg) {
        try {
            switch (msg.what) {
                case CSConstant.HANDLER_RECIVER_CMD_ACK:
                    CSBaseCmdAckResponse response = (CSBaseCmdAckResponse) msg.obj;
                    if (response != null) {
                        // The timer is kept when the parser reports the type through
                        // isSupportedCommand; otherwise the ack cancels it.
                        if (!dontRemoveTimeOutCmd(response.getType())) {
                            removeMessageByWhat(response.getType());
                        }
                    }

                    if (response == null) {
                        // A null ack is reported with the type taken from arg1 and code 106.
                        CSCmdListenerManager.getInstance().notifyAllListener(msg.arg1, null, 106, "命令接收执行结果出错[" + msg.arg1 + "]");
                    } else {
                        String resultMsg = response != null ? response.getMsg() : "";
                        if (TextUtils.isEmpty(resultMsg)) {
                            if (response.getResult() != 0) {
                                resultMsg = "命令执行失败[" + response.getType() + "-E" + response.getResult() + "]";
                            }
                        }
                        // Result 0 maps to 100 (success), 3 to 110, 8 to 103 and anything else to
                        // 109. Example: type 12 with result 3 and no message gives code 110 and
                        // text 命令执行失败[12-E3], delivered through onError.
                        int code = 100;
                        if (0 != response.getResult()) {
                            if (3 == response.getResult()) {
                                code = 110;
                            } else if (8 == response.getResult()) {
                                code = 103;
                            } else {
                                code = 109;
                            }
                        }
                        CSCmdListenerManager.getInstance().notifyAllListener(response.getType(), response, code, resultMsg);
                    }
                    break;

                case CSConstant.HANDLER_RECIVER_DATA:
                    CSBaseResponse dataResponse = (CSBaseResponse) msg.obj;
                    if (!dontRemoveTimeOutCmd(msg.arg1)) {
                        removeMessageByWhat(msg.arg1);
                    }

                    // Data for one type can also settle other pending commands: every type
                    // returned by getCommandParams for arg1 has its timer cancelled.
                    removeTimeOutCmdByProtocolType(msg.arg1);

                    if (dataResponse == null) {
                        CSCmdListenerManager.getInstance().notifyAllListener(msg.arg1, null, 106, "数据区为空");
                    } else {
                        // Code and message come from the data response itself, so a code of 100
                        // there reaches onSuccess with getData().
                        CSCmdListenerManager.getInstance().notifyAllListener(msg.arg1, dataResponse.getData(), dataResponse.getCode(), dataResponse.getMsg());
                    }
                    break;
                case CSConstant.HANDLER_ERROR:
                    // Errors carry the command type in arg2 and the result code in arg1.
                    CSCmdListenerManager.getInstance().notifyAllListener(msg.arg2, null, msg.arg1, "");
                    break;
                default:
                    // Any other what with arg1 102 is a timeout for command type what, posted by
                    // delayTimeOutCmdSend; e.g. type 5 after 2000 ms yields onError(5, 102,
                    // 命令超时[5]).
                    if (102 == msg.arg1) {
                        removeMessageByWhat(msg.what);
                        CSCmdListenerManager.getInstance().notifyAllListener(msg.what, null, 102, "命令超时[" + msg.what + "]");

                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when a parser exists and reports the type as supported; with no parser,
     * timers are always cancelled.
     */
    private boolean dontRemoveTimeOutCmd(int type) {
        boolean isContain = false;
        if (protocolHelper != null) {
            isContain = protocolHelper.isSupportedCommand(type);
        }
        return isContain;
    }

    private void removeTimeOutCmdByProtocolType(int arg1) {
        if (protocolHelper != null) {
            int[] types = protocolHelper.getCommandParams(arg1);
            if (types != null && types.length > 0) {
                for (int i = 0; i < types.length; i++) {
                    removeMessageByWhat(types[i]);
                }
            }
        }
    }

    /**
     * An absent key is a no-op; dispose stops the pending delay so onComplete never posts the
     * timeout.
     */
    private void removeMessageByWhat(int what) {
        try {
            if (mTimeOutHashMap.get(what) != null) {
                mTimeOutHashMap.get(what).dispose();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mTimeOutHashMap.remove(what);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void delayTimeOutCmdSend(int type, long timeOutMillisecond) {
        // Observable.delay runs on RxJava's computation scheduler, so the timeout message is
        // posted from that thread and, with the default posting thread mode, onEvent(Message) runs
        // there too.
        io.reactivex.Observable.just(1).delay(timeOutMillisecond, TimeUnit.MILLISECONDS).subscribe(new Observer<Integer>() {
            @Override
            public void onSubscribe(Disposable d) {
                // The Disposable is stored as soon as the subscription starts, before the delay
                // elapses, so it can be cancelled at once.
                mTimeOutHashMap.put(type, d);
            }

            @Override
            public void onNext(Integer integer) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
                // On completion the same what/arg1 102 shape used by the timeout branch of
                // onEvent(Message) is posted to the private bus.
                Message msg = new Message();
                msg.what = type;
                msg.arg1 = 102;
                getmEventBus().post(msg);
            }
        });
    }
}
