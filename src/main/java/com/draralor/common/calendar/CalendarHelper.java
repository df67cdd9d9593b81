/*
 * Pure calendar arithmetic: month lengths, the Gregorian leap-year test and weekday lookup through
 * java.util.Calendar. Each getter stores its result in an instance field before returning it.
 */
package com.draralor.common.calendar;

import java.util.Calendar;

public class CalendarHelper {
    private int daysInMonth = 0;
    private int firstDayOffset = 0;
    private int dayOfWeek = 0;

    /**
     * Month is 1-based (1 = January). February gives 29 only when leapYear is true.
     */
    public int getDaysInMonth(boolean leapYear, int month) {
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                daysInMonth = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                daysInMonth = 30;
                break;
            case 2:
                if (leapYear) {
                    daysInMonth = 29;
                } else {
                    daysInMonth = 28;
                }
                break;
        }
        return daysInMonth;
    }

    public int getWeekdayOf(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // Calendar months are 0-based, hence month - 1.
        c.set(year, month - 1, day);
        // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so subtracting 1 gives 0 for Sunday up
        // to 6 for Saturday.
        dayOfWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
        return dayOfWeek;
    }

    public int getFirstWeekday(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.set(year, month - 1, 1);
        firstDayOffset = c.get(Calendar.DAY_OF_WEEK) - 1;
        return firstDayOffset;
    }

    public boolean isLeapYear(int year) {
        boolean leap = false;
        // Centuries are leap only when divisible by 400: 1900 gives false and 2000 gives true.
        // Other years are leap when divisible by 4, so 2024 gives true.
        if (((year % 100 == 0) && (year % 400 == 0))
                || ((year % 100 != 0) && (year % 4 == 0))) {
            leap = true;
        }
        return leap;
    }
}
