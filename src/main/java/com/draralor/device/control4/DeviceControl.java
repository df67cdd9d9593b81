/*
 * Runs the RxJava flatMap steps that query a device and push firmware files to it through
 * DraraLorManager commands, and holds the state those steps share. Each step's apply first removes
 * the listener left by the previous step. It then returns an Observable whose subscribe stores a
 * fresh CSCmdListener in syncTimeListener (work-state and version queries) or iapListener (upgrade
 * steps), registers it and sends a command, and that listener's callbacks later emit to the
 * Observable. The upgrade steps read and change isUpgrading, the file length in lastNotifyTime,
 * the byte offset in lastCheckTime, the block number in retryCount and the file counters
 * updateIndex and updateFileCount. Progress reaches the caller's CSUpdateListener on the Android
 * main thread through notifyProgress.
 */
package com.draralor.device.control4;

import android.text.TextUtils;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetVersionCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetWorkStateCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.update.TW1CpressIapFileDataCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.update.ZFR1CpressIapOverCmd;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFVersionResponse;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFWorkStateResponse;
import com.draralor.bean.protocol.zf1.bean.response.update.ZFIAPPackageDataResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.network.bean.CSUpdateDevice;
import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.network.bean.CSUpdateProcessMultiFileBean;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.sdk.listener.CSUpdateListener;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSPreferenceSettingUtils;
import com.draralor.utils.file.CSFileUtils;

import java.io.File;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

class DeviceControl {

    static final String TAG = "DeviceControl";

    /**
     * Listener of the current work-state or version query; replaced on each subscribe and removed
     * only by the next query step's apply, not when its own query ends.
     */
    CSCmdListener syncTimeListener;
    /**
     * Listener of the current upgrade step; removed by the next upgrade step's apply, and by
     * UpgradeCheckStep once every file has been counted.
     */
    CSCmdListener iapListener;
    /**
     * Read before each upgrade command is sent; when false, the upgrade steps complete without
     * emitting, and nothing in this class sets it.
     */
    boolean isUpgrading;
    /**
     * Holds the byte length of the file being sent, set in PackageReadSource.subscribe; a length
     * of 0 or less stops the send with code 3137.
     */
    long lastNotifyTime;
    /**
     * Byte offset of the next 240-byte block; reset to 0 for each file and advanced by 240 after
     * each block command.
     */
    long lastCheckTime;
    /**
     * 1-based number of the last block sent for the current file; the file is done once it equals
     * the block count.
     */
    int retryCount;
    /**
     * Files counted as finished, incremented only by UpgradeCheckStep and used in every overall
     * progress value.
     */
    int updateIndex;
    /**
     * Total files to send; it is the divisor of every progress formula, so it must be nonzero
     * before any progress is computed.
     */
    int updateFileCount;


    /**
     * Hops to the Android main thread through a one-item Observable, so the listener is always
     * called there. Passes the bean's data object when it is present, otherwise its state string.
     * A null listener is skipped.
     */
    void notifyProgress(CSUpdateListener listener, CSUpdateProcessBean updateProcessBean) {
        Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Integer>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Integer integer) {
                if (listener != null) {
                    if (updateProcessBean.getData() != null) {
                        listener.onUpdating(updateProcessBean.getProcessValue(), updateProcessBean.getState(), updateProcessBean.getData());
                    } else {
                        listener.onUpdating(updateProcessBean.getProcessValue(), updateProcessBean.getState(), updateProcessBean.getStateStr());
                    }
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * flatMap step that writes work state, battery and user id into the CSDeviceInfo given to the
     * constructor, then emits the CSDeviceInfo that apply received.
     */
    class WorkStateStep implements Function<CSDeviceInfo, ObservableSource<CSDeviceInfo>> {
        final CSDeviceInfo info;
        final DeviceControl control;
        WorkStateStep(DeviceControl control, CSDeviceInfo info) {
            this.control = control;
            this.info = info;
        }
        @Override
        public ObservableSource<CSDeviceInfo> apply(CSDeviceInfo info) throws Exception {
            // Removes the earlier query's listener from the shared field so it stops reacting to
            // responses meant for this query.
            if (control.syncTimeListener!=null){
                DraraLorManager.getInstance().removeListener(control.syncTimeListener);
            }
            CSLOG.d(TAG,"开始获取工作状态");
            return Observable.create(new DeviceControl.WorkStateStep.WorkStateSource(this,info));
        }
        class WorkStateSource implements ObservableOnSubscribe<CSDeviceInfo>{

            final CSDeviceInfo info;
            final WorkStateStep step;
            WorkStateSource(WorkStateStep step,CSDeviceInfo info){
                this.step = step;
                this.info = info;
            }

            @Override
            public void subscribe(ObservableEmitter<CSDeviceInfo> emitter) throws Exception {
                // The listener is stored and registered before the command goes out, so the reply
                // can reach it and the next step can remove it.
                step.control.syncTimeListener = new WorkStateListener(this,emitter);
                DraraLorManager.getInstance().addListener(step.control.syncTimeListener);
                DraraLorManager.getInstance().sendCmd(new ZFGetWorkStateCmd(), 3000L);
            }

            class WorkStateListener implements CSCmdListener{
                final WorkStateStep.WorkStateSource source;
                final ObservableEmitter emitter;

                /**
                 * Stays 0 until the single resend allowed after error 102 has been used.
                 */
                int retried = 0;

                WorkStateListener(WorkStateStep.WorkStateSource source, ObservableEmitter emitter){
                    this.source = source;
                    this.emitter = emitter;
                }
                @Override
                public void onSuccess(int cmdId, Object bean) {
                    // Only id 134 is handled; its bean is cast to ZFWorkStateResponse without a
                    // type check.
                    if (134 == cmdId) {
                        ZFWorkStateResponse workState = (ZFWorkStateResponse) bean;

                        source.step.info.setWorkState(workState.getWorkState());
                        source.step.info.setBattery(workState.getPowerValue());
                        source.step.info.setUserId(workState.getUserId() + "");
                        CSLOG.d(TAG,"获取工作状态成功  "+workState.toString());
                        // Nothing is emitted once the subscriber has disposed.
                        if (!emitter.isDisposed()){
                            CSLOG.d(TAG,"获取工作状态成功1");
                            emitter.onNext(source.info);
                            emitter.onComplete();
                        }
                    }

                }

                @Override
                public void onError(int cmdId, int errorCode, String msg) {

                    // Only errors reported with id 2 are handled; all other ids are ignored.
                    if (2 == cmdId) {
                        // one retry on error 102
                        if(errorCode==102&&retried<=0){

                            retried = 1;
                            try {
                                DraraLorManager.getInstance().sendCmd(new ZFGetWorkStateCmd(), 3000L);
                            } catch (CSNoInitException e) {
                                // If the resend throws, the exception is only printed and the
                                // emitter receives neither an item nor an error.
                                e.printStackTrace();
                            }

                        }else if(errorCode==110){
                            if (!emitter.isDisposed()){
                                emitter.onNext(source.info);
                                emitter.onComplete();
                            }
                        }else {
                            emitter.onError(new CSOkHttpError(errorCode, msg));
                        }
                    }
                }

            }
        }

    }


    /**
     * flatMap step that writes the formatted version into the constructor's CSDeviceInfo and emits
     * the info apply received. A response of the wrong type still lets the chain continue.
     */
    class VersionQueryStep implements Function<CSDeviceInfo, ObservableSource<CSDeviceInfo>> {
        final CSDeviceInfo info;
        final DeviceControl control;
        VersionQueryStep(DeviceControl control,CSDeviceInfo info) {
            this.control = control;
            this.info = info;
        }
        @Override
        public ObservableSource<CSDeviceInfo> apply(CSDeviceInfo info) throws Exception {
            // Removes whichever query listener is in syncTimeListener, usually the work-state
            // listener, before this query replaces it.
            if (control.syncTimeListener!=null){
                DraraLorManager.getInstance().removeListener(control.syncTimeListener);
            }
            CSLOG.d(TAG,"开始获取版本号");
            return Observable.create(new DeviceControl.VersionQueryStep.VersionQuerySource(this,info));
        }
        class VersionQuerySource implements ObservableOnSubscribe<CSDeviceInfo>{

            final CSDeviceInfo info;
            final VersionQueryStep step;
            VersionQuerySource(VersionQueryStep step,CSDeviceInfo info){
                this.step = step;
                this.info = info;
            }

            @Override
            public void subscribe(ObservableEmitter<CSDeviceInfo> emitter) throws Exception {
                step.control.syncTimeListener = new VersionQueryListener(this,emitter);
                DraraLorManager.getInstance().addListener(step.control.syncTimeListener);
                DraraLorManager.getInstance().sendCmd(new ZFGetVersionCmd(), 4000L);
            }

            class VersionQueryListener implements CSCmdListener{
                final VersionQuerySource source;
                final ObservableEmitter emitter;
                /**
                 * Counts the one allowed resend after error 102; it belongs to this listener and
                 * is distinct from the outer retryCount.
                 */
                int retryCount;

                VersionQueryListener(VersionQuerySource source,ObservableEmitter emitter){
                    this.source = source;
                    this.emitter = emitter;
                    retryCount=0;
                }
                @Override
                public void onSuccess(int cmdId, Object bean) {
                    // Any id-133 response emits and completes, even when the bean is not a
                    // ZFVersionResponse, in which case the version is left unset.
                    if (133 == cmdId) {
                        if (null != bean && bean instanceof ZFVersionResponse) {
                            ZFVersionResponse versionResponse = (ZFVersionResponse) bean;
                            source.step.info.setVersion(versionResponse.getFormatVersion());
                            CSLOG.d(TAG,"获取版本号成功:"+versionResponse.toString());
                        } else {
                            CSLOG.d(TAG,"获取版本号失败");
                        }
                        emitter.onNext(source.info);
                        emitter.onComplete();
                    }
                }

                @Override
                public void onError(int cmdId, int errorCode, String msg) {
                    // Trace for ids 3 and 133: the first 102 resends and sets retryCount to 1, a
                    // second 102 fails with CSOkHttpError(102, msg), and any other code fails at
                    // once.
                    if (3 == cmdId||133 == cmdId) {
                        if (errorCode==102){
                            if (retryCount<=0){
                                retryCount=1;
                                try {
                                    DraraLorManager.getInstance().sendCmd(new ZFGetVersionCmd(),4000L);
                                } catch (CSNoInitException e) {
                                    e.printStackTrace();
                                }
                            }else {
                                emitter.onError(new CSOkHttpError(errorCode, msg));
                            }
                        }else {
                            emitter.onError(new CSOkHttpError(errorCode, msg));
                        }
                    }
                }
            }
        }

    }


    /**
     * flatMap step run after each file's send result. It counts finished files, reports progress
     * and emits a CSMeasureResponse only after every file is counted.
     */
    class UpgradeCheckStep implements Function<CSUpdateProcessBean, ObservableSource<CSMeasureResponse>> {

        final CSUpdateListener mListener;
        final DeviceControl control;
        UpgradeCheckStep(DeviceControl control,CSUpdateListener mListener) {
            this.control = control;
            this.mListener = mListener;
        }

        @Override
        public ObservableSource<CSMeasureResponse> apply(CSUpdateProcessBean bean) throws Exception {
            // Detaches the send listener of the file that just finished.
            if (control.iapListener!=null){
                DraraLorManager.getInstance().removeListener(control.iapListener);
            }
            return Observable.create(new DeviceControl.UpgradeCheckStep.UpgradeCheckSource(this,bean));
        }

        class UpgradeCheckSource implements ObservableOnSubscribe<CSMeasureResponse>{
             final CSUpdateProcessBean bean;
            final UpgradeCheckStep step;
            UpgradeCheckSource(UpgradeCheckStep step,CSUpdateProcessBean bean){
                this.step = step;
                this.bean = bean;
            }
            @Override
            public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                CSLOG.d(TAG, "检测是否升级完成  bean.getState()=" + bean.getState() + "    mFileSendNum=" + step.control.updateIndex + "   mFileSendNum=" + step.control.updateIndex);

                // States -1 and 3 count one more file as finished; PackageSendListener emits state
                // 3 when a file is done. Example with updateFileCount 4: after the second file,
                // updateIndex is 2 and progress is 25 + 2*75/4 = 62, using integer division.
                if (bean.getState() == -1 || bean.getState() == 3) {
                    int progress = 25 + ((++step.control.updateIndex) * 75 / step.control.updateFileCount);
                    step.control.notifyProgress(step.mListener, new CSUpdateProcessBean(progress, 100, "准备烧录", 2, null));
                }
                // While files remain, this Observable emits nothing and stays open.
                if (step.control.updateIndex >= step.control.updateFileCount) {
                    CSLOG.d(TAG, "说明发送完成了");
                    if (step.control.iapListener!=null){
                        DraraLorManager.getInstance().removeListener(step.control.iapListener);
                    }
                    CSLOG.d(TAG, "需要发送的文件数目" + step.control.updateFileCount);
                    emitter.onNext(new CSMeasureResponse());
                    emitter.onComplete();
                }
            }
        }
    }


    /**
     * flatMap step that sends one file in 240-byte blocks. Each block waits for the device's
     * acknowledgement before the next is sent, and the step emits a state-3 bean when the file is
     * done.
     */
    class PackageSendStep implements Function<CSUpdateProcessBean, ObservableSource<CSUpdateProcessBean>> {

        final CSUpdateListener mListener;
        final CSUpdateDevice mDevice;
        final DeviceControl control;

        PackageSendStep(DeviceControl control,CSUpdateDevice device, CSUpdateListener listener) {
            this.control = control;
            this.mDevice = device;
            this.mListener = listener;
        }

        @Override
        public ObservableSource<CSUpdateProcessBean> apply(CSUpdateProcessBean bean) throws Exception {
            if (control.iapListener!=null){
                DraraLorManager.getInstance().removeListener(control.iapListener);
            }
            CSLOG.d(TAG,"开始读取并发送算法文件");
            return Observable.create(new PackageSendStep.PackageReadSource(this));
        }

        class PackageReadSource implements ObservableOnSubscribe<CSUpdateProcessBean>{
            final PackageSendStep step;
            int sendCount;
            PackageReadSource(PackageSendStep step){
                this.step = step;
                sendCount = 0;
            }

            @Override
            public void subscribe(ObservableEmitter<CSUpdateProcessBean> emitter) throws Exception {

                CSLOG.d(TAG, "" + step.mDevice.getFilename()+"文件地址"+step.mDevice.getRealFilePath());
                File file = new File(step.mDevice.getRealFilePath());
                step.control.lastNotifyTime = file.length();
                // A missing file reports length 0, so a missing or empty file fails with 3137
                // before any listener is registered.
                if (step.control.lastNotifyTime <= 0) {
                    emitter.onError(new CSOkHttpError(3137, step.mDevice.getFilename() + "文件不存在"));
                    return;
                }
                step.control.iapListener = new PackageSendListener(this,emitter,file);

                // If the upgrade is no longer running, the Observable completes without emitting.
                if (step.control.isUpgrading) {
                    step.control.lastCheckTime = 0L;
                    // number of 240-byte packages, rounded up
                    long sendNum = step.control.lastNotifyTime / 240L;
                    // Example: a 1000-byte file gives 4 full blocks plus 40 bytes, so sendNum is
                    // 5.
                    if (0 != step.control.lastNotifyTime % 240L) {
                        sendNum++;
                    }

                    // Registered before any command so the acknowledgement of block 1 is caught.
                    // The command below gets a timeout of 1000 ms per block, which is 5000 ms in
                    // the 5-block example.
                    DraraLorManager.getInstance().addListener(step.control.iapListener);
                    // 发送升级结束命令
                    DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFR1CpressIapOverCmd(), 1000L * sendNum);
                    // isUpgrading is checked again just before the first block is sent, so a
                    // cancel at this point stops the file with no block sent.
                    if (!step.control.isUpgrading) {
                        emitter.onComplete();
                        return;
                    }
                    // Block numbers start at 1; block 1 is read from offset 0, and the offset then
                    // moves to 240 for block 2.
                    step.control.retryCount = 1;
                    // getRkBlockCrc takes the offset, the file and the block size 240. The first
                    // block waits 4000 ms and later blocks wait 3000 ms.
                    DraraLorManager.getInstance().sendCmd(new TW1CpressIapFileDataCmd(CSFileUtils.getRkBlockCrc(step.control.lastCheckTime, file, 240), step.control.retryCount), 4000L);
                    step.control.lastCheckTime += 240L;
                } else {
                    emitter.onComplete();
                }
            }

            /**
             * Drives the send loop: each id-225 acknowledgement either sends the next block,
             * finishes the file or fails it.
             */
            class PackageSendListener implements CSCmdListener {

                final PackageReadSource source;
                final ObservableEmitter emitter;
                final File file;
                /**
                 * Next per-file percentage to report, starting at 1.
                 */
                int progressIndex = 1;

                PackageSendListener(PackageReadSource source,ObservableEmitter emitter,File file){
                    this.source = source;
                    this.emitter = emitter;
                    this.file = file;
                }
                @Override
                public void onSuccess(int cmdId, Object bean) {
                    if (225 == cmdId) {
                        ZFIAPPackageDataResponse sendCallback = (ZFIAPPackageDataResponse) bean;
                        // Result 0 continues the loop, 4 ends the file at once with a state-3
                        // bean, and any other value fails with code 3503.
                        switch (sendCallback.getResult()) {
                            default:
                                CSLOG.d(TAG, "已经收到" + source.step.mDevice.getFilename() +
                                        "收到文件错误信息" + sendCallback.getResult());
                                emitter.onError(new CSOkHttpError(3503, "收到文件错误信息" + sendCallback.getResult()));
                                break;
                            case 0:
                                CSLOG.d(TAG, "已经收到" + source.step.mDevice.getFilename() +
                                        "文件文件的第" + sendCallback.getNeedSendPackageIndex() + "包" + "   mFileLength=" + source.step.control.lastNotifyTime + "mCurrentFileOffset=" + source.step.control.lastCheckTime);
                                long sendNum = source.step.control.lastNotifyTime / 240L;
                                if (0 != source.step.control.lastNotifyTime % 240L) {
                                    sendNum++;
                                }

                                // Reports at most one percentage step per acknowledgement. Example
                                // with 500 blocks: step 1 is reported once block 5 is acknowledged
                                // (500*1/100), and step 2 once block 10 is. The overall value
                                // stays 25 + updateIndex*75/updateFileCount during a file, and the
                                // per-file percentage travels in the CSUpdateProcessMultiFileBean.
                                if (source.step.control.retryCount >= sendNum * progressIndex / 100) {
                                    int progressNumbers = 25 + ((source.step.control.updateIndex) * 75 / source.step.control.updateFileCount);
                                    source.step.control.notifyProgress(source.step.mListener, new CSUpdateProcessBean(progressNumbers, 100, "准备烧录", 2,new CSUpdateProcessMultiFileBean(source.step.control.updateFileCount, source.step.control.updateIndex+1, progressIndex)));
                                    progressIndex++;
                                }

                                // After the last block, retryCount equals sendNum, so 5 + 1 > 5
                                // ends the 5-block example; the state-3 bean makes
                                // UpgradeCheckStep count the file.
                                if ((source.step.control.retryCount + 1) > sendNum) {
                                    emitter.onNext(new CSUpdateProcessBean(30, 100,"准备烧录2", 3,""));
                                    emitter.onComplete();
                                } else {
                                    if (!source.step.control.isUpgrading) {
                                        emitter.onComplete();
                                    }else {
                                        // Block number and offset advance together, so block n is
                                        // always read from offset (n-1)*240.
                                        source.step.control.retryCount++;
                                        try {
                                            DraraLorManager.getInstance().sendCmd(new TW1CpressIapFileDataCmd(CSFileUtils.getRkBlockCrc(source.step.control.lastCheckTime, file, 240), source.step.control.retryCount),3000L);
                                        } catch (CSNoInitException e) {
                                            e.printStackTrace();
                                        }
                                        source.step.control.lastCheckTime += 240L;
                                    }
                                }
                                break;
                            case 4:
                                CSLOG.d(TAG, "已经收到" + source.step.mDevice.getFilename() + "成功");
                                emitter.onNext(new CSUpdateProcessBean(30, 100, "准备烧录2", 3, ""));
                                emitter.onComplete();
                                break;
                        }
                    }

                }

                @Override
                public void onError(int cmdId, int errorCode, String msg) {

                    // Errors with id 225 or 113 fail the file; other ids are ignored.
                    if (225 == cmdId || 113 == cmdId) {
                        emitter.onError(new CSOkHttpError(errorCode, msg));
                    }

                }
            }
        }
    }



    /**
     * First upgrade step: reports 2% progress, reads the device version into the connected device
     * info and into stored preferences, and emits 5 so the chain continues.
     */
    class DeviceVersionStep implements Function<Integer, ObservableSource<Integer>> {
        final CSUpdateListener mListener;
        final  DeviceControl control;
        DeviceVersionStep(DeviceControl control,CSUpdateListener mListener) {
            this.control = control;
            this.mListener = mListener;
        }
        @Override
        public ObservableSource<Integer> apply(Integer s) throws Exception {
            if (control.iapListener!=null){
                DraraLorManager.getInstance().removeListener(control.iapListener);
            }
            return Observable.create(new DeviceVersionSource(this));
        }

        class DeviceVersionSource implements ObservableOnSubscribe<Integer>{
            final DeviceVersionStep step;

            DeviceVersionSource(DeviceVersionStep step){
                this.step = step;
            }

            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                CSLOG.d(TAG, "准备获取设备版本号");
                step.control.notifyProgress(step.mListener, new CSUpdateProcessBean(2, 100, "准备获取设备版本号", 0, null));
                // Assigned before the isUpgrading check, so iapListener is replaced even when the
                // step completes at once without registering it.
                step.control.iapListener = new DeviceVersionListener(this,emitter);

                if (step.control.isUpgrading) {
                    DraraLorManager.getInstance().addListener(step.control.iapListener);
                    DraraLorManager.getInstance().sendCmd(new ZFGetVersionCmd(), 3000L);
                }else {
                    emitter.onComplete();
                }
            }

            class DeviceVersionListener implements CSCmdListener{
                final DeviceVersionSource source;
                final ObservableEmitter emitter;

                DeviceVersionListener(DeviceVersionSource source,ObservableEmitter emitter){
                    this.source = source;
                    this.emitter = emitter;
                }
                @Override
                public void onSuccess(int cmdId, Object bean) {
                    if (133 == cmdId) {
                        if (null != bean && bean instanceof ZFVersionResponse) {
                            ZFVersionResponse versionResponse = (ZFVersionResponse) bean;
                            // The version is stored as well as set, which is what lets onError
                            // fall back to it later.
                            CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setVersion(versionResponse.getFormatVersion());
                            CSLOG.d(TAG,"获取版本号成功:"+versionResponse.toString());
                            CSPreferenceSettingUtils.putHardwareSoftVersion(versionResponse.getFormatVersion());
                            emitter.onNext(5);
                            emitter.onComplete();
                        } else {
                            // An id-133 response that is not a ZFVersionResponse fails with 3115.
                            emitter.onError(new CSOkHttpError(3115,"获取不到设备版本号"));
                            CSLOG.d(TAG,"获取版本号失败");
                        }
                    }
                }

                @Override
                public void onError(int cmdId, int errorCode, String msg) {
                    // For ids 3 and 133, any earlier stored version lets the chain continue with
                    // 5. Without one, the step fails with 3115 and the message followed by the
                    // error code in parentheses.
                    if ( 3 == cmdId||133 == cmdId) {
                        // fall back to a version stored earlier
                        if (!TextUtils.isEmpty(CSPreferenceSettingUtils.getHardwareSoftVersion())){
                            emitter.onNext(5);
                            emitter.onComplete();
                        }else {
                            emitter.onError(new CSOkHttpError(3115,msg+"("+errorCode+")"));
                        }
                    }
                }
            }
        }



    }
}
