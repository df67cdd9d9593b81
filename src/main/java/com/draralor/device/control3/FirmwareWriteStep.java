/*
 * Starts writing one firmware file to the device, block by block. It reports progress, drops the
 * previous update listener and checks the package. It then stores the file length in
 * manager.lastWeatherTime. While the upgrade is active, it resets the shared offset and block
 * index, registers an XmodemListener and sends block 0; that listener sends each later block as
 * acknowledgements arrive. Length, offset and index live on DeviceControlManager, so this step and
 * XmodemListener must use the same manager.
 */
package com.draralor.device.control3;

import com.draralor.bean.protocol.zf1.bean.cmd.update.ZFR1XmodemFileDataCmd;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.network.bean.CSUpdateDevice;
import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.network.bean.CSUpdateProcessMultiFileBean;
import com.draralor.sdk.listener.CSUpdateListener;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSHex;
import com.draralor.utils.CSLOG;
import com.draralor.utils.file.CSFileUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;

class FirmwareWriteStep
        implements ObservableOnSubscribe<CSUpdateProcessBean> {
    final DeviceControlManager manager;
    final CSUpdateListener     listener;
    /**
     * 升级包
     */
    final CSUpdateDevice       device;

    FirmwareWriteStep(DeviceControlManager manager, CSUpdateListener listener, CSUpdateDevice device) {
        this.manager = manager;
        this.listener = listener;
        this.device = device;
    }

    @Override
    public void subscribe(ObservableEmitter<CSUpdateProcessBean> emitter) throws Exception {

        // All files share the 25 to 100 range: with updateFileTotal 4 and updateProgressIndex 1,
        // 1*75/4 is 18 in integer math, giving 43. updateFileTotal must be non-zero because it is
        // the divisor.
        manager.notifyUpdateProgress(listener, new CSUpdateProcessBean(manager.updateProgressIndex * 75 / manager.updateFileTotal + 25, 100, "准备烧录", 2, new CSUpdateProcessMultiFileBean(manager.updateFileTotal, manager.updateProgressIndex + 1, 0)));

        if (null != manager.updateListener) {
            DraraLorManager.getInstance().removeListener(manager.updateListener);
        }
        File file = new File(device.getRealFilePath());

        // Fails with 3137 when the package hash does not parse as hex, or the file is missing or
        // empty.
        if (null == CSHex.hexStringToBytes(device.getFilehash()) || !file.exists() || file.length() <= 0) {
            emitter.onError(new CSOkHttpError(3137, "文件不存在" + device.getFilename()));
            return;
        }

        manager.lastWeatherTime = file.length();
        if (manager.lastWeatherTime <= 0) {
            emitter.onError(new CSOkHttpError(3137, device.getFilename() + "文件长度为0"));
            return;
        }
        CSLOG.d(DeviceControlManager.LOG_TAG, "开始读取文件并发送" + device.getFilename() + "   字节数目：" + manager.lastWeatherTime);
        // The new listener replaces the stored reference even when the upgrade has already been
        // stopped.
        manager.updateListener = new XmodemListener(this, emitter, file);
        if (manager.isUpgrading) {
            manager.lastSyncTime = 0;
            manager.syncRetryCount = 0;
            long count = manager.lastWeatherTime / 243;
            long mod = manager.lastWeatherTime % 243;
            if (0 < (mod)) {
                count++;
            }

            DraraLorManager.getInstance().addListener(manager.updateListener);
            if (manager.isUpgrading) {
                DraraLorManager.getInstance().sendCmd(new ZFR1XmodemFileDataCmd(CSFileUtils.getBlock(manager.lastSyncTime, file, ZFR1XmodemFileDataCmd.MAX_FILE_DATA_LENGTH), manager.syncRetryCount), 4000L);
                // After a send, lastSyncTime points one block past the block just sent;
                // XmodemListener relies on this when it resends the previous block.
                manager.lastSyncTime = manager.lastSyncTime + ZFR1XmodemFileDataCmd.MAX_FILE_DATA_LENGTH;
            } else {
                //停止更新
                emitter.onComplete();
            }
        } else {
            //主动停止升级
            emitter.onComplete();
        }
    }
}
