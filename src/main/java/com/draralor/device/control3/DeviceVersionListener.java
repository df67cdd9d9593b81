/*
 * Finishes a version query for one device info item. A reply on link type 0x85 stores the
 * formatted version on the DeviceInfoStep's device info when the payload is a ZFVersionResponse,
 * then emits and completes either way, so a missing version does not stop the chain. Errors on
 * link types 3 or 0x85 fail the stream, except the first code 102 error, which resends the command
 * once.
 */
package com.draralor.device.control3;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetVersionCmd;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFVersionResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;

class DeviceVersionListener
        implements CSCmdListener {
    final DeviceVersionFetcher         fetcher;
    final ObservableEmitter<CSDeviceInfo> emitter;
    /**
     * retried is 0 until the one resend is used and 1 after it, so a second code 102 error fails
     * the stream.
     */
    int                                retried;

    DeviceVersionListener(DeviceVersionFetcher fetcher, ObservableEmitter<CSDeviceInfo> emitter) {
        this.fetcher = fetcher;
        this.emitter = emitter;
        this.retried = 0;
    }

    @Override
    public void onError(int linkType, int deviceCode, String deviceMessage) {
        if (3 == linkType || 0x85 == linkType) {
            if (102 == deviceCode && retried <= 0) {
                retried = 1;
                try {
                    DraraLorManager.getInstance().sendCmd(new ZFGetVersionCmd(), 4000L);
                } catch (CSNoInitException e) {
                    e.printStackTrace();
                }
            } else {
                emitter.onError(new CSOkHttpError(deviceCode, deviceMessage));
            }
        }
    }

    @Override
    public void onSuccess(int linkType, Object response) {
        if (0x85 == linkType) {
            //查询版本
            if (null != response && response instanceof ZFVersionResponse) {
                ZFVersionResponse result = (ZFVersionResponse) response;
                /**
                 *  保存版本号
                 */
                fetcher.step.deviceInfo.setVersion(result.getVH66FormatVersion());
                CSLOG.d(DeviceControlManager.LOG_TAG, "获取版本号成功:" + result.toString());
            } else {
                CSLOG.d(DeviceControlManager.LOG_TAG, "获取版本号失败");
            }
            // The item emitted is the one passed to DeviceInfoStep.apply, while the version was
            // written to step.deviceInfo.
            emitter.onNext(fetcher.info);
            emitter.onComplete();
        }
    }
}
