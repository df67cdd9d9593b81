/*
 * Computes the start and end, in milliseconds and in the default time zone, of the day, week,
 * month or year that holds a given instant. The end is the last whole second, which is the start
 * of the next period minus one second.
 */
package com.draralor.utils;

import java.util.Calendar;

public class CSUtils {

    /**
     * 获取当天、本周、本月、本年的起始时间
     * @param time           指定的个时间
     * @param searchTimeType 0-当天，1-本周，2-本月，3-本年
     */

    public static long[] getYearMonthWeekDayTime(long time, int searchTimeType) {
        long beginTime = 0, endTime = 0;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Truncates to local midnight so every branch starts from the beginning of the day.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        beginTime = 0;
        endTime = 0;

        // Any other type leaves both bounds at 0.
        if (searchTimeType == 0) {
            beginTime = calendar.getTimeInMillis();
            calendar.add(Calendar.DAY_OF_WEEK, 1);
            calendar.add(Calendar.SECOND, -1);
            endTime = calendar.getTimeInMillis();
        } else if (searchTimeType == 1) {
            // DAY_OF_WEEK is 1 for Sunday, so a Wednesday (4) moves back 3 days, and weeks run
            // from Sunday to Saturday.
            calendar.add(Calendar.DAY_OF_MONTH, 1 - calendar.get(Calendar.DAY_OF_WEEK));
            beginTime = calendar.getTimeInMillis();

            int dayOfWeek = 7;
            calendar.add(Calendar.DAY_OF_MONTH, dayOfWeek);
            calendar.add(Calendar.SECOND, -1);
            endTime = calendar.getTimeInMillis();

        } else if (searchTimeType == 2) {
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            beginTime = calendar.getTimeInMillis();

            int dayOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

            // From the 1st, adding the month's length lands on the 1st of the next month; minus a
            // second gives, for example, April 30 23:59:59.
            calendar.add(Calendar.DAY_OF_MONTH, dayOfMonth);
            calendar.add(Calendar.SECOND, -1);
            endTime = calendar.getTimeInMillis();

        } else if (searchTimeType == 3) {
            calendar.set(Calendar.MONTH, Calendar.JANUARY);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            beginTime = calendar.getTimeInMillis();
            // The day is still 1, so December 1 plus 31 days is January 1 of the next year, and
            // the next step takes off one second.
            calendar.set(Calendar.MONTH, Calendar.DECEMBER);

            int dayOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            calendar.add(Calendar.DAY_OF_MONTH, dayOfMonth);
            calendar.add(Calendar.SECOND, -1);
            endTime = calendar.getTimeInMillis();

        }
        long[] result = new long[2];
        result[0] = beginTime;
        result[1] = endTime;
        return result;
    }


}
