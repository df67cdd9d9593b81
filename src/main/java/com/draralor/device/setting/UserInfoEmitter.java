/*
 * Sends the user's body data to the device. subscribe installs a UserInfoListener as the
 * controller's weatherListener, registers it and arms a 4000 ms timeout with a
 * ZFSendMeasureUserInfoCmd. It then syncs age, gender, height and weight through the UTE BLE
 * connection. The listener finishes the stream from the device's reply; missing user info fails at
 * once with error 101.
 */
package com.draralor.device.setting;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFSendMeasureUserInfoCmd;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;
import com.yc.utesdk.bean.DeviceParametersInfo;
import com.yc.utesdk.ble.open.UteBleClient;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class UserInfoEmitter implements ObservableOnSubscribe<CSDeviceInfo> {

    final UserInfoStep step;

    final CSDeviceInfo info;

    UserInfoEmitter(UserInfoStep step, CSDeviceInfo info) {
        this.step = step;
        this.info = info;
    }

    @Override
    public void subscribe(ObservableEmitter<CSDeviceInfo> emitter) throws Exception {
        CSLOG.d(DeviceSettingController.TAG, "发送用户信息");
        step.controller.weatherListener = new UserInfoListener(this, emitter);
        // The null check reads the info passed to apply, while the values sent below come from
        // step.info, which was given to the step's constructor.
        if (info.getUserInfo() != null) {
            DraraLorManager.getInstance().addListener(step.controller.weatherListener);

            CSLOG.d(DeviceSettingController.TAG, "发送用户信息的信息:" + step.info.toString());

            ZFSendMeasureUserInfoCmd cmd = new ZFSendMeasureUserInfoCmd();
            DraraLorManager.getInstance().sendCmdOnlyByTimeOut(cmd, 4000L);
            //蓝牙同步到设备
            int gender = 0;
            if (step.info.getUserInfo().getSex() == 108) {
                gender = 1;
            } else if (step.info.getUserInfo().getSex() == 109) {
                gender = -1;
            }

            DeviceParametersInfo deviceParametersInfo = new DeviceParametersInfo();
            deviceParametersInfo.setBodyAge(step.info.getUserInfo().getAge());
            deviceParametersInfo.setBodyGender(gender);
            deviceParametersInfo.setBodyHeight(step.info.getUserInfo().getHeight());
            // The cast truncates toward zero, so a fractional weight such as 70.9 reaches the
            // device as 70.
            deviceParametersInfo.setBodyWeight((int) step.info.getUserInfo().getWeight());
            UteBleClient.getUteBleClient().getUteBleConnection().syncDeviceParameters(deviceParametersInfo);

        } else {
            emitter.onError(new CSOkHttpError(101, "用户信息不全"));
        }
    }

}
