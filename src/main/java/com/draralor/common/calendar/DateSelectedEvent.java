/*
 * Event posted on the event bus when a date is picked, carrying the picked instant in epoch
 * milliseconds and whether the pick came from the user.
 */
package com.draralor.common.calendar;

public class DateSelectedEvent {

    long timeMillis;

    boolean fromUser;

    public DateSelectedEvent(long time){
        timeMillis = time;
        fromUser = false;
    }

    public long getTimeMillis() {
        return timeMillis;
    }

    public DateSelectedEvent(long time, boolean from){
        timeMillis = time;
        this.fromUser = from;
    }
}
