package com.draralor.device.control3;

import android.text.TextUtils;

import com.draralor.bean.protocol.zf1.bean.response.license.ZFLicenseResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSPreferenceSettingUtils;

import io.reactivex.ObservableEmitter;

class SerialNumberListener
        implements CSCmdListener {
    final SerialNumberFetcher fetcher;
    final ObservableEmitter<Integer>   emitter;

    SerialNumberListener(SerialNumberFetcher fetcher, ObservableEmitter<Integer> emitter) {
        this.fetcher = fetcher;
        this.emitter = emitter;
    }

    @Override
    public void onError(int linkType, int deviceCode, String deviceMessage) {
        if (83 == linkType || 208 == linkType) {
            if (!TextUtils.isEmpty(CSPreferenceSettingUtils.getLicense())) {
                emitter.onNext(6);
                emitter.onComplete();
            } else {
                emitter.onError(new CSOkHttpError(3114, deviceMessage + "(" + deviceCode + ")"));
            }
        }
    }

    @Override
    public void onSuccess(int linkType, Object response) {
        if (208 == linkType) {
            if (null != response && response instanceof ZFLicenseResponse) {
                ZFLicenseResponse result = (ZFLicenseResponse) response;

                if (0 == result.getState()) {
                    CSLOG.d(DeviceControlManager.LOG_TAG, "获取到SN号：" + result.getLicense());
                    StringBuffer buffer = new StringBuffer();
                    for (int i = 3; i < 17; i++) {
                        buffer.append('\0');
                    }
                    StringBuffer stringBuffer1 = new StringBuffer();
                    for (int i = 3; i < 17; i++) {
                        if (3 == i || 8 == i) {
                            stringBuffer1.append('\u0001');
                        } else {
                            stringBuffer1.append('\0');
                        }
                    }

                    if (!buffer.toString().equalsIgnoreCase(result.getLicense()) && !stringBuffer1.toString().equalsIgnoreCase(result.getLicense())) {
                        CSPreferenceSettingUtils.putLicense(result.getLicense());
                        emitter.onNext(6);
                        emitter.onComplete();
                    } else {
                        if (!DraraLorBase.getInstance().isReleaseServer()) {
                            CSPreferenceSettingUtils.putLicense("R1W20201000003");
                            emitter.onNext(6);
                            emitter.onComplete();
                        } else {
                            emitter.onError(new CSOkHttpError(3114, "获取序列号失败"));
                        }
                    }
                } else {
                    if (!DraraLorBase.getInstance().isReleaseServer()) {
                        CSPreferenceSettingUtils.putLicense("R1W20201000003");
                        emitter.onNext(6);
                        emitter.onComplete();
                    } else {
                        emitter.onError(new CSOkHttpError(3114, "获取序列号失败"));
                    }
                }
            } else {
                emitter.onError(new CSOkHttpError(3114, "获取序列号失败"));
            }

        }
    }
}
