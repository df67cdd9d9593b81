package com.draralor.three.sdk;

import com.draralor.device.model416.Protocol416;
import com.draralor.device.model436.Protocol436;
import com.draralor.device.model437.Protocol437;
import com.draralor.device.model444.Protocol444;
import com.draralor.device.model453.Protocol453;
import com.draralor.device.model459.Protocol459;
import com.draralor.device.model469.Protocol469;
import com.draralor.device.model668.Protocol668;
import com.draralor.device.series421.Protocol421;
import com.draralor.device.series451.Protocol451;
import com.draralor.device.series465.Protocol465;
import com.draralor.device.series465.Protocol481;
import com.draralor.device.series465.Protocol485;
import com.draralor.device.series465.Protocol487;
import com.draralor.device.series465.Protocol488;
import com.draralor.device.series465.Protocol489;
import com.draralor.device.series465.Protocol490;
import com.draralor.device.series465.Protocol492;
import com.draralor.device.series466.Protocol466;
import com.draralor.device.series466.Protocol474;
import com.draralor.device.series466.Protocol476;
import com.draralor.device.series484.Protocol20000;
import com.draralor.device.series484.Protocol484;
import com.draralor.device.setting.Protocol10000;
import com.draralor.device.setting.Protocol435;
import com.draralor.device.setting.Protocol450;
import com.draralor.device.setting.Protocol454;
import com.draralor.device.setting.Protocol463;
import com.draralor.device.setting.Protocol464;
import com.draralor.device.setting.Protocol467;
import com.draralor.device.setting.Protocol471;
import com.draralor.device.setting.Protocol486;
import com.draralor.measure.DeviceOperator;

/**
 * 按设备型号获取设备操作类
 */

public class DraraLorDeviceFactory {

    /**
     * Returns the shared protocol singleton for a model number, or null for any unlisted model, so
     * callers must check. Several numbers share one operator: 421, 422 and 426 use Protocol421;
     * 451 and 452 use Protocol451; 10000 and 10001 use Protocol10000. The package a protocol sits
     * in does not decide the mapping. Protocol481 through Protocol492 come from the series465
     * package, yet each has its own case and is not served by Protocol465. Adding a model means
     * adding a case here. Without one, every lookup for that number yields null.
     */
    public static DeviceOperator getDeviceHelper(int modelNo) {
        DeviceOperator deviceOperator;
        switch (modelNo) {
            case 421:
            case 422:
            case 426:
                deviceOperator = Protocol421.getInstance();
                break;
            case 10000:
            case 10001:
                deviceOperator = Protocol10000.getInstance();
                break;
            case 416:
                deviceOperator = Protocol416.getInstance();
                break;
            case 444:
                deviceOperator = Protocol444.getInstance();
                break;
            case 459:
                deviceOperator = Protocol459.getInstance();
                break;
            case 469:
                deviceOperator = Protocol469.getInstance();
                break;
            case 471:
                deviceOperator = Protocol471.getInstance();
                break;
            case 474:
                deviceOperator = Protocol474.getInstance();
                break;
            case 476:
                deviceOperator = Protocol476.getInstance();
                break;
            case 481:
                deviceOperator = Protocol481.getInstance();
                break;
            case 492:
                deviceOperator = Protocol492.getInstance();
                break;
            case 668:
                deviceOperator = Protocol668.getInstance();
                break;
            case 20000:
                deviceOperator = Protocol20000.getInstance();
                break;
            case 435:
                deviceOperator = Protocol435.getInstance();
                break;
            case 436:
                deviceOperator = Protocol436.getInstance();
                break;
            case 437:
                deviceOperator = Protocol437.getInstance();
                break;
            case 450:
                deviceOperator = Protocol450.getInstance();
                break;
            case 451:
            case 452:
                deviceOperator = Protocol451.getInstance();
                break;
            case 453:
                deviceOperator = Protocol453.getInstance();
                break;
            case 454:
                deviceOperator = Protocol454.getInstance();
                break;
            case 463:
                deviceOperator = Protocol463.getInstance();
                break;
            case 464:
                deviceOperator = Protocol464.getInstance();
                break;
            case 465:
                deviceOperator = Protocol465.getInstance();
                break;
            case 466:
                deviceOperator = Protocol466.getInstance();
                break;
            case 467:
                deviceOperator = Protocol467.getInstance();
                break;
            case 484:
                deviceOperator = Protocol484.getInstance();
                break;
            case 485:
                deviceOperator = Protocol485.getInstance();
                break;
            case 486:
                deviceOperator = Protocol486.getInstance();
                break;
            case 487:
                deviceOperator = Protocol487.getInstance();
                break;
            case 488:
                deviceOperator = Protocol488.getInstance();
                break;
            case 489:
                deviceOperator = Protocol489.getInstance();
                break;
            case 490:
                deviceOperator = Protocol490.getInstance();
                break;
            default:
                deviceOperator = null;
        }
        return deviceOperator;
    }
}
