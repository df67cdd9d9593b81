// Stand-in for haibin CalendarView's com.haibin.calendarview.Calendar (huanghaibin-dev/CalendarView
// 3.7.1, not served by Maven Central): one day cell of the calendar view.
package com.haibin.calendarview;

import java.io.Serializable;

public final class Calendar implements Serializable {

    private final int year;
    private final int month; // 1-based
    private final int day;
    private boolean currentMonth;
    private boolean currentDay;
    private String scheme;
    private int schemeColor;

    /**
     * Only this package can make a day, and its fields never change after that. The library's
     * Calendar has a public no-argument constructor and public setters, including setScheme, and
     * this stub has none of them, so no day here ever has a scheme.
     */
    Calendar(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public boolean isCurrentMonth() {
        return currentMonth;
    }

    void setCurrentMonth(boolean currentMonth) {
        this.currentMonth = currentMonth;
    }

    public boolean isCurrentDay() {
        return currentDay;
    }

    void setCurrentDay(boolean currentDay) {
        this.currentDay = currentDay;
    }

    /** Mark text drawn on the day, if any (none is set by the app, so no day has a scheme). */
    public String getScheme() {
        return scheme;
    }

    public int getSchemeColor() {
        return schemeColor;
    }

    public boolean hasScheme() {
        return scheme != null && scheme.length() > 0;
    }

    /** Midnight of this day in the default time zone. */
    public long getTimeInMillis() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c.getTimeInMillis();
    }

    boolean sameDay(Calendar o) {
        return o != null && o.year == year && o.month == month && o.day == day;
    }

    @Override
    public String toString() {
        return year + "" + (month < 10 ? "0" + month : month) + (day < 10 ? "0" + day : day);
    }
}
