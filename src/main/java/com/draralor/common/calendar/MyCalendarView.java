/*
 * Shows a month as a seven-column RecyclerView grid. fillDayLabels turns currentCalendar's month
 * into 42 strings, leaving cells outside the month blank. DayAdapter binds those strings, marks
 * the selected day and clears the background of days without a stored count. Tapping a numbered
 * cell copies currentCalendar with that day, stores the copy as the selection and tells the
 * OnDateSelectedListener. nextMonth, previousMonth, setCalendar and setSelectCalendar move
 * currentCalendar, refill the labels and report the month to the OnMonthChangeListener.
 */
package com.draralor.common.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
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

public class MyCalendarView extends FrameLayout implements ClickableListAdapter.OnItemClickListener {
    static final String TAG=MyCalendarView.class.getSimpleName();
    private DayAdapter dayAdapter;
    private RecyclerView recyclerView;
    private View calendarBody;


    public interface OnDateSelectedListener {
        void onDateSelected(MyCalendarView calendarView, Calendar date);
    }

    public interface OnMonthChangeListener {
        void onMonthChanged(MyCalendarView calendarView, Calendar firstDate);
    }

    /**
     * Count for one day, read by DayAdapter; a count of zero or a missing entry clears that cell's
     * background.
     */
    public static class DayState {
        private Calendar date;
        private int count;

        public DayState(Calendar date, int count) {
            this.date = date;
            this.count = count;
        }

        public Calendar getDate() {
            return date;
        }
    }

    private LayoutInflater inflater;

    private int todayColor = 0xffff0000;
    private int selectedColor = 0xff00ff00;

    private Calendar currentCalendar;

    /**
     * Keyed by the day formatted as yyyyMMdd. Entries are added or replaced here and never
     * removed.
     */
    private Map<String, DayState> cellStates = new HashMap<>();



    private OnDateSelectedListener dateSelectedListener;

    private OnMonthChangeListener monthChangeListener;
    public MyCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MyCalendarView);
            selectedColor = a.getColor(7, selectedColor);
            todayColor = a.getColor(8, todayColor);
            a.recycle();
        }
        inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.calendar_view, this, true);
        calendarBody = findViewById(R.id.calendarBody);
         recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        currentCalendar = Calendar.getInstance();
        fillDayLabels();
        // The labels are filled first, so the adapter starts with the 42 cells of the current
        // month.
        dayAdapter = new DayAdapter(getContext(), dayLabels,currentCalendar);
        recyclerView.setAdapter(dayAdapter);
        // Seven columns turn the 42 labels into six week rows.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 7));
        dayAdapter.setOnItemClickListener(this);
        notifyDateChanged();
    }

    /**
     * Ignores the time of day, and returns false when either side is null.
     */
    private static boolean isSameDay(Calendar cal1, Calendar cal2) {
        return cal1 != null && cal2 != null &&
                cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) &&
                cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);

    }

    private void notifyDateChanged() {
        requestLayout();
        dayAdapter.notifyDataSetChanged();
        if (monthChangeListener != null) {
            // The listener gets a clone, so changing it does not move the view's month.
            monthChangeListener.onMonthChanged(this, (Calendar) currentCalendar.clone());
        }
    }

    /**
     * fillDayLabels refills this list in place with clear and add, so the list object passed to
     * the adapter stays the same.
     */
    ArrayList<String> dayLabels = new ArrayList<>();

    class DayAdapter extends ClickableListAdapter<String, DayAdapter.DayViewHolder> {
        private Calendar selectedCalendar;
        private Calendar todayCalendar = Calendar.getInstance();

        public DayAdapter(Context context, List<String> data, Calendar currentCalendar) {
            super(context, data);
            // Points the view's field at the passed calendar, which is the object init created, so
            // the view and the adapter share one month.
            MyCalendarView.this.currentCalendar = currentCalendar;
            // The selection starts as a copy of the current date.
            selectedCalendar = (Calendar) currentCalendar.clone();
        }

        private int getCellCountFor(Calendar calendar) {
            String formatDate = CSDateFormatUtil.format(calendar.getTime(), "yyyyMMdd");
            DayState dayState = cellStates.get(formatDate);
            // A day with no stored state counts as 0.
            return dayState != null ? dayState.count : 0;
        }

        @SuppressLint("RecyclerView")
        @Override
        public void onBindViewHolder(DayViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            // Text colour is reset on every bind because holders are recycled.
            int normalColor = ContextCompat.getColor(context, R.color.black);

            holder.dayText.setTextColor(normalColor);
            if (!TextUtils.isEmpty(data.get(position))) {
                Calendar currentDateCalendar = (Calendar) currentCalendar.clone();
                String datestr = data.get(position);
                try {
                    // If the label is not a number, the clone keeps currentCalendar's day.
                    currentDateCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(datestr));
                } catch (Exception ex) {
                    //ignore this
                }
                if (isSameDay(selectedCalendar, currentDateCalendar)) {
                    holder.markView.setVisibility(VISIBLE);
                    holder.dayText.setTextColor(ContextCompat.getColor(context, R.color.white));
                } else if (isSameDay(todayCalendar, currentDateCalendar)) {
                    holder.markView.setVisibility(INVISIBLE);
                } else {
                    holder.markView.setVisibility(INVISIBLE);
                    // Days with a nonzero count keep their current background; all other days have
                    // it removed.
                    if(getCellCountFor(currentDateCalendar)==0){
                        holder.itemView.setBackground(null);
                    }
                }
            } else {
                // Blank cells outside the month show no mark and no background.
                holder.itemView.setBackground(null);
                holder.markView.setVisibility(INVISIBLE);
            }
            holder.dayText.setText(data.get(position));
            // The listener receives the position captured when this cell was bound.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(position);
                    }
                }
            });

        }

        @Override
        public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DayViewHolder(inflater.inflate(R.layout.item_grid_calendar, parent, false));
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        public class DayViewHolder extends RecyclerView.ViewHolder {
            TextView dayText;
            ImageView markView;

            public DayViewHolder(View itemView) {
                super(itemView);
                dayText = (TextView) itemView.findViewById(R.id.dayText);
                markView = (ImageView) itemView.findViewById(R.id.markView);
            }


        }
    }

    @Override
    public void onItemClick(int position) {
        try {
            String dayText = dayLabels.get(position);
            CSLOG.i(TAG, "day:" + dayText);
            // Blank labels are skipped. Any exception in this method, such as a bad index, is
            // swallowed.
            if (!TextUtils.isEmpty(dayText)) {
                int daynum = Integer.parseInt(dayText);
                Calendar calendarClone = (Calendar) currentCalendar.clone();
                calendarClone.set(Calendar.DAY_OF_MONTH, daynum);

                // Replacing the selection and redrawing every cell moves the mark from the old day
                // to the new one.
                dayAdapter.selectedCalendar = calendarClone;
                dayAdapter.notifyDataSetChanged();
                if (dateSelectedListener != null) {
                    dateSelectedListener.onDateSelected(this, calendarClone);
                }
                CSLOG.i(TAG, "clickDate:" + new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendarClone.getTime()));
            }
        } catch (Exception ex) {

        }
    }

    public Calendar getCurrentCalendar() {
        // Returns the live instance, not a copy. Changing it moves the view's month without
        // refilling the labels.
        return currentCalendar;
    }

    public void nextMonth() {
        // Calendar.add clamps the day, so January 31 becomes February 28 or 29.
        currentCalendar.add(Calendar.MONTH, 1);
        fillDayLabels();
        notifyDateChanged();
        CSLOG.i(TAG, "currentMonth:" + CSDateFormatUtil.format(currentCalendar.getTime(), "yyyy-MM-dd"));
        dayAdapter.notifyDataSetChanged();

    }

    public void previousMonth() {
        currentCalendar.add(Calendar.MONTH, -1);
        fillDayLabels();
        notifyDateChanged();
        CSLOG.i(TAG, "currentMonth:" + CSDateFormatUtil.format(currentCalendar.getTime(), "yyyy-MM-dd"));
        dayAdapter.notifyDataSetChanged();
    }

    // Lays the days of the current month out on a 6x7 grid starting on Sunday.
    public void fillDayLabels() {
        int days = currentCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        Calendar firstDayInCurrentMonth = Calendar.getInstance();
        firstDayInCurrentMonth.set(currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH), 1);

        int firstDayWeekDay = firstDayInCurrentMonth.get(Calendar.DAY_OF_WEEK);
        String[] dayInts = new String[42];
        int firstDayIndex = 0;

        // DAY_OF_WEEK runs from Sunday (1) to Saturday (7). A month starting on Wednesday (4) gets
        // blanks at indices 0 to 2 and day 1 at index 3. A month starting on Sunday puts day 1 at
        // index 0.
        if (firstDayWeekDay > Calendar.SUNDAY) {
            firstDayIndex = firstDayWeekDay;
            for (int i = 0; i < firstDayIndex; i++) {
                dayInts[i] = "";
            }
        } else {
            firstDayIndex = 1;
        }

        int count = 1;
        // Writes numbers from day 1 to the end of the array, and the next loop blanks every cell
        // past the month's last day. With a Wednesday start and 31 days, indices 34 to 41 are
        // blanked.
        for (int i = firstDayIndex - 1; i < dayInts.length; i++) {
            dayInts[i] = "" + count;
            count++;
        }

        for (int i = firstDayIndex + days - 1; i < dayInts.length; i++) {
            dayInts[i] = "";
        }

        dayLabels.clear();
        for (int i = 0; i < dayInts.length; i++) {
            if (TextUtils.isEmpty(dayInts[i])) {
                dayLabels.add("");
            } else {
                dayLabels.add(dayInts[i]);
            }
        }
    }

    public void refresh() {
        dayAdapter.notifyDataSetChanged();
    }

    public void setCalendar(Calendar calendar) {
        // Only the year, month and day are copied; the time of day stays as it was.
        currentCalendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        fillDayLabels();
        dayAdapter.notifyDataSetChanged();
        notifyDateChanged();
    }

    /**
     * A later state for the same day replaces an earlier one, and days missing from the list keep
     * their old state.
     */
    public void setCellStates(List<DayState> cell) {
        for (int i = 0; i < cell.size(); i++) {
            DayState dayState = cell.get(i);
            cellStates.put(CSDateFormatUtil.format(dayState.getDate().getTime(), "yyyyMMdd"), dayState);
        }
        refresh();
    }

    public void setOnDateSelectedListener(OnDateSelectedListener dateSelectedListener) {
        this.dateSelectedListener = dateSelectedListener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener monthChangeListener) {
        this.monthChangeListener = monthChangeListener;
    }

    /**
     * Moves the month to the given time and selects that day.
     */
    public void setSelectCalendar(long time){
        currentCalendar.setTimeInMillis(time);
        fillDayLabels();
        dayAdapter.selectedCalendar = (Calendar) currentCalendar.clone();
        notifyDateChanged();
    }

    public MyCalendarView(Context context) {
        super(context);
        init(null);
    }
}
