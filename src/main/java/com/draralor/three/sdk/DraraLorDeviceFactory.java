package com.draralor.three.sdk;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.device.command.DeviceCommander;
import com.draralor.device.command.ModelAWorkStateFetcher;
import com.draralor.device.command.ModelBWorkStateFetcher;
import com.draralor.device.control3.DeviceControlManager;
import com.draralor.device.control4.ConnectedDevice;
import com.draralor.device.control4.DeviceCommandController;
import com.draralor.device.control4.DeviceProfileA;
import com.draralor.device.control4.DeviceProfileB;
import com.draralor.device.control4.DeviceProfileC;
import com.draralor.device.control4.ProtocolDeviceManager;
import com.draralor.device.session.DeviceSession;
import com.draralor.device.setting.DeviceSettingController;
import com.draralor.device.setting.DeviceSettingManager;
import com.draralor.device.setting.Protocol450;
import com.draralor.device.setting.Protocol454;
import com.draralor.device.setting.Protocol463;
import com.draralor.device.setting.Protocol464;
import com.draralor.device.setting.Protocol467;
import com.draralor.device.setting.Protocol486;
import com.draralor.g.buffer.BufferConfig;
import com.draralor.g.slot.SlotConfig;
import com.draralor.g.threshold.ThresholdConfig;
import com.draralor.measure.DeviceOperator;

/**
 * 按设备型号获取设备操作类
 */

public class DraraLorDeviceFactory {

    /**
     * Returns the shared protocol singleton for a model number, or null for any unlisted model, so
     * callers must check. Several numbers share one operator: 421, 422 and 426 use Protocol421;
     * 451 and 452 use Protocol451; 10000 and 10001 use Protocol10000. 444 shares the 421 operator
     * (control2.DeviceController), which asks for firmware as dnum 9 for 444 and 6 for the
     * others. The package a protocol sits in does not decide the mapping. Protocol481 through
     * Protocol492 come from the series465 package, yet each has its own case and is not served by
     * Protocol465. Adding a model means adding a case here. Without one, every lookup for that
     * number yields null.
     * <p>
     * The ProtocolNNN operators live in this tree under other names, each with its own numbered
     * singleton getter; a subclass's plain getInstance() would return its base class's singleton,
     * so every case calls the getter of its own class. 436, 437, 451/452, 459 and 668 carry no
     * model constant in their classes: they are joined to the firmware-update family
     * (device.update.DeviceController and its subclasses) by firmware device number (dnum)
     * order, 668 = 5, 436 = 7, 437 = 8, 451 = 10, 459 = 12, between 416 = 4, 421 = 6, 444 = 9 and
     * 469 = 11. 488 has no class of its own and shares the 485 operator (the device screens treat
     * 485 and 488 alike).
     */
    public static DeviceOperator getDeviceHelper(int modelNo) {
        DeviceOperator deviceOperator;
        switch (modelNo) {
            case CSDeviceInfo.DEVICE_SOURCE_R1MC:
            case CSDeviceInfo.DEVICE_SOURCE_R1MC_ECG:
            case CSDeviceInfo.DEVICE_SOURCE_TW1:
                deviceOperator = com.draralor.device.control2.DeviceController.getInstance();
                break;
            case CSDeviceInfo.DEVICE_SOURCE_UTE_ACTIVE:
            case CSDeviceInfo.DEVICE_SOURCE_UTE_UPDATE_CS:
                deviceOperator = com.draralor.device.setting.DeviceController.getInstance();
                break;
            case CSDeviceInfo.DEVICE_SOURCE_R1:
                deviceOperator = com.draralor.device.control.DeviceOperatorImpl.getInstance();
                break;
            case CSDeviceInfo.DEVICE_SOURCE_LIANDAI:
                deviceOperator = com.draralor.device.control2.DeviceController.getInstance();
                break;
            case CSDeviceInfo.DEVICE_SOURCE_JIAHE_PHONE_STICKER:
                deviceOperator = com.draralor.device.connector.DeviceConnector.getInstance();
                break;
            case CSDeviceInfo.DEVICE_SOURCE_ZHONGZHI:
                deviceOperator = com.draralor.device.control3.ZhongzhiDeviceManager.getInstance469();
                break;
            case CSDeviceInfo.DEVICE_SOURCE_UTE_ECG_TEMP_WATCH:
                deviceOperator = DeviceSettingManager.getInstance();
                break;
            case CSDeviceInfo.DEVICE_SOURCE_LIANREN_TAG:
                deviceOperator = ModelAWorkStateFetcher.getInstance();
                break;
            case CSDeviceInfo.DEVICE_SOURCE_SUANHUA_TAG:
                deviceOperator = ModelBWorkStateFetcher.getInstance();
                break;
            case CSDeviceInfo.DEVICE_SOURCE_VITA_RING:
                deviceOperator = DeviceCommandController.getInstance();
                break;
            case CSDeviceInfo.DEVICE_SOURCE_TONY_RING:
                deviceOperator = DeviceProfileC.getInstance18();
                break;
            case CSDeviceInfo.DEVICE_SOURCE_BLUEX:
                deviceOperator = com.draralor.device.update.DeviceController.getInstance();
                break;
            case CSDeviceInfo.DEVICE_SOURCE_KANGHENG_TW:
                deviceOperator = com.draralor.device.connect.DeviceConnector.getInstance();
                break;
            case CSDeviceInfo.DEVICE_SOURCE_G28:
                deviceOperator = DeviceSettingController.getInstance();
                break;
            case CSDeviceInfo.DEVICE_SOURCE_MANNIU1:
                deviceOperator = ThresholdConfig.getInstance();
                break;
            case CSDeviceInfo.DEVICE_SOURCE_HAIER1:
                deviceOperator = DeviceSession.getInstance();
                break;
            case CSDeviceInfo.DEVICE_SOURCE_G28W:
                deviceOperator = Protocol450.getInstance12();
                break;
            case CSDeviceInfo.DEVICE_SOURCE_FLY:
            case CSDeviceInfo.DEVICE_SOURCE_LIANDAI_PHONE:
                deviceOperator = SlotConfig.getInstance();
                break;
            case CSDeviceInfo.DEVICE_SOURCE_FD182_WATCH:
                deviceOperator = BufferConfig.getInstance();
                break;
            case CSDeviceInfo.DEVICE_SOURCE_JIAHE_WATCH:
                deviceOperator = Protocol454.getInstance10();
                break;
            case CSDeviceInfo.DEVICE_SOURCE_ZHS:
                deviceOperator = Protocol463.getInstance15();
                break;
            case CSDeviceInfo.DEVICE_SOURCE_YUNHUI_WATCH:
                deviceOperator = Protocol464.getInstance14();
                break;
            case CSDeviceInfo.DEVICE_SOURCE_VITA_WATCH:
                deviceOperator = ProtocolDeviceManager.getInstance19();
                break;
            case CSDeviceInfo.DEVICE_SOURCE_JIAHE_PHONE_STICKER_LOCAL:
                deviceOperator = DeviceCommander.getInstance();
                break;
            case CSDeviceInfo.DEVICE_SOURCE_XIANGMINGDA:
                deviceOperator = Protocol467.getInstance13();
                break;
            case CSDeviceInfo.DEVICE_SOURCE_KANGHENG_CLAMP:
                deviceOperator = com.draralor.device.connect.DeviceController.getInstance();
                break;
            case CSDeviceInfo.DEVICE_SOURCE_VITA_H2:
                deviceOperator = com.draralor.device.control4.DeviceOperatorImpl.getInstance();
                break;
            case CSDeviceInfo.DEVICE_SOURCE_LAIKANG_WATCH:
                deviceOperator = Protocol486.getInstance11();
                break;
            case CSDeviceInfo.DEVICE_SOURCE_XWD_RING:
                deviceOperator = ConnectedDevice.getInstance20();
                break;
            case CSDeviceInfo.DEVICE_SOURCE_VITA_H1:
                deviceOperator = com.draralor.device.control4.DeviceOperatorImpl.getInstance();
                break;
            case CSDeviceInfo.DEVICE_SOURCE_LIANDAI_RING:
                deviceOperator = DeviceProfileB.getInstance17();
                break;
            case CSDeviceInfo.DEVICE_SOURCE_LAIKANG_RING:
                deviceOperator = DeviceProfileA.getInstance16();
                break;
            default:
                deviceOperator = null;
        }
        return deviceOperator;
    }
}
