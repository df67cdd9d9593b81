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

/**
 * Turns the Realtek DFU callbacks into the upgrade stream's items, errors and completion.
 */
class DfuStatusListener extends com.realsil.sdk.dfu.utils.c_2.b_2 {
    final DfuStartSubscriber startSubscriber;
    final ObservableEmitter emitter;

    DfuStatusListener(DfuStartSubscriber startSubscriber, ObservableEmitter emitter) {
        this.startSubscriber = startSubscriber;
        this.emitter = emitter;
    }

    @Override
    public void a(int errorCode, int internalErrCode) {
        super.a(errorCode, internalErrCode);

        // Any SDK error ends the stream with code 3112 and a readable message.
        String msg = DfuHelperImpl.parseError(DraraLorBase.getInstance().appContext, errorCode, internalErrCode);
        emitter.onError(new CSOkHttpError(3112, msg));
    }

    @Override
    public void b(int currentState, Throughput throughput) {
        super.b(currentState, throughput);

        // Only state 258 finishes the stream; every other state is only logged.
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
    public void c(DfuProgressInfo progressInfo) {
        super.c(progressInfo);
        CSLOG.d(DeviceCommander.TAG, "realtek onProgressChanged " + (progressInfo != null ? progressInfo.toString() : " null"));
        //返回进度

        try {
            // progressInfo.v() supplies the per-file figure. Exceptions, such as a null
            // progressInfo, are swallowed so a bad progress report never ends the upgrade.
            startSubscriber.commander.notifyUpdateProgress(startSubscriber.listener, new CSUpdateProcessBean((25 + (startSubscriber.commander.currentFileIndex * 75 / startSubscriber.commander.totalFileCount)), 100, "准备烧录", 2,
                    new CSUpdateProcessMultiFileBean(startSubscriber.commander.totalFileCount, startSubscriber.commander.currentFileIndex + 1, progressInfo.v())));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void d(int currentState) {
        super.d(currentState);
        // The same state value 258 also reaches b(), which completes the stream; here it calls the
        // adapter with the connected device id.
        if (currentState == 258) {
            com.realsil.sdk.dfu.utils.b_2.b_3 builder3 = new com.realsil.sdk.dfu.utils.b_2.b_3()
                    .a(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId())
                    .d(3)
                    .b(1);

            startSubscriber.commander.dfuAdapter.e(builder3.c());
        } else if (currentState == 527) {
            // State 527 starts the transfer with the image at the device's real file path and the
            // connected device id.
            DfuConfig config = new DfuConfig();
            config.f0(0);
            config.d0(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId());
            config.h0(startSubscriber.device.getRealFilePath());
            config.l0(0);
            config.e0(true);
            config.k0(30);
            config.o0(false);
            config.g0(new ConnectionParameters.b_2()
                    .d(6)
                    .c(17)
                    .b(0)
                    .e(500)
                    .a());
            config.j0(true);
            config.n0(true);
            config.i0("bin");

            startSubscriber.commander.dfuAdapter.C(config);
        } else if (currentState == 4097 || currentState == 4098) {
            emitter.onError(new CSOkHttpError(3405, "realtek升级链接不到设备【" + currentState + "】"));
        }
    }

}
