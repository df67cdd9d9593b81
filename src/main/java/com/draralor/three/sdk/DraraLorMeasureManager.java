/*
 * Picks the MeasureOperator singleton that handles a device, keyed on a CSDeviceInfo source code.
 * Several device codes share the MeasureController instance, and for them the mode is written onto
 * that shared instance before it is returned. The mode in effect later is therefore that of the
 * last lookup. TemperatureSyncManager is configured the same way. Codes that match no case yield
 * null, so callers must check the result.
 */
package com.draralor.three.sdk;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.measure.MeasureOperator;
import com.draralor.measure.calibrate.MeasureController;
import com.draralor.measure.calibrate2.MeasureCalibrator;
import com.draralor.heartrate.MeasureManager;
import com.draralor.temp.sync.TemperatureSyncManager;

public class DraraLorMeasureManager {
    /**
     * statusCode is compared against the CSDeviceInfo.DEVICE_SOURCE_* constants; each matching
     * case returns the getInstance result of one handler class.
     */
    public static MeasureOperator getMeasureHelper(int statusCode) {
        switch (statusCode) {
            case CSDeviceInfo.DEVICE_SOURCE_R1:
                return MeasureManager.getInstance();

            case CSDeviceInfo.DEVICE_SOURCE_R1MC:
            case CSDeviceInfo.DEVICE_SOURCE_R1MC_ECG:
            case CSDeviceInfo.DEVICE_SOURCE_TW1:
            case CSDeviceInfo.DEVICE_SOURCE_MANNIU1:
            case CSDeviceInfo.DEVICE_SOURCE_HAIER1:
            case CSDeviceInfo.DEVICE_SOURCE_LIANDAI:
            case CSDeviceInfo.DEVICE_SOURCE_LIANDAI_PHONE:
            case CSDeviceInfo.DEVICE_SOURCE_JIAHE_PHONE_STICKER_LOCAL:
            case CSDeviceInfo.DEVICE_SOURCE_ZHONGZHI:
            case CSDeviceInfo.DEVICE_SOURCE_LIANREN_TAG:
            case CSDeviceInfo.DEVICE_SOURCE_SUANHUA_TAG:
            case CSDeviceInfo.DEVICE_SOURCE_VITA_RING:
            case CSDeviceInfo.DEVICE_SOURCE_VITA_H2:
            case CSDeviceInfo.DEVICE_SOURCE_XWD_RING:
            case CSDeviceInfo.DEVICE_SOURCE_VITA_H1:
            case CSDeviceInfo.DEVICE_SOURCE_LIANDAI_RING:
            case CSDeviceInfo.DEVICE_SOURCE_LAIKANG_RING:
            case CSDeviceInfo.DEVICE_SOURCE_TONY_RING:
            case CSDeviceInfo.DEVICE_SOURCE_BLUEX:
                // Mode 1 for this group. Because the instance is shared, a later lookup for
                // DEVICE_SOURCE_KANGHENG_CLAMP switches it to mode 2 for every holder of the
                // reference.
                MeasureController.getInstance().setMode(1);
                return MeasureController.getInstance();

            case CSDeviceInfo.DEVICE_SOURCE_KANGHENG_CLAMP:
                MeasureController.getInstance().setMode(2);
                return MeasureController.getInstance();

            case CSDeviceInfo.DEVICE_SOURCE_G28:
            case CSDeviceInfo.DEVICE_SOURCE_G28W:
            case CSDeviceInfo.DEVICE_SOURCE_FD182_WATCH:
            case CSDeviceInfo.DEVICE_SOURCE_JIAHE_WATCH:
            case CSDeviceInfo.DEVICE_SOURCE_ZHS:
            case CSDeviceInfo.DEVICE_SOURCE_YUNHUI_WATCH:
            case CSDeviceInfo.DEVICE_SOURCE_VITA_WATCH:
            case CSDeviceInfo.DEVICE_SOURCE_XIANGMINGDA:
            case CSDeviceInfo.DEVICE_SOURCE_UTE_ECG_TEMP_WATCH:
            case CSDeviceInfo.DEVICE_SOURCE_LAIKANG_WATCH:
                return MeasureCalibrator.getInstance();

            case CSDeviceInfo.DEVICE_SOURCE_GUOCHUANG_REMOTE_CONTROL:
            case CSDeviceInfo.DEVICE_SOURCE_JIAHE_PHONE_STICKER:
                // Fully qualified because a different MeasureManager class is imported for
                // DEVICE_SOURCE_R1.
                return com.draralor.measure.server.MeasureManager.getInstance();

            case CSDeviceInfo.DEVICE_SOURCE_KANGHENG_TW:
                // Sync mode is set on the shared instance before it is returned, as with
                // MeasureController, so the last lookup decides it.
                TemperatureSyncManager.getInstance().setSyncMode(2);
                return TemperatureSyncManager.getInstance();

        }

        // Reached for any code not listed above.
        return null;
    }

}
