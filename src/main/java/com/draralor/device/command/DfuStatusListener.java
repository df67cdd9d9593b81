/*
 * Turns the SDK's callbacks for one file into the stream's result. After initialisation, state 258
 * in onStateChanged connects to the device CSConnectDeviceManager reports, and 527 builds a
 * DfuConfig and starts the procedure; 4097 and 4098 fail the stream. onProgressChanged forwards
 * the SDK's per-file progress to the commander's listener, 258 in onProcessStateChanged emits the
 * final bean and completes, and onError fails the stream.
 */
package com.draralor.device.command;

import com.draralor.network.bean.CSOkHttpError;
import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.network.bean.CSUpdateProcessMultiFileBean;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.utils.CSLOG;
import com.draralor.utils.DfuHelperImpl;
import com.realsil.sdk.dfu.model.ConnectionParameters;
import com.realsil.sdk.dfu.model.DfuConfig;
import com.realsil.sdk.dfu.model.DfuProgressInfo;
import com.realsil.sdk.dfu.model.Throughput;

import io.reactivex.ObservableEmitter;

class DfuStatusListener extends com.realsil.sdk.dfu.utils.DfuAdapter.DfuHelperCallback {
    final DfuStartSubscriber startSubscriber;
    final ObservableEmitter emitter;

    DfuStatusListener(DfuStartSubscriber startSubscriber, ObservableEmitter emitter) {
        this.startSubscriber = startSubscriber;
        this.emitter = emitter;
    }

    @Override
    public void onError(int errorCode, int internalErrCode) {
        super.onError(errorCode, internalErrCode);

        String msg = DfuHelperImpl.parseError(DraraLorBase.getInstance().appContext, errorCode, internalErrCode);
        // The SDK error and internal codes are turned into a readable message, and the stream
        // fails with code 3112 whichever code arrived.
        emitter.onError(new CSOkHttpError(3112, msg));
    }

    @Override
    public void onProcessStateChanged(int currentState, Throughput throughput) {
        super.onProcessStateChanged(currentState, throughput);

        // States 514 and 521 and any other state are only logged; 258 alone changes the stream.
        if (currentState == 514) {
            CSLOG.d(DeviceCommander.TAG, "realtek PROGRESS_STARTED " + (throughput != null ? throughput.toString() : " null"));
        } else if (currentState == 521) {
            CSLOG.d(DeviceCommander.TAG, "realtek PROGRESS_START_DFU_PROCESS " + (throughput != null ? throughput.toString() : " null"));
        } else if (currentState == 258) {
            CSLOG.d(DeviceCommander.TAG, "realtek PROGRESS_IMAGE_ACTIVE_SUCCESS " + (throughput != null ? throughput.toString() : " null"));
            //发射完成
            emitter.onNext(new CSUpdateProcessBean(25 + 5, 100, "烧录Realtek完成_OK", 3, ""));
            emitter.onComplete();

        } else {
            //还有其他状态,暂时不关注其他状态
            CSLOG.d(DeviceCommander.TAG, "realtek other state=" + currentState + "    ==" + (throughput != null ? throughput.toString() : " null"));
        }
    }

    @Override
    public void onProgressChanged(DfuProgressInfo progressInfo) {
        super.onProgressChanged(progressInfo);
        // The stage figure is recomputed exactly as in DfuStartSubscriber, so only the last value,
        // the SDK's per-file progress, moves while one file is written.
        CSLOG.d(DeviceCommander.TAG, "realtek onProgressChanged " + (progressInfo != null ? progressInfo.toString() : " null"));
        //返回进度

        try {
            // progressInfo.getProgress() supplies the per-file figure. Exceptions, such as a null
            // progressInfo, are swallowed so a bad progress report never ends the upgrade.
            startSubscriber.commander.notifyUpdateProgress(startSubscriber.listener, new CSUpdateProcessBean((25 + (startSubscriber.commander.currentFileIndex * 75 / startSubscriber.commander.totalFileCount)), 100, "准备烧录", 2,
                    new CSUpdateProcessMultiFileBean(startSubscriber.commander.totalFileCount, startSubscriber.commander.currentFileIndex + 1, progressInfo.getProgress())));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStateChanged(int currentState) {
        super.onStateChanged(currentState);
        // The same state value 258 also reaches onProcessStateChanged(), which completes the stream; here it calls the
        // adapter with the connected device id.
        if (currentState == 258) {
            // The address is the connected device's id, and the adapter may retry the connection 3
            // times.
            com.realsil.sdk.dfu.utils.ConnectParams.Builder builder3 = new com.realsil.sdk.dfu.utils.ConnectParams.Builder()
                    .address(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId())
                    .reconnectTimes(3)
                    .batteryValueFormat(1);

            startSubscriber.commander.dfuAdapter.connectDevice(builder3.build());
        } else if (currentState == 527) {
            // The configuration targets the same device and the CSUpdateDevice's file path; the
            // numeric settings go to the SDK as they stand.
            DfuConfig config = new DfuConfig();
            config.setChannelType(0);
            config.setAddress(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId());
            config.setFilePath(startSubscriber.device.getRealFilePath());
            config.setOtaWorkMode(0);
            config.setAutomaticActiveEnabled(true);
            config.setLowBatteryThreshold(30);
            // Version checking is off while the IC and section-size checks below are on.
            config.setVersionCheckEnabled(false);
            config.setConnectionParameters(new ConnectionParameters.Builder()
                    .setMinInterval(6)
                    .setMaxInterval(17)
                    .setLatency(0)
                    .setTimeout(500)
                    .build());
            config.setIcCheckEnabled(true);
            config.setSectionSizeCheckEnabled(true);
            config.setFileSuffix("bin");

            // The procedure runs inside the SDK; progress and the end arrive later through
            // onProgressChanged and onProcessStateChanged.
            startSubscriber.commander.dfuAdapter.startOtaProcedure(config);
        } else if (currentState == 4097 || currentState == 4098) {
            // Either state ends the stream with code 3405 and the state number in the message.
            emitter.onError(new CSOkHttpError(3405, "realtek升级链接不到设备【" + currentState + "】"));
        }
    }

}
