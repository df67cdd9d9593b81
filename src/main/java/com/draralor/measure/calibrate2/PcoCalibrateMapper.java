/*
 * Flat-maps the PCO calculation result. It detaches the calibrator's heart-rate listener, then
 * either routes the result through a UserInfoPublisher stage that sends user info to the device,
 * or passes it straight through when the calibration info is not for the device.
 */
package com.draralor.measure.calibrate2;

import android.text.TextUtils;

import com.draralor.network.bean.CSOkHttpError;
import com.draralor.three.bean.CSCalibrateInfo;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class PcoCalibrateMapper implements Function<String, ObservableSource<String>> {

    final CSCalibrateInfo                m_Info;

    final MeasureCalibrator             m_Calibrator;

    PcoCalibrateMapper( MeasureCalibrator calibrator ,  CSCalibrateInfo info) {
        m_Calibrator = calibrator;
        m_Info      = info;
    }

    @Override
    public ObservableSource<String> apply(String result) throws Exception {

        // This runs before UserInfoPublisher replaces heartRateListener on subscribe, so the
        // previous listener is removed rather than lost.
        if (m_Calibrator.heartRateListener != null) {
            DraraLorManager.getInstance().removeListener(m_Calibrator.heartRateListener);
        }


        // An empty result is fatal (error 3410) only when sending to the device. Otherwise result
        // goes to Observable.q unchanged and the user-info step is skipped.
        if( m_Info.isSendDevice() ) {
            if(TextUtils.isEmpty(result))
            {
                // RxJava turns an exception thrown from apply into onError downstream;
                // TextUtils.isEmpty is true for both null and a zero-length string.
                throw new CSOkHttpError(3410 , "pco计算失败");

            }

            return Observable.create(new UserInfoPublisher(PcoCalibrateMapper.this ,  result));
        }
        else {
            return Observable.just(result);
        }

    }


}
