/*
 * Carries settings for one calibration run: a calibration type code, a data-source code, and
 * whether the run stops by itself. That flag starts true for both constructors and changes only
 * through setAutoStop. toString prints the type and the flag but leaves out dataSource.
 */
package com.draralor.bean.measure;

import java.io.Serializable;

public class CSCalibrateMeasureConfig implements Serializable {
    /* 校准类型*/
    protected int calibrateType;
    /* 是否自动连续停止, 默认自动停止*/
    protected boolean isAutoStop = true;
    /* 数据来源*/
    protected int dataSource;

    public CSCalibrateMeasureConfig() {

    }

    public CSCalibrateMeasureConfig(int calibrateType, int dataSource) {
        this.calibrateType = calibrateType;
        this.dataSource = dataSource;
    }

    public int getCalibrateType() {
        return calibrateType;
    }

    public void setCalibrateType(int calibrateType) {
        this.calibrateType = calibrateType;
    }

    public boolean isAutoStop() {
        return isAutoStop;
    }

    public void setAutoStop(boolean autoStop) {
        isAutoStop = autoStop;
    }

    public int getDataSource() {
        return dataSource;
    }

    public void setDataSource(int dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public String toString() {
        return "CSCalibrateMeasureConfig{" +
                "calibrateType=" + calibrateType +
                ", isAutoStop=" + isAutoStop +
                '}';
    }
}
