/*
 * Carries four int settings for a heart measurement as a Serializable bean, with getters, setters
 * and a toString that prints all four. The constructors set growing subsets of the fields, and
 * whatever a constructor omits keeps its start value.
 */
package com.draralor.bean.measure;

import java.io.Serializable;

public class CSDynamicHeartMeasureConfig implements Serializable {
    protected int measureType;  //测量类型
    /**
     * Starts at 2 rather than 0, and the no-arg, one- and two-argument constructors keep that
     * value; only the four-argument constructor or setDynamicOrStepType replaces it.
     */
    protected int dynamicOrStepType = 2;  //动静态类型
    protected int onOff;  //开关
    protected int interval; //测量间隔时间


    public CSDynamicHeartMeasureConfig() {
    }

    /**
     * Leaves measureType and onOff at 0, so new CSDynamicHeartMeasureConfig(30) prints
     * measureType=0, dynamicOrStepType=2, onOff=0, interval=30.
     */
    public CSDynamicHeartMeasureConfig(int interval) {
        this.interval = interval;
    }

    public CSDynamicHeartMeasureConfig(int measureType, int interval) {
        this.measureType = measureType;
        this.interval = interval;
    }

    public CSDynamicHeartMeasureConfig(int measureType, int dynamicOrStepType, int onOff, int interval) {
        this.measureType = measureType;
        this.dynamicOrStepType = dynamicOrStepType;
        this.onOff = onOff;
        this.interval = interval;
    }

    public int getDynamicOrStepType() {
        return dynamicOrStepType;
    }

    public int getInterval() {
        return interval;
    }

    public int getMeasureType() {
        return measureType;
    }

    public int getOnOff() {
        return onOff;
    }

    public void setDynamicOrStepType(int dynamicOrStepType) {
        this.dynamicOrStepType = dynamicOrStepType;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setMeasureType(int measureType) {
        this.measureType = measureType;
    }

    public void setOnOff(int onOff) {
        this.onOff = onOff;
    }


    @Override
    public String toString() {
        return "CSDynamicHeartMeasureConfig{" +
                "measureType=" + measureType +
                ", dynamicOrStepType=" + dynamicOrStepType +
                ", onOff=" + onOff +
                ", interval=" + interval +
                '}';
    }
}
