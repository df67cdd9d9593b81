/*
 * Sends the user profile from a CSCalibrateInfo to the device on subscription. The controller's
 * measuring flag and the info's product-test flag choose among three paths.
 */
package com.draralor.measure.calibrate;

import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFSendMeasureUserInfoCmd;
import com.draralor.three.bean.CSCalibrateInfo;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class UserInfoEmitter implements ObservableOnSubscribe<CSCalibrateInfo> {

    final CalibrateUserInfoMapper mapper;

    UserInfoEmitter(CalibrateUserInfoMapper mapper) {
        this.mapper = mapper;
    }

    @Override
    public void subscribe(ObservableEmitter<CSCalibrateInfo> emitter) throws Exception {
        // This is set on every subscription, even when nothing is sent, so the mapper's next apply
        // can remove it. The listener is given this emitter.
        mapper.controller.lowPowerListener = new MeasureWaveListener(this, emitter);
        if (mapper.controller.measuring) {
            // In factory test mode the device round trip is skipped: the info is emitted unchanged
            // and the stream completes, and the listener is never registered.
            if (mapper.info.isProductTest()) {
                CSLOG.d(MeasureController.TAG, "工厂模式  跳过开始下发标定系数前用户信息");
                emitter.onNext(mapper.info);
                emitter.onComplete();
            } else {
                CSLOG.d(MeasureController.TAG, "开始下发标定系数前用户信息");
                // The listener is registered before the command goes out.
                DraraLorManager.getInstance().addListener(mapper.controller.lowPowerListener);
                ZFSendMeasureUserInfoCmd cmd = new ZFSendMeasureUserInfoCmd(
                        mapper.info.getAge(),
                        mapper.info.getAgent(),
                        mapper.info.getHeight(),
                        mapper.info.getWeight(),
                        mapper.info.getDrug(),
                        mapper.info.getPosture(),
                        mapper.info.getSys(),
                        mapper.info.getDia(),
                        mapper.info.getIsHypertension(),
                        0, 0, 0, 0,
                        2,
                        mapper.controller.getSequence());
                // On this path subscribe neither emits nor completes, so the stream stays open
                // until the emitter held by MeasureWaveListener is used.
                DraraLorManager.getInstance().sendCmd(cmd, 5000L);
            }
        } else {
            // With no measurement running, the stream completes without emitting any
            // CSCalibrateInfo.
            emitter.onComplete();
        }
    }

}
