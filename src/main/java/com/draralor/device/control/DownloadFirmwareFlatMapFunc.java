/*
 * Flat-maps the server's update-check response into an observable of progress items for the
 * firmware download. Each response gets its own DownloadFirmwareSingle, which uses the operator
 * and listener held here to report progress.
 */
package com.draralor.device.control;

import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.sdk.listener.CSUpdateListener;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * 下载固件转换
 */
class DownloadFirmwareFlatMapFunc implements Function<CSBaseNetResponse, ObservableSource<CSUpdateProcessBean>> {
    final DeviceOperatorImpl operator;
    /**
     * Listener that receives the 15 percent notification sent when the download step starts.
     */
    final CSUpdateListener listener;
    DownloadFirmwareFlatMapFunc(DeviceOperatorImpl operator, CSUpdateListener listener) {
        this.operator=operator;
        this.listener=listener;
    }
    @Override
    public ObservableSource<CSUpdateProcessBean> apply(CSBaseNetResponse response) throws Exception {
        return Observable.create(new DownloadFirmwareSingle(this, response));
    }
}
