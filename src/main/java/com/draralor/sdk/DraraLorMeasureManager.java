/*
 * Maps a device type to its measurement helper through each helper class's static a() accessor.
 * Types 426, 444, 668, 421, 422, 436 and 437 share one helper, and 416 and 435 each have their
 * own. Types 410, 412, 414 and any unlisted type return null. DraraLorDeviceFactory splits those
 * seven shared types between two helpers instead.
 */
package com.draralor.sdk;

import com.draralor.b.c_2;
import com.draralor.j.b.c.a_2;

public class DraraLorMeasureManager {

    /**
     * @return 获取体征测量助手对象
     */
    public static c_2 getMeasureHelper(int deviceType) {

        c_2 baseMeasureHelper = null;
        switch (deviceType) {
            case 410:
                baseMeasureHelper = null;
                break;
            case 412:
                baseMeasureHelper = null;
                break;
            case 414:
                baseMeasureHelper = null;
                break;
            case 426:
            case 444:
            case 668:
            case 421:
            case 422:
            case 436:
            case 437:
                baseMeasureHelper = com.draralor.j.b.b.a_2.a();
                break;
            case 416:
                baseMeasureHelper = com.draralor.j.b.a.a_2.a();
                break;
            case 435:
                baseMeasureHelper = a_2.a();
                break;
        }
        return baseMeasureHelper;
    }
}
