/*
 * Holds one step-count sample as plain mutable fields: step time, motion state, daily total,
 * distance and calorie as ints, text forms of distance and calorie, and x, y, z values. Each
 * constructor fills a different subset, and every field it skips keeps the Java default of 0 or
 * null. Readers must therefore know which constructor or setters produced an instance. No method
 * checks or derives any value, and toString only dumps every field.
 */
package com.draralor.bean.protocol.zf1.bean.response.measure;

public class ZFStepNumberBean {

    private int index;

    /**
     * A long, unlike the other numeric fields; this class fixes no unit for it, and the
     * constructors taking only countStep or only the five step values leave it 0.
     */
    private long time;
    /** "secondStep" 步时 */
    private int secondStep;
    /** "state" 运动状态 */
    private int state;

    /** "countStep" 当日累计步数 */
    private int countStep;

    /** "distance" 距离 */
    private int distance;
    /** "calorie" 卡路里 */
    private int calorie;

    /**
     * These text forms are kept apart from the int distance and calorie, and nothing here converts
     * between them. setDistance therefore leaves distanceStr untouched, and both strings stay null
     * unless the four-argument constructor or a setter fills them.
     */
    private String distanceStr;
    private String calorieStr;

    /**
     * Only the ten-argument constructor and the setters fill x, y and z; every other constructor
     * leaves all three 0.
     */
    private int  x;

    private int  y;
    private int  z;

    /**
     * A null string field prints inside the quotes, e.g. distanceStr='null', so it reads the same
     * as the literal text null.
     */
    @Override
    public String toString() {
        return "ZFStepNumberBean{" +
                "index=" + index +
                ", time=" + time +
                ", secondStep=" + secondStep +
                ", state=" + state +
                ", countStep=" + countStep +
                ", distance=" + distance +
                ", calorie=" + calorie +
                ", distanceStr='" + distanceStr + '\'' +
                ", calorieStr='" + calorieStr + '\'' +
                ", x=" + x +
                ", y=" + y +
                ", z=" + z +
                '}';
    }

    public ZFStepNumberBean() {
    }

    /**
     * Sets only time and countStep; index, the step values, distance, calorie and x, y, z stay 0,
     * and both strings stay null.
     */
    public ZFStepNumberBean(long time, int countStep) {
        this.time = time;
        this.countStep = countStep;
    }

    public int getCalorie() {
        return calorie;
    }

    public String getCalorieStr() {
        return calorieStr;
    }

    public int getCountStep() {
        return countStep;
    }

    public int getDistance() {
        return distance;
    }

    public String getDistanceStr() {
        return distanceStr;
    }

    public int getIndex() {
        return index;
    }

    public int getSecondStep() {
        return secondStep;
    }

    public int getState() {
        return state;
    }

    public long getTime() {
        return time;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public void setCalorieStr(String calorieStr) {
        this.calorieStr = calorieStr;
    }

    public void setCountStep(int countStep) {
        this.countStep = countStep;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setDistanceStr(String distanceStr) {
        this.distanceStr = distanceStr;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setSecondStep(int secondStep) {
        this.secondStep = secondStep;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setZ(int z) {
        this.z = z;
    }

    public ZFStepNumberBean(long time, int countStep, String distanceStr, String calorieStr) {
        this.time = time;
        this.countStep = countStep;
        this.distanceStr = distanceStr;
        this.calorieStr = calorieStr;
    }

    /**
     * Only countStep is set, so time stays 0 and both strings stay null.
     */
    public ZFStepNumberBean(int countStep) {
        this.countStep = countStep;
    }

    /**
     * Leaves index and time at 0, unlike the seven-argument form, which takes the same five values
     * after them.
     */
    public ZFStepNumberBean(int secondStep, int state, int countStep, int distance, int calorie) {
        this.secondStep = secondStep;
        this.state = state;
        this.countStep = countStep;
        this.distance = distance;
        this.calorie = calorie;
    }

    public ZFStepNumberBean(int index,long time, int secondStep, int state, int countStep, int distance, int calorie) {
        this.index = index;
        this.time = time;
        this.secondStep = secondStep;
        this.state = state;
        this.countStep = countStep;
        this.distance = distance;
        this.calorie = calorie;
    }

    public ZFStepNumberBean(int index,long time, int secondStep, int state, int countStep, int distance, int calorie, int x, int y, int z) {
        this.index = index;
        this.time = time;
        this.secondStep = secondStep;
        this.state = state;
        this.countStep = countStep;
        this.distance = distance;
        this.calorie = calorie;
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
