/*
 * Maps a Bluetooth RSSI reading in dBm to a signal level from 0 to 5.
 */
package com.draralor.utils;

public class CSBluetoothRssiUtil {
    public static int getRssiLevel(int rssi) {
        //RSSI强度可转换为6 个等级信号
        int rssi_level;
        // Every bound is exclusive, so -50 gives 4 and -120 gives 0.
        if(rssi > -50){
            rssi_level = 5;
        }else if(rssi > -60){
            rssi_level = 4;
        }else if(rssi > -80){
            rssi_level = 3;
        }else if(rssi > -100){
            rssi_level = 2;
        }else if(rssi > -120){
            rssi_level = 1;
        }else{
            rssi_level = 0;
        }
        return rssi_level;
    }
}
