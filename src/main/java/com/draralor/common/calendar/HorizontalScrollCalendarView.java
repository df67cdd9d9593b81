/*
 * Shows one week row of a month at a time as a seven-column grid inside a ViewFlipper, and moves a
 * week forward or back on a horizontal fling. baseYear, baseMonth and currentWeek locate the shown
 * row. getCurrent rolls them into the next or previous month when currentWeek runs past either
 * end, using CalendarHelper for month lengths and weekdays. Each move builds a new GridView and
 * MonthGridAdapter, adds it at index 1, flips to it and removes the old child at 0. Tapping a cell
 * marks it and posts a DateSelectedEvent with that day's time, or with -1 when the cell has no
 * date.
 */
package com.draralor.common.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.draralor.phone.R;
import com.draralor.utils.CSLOG;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HorizontalScrollCalendarView extends ViewFlipper
        implements GestureDetector.OnGestureListener {
    private static String TAG = "HorizontalScrollCalendarView";

    private GridView gridView = null;
    private GestureDetector gestureDetector = null;

    /**
     * Date parsed from today or from setCurrentDate, with the month from 1 to 12. The base fields
     * start equal to it and move as weeks are flipped.
     */
    private int year = 0;
    private int month = 0;
    private int day = 0;

    private int baseYear;
    private int baseMonth;
    private int baseDay;

    private int firstWeekStart = 0;
    /**
     * One-based row within the base month; getCurrent moves it into the adjacent month when it
     * leaves 1 to weekCount.
     */
    private int currentWeek;
    private int weeksInMonth = 0;
    private int weekCount;
    private String currentDate = "";
    private MonthGridAdapter adapter;
    /**
     * updateCalendarInfo stores the month's day count here and the month's first weekday in
     * trailingBlanks.
     */
    private int leadingBlanks = 0;
    private int trailingBlanks = 0;
    private int weeksOfMonth = 0;

    private CalendarHelper calendarHelper = null;
    private boolean leapYear = false;

    /**
     * Grid position handed to each new MonthGridAdapter and updated on every cell tap.
     */
    private int selectedIndex = 0;
    private String[] dayLabels = new String[7];

    public HorizontalScrollCalendarView(Context context) {
        super(context);
        initCalendar();

    }

    /**
     * Replaces the gridView field with a new seven-column grid. The previous grid stays in the
     * flipper until the caller removes it.
     */
    private void createGridView() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        gridView = new GridView(getContext());
        gridView.setNumColumns(7);
        gridView.setGravity(Gravity.CENTER_VERTICAL);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setVerticalSpacing(1);
        gridView.setHorizontalSpacing(1);

        // Grid touches go to the shared detector, so a fling over the cells changes the week. The
        // detector must exist before any touch arrives.
        gridView.setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }

        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // get selected position day

                CSLOG.i(TAG, "day:" + dayLabels[position]);
                selectedIndex = position;
                adapter.setSelected(position);
                adapter.notifyDataSetChanged();
                Date clickDate = adapter.getDateAt(position);
                // A cell with no date posts -1 instead of a time.
                if (clickDate == null) {
                    org.greenrobot.eventbus.EventBus.getDefault().post(new DateSelectedEvent(-1));
                } else {
                    org.greenrobot.eventbus.EventBus.getDefault().post(new DateSelectedEvent(clickDate.getTime()));
                }
            }

        });
        gridView.setLayoutParams(layoutParams);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Asks the parent not to intercept, so horizontal swipes reach this view instead of a
        // scrolling container.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Sets leapYear, leadingBlanks and trailingBlanks for the month; getWeeksOfMonth reads them
     * afterwards.
     */
    public void updateCalendarInfo(int year, int month) {
        leapYear = calendarHelper.isLeapYear(year);
        leadingBlanks = calendarHelper.getDaysInMonth(leapYear, month);
        trailingBlanks = calendarHelper. getFirstWeekday(year, month);

    }

    /**
     * get the exactly current week when scrolling
     */
    public void getCurrent() {
        if (currentWeek > weekCount) {// next month
            if (baseMonth + 1 <= 12) {
                baseMonth += 1;
            } else {
                baseMonth = 1;
                baseYear += 1;
            }
            currentWeek = 1;
            weekCount = computeWeekCount(baseYear, baseMonth);
        } else if (currentWeek == weekCount) {// last week of this month
            // This is the weekday value of the month's last day. Only a value of 6 keeps this row
            // in the current month; any other value shows the row as week 1 of the next month.
            int daysInWeek = getDaysInWeekRow(baseYear, baseMonth);
            if (daysInWeek != 6) {//maybe the month does not include last week
                if (baseMonth + 1 <= 12) {
                    baseMonth += 1;
                } else {
                    baseMonth = 1;
                    baseYear += 1;
                }// next month
                currentWeek = 1;
                weekCount = computeWeekCount(baseYear, baseMonth);
            }
        } else if (currentWeek < 1) {// last month
            if (baseMonth - 1 >= 1) {
                baseMonth -= 1;
            } else {
                baseMonth = 12;
                baseYear -= 1;
            }// last month
            weekCount = computeWeekCount(baseYear, baseMonth);
            // Going back lands on weekCount - 1 when the last row is shared (see above), else on
            // weekCount.
            int lastWeekday = calendarHelper.getWeekdayOf(baseYear, baseMonth,
                    calendarHelper.getDaysInMonth(calendarHelper.isLeapYear(baseYear), baseMonth));
            // For example, a previous month of 5 rows whose last day has weekday 3 lands on week
            // 4, because its fifth row is shown as week 1 of the following month.
            currentWeek = lastWeekday == 6 ? weekCount : weekCount - 1;
        }
    }

    public String getCurrentDate() {
        return currentDate;
    }

    public int getWeeksOfMonth() {
        // a first weekday of 7 means no offset in the grid
        int blanks = trailingBlanks;
        if (blanks == 7) {
            blanks = 0;
        }
        // The row count is the ceiling of (days + offset) / 7. For example, 31 days with first
        // weekday 3 give 34, so 5 rows; 28 days with first weekday 7 give 28, so 4 rows.
        if (((leadingBlanks + blanks) % 7) == 0) {
            weeksOfMonth = ((leadingBlanks + blanks) / 7);
        } else {
            weeksOfMonth = (((leadingBlanks + blanks) / 7) + 1);
        }
        return weeksOfMonth;
    }

    /**
     * Returns the weekday of the month's last day. The leap flag comes from the leapYear field set
     * by updateCalendarInfo, not from the year argument.
     */
    public int getDaysInWeekRow(int year, int month) {
        return calendarHelper.getWeekdayOf(year, month, calendarHelper.getDaysInMonth(leapYear, month));
    }

    /**
     * Uses the same ceiling as getWeeksOfMonth but works for any month, and it also overwrites the
     * weeksOfMonth field.
     */
    public int computeWeekCount(int year, int month) {
        int firstWeek = getFirstDayOffset(year, month);
        int offset = firstWeek == 7 ? 0 : firstWeek;
        int daysInMonth = calendarHelper.getDaysInMonth(calendarHelper.isLeapYear(year), month);
        int totalDays = daysInMonth + offset;
        if ((totalDays % 7) == 0) {
            weeksOfMonth = (totalDays / 7);
        } else {
            weeksOfMonth = ((totalDays / 7) + 1);
        }
        return weeksOfMonth;
    }

    public int getFirstDayOffset(int year, int month) {
        return calendarHelper.getFirstWeekday(year, month);
    }


    public void initCalendar() {
        Date today = new Date();

        // The non-padded pattern lets the split below give the year, the month from 1 to 12 and
        // the day as plain integers.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
        currentDate = sdf.format(today);
        year = Integer.parseInt(currentDate.split("-")[0]);
        month = Integer.parseInt(currentDate.split("-")[1]);
        day = Integer.parseInt(currentDate.split("-")[2]);

        baseYear = year;
        baseMonth = month;
        baseDay = day;

        calendarHelper = new CalendarHelper();
        updateCalendarInfo(year, month);
        // weekCount and weeksInMonth both start as the row count of today's month.
        weekCount = weeksInMonth = getWeeksOfMonth();
        // find the week row that holds today
        if (trailingBlanks == 7) {
            // With no offset, day 10 falls in row 10 / 7 + 1 = 2.
            firstWeekStart = (day / 7) + 1;
        } else {
            // Row 1 holds 7 - trailingBlanks days. With trailingBlanks 3 it holds days 1 to 4, so
            // day 11 gives (11 - 4) / 7 + 1 = 2 and day 12 gives 8 / 7 + 2 = 3.
            if (day <= 7 - trailingBlanks) {
                firstWeekStart = 1;
            } else if (((day - (7 - trailingBlanks)) % 7) == 0) {
                firstWeekStart = ((day - (7 - trailingBlanks)) / 7) + 1;
            } else {
                firstWeekStart = ((day - (7 - trailingBlanks)) / 7) + 2;
            }
        }

        currentWeek = firstWeekStart;
        // If today sits in the shared last row, this moves the base month forward and currentWeek
        // to 1 before the first grid is built.
        getCurrent();
        gestureDetector = new GestureDetector(this);
        adapter = new MonthGridAdapter(getContext(), getResources(), baseYear,
                baseMonth, currentWeek, weekCount, selectedIndex, currentWeek == 1);
        createGridView();
        dayLabels = adapter.getDayLabels();
        gridView.setAdapter(adapter);
        // The adapter's starting position replaces the initial 0 and becomes the position later
        // adapters receive.
        selectedIndex = adapter.getSelectedPosition();
        gridView.setSelection(selectedIndex);
        // At this point the grid is the only child, at index 0. Later moves add at 1 and remove 0.
        this.addView(gridView, 0);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // A drag of more than 80 pixels to the left shows the next week, and one of more than 80
        // to the right shows the previous week. Shorter flings return false.
        if (e1.getX() - e2.getX() > 80) {
            createGridView();

            currentWeek += 1;
            getCurrent();

            adapter = new MonthGridAdapter(getContext(), getResources(), baseYear,
                    baseMonth, currentWeek, weekCount, selectedIndex,currentWeek==1);
            dayLabels = adapter.getDayLabels();
            gridView.setAdapter(adapter);

            // The new grid goes at index 1 so showNext moves to it. The old grid at 0 is then
            // removed, leaving one child.
            this.addView(gridView, 1);

            // The mark is cleared on the new page, while selectedIndex keeps the last tapped
            // position.
            adapter.setSelected(-1);
            this.setInAnimation(AnimationUtils.loadAnimation(getContext(),
                    R.anim.slide_in_from_right));
            this.setOutAnimation(AnimationUtils.loadAnimation(getContext(),
                    R.anim.slide_out_to_left));
            this.showNext();
            this.removeViewAt(0);

            return true;
        } else if (e1.getX() - e2.getX() < -80) {
            // Mirrors the forward branch, with currentWeek stepping back and the slide animations
            // reversed.
            createGridView();

            currentWeek -= 1;
            getCurrent();

            adapter = new MonthGridAdapter(getContext(), getResources(), baseYear,
                    baseMonth, currentWeek, weekCount, selectedIndex,currentWeek==1);
            dayLabels = adapter.getDayLabels();
            gridView.setAdapter(adapter);
            addView(gridView, 1);

            adapter.setSelected(-1);
            this.setInAnimation(AnimationUtils.loadAnimation(getContext(),
                    R.anim.slide_in_from_left));
            this.setOutAnimation(AnimationUtils.loadAnimation(getContext(),
                    R.anim.slide_out_to_right));
            this.showPrevious();
            this.removeViewAt(0);

            return true;
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Touches on the flipper outside the grid go through the same detector.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Expects dash-separated integers in year-month-day order, such as 2024-3-15. Other text makes
     * the parsing below throw.
     */
    public void setCurrentDate(String date) {
        this.currentDate = date;
        year = Integer.parseInt(date.split("-")[0]);
        month = Integer.parseInt(date.split("-")[1]);
        day = Integer.parseInt(date.split("-")[2]);

        baseYear = year;
        baseMonth = month;
        baseDay = day;

        calendarHelper = new CalendarHelper();
        updateCalendarInfo(year, month);
        weekCount = weeksInMonth = getWeeksOfMonth();
        if (trailingBlanks == 7) {
            firstWeekStart = (day / 7) + 1;
        } else {
            if (day <= 7 - trailingBlanks) {
                firstWeekStart = 1;
            } else if (((day - (7 - trailingBlanks)) % 7) == 0) {
                firstWeekStart = ((day - (7 - trailingBlanks)) / 7) + 1;
            } else {
                firstWeekStart = ((day - (7 - trailingBlanks)) / 7) + 2;
            }
        }

        currentWeek = firstWeekStart;
        getCurrent();
        gestureDetector = new GestureDetector(this);
        int position = calendarHelper.getWeekdayOf(year, month, day);
        // A weekday of 7 selects column 0; any other value is used as the column, so 3 selects
        // column 3.
        if (position == 7) {
            selectedIndex = 0;
        } else {
            selectedIndex = position;
        }

        adapter = new MonthGridAdapter(getContext(), getResources(), baseYear,
                baseMonth, currentWeek, weekCount, selectedIndex, currentWeek == 1);
        createGridView();

        dayLabels = adapter.getDayLabels();

        gridView.setAdapter(adapter);
        gridView.setSelection(selectedIndex);
        addView(gridView, 1);
        // showNext uses whichever in and out animations the last fling set, and none before the
        // first fling.
        this.showNext();
        this.removeViewAt(0);
    }
}
