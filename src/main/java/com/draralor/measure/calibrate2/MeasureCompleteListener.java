/*
 * Handles device callbacks for the measure-complete stage. Successes go to
 * MeasureCalibrator.dispatchMeasureData with code 10033. Timeouts of type 19 or 146 are retried by
 * resending a heartbeat, at most one counted attempt per second, and the fourth ends the stream
 * with error 3423 and sends a stop-measure command. Any other error type only sends a fresh
 * heartbeat.
 */
package com.draralor.measure.calibrate2;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFHeartBeatCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFStopMeasureCmd;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;

class MeasureCompleteListener implements CSCmdListener {

    final ObservableEmitter         m_Emitter;

    int             m_nResetCount  = 0;


    int             m_nAcks        = 0;


    /**
     * Time of the last counted timeout; because it starts at 0, the first timeout always passes
     * the one-second gate.
     */
    long            m_lSendTime    = 0;

    final MeasureCompletePublisher m_Pub;


    MeasureCompleteListener(MeasureCompletePublisher pub, ObservableEmitter emitter) {

        m_Emitter = emitter;
        m_Pub = pub;
    }


    @Override
    public void onError(int type, int errCode, String errMsg) {

        //非握手包超时的错误：补发握手包
        if (19 != type && 146 != type ) {


            try {
                DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFHeartBeatCmd(0), 1000);
            } catch (CSNoInitException e) {
                e.printStackTrace();
            }

        } else {

            // Timeouts that arrive within 1000 ms of the last counted one are ignored, so a burst
            // of callbacks counts only once.
            if (System.currentTimeMillis() - m_lSendTime > 1000) {

                // Once measuring has stopped, a timeout completes the stream normally instead of
                // retrying.
                if( !m_Pub.m_Mapper.m_Calibrator.isMeasuring) {
                    CSLOG.d(MeasureCalibrator.TAG , "已经停止了，不需要继续  握手包超时type=" + type);
                    m_Emitter.onComplete();
                    return;
                }

                m_lSendTime = System.currentTimeMillis(); //重置时间

                // Counts 1 to 3 resend the heartbeat with a 1500 ms timeout; count 4 emits the
                // error first, so subscribers see it even if sending the stop command throws.
                m_nResetCount++;


                //重试3次不成功就退出
                if (m_nResetCount > 3) {
                    CSLOG.e(MeasureCalibrator.TAG, "握手包超时");

                    m_Emitter.onError(new CSOkHttpError(3423, "(" + errCode + ")" + errMsg));

                    try {
                        DraraLorManager.getInstance().sendCmdNoTimeOut(new ZFStopMeasureCmd(27, 0));
                    } catch (CSNoInitException e) {
                        e.printStackTrace();
                    }
                } else {

                    CSLOG.e(MeasureCalibrator.TAG, "握手包超时重发数目：" + m_nResetCount);

                    try {
                        DraraLorManager.getInstance().sendCmd(new ZFHeartBeatCmd(0), 1500);
                    } catch (CSNoInitException e) {
                        e.printStackTrace();
                    }
                }

            }
        }

    }

    @Override
    public void onSuccess(int type, Object result) {

        // The counter takes whatever dispatchMeasureData returns, so the retry budget for later
        // timeouts depends on that method.
        m_nResetCount = m_Pub.m_Mapper.m_Calibrator.dispatchMeasureData(m_Emitter, m_Pub.m_Mapper.m_Listener, type, result, m_nResetCount , 10033);
    }

}
