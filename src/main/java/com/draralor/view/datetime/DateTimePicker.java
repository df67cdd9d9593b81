/*
 * Drives five wheel views (year, month, day, hour and minute) that are found inside a given root
 * view, and turns their positions into a date. The constructor stores the view and sets the upper
 * end of the year range to the current year. initWheels must run next, because it looks up every
 * wheel, sets the adapters and start positions, and attaches listeners that rebuild the day range
 * when the year or month changes. formatDateTime and getTimeInMillis then read the current items,
 * converting 0-based month and day items to 1-based values and offsetting the year item by
 * startYear.
 */
package com.draralor.view.datetime;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.draralor.R;
import com.bravitec.frame.ui.widget.wheelview.WheelView;
import com.bravitec.frame.ui.widget.wheelview.adapters.NumericWheelAdapter;
import com.bravitec.frame.ui.widget.wheelview.OnWheelChangedListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 选择日期和时间的控件
 */
@SuppressLint("SimpleDateFormat")
public class DateTimePicker {

    /** 开始年 */
    private static int startYear = 1927;
    /** 结束年 */
    private static int endYear = 2015;

    /** 年的滚轮 */
    private WheelView yearWheel;
    /** 月的滚轮 */
    private WheelView monthWheel;
    /** 日的滚轮 */
    private WheelView dayWheel;

    /** 小时的滚轮 */
    private WheelView hourWheel;
    /** 分钟的滚轮 */
    private WheelView minuteWheel;

    /**
     * Public field with no reads or writes in this class.
     */
    public int selection;

    /**
     * Root in which initWheels finds every wheel; its context also builds every adapter, including
     * the ones the listeners create later.
     */
    private View rootView;

    /**
     * Picks which branch of formatDateTime runs.
     */
    private boolean fullFormat;

    /**
     * The wheels stay null until initWheels is called, so the read methods need that call first.
     */
    public DateTimePicker(View rootView, boolean isFullFormat) {
        this.rootView = rootView;
        fullFormat = isFullFormat;
        setView(rootView);
        initCurrentYear();
    }

    /**
     * Overwrites the static endYear with the current calendar year, so the year wheel built later
     * in initWheels ends at this year, for every instance.
     */
    private void initCurrentYear() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        endYear = year;

    }

    /**
     * 返回固定的日期格式
     */
    public String formatDateTime() {
        // Builds text such as 2017年03月05日 09:07. The year is item + startYear (item 90 gives 2017
        // when startYear is 1927). Month and day items are 0-based, so 1 is added. Hour and minute
        // items already equal their values because those adapters start at 0. Any value under 10
        // gets a leading zero.
        String monthStr;
        String dateStr;
        String hourStr;
        String minuteStr;
        StringBuffer sb = new StringBuffer();
        // Each branch writes the pattern year年MM月dd日 HH:mm from the same wheel reads.
        if (!fullFormat) {

            monthStr = (monthWheel.getCurrentItem() + 1) < 10 ? "0"
                    + (monthWheel.getCurrentItem() + 1) : ""
                    + (monthWheel.getCurrentItem() + 1);
            dateStr = (dayWheel.getCurrentItem() + 1) < 10 ? "0"
                    + (dayWheel.getCurrentItem() + 1) : ""
                    + (dayWheel.getCurrentItem() + 1);

            hourStr = (hourWheel.getCurrentItem()) < 10 ? "0"
                    + hourWheel.getCurrentItem() : ""
                    + hourWheel.getCurrentItem();
            minuteStr = (minuteWheel.getCurrentItem()) < 10 ? "0"
                    + minuteWheel.getCurrentItem() : ""
                    + minuteWheel.getCurrentItem();

            sb.append(
                    (yearWheel.getCurrentItem() + startYear))
                    .append("年").append(monthStr).append("月")
                    .append(dateStr).append("日").append(" ").append(hourStr)
                    .append(":").append(minuteStr);
        } else {
            monthStr = (monthWheel.getCurrentItem() + 1) < 10 ? "0"
                    + (monthWheel.getCurrentItem() + 1) : ""
                    + (monthWheel.getCurrentItem() + 1);
            dateStr = (dayWheel.getCurrentItem() + 1) < 10 ? "0"
                    + (dayWheel.getCurrentItem() + 1) : ""
                    + (dayWheel.getCurrentItem() + 1);

            hourStr = (hourWheel.getCurrentItem()) < 10 ? "0"
                    + hourWheel.getCurrentItem() : ""
                    + hourWheel.getCurrentItem();
            minuteStr = (minuteWheel.getCurrentItem()) < 10 ? "0"
                    + minuteWheel.getCurrentItem() : ""
                    + minuteWheel.getCurrentItem();

            sb.append(
                    (yearWheel.getCurrentItem() + startYear))
                    .append("年").append(monthStr).append("月")
                    .append(dateStr).append("日").append(" ").append(hourStr)
                    .append(":").append(minuteStr);
        }
        return sb.toString();
    }


    /**
     * 返回 时间戳（毫秒）
     */
    public long getTimeInMillis() {
        // Builds an unpadded string for the pattern below. For example, year item 90, month item
        // 2, day item 4, hour 9 and minute 7 give 2017-3-5 9:7.
        String year = "" + (yearWheel.getCurrentItem() + startYear);
        String month = "" + (monthWheel.getCurrentItem() + 1);
        String day = "" + (dayWheel.getCurrentItem() + 1);
        String strDate = year + "-" + month + "-" + day + " "
                + hourWheel.getCurrentItem() + ":" + minuteWheel.getCurrentItem();
        System.out.println(strDate);
        // Single-letter M, d, H and m fields also accept two-digit values, so the same pattern
        // parses 2017-12-25 14:30. Parsing uses the default time zone, so the millisecond result
        // depends on it.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d H:m");
        Long datelong = null;
        try {
            datelong = format.parse(strDate).getTime();
            System.out.println("Long date=" + datelong);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date date = new Date(datelong);
        // This Calendar round trip only logs the parsed date; Calendar.MONTH is 0-based, so March
        // prints as 2.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        System.out.println("Long date=" + calendar.get(Calendar.YEAR) + "年，"
                + calendar.get(Calendar.MONTH) + "月，" + calendar.get(Calendar.DAY_OF_MONTH) + "日");

        // Epoch milliseconds at minute precision, since the parsed string carries no seconds.
        return datelong;

    }

    /**
     * 初始化日期
     */
    public void initWheels(int year, int month, int day, int hour, int minute, int second) {

        // 添加大小月月份并将其转换为list,方便之后的判断
        String[] months_big = new String[]{"1", "3", "5", "7", "8", "10",
                "12"};
        String[] months_little = new String[]{"4", "6", "9", "11"};

        // Months are stored as strings without leading zeros, so String.valueOf of a 1-based month
        // matches them directly. February is in neither list and falls through to the leap-year
        // branch.
        final List<String> list_big = Arrays.asList(months_big);
        final List<String> list_little = Arrays.asList(months_little);

        // 年的滚轮
        yearWheel = (WheelView) rootView
                .findViewById(R.id.year);
        // Year items run from startYear to endYear, so the year argument maps to item year -
        // startYear; for example, 2017 becomes item 90.
        NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(
                rootView.getContext(), startYear,
                endYear);
        numericWheelAdapter1.setTextColor(ContextCompat.getColor(rootView.getContext(),
                R.color.color_a2a4ac));
        numericWheelAdapter1.setTextSize(17);
        yearWheel.setViewAdapter(numericWheelAdapter1);
        yearWheel.setCyclic(true);
        yearWheel.setCurrentItem(year - startYear);
        yearWheel.setTransparencyTextColor(true);
        yearWheel.setCurrentTextSize(20);
        yearWheel.setTextSize(17);

        // 月的滚轮
        monthWheel = (WheelView) rootView
                .findViewById(R.id.month);
        NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(
                rootView.getContext(), 1, 12);
        numericWheelAdapter2.setTextColor(ContextCompat.getColor(rootView.getContext(),
                R.color.color_a2a4ac));
        numericWheelAdapter2.setTextSize(17);
        monthWheel.setViewAdapter(numericWheelAdapter2);
        monthWheel.setCyclic(true);
        // The month argument is 1-based, while the wheel items are 0-based.
        monthWheel.setCurrentItem(month - 1);
        monthWheel.setTransparencyTextColor(true);
        monthWheel.setCurrentTextSize(20);
        monthWheel.setTextSize(17);

        // 日的滚轮
        dayWheel = (WheelView) rootView
                .findViewById(R.id.day);
        dayWheel.setCyclic(true);
        dayWheel.setTransparencyTextColor(true);
        dayWheel.setCurrentTextSize(20);
        dayWheel.setTextSize(17);


        // The day count follows the starting month and year: 31 for the big list and 30 for the
        // little list. Otherwise it is February, with 29 days in a leap year (divisible by 4 but
        // not by 100, or divisible by 400: 2000 yes, 1900 no) and 28 days otherwise. The 1–31
        // adapter created first is always replaced by one of the branches.
        NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(
                rootView.getContext(), 1, 31);
        if (list_big.contains(String.valueOf(month))) {
            numericWheelAdapter = new NumericWheelAdapter(
                    rootView.getContext(), 1, 31);
        } else if (list_little
                .contains(String.valueOf(month))) {
            numericWheelAdapter = new NumericWheelAdapter(
                    rootView.getContext(), 1, 30);
        } else {
            // 闰年
            if ((year) % 4 == 0 && (year) % 100 != 0 || (year) % 400 == 0)
                numericWheelAdapter = new NumericWheelAdapter(
                        rootView.getContext(), 1, 29);
            else
                numericWheelAdapter = new NumericWheelAdapter(
                        rootView.getContext(), 1, 28);
        }
        numericWheelAdapter.setTextColor(ContextCompat.getColor(rootView.getContext(),
                R.color.color_a2a4ac));
        numericWheelAdapter.setTextSize(17);
        dayWheel.setViewAdapter(numericWheelAdapter);
        // day is 1-based and is applied only after the adapter for that month is in place.
        dayWheel.setCurrentItem(day - 1);

        // Rebuilds the day adapter from the new year (newValue + startYear) and the month
        // currently on monthWheel. Only February's length can change here. The current day item is
        // moved back to the last day by setViewAdapter when it lies past the new count.
        OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue,
                                  int newValue) {

                // newValue is the new year item, so adding startYear gives the year; for example,
                // item 93 gives 2020, a leap year.
                int year_num = newValue + startYear;
                // 判断大小月及是否闰年,用来确定"日"的数据

                NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(
                        rootView.getContext(), 1, 31);
                // The month is the month wheel's current item plus one, because only the year
                // changed in this callback.
                if (list_big.contains(String.valueOf((monthWheel.getCurrentItem() + 1)))) {
                    numericWheelAdapter = new NumericWheelAdapter(
                            rootView.getContext(), 1, 31);
                } else if (list_little
                        .contains(String.valueOf(monthWheel.getCurrentItem() + 1))) {
                    numericWheelAdapter = new NumericWheelAdapter(
                            rootView.getContext(), 1, 30);
                } else {
                    // 闰年
                    if ((year_num) % 4 == 0 && (year_num) % 100 != 0 || (year_num) % 400 == 0)
                        numericWheelAdapter = new NumericWheelAdapter(rootView.getContext(), 1, 29);
                    else
                        numericWheelAdapter = new NumericWheelAdapter(rootView.getContext(), 1, 28);
                }
                numericWheelAdapter.setTextColor(ContextCompat.getColor(rootView.getContext(),
                        R.color.color_a2a4ac));
                numericWheelAdapter.setTextSize(17);
                dayWheel.setViewAdapter(numericWheelAdapter);

            }
        };

        // Applies the same day-range rule, driven by the new month item (newValue + 1) and the
        // year now on yearWheel. For example, item 1 is February, which gives 29 days in 2016 and
        // 28 in 2017.
        OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue,
                                  int newValue) {

                int month_num = newValue + 1;

                NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(
                        rootView.getContext(), 1, 31);
                if (list_big.contains(String.valueOf((month_num)))) {
                    numericWheelAdapter = new NumericWheelAdapter(rootView.getContext(), 1, 31);
                } else if (list_little.contains(String.valueOf(month_num))) {
                    numericWheelAdapter = new NumericWheelAdapter(rootView.getContext(), 1, 30);
                } else {
                    // 闰年
                    if ((yearWheel.getCurrentItem() + startYear) % 4 == 0 && (yearWheel.getCurrentItem() + startYear) % 100 != 0 || (yearWheel.getCurrentItem() + startYear) % 400 == 0)
                        numericWheelAdapter = new NumericWheelAdapter(rootView.getContext(), 1, 29);
                    else
                        numericWheelAdapter = new NumericWheelAdapter(rootView.getContext(), 1, 28);
                }
                numericWheelAdapter.setTextColor(ContextCompat.getColor(rootView.getContext(),
                        R.color.color_a2a4ac));
                numericWheelAdapter.setTextSize(17);
                dayWheel.setViewAdapter(numericWheelAdapter);
            }
        };

        // 添加"年"监听
        yearWheel.addChangingListener(
                wheelListener_year);
        // 添加"月"监听
        monthWheel.addChangingListener(
                wheelListener_month);


        // Hour and minute adapters start at 0, so the hour and minute arguments serve directly as
        // item indices and are read back unchanged.
        hourWheel = (WheelView) rootView
                .findViewById(R.id.hour);
        NumericWheelAdapter numericWheelAdapter2_hour = new NumericWheelAdapter(
                rootView.getContext(), 0, 23);
        numericWheelAdapter2_hour.setTextColor(ContextCompat.getColor(rootView.getContext(),
                R.color.color_a2a4ac));
        numericWheelAdapter2_hour.setTextSize(17);
        hourWheel.setViewAdapter(numericWheelAdapter2_hour);
        hourWheel.setCyclic(true);
        hourWheel.setCurrentItem(hour);
        hourWheel.setTransparencyTextColor(true);
        hourWheel.setCurrentTextSize(20);
        hourWheel.setTextSize(17);


        minuteWheel = (WheelView) rootView
                .findViewById(R.id.minute);
        NumericWheelAdapter numericWheelAdapter2_minute = new NumericWheelAdapter(
                rootView.getContext(), 0, 59);
        numericWheelAdapter2_minute.setTextColor(ContextCompat.getColor(rootView.getContext(),
                R.color.color_a2a4ac));
        numericWheelAdapter2_minute.setTextSize(17);
        minuteWheel.setViewAdapter(numericWheelAdapter2_minute);
        minuteWheel.setCyclic(true);
        minuteWheel.setCurrentItem(minute);
        minuteWheel.setTransparencyTextColor(true);
        minuteWheel.setCurrentTextSize(20);
        minuteWheel.setTextSize(17);


    }

    /**
     * Only replaces the root used by later lookups. Wheels already found by initWheels keep their
     * views, while the listeners read rootView when they fire and use its context.
     */
    public void setView(View view) {
        this.rootView = view;
    }
}
