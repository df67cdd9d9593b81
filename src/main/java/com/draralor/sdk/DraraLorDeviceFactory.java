/*
 * Maps a numeric device type to its device helper, taken from each helper class's static a()
 * accessor. Types 426, 668, 436 and 437 share one helper, and 421, 422 and 444 share another.
 * Types 416 and 435 each have their own.
 */
package com.draralor.sdk;

import com.draralor.b.b_2;
import com.draralor.e.b.a_2;

public class DraraLorDeviceFactory {
    /**
     * 获取设备操作助手对象
     *
     * @param deviceType 设备类型
     */
    public static b_2 getDeviceHelper(int deviceType) {
        b_2 baseDeviceHelper = null;
        switch (deviceType) {
            // The explicit null cases for 410, 412 and 414 give the same result as any unlisted
            // type.
            case 410:
                baseDeviceHelper = null;
                break;
            case 412:
                baseDeviceHelper = null;
                break;
            case 414:
                baseDeviceHelper = null;
                break;
            case 426:
            case 668:
            case 436:
            case 437:
                baseDeviceHelper = com.draralor.e.c.a_2.a();
                break;
            case 416:
                baseDeviceHelper = com.draralor.e.a.a_2.a();
                break;
            case 421:
            case 422:
                baseDeviceHelper = a_2.a();
                break;
            case 435:
                baseDeviceHelper = com.draralor.e.d.a_2.a();
                break;
            case 444:
                baseDeviceHelper = a_2.a();
                break;

        }
        return baseDeviceHelper;
    }
}
