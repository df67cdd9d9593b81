/*
 * Marks an oxygen saturation value as low below 95 and normal from 95 up; isAbnormal is true only
 * for low values.
 */
package com.draralor.utils;

public class Spo2Arithmetic {

    //氧气含量低
    public static final int SPO2_LOW = 0;
    //氧气含量正常
    public static final int SPO2_NORMAL = 1;


    //血氧状态判断
    public static int getSpo2Level(int spo2) {
        if (spo2 < 95) {
            return SPO2_LOW;
        } else {
            return SPO2_NORMAL;
        }
    }

    public static boolean isAbnormal(int spo2) {
        return getSpo2Level(spo2) != SPO2_NORMAL;
    }
}
