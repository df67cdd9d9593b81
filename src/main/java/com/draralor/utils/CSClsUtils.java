/*
 * Reaches non-public Bluetooth members through reflection.
 */
package com.draralor.utils;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 蓝牙隐藏接口的反射调用
 */
public class CSClsUtils {

    /**
     * 解除与设备的配对（BluetoothDevice.removeBond 为隐藏方法）
     *
     * @return 系统是否接受了解除配对
     */
    public static boolean removeBond(Class<?> btClass, BluetoothDevice btDevice) throws Exception {
        // getMethod finds only public methods of btClass; a missing method or a failed invocation
        // reaches the caller as an exception.
        Method removeBondMethod = btClass.getMethod("removeBond");
        Boolean returnValue = (Boolean) removeBondMethod.invoke(btDevice);
        // A null result counts as not accepted.
        return returnValue != null && returnValue;
    }

    /**
     * BluetoothGatt 的 mDeviceBusy 字段：上一次读写还没有回调时为 true。
     * 字段读不到时按不忙处理，调用方即刻发送。
     */
    public static boolean isDeviceBusy(BluetoothGatt gatt) {
        if (gatt == null) {
            return false;
        }
        try {
            Field field = BluetoothGatt.class.getDeclaredField("mDeviceBusy");
            field.setAccessible(true);
            Object value = field.get(gatt);
            return value instanceof Boolean && (Boolean) value;
        } catch (Throwable e) {
            return false;
        }
    }
}
