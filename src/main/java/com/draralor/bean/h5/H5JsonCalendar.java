/*
 * Mutable holder for a type string and a long time value. It can be built empty and then filled
 * through setters, or built with both values at once, and toString prints both fields.
 */
package com.draralor.bean.h5;

public class H5JsonCalendar {

    String type;

    public H5JsonCalendar() {}

    public long getNewTime() {
        return newTime;
    }

    public String getType() {
        return type;
    }

    public void setNewTime(long newTime) {
        this.newTime = newTime;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * newTime has no unit or range check; the no-arg constructor leaves it at 0 and type at null.
     */
    long newTime;


    @Override
    public String toString() {
        return "H5JsonCalendar{" +
                "type='" + type + '\'' +
                ", newTime=" + newTime +
                '}';
    }

    public H5JsonCalendar(String type, long newTime) {
        this.type = type;
        this.newTime = newTime;
    }
}
