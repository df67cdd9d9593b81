/*
 * Date picker built from three wheels: year on the left, month in the middle and day on the right,
 * inflated from one layout. The year wheel covers the current year plus or minus 12 and the month
 * wheel covers 1 to 12; both are cyclic. The day wheel's adapter is rebuilt by updateDays whenever
 * the year or month wheel changes, so the day count follows the chosen month. getDate parses the
 * three displayed texts into yyyy-MM-dd. The setters take the same 1-based values that are shown
 * on screen.
 */
package com.bravitec.frame.ui.widget.wheelview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draralor.R;
import com.draralor.utils.CSLOG;
import com.bravitec.frame.ui.widget.wheelview.adapters.NumericWheelAdapter;
import com.bravitec.frame.ui.widget.wheelview.adapters.WheelAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateWheel extends RelativeLayout{
    private LeftWheelView yearWheel;
    private WheelView monthWheel;
    private RightWheelView dayWheel;
    /**
     * Captured when the view is created; its year is the centre of the year range used by
     * initWheels and setDateYear.
     */
    private Calendar calendar = Calendar.getInstance();
    private Context context;

    public DateWheel(Context context){
        super(context);
        initView(context);
    }


    private void initView(Context context){
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.view_wheelview_date_wheel_layout,this,true);

        yearWheel = (LeftWheelView)view.findViewById(R.id.year);
        monthWheel = (WheelView)view.findViewById(R.id.month);
        dayWheel = (RightWheelView)view.findViewById(R.id.day);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Calendar months are 0-based, so 1 is added to match the 1-based values that initWheels
        // and the month wheel use.
        initWheels(year, month + 1, day);
    }

    /**
     * Initializes wheel
     */
    private void initWheels(int year, int month, int day) {
        // Month
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays(yearWheel, monthWheel, dayWheel);
            }
        };

        int curMonth = calendar.get(Calendar.MONTH);
        WheelAdapter monthAdapter = new NumericDateAdapter(context, 1, 12, curMonth);
        monthAdapter.setItemResource(R.layout.view_wheelview_text_item);
        monthAdapter.setItemTextResource(R.id.text);

        monthWheel.setViewAdapter(monthAdapter);
        monthWheel.setCyclic(true);
        // Item index = month - 1, because the adapter starts at 1.
        monthWheel.setCurrentItem(month - 1);
        monthWheel.addChangingListener(listener);
        monthWheel.setTransparencyTextColor(true);
        WheelView.setmCurrentTextColor(this.context.getResources().getColor(android.R.color.white));


        // year
        int curYear = calendar.get(Calendar.YEAR);
        // 25 entries from curYear - 12 to curYear + 12. Index = year - curYear + 12, so the
        // current year is index 12 and one year earlier is index 11.
        WheelAdapter yearAdapter = new NumericDateAdapter(context, curYear - 12, curYear + 12, curYear);
        yearAdapter.setItemResource(R.layout.view_wheelview_left_text_item);
        yearAdapter.setItemTextResource(R.id.text);

        yearWheel.setViewAdapter(yearAdapter);
        yearWheel.setCyclic(true);
        int offset = 12;
        yearWheel.setCurrentItem(year - curYear + offset);
        yearWheel.addChangingListener(listener);
        if(yearWheel instanceof LeftWheelView){
            yearWheel.setTransparencyTextColor(true);
            WheelView.setmCurrentTextColor(this.context.getResources().getColor(android.R.color.white));
        }

        // The day adapter is created here, so the day can only be selected after this call.
        updateDays(yearWheel, monthWheel, dayWheel);

        dayWheel.setCurrentItem(day - 1);
    }



    void updateDays(WheelView year, WheelView month, WheelView day) {
        Calendar calendar = Calendar.getInstance();
        // start from the 1st so that setting the month does not roll over into the next one
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + year.getCurrentItem());
        // The month wheel's index 0 to 11 matches Calendar's 0-based MONTH directly.
        calendar.set(Calendar.MONTH, month.getCurrentItem());

        int maxNum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // A new adapter covering 1 to maxNum replaces the old one on each call.
        WheelAdapter dayAdapter = new NumericDateAdapter(context, 1, maxNum, maxNum-1);
        dayAdapter.setItemResource(R.layout.view_wheelview_right_text_item);
        dayAdapter.setItemTextResource(R.id.text);
        day.setViewAdapter(dayAdapter);
        day.setCyclic(true);
        if(day instanceof RightWheelView){
            day.setTransparencyTextColor(true);
            WheelView.setmCurrentTextColor(this.context.getResources().getColor(android.R.color.white));
        }
        // Clamps the kept day to the new month's length. Example: day 31 (index 30) moving to a
        // 30-day month gives min(30, 31) = 30, so index 29.
        int curDay = Math.min(maxNum, day.getCurrentItem() + 1);
        day.setCurrentItem(curDay-1, true);
    }


    /**
     * 时间选择器数据更新
     *
     * @return
     */
    public String getDate() {
        // Logs the wheel references, not their values.
        CSLOG.d("DateWheel","getDate  mYearWV="+yearWheel+"  mMonthWV="+monthWheel+"   mDayWV="+dayWheel);
        // Any parse failure, such as a non-numeric wheel text, returns null instead of throwing.
        try {
            Date date = new Date();
            // start from the 1st so that setting the year or month does not roll over
            date.setDate(1);
            // Date's deprecated setters take the year minus 1900 and a 0-based month. Example:
            // month text "5" becomes setMonth(4).
            date.setYear(Integer.valueOf(yearWheel.getCurrentViewText().trim()) - 1900);
            date.setMonth(Integer.valueOf(monthWheel.getCurrentViewText().trim()) - 1);
            date.setDate(Integer.valueOf(dayWheel.getCurrentViewText().trim()));
            SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
            return s.format(date);
        } catch (Exception e) {
            return null;
        }
    }

    public String getDateDay(){
        return dayWheel.getCurrentViewText().trim();
    }

    public String getDateMonth(){
        return monthWheel.getCurrentViewText().trim();
    }

    public String getDateYear(){
        return yearWheel.getCurrentViewText().trim();
    }

    public void setDateDay(int day){
        // Rebuilds the day adapter first so that the requested day exists before it is selected.
        updateDays(yearWheel, monthWheel, dayWheel);
        dayWheel.setCurrentItem(day - 1);
    }

    public void setDateMonth(int month){
        monthWheel.setCurrentItem(month - 1);
        // The month is set first, so the day count is computed for the new month.
        updateDays(yearWheel, monthWheel, dayWheel);
    }

    public void setDateYear(int year){
        int curYear = calendar.get(Calendar.YEAR);
        int offset = 12;
        // Uses the same index mapping as initWheels, with the current year at index 12.
        yearWheel.setCurrentItem(year - curYear + offset);
    }

    /**
     * Adapter for numeric wheels.
     */
    private static class NumericDateAdapter extends NumericWheelAdapter {
        /**
         * Stored from the constructor argument; getItem records the last index it was asked for in
         * position.
         */
        int selectedValue;
        int position;
        public NumericDateAdapter(Context context, int minValue, int maxValue, int selectedValue) {
            super(context, minValue, maxValue);
            this.selectedValue = selectedValue;
            // Text size 16 is applied to every item this adapter creates.
            setTextSize(16);
        }

        @Override
        protected void configureTextView(TextView textView) {
            super.configureTextView(textView);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            position = index;
            return super.getItem(index, cachedView, parent);
        }
    }


}
