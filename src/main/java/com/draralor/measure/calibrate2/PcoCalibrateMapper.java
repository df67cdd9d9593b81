package com.draralor.measure.calibrate2;

import android.text.TextUtils;

import com.draralor.network.bean.CSOkHttpError;
import com.draralor.three.bean.CSCalibrateInfo;
import com.draralor.three.sdk.DraraLorManager;

import f.a.d_2;
import f.a.g_2;
import f.a.m.e_2;

class PcoCalibrateMapper implements e_2<String, g_2<String>> {

    final CSCalibrateInfo                m_Info;

    final MeasureCalibrator             m_Calibrator;

    PcoCalibrateMapper( MeasureCalibrator calibrator ,  CSCalibrateInfo info) {
        m_Calibrator = calibrator;
        m_Info      = info;
    }

    @Override
    public g_2<String> apply(String result) throws Exception {

        // Clears the listener left by an earlier UserInfoPublisher run before a new one may be
        // registered.
        if (m_Calibrator.heartRateListener != null) {
            DraraLorManager.getInstance().removeListener(m_Calibrator.heartRateListener);
        }


        // An empty result is fatal (error 3410) only when sending to the device. Otherwise result
        // goes to d_2.q unchanged and the user-info step is skipped.
        if( m_Info.isSendDevice() ) {
            if(TextUtils.isEmpty(result))
            {
                throw new CSOkHttpError(3410 , "pco计算失败");

            }

            return d_2.d(new UserInfoPublisher(PcoCalibrateMapper.this ,  result));
        }
        else {
            return d_2.q(result);
        }

    }


}
