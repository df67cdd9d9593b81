/*
 * Dialog that shows a MyCalendarView month grid with previous, next and cancel buttons and a
 * "year-month" title. It publishes the tapped day on the default EventBus as a DateSelectedEvent
 * flagged as user-made, then dismisses itself. The constructor inflates the layout, looks up the
 * views and wires all listeners. setDate then moves the grid to a given instant and updates the
 * title, relying on the views the constructor found.
 */
package com.draralor.common.calendar;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.draralor.phone.R;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;
import java.util.Date;

public class UTECalendarDialog extends Dialog {
    private MyCalendarView calendarView;
    private TextView titleText;

    Calendar calendar = Calendar.getInstance();

    public UTECalendarDialog(Context context){
        this(context, 0L, null);
    }

    public void setDate(long time){
        // The grid is moved first, then the local calendar is set to the same instant so the title
        // matches it.
        calendarView.setSelectCalendar(time);

        calendar.setTimeInMillis(time);

        // MONTH is 0-based, hence + 1: an instant in March 2024 shows "2024-3", with no zero
        // padding.
        titleText.setText(calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1));
        // Replaces the selection listener set in the constructor with one that behaves the same
        // way.
        calendarView.setOnDateSelectedListener(new MyCalendarView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(final MyCalendarView view, final Calendar calendar) {
                // The parameter calendar shadows the dialog's calendar field. The true flag marks
                // the event as coming from the user.
                EventBus.getDefault().post(new DateSelectedEvent(calendar.getTimeInMillis(), true));
                UTECalendarDialog.this.dismiss();
            }
        });
    }


    // time and date are not used here
    public UTECalendarDialog(Context context, long time, Date date) {
        super(context);
        // The theme is set on the context before setContentView, so the layout is inflated with
        // it.
        getContext().setTheme(R.style.FullHeightDialog);
        setContentView(R.layout.dialog_date);

        calendarView = (MyCalendarView) findViewById(R.id.home_calendar);
        titleText = (TextView) findViewById(R.id.text_title);
        // setting controls
        findViewById(R.id.button_last).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (calendarView != null) {
                    calendarView.previousMonth();
                }
            }
        });

        findViewById(R.id.button_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (calendarView != null) {
                    calendarView.nextMonth();
                }
            }
        });

        findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UTECalendarDialog.this.dismiss();
            }
        });

        // Keeps the title in step with the grid whenever the shown month changes.
        calendarView.setOnMonthChangeListener(new MyCalendarView.OnMonthChangeListener() {

            @Override
            public void onMonthChanged(final MyCalendarView view, final Calendar calendar) {
                titleText.setText(calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1));
            }
        });

        // The initial title comes from the calendar field, which holds the time at construction.
        titleText.setText(calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1));

        calendarView.setOnDateSelectedListener(new MyCalendarView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(final MyCalendarView view, final Calendar calendar) {
                EventBus.getDefault().post(new DateSelectedEvent(calendar.getTimeInMillis(), true));
                UTECalendarDialog.this.dismiss();
            }
        });

    }
}
