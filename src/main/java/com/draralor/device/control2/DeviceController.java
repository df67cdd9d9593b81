package com.draralor.device.control2;

import android.text.TextUtils;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetVersionCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFLowPowerCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.update.ZFSendFileStateCmd;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFVersionResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.sdk.listener.CSUpdateListener;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSPreferenceSettingUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class DeviceController {


    class UpdateCompletionSubscriber implements ObservableOnSubscribe<CSMeasureResponse> {
        private final UpdateCompletionMapper mapper;
        private final CSUpdateProcessBean bean;

        public UpdateCompletionSubscriber(UpdateCompletionMapper mapper,CSUpdateProcessBean bean) {
            this.mapper = mapper;
            this.bean = bean;
        }

        @Override
        public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
            CSLOG.d(TAG, "检测是否升级完成  bean.getState()=" + bean.getState() +
                    "    mFileSendNum=" + mapper.controller.currentFileIndex + "   mFileSendNum=" + mapper.controller.currentFileIndex);
            // Only a state of -1 or 3 counts the current file as sent; any other state leaves the
            // index unchanged and just rechecks completion.
            if(bean.getState()==-1||bean.getState()==3){
                // Progress is currentFileIndex*75/totalFileCount+25 in integer division. With 4
                // files, after the second one it is 2*75/4+25 = 37+25 = 62, and after the last one
                // it is 100. A totalFileCount of 0 throws ArithmeticException here.
                mapper.controller.currentFileIndex++;
                // 文件进度映射到 25~100
                mapper.controller.notifyUpdateProgress(mapper.listener,new CSUpdateProcessBean(mapper.controller.currentFileIndex*75/mapper.controller.totalFileCount+25,100,"准备烧录",2,null));
            }

            // The >= check means the final state command goes out only once every file is counted.
            // Before that, the inner observable stays open without emitting.
            if (mapper.controller.currentFileIndex >= mapper.controller.totalFileCount) {
                CSLOG.d(TAG, "说明发送完成了");
                // The previous step's listener must be unregistered before the field is
                // overwritten. Otherwise it stays registered, can no longer be reached, and keeps
                // getting callbacks for a finished emitter.
                if (mapper.controller.updateFileListener != null) {
                    DraraLorManager.getInstance().removeListener(mapper.controller.updateFileListener);
                }
                CSLOG.d(TAG, "需要发送的文件数目" + mapper.controller.totalFileCount);
                mapper.controller.updateFileListener = new UpdateCompletionListener(this, emitter);
                // When no update is running, the step completes without emitting, so nothing
                // reaches the next stage of the chain.
                if (mapper.controller.isUpdating) {
                    DraraLorManager.getInstance().addListener(mapper.controller.updateFileListener);
                    DraraLorManager.getInstance().sendCmd(new ZFSendFileStateCmd(1, mapper.controller.totalFileCount), 3000);
                } else {
                    emitter.onComplete();
                }
            }
        }
    }

    private class UpdateCompletionListener implements CSCmdListener {
        private final UpdateCompletionSubscriber subscriber;
        private final ObservableEmitter emitter;

        public UpdateCompletionListener(UpdateCompletionSubscriber subscriber, ObservableEmitter emitter) {
            this.subscriber = subscriber;
            this.emitter = emitter;
        }

        @Override
        public void onError(int commandType, int errorCode, String msg) {
            // A failure of either 118 or 225 ends the step with an error. Only a 225 success
            // finishes it, and a 118 success is ignored.
            if (118 == commandType || 225 == commandType) {
                emitter.onError(new CSOkHttpError(errorCode, msg));
            }
        }

        @Override
        public void onSuccess(int commandType, Object o) {
            if (225 == commandType) {
                emitter.onNext(new CSMeasureResponse());
                emitter.onComplete();
            }
        }
    }

    class UpdateCompletionMapper implements Function<CSUpdateProcessBean, ObservableSource<CSMeasureResponse>> {

        private final CSUpdateListener listener;


        private final DeviceController controller;

        UpdateCompletionMapper(DeviceController controller, CSUpdateListener listener) {
            this.controller = controller;
            this.listener = listener;
        }

        @Override

        public ObservableSource<CSMeasureResponse> apply(CSUpdateProcessBean processBean) throws Exception {
            // Each step reuses the shared updateFileListener field. The previous step's listener
            // is dropped here before the subscriber registers a new one.
            if (controller.updateFileListener != null) {
                DraraLorManager.getInstance().removeListener(controller.updateFileListener);
            }
            // Progress from the incoming bean is reported before the completion check runs.
            controller.notifyUpdateProgress(listener,processBean);

            return Observable.create(new UpdateCompletionSubscriber(this, processBean));
        }
    }

    class VersionFetchSubscriber implements ObservableOnSubscribe<Integer> {

        private final VersionFetchMapper mapper;


        VersionFetchSubscriber(VersionFetchMapper mapper) {
            this.mapper = mapper;
        }

        @Override
        public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
            CSLOG.d(TAG, "准备获取设备版本号");

            // The version fetch starts the progress bar at 2 of 100.
            mapper.controller.notifyUpdateProgress(mapper.listener, new CSUpdateProcessBean(2, 100, "准备获取设备版本号",0,null));
            mapper.controller.updateFileListener = new VersionFetchListener(this, emitter);
            // When not updating, this completes empty, and the version command is never sent.
            if (mapper.controller.isUpdating) {
                DraraLorManager.getInstance().addListener(mapper.controller.updateFileListener);
                DraraLorManager.getInstance().sendCmd(new ZFGetVersionCmd(), 3000);

            } else {
                emitter.onComplete();
            }
        }
    }

    private class VersionFetchListener implements CSCmdListener {
        private final VersionFetchSubscriber subscriber;
        private final ObservableEmitter emitter;

        VersionFetchListener(VersionFetchSubscriber subscriber, ObservableEmitter emitter) {
            this.subscriber = subscriber;
            this.emitter = emitter;
        }


        @Override
        public void onError(int commandType, int errorCode, String msg) {

            // If fetching the version fails but a version was stored earlier, the chain continues.
            // It emits the same 5 as a real success, so later steps cannot tell the two cases
            // apart.
            if (3 == commandType || 133 == commandType) {
                // 已有缓存的版本号时继续
                if(!TextUtils.isEmpty(CSPreferenceSettingUtils.getHardwareSoftVersion())){
                    emitter.onNext(5);
                    emitter.onComplete();
                }else {
                    emitter.onError(new CSOkHttpError(3115, msg+"("+errorCode+")"));
                }
            }
        }


        @Override
        public void onSuccess(int commandType, Object o) {

            if (133 == commandType) {
                // The instanceof check also rejects null, and anything else ends the step with
                // error 3115.
                if (o != null && o instanceof ZFVersionResponse) {
                    ZFVersionResponse response = (ZFVersionResponse) o;
                    // The version is written to both the connected device info and the
                    // preferences. The preference copy is what the error path above falls back on.
                    CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setVersion(response.getFormatVersion());
                    CSLOG.d(TAG, "获取版本号成功:" + response.toString());
                    CSPreferenceSettingUtils.putHardwareSoftVersion(response.getFormatVersion());
                    emitter.onNext(5);
                    emitter.onComplete();

                } else {
                    emitter.onError(new CSOkHttpError(3115, "获取不到设备版本号"));
                    CSLOG.d(TAG, "获取版本号失败");
                }
            }

        }

    }

    class VersionFetchMapper implements Function<Integer, ObservableSource<Integer>> {

        private final CSUpdateListener listener;

        private final DeviceController controller;

        VersionFetchMapper(DeviceController controller, CSUpdateListener listener) {
            this.controller = controller;
            this.listener = listener;
        }

        @Override

        public ObservableSource<Integer> apply(Integer integer) throws Exception {
            // This removes the listener left by the previous step, because the subscriber below
            // overwrites updateFileListener.
            if (controller.updateFileListener != null) {
                DraraLorManager.getInstance().removeListener(controller.updateFileListener);
            }


            return Observable.create(new VersionFetchSubscriber(this));
        }
    }

    class LowPowerExitSubscriber implements ObservableOnSubscribe<Integer> {

        /**
         * This counts resends of the low-power exit command for this subscription only.
         */
        private int retryCount;

        private final LowPowerExitMapper mapper;


        LowPowerExitSubscriber(LowPowerExitMapper mapper) {
            this.mapper = mapper;
            retryCount = 0;

        }

        @Override
        public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
            CSLOG.d(TAG, "退出低功耗2");

            // The mapper removes the previous sitTipsListener before this one is created, so only
            // one exit listener is registered at a time.
            mapper.controller.sitTipsListener = new LowPowerExitListener(this, emitter);
            DraraLorManager.getInstance().addListener(mapper.controller.sitTipsListener);

            DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 1000);

        }
    }

    private class LowPowerExitListener implements CSCmdListener {
        private final LowPowerExitSubscriber subscriber;
        private final ObservableEmitter emitter;

        LowPowerExitListener(LowPowerExitSubscriber subscriber, ObservableEmitter emitter) {
            this.subscriber = subscriber;
            this.emitter = emitter;
        }


        @Override
        public void onError(int commandType, int errorCode, String msg) {

            if (114 == commandType|| 226== commandType ) {
                // Error code 110 is handled like success and emits 6.
                if (errorCode == 110) {
                    emitter.onNext(6);
                    emitter.onComplete();
                } else {
                    // 最多重试 3 次
                    if (subscriber.retryCount < 3) {
                        // The first send uses 1000 as its timeout argument, and resends use 2000.
                        // With at most 3 resends, that makes 4 sends in total before the error is
                        // passed on.
                        subscriber.retryCount++;
                        try {
                            DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 2000);
                        } catch (CSNoInitException e) {
                            e.printStackTrace();
                        }
                    } else {
                        emitter.onError(new CSOkHttpError(errorCode, msg));
                    }
                }
            }
        }


        @Override
        public void onSuccess(int commandType, Object o) {
            if (114 == commandType || 226 == commandType) {
                emitter.onNext(6);
                emitter.onComplete();
            }
        }

    }


    class LowPowerExitMapper implements Function<Integer, ObservableSource<Integer>> {


        private final DeviceController controller;

        LowPowerExitMapper(DeviceController controller) {
            this.controller = controller;
        }

        @Override

        public ObservableSource<Integer> apply(Integer integer) throws Exception {
            if (controller.sitTipsListener != null) {
                DraraLorManager.getInstance().removeListener(controller.sitTipsListener);
            }

            // An upstream value of 7 skips the exit command and passes 7 on. Otherwise, a
            // successful exit emits 6.
            if (7 == integer) {

                CSLOG.d(TAG, "已经唤醒了");
                return Observable.just(7);
            } else {
                return Observable.create(new LowPowerExitSubscriber(this));
            }


        }
    }

    class VersionQuerySubscriber implements ObservableOnSubscribe<String> {
        private final VersionQueryMapper mapper;
        private int retryCount;

        VersionQuerySubscriber(VersionQueryMapper mapper) {
            this.mapper = mapper;
            retryCount = 0;
        }

        @Override
        public void subscribe(ObservableEmitter<String> emitter) throws Exception {
            CSLOG.d(TAG, "获取版本号  退出低功耗2");
                // This step stores its listener in getAlarmListener, the field that
                // VersionQueryMapper clears.
                mapper.controller.getAlarmListener = new VersionQueryListener(this, emitter);
                DraraLorManager.getInstance().addListener(mapper.controller.getAlarmListener);
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 1000);

        }
    }

    private class VersionQueryListener implements CSCmdListener {
        private final VersionQuerySubscriber subscriber;
        private final ObservableEmitter emitter;

        VersionQueryListener(VersionQuerySubscriber subscriber, ObservableEmitter emitter) {
            this.subscriber = subscriber;
            this.emitter = emitter;
        }


        @Override
        public void onError(int commandType, int errorCode, String msg) {

            if (114 == commandType|| 226== commandType ) {
                        // Since retryCount starts at 0, an error from 114 or 226 ends the step
                        // with "", just like success. A failed low-power exit therefore does not
                        // stop the chain.
                        if (subscriber.retryCount>=0){
                            emitter.onNext("");
                            emitter.onComplete();
                        }else {
                            subscriber.retryCount++;
                            try {
                                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 2000);
                            } catch (CSNoInitException e) {
                                e.printStackTrace();
                            }
                        }
            }
        }


        @Override
        public void onSuccess(int commandType, Object o) {
            if (226 == commandType || 114 == commandType) {
                emitter.onNext("");
                emitter.onComplete();
            }
        }

    }

    class VersionQueryMapper implements Function<String, ObservableSource<String>> {


        private final DeviceController controller;

        VersionQueryMapper(DeviceController controller) {
            this.controller = controller;
        }

        @Override

        public ObservableSource<String> apply(String o) throws Exception {
            // This removes the previous listener before the new subscriber replaces the field.
            if (controller.getAlarmListener != null) {
                DraraLorManager.getInstance().removeListener(controller.getAlarmListener);
            }

            return Observable.create(new VersionQuerySubscriber(this));
        }
    }


    /**
     * 工作状态获取订阅者
     */
    class WorkStateSubscriber implements ObservableOnSubscribe<CSDeviceInfo> {

        private final CSDeviceInfo deviceInfo;
        private final WorkStateStarter mapper;


        WorkStateSubscriber(WorkStateStarter mapper, CSDeviceInfo deviceInfo) {
            this.mapper = mapper;
            this.deviceInfo = deviceInfo;
        }

        @Override
        public void subscribe(ObservableEmitter<CSDeviceInfo> emitter) throws Exception {
            // Emits exactly one item and then completes.
            emitter.onNext(deviceInfo);
            emitter.onComplete();
        }
    }


    /**
     * 获取设备工作状态
     */
    class WorkStateStarter implements Function<CSDeviceInfo, ObservableSource<CSDeviceInfo>> {

        private final CSDeviceInfo deviceInfo;

        private final DeviceController controller;


        WorkStateStarter(DeviceController controller,
                         CSDeviceInfo deviceInfo) {
            this.controller = controller;
            this.deviceInfo = deviceInfo;
        }

        @Override
        public ObservableSource<CSDeviceInfo> apply(CSDeviceInfo deviceInfo) throws Exception {
            // This unregisters the connect listener before the work-state step. The value passed
            // in is forwarded unchanged, not the one given to the constructor.
            if (controller.connectListener != null) {
                DraraLorManager.getInstance().removeListener(controller.connectListener);
            }
            CSLOG.d(TAG, "开始获取工作状态");
            return Observable.create(new WorkStateSubscriber(this, deviceInfo));
        }
    }
}
