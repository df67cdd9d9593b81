/*
 * Writes a comma-separated production test report. writeHeader opens the file and writes one of
 * three column-name rows chosen by mode, then writeRecord or writeShortRecord appends one row per
 * test log, and finish closes the handle. Rows turn raw log fields into display text: device IDs
 * into colon-separated pairs, version strings into a three-part form, battery and temperature
 * integers into decimals, and status flags into normal/abnormal labels. Mode 1 matches
 * writeShortRecord's 22 columns, while modes 2 and 3 match writeRecord's 32- and 30-column
 * branches. The file handle is a field set by writeHeader, so that method must run first.
 */
package com.draralor.file.cache;

import android.text.TextUtils;

import com.draralor.test.log.ProductRingTestLogTable;
import com.draralor.test.log.ProductX3TestLog;
import com.draralor.utils.CSDateFormatUtil;
import com.draralor.utils.CSDeviceUtils;
import com.draralor.utils.CSStringUtils;

import java.io.RandomAccessFile;

public class TestReportWriter extends CacheFileHelper {

    private RandomAccessFile file;
    /**
     * Header layout selector set by writeHeader; the row writers never read it, so callers must
     * pair the mode with the matching writer and log type.
     */
    private int mode;

    /**
     * Only closes the handle; there is no deleteFile call here, so the report stays on disk.
     */
    public void finish() {
        closeFile(file);
    }

    public void writeHeader(int mode, String path, String filename) {
        folder = path;
        this.mode = mode;
        file = openFile(path, filename);
        StringBuilder sb = new StringBuilder();

        // Mode 1 has 22 columns for the writeShortRecord layout. Modes 2 and 3 share the first 19
        // columns up to the voltage column, then mode 2 lists three power columns (32 in total)
        // and mode 3 a single shipping check (30 in total). Any other mode passes an empty string
        // to appendLine.
        if (mode == 1) {
            sb.append("测试员,");
            sb.append("测试手机,");
            sb.append("测试时间,");
            sb.append("蓝牙地址,");
            sb.append("生产序列号,");
            sb.append("输入的生产时间,");
            sb.append("对比版本号,");
            sb.append("设备版本号,");
            sb.append("蓝牙信号质量,");
            sb.append("开机键,");
            sb.append("强制关机键,");
            sb.append("电池充满指示灯,");
            sb.append("充电灯指示灯,");
            sb.append("开机指示灯,");
            sb.append("蓝牙指示灯,");
            sb.append("心率血氧指示灯,");
            sb.append("体温（℃）,");
            sb.append("体温2（℃）,");
            sb.append("心率（bmp）,");
            sb.append("脉率（bmp）,");
            sb.append("血氧（%）,");
            sb.append("最终结果");
        } else if (mode == 2) {
            sb.append("测试员,");
            sb.append("测试手机,");
            sb.append("测试时间,");
            sb.append("蓝牙地址,");
            sb.append("生产序列号,");
            sb.append("输入的生产时间,");
            sb.append("对比版本号,");
            sb.append("设备版本号,");
            sb.append("测量类型,");
            sb.append("充电指示灯,");
            sb.append("蓝牙信号质量,");
            sb.append("充电激活状态,");
            sb.append("cs1262,");
            sb.append("gSensor,");
            sb.append("tempSensor1,");
            sb.append("tempSensor2,");
            sb.append("tempSensor3,");
            sb.append("aw32001Sensor,");
            sb.append("电压,");
            sb.append("待机功耗,");
            sb.append("蓝牙连接功耗,");
            sb.append("船运功耗,");
            sb.append("测量LED灯,");
            sb.append("pd1心率（bmp）,");
            sb.append("pd1血氧（%）,");
            sb.append("pd2心率（bmp）,");
            sb.append("pd2血氧（%）,");
            sb.append("Gsensor,");
            sb.append("环境温度,");
            sb.append("皮肤温度,");
            sb.append("MCU温度,");
            sb.append("测试手机");
        } else if (mode == 3) {
            sb.append("测试员,");
            sb.append("测试手机,");
            sb.append("测试时间,");
            sb.append("蓝牙地址,");
            sb.append("生产序列号,");
            sb.append("输入的生产时间,");
            sb.append("对比版本号,");
            sb.append("设备版本号,");
            sb.append("测量类型,");
            sb.append("充电指示灯,");
            sb.append("蓝牙信号质量,");
            sb.append("充电激活状态,");
            sb.append("cs1262,");
            sb.append("gSensor,");
            sb.append("tempSensor1,");
            sb.append("tempSensor2,");
            sb.append("tempSensor3,");
            sb.append("aw32001Sensor,");
            sb.append("电压,");
            sb.append("船运检测,");
            sb.append("测量LED灯,");
            sb.append("pd1心率（bmp）,");
            sb.append("pd1血氧（%）,");
            sb.append("pd2心率（bmp）,");
            sb.append("pd2血氧（%）,");
            sb.append("Gsensor,");
            sb.append("环境温度,");
            sb.append("皮肤温度,");
            sb.append("MCU温度,");
            sb.append("测试手机");
        }
        appendLine(file, sb.toString());
    }

    /**
     * Formats one log as a row matching header mode 2 or 3; the branch is chosen by the log's own
     * test type, not by the mode passed to writeHeader.
     */
    public void writeRecord(ProductRingTestLogTable log) {
        StringBuilder sb = new StringBuilder();
        String DeviceId = log.getDeviceId();
        // IDs of at least 12 characters become six colon-joined pairs taken from the first 12,
        // e.g. A1B2C3D4E5F6 becomes A1:B2:C3:D4:E5:F6; shorter IDs are written unchanged.
        if (DeviceId.length() >= 12) {
            DeviceId = log.getDeviceId().substring(0, 2) + ":" +
                    log.getDeviceId().substring(2, 4) + ":" +
                    log.getDeviceId().substring(4, 6) + ":" +
                    log.getDeviceId().substring(6, 8) + ":" +
                    log.getDeviceId().substring(8, 10) + ":" +
                    log.getDeviceId().substring(10, 12);
        }

        String deviceVersion = log.getDeviceVersion();
        if (!TextUtils.isEmpty(log.getDeviceVersion()) && deviceVersion.contains("@")) {
            String deviceVersions = log.getDeviceVersion().split("@")[0];
            String temp[] = deviceVersions.split("\\.");
            int temp3 = Integer.parseInt(temp[2]);
            if (temp.length > 3) {
                temp3 = Integer.parseInt(temp[2]) * 16 + Integer.parseInt(temp[3]);
            }
            deviceVersion = temp[0] + "." + temp[1] + "." + temp3;
        }

        // Test type 0 prints as PCBA, 1 as semi-finished and 2 as finished product; any other
        // value also stays PCBA.
        String testType = "PCBA";
        if (log.getTestType() == 1) {
            testType = "半成品";
        } else if (log.getTestType() == 2) {
            testType = "成品";
        }


        String battery2 = log.getBattery() + "";
        // The battery integer is split at 1000 and the remainder zero-padded to three digits, so
        // 3705 gives 3.705, 3050 gives 3.050 and 3005 gives 3.005; the V unit is appended later.
        if (log.getBattery() % 1000 < 100) {
            if (log.getBattery() % 1000 < 10) {
                battery2 = log.getBattery() / 1000 + "." + "00" + log.getBattery() % 1000;
            } else {
                battery2 = log.getBattery() / 1000 + "." + "0" + log.getBattery() % 1000;
            }
        } else {
            battery2 = log.getBattery() / 1000 + "." + log.getBattery() % 1000;
        }


        // Type 0 writes 32 columns including standby and Bluetooth-connection power (header mode
        // 2); every other type skips those two and writes 30 (header mode 3).
        int testMode = log.getTestType();
        if (testMode == 0) {
            sb.append(log.getActiveAccount() + ",");
            sb.append(log.getPhoneInfo() + ",");
            sb.append(CSDateFormatUtil.format(log.getUpdateTime(), "yyyy-MM-dd HH:mm:ss") + ",");
            sb.append(DeviceId + ",");
            sb.append(log.getLicense() + ",");
            sb.append(CSDateFormatUtil.format(log.getProductTime(), "yyyy-MM-dd") + ",");
            sb.append(log.getVersion() + ",");
            sb.append(deviceVersion + ",");
            sb.append(testType + ",");
            String ConstantsResultState = log.getChargeLed() == 1 ? "亮灭正常" : "异常";
            sb.append(ConstantsResultState + ",");
            sb.append(log.getRssi() + "dBm" + ",");
            ConstantsResultState = log.getActiveStatus() == 1 ? "正常" : "异常";
            sb.append(ConstantsResultState + ",");

            // Sensor flags use 0 for normal, while the charge LED, activation, power and measure
            // LED flags use 1 for normal; any other value prints as abnormal.
            ConstantsResultState = log.getCs1262Sensor() == 0 ? "正常" : "异常";
            sb.append(ConstantsResultState + ",");

            ConstantsResultState = log.getgSensor() == 0 ? "正常" : "异常";
            sb.append(ConstantsResultState + ",");

            ConstantsResultState = log.getTempSensor1() == 0 ? "正常" : "异常";
            sb.append(ConstantsResultState + ",");

            ConstantsResultState = log.getTempSensor2() == 0 ? "正常" : "异常";
            sb.append(ConstantsResultState + ",");

            ConstantsResultState = log.getTempSensor3() == 0 ? "正常" : "异常";
            sb.append(ConstantsResultState + ",");

            ConstantsResultState = log.getAw32001Sensor() == 0 ? "正常" : "异常";
            sb.append(ConstantsResultState + ",");

            sb.append(battery2 + "V,");
            // Passing power checks print the expected current range as text rather than a measured
            // value.
            ConstantsResultState = log.getStandbyPower() == 1 ? "40~70μA" : "异常";
            sb.append(ConstantsResultState + ",");
            ConstantsResultState = log.getBlePower() == 1 ? "40~75uA" : "异常";
            sb.append(ConstantsResultState + ",");
            ConstantsResultState = log.getShippingPower() == 1 ? "小于1uA" : "异常";
            sb.append(ConstantsResultState + ",");
            String LedString = "红绿都亮";
            ConstantsResultState = log.getMeasureLed() == 1 ? LedString : "异常";
            sb.append(ConstantsResultState + ",");

            sb.append(log.getPr1() + ",");
            sb.append(log.getSpo21() + ",");
            sb.append(log.getPr2() + ",");
            sb.append(log.getSpo22() + ",");
            sb.append(log.getGSensorValue() + ",");
            sb.append(CSStringUtils.formatTemp(log.getTemp2()) + "℃,");
            sb.append(CSStringUtils.formatTemp(log.getTemp3()) + "℃,");
            sb.append(CSStringUtils.formatTemp(log.getTemp4()) + "℃,");
            // The last column is the model and brand of the phone running this code, not a value
            // from the log.
            sb.append(CSDeviceUtils.getModelAndBrand());//获取厂商和品牌

        } else {
            sb.append(log.getActiveAccount() + ",");
            sb.append(log.getPhoneInfo() + ",");
            sb.append(CSDateFormatUtil.format(log.getUpdateTime(), "yyyy-MM-dd HH:mm:ss") + ",");
            sb.append(DeviceId + ",");
            sb.append(log.getLicense() + ",");
            sb.append(CSDateFormatUtil.format(log.getProductTime(), "yyyy-MM-dd") + ",");
            sb.append(log.getVersion() + ",");
            sb.append(deviceVersion + ",");
            sb.append(testType + ",");
            String ConstantsResultState = log.getChargeLed() == 1 ? "亮灭正常" : "异常";
            sb.append(ConstantsResultState + ",");
            sb.append(log.getRssi() + "dBm" + ",");
            ConstantsResultState = log.getActiveStatus() == 1 ? "正常" : "异常";
            sb.append(ConstantsResultState + ",");
            ConstantsResultState = log.getCs1262Sensor() == 0 ? "正常" : "异常";
            sb.append(ConstantsResultState + ",");

            ConstantsResultState = log.getgSensor() == 0 ? "正常" : "异常";
            sb.append(ConstantsResultState + ",");

            ConstantsResultState = log.getTempSensor1() == 0 ? "正常" : "异常";
            sb.append(ConstantsResultState + ",");

            ConstantsResultState = log.getTempSensor2() == 0 ? "正常" : "异常";
            sb.append(ConstantsResultState + ",");

            ConstantsResultState = log.getTempSensor3() == 0 ? "正常" : "异常";
            sb.append(ConstantsResultState + ",");

            ConstantsResultState = log.getAw32001Sensor() == 0 ? "正常" : "异常";
            sb.append(ConstantsResultState + ",");

            sb.append(battery2 + "V,");

            // In this layout the shipping flag prints plain normal/abnormal instead of a current
            // range.
            ConstantsResultState = log.getShippingPower() == 1 ? "正常" : "异常";
            sb.append(ConstantsResultState + ",");
            String LedString = "红绿都亮";
            ConstantsResultState = log.getMeasureLed() == 1 ? LedString : "异常";
            sb.append(ConstantsResultState + ",");

            sb.append(log.getPr1() + ",");
            sb.append(log.getSpo21() + ",");
            sb.append(log.getPr2() + ",");
            sb.append(log.getSpo22() + ",");
            sb.append(log.getGSensorValue() + ",");
            sb.append(CSStringUtils.formatTemp(log.getTemp2()) + "℃,");
            sb.append(CSStringUtils.formatTemp(log.getTemp3()) + "℃,");
            sb.append(CSStringUtils.formatTemp(log.getTemp4()) + "℃,");
            sb.append(CSDeviceUtils.getModelAndBrand());//获取厂商和品牌

        }

        appendLine(file, sb.toString());
    }


    /**
     * Formats an X3 log as a 22-column row matching header mode 1: key flags print
     * normal/abnormal, each LED flag of 1 prints that LED's expected colour, and the row ends with
     * an overall verdict.
     */
    public void writeShortRecord(ProductX3TestLog logx3) {
        StringBuilder sb = new StringBuilder();
        String DeviceId = logx3.getDeviceId();

        if (DeviceId.length() >= 12) {
            DeviceId = logx3.getDeviceId().substring(0, 2) + ":" +
                    logx3.getDeviceId().substring(2, 4) + ":" +
                    logx3.getDeviceId().substring(4, 6) + ":" +
                    logx3.getDeviceId().substring(6, 8) + ":" +
                    logx3.getDeviceId().substring(8, 10) + ":" +
                    logx3.getDeviceId().substring(10, 12);
        }

        String deviceVersion = logx3.getDeviceVersion();
        // Only the part before @ is kept here; unlike writeRecord, the dotted parts are not
        // recombined.
        if (!TextUtils.isEmpty(logx3.getDeviceVersion()) && deviceVersion.contains("@")) {
            deviceVersion = logx3.getDeviceVersion().split("@")[0];
        }

        sb.append(logx3.getActiveAccount() + ",");
        sb.append(logx3.getPhoneInfo() + ",");
        sb.append(CSDateFormatUtil.format(logx3.getUpdateTime(), "yyyy-MM-dd HH:mm:ss") + ",");
        sb.append(DeviceId + ",");
        sb.append(logx3.getLicense() + ",");
        sb.append(CSDateFormatUtil.format(logx3.getProductTime(), "yyyy-MM-dd") + ",");
        sb.append(logx3.getVersion() + ",");
        sb.append(deviceVersion + ",");
        sb.append(logx3.getRssi() + "dBm" + ",");
        String ConstantsResultState = logx3.getOnKey() == 1 ? "正常" : "异常";
        sb.append(ConstantsResultState + ",");
        ConstantsResultState = logx3.getOffKey() == 1 ? "正常" : "异常";
        sb.append(ConstantsResultState + ",");
        ConstantsResultState = logx3.getChargeFullLed() == 1 ? "绿色" : "无法点亮";
        sb.append(ConstantsResultState + ",");
        ConstantsResultState = logx3.getChargeLed() == 1 ? "红色" : "无法点亮";
        sb.append(ConstantsResultState + ",");
        ConstantsResultState = logx3.getOnLed() == 1 ? "红色" : "无法点亮";
        sb.append(ConstantsResultState + ",");
        ConstantsResultState = logx3.getBleLed() == 1 ? "蓝色" : "无法点亮";
        sb.append(ConstantsResultState + ",");
        ConstantsResultState = logx3.getSpo2Led() == 1 ? "红色" : "无法点亮";
        sb.append(ConstantsResultState + ",");
        // 温度以 0.01℃ 为单位，小数部分补足两位
        sb.append((logx3.getTemp() / 100 + "."
                + (logx3.getTemp() % 100 >= 0 && logx3.getTemp() % 100 < 10 ? "0" : "")
                + logx3.getTemp() % 100) + ",");
        // Uses the same hundredths formatting as the first temperature: 3705 prints as 37.05, 3750
        // as 37.50 and 3700 as 37.00.
        sb.append((logx3.getTemp2() / 100 + "."
                + (logx3.getTemp2() % 100 >= 0 && logx3.getTemp2() % 100 < 10 ? "0" : "")
                + logx3.getTemp2() % 100) + ",");
        sb.append(logx3.getHr() + ",");
        sb.append(logx3.getPr() + ",");
        sb.append(logx3.getSpo2() + ",");
        // computeStatus gives the log's overall result; 1 prints as pass and any other value as
        // abnormal.
        ConstantsResultState = logx3.computeStatus() == 1 ? "通过" : "异常";
        sb.append(ConstantsResultState);

        appendLine(file, sb.toString());
    }

}
