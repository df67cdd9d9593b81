/*
 * Holds one connection outcome as a pair of integers, a type and an error code, that can be
 * serialized and passed along as an event. The static lookup turns an error code into a fixed
 * Chinese description without touching any instance, so it works with or without an event object.
 */
package com.draralor.test.log;

import java.io.Serializable;

public class ConnectionEvent implements Serializable {


    int type;

    int errorCode;


    public ConnectionEvent(int type, int errorCode) {
        this.type = type;
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }



    @Override
    public String toString() {
        return "ProductTabPrintEvent{" +
            "type=" + type +
            ", errorCode=" + errorCode +
            '}';
    }

    /**
     * 将错误码转换为描述信息
     *
     * @param errorCode 错误码
     * @return 错误描述字符串
     */
    public static String describeConnectionCode(int errorCode) {
        // Each listed code maps to its own text; any other code, including 0 and negatives, falls
        // through to the default unknown-error text.
        switch (errorCode) {

            case 1:
                return "初始化参数错误";
            case 257:
                return "蓝牙 SPP 连接成功";
            case 258:
                return "USB 连接成功";
            case 513:
                return "连接中进行重复连接";
            case 512:
                return "未支持的连接类型";
            case 515:
                return "参数输入错误";
            case 516:
                return "权限不足以完成后续流程";
            case 517:
                return "手机系统错误";
            case 514:
                return "已连接未断开进行重复连接";
            case 4:
                return "断开设备连接";

            case 256:
                return "蓝牙 BLE 连接成功";
            case 519:
                return "蓝牙 BLE 服务匹配失败";
            case 518:
                return "蓝牙 SPP 配对失败";


            default:
                return "未知错误";
        }
    }


}
