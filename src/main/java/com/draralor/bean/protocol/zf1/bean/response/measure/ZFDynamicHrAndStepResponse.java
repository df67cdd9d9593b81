/*
 * Groups a list of heart-rate and step samples with the values that go with it: a count, a current
 * value, a time, an interval and two on/off codes. It only stores what the constructors or setters
 * give it. toString includes the whole sample list through each element's own toString.
 */
package com.draralor.bean.protocol.zf1.bean.response.measure;

import java.util.ArrayList;

//在线/离线 心率 步数数据
public class ZFDynamicHrAndStepResponse {
    /**
     * Has no access modifier, so code in the same package can read and write it directly as well
     * as through the getter and setter.
     */
    int onOffType;

    private int count;
    private int current;
    private long time;
    private int interval;
     private int hrOnOff;
    private ArrayList<ZFDynamicHrAndStepBeanResponse> hrAndSteps;

    public int getCount() {
        return count;
    }

    public int getCurrent() {
        return current;
    }

    public ArrayList<ZFDynamicHrAndStepBeanResponse> getHrAndSteps() {
        return hrAndSteps;
    }

    public int getHrOnOff() {
        return hrOnOff;
    }

    public int getInterval() {
        return interval;
    }

    public int getOnOffType() {
        return onOffType;
    }

    public long getTime() {
        return time;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public void setHrAndSteps(ArrayList<ZFDynamicHrAndStepBeanResponse> hrAndSteps) {
        this.hrAndSteps = hrAndSteps;
    }

    public void setHrOnOff(int hrOnOff) {
        this.hrOnOff = hrOnOff;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setOnOffType(int onOffType) {
        this.onOffType = onOffType;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "ZFDynamicHrAndStepResponse{" +
                "onOffType=" + onOffType +
                ", count=" + count +
                ", current=" + current +
                ", time=" + time +
                ", interval=" + interval +
                ", hrOnOff=" + hrOnOff +
                ", hrAndSteps=" + hrAndSteps +
                '}';
    }

    public ZFDynamicHrAndStepResponse() {
    }

    /**
     * Takes hrOnOff before interval, and leaves onOffType, count, current, time and the list at
     * their defaults.
     */
    public ZFDynamicHrAndStepResponse(int hrOnOff, int interval) {
        this.interval = interval;
        this.hrOnOff = hrOnOff;
    }
    public ZFDynamicHrAndStepResponse(int onOffType,int hrOnOff, int interval) {

        this.onOffType = onOffType;
        this.interval = interval;
        this.hrOnOff = hrOnOff;
    }

    /**
     * Leaves onOffType and hrOnOff at 0 and keeps the given list by reference, so later changes to
     * that list show in this object.
     */
    public ZFDynamicHrAndStepResponse(int count, int current, long time, int interval, ArrayList<ZFDynamicHrAndStepBeanResponse> hrAndSteps) {
        this.count = count;
        this.current = current;
        this.time = time;
        this.interval = interval;
        this.hrAndSteps = hrAndSteps;
    }
}
