/*
 * Carries one device work-state reply: a work state, the oxygen and ECG module states, and the
 * power, memory, user ID and battery values, all read and written through plain getters and
 * setters. The public constants name state codes for the oxygen, ECG and NIBP modules, but the
 * class itself never compares its fields against them. Two constructors fill either six fields,
 * leaving batteryValue at 0, or all seven.
 */
package com.draralor.bean.protocol.zf1.bean.response.common;

/**
 * 设备工作状态应答
 */
public class ZFWorkStateResponse {
    //血氧模块工作状态
    public static final int OXYGEN_WORK_STATE_STANDBY = 0;
    /**
     * The oxygen and ECG modules share the same codes, 0 to 2.
     */
    public static final int OXYGEN_WORK_STATE_METERING = 1;
    public static final int OXYGEN_WORK_STATE_MEASURING = 2;

    //ECG模块工作状态
    public static final int ECG_WORK_STATE_STANDBY = 0;
    public static final int ECG_WORK_STATE_METERING = 1;
    public static final int ECG_WORK_STATE_MEASURING = 2;

    /**
     * 血压模块工作状态-待机
     */
    public static final int NIBP_WORK_STATE_STANDBY = 0; //待机
    public static final int NIBP_WORK_STATE_CHARGING = 1; //充气中
    public static final int NIBP_WORK_STATE_BUSY = 2; //忙碌
    /**
     * 血压模块工作状态-同步数据中
     */
    public static final int NIBP_WORK_STATE_SYNC_DATA = 3; //同步数据中
    /**
     * 血压模块工作状态-测量中
     */
    public static final int NIBP_WORK_STATE_MONITOR = 9; // 血压监测中
    /**
     * NIBP codes are neither declared in numeric order nor contiguous: 0 to 3 and 8 to 15 are
     * named, and 4 to 7 have no constant.
     */
    public static final int NIBP_WORK_STATE_SINGLE_MEASURE = 8; // 血压单个测量
    public static final int NIBP_WORK_STATE_CONTINUE_MONTIOR = 10; // 血压连续监测
    public static final int NIBP_WORK_STATE_DYNAMIC = 11; // 循环测量
    public static final int NIBP_WORK_STATE_CALIBRATE = 12; // 校后测量
    public static final int NIBP_WORK_STATE_METERING = 13;
    public static final int NIBP_WORK_STATE_AUTO = 14; // 自动测量

    /**
     * 血压连续测量状态(参数)
     */
    public static final int NIBP_WORK_STATE_CONTINUE = 15; // 血压连续测量


    /**
     * 工作状态
     */
    private int workState;
    /**
     * oxygenState and ecgState are kept apart from workState, and both constructors take them
     * after userId.
     */
    private int oxygenState;
    private int ecgState;
    /**
     * 电量
     */
    private int powerValue;
    /**
     * 内存
     */
    private int memory;
    /**
     * 下位机用户ID
     */
    private long userId;
    /**
     * 电池值
     */
    private int batteryValue;

    /**
     * Every field stays 0 until it is set through a setter.
     */
    public ZFWorkStateResponse() {
    }

    public int getBatteryValue() {
        return batteryValue;
    }

    public int getEcgState() {
        return ecgState;
    }

    public int getMemory() {
        return memory;
    }

    public int getOxygenState() {
        return oxygenState;
    }

    public int getPowerValue() {
        return powerValue;
    }

    public long getUserId() {
        return userId;
    }

    public int getWorkState() {
        return workState;
    }

    public void setBatteryValue(int batteryValue) {
        this.batteryValue = batteryValue;
    }

    public void setEcgState(int ecgState) {
        this.ecgState = ecgState;
    }

    public void setMemory(int memory) {
        this.memory = memory;
    }

    public void setOxygenState(int oxygenState) {
        this.oxygenState = oxygenState;
    }

    public void setPowerValue(int powerValue) {
        this.powerValue = powerValue;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setWorkState(int workState) {
        this.workState = workState;
    }

    @Override
    public String toString() {
        // Includes every field, batteryValue too, so an object built with the six-argument
        // constructor prints batteryValue=0.
        return "ZFWorkStateResponse{" +
                "workState=" + workState +
                ", oxygenState=" + oxygenState +
                ", ecgState=" + ecgState +
                ", powerValue=" + powerValue +
                ", memory=" + memory +
                ", userId=" + userId +
                ", batteryValue=" + batteryValue +
                '}';
    }

    /**
     * Parameter order puts ecgState before oxygenState, and userId is a long; batteryValue is left
     * at 0.
     */
    public ZFWorkStateResponse(int workState, int powerValue, int memory, long userId, int ecgState, int oxygenState) {
        this.workState = workState;
        this.powerValue = powerValue;
        this.memory = memory;
        this.userId = userId;
        this.ecgState = ecgState;
        this.oxygenState = oxygenState;
    }

    /**
     * Takes the same arguments in the same order as the six-argument constructor, plus
     * batteryValue last. The assignments run in a different order, but each field gets its
     * matching argument.
     */
    public ZFWorkStateResponse(int workState, int powerValue, int memory, long userId, int ecgState, int oxygenState, int batteryValue) {
        this.workState = workState;
        this.oxygenState = oxygenState;
        this.ecgState = ecgState;
        this.powerValue = powerValue;
        this.memory = memory;
        this.userId = userId;
        this.batteryValue = batteryValue;
    }
}
