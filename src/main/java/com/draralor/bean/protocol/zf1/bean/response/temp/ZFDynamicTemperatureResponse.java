/*
 * Groups a batch of DynamicTemperatureBean readings with its sampling settings: a total count, a
 * current position, a sample time, an interval and an on/off switch for continuous measurement.
 * The list is stored and handed out as the same reference, so changes made to the list returned by
 * getTemps, such as restamped times, show in this response.
 */
package com.draralor.bean.protocol.zf1.bean.response.temp;

import java.util.ArrayList;

public class ZFDynamicTemperatureResponse {

    /**
     * 总共数据数
     */
    private int count;
    /**
     * 当前
     */
    private int current;
    /**
     * 采样时间
     */
    private long time;
    /**
     * 采样间隔
     */
    private int interval;

    /**
     * 连续测量开关
     */
    private int hrOnOff;

    /**
     * Stays null unless the five-argument constructor or setTemps fills it; toString then prints
     * "temps=null".
     */
    private ArrayList<DynamicTemperatureBean> temps;

    public int getCount() {
        return count;
    }

    public int getCurrent() {
        return current;
    }

    public int getHrOnOff() {
        return hrOnOff;
    }

    public int getInterval() {
        return interval;
    }

    public ArrayList<DynamicTemperatureBean> getTemps() {
        return temps;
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

    public void setHrOnOff(int hrOnOff) {
        this.hrOnOff = hrOnOff;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setTemps(ArrayList<DynamicTemperatureBean> temps) {
        this.temps = temps;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "ZFDynamicTemperatureResponse{" +
                "count=" + count +
                ", current=" + current +
                ", time=" + time +
                ", interval=" + interval +
                ", hrOnOff=" + hrOnOff +
                ", temps=" + temps +
                '}';
    }

    /**
     * Leaves hrOnOff at 0, so a response built this way reads as switch value 0.
     */
    public ZFDynamicTemperatureResponse(int count, int current, long time, int interval, ArrayList<DynamicTemperatureBean> temps) {
        this.count = count;
        this.current = current;
        this.time = time;
        this.interval = interval;
        this.temps = temps;
    }

    /**
     * Takes hrOnOff first and interval second, the reverse of the field order; count, current and
     * time stay 0 and temps stays null.
     */
    public ZFDynamicTemperatureResponse(int hrOnOff, int interval) {
        this.interval = interval;
        this.hrOnOff = hrOnOff;
    }

    public ZFDynamicTemperatureResponse() {
    }
}
