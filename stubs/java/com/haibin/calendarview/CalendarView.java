// Stand-in for haibin CalendarView's com.haibin.calendarview.CalendarView (3.7.1, not served by
// Maven Central): a month calendar. It shows a week bar and the month drawn by the MonthView class
// given to setMonthView; a horizontal swipe turns the month, a tap selects a day, and
// showYearSelectLayout opens a year list.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class CalendarView extends FrameLayout {

    /**
     * The week bar is fixed here as Chinese labels starting on Sunday; the library instead takes
     * the week start from the view's attributes.
     */
    private static final String WEEK_BAR = "日一二三四五六";

    private final LinearLayout monthLayout;
    private final ScrollView yearLayout;
    private final GestureDetector swipeDetector;
    private MonthView monthView;
    private int year;
    private int month; // 1-based
    private Calendar selected;
    private OnYearChangeListener yearChangeListener;
    private OnMonthChangeListener monthChangeListener;
    private OnCalendarSelectListener calendarSelectListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        java.util.Calendar now = java.util.Calendar.getInstance();
        year = now.get(java.util.Calendar.YEAR);
        month = now.get(java.util.Calendar.MONTH) + 1;
        selected = new Calendar(year, month, now.get(java.util.Calendar.DAY_OF_MONTH));

        monthLayout = new LinearLayout(context);
        monthLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout weekBar = new LinearLayout(context);
        for (int i = 0; i < WEEK_BAR.length(); i++) {
            TextView label = new TextView(context);
            label.setGravity(Gravity.CENTER);
            label.setText(String.valueOf(WEEK_BAR.charAt(i)));
            weekBar.addView(label, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        monthLayout.addView(weekBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(monthLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        yearLayout = new ScrollView(context);
        yearLayout.setVisibility(GONE);
        addView(yearLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The library pages months with a ViewPager that follows the finger. This stub changes
        // month only on a fling that is more horizontal than vertical and covers at least a sixth
        // of the width, one month per fling.
        swipeDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || Math.abs(velocityX) < Math.abs(velocityY)) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                if (Math.abs(dx) < getWidth() / 6f) {
                    return false;
                }
                moveMonth(dx < 0 ? 1 : -1);
                return true;
            }
        });
    }

    /** Returns to today's month and selects today. */
    public void scrollToCurrent() {
        java.util.Calendar now = java.util.Calendar.getInstance();
        int oldYear = year;
        showMonth(now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1, oldYear);
        Calendar today = new Calendar(year, month, now.get(java.util.Calendar.DAY_OF_MONTH));
        today.setCurrentMonth(true);
        today.setCurrentDay(true);
        selected = today;
        // As in the library's default select mode, the newly selected day is reported (not a tap).
        if (calendarSelectListener != null) {
            calendarSelectListener.onCalendarSelect(today, false);
        }
        if (monthView != null) monthView.invalidate();
    }

    /** Shows the month of the given day (month 1-based) and selects that day, reported as not a tap. */
    public void scrollToCalendar(int y, int m, int d) {
        java.util.Calendar now = java.util.Calendar.getInstance();
        showMonth(y, m, year);
        Calendar day = new Calendar(y, m, d);
        day.setCurrentMonth(true);
        day.setCurrentDay(y == now.get(java.util.Calendar.YEAR) && m == now.get(java.util.Calendar.MONTH) + 1
                && d == now.get(java.util.Calendar.DAY_OF_MONTH));
        selected = day;
        if (calendarSelectListener != null) {
            calendarSelectListener.onCalendarSelect(day, false);
        }
        if (monthView != null) monthView.invalidate();
    }

    /** Shows months drawn by the given MonthView subclass (built with its (Context) constructor). */
    public void setMonthView(Class<?> cls) {
        MonthView view;
        try {
            view = (MonthView) cls.getConstructor(Context.class).newInstance(getContext());
        } catch (Exception e) {
            throw new IllegalArgumentException("MonthView " + cls + " needs a (Context) constructor", e);
        }
        if (monthView != null) {
            monthLayout.removeView(monthView);
        }
        monthView = view;
        monthLayout.addView(monthView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        monthView.setMonth(this, year, month);
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        this.yearChangeListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        this.monthChangeListener = listener;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        this.calendarSelectListener = listener;
    }

    /** Opens a list of the years in range with the given one in view; a tap on a year shows it. */
    public void showYearSelectLayout(int showYear) {
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        TextView current = null;
        for (int y = MonthView.MIN_YEAR; y <= MonthView.MAX_YEAR; y++) {
            final int pick = y;
            TextView item = new TextView(getContext());
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, 24, 0, 24);
            item.setText(String.valueOf(y));
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeYearSelectLayout();
                    showMonth(pick, month, year);
                }
            });
            list.addView(item);
            if (y == showYear) current = item;
        }
        yearLayout.removeAllViews();
        yearLayout.addView(list);
        yearLayout.setVisibility(VISIBLE);
        monthLayout.setVisibility(INVISIBLE);
        final TextView target = current;
        if (target != null) {
            yearLayout.post(new Runnable() {
                @Override
                public void run() {
                    yearLayout.scrollTo(0, target.getTop());
                }
            });
        }
    }

    private void closeYearSelectLayout() {
        yearLayout.setVisibility(GONE);
        monthLayout.setVisibility(VISIBLE);
    }

    Calendar getSelectedCalendar() {
        return selected;
    }

    void onDayClicked(Calendar day) {
        selected = day;
        if (!day.isCurrentMonth()) {
            showMonth(day.getYear(), day.getMonth(), year);
        }
        if (monthView != null) monthView.invalidate();
        if (calendarSelectListener != null) {
            calendarSelectListener.onCalendarSelect(day, true);
        }
    }

    void onDayOutOfRange(Calendar day) {
        if (calendarSelectListener != null) {
            calendarSelectListener.onCalendarOutOfRange(day);
        }
    }

    private void moveMonth(int delta) {
        int m = month + delta;
        int y = year;
        if (m > 12) {
            m = 1;
            y++;
        } else if (m < 1) {
            m = 12;
            y--;
        }
        if (y < MonthView.MIN_YEAR || y > MonthView.MAX_YEAR) {
            return;
        }
        showMonth(y, m, year);
        // The library's default select mode selects today in today's month, else the 1st, and
        // reports it as not a tap.
        java.util.Calendar now = java.util.Calendar.getInstance();
        boolean thisMonth = y == now.get(java.util.Calendar.YEAR) && m == now.get(java.util.Calendar.MONTH) + 1;
        Calendar pick = new Calendar(y, m, thisMonth ? now.get(java.util.Calendar.DAY_OF_MONTH) : 1);
        pick.setCurrentMonth(true);
        pick.setCurrentDay(thisMonth);
        selected = pick;
        if (monthView != null) monthView.invalidate();
        if (calendarSelectListener != null) {
            calendarSelectListener.onCalendarSelect(pick, false);
        }
    }

    private void showMonth(int newYear, int newMonth, int oldYear) {
        boolean changed = newYear != year || newMonth != month;
        year = newYear;
        month = newMonth;
        if (monthView != null) {
            monthView.setMonth(this, year, month);
        }
        if (newYear != oldYear && yearChangeListener != null) {
            yearChangeListener.onYearChange(newYear);
        }
        if (changed && monthChangeListener != null) {
            monthChangeListener.onMonthChange(year, month);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (monthLayout.getVisibility() == VISIBLE) {
            swipeDetector.onTouchEvent(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    public interface OnMonthChangeListener {
        /** @param month 1-based */
        void onMonthChange(int year, int month);
    }

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }
}
