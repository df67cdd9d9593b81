/*
 * Shows a month calendar in a dialog whose header text follows the visible year and month, and
 * posts a tapped day on the default EventBus before closing. The constructor applies the theme and
 * layout, scrolls to the given time when one is passed, installs MeiZuMonthView, and wires year,
 * month and select listeners that update the shared currentCalendar and the header. Tapping the
 * header opens the year picker. The OK button only closes the dialog and posts nothing.
 */
package com.draralor.common.calendar;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.draralor.phone.R;
import com.haibin.calendarview.CalendarView;

import java.util.Calendar;
import java.util.Date;

public class CalendarDialog extends Dialog {

    /**
     * Set from outside this class; when true, the next select callback is dropped and the flag is
     * reset, and the dialog stays open.
     */
    boolean skipNextSelect = false;
    CalendarView calendarView;
    private TextView dateText;

    /**
     * Tracks the year and month shown in the header; it starts at the given time (the current time
     * when none is given) and is changed only by the listeners below.
     */
    Calendar currentCalendar = Calendar.getInstance();

    public CalendarDialog(Context context) {
        // A time of 0 keeps the dialog on the current month.
        this(context, 0, null);
    }

    public CalendarDialog(Context context, long timeMillis, Date startDate) {
        super(context);
        // The theme is applied before setContentView, so the inflated layout picks it up.
        getContext().setTheme(R.style.CalendarDialogTheme);
        setContentView(R.layout.layout_calendar_dialog);
        calendarView = findViewById(R.id.calendarView);
        calendarView.scrollToCurrent();
        // A time of 0 means none was given, and the current month stays.
        if (timeMillis != 0) {
            currentCalendar.setTimeInMillis(timeMillis);
            // Calendar.MONTH is zero-based while the view takes 1 to 12, so March is 2 here and 3
            // in this call.
            calendarView.scrollToCalendar(currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH) + 1,
                    currentCalendar.get(Calendar.DAY_OF_MONTH));
        }
        calendarView.setMonthView(MeiZuMonthView.class);
        calendarView.setOnYearChangeListener(new CalendarView.OnYearChangeListener() {
            @Override
            public void onYearChange(int i) {
                currentCalendar.set(Calendar.YEAR, i);
                // Only the year changes and the tracked month is kept, so picking 2025 while March
                // is tracked shows 2025-3.
                dateText.setText(i+"-"+( currentCalendar.get(Calendar.MONTH)+1));
            }
        });
        calendarView.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
            @Override
            public void onMonthChange(int i, int i1) {
                currentCalendar.set(Calendar.YEAR, i);
                // The view reports months 1 to 12, so one is subtracted for java.util.Calendar.
                currentCalendar.set(Calendar.MONTH, i1-1);
                dateText.setText(i+"-"+i1);
            }
        });
        calendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarSelect(com.haibin.calendarview.Calendar calendar, boolean clicked) {
                if (skipNextSelect) {
                    skipNextSelect = false;
                    return;
                }
                // A selection not made by a tap (clicked false) leaves the dialog open and posts
                // nothing.
                if (!clicked) {
                    return;
                }
                // publish the picked day and close the dialog
                org.greenrobot.eventbus.EventBus.getDefault().post(new DateSelectedEvent(calendar.getTimeInMillis(), true));
                dismiss();
            }

            @Override
            public void onCalendarOutOfRange(com.haibin.calendarview.Calendar calendar) {

            }
        });
        dateText = findViewById(R.id.dateText);
        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            dismiss();
                                                        }
                                                    }
        );
        // The header has no zero padding, e.g. 2024-3.
        dateText.setText(currentCalendar.get(Calendar.YEAR)+"-"+(currentCalendar.get(Calendar.MONTH)+1));
        dateText.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Opens the year list at the tracked year; a pick
                                            // there arrives in onYearChange.
                                            calendarView.showYearSelectLayout(currentCalendar.get(Calendar.YEAR));
                                        }
                                    }
        );
    }

}
