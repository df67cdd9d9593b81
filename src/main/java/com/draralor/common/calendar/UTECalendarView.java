/*
 * FrameLayout that shows one month as a seven-column RecyclerView grid of 42 day cells and reports
 * day taps and month changes to listeners. currentCalendar holds the shown month and is read by
 * the inner DayAdapter. The adapter marks the selected day and looks up a CellState for each other
 * day. dayLabels is given to the adapter as its data, so updateDayLabels must run before the
 * adapter is notified whenever the month changes. refresh notifies the adapter and hands the month
 * listener a clone of currentCalendar.
 */
package com.draralor.common.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draralor.base.ClickableListAdapter;
import com.draralor.phone.R;
import com.draralor.utils.CSDateFormatUtil;
import com.draralor.utils.CSLOG;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UTECalendarView extends FrameLayout implements ClickableListAdapter.OnItemClickListener {
    final static String TAG = UTECalendarView.class.getSimpleName();
    private Calendar currentCalendar;
    private DayAdapter adapter;
    ArrayList<String> dayLabels = new ArrayList<>();
    private RecyclerView recyclerView;
    private View header;
    private LayoutInflater inflater;
    private OnDateSelectedListener dateSelectedListener;
    private OnMonthChangeListener monthChangeListener;
    private int highlightColor = Color.RED;
    private int defaultColor = Color.GREEN;
    /**
     * Keyed by the yyyyMMdd string of each state's date, so a later state for the same day
     * replaces the earlier one.
     */
    private Map<String, CellState> cellStates = new HashMap<>();

    public UTECalendarView(Context context) {
        super(context);
        // With null attributes, the styled colours are skipped and the defaults are kept.
        init(null);
    }

    private void init(AttributeSet attributeSet) {
        if (null != attributeSet) {
            TypedArray ta = getContext().obtainStyledAttributes(attributeSet, R.styleable.UTECalendarView);
            defaultColor = ta.getColor(7, defaultColor);
            highlightColor = ta.getColor(8, highlightColor);
            ta.recycle();
        }
        inflater = LayoutInflater.from(getContext());
        // attachToRoot is true, so the inflated views become children of this view and the
        // findViewById calls below can reach them.
        inflater.inflate(R.layout.week_cells, this, true);

        header = findViewById(R.id.calendar_header);
        recyclerView = (RecyclerView) findViewById(R.id.day_grid);

        currentCalendar = Calendar.getInstance();

        // Labels are built before the adapter, which takes dayLabels as its data.
        updateDayLabels();

        adapter = new DayAdapter(getContext(), dayLabels, currentCalendar);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 7));
        adapter.setOnItemClickListener(this);

        // No month listener can be registered yet, so this only requests layout and notifies the
        // adapter.
        refresh();
    }

    private static boolean isSameDay(Calendar calendar1, Calendar calendar2) {
        // Compares only year, month and day of month, ignoring time of day. Returns false if
        // either side is null.
        return calendar1 != null && calendar2 != null && calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) && calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH) && calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH);
    }

    private void refresh() {
        requestLayout();
        adapter.notifyDataSetChanged();
        if (monthChangeListener != null) {
            // A clone is passed so the listener cannot move the view's month.
            monthChangeListener.onMonthChanged(this, (Calendar) currentCalendar.clone());
        }
    }

    @Override
    public void onItemClick(int position) {
        try {
            String day = dayLabels.get(position);
            CSLOG.i(TAG, "day:" + day);
            if (!TextUtils.isEmpty(day)) {
                int dayInt = Integer.parseInt(day);
                // Cloned so that currentCalendar, the shown month, keeps its own day.
                Calendar calendar = (Calendar) currentCalendar.clone();
                calendar.set(Calendar.DAY_OF_MONTH, dayInt);
                adapter.selectedCalendar = calendar;
                adapter.notifyDataSetChanged();
                if (dateSelectedListener != null) {
                    dateSelectedListener.onDateSelected(this, calendar);
                }
                CSLOG.i(TAG, "clickDate:" + (new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())).format(calendar.getTime()));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the live field, so changes made by the caller alter the view's month.
     */
    public Calendar getCurrentCalendar() {
        return currentCalendar;
    }

    /**
     * Fills dayLabels with 42 strings, blank outside the month, with Sunday as column 0. For a
     * 31-day month starting on Wednesday (weekDay 4), cells 0 to 2 are blank, cells 3 to 33 hold
     * "1" to "31", and cells 34 to 41 are blank.
     */
    public void updateDayLabels() {
        //获取天数
        int days = currentCalendar.getActualMaximum(Calendar.DATE);

        //获取在本月第一天是星期几
        Calendar firstDayOfMonth = Calendar.getInstance();
        firstDayOfMonth.set(currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH), 1);
        int weekDay = firstDayOfMonth.get(Calendar.DAY_OF_WEEK);

        // 42 cells is six weeks of seven, enough for any month, since the last day lands at most
        // at index 6 + 30 = 36.
        String[] strings = new String[42];
        // the first day of the month goes to cell (offset - 1)
        int offset;
        // For Monday to Saturday, the loop leaves offset equal to weekDay. A Sunday start sets
        // offset to 1. Either way, day 1 lands in its weekday's column.
        if (weekDay > Calendar.SUNDAY) {
            for (offset = 0; offset < weekDay; offset++) {
                strings[offset] = "";
            }
        } else {
            offset = 1;
        }

        int day = 1;
        // Numbers every cell from the first day to the end, running past the month's length. The
        // next loop blanks the overrun.
        for (int i = offset - 1; i < 42; i++) {
            strings[i] = "" + day;
            day++;
        }

        for (int i = offset + days - 1; i < 42; i++) {
            strings[i] = "";
        }

        // Refilled in place, so the list object passed to the adapter stays the same.
        dayLabels.clear();
        for (int i = 0; i < 42; i++) {
            if (TextUtils.isEmpty(strings[i])) {
                dayLabels.add("");
            } else {
                dayLabels.add(strings[i]);
            }
        }
    }

    public void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Copies year, month and day only, keeping currentCalendar's time of day. dayLabels are
     * rebuilt here.
     */
    public void setCalendar(Calendar calendar) {
        currentCalendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        updateDayLabels();
        adapter.notifyDataSetChanged();
        // Unlike setSelectCalendar, this leaves the adapter's selected day untouched. refresh
        // notifies the adapter again and calls the month listener.
        refresh();
    }

    /**
     * Adds to the existing states without clearing them. The list and each state's date must be
     * non-null.
     */
    public void setCellStates(List<CellState> list) {
        for (int i = 0; i < list.size(); i++) {
            CellState info = list.get(i);

            String date = CSDateFormatUtil.format(info.getDate().getTime(), "yyyyMMdd");

            cellStates.put(date, info);
        }
        notifyDataChanged();
    }

    public void setOnDateSelectedListener(OnDateSelectedListener dateSelectedListener) {
        this.dateSelectedListener = dateSelectedListener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener monthChangeListener) {
        this.monthChangeListener = monthChangeListener;
    }

    /**
     * The adapter's selection is set to currentCalendar itself rather than a clone, so later
     * setCalendar calls move the selection along with the shown month.
     */
    public void setSelectCalendar(long time) {
        currentCalendar.setTimeInMillis(time);
        updateDayLabels();
        adapter.selectedCalendar = currentCalendar;
        refresh();

    }

    /**
     * Pairs a day with an int state. When binding, a state of 0 is treated the same as having no
     * entry.
     */
    public static class CellState {
        private Calendar date;

        private int state;

        public CellState(Calendar date, int state) {
            this.date = date;
            this.state = state;
        }

        public Calendar getDate() {
            return date;
        }
    }

    public interface OnMonthChangeListener {
        public void onMonthChanged(final UTECalendarView view, final Calendar calendar);
    }

    public interface OnDateSelectedListener {
        public void onDateSelected(final UTECalendarView view, final Calendar calendar);
    }

    /**
     * Binds one label per cell. Non-blank cells are rebuilt as dates in the shown month and styled
     * in order of priority: selected day, then today, then stored state.
     */
    class DayAdapter extends ClickableListAdapter<String, DayAdapter.DayViewHolder> {

        /**
         * Captured once, when the adapter is created.
         */
        private Calendar today = Calendar.getInstance();
        private Calendar selectedCalendar;

        public DayAdapter(Context context, List<String> data, Calendar now) {
            super(context, data);
            currentCalendar = now;
            // The initial selection is a clone of now, so today starts selected until a tap or
            // setSelectCalendar replaces it.
            selectedCalendar = (Calendar) now.clone();
        }

        /**
         * Days without a CellState give 0.
         */
        private int getStateOf(Calendar calendar) {
            String key = CSDateFormatUtil.format(calendar.getTime(), "yyyyMMdd");
            CellState state = cellStates.get(key);
            if (null != state) {
                return state.state;
            } else {
                return 0;
            }
        }

        @Override
        public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.cell, parent, false);
            return new DayViewHolder(v);
        }

        @Override
        @SuppressLint("RecyclerView")
        public void onBindViewHolder(DayViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            // The colour is reset on every bind because holders are recycled. The selected branch
            // then overrides it with white.
            holder.dayText.setTextColor(ContextCompat.getColor(context, R.color.font_18));

            if (!TextUtils.isEmpty(data.get(position))) {
                // A label that fails to parse leaves the clone on currentCalendar's own day.
                Calendar cellCalendar = (Calendar) currentCalendar.clone();
                String day = data.get(position);
                try {
                    int dayInt = Integer.parseInt(day);
                    cellCalendar.set(Calendar.DAY_OF_MONTH, dayInt);
                } catch (Exception ignored) {
                }
                if (isSameDay(selectedCalendar, cellCalendar)) {
                    holder.markView.setVisibility(VISIBLE);
                    holder.dayText.setTextColor(ContextCompat.getColor(context, R.color.white));
                } else if (isSameDay(today, cellCalendar)) {
                    holder.markView.setVisibility(INVISIBLE);
                } else {
                    holder.markView.setVisibility(INVISIBLE);
                    int state = getStateOf(cellCalendar);
                    if (state == 0) {
                        holder.itemView.setBackground(null);
                    }
                }
            } else {
                holder.itemView.setBackground(null);
                holder.markView.setVisibility(INVISIBLE);
            }


            holder.dayText.setText(data.get(position));
            // Forwards the tap with this bind's position. init registers the view itself as the
            // item click listener.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * Holds a cell's day number text and its selection mark image.
         */
        public class DayViewHolder extends RecyclerView.ViewHolder {

            TextView dayText;
            ImageView markView;

            public DayViewHolder(View view) {
                super(view);
                dayText = view.findViewById(R.id.day);
                markView = (ImageView) view.findViewById(R.id.img_mark);
            }
        }
    }
}
