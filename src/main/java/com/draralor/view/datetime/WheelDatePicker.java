/*
 * Drives three wheel views (year, month and day) found in a supplied root view, and converts the
 * chosen item indexes back into a date string or epoch milliseconds. The constructor stores the
 * root and sets the shared static end year to the current year. initWheels, or setDate, must then
 * run before any getter, because it looks up the wheels and fills their adapters. Year items are
 * offsets from startYear, and month and day items are zero-based, so index 0 means month 1 and day
 * 1. Change listeners on the year and month wheels rebuild the day adapter so its range matches
 * the month length.
 */
package com.draralor.view.datetime;

import android.annotation.SuppressLint;
import android.view.View;

import com.draralor.R;
import com.bravitec.frame.ui.widget.wheelview.OnWheelChangedListener;
import com.bravitec.frame.ui.widget.wheelview.WheelView;
import com.bravitec.frame.ui.widget.wheelview.adapters.NumericWheelAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class WheelDatePicker {
    /**
     * Static, so every picker shares it; year wheel index i stands for year startYear + i.
     */
    private static   int startYear =1927;
    /**
     * Each constructor overwrites this with the current calendar year, which also changes it for
     * every other instance.
     */
    private static int endYear =2015;

    public int selectedTime;

    /**
     * When true, the getters use year, month and day; when false, getTimeMillis reads only the
     * year.
     */
    private boolean fullDate;

    private WheelView yearWheel;

    private WheelView monthWheel;

    private WheelView dayWheel;

    private View rootView;

    public WheelDatePicker(View rootView,boolean fullDate){
        this.rootView=rootView;
        this.fullDate=fullDate;
        setRootView(rootView);

        initEndYear();
    }

    private  void initEndYear(){
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        endYear=year;
    }

    /**
     * Builds the text without zero padding; in full-date mode, year index 70, month index 2 and
     * day index 4 give 1997-3-5.
     */
    public String getDateString(){
        StringBuffer sb = new StringBuffer();
        if (!fullDate){
            sb.append((yearWheel.getCurrentItem() + startYear)).append("-")
                    .append((monthWheel.getCurrentItem() + 1)).append("-")
                    .append((dayWheel.getCurrentItem() + 1)).append("-");
        }else{
            sb.append((yearWheel.getCurrentItem() + startYear)).append("-")
                    .append((monthWheel.getCurrentItem() + 1)).append("-")
                    .append((dayWheel.getCurrentItem() + 1));
        }

        return sb.toString();
    }

    /**
     * Rebuilds the text from the wheel indexes and parses it with a matching pattern in the
     * default time zone. The result is local midnight of that day, or of 1 January of the chosen
     * year when fullDate is false.
     */
    public long getTimeMillis(){
        String year = (yearWheel.getCurrentItem() + startYear) + "";
        String birthday = year;
        SimpleDateFormat sdf=null;
        if (fullDate){
            String month = (monthWheel.getCurrentItem() + 1) + "";
            String day = (dayWheel.getCurrentItem() + 1) + "";
            birthday = year + "-" + month + "-" + day;
            System.out.println(birthday);
            // The single-letter M and d accept one- or two-digit values, which matches the
            // unpadded month and day built above.
            sdf=  new SimpleDateFormat("yyyy-M-d");
        }else{
            System.out.println(year);
            sdf=  new SimpleDateFormat("yyyy");
        }



        Long date=null;
        try {
            date=sdf.parse(birthday).getTime();
            System.out.println("Long date=" + date);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Goes through Calendar only for the log line below; Calendar.MONTH there is zero-based.
        Date d1 = new Date(date);
        Calendar cal=Calendar.getInstance();
        cal.setTime(d1);
        System.out.println("Long date=" + cal.get(cal.YEAR) + "年，" + cal.get(cal.MONTH) + "月，"+cal.get(cal.DATE)+"日");

        return date;
    }



    /**
     * month is zero-based and day is one-based, so setDate(1997, 2, 5) selects 5 March 1997; hour
     * and minute are passed as 0.
     */
    public void setDate(int year,int month ,int day){
        initWheels( year, month, day, 0, 0);
    }

    /**
     * Looks up the wheels in rootView, so R.id.year, R.id.month and R.id.day must exist there.
     * year must lie between startYear and endYear for the index year - startYear to be in range.
     */
    public void initWheels(int year,int month ,int day, int hour, int mins){
        //用于存放大月份
        final String[] maxMonthArray={"1","3","5","7","8","10","12"};
        //用于存放小月份
        final String[] minMonthArray={"4","6","9","11"};

        // The months with 31 days and with 30 days are kept as strings and compared against
        // String.valueOf of the one-based month; February falls through to the leap-year test.
        final List mMonths = Arrays.asList(maxMonthArray);

        final List mdMonths= Arrays.asList(minMonthArray);

        //初始化年
        yearWheel = (WheelView) rootView.findViewById(R.id.year);
         NumericWheelAdapter adapter = new NumericWheelAdapter(rootView.getContext(), startYear, endYear);
        adapter.setTextColor(androidx.core.content.ContextCompat.getColor(rootView.getContext(), R.color.transparency));
        adapter.setTextSize(17);
        yearWheel.setViewAdapter(adapter);

        // Cyclic, so scrolling past endYear wraps back to startYear.
        yearWheel.setCyclic(true);
        yearWheel.setCurrentItem(year - startYear);
        yearWheel.setTransparencyTextColor(true);
        // The selected item is drawn at size 20 and the others at 17, which matches the adapter
        // text size.
        yearWheel.setCurrentTextSize(20);
        yearWheel.setTextSize(17);
        //初始化月
        monthWheel = (WheelView) rootView.findViewById(R.id.month);
         adapter = new NumericWheelAdapter(rootView.getContext(), 1, 12);
        adapter.setTextColor(androidx.core.content.ContextCompat.getColor(rootView.getContext(), R.color.transparency));
        adapter.setTextSize(17);
        monthWheel.setViewAdapter(adapter);
        monthWheel.setCyclic(true);
        monthWheel.setCurrentItem(month);
        monthWheel.setTransparencyTextColor(true);
        monthWheel.setCurrentTextSize(20);
        monthWheel.setTextSize(17);

        //初始化日
        dayWheel = (WheelView) rootView.findViewById(R.id.day);
        // 创建
        dayWheel.setCyclic(true);
        dayWheel.setTransparencyTextColor(true);
        dayWheel.setCurrentTextSize(20);
        dayWheel.setTextSize(17);
         adapter = new NumericWheelAdapter(rootView.getContext(), 1, 31);

        // Sets the initial day range from the preset month and year: month 1 (February) gives 29
        // days in 2000 because 2000 % 400 == 0, and 28 days in 2001.
        if( mMonths.contains(String.valueOf(month + 1))) {
            adapter=new NumericWheelAdapter(rootView.getContext(), 1, 31);
        }else if(mdMonths.contains(String.valueOf(month + 1))){
            adapter=new NumericWheelAdapter(rootView.getContext(), 1, 30);
        }else{
            if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
                adapter=new NumericWheelAdapter(rootView.getContext(), 1, 29);
            else
                adapter=new NumericWheelAdapter(rootView.getContext(), 1, 28);
        }

        adapter.setTextColor(androidx.core.content.ContextCompat.getColor(rootView.getContext(), R.color.transparency));
        adapter.setTextSize(17);
        dayWheel.setViewAdapter(adapter);
        dayWheel.setCurrentItem(day-1);
        //设置年改变监听
        OnWheelChangedListener year_listener=new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // newValue is the new year index; the month is read from the month wheel as it is
                // at that moment.
                int year_num=newValue+startYear;
                NumericWheelAdapter adapter=new NumericWheelAdapter(rootView.getContext(), 1, 31);
                if( mMonths.contains(String.valueOf((monthWheel.getCurrentItem()+1)))) {
                    adapter=new NumericWheelAdapter(rootView.getContext(), 1, 31);
                }else if(mdMonths.contains(String.valueOf(monthWheel.getCurrentItem()+1))){
                    adapter=new NumericWheelAdapter(rootView.getContext(), 1, 30);
                }else{
                    if ((year_num % 4 == 0 && year_num % 100 != 0) || year_num % 400 == 0)
                        adapter=new NumericWheelAdapter(rootView.getContext(), 1, 29);
                    else
                        adapter=new NumericWheelAdapter(rootView.getContext(), 1, 28);
                }
                adapter.setTextColor(androidx.core.content.ContextCompat.getColor(rootView.getContext(), R.color.transparency));
                adapter.setTextSize(17);
                dayWheel.setViewAdapter(adapter);
            }
        };

        //设置月改变监听
        OnWheelChangedListener month_listener=new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // newValue is zero-based, so 1 means February, and the current year wheel decides
                // between 28 and 29 days.
                int month_num=newValue+1;
                NumericWheelAdapter adapter=new NumericWheelAdapter(rootView.getContext(), 1, 31);
                if( mMonths.contains(String.valueOf(month_num))) {
                    adapter=new NumericWheelAdapter(rootView.getContext(), 1, 31);
                }else if(mdMonths.contains(String.valueOf(month_num))){
                    adapter=new NumericWheelAdapter(rootView.getContext(), 1, 30);
                }else{
                    if (((yearWheel.getCurrentItem()+startYear) % 4 == 0 && (yearWheel.getCurrentItem()+startYear) % 100 != 0) || (yearWheel.getCurrentItem()+startYear) % 400 == 0)
                        adapter=new NumericWheelAdapter(rootView.getContext(), 1, 29);
                    else
                        adapter=new NumericWheelAdapter(rootView.getContext(), 1, 28);
                }
                adapter.setTextColor(androidx.core.content.ContextCompat.getColor(rootView.getContext(), R.color.transparency));
                adapter.setTextSize(17);
                dayWheel.setViewAdapter(adapter);
            }
        };
        // Registered after the initial positions are set, so the setCurrentItem calls above do not
        // trigger a rebuild of the day adapter.
        yearWheel.addChangingListener(year_listener);
        monthWheel.addChangingListener(month_listener);


        if (fullDate){

            int hours = selectedTime / 100;

        }else{
            int hours = selectedTime / 100;
        }
    }

    /**
     * Only replaces the reference; wheels already found by initWheels keep pointing at the old
     * root.
     */
    public void setRootView(View rootView) {
        this.rootView = rootView;
    }



}
