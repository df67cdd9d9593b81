/*
 * Static helpers that convert between epoch milliseconds, Date, Calendar and pattern strings in
 * the device's default time zone, using Calendar.getInstance and SimpleDateFormat. The public
 * String constants are SimpleDateFormat patterns that callers pass into format, parseDate, getLong
 * and similar methods. Day-boundary helpers such as getDayBeginTime and formatDayBeginOrEnd
 * rewrite the clock fields of a Calendar. The duration formatters split a second count into days,
 * hours, minutes and seconds by integer division. Methods that need a formatter or Calendar create
 * a new one on each call, so no mutable state is shared between calls.
 */
package com.draralor.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CSDateFormatUtil {

    /**
     * Log tag passed to CSLOG.e when parseDate or parseDateToLong fail to parse.
     */
    final static String TAG = "CSDateFormatUtil";

    /**
     * Same pattern as YYYYMMDDHHMMSS: fourteen digits with the 24-hour HH and no separators.
     */
    public static final String YYYYMMDDHHMMNO = "yyyyMMddHHmmss";
    public static final String YYYYMMDD = "yyyyMMdd";
    /**
     * Day uses dd, so days below 10 are written with a leading zero.
     */
    public static final String YYYYMMDDHH = "yyyyMMddHH";
    /**
     * Puts colons between every field, including the date parts, unlike the other all-numeric
     * patterns here.
     */
    public static final String YYYYMMDDHHMM = "yyyy:MM:dd:HH:mm";
    public static final String YYYYMMDDHHMMN = "yyyyMMddHHmm";
    public static final String YYYYMMDDHHMMSS = "yyyyMMddHHmmss";

    public static final String YYYYPMMPDD = "yyyy. MM. dd";

    /**
     * hh is the 12-hour clock (01 to 12) and aa is the AM/PM marker, whose text comes from the
     * formatter's locale.
     */
    public static final String HH_MM_AA = "hh:mm aa";
    public static final String HHPMMPSS = "HH:mm:ss";
    public static final String YYYYLMMLDDMMSS = "yyyy/MM/dd HH:mm";
    public static final String MMLDD_HHMMSS = "MM/dd HH:mm:ss";
    public static final String YYYYLMMLDD_HHMMSS = "yyyy/MM/dd HH:mm:ss";
    /**
     * Uses underscores only, so the output contains no slash, colon or space.
     */
    public static final String YYYYLMMLDD_HHMMSS_ = "yyyy_MM_dd_HH_mm_ss";
    public static final String YYYYLMMLDD = "yyyy/MM/dd";
    public static final String MMLDD = "MM/dd";
    public static final String MMHDD = "MM-dd";
    public static final String MMXIEDD = "MMdd";
    public static final String MM_SS = "mm:ss";

    public static final String YYYYMM = "yyyyMM";
    public static final String YYYY = "yyyy";
    public static final String YYYY_NIAN_RI = "yyyy年";
    public static final String YYYY_NIAN_MM_YUE = "yyyy年MM月";
    public static final String YYYY_NIAN_MM_YUE_RI = "yyyy年MM月";
    public static final String YYYY_NIAN_MM_YUE_DD_RI = "yyyy年MM月dd日";
    public static final String YYYY_MM_YUE_DD_RI_HH_MM = "yyyy年MM月dd日 HH:mm";
    /**
     * Uses the 12-hour hh, with the AM/PM marker aa placed before the hour.
     */
    public static final String YYYY_MM_YUE_DD_RI_HH_MM_12 = "yyyy年MM月dd日 aahh:mm";
    public static final String MM_YUE_DD_RI = "MM月dd日";
    public static final String MM_YUE_DD_RI_HH_MM = "MM月dd日 HH:mm";

    public static final String MMDD_HH_MM = "MM/dd HH:mm";
    public static final String YYYY_MM_DD_HH_MM = "yyyy-MM-dd HH:mm";
    public static final String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";

    /**
     * Same pattern text as YYYY_MM_DD_HH_MM.
     */
    public static final String yyyy_MM_DD_HH_MM = "yyyy-MM-dd HH:mm";


    /**
     * yy gives a two-digit year when formatting.
     */
    public static final String yy_MM_DD_HH_MM = "yy-MM-dd HH:mm";
    public static final String MM_DD_HH_MM = "MM-dd HH:mm";

    public final static String HH_MM = "HH:mm";

    public static final String YYYYLMM = "yyyy-MM";
    public static final String YYYY_MM_DD = "yyyy-MM-dd";


    /**
     * MMM is the abbreviated month name and d is the unpadded day. The month text follows the
     * formatter's locale, and only format(long, String, Locale) lets a caller choose that locale.
     */
    public static final String ENGLISH_YYYYMMDDHHMM = "MMM d, yyyy HH:mm";
    public static final String ENGLISH_YYYYMMDD = "MMM d, yyyy";


    /**
     * Keeps the local calendar date of time and zeroes every clock field, giving that day's
     * midnight in the default zone. getDatesDuringPeriod compares days through this value.
     */
    public static long getDayBeginTime(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis();
    }

    /**
     * month is 1-based and is converted to Calendar's 0-based field. The calendar starts at the
     * current instant, but every field from year down to millisecond is overwritten. Out-of-range
     * values roll over under Calendar's default leniency, so month 13 becomes January of year + 1.
     */
    public static long getTimeInMillisByDate(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DATE, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis();
    }


    /**
     * Returns the last millisecond of time's local day, 23:59:59.999. formatDayBeginOrEnd gives
     * the same instant for type 2.
     */
    public static long getDayEndTime(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTimeInMillis();
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatRunningTimeBySecond(int second) {
        // Splits second into whole days, then hours, minutes and seconds of the remainder. For
        // example, 90061 gives 1, 1, 1 and 1, which prints as 01 01:01:01. 3725 has no day part
        // and prints as 01:02:05.
        int day = second / (60 * 60 * 24);
        int hour = (second - 24 * 60 * 60 * day) / (60 * 60);
        int minute = (second - 24 * 60 * 60 * day - hour * 60 * 60) / 60;
        int sec = (second - 24 * 60 * 60 * day - hour * 60 * 60 - minute * 60);
        if (day > 0) {
            return formatNumber(day) + " " + formatNumber(hour) + ":" + formatNumber(minute) + ":" + formatNumber(sec);
        } else {
            return formatNumber(hour) + ":" + formatNumber(minute) + ":" + formatNumber(sec);
        }
    }

    @SuppressLint("SimpleDateFormat")
    public static int getTimeMinNum(int second) {
        // Returns the minute within the hour, not total minutes: 3725 % 3600 = 125, and 125 / 60 =
        // 2.
        int minute = (second % (60 * 60)) / 60;
        return minute;
    }

    @SuppressLint("SimpleDateFormat")
    public static int getTimeHourNum(int second) {
        // Returns total whole hours, not wrapped at 24, so 90061 gives 25.
        return second / (60 * 60);
    }

    /**
     * Pads only values below 10, negatives included: 7 gives 07, while 123 stays 123.
     */
    public static String formatNumber(int number) {
        if (number < 10) {
            return "0" + number;
        }
        return String.valueOf(number);
    }

    @SuppressLint("SimpleDateFormat")
    public static String format(Date date, String format) {
        // The pattern is compiled outside the try, so an invalid pattern still throws
        // IllegalArgumentException. Any exception thrown while formatting is swallowed, and the
        // empty string is returned.
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(format);
        String result = "";
        try {
            result = mSimpleDateFormat.format(date);
        } catch (Exception ex) {
        }

        return result;
    }

    @SuppressLint("SimpleDateFormat")
    public static String format(long time, String format) {
        // The millisecond count is formatted as an instant in the default locale and zone. As in
        // format(Date, String), a failure inside the try gives the empty string.
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(format);
        String result = "";
        try {
            result = mSimpleDateFormat.format(time);
        } catch (Exception ex) {
        }

        return result;
    }

    @SuppressLint("SimpleDateFormat")
    public static String format(long time, String format, Locale locale) {
        // Same as the two-argument overload, but month and AM/PM text come from locale, which the
        // ENGLISH_ patterns rely on.
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(format, locale);
        String result = "";
        try {
            result = mSimpleDateFormat.format(time);
        } catch (Exception ex) {
        }

        return result;
    }


    /**
     * 按格式解析日期字符串
     *
     * @param date   日期字符串
     * @param format 格式
     * @return 解析失败返回 null
     */
    public static Date parseDate(String date, String format) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
            // Only ParseException is caught and logged under TAG; any other exception reaches the
            // caller.
            return dateFormat.parse(date);
        } catch (ParseException e) {
            CSLOG.e(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * There are two zero results: an empty or null value returns 0 at once, and a parse failure
     * leaves time at 0 after printing the trace. A caller therefore cannot tell either case apart
     * from the epoch itself.
     */
    public static long getLong(String value, String format) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }

        long time = 0;

        SimpleDateFormat dataFormat = new SimpleDateFormat(format, Locale.getDefault());
        try {
            time = dataFormat.parse(value).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return time;
    }

    /**
     * Unlike getLong, a parse failure returns -1 here, and formatDateAndTimeByCalendarAnd feeds
     * that value straight into a Calendar.
     */
    public static long parseDateToLong(String date, String format) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
            return dateFormat.parse(date).getTime();
        } catch (ParseException e) {
            CSLOG.e(TAG, e.getMessage());
            return -1;
        }
    }


    public static Date today() {
        return new Date();
    }


    /**
     * Milliseconds in a 365.25-day year. 1000 * 60 * 60 * 24 is 86,400,000, which fits in an int,
     * and the float factor turns the product into about 3.156e10.
     */
    private static final float MILLIS_PER_YEAR = 1000 * 60 * 60 * 24 * 365.25f;

    public static int getAge(Date birthDate) {
        long birthTime = birthDate.getTime();
        // Elapsed milliseconds are divided as a float and truncated toward zero. A birth 1.5
        // average years ago gives 1, and a birth time in the future gives 0 or a negative number.
        return (int) ((System.currentTimeMillis() - birthTime) / MILLIS_PER_YEAR);
    }

    /**
     * Same calculation as getAge(Date), applied to a raw epoch time.
     */
    public static int getAge(long birthTime) {
        return (int) ((System.currentTimeMillis() - birthTime) / MILLIS_PER_YEAR);
    }

    /**
     * 不满一岁时返回负的月数
     */
    public static int getAgeByBirthday(long birthday) {
        Calendar calendar = Calendar.getInstance();

        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        calendar.setTimeInMillis(birthday);

        int birthYear = calendar.get(Calendar.YEAR);
        int birthMonth = calendar.get(Calendar.MONTH);
        int birthDay = calendar.get(Calendar.DAY_OF_MONTH);

        int age = 0;

        // Packs each date into year + month/100 + day/10000, with months 0-based, then truncates
        // the difference, so age counts whole years once the birth month has passed. For example,
        // birth month index 10 of last year against current month index 2 gives about 1 - 0.08 =
        // 0.92, which truncates to 0.
        age = (int) (currentYear + currentMonth * 0.01f + currentDay * 0.0001f
                - (birthYear + birthMonth * 0.01f + birthDay * 0.0001f));
        if (age > 0) {
            return age;
        } else if (age == 0) {
            // Under one year, if the years differ the months wrap through 12, so the example above
            // returns -(2 + 12 - 10) = -4. Within the same year, a later month returns minus the
            // month gap.
            if (currentYear > birthYear) {
                age = currentMonth + 12 - birthMonth;
                return 0 - age;
            } else if (currentMonth > birthMonth) {
                age = currentMonth - birthMonth;
                return 0 - age;
            }
        }
        // Also reached for a birthday in the current month of the same year and for a birthday
        // later than now.
        return 0;
    }

    /**
     * formart 秒数 成时分秒
     *
     * @param second 秒
     * @return
     */
    public static String formatTickTimeWithUnits(long second) {


        String minuteString = "";
        String secondString = "";
        String timeString = "";
        // Zero gets its own unpadded text; every other count goes through the split below.
        if (second == 0) {
            return "0分0秒";
        }

        // Same day, hour, minute and second split as formatRunningTimeBySecond, done in long and
        // then narrowed to int. d holds the leftover seconds.
        int days = (int) (second / (60 * 60 * 24));
        int hours = (int) ((second - 60 * 60 * 24 * days) / (60 * 60));
        long surplusSeconds = second - 24 * 60 * 60 * days - hours * 60 * 60;
        int minutes = (int) (surplusSeconds / 60);
        surplusSeconds = surplusSeconds - minutes * 60;
        int d = (int) surplusSeconds;

        // Only the two largest units are kept. 90061 gives 1天1小时, dropping minutes and seconds.
        // 3725 gives 1小时2分钟 with no padding. 125 falls through to the padded minute-second form,
        // 02分05秒.
        if (days > 0) {
            timeString = days + "天" + hours + "小时";
        } else {
            if (hours > 0) {
                timeString = hours + "小时" + minutes + "分钟";
            } else {

                if (minutes < 10) {
                    minuteString = "0" + minutes;
                } else {
                    minuteString = String.valueOf(minutes);
                }
                if (d < 10) {
                    secondString = "0" + d;
                } else {
                    secondString = String.valueOf(d);
                }

                timeString = minuteString + "分" + secondString + "秒";
            }
        }

        return timeString;
    }


    /**
     * formart 秒数 成分秒
     *
     * @param second 秒
     * @return
     */
    public static String formatTickTimeWithColon(long second) {

        String minuteString = "";
        String secondString = "";
        String timeString = "";

        // Same split as formatTickTimeWithUnits but with no zero case: 0 gives "00:00" and 125 gives
        // "02:05".
        int days = (int) (second / (60 * 60 * 24));
        int hours = (int) ((second - 60 * 60 * 24 * days) / (60 * 60));
        long surplusSeconds = second - 24 * 60 * 60 * days - hours * 60 * 60;
        int minutes = (int) (surplusSeconds / 60);
        surplusSeconds = surplusSeconds - minutes * 60;
        int d = (int) surplusSeconds;

        // The day and hour cases produce the same unit text as formatTickTimeWithUnits; only
        // durations under an hour use the colon form.
        if (days > 0) {
            timeString = days + "天" + hours + "小时";
        } else {
            if (hours > 0) {
                timeString = hours + "小时" + minutes + "分钟";
            } else {

                if (minutes < 10) {
                    minuteString = "0" + minutes;
                } else {
                    minuteString = String.valueOf(minutes);
                }
                if (d < 10) {
                    secondString = "0" + d;
                } else {
                    secondString = String.valueOf(d);
                }

                timeString = minuteString + ":" + secondString;
            }
        }
        return timeString;
    }


    @SuppressLint("SimpleDateFormat")
    public static String getTimeString(long mTime, String format) {
        // Unlike format(long, String), nothing is caught here, so a formatting exception reaches
        // the caller.
        SimpleDateFormat sdfDate = new SimpleDateFormat(format);
        String strTime = sdfDate.format(mTime);
        return strTime;
    }

    /**
     * 判断是否同一天
     *
     * @param paramLong1 日期一
     * @param paramLong2 日期二
     * @return true：同一天 false: 不是
     */
    @SuppressLint("SimpleDateFormat")
    public static boolean isSameDay(long paramLong1, long paramLong2) {
        // Compares local dates as yyyy-MM-dd strings in the default zone. Any two instants on the
        // same local date match, but 23:59 and 00:01 of the next day do not, even though they are
        // two minutes apart.
        SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String str1 = localSimpleDateFormat.format(paramLong1);
        String str2 = localSimpleDateFormat.format(paramLong2);
        if (str1.equals(str2)) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否同一年
     *
     * @param paramLong1 日期一
     * @param paramLong2 日期二
     * @return true：同一年 false: 不是
     */
    @SuppressLint("SimpleDateFormat")
    public static boolean isSameYear(long paramLong1, long paramLong2) {
        // Same string comparison, using only the four-digit year.
        SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("yyyy");
        String str1 = localSimpleDateFormat.format(paramLong1);
        String str2 = localSimpleDateFormat.format(paramLong2);
        if (str1.equals(str2)) {
            return true;
        }
        return false;
    }

    /**
     * 获取当天开始的时间
     *
     * @param mDate
     * @return
     */
    public static long formatDayBeginOrEnd(long mDate, int type) {
        // Types 1 and 2 read hour, minute and second out of str at the fixed offsets 0-2, 3-5 and
        // 6-8, so str must keep the HH:mm:ss shape.
        String str = "00:00:00";
        if (2 == type) {
            str = "23:59:59";
        } else if (3 == type) {//12:00:00
            str = "12:00:00";
        } else if (4 == type) {//10:00:00
            str = "10:00:00";
        } else if (5 == type) {//22:00:00
            str = "22:00:00";
        } else if (6 == type) {//16:00:00
            str = "16:00:00";
        } else if (7 == type) {//06:00:00
            str = "06:00:00";
        } else if (8 == type) {//22:00:00
            str = "22:00:00";
        }

        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(mDate);

        // All results fall on mDate's local day. Type 1 gives 00:00:00.000, type 2 gives
        // 23:59:59.999, type 3 gives 12:00, type 4 gives 10:00, types 5 and 8 give 22:00, type 6
        // gives 16:00 and type 7 gives 06:00. Any other type returns mDate unchanged.
        if (1 == type) {
            mCalendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(str.substring(0, 2)));
            mCalendar.set(Calendar.MINUTE, Integer.valueOf(str.substring(3, 5)));
            mCalendar.set(Calendar.SECOND, Integer.valueOf(str.substring(6, 8)));
            mCalendar.set(Calendar.MILLISECOND, 0);
        } else if (2 == type) {
            mCalendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(str.substring(0, 2)));
            mCalendar.set(Calendar.MINUTE, Integer.valueOf(str.substring(3, 5)));
            mCalendar.set(Calendar.SECOND, Integer.valueOf(str.substring(6, 8)));
            mCalendar.set(Calendar.MILLISECOND, 999);
        } else if (3 == type) {
            mCalendar.set(Calendar.HOUR_OF_DAY, 12);
            mCalendar.set(Calendar.MINUTE, 0);
            mCalendar.set(Calendar.SECOND, 0);
            mCalendar.set(Calendar.MILLISECOND, 0);
        } else if (4 == type) {
            mCalendar.set(Calendar.HOUR_OF_DAY, 10);
            mCalendar.set(Calendar.MINUTE, 0);
            mCalendar.set(Calendar.SECOND, 0);
            mCalendar.set(Calendar.MILLISECOND, 0);
        } else if (5 == type) {
            mCalendar.set(Calendar.HOUR_OF_DAY, 22);
            mCalendar.set(Calendar.MINUTE, 0);
            mCalendar.set(Calendar.SECOND, 0);
            mCalendar.set(Calendar.MILLISECOND, 0);
        } else if (6 == type) {
            mCalendar.set(Calendar.HOUR_OF_DAY, 16);
            mCalendar.set(Calendar.MINUTE, 0);
            mCalendar.set(Calendar.SECOND, 0);
            mCalendar.set(Calendar.MILLISECOND, 0);
        } else if (7 == type) {
            mCalendar.set(Calendar.HOUR_OF_DAY, 6);
            mCalendar.set(Calendar.MINUTE, 0);
            mCalendar.set(Calendar.SECOND, 0);
            mCalendar.set(Calendar.MILLISECOND, 0);
        } else if (8 == type) {
            mCalendar.set(Calendar.HOUR_OF_DAY, 22);
            mCalendar.set(Calendar.MINUTE, 0);
            mCalendar.set(Calendar.SECOND, 0);
            mCalendar.set(Calendar.MILLISECOND, 0);
        }

        return mCalendar.getTimeInMillis();
    }

    public static boolean isYesterday(long time) {
        long currentTime = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance();
        Date date = new Date();
        cal.setTime(date);

        // Sets the calendar to today's local midnight. time counts as yesterday when it lies in
        // the 24 hours before that midnight.
        cal.set(Calendar.HOUR_OF_DAY, 00);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        long mUpDay = cal.getTimeInMillis();

        long mDayTime = mUpDay - time;
        // Both bounds matter: exactly 24 hours before midnight counts as yesterday, while midnight
        // itself (difference 0) and anything later does not.
        if (mDayTime <= 24 * 60 * 60 * 1000 && mDayTime > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 取整到当天零点，22点及以后归到次日零点
     *
     * @param mTime
     * @return
     */
    public static long formatSleepDateTimeG(long mTime) {
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(mTime);

        mCalendar.set(Calendar.MINUTE, 0);
        mCalendar.set(Calendar.SECOND, 0);
        mCalendar.set(Calendar.MILLISECOND, 0);

        // The cut-off is 22:00 local time. 22:30 maps to the next day's midnight, and add on
        // DAY_OF_YEAR carries into the next month or year when needed. 21:59 maps to the same
        // day's midnight.
        if (mCalendar.get(Calendar.HOUR_OF_DAY) >= 22) {
            mCalendar.set(Calendar.HOUR_OF_DAY, 0);
            mCalendar.add(Calendar.DAY_OF_YEAR, 1);
        } else {
            mCalendar.set(Calendar.HOUR_OF_DAY, 0);
        }

        return mCalendar.getTimeInMillis();
    }

    /**
     * 睡眠统计成人，今天的22才算是睡眠分割点
     *
     * @param mStartTime
     * @param mEndTime
     * @param type
     * @return
     */
    public static boolean formatCheckSleepDateTimeG(long mStartTime, long mEndTime, int type) {
        Calendar mStartCalendar = Calendar.getInstance();
        mStartCalendar.setTimeInMillis(mStartTime);
        int mStartDate = mStartCalendar.get(Calendar.HOUR_OF_DAY);
        // A single Calendar is reused, so the start hour must be read before it is moved to
        // mEndTime.
        mStartCalendar.setTimeInMillis(mEndTime);
        int mEndDate = mStartCalendar.get(Calendar.HOUR_OF_DAY);

        // Each test uses the local hour of day, from 0 to 23. Type 1 accepts hour 22 at either end
        // and type 2 accepts hour 23 at either end. Type 7 accepts 22 or 23 at either end, and
        // type 8 accepts any hour from 6 to 9 at either end. A type outside 1 to 8 returns false.
        if (type == 1) {
            if (mStartDate == 22 || mEndDate == 22) {
                return true;
            }
        } else if (type == 2) {
            if (mStartDate == 23 || mEndDate == 23) {
                return true;
            }
        } else if (type == 3) {
            if (mStartDate == 6 || mStartDate == 6) {
                return true;
            }
        } else if (type == 4) {
            if (mStartDate == 7 || mStartDate == 7) {
                return true;
            }
        } else if (type == 5) {
            if (mStartDate == 8 || mStartDate == 8) {
                return true;
            }
        } else if (type == 6) {
            if (mStartDate == 9 || mStartDate == 9) {
                return true;
            }
        } else if (type == 7) {
            if (mStartDate == 22 || mEndDate == 22 || mStartDate == 23 || mEndDate == 23) {
                return true;
            }
        } else if (type == 8) {
            if (mStartDate == 6 || mEndDate == 6 || mStartDate == 7 || mEndDate == 7 || mStartDate == 8 || mEndDate == 8 || mStartDate == 9 || mEndDate == 9) {
                return true;
            }
        }

        return false;
    }


    /**
     * 格式换 分钟成 时分
     *
     * @param frequencyDataValue 分钟
     * @return
     */
    public static String formatHourAndMinuteNumber(int frequencyDataValue) {
        // Hours are not wrapped at 24: 125 gives 02:05, and 1500 gives 25:00.
        int hour = frequencyDataValue / 60;

        String temp = "" + hour;
        if (hour < 10) {
            temp = "0" + hour;
        }

        int minute = frequencyDataValue % 60;

        String min = "" + minute;
        if (minute < 10) {
            min = "0" + minute;
        }

        return temp + ":" + min;
    }


    /**
     * 格式化日期
     *
     * @param format 格式
     * @param mDate  日期字符串
     * @param min    当天的分钟数
     * @return
     */
    public static long formatDateAndTimeByCalendarAnd(String format, String mDate, int min) {
        // Only the local date of the parsed value survives. The hour and minute come from min, and
        // seconds are zeroed, so min 90 gives 01:30:00.000 on that day. A min of 1440 or more
        // rolls into a later day through Calendar leniency. On a parse failure, the -1 from
        // parseDateToLong places the calendar one millisecond before the epoch, and the time is
        // applied to that local day.
        long mTimeFormat = parseDateToLong(mDate, format);

        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(mTimeFormat);

        int hour = min / 60;
        int minute = min % 60;

        mCalendar.set(Calendar.HOUR_OF_DAY, hour);
        mCalendar.set(Calendar.MINUTE, minute);
        mCalendar.set(Calendar.SECOND, 0);
        mCalendar.set(Calendar.MILLISECOND, 0);

        return mCalendar.getTimeInMillis();
    }


    /**
     * 根据开始时间与结束时间 ，计算之间的所有日期字符串
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @return
     */
    public static String[] getDatesDuringPeriod(long startTime, long endTime) {
        List<String> mList = new ArrayList<String>();
        SimpleDateFormat yearSdf = new SimpleDateFormat("yyyy/MM/dd");
        SimpleDateFormat mSdf = new SimpleDateFormat("MM/dd");

        int i = 0;
        // i is the index of the day just added, and y marks a year crossing, with -1 meaning none.
        int y = -1;

        Calendar mStartCalendar = Calendar.getInstance();
        mStartCalendar.setTimeInMillis(startTime);
        int mStartYear = mStartCalendar.get(Calendar.YEAR);

        // The first entry is always startTime's own day, so the result holds at least one element.
        mList.add(mSdf.format(startTime));
        // Each following day is added while the day before it is earlier than endTime's day, so
        // the list ends on endTime's day; when endTime is on or before startTime's day, only the
        // start day is listed.
        while (getDayBeginTime(mStartCalendar.getTimeInMillis()) < getDayBeginTime(endTime)) {
            i++;
            mStartCalendar.add(Calendar.DATE, 1);
            // y is overwritten on every step after the year changes, so it ends as the index of
            // the last entry.
            if (mStartCalendar.get(Calendar.YEAR) > mStartYear) {
                y = i;
            }

            mList.add(mSdf.format(mStartCalendar.getTime()));
        }


        // The calendar is reset to startTime so that adding y days lands on entry y's date. For
        // example, take four days whose last two fall in the next year: y becomes 2 and then 3, so
        // entries 0 and 3 take the yyyy/MM/dd form while entries 1 and 2 stay MM/dd.
        mStartCalendar.setTimeInMillis(startTime);
        if (y > -1) {
            mList.set(0, yearSdf.format(mStartCalendar.getTime()));
            mStartCalendar.add(Calendar.DATE, y);
            mList.set(y, yearSdf.format(mStartCalendar.getTime()));
        }

        return mList.toArray(new String[0]);
    }

    /**
     * 从给定时间往前计算 intervalSize 天的日期字符串，给定时间为最后一天
     *
     * @param intervalSize 天数
     * @param startTime    最后一天的时间
     * @return
     */
    public static String[] getDatesDuringPeriod(int intervalSize, long startTime) {
        // intervalSize must be at least 1: a size of 0 fails when writing index -1, and a negative
        // size cannot allocate the array.
        String[] mList = new String[intervalSize];
        SimpleDateFormat yearSdf = new SimpleDateFormat("yyyy/MM/dd");
        SimpleDateFormat mSdf = new SimpleDateFormat("MM/dd");

        int y = -1;

        Calendar mStartCalendar = Calendar.getInstance();
        mStartCalendar.setTimeInMillis(startTime);
        int mStartYear = mStartCalendar.get(Calendar.YEAR);

        // The array is filled backwards. The last slot holds startTime's day, and each earlier
        // slot holds the day before the slot after it.
        mList[intervalSize - 1] = mSdf.format(mStartCalendar.getTime());
        for (int i = intervalSize - 2; i >= 0; i--) {
            mStartCalendar.add(Calendar.DATE, -1);
            // Walking backwards, once a day falls in an earlier year every later step does too.
            // The last assignment therefore happens at i = 0, and y ends at 1.
            if (mStartCalendar.get(Calendar.YEAR) < mStartYear) {
                y = i + 1;
            }
            mList[i] = mSdf.format(mStartCalendar.getTime());
        }

        // After the loop the calendar sits on entry 0's day, so adding y = 1 reaches entry 1. When
        // the period reaches back into an earlier year, entries 0 and 1 get the full yyyy/MM/dd
        // form.
        if (y > -1) {
            mList[0] = yearSdf.format(mStartCalendar.getTime());
            mStartCalendar.add(Calendar.DATE, y);
            mList[y] = yearSdf.format(mStartCalendar.getTime());
        }

        return mList;
    }

    /**
     * 判断是否同一天的同一小时
     *
     * @param mStartTime 日期一
     * @param mEndTime   日期二
     * @return true：同一小时 false: 不是
     */
    public static boolean isCheckSameDayHour(long mStartTime, long mEndTime) {
        Calendar mStartCalendar = Calendar.getInstance();
        mStartCalendar.setTimeInMillis(mStartTime);
        Calendar mEndCalendar = Calendar.getInstance();
        mEndCalendar.setTimeInMillis(mEndTime);
        // All fields are read in the default zone. YEAR with DAY_OF_YEAR fixes the date, and
        // HOUR_OF_DAY splits it into 24 buckets, so 10:00:00 and 10:59:59 match but 10:59 and
        // 11:00 do not.
        if (mStartCalendar.get(Calendar.YEAR) == mEndCalendar.get(Calendar.YEAR)
                && mStartCalendar.get(Calendar.MONTH) == mEndCalendar.get(Calendar.MONTH)
                && mStartCalendar.get(Calendar.DAY_OF_YEAR) == mEndCalendar.get(Calendar.DAY_OF_YEAR)
                && mStartCalendar.get(Calendar.HOUR_OF_DAY) == mEndCalendar.get(Calendar.HOUR_OF_DAY)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * date to calendar
     *
     * @param date
     * @return
     */
    public static Calendar date2Calendar(Date date) {
        // Creates a Calendar in the default zone and locale and moves it to date's instant.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    /**
     * calculate date difference between two date
     *
     * @param cal1
     * @param cal2
     * @return the difference between the two dates
     */
    public static long disDayOff2Dates(Calendar cal1, Calendar cal2) {
        long day = 0;
        // Returns 0 if either calendar is null. Otherwise cal1 - cal2 is counted in whole 24-hour
        // periods, truncated toward zero, so 36 hours gives 1 and minus 36 hours gives -1.
        // Calendar dates are not compared.
        if (cal1 != null && cal2 != null) {
            long time1 = cal1.getTimeInMillis();
            long time2 = cal2.getTimeInMillis();
            long diff = time1 - time2;
            day = diff / (24 * 60 * 60 * 1000);
        }
        return day;
    }

    /**
     * 上传数据 分钟控制
     *
     * @param mStartTime 上次时间
     * @param mCurrnetTime 当前时间
     * @param mIntervalTime 间隔时间
     * @return
     */
    public static boolean isNeedUploadTime(long mStartTime, long mCurrnetTime, int mIntervalTime) {
        // The clock is read once, so hour, minute and second all come from the same instant.
        Calendar mCalendar = Calendar.getInstance();

        int currentHourNum = mCalendar.get(Calendar.HOUR_OF_DAY); //获取当前小时
        int currentMinuteNum = mCalendar.get(Calendar.MINUTE); //获取当前分钟数
        int currentSecondNum = mCalendar.get(Calendar.SECOND); //获取当前秒数

        System.out.println("isNeedUploadTime lastTime=" + mStartTime + "  time=" + mCurrnetTime
                + "   minute=" + mIntervalTime + "  currentHourNum=" + currentHourNum + "  currentMinuteNum=" + currentMinuteNum);

        // Intervals of an hour or more are rounded down to whole hours. 120 gives mHour 2, so the
        // result is true only during minute 0 of hours 0, 2, 4 and so on, and 90 behaves like 60.
        if (mIntervalTime >= 60) {

            int mHour = mIntervalTime / 60;
            int mResult = currentHourNum % mHour;

            if (mResult == 0 && currentMinuteNum < 1) {
                return true;
            } else if (mResult == 0 && currentMinuteNum >= 1) {
                return false;
            } else if (mResult > 0) {
                return false;
            }
        } else {
            // Shorter intervals match for the whole of any minute that is a multiple of
            // mIntervalTime, so 15 gives true in minutes 0, 15, 30 and 45. An mIntervalTime of 0
            // throws ArithmeticException from the remainder.
            if (currentMinuteNum % mIntervalTime == 0 && currentSecondNum < 60) {
                return true;
            }
        }

        return false;
    }
}
