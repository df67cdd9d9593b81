/*
 * Builds the seven cells of one calendar week row once, in the constructor, and then serves them
 * to a grid view. The constructor derives a day label, a date and an in-month flag for each cell
 * from the year, month and row number, and records which cell is today and which is selected.
 * getView reads these arrays to set the text, the dimming and the mark. setSelected only changes
 * the index that the next getView draws, so the grid must be redrawn before a new selection shows.
 */
package com.draralor.common.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.draralor.phone.R;

import java.util.Calendar;
import java.util.Date;

/**
 * One week row (7 cells, Sunday first) of a month for HorizontalScrollCalendarView. week is
 * 1-based; month is 1-based. In the first week the cells before day 1 show the previous month's
 * last days (that row is shared with the previous month). Cells after the month's last day in any
 * other week stay blank and have no date.
 */
public class MonthGridAdapter extends BaseAdapter {
    private static final int DAYS_IN_WEEK = 7;

    private final Context context;
    private final Resources resources;
    private final CalendarHelper calendarHelper = new CalendarHelper();

    private final String[] dayLabels = new String[DAYS_IN_WEEK];
    private final Date[] cellDates = new Date[DAYS_IN_WEEK];
    /**
     * Whether a cell belongs to the shown month; other cells are drawn dimmed.
     */
    private final boolean[] inMonth = new boolean[DAYS_IN_WEEK];

    /**
     * -1 when nothing is selected. getView tests this before todayPosition, so if today is also
     * selected, its cell is drawn as selected.
     */
    private int selectedPosition;
    /**
     * Stays -1 unless one of this row's dated cells falls on today's year and day of year.
     */
    private int todayPosition = -1;

    public MonthGridAdapter(Context context, Resources resources, int year, int month, int week,
                            int weekCount, int selectedIndex, boolean isFirstWeek) {
        this.context = context;
        this.resources = resources;

        int firstWeekday = calendarHelper.getFirstWeekday(year, month);
        // 7 is treated as no offset, as in HorizontalScrollCalendarView
        int offset = firstWeekday == 7 ? 0 : firstWeekday;
        int daysInMonth = calendarHelper.getDaysInMonth(calendarHelper.isLeapYear(year), month);
        // week is clamped to the month's rows
        int row = Math.max(1, Math.min(week, weekCount > 0 ? weekCount : week));

        Calendar today = Calendar.getInstance();
        for (int i = 0; i < DAYS_IN_WEEK; i++) {
            // Worked example: with offset 3, row 1 and i 0 give day -2, which is a leading cell;
            // row 2 and i 0 give 7 - 3 + 1 = 5.
            int dayOfMonth = (row - 1) * DAYS_IN_WEEK + i - offset + 1;
            boolean leading = dayOfMonth < 1;
            boolean trailing = dayOfMonth > daysInMonth;
            inMonth[i] = !leading && !trailing;
            // Trailing cells are always blank. Leading cells are blank unless this is the first
            // week; there they still get a previous-month date, but inMonth stays false, so
            // getView dims them.
            if (trailing || (leading && !isFirstWeek)) {
                dayLabels[i] = "";
                cellDates[i] = null;
                continue;
            }
            Calendar c = Calendar.getInstance();
            // clear() unsets the current time fields, so the stored date lands at midnight of the
            // cell's day.
            c.clear();
            // Calendar rolls a day below 1 back into the previous month
            c.set(year, month - 1, 1);
            // For dayOfMonth -2 this adds -3 days to the 1st, which lands on the third-last day of
            // the previous month. The label then shows that day's number, not -2.
            c.add(Calendar.DAY_OF_MONTH, dayOfMonth - 1);
            cellDates[i] = c.getTime();
            dayLabels[i] = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
            // Comparing year and day of year matches today at any hour.
            if (c.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                    && c.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
                todayPosition = i;
            }
        }
        // A selection outside the row or on a blank cell selects nothing.
        if (selectedIndex >= 0 && selectedIndex < DAYS_IN_WEEK && cellDates[selectedIndex] != null) {
            selectedPosition = selectedIndex;
        } else {
            selectedPosition = -1;
        }
    }

    public String[] getDayLabels() {
        return dayLabels;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * -1 clears the selection.
     */
    public void setSelected(int position) {
        // No range check is made here. A value outside 0..6 matches no position in getView, so no
        // cell is drawn as selected.
        selectedPosition = position;
    }

    /**
     * The day of the cell at midnight, or null for a blank cell or a position outside the row.
     */
    public Date getDateAt(int position) {
        if (position < 0 || position >= DAYS_IN_WEEK) {
            return null;
        }
        return cellDates[position];
    }

    @Override
    public int getCount() {
        return DAYS_IN_WEEK;
    }

    @Override
    public Object getItem(int position) {
        // Returns the label, which is "" for a blank cell.
        return dayLabels[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused as they are. The steps below reset the text, colour, alpha and
        // mark visibility every time, so a reused cell carries nothing over from its last
        // position.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_calendar, parent, false);
        }
        TextView dayText = (TextView) convertView.findViewById(R.id.dayText);
        ImageView markView = (ImageView) convertView.findViewById(R.id.markView);

        dayText.setText(dayLabels[position]);
        // Black is set first and is then overridden: white for the selected cell, theme colour for
        // today.
        int normalColor = ResourcesCompat.getColor(resources, R.color.color_000000, null);
        dayText.setTextColor(normalColor);
        // 非本月的日期半透明显示
        dayText.setAlpha(inMonth[position] ? 1f : 0.4f);
        if (position == selectedPosition) {
            markView.setVisibility(View.VISIBLE);
            dayText.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null));
        } else if (position == todayPosition) {
            markView.setVisibility(View.INVISIBLE);
            dayText.setTextColor(ResourcesCompat.getColor(resources, R.color.themeColor, null));
        } else {
            markView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }
}
