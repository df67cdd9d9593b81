/*
 * Bridges device command callbacks to the Rx stream that UserInfoPublisher creates. Only callbacks
 * of type 23 are acted on. A failure becomes a CSOkHttpError on the emitter. A success either
 * finishes the stream with the stored PCO result or sends medication and hypertension flags
 * through the UTE BLE connection.
 */
package com.draralor.measure.calibrate2;

import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.utils.CSLOG;
import com.yc.utesdk.ble.open.UteBleClient;

import io.reactivex.ObservableEmitter;

class CalibrationCmdListener implements CSCmdListener {

    final ObservableEmitter m_Emitter;

    int             m_nAcks        = 0;

    final UserInfoPublisher m_Pub;


    CalibrationCmdListener(UserInfoPublisher pub, ObservableEmitter emitter) {

        m_Emitter      = emitter;
        m_Pub = pub;
    }

    @Override
    public void onError(int type, int errCode, String errMsg) {

        if( 23 == type) {
            CSLOG.d(MeasureCalibrator.TAG,"发送测量前pco用户数据失败");
            m_Emitter.onError(new CSOkHttpError(errCode, errMsg));
        }
    }

    @Override
    public void onSuccess(int type, Object result) {

        if( 23 == type) {

            CSLOG.d(MeasureCalibrator.TAG,"收到测量前pco用户数据标定成功   准备开始下发标定系数");

            //结果为7时发出pco结果并结束，否则同步用药和高血压信息
            int nResult = (int) result;
            // The result must be an Integer. A value of 7 emits m_Pub.m_sPcoResult and completes;
            // any other value emits nothing, so the stream stays open for later callbacks.
            if (nResult == 7) {
                m_Emitter.onNext(m_Pub.m_sPcoResult);
                m_Emitter.onComplete();
            } else {
                // When the info is null, both flags are sent as false; otherwise each flag is true
                // only when its getter returns exactly 1.
                if (null != m_Pub.m_Mapper.m_Info) {

                    UteBleClient.getUteBleClient().getUteBleConnection().csbpSetMedicationHightBp( m_Pub.m_Mapper.m_Info.getDrug() == 1, m_Pub.m_Mapper.m_Info.getIsHypertension() == 1);
                } else {
                    UteBleClient.getUteBleClient().getUteBleConnection().csbpSetMedicationHightBp(  false, false);
                }
            }
        }
    }

}
