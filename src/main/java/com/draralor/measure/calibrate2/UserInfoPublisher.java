/*
 * On subscription, makes a CalibrationCmdListener the calibrator's heartRateListener. It then
 * sends the user-info command through DraraLorManager with a 4000 ms timeout and syncs age,
 * gender, height and weight to the watch through UteBleClient. The stored PCO result is what the
 * listener emits when the device later reports result 7.
 */
package com.draralor.measure.calibrate2;

import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFSendMeasureUserInfoCmd;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;
import com.yc.utesdk.bean.DeviceParametersInfo;
import com.yc.utesdk.ble.open.UteBleClient;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class UserInfoPublisher implements ObservableOnSubscribe<String> {



    final String                         m_sPcoResult;


    final PcoCalibrateMapper m_Mapper;


    UserInfoPublisher(PcoCalibrateMapper mapper, String result) {

        m_Mapper = mapper;
        m_sPcoResult = result;
    }
    @Override
    public void subscribe(ObservableEmitter<String> emitter) throws Exception {

        m_Mapper.m_Calibrator.heartRateListener = new CalibrationCmdListener(UserInfoPublisher.this , emitter);

        CSLOG.d(MeasureCalibrator.TAG,"开始下发pco标定系数前用户信息");
        DraraLorManager.getInstance().addListener(m_Mapper.m_Calibrator.heartRateListener);

        DraraLorManager.getInstance().addListener(m_Mapper.m_Calibrator.heartRateListener);

        //发送用户信息
        CSLOG.d(MeasureCalibrator.TAG, "发送用户信息的信息:" + m_Mapper.m_Info.toString());
        // A CSNoInitException is not caught here. Observable.create routes an exception thrown
        // from subscribe to the emitter as onError, and the watch sync below is then skipped.
        DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFSendMeasureUserInfoCmd(), 4000);

        //同步用户信息到手表
        int sex = 0;
        // Agent 108 maps to gender 1, 109 maps to -1, and any other value maps to 0; for example,
        // an agent of 109 syncs bodyGender -1.
        if (m_Mapper.m_Info.getAgent() == 108) {
            sex = 1;
        } else if (m_Mapper.m_Info.getAgent() == 109) {
            sex = -1;
        } else {
            sex = 0;
        }

        DeviceParametersInfo deviceParametersInfo = new DeviceParametersInfo();
        deviceParametersInfo.setBodyAge(m_Mapper.m_Info.getAge());
        deviceParametersInfo.setBodyGender(sex);
        deviceParametersInfo.setBodyHeight(m_Mapper.m_Info.getHeight());
        deviceParametersInfo.setBodyWeight(m_Mapper.m_Info.getWeight());
        UteBleClient.getUteBleClient().getUteBleConnection().syncDeviceParameters(deviceParametersInfo);
    }

}
