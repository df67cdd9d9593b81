/*
 * Starts the firmware update of one file through the realsil DFU SDK once the observable is
 * subscribed. It reports that the file is about to be written, detaches the previous step's
 * command listener, initialises the SDK and gives the GATT adapter a DfuStatusListener, whose
 * callbacks then emit on this emitter.
 */
package com.draralor.device.command;

import com.draralor.network.bean.CSUpdateDevice;
import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.network.bean.CSUpdateProcessMultiFileBean;
import com.draralor.sdk.listener.CSUpdateListener;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.three.sdk.DraraLorManager;
import com.realsil.sdk.dfu.utils.GattDfuAdapter;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;

/**
 * Description :升级启动订阅者
 */
class DfuStartSubscriber implements ObservableOnSubscribe<CSUpdateProcessBean> {
    final DeviceCommander commander;
    final CSUpdateListener listener;
    final CSUpdateDevice device;

    DfuStartSubscriber(DeviceCommander commander, CSUpdateListener listener, CSUpdateDevice device) {
        this.commander = commander;
        this.listener = listener;
        this.device = device;
    }

    @Override
    public void subscribe(ObservableEmitter<CSUpdateProcessBean> emitter) throws Exception {
        // Overall progress is 25 plus this file's share of 75 by integer division: with 2 files
        // and currentFileIndex 1 it is 25 + 75 / 2 = 62, and the trailing 0 is this file's own
        // progress.
        commander.notifyUpdateProgress(listener, new CSUpdateProcessBean((25 + commander.currentFileIndex * 75 / commander.totalFileCount), 100, "准备烧录", 2, new CSUpdateProcessMultiFileBean(commander.totalFileCount, commander.currentFileIndex + 1, 0)));
        if (commander.updateListener != null) {
            // Removing it stops the previous step's listener from receiving further device
            // replies.
            DraraLorManager.getInstance().removeListener(commander.updateListener);
        }

        File OtaFile = new File(device.getRealFilePath());
        com.realsil.sdk.core.RtkConfigure config = new com.realsil.sdk.core.RtkConfigure.Builder()
                .debugEnabled(true)
                .printLog(true)
                .logTag("OTA")
                //构造SDK全局配置参数config及SDK初始化
                .build();
        com.realsil.sdk.core.RtkCore.initialize(DraraLorBase.getInstance().appContext, config);
        com.realsil.sdk.dfu.RtkDfu.initialize(DraraLorBase.getInstance().appContext, true);

        commander.dfuAdapter = GattDfuAdapter.getInstance(DraraLorBase.getInstance().appContext);
        // subscribe() emits nothing itself; the stream ends only when the listener calls
        // onComplete or onError.
        commander.dfuAdapter.initialize(new DfuStatusListener(this,emitter));
    }
}
