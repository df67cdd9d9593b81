/*
 * Shows hour and minute wheels with zero-padded labels inside a given root view and reports the
 * selected time. The constructor stores the view and builds the label arrays. setupWheels must be
 * called next to find the wheels, attach adapters, set the start time and show any title, before
 * getHour or getMinute can read them.
 */
package com.draralor.view.datetime;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.draralor.R;
import com.bravitec.frame.ui.widget.wheelview.WheelView;
import com.bravitec.frame.ui.widget.wheelview.adapters.AbstractWheelTextAdapter;
import com.bravitec.frame.ui.widget.wheelview.adapters.ArrayWheelAdapter;

/**
 * 选择时间控件
 */
@SuppressLint("SimpleDateFormat")
public class TimePicker {

    /**
     * Must be set before setupWheels to be shown in the title view; if it is empty or null, that
     * view is left as it is.
     */
    String title;

    /**
     * 小时的滚轮
     */
    private WheelView hourWheel;
    /**
     * 分钟的滚轮
     */
    private WheelView minuteWheel;

    /**
     * The label at index i is i written with two digits, so each wheel item index equals its
     * value.
     */
    String[] hours;
    String[] minutes;

    private View rootView;

    public int selection;


    private boolean enabled;

    public TimePicker(View rootView, boolean enable) {
        this.rootView = rootView;
        this.enabled = enable;
        setView(rootView);
        initData();
    }

    /**
     * Runs in the constructor, so the arrays exist before setupWheels hands them to the adapters.
     */
    private void initData() {
        hours = new String[]{"00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23"};

        minutes = new String[60];
        for (int i = 0; i < minutes.length; i++) {
            if (i < 10) {
                minutes[i] = "0" + i;
            } else {
                minutes[i] = i + "";
            }
        }
    }


    /**
     * The current item is the hour itself, because label index 0 is 00; the same holds for
     * minutes.
     */
    public int getHour() {
        return hourWheel.getCurrentItem();
    }

    public int getMinute() {
        return minuteWheel.getCurrentItem();
    }

    /**
     * 初始化时间
     */
    public void setupWheels(int hour, int minute) {
        hourWheel = (WheelView) rootView.findViewById(R.id.hour);
        AbstractWheelTextAdapter abstractWheelTextAdapter =
                new ArrayWheelAdapter<String>(rootView.getContext(), hours);
        abstractWheelTextAdapter.setTextColor(ContextCompat.getColor(rootView.getContext(),
                R.color.color_a2a4ac));
        abstractWheelTextAdapter.setTextSize(17);
        hourWheel.setViewAdapter(abstractWheelTextAdapter);
        hourWheel.setCyclic(true);
        hourWheel.setCurrentItem(hour);
        hourWheel.setTransparencyTextColor(true);
        hourWheel.setCurrentTextSize(20);
        hourWheel.setTextSize(17);

        // The title view may be absent from the layout; the null check skips it in that case.
        TextView textView = rootView.findViewById(R.id.title_date);
        if (!TextUtils.isEmpty(title) && null != textView) {
            textView.setText(title);
        }
        minuteWheel = (WheelView) rootView.findViewById(R.id.min);
        AbstractWheelTextAdapter abstractWheelTextAdapter2 =
                new ArrayWheelAdapter<String>(rootView.getContext(), minutes);
        abstractWheelTextAdapter2.setTextColor(ContextCompat.getColor(rootView.getContext(),
                R.color.color_a2a4ac));
        abstractWheelTextAdapter2.setTextSize(17);
        minuteWheel.setViewAdapter(abstractWheelTextAdapter2);
        minuteWheel.setCyclic(true);
        minuteWheel.setCurrentItem(minute);
        minuteWheel.setTransparencyTextColor(true);
        minuteWheel.setTextSize(17);
        minuteWheel.setCurrentTextSize(20);
    }


    public void setView(View view) {
        this.rootView = view;
    }

}
